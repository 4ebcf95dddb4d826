/*
 * Shows a borderless application-modal window that lists the product categories of the current
 * employee's business, filtered by name, and blocks in its own event loop until the window is
 * closed. open() builds the search row and the checkable table, runs the first search, then
 * returns the category picked by double-click through getValues(). The search, add and delete
 * buttons and the double-click handler all act on the shared tableViewer and categoryNameText.
 * Double-clicking a row stores its ID and name in the public selection fields and closes the
 * shell, which ends the loop in open().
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
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBCategoryMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBCategory;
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
 * 界面类：选择商品类别界面
 * 
 */
public class CategoryDialog extends BaseDialog {


    private Shell shell;
    private GridData productGd;
    private String[] values;
    @MTBPClientValidator(value = "categoryNameText,类别名称,required productName_max_length",input="categoryNameText",display="icon")
    private Text categoryNameText;//商品类别名称text
    private CLabel categoryNameCLabel;//label
    private ActionButton addButton;//新建按钮
    private ActionButton btnSearchButton;//查询按钮
    private ActionButton deleteButton;//删除按钮
    private Button btnCheckAllButton;//选择全部按钮
    private CheckableTablePanel tableViewer;
    private List<MTRBCategory> categoryList;
	/**
	 * Selection result read by getValues(); 0 and the empty name stay in place when the shell
	 * closes without a double-click.
	 */
	public Long selectedCategoryId=0L;
	public String selectedCategoryName="";

 
    private Display display = Display.getCurrent();

