/*
 * Shows a borderless application-modal window that lists the brands of the current employee's
 * business, filtered by name, and blocks in its own event loop until the window is closed. open()
 * builds the search row and the checkable table, runs the first search, then returns the brand
 * picked by double-click through getValues(). The search, add and delete buttons and the
 * double-click handler all act on the shared tableViewer and on brandNameText. Double-clicking a
 * row stores its ID and name in the public selection fields and closes the shell, which ends the
 * loop in open().
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBBrandMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBBrand;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;
import com.peldadex.mtbp.retail.client.widgets.CheckableTablePanel;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 界面类：选择商品品牌界面
 * 
 */
public class BrandDialog extends BaseDialog {
    private Label label;
    private GridData productGd;
    private String[] values;
    @MTBPClientValidator(value = "brandNameText,品牌名称,required productName_max_length",input="brandNameText",display="icon")
    private Text brandNameText;//品牌名称text
    private CLabel brandNameCLabel;//label
    private ActionButton btnNewButton;//新建按钮
    private ActionButton btnSearchButton;//查询按钮
    private ActionButton deleteButton;//删除按钮
    private Button btnCheckAllButton;//选择全部按钮
    private CheckableTablePanel tableViewer;//table
    private List<MTRBBrand> brandList;  
    /**
     * Selection result read by getValues(); 0 and the empty name stay in place when the shell
     * closes without a double-click.
     */
    public Long selectedBrandId=0L;
    public String selectedBrandName="";
    
    private Display display = Display.getCurrent();
    /**
     * Initialised in a field initializer, which runs after super(parent), so getParent() already
     * returns the parent passed to the constructor.
     */
    private Shell brandShell = new Shell(this.getParent(), SWT.NO_TRIM | SWT.APPLICATION_MODAL);

    /**
     * Rows last loaded into the table; null when the search found no brand, because
     * buildColumnText returns null for an empty list.
     */
    List<String[]> resultList;

