/*
 * Lists held sale records for the logged-in employee's business and first shop, optionally
 * filtered by a receipt number, and lets the user pick one. open builds the search row first, then
 * the table, whose creation runs the first query, then the buttons, and runs a local event loop
 * until the shell closes. Confirm or a double click stores the chosen row's id and receipt number
 * in the public fields selectedProductId and selectedReceiptNo and closes the shell. getValues
 * rebuilds the result from those two fields, so a cancel or close with no pick yields {"null",
 * "null"}.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSaleRestMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSaleRest;
import com.peldadex.mtbp.retail.client.dao.model.MTRBShop;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;
import com.peldadex.mtbp.retail.client.widgets.CheckableTablePanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.ibatis.session.SqlSession;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 取单 Dialog：按单号查询挂单并选择其中一条。
 * 
 * 
 */
public class TakeOrdersDialog  extends BaseDialog {
	
	private Shell shell;

	private ActionButton okButton;
	
	private Text receiptNoText;
	
	/**
	 * Assigned by cancel and setValues, but getValues builds its result from the selected fields
	 * instead.
	 */
	private String[] values; // 返回值
	
	private List<MTRBSaleRest> saleRestList;

	private CheckableTablePanel tableViewer;
	
	/**
	 * Holds the record id read from table column 1.
	 */
	public Long selectedProductId;
	public String selectedReceiptNo;
	
