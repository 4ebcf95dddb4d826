/*
 * Builds a product management page: a query panel with text fields, a category combo, filter check
 * boxes and action buttons, above a paged table of products whose rows can be checked. A search
 * reads the query widgets, counts the matching products, fetches one page through MyBatis mappers,
 * keeps that page in productsList and turns each product into row text. Most actions (stock in,
 * stock out, edit, single delete, specials, reminders, barcode printing) read a product ID from
 * column 2 of the checked or selected rows and match it in productsList. Those actions therefore
 * only reach products on the page last loaded. When a dialog returns a result or a delete goes
 * through, the table is reloaded, in most cases from page 1.
 */
package com.peldadex.mtbp.retail.client.view;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.business.SearchListCombo;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.PrintBarCode;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBCategoryMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBInventoryMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductPriceMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBRemindSettingMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBBrand;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEnterStock;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.dao.model.MTRBRemindSetting;
import com.peldadex.mtbp.retail.client.dialog.EnterStockDialog;
import com.peldadex.mtbp.retail.client.dialog.ModifyProductDialog;
import com.peldadex.mtbp.retail.client.dialog.ProductSpecialDialog;
import com.peldadex.mtbp.retail.client.dialog.ReduceStockDialog;
import com.peldadex.mtbp.retail.client.dialog.RemindConfigDialog;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.PagedTableComposite;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/** 商品管理 主页面 */
public class ProductsDetailView {
	
	/**
	 * Used for the busy cursor while a search runs and as the device for the red colour given to
	 * rows whose stock is zero or less.
	 */
	private Display display;
	/**
	 * Parent shell of the delete confirmation box, the table's pop-up menu and every product
	 * dialog opened from this page.
	 */
	private Shell shell;
	/** 分页Table */
	private PagedTableComposite tableViewer;
	
	/**
	 * Check-all box over the table; searchResult clears it before each reload so it does not stay
	 * ticked over a fresh page.
	 */
	private Button btnCheckAllButton;
	/**
	 * Whatever getSelectId returns is always put into the query criteria, unlike the text filters,
	 * which are skipped when blank.
	 */
	private SearchListCombo categoryCombo;
	
	/**
	 * Barcode, name and brand filters. Blank text leaves the matching criterion unset. Name and
	 * brand text pass through CommonUtil.transfer before they reach the query.
	 */
	private Text productBarCodeText;
	private Text productNameText;
	private Text productBrandText;
	
	/**
	 * Filter check boxes. Specials sets enableSpecials to "1", assembled sets productType to "1",
	 * split sets productTypeTemp to "2", and the remind box limits the search to products that
	 * have remind settings.
	 */
	Button productSpecialsButton;
	private Button productAssembleButton;
	private Button productSplitButton;
	private Button productRemindButton;
	
	/**
	 * Products of the page last loaded by selectTable. Every lookup by ID searches only this list,
	 * and it is replaced only when a query counts at least one product.
	 */
	private List<MTRBProduct> productsList;
	
	/** 商品修改标记 0：未修改 1：已修改 */
	private String modifyFlag;
	/** 选中页 */
	private Integer nowPage;

	/**
	 * The E4 injector creates this with the part's parent composite. Only the widgets are built
	 * here; no search runs, so the table stays empty until the search button is pressed.
	 */
	@Inject
	public ProductsDetailView(Composite parent) {
		this.display = parent.getDisplay();
		this.shell = parent.getShell();
		
		// 最外部的 Composite Box，由它负责整个面板的位置和尺寸
		Composite outBox = new Composite(parent, SWT.NONE);
		FormLayout formLayout = new FormLayout();
		outBox.setLayout(formLayout);

		// 最外部的 FormData
		FormData outerLD = new FormData();
		// The outer box fills the parent, inset 10 pixels left and right and flush with the top
		// and bottom.
		outerLD.right = new FormAttachment(100, -10);
		outerLD.bottom = new FormAttachment(100, 0);
		outerLD.top = new FormAttachment(0, 0);
		outerLD.left = new FormAttachment(0, 10);
		outBox.setLayoutData(outerLD);
		// The query panel goes first and the table second. The table is placed by a fixed offset
		// from the top of the outer box, not attached to the panel.
		createQueryPart(outBox); 
		createTablePart(outBox); 
	}