  /**
   * 构造函数
   * @param parent
   */
    public CategoryDialog(final Shell parent) {
		super(parent);

		// Created after super(parent), so getParent() returns the parent passed in.
		shell = new Shell(this.getParent(), SWT.NO_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(UiColors.BACKGROUND);
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		shell.setSize(540, 500);
		shell.setImage(ImageLoader.load(InitialDialog.class,
				"/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
		// Centres the 540x500 shell on the display's client area, e.g. a 1280x800 area gives x=370
		// and y=150.
		shell.setLocation((shell.getDisplay().getClientArea().width - shell
				.getBounds().width) / 2, (shell.getDisplay().getClientArea().height - shell
				.getBounds().height) / 2);
	}

    /**
     * 打开画面初始化
     * @return
     */
    public String[] open() {
    	new ShellTitleBar(shell,PropertiesUtil.getString("CategoryDialog.shellText"));
		shell.setText(PropertiesUtil.getString("CategoryDialog.shellText"));

        // The search controls must exist before searchResult runs, because it reads
        // categoryNameText for the name filter.
        createPartControl();
        createTableViewer();
        new Label(shell,SWT.NONE).setBounds(120, 350, 0, 5);//占位
        // Loads page 1 with whatever the name box holds at this point before the shell is shown.
        searchResult(1);
        shell.pack();
        shell.open();
        Display display = shell.getDisplay();
        // Blocks the caller here, dispatching UI events until doubleClickTable or another path
        // disposes the shell.
        while (!shell.isDisposed()) {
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
    	// Each row carries three cells: an empty number cell, the category ID and the category
    	// name, as built by buildColumnText.
    	tableViewer = new CheckableTablePanel(shell, SWT.NONE,getLayoutDataFieldNames(), getLayoutDataFieldWidths(),true){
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
					// Cell 1 holds the ID text from buildColumnText and cell 2 the name.
					selectedCategoryId= CommonUtil.stringToLong(browseItem.getText(1));
					selectedCategoryName=browseItem.getText(2);
				}
                // Closing the shell disposes it, which ends the loop in open() so that the
                // selection is returned.
                shell.close();
                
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
    	//初始化表格
    	tableViewer.initTableView(tableViewer);
		SqlSession sqlSession = null;
		try {
			// Read-only session, closed in the finally block below.
			sqlSession = SessionFactoryHolder.get().openSession();
			MTRBCategoryMapper categoryMapper = sqlSession.getMapper(MTRBCategoryMapper.class); // 获取商品类别Mapper
			MTRBCategory selectCategory = new MTRBCategory();
			selectCategory.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
	    	// The count uses only the business ID and ignores the name filter, so it only decides
	    	// whether the filtered query runs.
	    	Integer totalCount = categoryMapper.selectCategoryCount(InformationHelperUtil.getEmployee().getBusinessId());
	    	// Provisional paging from the unfiltered count; it is replaced below by the number of
	    	// rows actually returned.
	    	tableViewer.initPageItems(totalCount,pageNum);//设置页数和当前记录
	    	List<String[]> resultList = new ArrayList<String[]>();
	    	// When the business has no categories, resultList stays an empty list rather than null
	    	// and is shown as an empty table.
	    	if (totalCount!=0) {
	    		 Map<String, Object> params = new HashMap<String, Object>();
		    	 // The name text from the search box is passed in the "category" parameter
		    	 // together with the business ID.
		    	 selectCategory.setCategoryName(categoryNameText.getText());				
				 params.put("category", selectCategory);
				 categoryList = categoryMapper.selectCategoryInfo(params); // 查询商品类别信息集合
				 resultList = buildColumnText(categoryList);// 检索信息
			}
	    	int recordCount=0;
        	// Null here means the filtered query matched nothing, e.g. 4 categories in total but
        	// none matching gives initPageItems(0, 1).
        	if(resultList!=null){
        		recordCount = resultList.size();
        		tableViewer.initPageItems(recordCount, pageNum);
        	}else{
        		tableViewer.initPageItems(0, pageNum);
        	}
        	// Any exception up to this point is printed and reported with the generic system-error
        	// message.
        	tableViewer.initItems(resultList);// 设置数据
        	tableViewer.fillTable(tableViewer);
        	tableViewer.getTable().setFocus();
		} catch (Exception e1) {
			e1.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil
                    .getString("mtbp.client.syserror"));
		} finally {
			if (sqlSession != null) {
				sqlSession.close();
			}
		}
    }
    
    /**
     *  检索商品类别信息
     * @return
     */
    public List<String[]> buildColumnText(List<MTRBCategory> moRePCategoryList) {

        // 当没有满足条件的类别信息
        if (moRePCategoryList == null || moRePCategoryList.size() == 0) {
            // Callers treat null as "no rows"; searchResult checks for it before counting.
            return null;
        }

        List<String[]> columnText = new ArrayList<String[]>();

        String[] text = null;
        for (int i = 0; i < moRePCategoryList.size(); i++) {
            // Each category becomes {"", ID as text, name}; e.g. ID 3 gives {"", "3", name}, and
            // cell 1 is parsed back to a long by doubleClickTable and delete.
            text = new String[3];
            text[0] = ""; // 编号
            MTRBCategory moRePCategory = moRePCategoryList.get(i);
            text[1] = moRePCategory.getCategoryId()+"";
            text[2] = moRePCategory.getCategoryName();
            columnText.add(text);
        }
        return columnText;
    }
    
    private String[] getLayoutDataFieldNames() {
        return new String[] {"编号","ID","商品类别名称"};
    }
    public int[] getLayoutDataFieldWidths() {
        // One width per header from getLayoutDataFieldNames, in the same order.
        return new int[] {130,260,465};
    }

    /**
     * 创建查询区控件
     */
    public void createPartControl() {

        Label categoryNameLabel = new Label(shell, SWT.NONE);//商品类别名称标签
        categoryNameLabel.setText(PropertiesUtil.getString("CategoryDialog.categoryNameLabel"));
        categoryNameLabel.setAlignment(SWT.RIGHT);
        categoryNameLabel.setBounds(10, 50, 90, 20);
        
        categoryNameText = new Text(shell, SWT.BORDER);//商品类别名称文本框
        categoryNameText.setBounds(100, 45, 140, 21);
        categoryNameText.setFocus();
        
        categoryNameCLabel=new CLabel(shell,SWT.NONE);//商品类别名称 icon label
        categoryNameCLabel.setBounds(240, 50, 20, 20);
        // Registers the icon label under the same key as the input named in the categoryNameText
        // annotation, so the validation icon can be shown beside the field.
        QuickValidation.validationLabels.put("categoryNameText", categoryNameCLabel);
        
        //查询composite
        Composite compositeKeyword = new Composite(shell, SWT.NONE);//查询composite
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
        
        //新建button
        addButton = new ActionButton(compositeKeyword,"add");//新建按钮
        addButton.setBounds(80, 0, 72, 22); 
        // The add dialog's open() blocks; the list is reloaded only when it returns true.
        addButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                //点击添加button
            	AddCategoryDialog addCaDiaog=new AddCategoryDialog(shell);
                boolean result=addCaDiaog.open();
                if (result) {
                	searchResult(1);
				}
	        }});
        //删除button
        deleteButton = new ActionButton(compositeKeyword, "delete");//删除按钮
        deleteButton.setBounds(162, 0, 72, 22);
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
        SqlSession sqlSession = null;
        Transaction tx = null;
        try {
        	TransactionFactory txFactory = new JdbcTransactionFactory();
            sqlSession = SessionFactoryHolder.get().openSession();
            // A JDBC transaction is wrapped around the session's connection, so the deletes and
            // log inserts below are committed or rolled back together.
            tx = txFactory.newTransaction(sqlSession.getConnection());
    		List<String[]> checkeSuppliedItems=new ArrayList<String[]>();
    		 checkeSuppliedItems=tableViewer.getCheckedItem();
    		 int suppliedNum=0;
    		 // With null or no checked rows nothing is deleted, but the empty transaction is still
    		 // committed and the list reloaded.
    		 if (checkeSuppliedItems!=null) {
    			 for(suppliedNum=0;suppliedNum<checkeSuppliedItems.size();suppliedNum++){
    				 long CategoryId=CommonUtil.stringToLong(checkeSuppliedItems.get(suppliedNum)[1]);// 类别ID
    				 String CategoryName=checkeSuppliedItems.get(suppliedNum)[2];
    					MTRBCategoryMapper categoryMapper = sqlSession.getMapper(MTRBCategoryMapper.class);
    					// Hard delete by primary key: the long ID is narrowed through its text to
    					// an int, so an ID above Integer.MAX_VALUE makes parseInt throw and the
    					// catch block rolls back every delete so far.
    					categoryMapper.deleteByPrimaryKey(Integer.parseInt(String.valueOf(CategoryId)));
    						// 写操作日志
    					CommonService.getInstance().insertOperateLog(sqlSession, "删除商品类别 (" + CategoryName+ ")",
			                                                    OperateLogType.DELETE);	
    			 }	
    		 }
			// Commit happens only after all checked rows are processed; the list is then reloaded
			// from page 1.
			tx.commit();
			searchResult(1);
		}catch (Exception e1) {
			/*
			 * 数据库事务回滚
			 */
		    if (tx != null) {
			try {
			    // Any exception from the loop, the commit or the reload rolls back every delete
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
        // that is categoryNameText.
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

                // Every annotated field is checked even after one fails; the overall result is
                // false if any one fails.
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
    	// Joins ID and name with a comma, e.g. 5 and "Food" give "5,Food".
    	String selectedValues=selectedCategoryId+","+selectedCategoryName;
        // Limit 2 keeps commas inside the name in the second element; limit 0 for an empty name
        // drops the trailing empty string, so the default 0 and "" give {"0"}.
        return selectedValues.split(",", selectedCategoryName.isEmpty() ? 0 : 2);
    }


}