    /**
     * 构造体
     * @param parent
     */
    public BrandDialog(final Shell parent) {
        super(parent);
        brandShell.setBackground(UiColors.BACKGROUND);
        brandShell.setBackgroundMode(SWT.INHERIT_DEFAULT);
        brandShell.setSize(540, 500);
        brandShell.setImage(ImageLoader.load(InitialDialog.class,
                "/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
        // Centres the shell on the display's client area using the 540x500 size set just above,
        // e.g. a 1920x1080 area gives x=(1920-540)/2=690 and y=(1080-500)/2=290.
        brandShell.setLocation((brandShell.getDisplay().getClientArea().width - brandShell.getBounds().width) / 2,
                (brandShell.getDisplay().getClientArea().height - brandShell.getBounds().height) / 2);
    }

    /**
     * 打开界面
     * @return
     */
    public String[] open() {
        new ShellTitleBar(brandShell,PropertiesUtil.getString("BrandDialog.shellText"));
        brandShell.setText(PropertiesUtil.getString("BrandDialog.shellText"));
       
        // The search controls must exist before searchResult runs, because it reads brandNameText
        // for the name filter.
        createPartControl();
        createTableViewer();
        new Label(brandShell, SWT.NONE).setBounds(120, 350, 0, 5);
       
        // Loads page 1 with whatever the name box holds at this point before the shell is shown.
        searchResult(1);
        brandShell.pack();
        brandShell.open();
        Display display = brandShell.getDisplay();
        // Blocks the caller here, dispatching UI events until doubleClickTable or another path
        // disposes the shell.
        while (!brandShell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // Read only after the loop ends, so it reflects the last double-click or the initial 0 and
        // empty name.
        return getValues();
    }

    /**
     * 初始化查找结果列表
     */
    private void createTableViewer() {
    	brandShell.setText(PropertiesUtil.getString("SelectProductDialog.section"));
    	// Each row carries three cells: an empty number cell, the brand ID and the brand name, in
    	// the order built by buildColumnText.
    	tableViewer = new CheckableTablePanel(brandShell, SWT.NONE,getLayoutDataFieldNames(), getLayoutDataFieldWidths(),true){
            @Override
            public void doubleClickTable() {
                // table双击事件
                TableItem[] itemArray = tableViewer.getTable().getSelection();
                // With no selected row the warning is shown and the shell stays open, so the
                // selection fields keep their previous values.
                if (itemArray.length<1) {
                	CommonUtil.showWarnMessage(72, "警告", "请双击需要设置的值！");
                	return;
				}else{
					TableItem browseItem = itemArray[0];
					// Cell 1 holds the ID text written by buildColumnText and cell 2 the name.
					selectedBrandId= CommonUtil.stringToLong(browseItem.getText(1));
					selectedBrandName=browseItem.getText(2);
				}
                // Closing the shell disposes it, which ends the loop in open() so that the
                // selection is returned.
                brandShell.close();
                
            }
        };
        tableViewer.setBounds(10, 90, 520, 240);
        List<String> otherHidden = new ArrayList<String>();
    	otherHidden.add("supplierId");
    	tableViewer.setHiddenColumns(otherHidden);
        
    }
    
  
    
    /**
     * 查询结果
     */
    private void searchResult(Integer pageNum){
    	// Resets the table before querying, so a failed query leaves it empty rather than showing
    	// stale rows.
    	tableViewer.initTableView(tableViewer);
		SqlSession sqlSession = null;
		try {
			sqlSession = SessionFactoryHolder.get().openSession();
			MTRBBrandMapper brandMapper = sqlSession.getMapper(MTRBBrandMapper.class);
			MTRBBrand selectBrand = new MTRBBrand();
			
			selectBrand.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
	    	// The count uses only the business ID and ignores the name filter, so it only decides
	    	// whether the filtered query runs at all.
	    	Integer totalCount = brandMapper.selectBrandCount(InformationHelperUtil.getEmployee().getBusinessId());
	    	// Provisional paging from the unfiltered count; it is replaced below by the number of
	    	// rows actually returned.
	    	tableViewer.initPageItems(totalCount,pageNum);//设置页数和当前记录
	    	resultList = new ArrayList<String[]>();
	    	if (totalCount!=0) {
	    		Map<String, Object> params = new HashMap<String, Object>();
		    	// The name text from the search box is passed in the "brand" parameter together
		    	// with the business ID.
		    	selectBrand.setBrandName(brandNameText.getText());				
				params.put("brand", selectBrand);
				brandList = brandMapper.selectBrandInfo(params); // 查询品牌信息集合
				resultList = buildColumnText(brandList);// 检索信息
			}
	    	int recordCount=0;
        	// resultList is null when the filtered query matched nothing, e.g. 5 brands in total
        	// but none matching the name gives initPageItems(0, 1); 2 matches give
        	// initPageItems(2, 1).
        	if(resultList!=null){
        		recordCount = resultList.size();
        		tableViewer.initPageItems(recordCount, pageNum);
        	}else{
        		tableViewer.initPageItems(0, pageNum);
        	}
        	tableViewer.initItems(resultList);// 设置数据
        	tableViewer.fillTable(tableViewer);
        	tableViewer.getTable().setFocus();
		}  catch (Exception e1) {
			e1.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil
                    .getString("mtbp.client.syserror"));
		} finally {
			// The session is only read from here, so it is closed whatever the outcome.
			if (sqlSession != null) {
				sqlSession.close();
			}
		}
		
	}
    /**
     *  检索商品品牌信息
     * @return
     */
    public List<String[]> buildColumnText(List<MTRBBrand> brandList) {

        // 当没有满足条件的品牌信息
        if (brandList == null || brandList.size() == 0) {
            // Callers treat null as "no rows"; searchResult checks for it before counting.
            return null;
        }

        List<String[]> columnText = new ArrayList<String[]>();

        String[] text = null;
        for (int i = 0; i < brandList.size(); i++) {
            // Each brand becomes {"", ID as text, name}; e.g. brand ID 7 gives {"", "7", name},
            // and cell 1 is what doubleClickTable and delete later parse back to a long.
            text = new String[3];
            text[0] = "";
            MTRBBrand brand = brandList.get(i);
            text[1] = brand.getBrandId()+"";
            text[2] = brand.getBrandName();
            columnText.add(text);
        }
        return columnText;
    }
    private String[] getLayoutDataFieldNames() {
        return new String[] {"编号","ID","品牌名称"};
    }
    public int[] getLayoutDataFieldWidths() {
        // One width per header from getLayoutDataFieldNames, in the same order.
        return new int[] {130,260,445};
    }

    /**
     * 创建查询区控件
     */
    public void createPartControl() {

        Label brandNameLabel = new Label(brandShell, SWT.NONE);//品牌名称标签
        brandNameLabel.setText(PropertiesUtil.getString("BrandDialog.brandNameLabel"));
        brandNameLabel.setAlignment(SWT.RIGHT);
        brandNameLabel.setBounds(10, 50, 80, 20);
        
        brandNameText = new Text(brandShell, SWT.BORDER);//品牌名称文本框
        brandNameText.setLayoutData(productGd);
        brandNameText.setBounds(100, 45, 140, 21);
        brandNameText.setFocus();
        
        brandNameCLabel=new CLabel(brandShell,SWT.NONE);//品牌名称 icon label
        brandNameCLabel.setBounds(240, 50, 20, 20);
        // Registers the icon label under the same key as the input named in the brandNameText
        // annotation, so the validation icon can be shown beside the field.
        QuickValidation.validationLabels.put("brandNameText", brandNameCLabel);
        
        //查询composite
        Composite compositeKeyword = new Composite(brandShell, SWT.NONE);//查询composite
        compositeKeyword.setBounds(260, 45, 250, 30);
        //查询 button
        btnSearchButton = new ActionButton(compositeKeyword,"search");//查询按钮
        btnSearchButton.setBounds(0, 0, 72, 22);
        // Search always restarts from page 1 with the current name text.
        btnSearchButton.addMouseListener(new MouseAdapter() {
            public void mouseDown(final MouseEvent e) {
                //点击查询button
            	searchResult(1);
            }
        });
        
        // 新建button
        btnNewButton = new ActionButton(compositeKeyword, "add");//增加按钮
        btnNewButton.setBounds(80, 0, 72, 22);
        // The add dialog's open() blocks; the list is reloaded only when it returns true.
        btnNewButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                //点击新建button
            	AddBrandDialog addBrandListDialog=new AddBrandDialog(brandShell);
            	boolean result=addBrandListDialog.open();
            	if (result) {
					searchResult(1);
				}
        }
        });
      //删除button
        deleteButton = new ActionButton(compositeKeyword, "delete");//删除按钮
        deleteButton.setBounds(162, 0, 72, 22);
        // Deletes the rows whose check boxes are ticked, not the highlighted row.
        deleteButton.addMouseListener(new MouseAdapter() {
            public void mouseDown(final MouseEvent e) {
                //点击删除button
                delete();
            }
        });
        
    }
    /**
     * 删除
     */
    private void delete() {
        SqlSession smBorrowerOutMapper = null;
        Transaction tx = null;
        try {
        	TransactionFactory txFactory = new JdbcTransactionFactory();
            smBorrowerOutMapper = SessionFactoryHolder.get().openSession();
            // A JDBC transaction is wrapped around the session's own connection, so the mapper
            // updates and the log inserts below run on one connection and are committed or rolled
            // back together.
            tx = txFactory.newTransaction(smBorrowerOutMapper.getConnection());
    		List<String[]> checkeCategoryedItems=new ArrayList<String[]>();
    		 checkeCategoryedItems=tableViewer.getCheckedItem();
    		 int categoryNum=0;
    		 // With null or no checked rows the loop is skipped, yet the empty transaction is
    		 // still committed and the list is reloaded.
    		 if (checkeCategoryedItems!=null) {
    			 for(categoryNum=0;categoryNum<checkeCategoryedItems.size();categoryNum++){
    				 long brandId=CommonUtil.stringToLong(checkeCategoryedItems.get(categoryNum)[1]);// 品牌ID
    				 String brandName=checkeCategoryedItems.get(categoryNum)[2];
    					MTRBBrandMapper brandMapper = smBorrowerOutMapper.getMapper(MTRBBrandMapper.class);
    					MTRBBrand upadteBrand= new MTRBBrand();
    					// Soft delete: only the update fields, the delete flag "1" and the key are
    					// set, so the selective update writes just those columns and leaves the
    					// rest of the brand row unchanged.
    					upadteBrand.setUpdateData();
    					upadteBrand.setDelFlag("1");
    					upadteBrand.setBrandId(brandId);
    					// Each brand's update is followed by an operate-log entry naming it,
    					// written through the same session so both depend on the one commit.
    					brandMapper.updateByPrimaryKeySelective(upadteBrand);
    						// 写操作日志
    					CommonService.getInstance().insertOperateLog(smBorrowerOutMapper, "删除 品牌(" + brandName+ ")",
			                                                    OperateLogType.DELETE);	
    			 }	
    		 }
			// Commit happens only after every checked row has been processed; the list is then
			// reloaded from page 1 so the deleted brands drop out.
			tx.commit();
			searchResult(1);
		}catch (Exception e1) {
			/*
			 * 数据库事务回滚
			 */
		    if (tx != null) {
			try {
			    // Any exception from the loop, the commit or the reload rolls back every update
			    // and log entry still uncommitted on this connection.
			    tx.rollback();
			} catch (SQLException e2) {
			    e2.printStackTrace();
			}
		    }
		    e1.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil
                    .getString("mtbp.client.syserror"));
		} finally {
		    try {
			// Closing the transaction releases the connection it wraps whether the delete
			// succeeded or not.
			if (tx != null) {
			    tx.close();
			}
	
		    } catch (SQLException e) {
			e.printStackTrace();
		    }
		}
    }

    /**
     * 校验带校验注解的输入项
     * 
     * @return
     */
    private final boolean validate() throws Exception {
        boolean checkRet = true;
        QuickValidation quickValidation = new QuickValidation();
        quickValidation.createLocal();
        // Reflection picks up every field of this class annotated with MTBPClientValidator; here
        // that is brandNameText.
        Field[] fields = this.getClass().getDeclaredFields();
        boolean setFocus = true;
        for (int i = 0; i < fields.length; i++) {
            MTBPClientValidator v = fields[i].getAnnotation(MTBPClientValidator.class);
            if (v != null) {
                String name = fields[i].getName();

                Map<String, String[]> params = new HashMap<String, String[]>();

                Field f = fields[i];
                f.setAccessible(true);
                // Only Text fields contribute a value, keyed by the field name so that it matches
                // the name given in the annotation.
                if (f.get(this) instanceof Text) {
                    params.put(name, new String[] { ((Text) f.get(this)).getText() });
                }

                // Every annotated field is checked even after one fails, so each can show its own
                // validation result; the overall result is false if any one fails.
                if (!quickValidation.validate(params, v)) {
                    checkRet = false;
                    if (setFocus)
                        setFocus = false;
                }
            }
        }
        // Paired with createLocal() above, so the validator's thread-local state is set only for
        // this pass.
        quickValidation.clearThreadLocal();
        return checkRet;
    }


    /**
     * 返回选中的值
     * 
     * @return {ID,名称}
     */
    public String[] getValues() {
    	// Joins ID and name with a comma, e.g. 12 and "Shoes" give "12,Shoes".
    	String selectedValues=selectedBrandId+","+selectedBrandName;
        // Limit 2 keeps any commas inside the name in the second element ("12,A,B" gives
        // {"12","A,B"}); limit 0 for an empty name drops the trailing empty string, so the default
        // gives {"0"}.
        return selectedValues.split(",", selectedBrandName.isEmpty() ? 0 : 2);
    }

}