	private Display display = Display.getCurrent();
	public TakeOrdersDialog(Shell parent) {
		
		super(parent);

		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.CLOSE);
		shell.setBackground(UiColors.BACKGROUND);
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		shell.setSize(700, 600);
		shell.setImage(ImageLoader.load(InitialDialog.class,
				"/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
		shell.setLocation((shell.getDisplay().getClientArea().width - shell.getBounds().width) / 2,
				(shell.getDisplay().getClientArea().height - shell.getBounds().height) / 2);
		shell.setDefaultButton(okButton);
	}

	/**
	 * 打开取单窗口。
	 * 
	 * @return 选中记录的编号和单号
	 */
	public String[] open() {
		
		// Must run before createTableViewer: the first search reads receiptNoText, which is then
		// the freshly created empty field.
		createPartControl();
		
		createTableViewer(); // 创建表视图
		
		createControlButtons(); // 构建按钮区 

		shell.pack();
		shell.open();
		Display display = shell.getDisplay();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Read after the loop ends, from whatever the confirm button or a double click stored.
		return getValues();
	}
	
	private void createControlButtons() {
		// 构建控制按钮区域 
		final Composite buttonComposite = new Composite(shell, SWT.NONE);
		buttonComposite.setBounds(280, 460, 200, 40);
		
		okButton = new ActionButton(buttonComposite, "confirm");
		okButton.setBounds(0, 0, 71, 31);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// With nothing selected it warns and keeps the window open; otherwise only the
				// first selected row is used.
				TableItem[] selectedItems = tableViewer.getSelection();
				if(selectedItems.length==0) {
					CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES,"警告", PropertiesUtil.getString("TakeOrdersDialog.selectOnlyOne"));
					tableViewer.getTable().setFocus();
				} else {
					// Column 1 holds the record id as text and column 2 holds the receipt number,
					// as laid out by buildColumnText.
					selectedProductId = CommonUtil.stringToLong(selectedItems[0].getText(1));
                    selectedReceiptNo = selectedItems[0].getText(2);
                    shell.close();
				}
			}
		});
		
		ActionButton cancelButton = new ActionButton(buttonComposite, "cancle");
		cancelButton.setBounds(77, 0, 71, 31);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Cleared, but open still returns getValues, which reads the selected fields and
				// gives {"null", "null"} when nothing was chosen.
				values = null;
				shell.close();
			}
		});
		
		// Set here because okButton exists only from this method on, so Enter in the shell
		// triggers confirm.
		shell.setDefaultButton(okButton);
		
		Label bottomLabel = new Label(shell, SWT.NONE);
		bottomLabel.setBounds(120, 510, 0, 5);
	}

	private void createTableViewer() {
		tableViewer = new CheckableTablePanel(shell, 0, getLayoutDataFieldNames(), getLayoutDataFieldWidths(),false) {
			@Override
			public void doubleClickTable() {
				// Reads selectedItems[0] directly, so it relies on the double click having
				// selected a row.
				TableItem[] selectedItems = TakeOrdersDialog.this.tableViewer.getTable().getSelection();
		        TakeOrdersDialog.this.selectedProductId = CommonUtil.stringToLong(selectedItems[0].getText(1));
                TakeOrdersDialog.this.selectedReceiptNo = selectedItems[0].getText(2);
                TakeOrdersDialog.this.shell.close();
			}

		};

		// The first query fills the table before it is positioned and focused.
		searchResult(1);

		tableViewer.setBounds(20, 100, 660, 360);
		tableViewer.getTable().setFocus();
	}

	private void searchResult(Integer index) {
		SqlSession session = null;
		try {
			// A new session is opened for each search and closed in finally, even when an
			// exception occurs.
			session = SessionFactoryHolder.getInstance().openSession();
	    	MTRBSaleRestMapper mapper = session.getMapper(MTRBSaleRestMapper.class);
	    	MTRBSaleRest saleRest = new MTRBSaleRest();
	    	saleRest.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
	    	// Uses the first shop of the employee; an empty shop list throws, which the catch
	    	// turns into the system-error message.
	    	saleRest.setShopId(((MTRBShop) InformationHelperUtil.getEmployee().getShopList().get(0)).getShopId());

		    if (receiptNoText != null) { saleRest.setReceiptNo(receiptNoText.getText()); }

	    	Map<String, Object> searchMap = new HashMap<String, Object>();
	    	searchMap.put("saleRest", saleRest);
	    	// The count is fetched first; when it is 0 the detail query is skipped and the table
	    	// is filled with an empty list.
	    	Integer totalCounts = mapper.selectSaleRestCount(searchMap); // 查询数量
			List<String[]> rowsList = new ArrayList<String[]>();
            tableViewer.initPageItems(totalCounts, 1);
			if(0!=totalCounts){
				saleRestList = mapper.selectSaleRestInfo(searchMap);// 查询结果
				// If the count is non-zero but the detail query returns nothing, buildColumnText
				// gives null, and initItems receives null instead of an empty list.
				rowsList = buildColumnText(saleRestList);
			}
            tableViewer.initItems(rowsList);
            tableViewer.fillTable(tableViewer);
            tableViewer.getTable().setFocus();
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showWarnMessage(SWT.ICON_ERROR|SWT.YES,"错误",PropertiesUtil.getString("mtbp.client.syserror"));
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	public List<String[]> buildColumnText(List<MTRBSaleRest> saleRestList) {
		// Returns null, not an empty list, for a null or empty input.
		if (saleRestList == null || 0 == saleRestList.size()) {
			return null;
		} else {
			List<String[]> rowsList = new ArrayList<String[]>();
			for (int i = 0; i < saleRestList.size(); i++) {
				MTRBSaleRest saleRest = saleRestList.get(i);
				String[] rowStr = new String[] { 
						"", //first column for check status
						saleRest.getRestId() +"",  //second column attribute
						saleRest.getReceiptNo(), };
				rowsList.add(rowStr);
			}
			return rowsList;
		}
	}

	private String[] getLayoutDataFieldNames() {
		return new String[] { "", "编号", "单号" };
	}

	public int[] getLayoutDataFieldWidths() {
		// Column 1 is never assigned and keeps the int default width 0; the check column is 40 and
		// the receipt column 450.
		int[] fieldWidth = new int[3];
		fieldWidth[0] = 40;
		fieldWidth[2] = 450;
		return fieldWidth;
	}

	/**
	 * 初始化及绘制查询界面。
	 */

	@Inject
	public void createPartControl() {
		// 绘制界面元素
		createProductInfoPartControl();
	}

	@Inject
	private void createProductInfoPartControl() {
		
		new ShellTitleBar(shell,PropertiesUtil.getString("TakeOrdersDialog.shellText"));
		shell.setText(PropertiesUtil.getString("TakeOrdersDialog.shellText"));
		
		Label label = new Label(shell, SWT.NONE);
		// Gives the label the CSS id "SeparatorLabel", so the application's stylesheet can style
		// it by that id.
		label.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
		label.setBounds(10, 40, 80, 20);

		Label receiptNoLabel = new Label(shell, SWT.NONE);
		receiptNoLabel.setText(PropertiesUtil.getString("TakeOrdersDialog.receiptNoLabel"));
		receiptNoLabel.setBounds(20, 70, 40, 20);
		receiptNoLabel.setAlignment(SWT.RIGHT);

		receiptNoText = new Text(shell, SWT.BORDER);
	    receiptNoText.setBounds(65, 65, 180, 20);
	    receiptNoText.setFocus();

		ActionButton searchButton = new ActionButton(shell, "search");
		searchButton.setBounds(253, 64, 72, 22);
		searchButton.addMouseListener(new MouseAdapter() {
			// Re-runs the query with the current receipt text and refills the table, fires on
			// press.
			public void mouseDown(MouseEvent e) {
				searchResult(1);
			}
		});

	}
	
	public String[] getValues() {
		String infoString = selectedProductId+","+selectedReceiptNo; 
		// Joins and splits on a comma, so a receipt number containing a comma gives more than two
		// elements; for id 12 and receipt "A1" the result is {"12", "A1"}.
		String[] values = infoString.split(",");
		return values;
	}

	public void setValues(String[] values) {
		this.values = values;
	}

}
