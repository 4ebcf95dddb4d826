/*
 * A modal SWT dialog with no window trim lets the user search the current shop's suppliers by
 * name, add new ones, batch-delete checked ones and pick one as the result. open() builds the
 * search row, the checkable table and the confirm/cancel buttons, then runs the event loop until
 * the shell is disposed. A pick is made either with the confirm button and a checked row or by
 * double-clicking a row. Either way the row's ID and name columns are stored in resultSupplierId
 * and resultSupplierName and the shell is closed. Search, add and delete all refresh the table
 * through searchResult(1), which reads suppliers through a MyBatis session, and getValues turns
 * the two result fields into the array that open() returns.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSupplierMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBShop;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSupplier;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;
import com.peldadex.mtbp.retail.client.widgets.CheckableTablePanel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class SupplierDialog extends BaseDialog {
    private Shell shell;
    private ActionButton okButton;
    private String[] values;
    @MTBPClientValidator(value = "supplierNameText,供应商名称,required ", input = "supplierNameText", display = "icon")
    private Text supplierNameText;
    private CLabel supplierNameCLabel;
    private Button btnNewButton;
    private ActionButton btnNewButton_1;
    private ActionButton btnAddButton;
    private ActionButton btnDelButton;
    private CheckableTablePanel tableViewer;
    private List<MTRBSupplier> supplierList;
    private Display display;
    /**
     * Stays 0 with an empty name unless a row is picked before the shell closes; getValues then
     * yields the one-element array ["0"].
     */
    public  Long resultSupplierId = 0L;
    public String resultSupplierName = "";
    private Long selectedSupplierId;
    private List<MTRBSupplier> suppliersList;

    /**
     * Builds the shell at a fixed 540x500 and centres it from that size; for a 1920x1080 client
     * area the location is ((1920-540)/2, (1080-500)/2) = (690, 290). The later pack() in open()
     * can change the size without re-centring.
     */
    public SupplierDialog(Shell parent) {
        super(parent);
        display = Display.getCurrent();
        shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.NO_TRIM);
        shell.setBackground(UiColors.BACKGROUND);
        shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
        shell.setSize(540, 500);
        shell.setText(PropertiesUtil.getString("SupplierDialog.shellText"));
        // The confirm button has not been created yet at this point; createControlButtons sets the
        // default button again once it exists.
        shell.setDefaultButton(okButton);
        shell.setImage(ImageLoader.load(InitialDialog.class,"/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
        shell.setLocation((shell.getDisplay().getClientArea().width-shell.getBounds().width)/2, (shell.getDisplay().getClientArea().height-shell.getBounds().height)/2);

    }


    /**
     * Widgets must all be created before pack() so the packed size covers them. The call blocks in
     * the event loop, and getValues is read only after the shell is disposed.
     */
    public String[] open() {
        ShellTitleBar shellTitleBar = new ShellTitleBar(shell, PropertiesUtil.getString("SupplierDialog.shellText"));
        createPartControl();
        createTableViewer();
        createControlButtons();
        shell.pack();
        shell.open();
        Display display = shell.getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return getValues();
    }

    private void createControlButtons() {

        Composite buttonComposite = new Composite(shell, SWT.NONE);

        buttonComposite.setBounds(150, 300, 200, 40);

        okButton = new ActionButton(buttonComposite, "confirm");
        okButton.setBounds(25, 0, 71, 31);
        okButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                final List<String[]> singleIds = new ArrayList<String[]>();
                // Each checked row comes back as its column texts in table order, so index 1 is
                // the supplier ID and index 2 the name, as laid out by buildColumnText.
                List<String[]> selected = tableViewer.getCheckedItem();
                // With more than one row checked, the user is warned and the dialog stays open
                // with no result stored.
                if(selected != null && selected.size() > 1) {
                    CommonUtil.showWarnMessage(SWT.ICON_WARNING|SWT.YES, "警告",PropertiesUtil.getString("SupplierDialog.selectOnlyOne"));
                    return ;
                } else if(selected != null) {
                    // For a checked row {"1", "42", "Acme"} this stores 42 and "Acme", then closes
                    // the shell so open() returns ["42", "Acme"].
                    resultSupplierId = CommonUtil.stringToLong(selected.get(0)[1]);
                    resultSupplierName = selected.get(0)[2];
                    shell.close();
                }
            }
        });
        ActionButton cancelButton = new ActionButton(buttonComposite, "cancle");
        cancelButton.setBounds(102, 0, 71, 31);
        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Closing here leaves the result fields as they were, so open() still returns
                // their current values through getValues.
                values = null;
                shell.close();
            }
        });

        shell.setDefaultButton(okButton);

        // Placeholder label.
        new Label(shell, SWT.NONE).setBounds(120, 350, 0, 5);
    }

    private void createTableViewer() {
        // Column headers and widths come from the two layout methods below. A double-click on a
        // row picks it directly, without going through the confirm button.
        tableViewer = new CheckableTablePanel(shell, SWT.NONE, getLayoutDataFieldNames(), getLayoutDataFieldWidths(), true) {

            @Override
            public void doubleClickTable() {
                // Reads the first selected row straight from the table with the same column
                // positions as the confirm path: column 1 holds the ID and column 2 the name.
                TableItem selItem[] = tableViewer.getTable().getSelection();
                resultSupplierId = CommonUtil.stringToLong(selItem[0].getText(1));
                resultSupplierName = selItem[0].getText(2);
                shell.close();
            }
        };


        tableViewer.setBounds(10, 90, 520, 200);
        List<String> hiddenColumns = new ArrayList<String>();
        // The ID column is hidden from view but still present in each row's text, which is where
        // the confirm and double-click handlers read the ID.
        hiddenColumns.add("supplierId");
        tableViewer.setHiddenColumns(hiddenColumns);
    }

    /**
     * start is the page passed to the table's paging; every caller here passes 1. The table is
     * reset first, then refilled from the query results for the logged-in employee's shop.
     */
    private void searchResult(Integer start) {
        tableViewer.initTableView(tableViewer);
        List<String[]> items = null;
        SqlSession session = null;
        try {
            session = SessionFactoryHolder.getSessionFactory().openSession();
            MTRBSupplierMapper supplierMapper = session.getMapper(MTRBSupplierMapper.class);
            MTRBSupplier param = new MTRBSupplier();
            // The shop is always the first one in the employee's shop list.
            param.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId());
            // The count uses only the shop filter. The name filter is applied afterwards, so the
            // paging set here is replaced once the filtered rows are known.
            Integer itemCount = supplierMapper.countSupplier(param);
            tableViewer.initPageItems(itemCount, start);
            items = new ArrayList<String[]>();
            // A zero count skips the select, so items stays an empty list and the table is
            // cleared.
            if(itemCount!=0){
                Map<String,Object> params = new HashMap<String,Object>();
                // The search text becomes the name filter; how it is matched is defined by the
                // mapper's query.
                param.setSupplierName(supplierNameText.getText());
                param.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId());
                params.put("supplier", param);
                supplierList = supplierMapper.selectSupplier(params);
                // buildColumnText returns null for an empty result, which is why items is checked
                // for null below.
                items = buildColumnText(supplierList);
            }
            if(items != null){
                // Paging is reset to the number of rows actually returned by the name-filtered
                // query.
                tableViewer.initPageItems(items.size(), start);
            }else{
                tableViewer.initPageItems(0, start);
            }
            tableViewer.initItems(items);
            tableViewer.fillTable(tableViewer);
            tableViewer.getTable().setFocus();
        } catch (Exception e) {
            e.printStackTrace();
           CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.YES, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Turns suppliers into table rows of {row number, ID, name}. For two suppliers with IDs 7 and
     * 9 the result is {"1","7",name}, {"2","9",name}. It returns null for a null or empty list.
     */
    public List<String[]> buildColumnText(List<MTRBSupplier> supplierList) {
        if(supplierList == null || supplierList.size() ==0) return null;

        List<String[]> items = new ArrayList<String[]>();

        for (int i=0; i<supplierList.size(); i++) {
            MTRBSupplier supplier = supplierList.get(i);
            String[] text = new String[3];
            // Row numbers start at 1 and follow the list order, not the supplier ID.
            text[0] = i+1 + "";// 序号
            text[1] = supplier.getSupplierId() + "";// ID
            text[2] = supplier.getSupplierName();// 供应商名称
            items.add(text);
        }
        return items;
    }

    private String[] getLayoutDataFieldNames() {
        return new String[]{"编号", "ID", "供应商名称"};
    }

    /**
     * Widths line up with the header names by position: 130 for the number, 260 for the hidden ID,
     * and 465 for the name.
     */
    public int[] getLayoutDataFieldWidths() {
        return new int[]{130, 260, 465};
    }

    /**
     * Lays out the name label, the search text and a group with search, add and delete-all
     * buttons, all at fixed pixel positions.
     */
    public void createPartControl() {//界面布局

        Label categoryNameLabel = new Label(shell, SWT.NONE);
        categoryNameLabel.setText(PropertiesUtil.getString("SupplierDialog.categoryNameLabel"));
        categoryNameLabel.setBounds(10, 50, 80, 20);
        categoryNameLabel.setAlignment(SWT.RIGHT);

        supplierNameText = new Text(shell, SWT.BORDER);
        supplierNameText.setBounds(100, 45, 120, 22);
        supplierNameText.setFocus();

        Composite btnGroup = new Composite(shell, SWT.NONE);

        btnGroup.setBounds(240, 45, 250, 30);

        btnNewButton_1 = new ActionButton(btnGroup, "search");//搜索按钮
        btnNewButton_1.setBounds(0, 0, 72, 22);
        // The search runs on mouse press and always reloads from page 1 using the current text.
        btnNewButton_1.addMouseListener(new MouseAdapter() {

            public void mouseDown(MouseEvent e) {
                searchResult(1);
            }
        });

        btnAddButton = new ActionButton(btnGroup, "newAdd");//新增按钮
        btnAddButton.setBounds(82, 0, 72, 22);
        btnAddButton.addMouseListener(new MouseListener() {

            @Override
            public void mouseUp(MouseEvent e) {

            }

            @Override
            public void mouseDown(MouseEvent e) {
                // Mode 1 opens the manage dialog for a new supplier without looking up any table
                // selection.
                SupplierDialog.this.addSupplierListener("button", 1);
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {

            }
        });

        btnDelButton = new ActionButton(btnGroup, "deleteAll");//删除所有按钮
        btnDelButton.setBounds(164, 0, 72, 22);
        btnDelButton.addMouseListener(new MouseListener() {

            @Override
            public void mouseUp(MouseEvent e) {
                // Delete runs on mouse release. The table is reloaded only when deleteSupplier
                // returns true, which happens once the user has confirmed.
                try {
                    if (deleteSupplier()) {
                        searchResult(1);
                    }
                } catch (Exception e1) {
                    CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
                    e1.printStackTrace();
                }
            }

            @Override
            public void mouseDown(MouseEvent e) {

            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {

            }
        });

    }

    public String[] getValues(){
        // Joins the ID and name, then splits on commas. String.split drops trailing empty strings,
        // so the defaults give "0," and then the one-element array ["0"]. A non-empty name is kept
        // whole as the second element, even when it contains commas.
        return (this.resultSupplierId+","+this.resultSupplierName).split(",", this.resultSupplierName.isEmpty() ? 0 : 2);
    }

    /**
     * 增、删、查供应商监听事件
     *
     * @param info
     */
    private void addSupplierListener(String info, int i) {
        // i selects the mode; the warning keys tie 2, 3 and 4 to copy, modify and browse. Every
        // mode except 1 first resolves one supplier, from the checked IDs for "button" or from the
        // table selection for "pop_up".
        MTRBSupplier mtrbSupplierClick = null;
        List<String> selectSupplierId = new ArrayList<String>();

        if (i != 1) {
            if ("button".equals(info)) {

                // Returns the column-1 values, the IDs, of the checked rows; deleteSupplier passes
                // 2 to get the names.
                selectSupplierId = tableViewer.showIDCheck(1);

                if (selectSupplierId == null || selectSupplierId.size() == 0)
                    return;

                // Only one supplier can be copied, modified or browsed at a time, so several
                // checked rows give a mode-specific warning and stop.
                if (selectSupplierId.size() > 1) {
                    if (i == 2) {
                        CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING, "警告", PropertiesUtil.getString("ProductsOfSupplierView.copy.selectOne"));
                    } else if (i == 3) {
                        CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING,"警告",PropertiesUtil.getString("ProductsOfSupplierView.modify.selectOne"));
                    } else if (i == 4) {
                        CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING,"警告",PropertiesUtil.getString("ProductsOfSupplierView.browse.selectOne"));
                    }
                    return;
                }
                selectedSupplierId = CommonUtil.stringToLong(selectSupplierId.get(0));
            } else if ("pop_up".equals(info)) {
                TableItem[] items = tableViewer.getSelection();
                if (items.length == 0) {
                    CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING,"警告",
                            PropertiesUtil.getString("mtbp.client.tableItem.selected"));
                    return;
                }

                selectedSupplierId = CommonUtil.stringToLong(items[0].getText(1));
            }
            // Matches by Long.equals, so the parsed ID must be a Long equal in value to the stored
            // supplier ID.
            for (MTRBSupplier mtrbSupplier : suppliersList) {
                if (mtrbSupplier.getSupplierId().equals(selectedSupplierId)) {
                    mtrbSupplierClick = mtrbSupplier;
                    break;
                }
            }
            if (mtrbSupplierClick == null) {
                CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误",
                        PropertiesUtil.getString("ProductsOfSupplierView.noRecord"));
                return;
            }
        }

        // The manage dialog receives the same mode; only modes other than 1 are given the found
        // supplier to work on.
        SupplierManageDialog supplierManageDialog = new SupplierManageDialog(this.shell, i);
        if (i != 1) {
            supplierManageDialog.setSupplier(mtrbSupplierClick);
        }
        final int resultCode = supplierManageDialog.open();
        // Result codes 1 and 2 only reload the table. Code 3 reloads it and then checks the row of
        // the supplier held by the manage dialog.
        if (resultCode == 1
                || resultCode == 2) {
            searchResult(1);
        } else if (resultCode == 3) {
            searchResult(1);
            showCheck(supplierManageDialog.getSupplier().getSupplierId());//需要选中的供应商
        }
    }

    /**
     * Finds the table rows whose ID column equals supplierId and checks them. It reads the row
     * data stored on each item and takes element 1 of each String[] as the ID.
     */
    private void showCheck(Long supplierId) {

        TableItem[] showAllItems = tableViewer.getTable().getItems();
        List originalDataList = new ArrayList(showAllItems.length);
        for (int i=0; i< showAllItems.length; i++) {
            Object itemData = showAllItems[i].getData();
            if (itemData != null) {
                originalDataList.add(itemData);
            }
        }
        Object[] originalData = originalDataList.toArray();
        if (originalData == null || originalData.length == 0 ) {
            return;
        }
        List idList = new ArrayList();
        for(Object data : originalData) {
            if (data instanceof String[]) {
                idList.add(((String[])data)[1]);
            }

        }

        // The position in idList is used as the table row index, which lines up only while every
        // row carries String[] data.
        for (int i =0; i< idList.size(); i++) {
            if (Long.valueOf((String)idList.get(i)).equals(supplierId)) {
                TableItem item = showAllItems[i];
                if (item.getData() != null) {
                    item.setChecked(true);
                }
            }
        }
    }

    /**
     * 删除供应商
     */
    private Boolean deleteSupplier() {

        // Returns false when nothing is checked or the user cancels. Otherwise it updates the
        // checked suppliers and writes an operation log in one transaction, then returns true even
        // if that database work failed.
        List<String> checkedId = new ArrayList<String>();
        List<String> checkedName = new ArrayList<String>();

        checkedId = tableViewer.showIDCheck(1);
        if (checkedId == null || checkedId.size() == 0) {
            return false;
        }
        // Names of the same checked rows, taken from column 2 in the same order as the IDs.
        checkedName = tableViewer.showIDCheck(2);

        //询问是否批量删除

        MessageBox confirmDelete = new MessageBox(shell, SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
        confirmDelete.setText(PropertiesUtil.getString("ProductsOfSupplierView.remind"));
        confirmDelete.setMessage(PropertiesUtil.getString("mtbp.client.delete"));
        int result = confirmDelete.open();
        if (result == SWT.CANCEL) {
            return false;
        }

        TransactionFactory transactionFactory = new JdbcTransactionFactory();
        SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
        // The transaction wraps the session's JDBC connection, so commit, rollback and close below
        // act on the work done through this session.
        Transaction transaction = transactionFactory.newTransaction(session.getConnection());
        try {
            MTRBSupplierMapper supplierMapper = session.getMapper(MTRBSupplierMapper.class);
            CommonService commonService = CommonService.getInstance();
            List<Long> idList = new ArrayList<Long>();
            for (String data : checkedId) {
                idList.add(Long.valueOf(data));
            }
            Map<String,Object> paramMap = new HashMap<String, Object>();
            paramMap.put("updateTime", new Date());
            paramMap.put("updateUserId", InformationHelperUtil.getEmployee().getUserId());
            // All checked IDs go to a single batch update, stamped with the current time and the
            // logged-in user's ID.
            paramMap.put("list", idList);
            supplierMapper.updateBatchByPrimaryKey(paramMap);
            StringBuffer currentName = new StringBuffer();
            for(String names : checkedName) {
                currentName.append(names);
                currentName.append(", ");
            }
            // Each name is followed by ", ". Dropping two characters removes the final separator,
            // so "A" and "B" become "A, B".
            String operateDescribe = "批量删除供应商("+(currentName.substring(0, currentName.length()-2)) +")信息";
            // The log is written in the same session as the update, so both are committed or
            // rolled back together.
            commonService.insertOperateLog(session, operateDescribe, OperateLogType.BATCH_DELETE);
            transaction.commit();
        } catch (Exception e) {
            // On failure the transaction is rolled back and a generic error is shown. A failing
            // rollback is only printed.
            try {
                if(transaction != null){
                    transaction.rollback();
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.YES, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
        }finally {
            // Closing the transaction in finally releases the connection after both success and
            // failure.
            try {
                if(transaction != null){
                    transaction.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
