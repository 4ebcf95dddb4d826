/*
 * Shows products matching the barcode held in barCode and returns the barcode and store code of
 * the row the user double-clicks. open builds the table, shows the modal shell and runs
 * searchResult once; searchResult queries the local database through MTRBProductMapper and fills
 * the table with rows from buildColumnText. A double-click copies the row's codes into the public
 * barCode and storeBarCode fields and closes the shell, after which open returns them through
 * getValues as a two-part array.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.dao.model.MTRBShop;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;
import com.peldadex.mtbp.retail.client.widgets.CheckableTablePanel;

import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class SelectProductDialog extends BaseDialog {
	private Shell shell;
	private Display display;
	private Composite mainComposite;
	@MTBPClientValidator(value="brandNameText,品牌名称,required productName_max_length",input="brandNameText",display="icon")
	private Text brandNameText;

	private CheckableTablePanel tableViewer;	// 表格展示
	/**
	 * Set by the caller before open to choose which barcode the search looks up, and overwritten
	 * with the chosen row's barcode on double-click.
	 */
	public String barCode="";
	/**
	 * Keeps its initial value unless a row is double-clicked.
	 */
	public String storeBarCode = "";

	public SelectProductDialog(Shell parent) {
		super(parent);
		display = Display.getCurrent();
		shell = new Shell(this.getParent(), SWT.NO_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(510, 450);
		shell.setText(PropertiesUtil.getString("SelectProductDialog.shellText"));
		shell.setImage(ImageLoader.getImage(InitialDialog.class, "/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
		shell.setLocation((shell.getDisplay().getClientArea().width - shell.getBounds().width) / 2,
				(shell.getDisplay().getClientArea().height - shell.getBounds().height) / 2);
	}

	public String[] open() {
		new ShellTitleBar(shell, PropertiesUtil.getString("SelectProductDialog.shellText"));
		mainComposite = new Composite(shell, SWT.NONE);
		mainComposite.setBounds(20, 10, 480, 320);
		createTableViewer(mainComposite);
		shell.pack();
		shell.open();
		this.searchResult(1);
		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return getValues();
	}

	private void createTableViewer(Composite comp) {
		tableViewer = new CheckableTablePanel(comp, SWT.NONE, getLayoutDataFieldNames(), getLayoutDataFieldWidths(),
				false) {
			@Override
			public void doubleClickTable() {
				TableItem[] tableItem = tableViewer.getTable().getSelection();
				// Column 1 holds the store code and column 0 the barcode, matching the order
				// buildColumnText writes.
				storeBarCode = tableItem[0].getText(1);
				barCode=tableItem[0].getText(0);
				getValues();
				shell.close();
			}
		};
		tableViewer.setBounds(10, 30, 450, 300);
		// Small label whose bottom edge at y 355 makes pack, which encloses the children's bounds
		// on a shell without a layout, leave room below the table.
		Label lblNewLabel_2 = new Label(shell, 1);
		lblNewLabel_2.setBounds(20, 350, 0, 5);
	}

	/**
	 * Builds its query from the barCode field, the employee's business id and the first shop in
	 * the employee's shop list, so an employee with no shops ends in the error handler.
	 */
	private void searchResult(Integer pageCount) {

		tableViewer.initTableView(tableViewer);

		SqlSession sqlSession = null;
		try {
			sqlSession = SessionFactoryHolder.getSessionFactory()
					.openSession();
		
			MTRBProductMapper prodMapper=sqlSession.getMapper( MTRBProductMapper.class);
			MTRBProduct product=new MTRBProduct();
			product.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
			product.setBarcode(barCode);
			product.setShopId(((MTRBShop) InformationHelperUtil.getEmployee().getShopList().get(0)).getShopId());
			List<MTRBProduct> products=prodMapper.selectProductByBarcode(product);
	
			tableViewer.initPageItems(products.size(), pageCount);
		
			List<String[]> valueList = new ArrayList<String[]>();
			if (products != null) {
				valueList = buildColumnText(products);
			}
			if (valueList != null) {
				// The page item count is set again from the built rows; buildColumnText returns
				// null for an empty result, which takes the zero-count branch.
				tableViewer.initPageItems(valueList.size(), pageCount);
			} else {
				tableViewer.initPageItems(0, pageCount);
			}
			tableViewer.initItems(valueList);
			tableViewer.fillTable(tableViewer);
			tableViewer.getTable().setFocus();
			tableViewer.getTable().forceFocus();
			// Selecting row 0 with forced focus highlights the first match and gives the table
			// keyboard focus straight away.
			tableViewer.getTable().setSelection(0);
		} catch (Exception e) {
            e.printStackTrace();
            CommonUtil.showWarnMessage(SWT.ICON_ERROR|SWT.YES,"错误", PropertiesUtil.getString("mtbp.client.syserror"));
		} finally {
			// The session is closed only if opening it succeeded.
			if (sqlSession != null) {
				sqlSession.close();
			}
		}
	}

	/**
	 * Each row is barcode, store code and product name, in the column order of
	 * getLayoutDataFieldNames.
	 */
	public List<String[]> buildColumnText(List<MTRBProduct> products) {
		List<String[]> lst = new ArrayList<String[]>();
		if (products != null && products.size() != 0) {
			for (int i = 0; i < products.size(); i++) {
				MTRBProduct product = products.get(i);
				String[] values = null;
			    
				// String.valueOf turns a null barcode into "null"; a null store code becomes "".
				values = new String[] { String.valueOf(product.getBarcode()),  product.getStoreBarcode() == null ? "" : product.getStoreBarcode(),  product.getProductName() };
				lst.add(values);
			}
			return lst;
		}
		return null;
	}

	private String[] getLayoutDataFieldNames() {
		return new String[] { "条形码", "店内码", "商品名称" };
	}

	public int[] getLayoutDataFieldWidths() {
		return new int[] { 210, 210, 210 };
	}
	public String[] getValues() {
		// Joins, then splits on commas. For example, store code "S1" with barcode "690" gives
		// ["S1", "690"], and "" with "690" gives ["", "690"]. A comma inside either value yields
		// extra elements, and trailing empty parts are kept.
		String[] str=(storeBarCode+","+barCode).split(",", -1);
		return str;
	}
	
}