	/**
	 * 批量删除商品
	 */
	private Boolean deleteProduct() {
		
		// Batch delete of the checked rows. Column 2 gives the product IDs and column 8 the stock
		// text, and the two lists are paired by index. Returns true when the caller should reload
		// page 1.
		List<String> checkList = new ArrayList<String>();
		checkList = tableViewer.showIDCheck(2);// ID
		if(checkList == null || checkList.size() == 0){
			return false;
		}
		// 库存一览 作为参数
			List<String> checkInventoryList = new ArrayList<String>();
			checkInventoryList = tableViewer.showIDCheck(8);// 库存 
			if(checkList == null || checkList.size() == 0){
				return false;
			}
		// Keyed by ID, so a repeated ID keeps only its last stock text. The HashMap's iteration
		// order, not the table order, decides the order of pIds and of the IDs in the log text.
		Map<String,String> record = new HashMap<String,String>();
		for(int i =0;i<checkList.size();i++){
			record.put(checkList.get(i), checkInventoryList.get(i));
		}
		// Nothing is written unless the user confirms. Cancel returns false and the caller does
		// not reload.
		MessageBox box = new MessageBox(shell, SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
		box.setText(PropertiesUtil.getString("ProductsDetailView.remind"));
		box.setMessage(PropertiesUtil.getString("mtbp.client.delete"));

		int btn = box.open();
		if (btn == SWT.CANCEL) {
			return false;
		}
		// Commit and rollback go through a JDBC transaction wrapped around the session's own
		// connection. The product, inventory, price and operation-log writes below therefore share
		// one connection and one unit of work.
		TransactionFactory transactionFactory = new JdbcTransactionFactory();
		SqlSession session = SessionFactoryHolder.getSqlSessionFactory().openSession();
		Transaction transaction = transactionFactory.newTransaction(session.getConnection());
		try {
			MTRBProductMapper productMapper = session.getMapper(MTRBProductMapper.class);

			// 只删除库存为0的商品
			List<Long> pIds = new ArrayList<Long>();
			// Only rows whose stock text is exactly "0" are deleted. For example, checked IDs 5
			// and 7 with stock "0" and "3" give pIds [5]: product 7 is left alone without a
			// message, while 5 is deleted.
			for(Map.Entry<String, String> entry:record.entrySet()){
				if(entry.getValue().equals("0")){
					pIds.add(Long.parseLong(entry.getKey()));
				}
			}
			if(pIds != null && pIds.size() != 0){
				// Each of the three batch calls gets its own map holding the update time, the
				// current employee's user ID and the same ID list under "list".
				Map<String, Object> productMap = new HashMap<String, Object>();
				productMap.put("updateTime", new Date());
				productMap.put("updateUserId", InformationHelperUtil.getEmployee().getUserId());
				productMap.put("list", pIds);
				// The number of product rows the batch delete reports decides below whether the
				// transaction is rolled back.
				int count = productMapper.deleteBatchByPrimaryKey(productMap);
				
				// Inventory and price rows for the same IDs are updated in the same transaction,
				// so they are written or rolled back together with the products.
				MTRBInventoryMapper InventoryMapper = session.getMapper(MTRBInventoryMapper.class);

				Map<String, Object> InventoryMap = new HashMap<String, Object>();
				InventoryMap.put("updateTime", new Date());
				InventoryMap.put("updateUserId", InformationHelperUtil.getEmployee().getUserId());
				InventoryMap.put("list", pIds);
				InventoryMapper.updateBatch(InventoryMap);
				
				MTRBProductPriceMapper pMapper = session.getMapper(MTRBProductPriceMapper.class);

				Map<String, Object> pMap = new HashMap<String, Object>();
				pMap.put("updateTime", new Date());
				pMap.put("updateUserId", InformationHelperUtil.getEmployee().getUserId());
				pMap.put("list", pIds);
				pMapper.updateBatch(pMap);
				
				// Joins the IDs with a comma after each one, then drops the last character. For
				// example, [5, 9] gives "5,9," and logs "5,9". pIds is never empty in this branch,
				// so the trim never reaches a negative length.
				StringBuffer moidfyProdutIds = new StringBuffer();
				for(Long pId:pIds){
					moidfyProdutIds.append(pId);
					moidfyProdutIds.append(",");
				}
				//操作日志
				CommonService.getInstance().insertOperateLog(session,
						"批量删除商品("+moidfyProdutIds.toString().subSequence(0, moidfyProdutIds.toString().length()-1)+")信息",
						OperateLogType.PRODUCT);
				// When the product delete reports 0 rows or fewer, the writes are rolled back and
				// a failure warning is shown.
				if (count <= 0) {
	        		//操作结果
	                transaction.rollback();  
	        		CommonUtil.showWarnMessage(66, "失败", PropertiesUtil.getString("mtbp.client.syssetting.opNG"));
				}
				transaction.commit();
	        	return true;
			}else{
				// Reached when none of the checked rows has a stock of "0". Returns false, so no
				// reload follows.
				CommonUtil.showWarnMessage(66, "错误", PropertiesUtil.getString("ProductsDetailView.inventoryNotZero"));
				return false;
			}
			
		} catch (Exception e) {
			// Any exception rolls back the writes, prints the trace and shows a system-error
			// warning. The method still returns true here, so the button handler reloads page 1.
			try {
                if (transaction != null) {
                    transaction.rollback();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
			e.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
			return true;
		} finally {
			//释放sqlSession
			try {
				// Closing the JDBC transaction releases the connection that was taken from the
				// session.
				if (transaction != null) {
					transaction.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 创建分页显示区
	 */
	private void createTablePart(final Composite parent) {
		// 查询结果
		tableViewer = new PagedTableComposite(parent, SWT.NONE, getLayoutDataFieldNames(), getLayoutDataFieldWidths(), true) {

			@Override
			public void clickTable() {
			}

			@Override
			public void doubleClickTable() {
				// A double-click opens the edit dialog for the selected row. Page 1 is reloaded
				// only when modifyProdutListener has set modifyFlag to "1", that is, when the
				// dialog returned a result.
				tableViewer.getSelection();
				modifyProdutListener("pop_up");
				if(modifyFlag .equals("1")){
					// 重新加载表格的值
					searchResult(1);
				}
			}

			// Page navigation in the table calls back here and reruns the whole query, count
			// included, for the chosen page.
			@Override
			public void doSplitPageQuery(Integer choicePage) {
				// 重新加载表格的值
				searchResult(choicePage);
			}
		};

		// 为表格设置右键菜单
		tableViewer.createPopUpMenu(createPopUpMenu());

		// The table starts 122 pixels below the top of the outer box, under the query panel, and
		// fills the rest with 3-pixel side and 5-pixel bottom insets.
		FormData td = new FormData();
		td.top = new FormAttachment(0, 122);
		td.bottom = new FormAttachment(100, -5);
		td.left = new FormAttachment(0, 3);
		td.right = new FormAttachment(100, -3);
		tableViewer.setLayoutData(td);
		// Column 11 is hidden by matching its header text "inventoryId" in
		// getLayoutDataFieldNames.
		List<String> hiddenList = new ArrayList<String>();
		hiddenList.add("inventoryId");
		tableViewer.setHiddenColumns(hiddenList);
	}
	
	/**
	 * 定义要显示Table的表头项目（表格列数 表头名称数据）
	 */
	private String[] getLayoutDataFieldNames() {

		// 要显示的项目
		String[] tableFieldNames = new String[] {
				"",
				"店内码",
				"ID",
				"商品名称",
				"商品类别",
				"进价",
				"特价",
				"零售价",
				"库存",
				"商品规格",
				"品牌",
				"inventoryId"
		};

		// The order here fixes the column indexes used throughout: 2 is the product ID, 8 the
		// stock count and 11 the inventory ID. Reordering breaks every getText(2), every
		// showIDCheck(2) and showIDCheck(8) call and the red stock check in selectTable.
		return tableFieldNames;
	}

	/**
	 * 定义Table中每一列的宽度
	 */
	public int[] getLayoutDataFieldWidths() {

		// 列的宽度
		int[] layoutDataFieldWidths = new int[12];
		// Indexes 2 and 11 are never assigned and stay 0. The product ID and inventory ID columns
		// therefore have zero width, while their text is still read by index.
		layoutDataFieldWidths[0] = 40;
		layoutDataFieldWidths[1] = 170;
		layoutDataFieldWidths[3] = 170;
		layoutDataFieldWidths[4] = 120;
		layoutDataFieldWidths[5] = 100;
		layoutDataFieldWidths[6] = 120;
		layoutDataFieldWidths[7] = 120;
		layoutDataFieldWidths[8] = 120;
		layoutDataFieldWidths[9] = 120;
		layoutDataFieldWidths[10] = 120;
		
	return layoutDataFieldWidths;

	}

	/**
	 * 创建TableViewer的列内容（拼接表格数据 供表格显示）
	 */
	public List<String[]> buildColumnText(List<MTRBProduct> products) {

		// Returns null, not an empty list, for a null or empty input. selectTable only calls it
		// when the count is above zero.
		if(products != null && products.size() !=0){
			List<String[]> accounts = new ArrayList<String[]>();
			for (int i = 0; i < products.size(); i++) {
				MTRBProduct p = products.get(i);
				// A product without a brand gets an empty brand cell instead of failing on the
				// missing brand.
				String brandName = "";
				if(p.getBrand() != null){
					brandName = p.getBrand().getBrandName();
				}
				// Cells follow getLayoutDataFieldNames index for index, starting with an empty
				// cell for the check-box column. Prices, stock and the inventory ID are formatted
				// by CommonUtil.digitalToString.
				String[] account = new String[] { 
						"",
						p.getStoreBarcode(),
						p.getProductId()+"",
						p.getProductName(),
						p.getCategoryName(),
						CommonUtil.digitalToString(p.getProductPrice().getLatestPurchasePrice()),
						CommonUtil.digitalToString(p.getProductPrice().getSpecials()),
						CommonUtil.digitalToString(p.getProductPrice().getLatestSalePrice()),
						CommonUtil.digitalToString(p.getInventory().getInventoryCount()),
						p.getSpecification(),
						brandName,
						CommonUtil.digitalToString(p.getInventory().getInventoryId())};
				accounts.add(account);
			}
			return accounts;
		}
		return null;
	}
	/**
	 * 定义 表格的右键菜单
	 */
	public Menu createPopUpMenu() {
		// Items are created in a fixed order: add stock (0), reduce stock (1), separator (2), edit
		// (3) and delete (4). menuShown enables them by these indexes, so adding or moving an item
		// means changing the indexes too.
		Menu popUpMenu = new Menu(shell, SWT.POP_UP);
		// 根据选中行数设置菜单项是否可用
		popUpMenu.addMenuListener(new MenuAdapter() {
			// 在弹出时，对右键菜单进行设置
			public void menuShown(MenuEvent e) {
				MenuItem[] menuItems = ((Menu) e.widget).getItems();
				// With no selected row, the four actions are disabled each time the menu opens.
				// The separator at index 2 is not touched.
				int cnt = tableViewer.getSelectionCount();
				menuItems[0].setEnabled(cnt != 0);
				menuItems[1].setEnabled(cnt != 0);
				menuItems[3].setEnabled(cnt != 0);
				menuItems[4].setEnabled(cnt != 0);
			}
		});
		
		// 新增库存
		MenuItem viewSelected = new MenuItem(popUpMenu, SWT.PUSH);
		viewSelected.setText(PropertiesUtil.getString("ProductsDetailView.addItem"));
		viewSelected.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// pop_up mode works on the selected row, while the panel buttons use the checked
				// rows.
				tableViewer.getSelection();
				addInventoryListener("pop_up");
			}
		});
		// 减少库存
		MenuItem viewReduce = new MenuItem(popUpMenu, SWT.PUSH);
		viewReduce.setText(PropertiesUtil.getString("ProductsDetailView.reduceItem"));
		viewReduce.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				tableViewer.getSelection();
				reductionInventoryListener("pop_up");
			}
		});
		// 菜单分割符
		new MenuItem(popUpMenu, SWT.SEPARATOR);
		
		//编辑商品
		MenuItem modifyProductMenuItem = new MenuItem(popUpMenu, SWT.PUSH);
		modifyProductMenuItem.setText(PropertiesUtil.getString("ProductsDetailView.modifyItem"));
		// 添加监听
		modifyProductMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				tableViewer.getSelection();
				// Same edit flow as a double-click: page 1 is reloaded only when the dialog
				// returned a result.
				modifyProdutListener("pop_up");
				if(modifyFlag .equals("1")){
					// 重新加载表格的值
					searchResult(1);
				}
			}
		});

		//删除
		MenuItem deleteProductMenuItem = new MenuItem(popUpMenu, SWT.PUSH);
		deleteProductMenuItem.setText(PropertiesUtil.getString("ProductsDetailView.deleteItem"));
		// 添加监听
		deleteProductMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				tableViewer.getSelection();
				// The current page is reloaded afterwards whether or not anything was deleted, so
				// the user stays on the same page.
				deleteProduct("pop_up");
				// 重新加载表格的值
				searchResult(tableViewer.getNowPage());
			}
		});
		return popUpMenu;
	}

	/** 删除单个商品. */
	private void deleteProduct(String operateType){
		
		MTRBProduct modifyProdut = null;
		//选条数据
		Long pidItem =0L;
		// Only pop_up mode reads a row, taking the ID from column 2 of the first selected row. Any
		// other operateType keeps the ID at 0L.
		if("pop_up".equals(operateType)){
			TableItem[] modifyItem = tableViewer.getSelection();
			if (modifyItem.length == 0) {
				CommonUtil.showWarnMessage(72, "警告", PropertiesUtil.getString("mtbp.client.tableItem.selected"));
				return;
			}
			//选中数据id
			pidItem = CommonUtil.stringToLong(modifyItem[0].getText(2));
		}
		// The ID must match a product on the loaded page; otherwise a no-record warning is shown
		// and nothing is written.
		for(MTRBProduct p:productsList){
			if(p.getProductId().equals(pidItem)){
				modifyProdut = p;
				break;
			}
		}
		if(modifyProdut == null){
			CommonUtil.showWarnMessage(1, "错误", PropertiesUtil.getString("ProductsDetailView.noRecord"));
    		return;
		}
		// Deletion goes on only when the product's stock count is null or 0. A count of 3, for
		// example, stops with a reminder before any write.
		final Integer inventory = modifyProdut.getInventory().getInventoryCount();// 库存
		if (inventory != null && inventory != 0) {
			CommonUtil.showWarnMessage(2, "提醒", PropertiesUtil.getString("ProductsDetailView.inventoryNotZero"));
			return ;
		}
		
		// The delete is a flag: delFlag "1" is set on the product object from productsList and
		// saved by a selective update by primary key.
		modifyProdut.setDelFlag("1");
		// 删除
		TransactionFactory transactionFactory = new JdbcTransactionFactory();
		SqlSession session = SessionFactoryHolder.getSqlSessionFactory().openSession();
		Transaction transaction = transactionFactory.newTransaction(session.getConnection());
		try {
			MTRBProductMapper productMapper = session.getMapper(MTRBProductMapper.class);

			productMapper.updateByPrimaryKeySelective(modifyProdut);
			
			List<Long> pIds = new ArrayList<Long>();
			pIds.add(modifyProdut.getProductId());
			
			MTRBInventoryMapper InventoryMapper = session.getMapper(MTRBInventoryMapper.class);

			Map<String, Object> InventoryMap = new HashMap<String, Object>();
			InventoryMap.put("updateTime", new Date());
			InventoryMap.put("updateUserId", InformationHelperUtil.getEmployee().getUserId());
			InventoryMap.put("list", pIds);
			// The inventory update count, not the product update, decides below whether the
			// transaction is rolled back.
			int count = InventoryMapper.updateBatch(InventoryMap);
			
			MTRBProductPriceMapper pMapper = session.getMapper(MTRBProductPriceMapper.class);

			Map<String, Object> pMap = new HashMap<String, Object>();
			pMap.put("updateTime", new Date());
			pMap.put("updateUserId", InformationHelperUtil.getEmployee().getUserId());
			pMap.put("list", pIds);
			pMapper.updateBatch(pMap);
			
			//操作日志
			CommonService.getInstance().insertOperateLog(session,
					"删除商品"+modifyProdut.getProductName()+"（Id="+pidItem+")",
					OperateLogType.PRODUCT);
			// When no inventory row was updated, all writes in this transaction, the log entry
			// included, are rolled back. A failure warning is shown and the method returns without
			// committing.
			if (count <= 0) {
        		//操作结果
				transaction.rollback();
        		CommonUtil.showWarnMessage(66, "失败", PropertiesUtil.getString("mtbp.client.syssetting.opNG"));
				return;
			}
        	transaction.commit();
		} catch (Exception e) {
			// Any exception rolls back, prints the trace and shows a system-error warning instead
			// of passing to the menu handler.
			try {
				transaction.rollback();
				e.printStackTrace();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		} finally {
			//释放sqlSession
			try {
				// Closing the transaction releases the session's connection on every path.
				transaction.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 编辑商品信息 监听.
	 */
	private void modifyProdutListener(String operateType){
		
		//选中数据
		MTRBProduct modifyProdut = null;
		// modifyFlag is written only after a dialog has been opened. An early return for no
		// selection or no matching product leaves it as it was before the call.
		Long pidItem = 0L;
		if("pop_up".equals(operateType)){
			//选条数据
			TableItem[] modifyItem = tableViewer.getSelection();
			if (modifyItem.length == 0) {
				CommonUtil.showWarnMessage(72, "警告", PropertiesUtil.getString("mtbp.client.tableItem.selected"));
				return;
			}
			//选中数据id
			pidItem = CommonUtil.stringToLong(modifyItem[0].getText(2));
		}
		// Linear search of the loaded page by product ID. The first match wins.
		for(MTRBProduct p:productsList){
			if(p.getProductId().equals(pidItem)){
				modifyProdut = p;
				break;
			}
		}
		
		if(modifyProdut == null){
			CommonUtil.showWarnMessage(1, "错误", PropertiesUtil.getString("ProductsDetailView.noRecord"));
    		return;
		}
		
		// The dialog receives the product object from productsList itself, with a new empty
		// MTRBEnterStock attached before it opens.
		ModifyProductDialog modifyProductDialog = new ModifyProductDialog(shell);
		modifyProductDialog.setProduct(modifyProdut);
		
		MTRBEnterStock enterStock = new MTRBEnterStock();
		modifyProductDialog.getProduct().setEnterStock(enterStock);
		
		Object ret = modifyProductDialog.open();
		// A non-null dialog result sets modifyFlag to "1". Both callers read this to decide
		// whether to reload page 1.
		if (null != ret) {
			modifyFlag = "1";
		} else {
			modifyFlag = "0";
		}
	}
	
	/** 创建查询条件 */
	private void createQueryPart(final Composite parent) {
		// Title label across the top of the outer box, 5 to 20 pixels down and inset 8 pixels on
		// each side.
		CLabel conditionBox = new CLabel(parent, SWT.WRAP);
		FormData countnd = new FormData();
		countnd.top = new FormAttachment(0, 5);
		countnd.bottom = new FormAttachment(0, 20);
		countnd.left = new FormAttachment(0, 8);
		countnd.right = new FormAttachment(100, -8);
		conditionBox.setLayoutData(countnd);
		conditionBox.setText(PropertiesUtil.getString("ProductsDetailView.conditionLabel"));
		conditionBox.setData("org.eclipse.e4.ui.css.id", "TableLabel");
		
		// Filter panel. Its top is aligned with the title label's top and its bottom sits 107
		// pixels below the label's bottom, about 127 pixels down. Its RGB 224, 238, 224 background
		// is repeated on each check box.
		Composite downLeftBox = new Composite(parent, SWT.BORDER);
		downLeftBox.setBackground(new Color(null,224,238,224));
		
		FormLayout listLayout = new FormLayout();
		downLeftBox.setLayout(listLayout);
		
		FormData listLd = new FormData();
		listLd.right = new FormAttachment(100, -8);
		listLd.bottom = new FormAttachment(conditionBox, 107, SWT.BOTTOM);
		listLd.top = new FormAttachment(conditionBox, 0, SWT.TOP);
		listLd.left = new FormAttachment(0, 8);
		downLeftBox.setLayoutData(listLd);

		//商品条码
		Label productBarCodeLabel = new Label(downLeftBox, SWT.NONE);
		// 设置布局对象
		FormData trd2 = new FormData();
		// First row, about 30 to 50 pixels down. The barcode, name and category fields end at 30%,
		// 58% and 88% of the panel width, and each label sits 15 pixels right of the field before
		// it.
		trd2.top = new FormAttachment(0, 35);
		trd2.right = new FormAttachment(0, 90);
		trd2.left = new FormAttachment(0, 17);
		productBarCodeLabel.setLayoutData(trd2);
		productBarCodeLabel.setText(PropertiesUtil.getString("ProductsDetailView.barcodeLabel"));

		productBarCodeText = new Text(downLeftBox, SWT.BORDER);
		FormData nrd = new FormData();
		nrd.bottom = new FormAttachment(0, 50);
		nrd.right = new FormAttachment(30, 0);
		nrd.top = new FormAttachment(0, 30);
		nrd.left = new FormAttachment(productBarCodeLabel,
				5, SWT.DEFAULT);
		productBarCodeText.setLayoutData(nrd);
		// The barcode field gets the initial keyboard focus.
		productBarCodeText.setFocus();

		//商品名称
		Label productNameLabel = new Label(downLeftBox, SWT.NONE);
		productNameLabel.setText(PropertiesUtil.getString("ProductsDetailView.productNameLabel"));
		FormData trd3 = new FormData();
		trd3.right = new FormAttachment(productBarCodeText, 70,
				SWT.RIGHT);
		trd3.top = new FormAttachment(0, 35);
		trd3.left = new FormAttachment(productBarCodeText, 15,
				SWT.RIGHT);
		productNameLabel.setLayoutData(trd3);
		
		productNameText = new Text(downLeftBox, SWT.BORDER);
		FormData nrd1 = new FormData();
		nrd1.bottom = new FormAttachment(0, 50);
		nrd1.right = new FormAttachment(58, 0);
		nrd1.top = new FormAttachment(0, 30);
		nrd1.left = new FormAttachment(productNameLabel,
				10, SWT.RIGHT);
		productNameText.setLayoutData(nrd1);
		
		//基础商品类别
		Label productCategoryLabel = new Label(downLeftBox, SWT.NONE);
		productCategoryLabel
				.setText(PropertiesUtil.getString("ProductsDetailView.productCategoryLabel"));
		FormData trd4 = new FormData();
		trd4.right = new FormAttachment(productNameText, 70,
				SWT.RIGHT);
		trd4.top = new FormAttachment(0, 35);
		trd4.left = new FormAttachment(productNameText, 15,
				SWT.RIGHT);
		productCategoryLabel.setLayoutData(trd4);
		// 初始化基础商品类别
		//商品类别
		categoryCombo = new SearchListCombo(downLeftBox, SWT.DROP_DOWN | SWT.READ_ONLY, true);
		// The combo items are loaded through the category mapper handed to SearchListCombo.
		categoryCombo.setResultList(MTRBCategoryMapper.class);
		FormData categoryComboLabelFd = new FormData();
		categoryComboLabelFd.bottom = new FormAttachment(0, 54);
		categoryComboLabelFd.right = new FormAttachment(88, 0);
		categoryComboLabelFd.top = new FormAttachment(0, 29);
		categoryComboLabelFd.left = new FormAttachment(productCategoryLabel,10, SWT.RIGHT);
		categoryCombo.setLayoutData(categoryComboLabelFd);

		//品牌
		Label productBrandLabel = new Label(downLeftBox, SWT.NONE);
		productBrandLabel.setText(PropertiesUtil.getString("ProductsDetailView.productBrandLabel"));
		FormData trd6 = new FormData();
		// Second row, 60 to 80 pixels down: the brand field, then four filter check boxes and the
		// search button chained left to right, each attached to the right edge of the one before.
		trd6.right = new FormAttachment(0, 90);
		trd6.top = new FormAttachment(0, 65);
		trd6.left = new FormAttachment(0, 40);
		productBrandLabel.setLayoutData(trd6);

		productBrandText = new Text(downLeftBox, SWT.BORDER);
		FormData nrd4 = new FormData();
		nrd4.bottom = new FormAttachment(0, 80);
		nrd4.right = new FormAttachment(30, 0);
		nrd4.top = new FormAttachment(0, 60);
		// -1 is the value of SWT.DEFAULT, the same alignment the barcode field uses against its
		// label.
		nrd4.left = new FormAttachment(productBrandLabel, 5, -1);
		productBrandText.setLayoutData(nrd4);
		
		//特价商品
		productSpecialsButton = new Button(downLeftBox, SWT.CHECK);
		productSpecialsButton.setBackground(new Color(null,224,238,224));
		productSpecialsButton.setText(PropertiesUtil.getString("ProductsDetailView.productSpecialsButton"));
		FormData productFd = new FormData();
		productFd.bottom = new FormAttachment(0, 80);
		productFd.right = new FormAttachment(productBrandText, 82,
				SWT.RIGHT);
		productFd.top = new FormAttachment(0, 60);
		productFd.left = new FormAttachment(productBrandText, 15,
				SWT.RIGHT);
		productSpecialsButton.setLayoutData(productFd);
		//提醒商品
		productRemindButton = new Button(downLeftBox, SWT.CHECK);
		productRemindButton.setBackground(new Color(null,224,238,224));
		productRemindButton.setText(PropertiesUtil.getString("ProductsDetailView.productRemindButton"));
		FormData productRemindButtonfd = new FormData();
		productRemindButtonfd.bottom = new FormAttachment(0, 80);
		productRemindButtonfd.right = new FormAttachment(productSpecialsButton, 74,
				SWT.RIGHT);
		productRemindButtonfd.top = new FormAttachment(0, 60);
		productRemindButtonfd.left = new FormAttachment(productSpecialsButton, 10,
				SWT.RIGHT);
		productRemindButton.setLayoutData(productRemindButtonfd);
		//组装商品
		productAssembleButton = new Button(downLeftBox, SWT.CHECK);
		productAssembleButton.setBackground(new Color(null,224,238,224));
		productAssembleButton.setText(PropertiesUtil.getString("ProductsDetailView.productAssembleButton"));
		FormData productAssemblefd = new FormData();
		productAssemblefd.bottom = new FormAttachment(0, 80);
		productAssemblefd.right = new FormAttachment(productRemindButton, 74,
				SWT.RIGHT);
		productAssemblefd.top = new FormAttachment(0, 60);
		productAssemblefd.left = new FormAttachment(productRemindButton, 10,
				SWT.RIGHT);
		productAssembleButton.setLayoutData(productAssemblefd);
		//拆分商品
		productSplitButton = new Button(downLeftBox, SWT.CHECK);
		productSplitButton.setBackground(new Color(null,224,238,224));
		productSplitButton.setText(PropertiesUtil.getString("ProductsDetailView.productSplitButton"));
		FormData productSplitfd = new FormData();
		productSplitfd.bottom = new FormAttachment(0, 80);
		productSplitfd.right = new FormAttachment(productAssembleButton, 74,
				SWT.RIGHT);
		productSplitfd.top = new FormAttachment(0, 60);
		productSplitfd.left = new FormAttachment(productAssembleButton, 10,
				SWT.RIGHT);
		productSplitButton.setLayoutData(productSplitfd);
		
		//查询按钮
		ActionButton SearchCommit = new ActionButton(downLeftBox, "search");
		FormData searchfd = new FormData();
		searchfd.bottom = new FormAttachment(0, 80);
		searchfd.right = new FormAttachment(productSplitButton, 84,
				SWT.RIGHT);
		searchfd.top = new FormAttachment(0, 57);
		searchfd.left = new FormAttachment(productSplitButton, 12,
				SWT.RIGHT);
		SearchCommit.setLayoutData(searchfd);
		// 按钮添加监听
		SearchCommit.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				// 加载整个表格的列
				searchResult(1);
			}
		});

		//全选记录
		btnCheckAllButton = new Button(downLeftBox, SWT.CHECK);
		btnCheckAllButton.setBackground(new Color(null,224,238,224));
		// 设置布局对象
		FormData cbtrd = new FormData();
		cbtrd.top = new FormAttachment(0, 96);
		cbtrd.left = new FormAttachment(0, 20);
		cbtrd.right = new FormAttachment(0, 70);
		btnCheckAllButton.setLayoutData(cbtrd);
		btnCheckAllButton.setText(PropertiesUtil.getString("ProductsDetailView.btnCheckAllButton"));
		// 添加监听
		btnCheckAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// 判断是否选中
				if (btnCheckAllButton.getSelection()) {
					// 设置所有复选框为【选中】状态
					tableViewer.allCheck();
				} else {
					// 设置所有复选框为【取消选中】状态
					tableViewer.rickCheck();
				}
			}
		});
		//添加库存操作按钮
		ActionButton inventoryAdd = new ActionButton(downLeftBox, "inventoryAdd");
		FormData inventoryAddfd = new FormData();
		inventoryAddfd.bottom = new FormAttachment(0, 112);
		inventoryAddfd.right = new FormAttachment(btnCheckAllButton, 77,
				SWT.RIGHT);
		inventoryAddfd.top = new FormAttachment(0, 90);
		inventoryAddfd.left = new FormAttachment(btnCheckAllButton, 5,
				SWT.RIGHT);
		inventoryAdd.setLayoutData(inventoryAddfd);
		inventoryAdd.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				// Button mode works on the checked rows and needs exactly one of them.
				addInventoryListener("button");
			}
		});
		//减少库存按钮
		ActionButton inventoryReduce = new ActionButton(downLeftBox,"inventoryReduce");
		FormData inventoryReducefd = new FormData();
		inventoryReducefd.bottom = new FormAttachment(0, 112);
		inventoryReducefd.right = new FormAttachment(inventoryAdd, 77,
				SWT.RIGHT);
		inventoryReducefd.top = new FormAttachment(0, 90);
		inventoryReducefd.left = new FormAttachment(inventoryAdd, 5,
				SWT.RIGHT);
		inventoryReduce.setLayoutData(inventoryReducefd);
		inventoryReduce.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				reductionInventoryListener("button");
			}
		});
		//删除按钮
		ActionButton deleteAll = new ActionButton(downLeftBox, "deleteAll");
		FormData deleteAllfd = new FormData();
		deleteAllfd.bottom = new FormAttachment(0, 112);
		deleteAllfd.right = new FormAttachment(inventoryReduce, 77,
				SWT.RIGHT);
		deleteAllfd.top = new FormAttachment(0, 90);
		deleteAllfd.left = new FormAttachment(inventoryReduce, 5,
				SWT.RIGHT);
		deleteAll.setLayoutData(deleteAllfd);
		deleteAll.addMouseListener(new MouseAdapter() {// 监听
			public void mouseDown(MouseEvent event) {
				// Page 1 is reloaded only when deleteProduct() returns true. Any exception that
				// escapes it is caught here and shown as a system error.
				try {
					Boolean b = deleteProduct();
					if(b){
					// 加载整个表格的列
					searchResult(1);
					}
				} catch (Exception e) {
					CommonUtil.showWarnMessage(1, "错误",  PropertiesUtil.getString("mtbp.client.syserror"));
					e.printStackTrace();
				}
			}
		});
		
		//设置特价按钮
		ActionButton setSpecial = new ActionButton(downLeftBox, "setSpecial");
		FormData setSpecialfd = new FormData();
		setSpecialfd.bottom = new FormAttachment(0, 112);
		setSpecialfd.right = new FormAttachment(deleteAll, 77,
				SWT.RIGHT);
		setSpecialfd.top = new FormAttachment(0, 90);
		setSpecialfd.left = new FormAttachment(deleteAll, 5,
				SWT.RIGHT);
		setSpecial.setLayoutData(setSpecialfd);
		setSpecial.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				// Opens the specials dialog for the single checked product.
				addSpecialConfig();
			}
		});
		//提醒商品按钮
		ActionButton setRemind = new ActionButton(downLeftBox, "setRemind");
		FormData setRemindfd = new FormData();
		setRemindfd.bottom = new FormAttachment(0, 112);
		setRemindfd.right = new FormAttachment(setSpecial, 77,
				SWT.RIGHT);
		setRemindfd.top = new FormAttachment(0, 90);
		setRemindfd.left = new FormAttachment(setSpecial, 5,
				SWT.RIGHT);
		setRemind.setLayoutData(setRemindfd);
		setRemind.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				// Opens the remind settings dialog for the single checked product.
				addRemindConfigListener();
			}
		});
		//打印条码按钮
		ActionButton printBar = new ActionButton(downLeftBox, "printBar");
		FormData printBarfd = new FormData();
		printBarfd.bottom = new FormAttachment(0, 112);
		printBarfd.right = new FormAttachment(setRemind, 77,SWT.RIGHT);
		printBarfd.top = new FormAttachment(0, 90);
		printBarfd.left = new FormAttachment(setRemind, 5,SWT.RIGHT);
		printBar.setLayoutData(printBarfd);
		printBar.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				// Prints barcodes for all checked products on the loaded page.
				printCodeListener();
			}
		});
	}
	
	/**
	 * 创建ButtonBox
	 */
	private void createButtonPart(final Composite parent) {
		//全选记录
		btnCheckAllButton = new Button(parent, SWT.CHECK);
		// 设置布局对象
		FormData cbtrd = new FormData();
		cbtrd.top = new FormAttachment(0, 90);
		cbtrd.left = new FormAttachment(0, 45);
		cbtrd.right = new FormAttachment(0, 95);
		btnCheckAllButton.setLayoutData(cbtrd);
		btnCheckAllButton.setText(PropertiesUtil.getString("ProductsDetailView.btnCheckAllButton"));
		// 添加监听
		btnCheckAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// 判断是否选中
				if (btnCheckAllButton.getSelection()) {
					// 设置所有复选框为【选中】状态
					tableViewer.allCheck();
				} else {
					// 设置所有复选框为【取消选中】状态
					tableViewer.rickCheck();
				}
			}
		});
		//添加库存操作按钮
		ActionButton inventoryAdd = new ActionButton(parent, "inventoryAdd");
		FormData inventoryAddfd = new FormData();
		inventoryAddfd.bottom = new FormAttachment(0, 112);
		inventoryAddfd.right = new FormAttachment(btnCheckAllButton, 77,
				SWT.RIGHT);
		inventoryAddfd.top = new FormAttachment(0, 90);
		inventoryAddfd.left = new FormAttachment(btnCheckAllButton, 5,
				SWT.RIGHT);
		inventoryAdd.setLayoutData(inventoryAddfd);
		inventoryAdd.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				addInventoryListener("button");
			}
		});
		//减少库存按钮
		ActionButton inventoryReduce = new ActionButton(parent,"inventoryReduce");
		FormData inventoryReducefd = new FormData();
		inventoryReducefd.bottom = new FormAttachment(0, 112);
		inventoryReducefd.right = new FormAttachment(inventoryAdd, 77,
				SWT.RIGHT);
		inventoryReducefd.top = new FormAttachment(0, 90);
		inventoryReducefd.left = new FormAttachment(inventoryAdd, 5,
				SWT.RIGHT);
		inventoryReduce.setLayoutData(inventoryReducefd);
		inventoryReduce.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				reductionInventoryListener("button");
			}
		});
		//删除按钮
		ActionButton deleteAll = new ActionButton(parent, "deleteAll");
		FormData deleteAllfd = new FormData();
		deleteAllfd.bottom = new FormAttachment(0, 112);
		deleteAllfd.right = new FormAttachment(inventoryReduce, 77,
				SWT.RIGHT);
		deleteAllfd.top = new FormAttachment(0, 90);
		deleteAllfd.left = new FormAttachment(inventoryReduce, 5,
				SWT.RIGHT);
		deleteAll.setLayoutData(deleteAllfd);
		deleteAll.addMouseListener(new MouseAdapter() {// 监听
			public void mouseDown(MouseEvent event) {
				try {
					Boolean b = deleteProduct();
					if(b){
					// 加载整个表格的列
					searchResult(1);
					}
				} catch (Exception e) {
					CommonUtil.showWarnMessage(1, "错误",  PropertiesUtil.getString("mtbp.client.syserror"));
					e.printStackTrace();
				}
			}
		});
		
		//设置特价按钮
		ActionButton setSpecial = new ActionButton(parent, "setSpecial");
		FormData setSpecialfd = new FormData();
		setSpecialfd.bottom = new FormAttachment(0, 112);
		setSpecialfd.right = new FormAttachment(deleteAll, 77,
				SWT.RIGHT);
		setSpecialfd.top = new FormAttachment(0, 90);
		setSpecialfd.left = new FormAttachment(deleteAll, 5,
				SWT.RIGHT);
		setSpecial.setLayoutData(setSpecialfd);
		setSpecial.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				addSpecialConfig();
			}
		});
		//提醒商品按钮
		ActionButton setRemind = new ActionButton(parent, "setRemind");
		FormData setRemindfd = new FormData();
		setRemindfd.bottom = new FormAttachment(0, 112);
		setRemindfd.right = new FormAttachment(setSpecial, 77,
				SWT.RIGHT);
		setRemindfd.top = new FormAttachment(0, 90);
		setRemindfd.left = new FormAttachment(setSpecial, 5,
				SWT.RIGHT);
		setRemind.setLayoutData(setRemindfd);
		setRemind.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				addRemindConfigListener();
			}
		});
		//打印条码按钮
		ActionButton printBar = new ActionButton(parent, "printBar");
		FormData printBarfd = new FormData();
		printBarfd.bottom = new FormAttachment(0, 112);
		printBarfd.right = new FormAttachment(setRemind, 77,SWT.RIGHT);
		printBarfd.top = new FormAttachment(0, 90);
		printBarfd.left = new FormAttachment(setRemind, 5,SWT.RIGHT);
		printBar.setLayoutData(printBarfd);
		printBar.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				printCodeListener();
			}
		});
	}
	
	/**
	 * 从数据库中，查询信息
	 */
	private void selectTable(Integer choicePage) {
		// One session serves both the count and the page fetch and is closed in finally on every
		// path.
		SqlSession sqlSession = SessionFactoryHolder.getSqlSessionFactory().openSession();
		try {
			//1、创建mybatis运行环境对象
			MTRBProductMapper pMapper = sqlSession.getMapper(MTRBProductMapper.class);
			// Criteria object. Only non-blank text filters and ticked boxes are set, so an empty
			// field does not narrow the search.
			MTRBProduct product = new MTRBProduct();
			MTRBBrand brand = new MTRBBrand();
			//2、设置查询条件
			//商品条码
			if (StringUtils.isNotBlank(productBarCodeText.getText())) {
				product.setBarcode(productBarCodeText.getText());
			}
			//商品名称
			if (StringUtils.isNotBlank(productNameText.getText())) {
				product.setProductName(CommonUtil.transfer(productNameText.getText()));
			}
			//基础商品类别
			product.setCategoryId(categoryCombo.getSelectId());
			//品牌
			if (StringUtils.isNotBlank(productBrandText.getText())) {
				brand.setBrandName(CommonUtil.transfer(productBrandText.getText()));
				product.setBrand(brand);
			}
			//特价商品
			if(productSpecialsButton.getSelection()){
				// Each ticked box adds a fixed code to the criteria instead of a value typed by
				// the user.
				product.setEnableSpecials("1");
			}
			//组装商品
			if(productAssembleButton.getSelection()){
				product.setProductType("1");
			}
			//拆分商品
			if(productSplitButton.getSelection()){
				product.setProductTypeTemp("2");
			}
			//信息取得（其他）
			product.setShopId(InformationHelperUtil.getCurrentShop().getShopId());
			product.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
			
			//提醒商品
			Map<String, Object> paraMap= new HashMap<String, Object>();
			// The product mapper receives a map with the criteria under "product", and optionally
			// "list", "pageRow" and "startIndex".
			paraMap.put("product", product);
			List<Long> productIds = new ArrayList<Long>();
			// Remind filter: the product IDs of all remind settings for this shop and business are
			// collected and passed as the "list" entry.
			if(productRemindButton.getSelection()){
				
				MTRBRemindSetting remindSetting = new MTRBRemindSetting();
				remindSetting.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
				remindSetting.setShopId(InformationHelperUtil.getCurrentShop().getShopId());
				
				Map<String, Object> remindSettingMap = new HashMap<String, Object>();
				remindSettingMap.put("remindSetting", remindSetting);
		
				MTRBRemindSettingMapper remindSettingMapper = sqlSession.getMapper(MTRBRemindSettingMapper.class);
				/*********************查询********************/
				List<MTRBRemindSetting> remindSettingList=null;
				// A failure while reading remind settings shows a warning, and the search then
				// finds no products.
				try {
						remindSettingList = remindSettingMapper.selectAllRemind(remindSettingMap);
						if (remindSettingList != null && remindSettingList.size()>0) {
							for(int i=0;i<remindSettingList.size();i++){
								MTRBRemindSetting remindSetting1 = remindSettingList.get(i);
								productIds.add(remindSetting1.getProductId());
							}
							// When no remind settings are found, no "list" key is added and the
							// count below is taken as 0.
							if (productIds != null && productIds.size()>0) {
								paraMap.put("list", productIds);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtil.showWarnMessage(65, "错误", 
								PropertiesUtil.getString("mtbp.client.syserror"));
					}
			}
			
			//3、执行查询获取结果
			Integer count = (productRemindButton.getSelection() && productIds.isEmpty()) ? 0 : pMapper.selectProductCount(paraMap);
			//初始化当前页和表格信息
			tableViewer.initPageItems(count, choicePage);
			
			// When the remind box is ticked and no reminded product was found, the count is set to
			// 0 without calling the mapper. initPageItems receives the count and the requested
			// page before anything reads the start row.
			List<String[]> accounts = new ArrayList<String[]>();
			if (count != 0) {
				//商品信息取得(分页)
				paraMap.put("pageRow", 50);
				paraMap.put("startIndex", tableViewer.getStartRownum());
				// productsList is replaced only here. With a count of 0 it keeps the products of
				// the previous page.
				productsList = pMapper.selectProductInfo(paraMap);
				accounts = buildColumnText(productsList);// 对结果进行拼接
			}
			//初始化表格信息
			tableViewer.initItems(accounts);
			// The built rows are pushed into the table. An empty list gives an empty page.
			tableViewer.fillTable(tableViewer);
			//全部选中
			tableViewer.allCheck();
			// 库存不大于0的行标红
			TableItem[] items1 = tableViewer.getTable().getItems();
			// Column 8 holds the stock text, and rows at 0 or below are drawn in red. The text
			// must parse as an integer; otherwise the exception goes to the catch below and the
			// remaining steps are skipped.
			for(int i=0;i<items1.length;i++){
				if(Integer.parseInt(items1[i].getText(8))<=0){
					items1[i].setForeground(new org.eclipse.swt.graphics.Color(display,255,0,0));
				}
			}
			// allCheck before the colouring loop and rickCheck after it leave the new page with no
			// row checked. The table then takes focus with row 0 selected, ready for the pop-up
			// menu.
			tableViewer.rickCheck();
			tableViewer.getTable().setFocus();
			tableViewer.getTable().select(0);
		} catch (Exception e) {
			// Any failure while querying or filling the table prints the trace and shows one
			// system-error warning.
			e.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		} finally {
			//释放当前sqlSession
			sqlSession.close();
		}
	}
	/**
	 * 分页查询
	 */
	private void searchResult(Integer choicePage) {
		// Clears the check-all box and the table before querying. selectTable then runs under a
		// busy cursor on the UI thread, and showWhile returns only when the query is done.
		btnCheckAllButton.setSelection(false);
		tableViewer.initTableView(tableViewer);
		// The Runnable reads the page to load from this field.
		nowPage = choicePage;
		BusyIndicator.showWhile(display, new Runnable(){
			public void run() {
				selectTable(nowPage);
			}
		});
	}
	
	/**
	 * 新增库存
	 */
	private void addInventoryListener(String operateType){
		//选条数据
		List<MTRBProduct> modifyProducts = new ArrayList<MTRBProduct>();
		//选中数据
		MTRBProduct modifyProdut = null;
		// Stays 0L unless one of the two modes below supplies an ID.
		Long pidItem =0L;
		
		// Button mode needs exactly one checked row: none returns silently and two or more shows a
		// warning. pop_up mode uses the first selected row and warns when there is none.
		if("button".equals(operateType)){
			List<String> checkList = new ArrayList<String>();
			checkList = tableViewer.showIDCheck(2);// ID
			
			if(checkList == null || checkList.size() == 0){
				return;
			}
			if(checkList.size() >1 ){
				CommonUtil.showWarnMessage(72, "警告", PropertiesUtil.getString("ProductsDetailView.modify.onlyOne"));
				return;
			}else{
				pidItem = CommonUtil.stringToLong(checkList.get(0));
			}
		}else if("pop_up".equals(operateType)){
			//选条数据
			TableItem[] modifyItem = tableViewer.getSelection();
			if (modifyItem.length == 0) {
				CommonUtil.showWarnMessage(72, "警告", PropertiesUtil.getString("mtbp.client.tableItem.selected"));
				return;
			}
			//选中数据id
			pidItem = CommonUtil.stringToLong(modifyItem[0].getText(2));
		}
		
		// The ID must belong to a product on the loaded page; otherwise a no-record warning
		// follows.
		for(MTRBProduct p:productsList){
			if(p.getProductId().equals(pidItem)){
				modifyProdut = p;
				break;
			}
		}
		
		if(modifyProdut == null){
			CommonUtil.showWarnMessage(1, "错误", PropertiesUtil.getString("ProductsDetailView.noRecord"));
    		return;
		}
		// EnterStockDialog works on the product object from productsList. A non-null result means
		// stock was entered, and page 1 is reloaded.
		EnterStockDialog enterStockDialog = new EnterStockDialog(shell);
		enterStockDialog.setProduct(modifyProdut);
		Object ret = enterStockDialog.open();
		if (null != ret) {
			// 重新加载表格的值
			searchResult(1);
		}
	}
	/**
	 * 减少库存
	 */
	protected void reductionInventoryListener(String operateType) {
		
		//选条数据
		List<MTRBProduct> modifyProducts = new ArrayList<MTRBProduct>();
		//选中数据
		MTRBProduct modifyProdut = null;
		Long pidItem =0L;
		
		// Same selection rules as addInventoryListener, except that an empty selection in pop_up
		// mode shows the select-one warning text.
		if("button".equals(operateType)){
			List<String> checkList = new ArrayList<String>();
			checkList = tableViewer.showIDCheck(2);// ID
			
			if(checkList == null || checkList.size() == 0){
				return;
			}
			if(checkList.size() >1 ){
				CommonUtil.showWarnMessage(72, "警告", PropertiesUtil.getString("ProductsDetailView.modify.onlyOne"));
				return;
			}else{
				pidItem = CommonUtil.stringToLong(checkList.get(0));
			}
		}else if("pop_up".equals(operateType)){
			//选条数据
			TableItem[] modifyItem = tableViewer.getSelection();
			if (modifyItem.length == 0) {
				CommonUtil.showWarnMessage(72, "警告", PropertiesUtil.getString("ProductsDetailView.modify.selectOne"));
				return;
			}
			//选中数据id
			pidItem = CommonUtil.stringToLong(modifyItem[0].getText(2));
		}
		
		for(MTRBProduct p:productsList){
			if(p.getProductId().equals(pidItem)){
				modifyProdut = p;
				break;
			}
		}
		
		if(modifyProdut == null){
			CommonUtil.showWarnMessage(1, "错误", PropertiesUtil.getString("ProductsDetailView.noRecord"));
    		return;
		}
		
		// A non-null result from ReduceStockDialog reloads page 1. Any other result leaves the
		// table as it is.
		ReduceStockDialog enterStockDialog = new ReduceStockDialog(shell);
		enterStockDialog.setProduct(modifyProdut);
		Object ret = enterStockDialog.open();
		if (null != ret) {
			// 重新加载表格的值
			searchResult(1);
		}
	}
	/**
	 * 添加特价
	 */
	private void addSpecialConfig() {
		//选条数据
		List<MTRBProduct> modifyProducts = new ArrayList<MTRBProduct>();
		//选中数据
		MTRBProduct modifyProdut = null;
		Long pidItem =0L;
		// Works only on the checked rows and requires exactly one of them. The selected row is not
		// used.
		List<String> checkList = new ArrayList<String>();
		checkList = tableViewer.showIDCheck(2);// ID
		if(checkList == null || checkList.size() == 0){
			return;
		}
		if(checkList.size() >1 ){
			CommonUtil.showWarnMessage(72, "警告", PropertiesUtil.getString("ProductsDetailView.modify.onlyOne"));
			return;
		}else{
			pidItem = CommonUtil.stringToLong(checkList.get(0));
		}
		
		for(MTRBProduct p:productsList){
			if(p.getProductId().equals(pidItem)){
				modifyProdut = p;
				break;
			}
		}
		
		if(modifyProdut == null){
			CommonUtil.showWarnMessage(1, "错误", PropertiesUtil.getString("ProductsDetailView.noRecord"));
    		return;
		}
		
		ProductSpecialDialog specialsDialog = new ProductSpecialDialog(shell);
		specialsDialog.setProduct(modifyProdut);
		// The product ID is passed to open as well as set through setProduct. A non-null result
		// reloads page 1.
		Object obj = specialsDialog.open(modifyProdut.getProductId());
		if (null != obj) {
			searchResult(1);
		}
		
	}
	/** 添加提醒配置事件 */
	private void addRemindConfigListener() {
		//选条数据
		List<MTRBProduct> modifyProducts = new ArrayList<MTRBProduct>();
		//选中数据
		MTRBProduct modifyProdut = null;
		Long pidItem =0L;
		// Same rule as addSpecialConfig: exactly one checked row, looked up in the loaded page.
		List<String> checkList = new ArrayList<String>();
		checkList = tableViewer.showIDCheck(2);// ID
		if(checkList == null || checkList.size() == 0){
			return;
		}
		if(checkList.size() >1 ){
			CommonUtil.showWarnMessage(72, "警告", PropertiesUtil.getString("ProductsDetailView.modify.onlyOne"));
			return;
		}else{
			pidItem = CommonUtil.stringToLong(checkList.get(0));
		}
		
		for(MTRBProduct p:productsList){
			if(p.getProductId().equals(pidItem)){
				modifyProdut = p;
				break;
			}
		}
		
		if(modifyProdut == null){
			CommonUtil.showWarnMessage(1, "错误", PropertiesUtil.getString("ProductsDetailView.noRecord"));
			return;
		}
		
		RemindConfigDialog remindConfigDialog = new RemindConfigDialog(shell);
		remindConfigDialog.setMProduct(modifyProdut);
		// A non-null result from the remind dialog reloads page 1 so the table reflects the new
		// settings.
		Object ret = remindConfigDialog.open();
		if(ret != null){
			// 重新加载表格的值
			searchResult(1);
		}
	}
	/** 打印条形码事件. */
	private void printCodeListener() {
		//选条数据
		List<MTRBProduct> modifyProducts = new ArrayList<MTRBProduct>();
		// Collects barcodes for the checked products on the loaded page in productsList order, not
		// in the order the rows were checked.
		List<String> barCodes = new ArrayList<String>();
		List<String> checkList = new ArrayList<String>();
		checkList = tableViewer.showIDCheck(2);// ID
		if(checkList == null || checkList.size() == 0){
			return;
		}
		//从查询结果遍历，与选中条数相同，放入打印List
		for(MTRBProduct p:productsList){
			// IDs are compared as text, so each checked ID string must equal String.valueOf of the
			// product ID.
			if(!checkList.contains(String.valueOf(p.getProductId()))){
				continue;
			}
			// Any checked product with a missing or empty barcode, or a barcode that is not
			// exactly 13 characters long, cancels the whole print with a warning. No partial list
			// is printed.
			if(p.getBarcode() == null || "".equals(p.getBarcode())){
				CommonUtil.showWarnMessage(1, "错误", PropertiesUtil.getString("ProductsDetailView.noBarCode"));
				return;
			}
			if(13 != p.getBarcode().length()){
				CommonUtil.showWarnMessage(1, "错误", PropertiesUtil.getString("ProductsDetailView.barCodeLength"));
				return;
			}
			// Only the first 12 characters are passed on. For example, the 13-character barcode
			// 1234567890128 sends 123456789012.
			barCodes.add(p.getBarcode().substring(0,12));
		}
		try {
			// An exception from printing shows a system-error warning; nothing else is reported.
			new PrintBarCode().printByCode(barCodes); 
		} catch (Exception e) {
			CommonUtil.showWarnMessage(1, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
			return;
		}
	}
	
	/** 创建事件响应 */
	private void createActions() {
	}

	/** 窗口中设置焦点 */
	@Focus
	void setFocus() {
	}
}
