/*
 * Builds an SWT view that lists the current shop's suppliers in a paged, checkable table and opens
 * a dialog to add, copy, modify or browse one of them. The constructor lays out a query box (name
 * filter, search, check-all and action buttons) above the table. Every reload goes through
 * searchResult, which counts matches, loads one 50-row page through a MyBatis mapper and keeps
 * that page in suppliersList. Button actions read the checked rows, while the pop-up menu and
 * double click read the highlighted rows; both resolve the supplier ID from table column 1 against
 * suppliersList, so a search must have filled that list first. Deletion runs a batch update plus
 * an operation-log insert in one JDBC transaction, and confirmed deletes and dialog results 1 to 3
 * reload page 1.
 */
package com.peldadex.mtbp.retail.client.view;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSupplierMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSupplier;
import com.peldadex.mtbp.retail.client.dialog.SupplierManageDialog;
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

/**
 * <p>
 * Title:供应商维护
 * </p>
 */
public class ProductsOfSupplierView {
	/**
	 * Display and shell of the hosting part, taken from the parent at construction; the shell
	 * parents the pop-up menu, the delete confirmation box and the supplier dialog.
	 */
	private Display dispaly;
	private Shell shell;
	/**
	 * Identifier string of this part, equal to the fully qualified class name.
	 */
	public static final String ID = "com.peldadex.mtbp.retail.client.view.ProductsOfSupplierView";
	/**
	 * Paged table shared by every handler; its column 1 holds the supplier ID and column 3 the
	 * name, which deletion and the dialog actions read back.
	 */
	private PagedTableComposite tableViewer;
	private Button btnCheckAllButton;
	private Text supplierText;
	/**
	 * Records of the page last loaded by searchResult, or null when the count was zero;
	 * addSupplierListener looks the selected ID up here, so only suppliers on the page now shown
	 * can be opened.
	 */
	private List<MTRBSupplier> suppliersList;
	private List<String> supplierIdList = new ArrayList<String>();
	/**
	 * ID chosen by the last addSupplierListener call; because it is a field, a call whose type is
	 * neither "button" nor "pop_up" reuses the previous value.
	 */
	private Long		selectedSupplierId;
	
	/**
	 * Created by e4 injection with the part's parent composite. shell must be set before
	 * createTablePart, because createPopUpMenu parents the menu on it, and createQueryPart must
	 * run first so btnCheckAllButton exists before any searchResult call.
	 */
	@Inject
	public ProductsOfSupplierView(Composite parent) {
		dispaly = parent.getDisplay();
		shell = parent.getShell();
		// Inner container fills the parent from top to bottom with a 10-pixel margin on the left
		// and right; both parts attach to it through FormLayout offsets.
		Composite top_tab = new Composite(parent, SWT.NONE);
		top_tab.setLayout(new FormLayout());
		FormData fd_top_tab = new FormData();
		fd_top_tab.right = new FormAttachment(100, -10);
		fd_top_tab.bottom = new FormAttachment(100, 0);
		fd_top_tab.top = new FormAttachment(0, 0);
		fd_top_tab.left = new FormAttachment(0, 10);
		top_tab.setLayoutData(fd_top_tab);

		createQueryPart(top_tab);
		createTablePart(top_tab);
	}

	private void createQueryPart(Composite parent) {
		// Title label occupies y 5 to 20 of the container, with 8 pixels of margin on each side.
		CLabel topCLabel = new CLabel(parent, SWT.WRAP);
		FormData fd_topCLabel = new FormData();
		fd_topCLabel.top = new FormAttachment(0, 5);
		fd_topCLabel.bottom = new FormAttachment(0, 20);
		fd_topCLabel.left = new FormAttachment(0, 8);
		fd_topCLabel.right = new FormAttachment(100, -8);
		topCLabel.setLayoutData(fd_topCLabel);
		topCLabel.setText(PropertiesUtil
				.getString("ProductsOfSupplierView.controlGroup"));
		topCLabel.setData("org.eclipse.e4.ui.css.id", "TableLabel");
		// 创建组件容器
		Composite top1_composite = new Composite(parent, SWT.BORDER);
		top1_composite.setBackground(new Color(null, 224, 238, 224));
		top1_composite.setLayout(new FormLayout());
		FormData fd_top1_composite = new FormData();
		fd_top1_composite.right = new FormAttachment(100, -8);
		// The bordered box starts at the label's top edge (y 5) and ends 78 pixels below the
		// label's bottom edge, 20 + 78 = y 98.
		fd_top1_composite.bottom = new FormAttachment(topCLabel, 78, SWT.BOTTOM);
		fd_top1_composite.top = new FormAttachment(topCLabel, 0, SWT.TOP);
		fd_top1_composite.left = new FormAttachment(0, 8);
		top1_composite.setLayoutData(fd_top1_composite);
		Label label = new Label(top1_composite, SWT.NONE);
		FormData fd_label = new FormData();
		// Filter label and text field share the row y 30 to 52; the field runs from 5 pixels right
		// of the label to 30% of the box width.
		fd_label.top = new FormAttachment(0, 35);
		fd_label.right = new FormAttachment(0, 65);
		fd_label.left = new FormAttachment(0, 20);
		label.setLayoutData(fd_label);

		label.setText(PropertiesUtil
				.getString("ProductsOfSupplierView.supplyLabel"));

		supplierText = new Text(top1_composite, SWT.BORDER);
		FormData fd_supplierText = new FormData();
		fd_supplierText.bottom = new FormAttachment(0, 52);
		fd_supplierText.right = new FormAttachment(30, 0);
		fd_supplierText.top = new FormAttachment(0, 30);
		fd_supplierText.left = new FormAttachment(label, 5, SWT.DEFAULT);
		supplierText.setLayoutData(fd_supplierText);
		// Focus starts in the name field, so a filter can be typed at once.
		supplierText.setFocus();

		ActionButton btnNewButton_1_1 = new ActionButton(top1_composite,
				"search");
		FormData fd_btnNewButton_1_1 = new FormData();
		fd_btnNewButton_1_1.bottom = new FormAttachment(0, 52);
		fd_btnNewButton_1_1.right = new FormAttachment(supplierText, 82,
				SWT.RIGHT);
		fd_btnNewButton_1_1.top = new FormAttachment(0, 30);
		fd_btnNewButton_1_1.left = new FormAttachment(supplierText, 10,
				SWT.RIGHT);
		btnNewButton_1_1.setLayoutData(fd_btnNewButton_1_1);
		// Search always restarts at page 1, using the text in the name field at the moment of the
		// press.
		btnNewButton_1_1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				searchResult(1);
			}
		});

		btnCheckAllButton = new Button(top1_composite, SWT.CHECK);
		// Same RGB as the box background, so the checkbox blends into it.
		btnCheckAllButton.setBackground(new Color(null, 224, 238, 224));
		FormData fd_btnCheckAllButton = new FormData();
		// Action row at y 60 to 82. The checkbox spans x 20 to 70, then each button starts 5
		// pixels right of its left neighbour's right edge and ends 77 pixels past it, giving
		// 72-pixel buttons with 5-pixel gaps: delete at 75 to 147, copy at 152 to 224.
		fd_btnCheckAllButton.top = new FormAttachment(0, 66);
		fd_btnCheckAllButton.left = new FormAttachment(0, 20);
		fd_btnCheckAllButton.right = new FormAttachment(0, 70);
		btnCheckAllButton.setLayoutData(fd_btnCheckAllButton);
		btnCheckAllButton.setText(PropertiesUtil
				.getString("ProductsDetailView.btnCheckAllButton"));

		// Checking the box checks every row through allCheck; unchecking calls rickCheck.
		// searchResult resets the box, so it starts unchecked on each newly loaded page.
		btnCheckAllButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnCheckAllButton.getSelection()) {
					tableViewer.allCheck();
				} else {
					tableViewer.rickCheck();
				}
			}
		});

		ActionButton btnNewButton_5 = new ActionButton(top1_composite,
				"deleteAll");
		FormData fd_btnNewButton_5 = new FormData();
		fd_btnNewButton_5.bottom = new FormAttachment(0, 82);
		fd_btnNewButton_5.right = new FormAttachment(btnCheckAllButton, 77,
				SWT.RIGHT);
		fd_btnNewButton_5.top = new FormAttachment(0, 60);
		fd_btnNewButton_5.left = new FormAttachment(btnCheckAllButton, 5,
				SWT.RIGHT);
		btnNewButton_5.setLayoutData(fd_btnNewButton_5);
		// Reloads page 1 only when deleteSupplier returns true; any exception escaping it shows
		// the generic system-error box.
		btnNewButton_5.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				try {
					if (deleteSupplier()) { // 删除后刷新
						searchResult(1);
					}
				} catch (Exception ee) {
					CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误",
							PropertiesUtil.getString("mtbp.client.syserror"));
					ee.printStackTrace();
				}
			}
		});
		ActionButton btnNewButton_4 = new ActionButton(top1_composite,
				"copyAndAddNew");
		FormData fd_btnNewButton_4 = new FormData();
		fd_btnNewButton_4.bottom = new FormAttachment(0, 82);
		fd_btnNewButton_4.right = new FormAttachment(btnNewButton_5, 77,
				SWT.RIGHT);
		fd_btnNewButton_4.top = new FormAttachment(0, 60);
		fd_btnNewButton_4.left = new FormAttachment(btnNewButton_5, 5,
				SWT.RIGHT);
		btnNewButton_4.setLayoutData(fd_btnNewButton_4);
		// Copy-and-new (opType 2), new (1), modify (3) and browse (4) all call addSupplierListener
		// with type "button", so they act on checked rows rather than the highlighted one.
		btnNewButton_4.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				addSupplierListener("button",2);
			}
		});

		ActionButton btnNewButton_3 = new ActionButton(top1_composite,
				"newAdd");
		FormData fd_btnNewButton_3 = new FormData();
		fd_btnNewButton_3.bottom = new FormAttachment(0, 82);
		fd_btnNewButton_3.right = new FormAttachment(btnNewButton_4, 77,
				SWT.RIGHT);
		fd_btnNewButton_3.top = new FormAttachment(0, 60);
		fd_btnNewButton_3.left = new FormAttachment(btnNewButton_4, 5,
				SWT.RIGHT);
		btnNewButton_3.setLayoutData(fd_btnNewButton_3);
		btnNewButton_3.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				addSupplierListener("button",1);
			}
		});

		ActionButton btnNewButton_1 = new ActionButton(top1_composite,
				"modify");
		FormData fd_btnNewButton_1 = new FormData();
		fd_btnNewButton_1.bottom = new FormAttachment(0, 82);
		fd_btnNewButton_1.right = new FormAttachment(btnNewButton_3, 77,
				SWT.RIGHT);
		fd_btnNewButton_1.top = new FormAttachment(0, 60);
		fd_btnNewButton_1.left = new FormAttachment(btnNewButton_3, 5,
				SWT.RIGHT);
		btnNewButton_1.setLayoutData(fd_btnNewButton_1);
		btnNewButton_1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				addSupplierListener("button",3);
			}
		});

		ActionButton btnNewButton_2 = new ActionButton(top1_composite, "browse");
		FormData fd_btnNewButton_2 = new FormData();
		fd_btnNewButton_2.bottom = new FormAttachment(0, 82);
		fd_btnNewButton_2.right = new FormAttachment(btnNewButton_1, 77,
				SWT.RIGHT);
		fd_btnNewButton_2.top = new FormAttachment(0, 60);
		fd_btnNewButton_2.left = new FormAttachment(btnNewButton_1, 5,
				SWT.RIGHT);
		btnNewButton_2.setLayoutData(fd_btnNewButton_2);
		btnNewButton_2.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				addSupplierListener("button",4);
			}
		});
	}

	/**
	 * Builds the same checkbox and five action buttons directly on the given parent, on the row y
	 * 60 to 81, with the same handlers as createQueryPart. It reassigns btnCheckAllButton, so
	 * searchResult and both check-all listeners then use the checkbox made here.
	 */
	private void createButtonPart(final Composite parent) {
		btnCheckAllButton = new Button(parent, SWT.CHECK);

		FormData fd_btnCheckAllButton = new FormData();
		fd_btnCheckAllButton.top = new FormAttachment(0, 60);
		fd_btnCheckAllButton.left = new FormAttachment(0, 20);
		fd_btnCheckAllButton.right = new FormAttachment(0, 70);
		fd_btnCheckAllButton.bottom = new FormAttachment(0, 81);
		btnCheckAllButton.setLayoutData(fd_btnCheckAllButton);
		btnCheckAllButton.setText(PropertiesUtil
				.getString("ProductsDetailView.btnCheckAllButton"));

		btnCheckAllButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnCheckAllButton.getSelection()) {
					tableViewer.allCheck();
				} else {
					tableViewer.rickCheck();
				}
			}
		});

		ActionButton btnNewButton_5 = new ActionButton(parent, "deleteAll");
		
		FormData fd_btnNewButton_5 = new FormData();
		fd_btnNewButton_5.bottom = new FormAttachment(0, 81);
		fd_btnNewButton_5.right = new FormAttachment(btnCheckAllButton, 77,
				SWT.RIGHT);
		fd_btnNewButton_5.top = new FormAttachment(0, 60);
		fd_btnNewButton_5.left = new FormAttachment(btnCheckAllButton, 5,
				SWT.RIGHT);
		btnNewButton_5.setLayoutData(fd_btnNewButton_5);
		btnNewButton_5.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				try {
					if (deleteSupplier()) { // 删除后刷新
						searchResult(1);
					}
				} catch (Exception ee) {
					CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误",
							PropertiesUtil.getString("mtbp.client.syserror"));
					ee.printStackTrace();
				}
			}
		});
		ActionButton btnNewButton_4 = new ActionButton(parent, "copyAndAddNew");
		FormData fd_btnNewButton_4 = new FormData();
		fd_btnNewButton_4.bottom = new FormAttachment(0, 81);
		fd_btnNewButton_4.right = new FormAttachment(btnNewButton_5, 77,
				SWT.RIGHT);
		fd_btnNewButton_4.top = new FormAttachment(0, 60);
		fd_btnNewButton_4.left = new FormAttachment(btnNewButton_5, 5,
				SWT.RIGHT);
		btnNewButton_4.setLayoutData(fd_btnNewButton_4);
		btnNewButton_4.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				addSupplierListener("button",2);
			}
		});

		ActionButton btnNewButton_3 = new ActionButton(parent, "newAdd");
		FormData fd_btnNewButton_3 = new FormData();
		fd_btnNewButton_3.bottom = new FormAttachment(0, 81);
		fd_btnNewButton_3.right = new FormAttachment(btnNewButton_4, 77,
				SWT.RIGHT);
		fd_btnNewButton_3.top = new FormAttachment(0, 60);
		fd_btnNewButton_3.left = new FormAttachment(btnNewButton_4, 5,
				SWT.RIGHT);
		btnNewButton_3.setLayoutData(fd_btnNewButton_3);
		btnNewButton_3.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				addSupplierListener("button",1);
			}
		});

		ActionButton btnNewButton_1 = new ActionButton(parent, "modify");
		FormData fd_btnNewButton_1 = new FormData();
		fd_btnNewButton_1.bottom = new FormAttachment(0, 81);
		fd_btnNewButton_1.right = new FormAttachment(btnNewButton_3, 77,
				SWT.RIGHT);
		fd_btnNewButton_1.top = new FormAttachment(0, 60);
		fd_btnNewButton_1.left = new FormAttachment(btnNewButton_3, 5,
				SWT.RIGHT);
		btnNewButton_1.setLayoutData(fd_btnNewButton_1);
		btnNewButton_1.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				addSupplierListener("button",3);
			}
		});

		ActionButton btnNewButton_2 = new ActionButton(parent, "browse");
		FormData fd_btnNewButton_2 = new FormData();
		fd_btnNewButton_2.bottom = new FormAttachment(0, 81);
		fd_btnNewButton_2.right = new FormAttachment(btnNewButton_1, 77,
				SWT.RIGHT);
		fd_btnNewButton_2.top = new FormAttachment(0, 60);
		fd_btnNewButton_2.left = new FormAttachment(btnNewButton_1, 5,
				SWT.RIGHT);
		btnNewButton_2.setLayoutData(fd_btnNewButton_2);
		btnNewButton_2.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				addSupplierListener("button",4);
			}
		});
	}

	private void createTablePart(Composite parent) {
		// Page changes inside the paged table re-run searchResult with the new page number; double
		// click opens the modify dialog for the first highlighted row.
		tableViewer = new PagedTableComposite(parent,
				SWT.NONE, getLayoutDataFieldNames(),
				getLayoutDataFieldWidths(), true) {
			@Override
			public void doSplitPageQuery(Integer newPageValue) {
				searchResult(newPageValue);
			}

			@Override
			public void doubleClickTable() {
				// 双击打开修改界面
				addSupplierListener("pop_up",3);
			}

			@Override
			public void clickTable() {
			}

		};
		// 表格的右键菜单
		tableViewer.createPopUpMenu(createPopUpMenu());
		// Table starts at y 92 of the container and stretches to 5 pixels above its bottom.
		FormData fd_tableViewer = new FormData();
		fd_tableViewer.top = new FormAttachment(0, 92);
		fd_tableViewer.bottom = new FormAttachment(100, -5);
		fd_tableViewer.left = new FormAttachment(0, 3);
		fd_tableViewer.right = new FormAttachment(100, -3);
		tableViewer.setLayoutData(fd_tableViewer);

		// 设置隐藏的列
		List<String> noHiddenColumns = new ArrayList<String>();
		// The supplierId column is passed to setHiddenColumns, yet its text at index 1 is still
		// read back by deleteSupplier, addSupplierListener and showCheck.
		noHiddenColumns.add("supplierId");
		tableViewer.setHiddenColumns(noHiddenColumns);
	}

	/**
	 * Headers are indexed like the rows of buildColumnText: 0 blank, 1 the ID, 2 the running
	 * number, 3 the supplier name, then contact person, phone, website, address, mail and account.
	 */
	private String[] getLayoutDataFieldNames() {
		String[] header_text = { "", "supplierId", "NO.", "供应商名称", "联系人", "联系电话",
				"网站", "地址", "邮箱", "帐户" };
		return header_text;

	}

	public int[] getLayoutDataFieldWidths() {
		// Widths pair with the headers by index; columns 1 and 2 get width 0.
		int[] colWidths = { 40, 0, 0, 160, 120, 125, 170, 170, 170, 170 };
		return colWidths;
	}

	/**
	 * Turns one page of suppliers into 10-string rows in header order; for a null or empty list it
	 * returns null, which searchResult passes on to initItems.
	 */
	public List<String[]> buildColumnText(List<MTRBSupplier> list) {

		if (list == null || list.size() == 0)
			return null;
		List<String[]> ret = new ArrayList<String[]>();
		for (int i = 0; i < list.size(); i++) {
			MTRBSupplier data = (MTRBSupplier) list.get(i);
			String[] e = new String[10];
			e[0] = "";
			// Concatenating "" turns the Long into text; showCheck and addSupplierListener parse
			// it back into a Long.
			e[1] = data.getSupplierId() + "";
			// Running number across pages with a fixed page size of 50, which must match pageRow
			// in searchResult: page 3 and i = 4 give 2 * 50 + 4 + 1 = 105.
			e[2] = (tableViewer.getNowPage() - 1) * 50 + i + 1 + "";
			e[3] = data.getSupplierName();
			e[4] = data.getContactPerson();
			e[5] = data.getContactPhone();
			e[6] = data.getSupplierWebsite();
			e[7] = data.getSupplierAddress();
			e[8] = data.getSupplierMail();
			e[9] = data.getAccountNo();

			ret.add(e);
		}
		return ret;
	}

	// 右键菜单
	public Menu createPopUpMenu() {
		// create the menu
		final Menu menu = new Menu(shell, SWT.POP_UP);
		// Recomputed every time the menu opens, so all four push items follow the current
		// highlighted-row count, the new entry at index 3 included.
		menu.addMenuListener(new MenuAdapter() {

			@Override
			public void menuShown(MenuEvent e) {
				// Index 1 is the separator added after the first item, so 0, 2, 3 and 4 are the
				// four push items in creation order. Adding, removing or reordering menu items
				// shifts these indices.
				MenuItem[] popitems = ((Menu) e.widget).getItems();

				int count = tableViewer.getSelectionCount();
				if (count == 0) {
					// 没有选中行时，菜单项不可用
					popitems[0].setEnabled(false);
					popitems[2].setEnabled(false);

					popitems[3].setEnabled(false);
					popitems[4].setEnabled(false);
				} else {
					// 有选中行时，菜单项可用
					popitems[0].setEnabled(true);
					popitems[2].setEnabled(true);
					popitems[3].setEnabled(true);
					popitems[4].setEnabled(true);
				}
			}
		});

		// By position the items are modify (opType 3), separator, copy-and-new (2), new (1) and
		// browse (4); go by the label key and opType passed, and keep this order in step with the
		// index checks above.
		MenuItem itemAdd = new MenuItem(menu, SWT.PUSH);
		itemAdd.setText(PropertiesUtil
				.getString("ProductsOfSupplierView.modifyItem"));
		// Every menu action passes type "pop_up", so it works on the first highlighted row rather
		// than on checked rows.
		itemAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = tableViewer.getSelection();
				addSupplierListener("pop_up",3);
			}

		});
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem itemModify = new MenuItem(menu, SWT.PUSH);
		itemModify.setText(PropertiesUtil
				.getString("ProductsOfSupplierView.copyNewItem"));
		itemModify.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = tableViewer.getSelection();
				addSupplierListener("pop_up",2);
			}

		});

		MenuItem itemDelete = new MenuItem(menu, SWT.PUSH);
		itemDelete.setText(PropertiesUtil
				.getString("ProductsOfSupplierView.newItem"));
		itemDelete.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = tableViewer.getSelection();
				addSupplierListener("pop_up",1);
			}

		});

		MenuItem itemDetail = new MenuItem(menu, SWT.PUSH);
		itemDetail.setText(PropertiesUtil
				.getString("ProductsOfSupplierView.browseItem"));
		itemDetail.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = tableViewer.getSelection();
				addSupplierListener("pop_up",4);
			}

		});
		return menu;
	}

	/**
	 * Order matters here: initPageItems receives the total count before getStartRownum is read as
	 * the page offset, and suppliersList is replaced before buildColumnText, so later actions see
	 * the same page the table shows.
	 */
	private void searchResult(Integer newPageValue) {
		// 清除全选
		btnCheckAllButton.setSelection(false);

		tableViewer.initTableView(tableViewer);
		SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
		try {
			MTRBSupplierMapper mapper = session
					.getMapper(MTRBSupplierMapper.class);
			MTRBSupplier supplier = new MTRBSupplier();
			// The name filter is set only when the field holds non-blank text, after passing it
			// through CommonUtil.transfer; the shop filter is always set from the current shop.
			if (StringUtils.isNotBlank(supplierText.getText()))
				supplier.setSupplierName(CommonUtil.transfer(supplierText
						.getText()));
			supplier.setShopId(InformationHelperUtil.getCurrentShop()
					.getShopId());
			Integer totalRow = mapper.countSupplier(supplier);
			tableViewer.initPageItems(totalRow, newPageValue);

			// 总记录数不为0时，进行查询
			if (totalRow != 0) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("pageRow", 50);
				// pageRow 50 is the same page size buildColumnText uses for its running number.
				map.put("startIndex", tableViewer.getStartRownum());
				map.put("supplier", supplier);
				suppliersList = mapper.listSupplier(map);
			} else
				suppliersList = null;
			List<String[]> data = buildColumnText(suppliersList);
			tableViewer.initItems(data);
			tableViewer.fillTable(tableViewer);
			tableViewer.getTable().setFocus();
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_ERROR, "错误",
					PropertiesUtil.getString("mtbp.client.syserror"));
		} finally {
			// The session is closed after success and after failure alike.
			if (session != null) {
				session.close();
			}
		}

	}

	/**
	 * 删除供应商功能
	 */
	private Boolean deleteSupplier() {
		// Local list of Long IDs; it shadows the String field of the same name.
		List<Long> supplierIdList = new ArrayList<Long>();
		List<String> supplierNameList = new ArrayList<String>();
		List<String> show = tableViewer.showIDCheck(1); // 选中行的供应商ID
		// With nothing checked the method returns false without asking, so no reload follows.
		if (null == show || show.size() == 0) {
			return false;
		}
		List<String> showName = tableViewer.showIDCheck(3); // 选中行的供应商名称
		MessageBox mb = new MessageBox(shell, SWT.OK | SWT.CANCEL
				| SWT.ICON_QUESTION);
		mb.setText(PropertiesUtil.getString("ProductsOfSupplierView.remind"));
		mb.setMessage(PropertiesUtil.getString("mtbp.client.delete"));
		if (mb.open() == SWT.CANCEL) {
			return false;
		} else {
			// The update and the operation log use the session's connection under one
			// JdbcTransaction, so commit or rollback covers both.
			TransactionFactory tf = new JdbcTransactionFactory();
			SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
			Transaction tx = tf.newTransaction(session.getConnection());
			try {
				MTRBSupplierMapper mapper = session
						.getMapper(MTRBSupplierMapper.class);
				CommonService cs = CommonService.getInstance();
				for (String supplierId : show) {
					// Long.valueOf throws on text that is not a number; the catch below then rolls
					// back and shows the error box.
					supplierIdList.add(Long.valueOf(supplierId));
				}
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("updateTime", new Date());
				params.put("updateUserId", InformationHelperUtil.getEmployee()
						.getUserId());
				params.put("list", supplierIdList);
				mapper.updateBatchByPrimaryKey(params); // 批量删除

				StringBuffer buffer = new StringBuffer();
				// Names are joined with ", " and the last two characters dropped: A and B give "A,
				// B, ", then "A, B".
				for (String supplierName : showName) {
					buffer.append(supplierName).append(", ");
				}
				// 插入批量删除信息
				cs.insertOperateLog(session,
						new StringBuilder("批量删除供应商(")
								.append(buffer.substring(0, buffer.length() - 2))
								.append(")信息").toString(), OperateLogType.DELETE_SUPPLIER);
				tx.commit();
			} catch (Exception e) {
				if (tx != null) {
					try {
						tx.rollback();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
				}
				e.printStackTrace();
				CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_ERROR, "错误",
						PropertiesUtil.getString("mtbp.client.syserror"));
			} finally {
				try {
					if(tx != null) {
						tx.close();
					} 
					
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// Returns true whenever the user confirmed, also after a rollback, so the caller reloads
		// page 1 in both cases.
		return true;
		
		
	}
	
		/**
	 * 打开供应商维护对话框
	 */
	private void addSupplierListener(String type,int opType) {
		// opType follows the callers: 1 new, 2 copy-and-new, 3 modify, 4 browse. Type "button"
		// reads checked rows and "pop_up" highlighted rows; new skips selection entirely and hands
		// no supplier to the dialog.
		List<String> returnStr = new ArrayList<String>();
		MTRBSupplier selectSupplier = null;
		
		if (opType != 1) { // 新增时不涉及选中
			if ("button".equals(type)) {
				// With nothing checked the call ends silently; more than one checked row shows a
				// warning worded for the operation and opens nothing.
				returnStr = tableViewer.showIDCheck(1);
				if (null == returnStr || returnStr.size() == 0) {
					return;
				}
				// 修改单条数据需要判断是否为单条
				if (returnStr.size() > 1) {
					if (opType == 2) {
						CommonUtil.showWarnMessage(SWT.YES| SWT.ICON_WARNING,"警告",PropertiesUtil.getString("ProductsOfSupplierView.copy.selectOne"));
					} else if(opType == 3){
						CommonUtil.showWarnMessage(SWT.YES| SWT.ICON_WARNING,"警告",PropertiesUtil.getString("ProductsOfSupplierView.modify.selectOne"));
					} else if(opType == 4){
						CommonUtil.showWarnMessage(SWT.YES| SWT.ICON_WARNING,"警告",PropertiesUtil.getString("ProductsOfSupplierView.browse.selectOne"));
					}
					return;
				}
				// 得到选中项的supplierId值
				selectedSupplierId = CommonUtil.stringToLong(returnStr.get(0));
			} else if ("pop_up".equals(type)) {
				// 从右键菜单中得到选中项
				TableItem[] items = tableViewer.getSelection();
				// Several highlighted rows are allowed here; only the first row's column 1 is
				// used.
				if (items.length == 0) {
					CommonUtil.showWarnMessage(SWT.YES| SWT.ICON_WARNING,"警告",PropertiesUtil.getString("mtbp.client.tableItem.selected"));
					return;
				}
				// 根据第一个选中行得到供应商ID
				selectedSupplierId = CommonUtil.stringToLong(items[0].getText(1));
			}
		
			boolean chooseThrough = false;
			// The ID is matched by Long.equals against the current page's records; an ID missing
			// from suppliersList shows noRecord and opens no dialog.
			for (MTRBSupplier suppliersListData : suppliersList) {
				if (suppliersListData.getSupplierId().equals(selectedSupplierId)) {
					selectSupplier = suppliersListData;
					chooseThrough = true;
					break;
				}
			}
			if (!chooseThrough) {
				CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误", PropertiesUtil.getString("ProductsOfSupplierView.noRecord"));
				return;
			}
		}	
		// The dialog receives opType, and for every operation except new it also receives the
		// supplier found above.
		SupplierManageDialog dialog = new SupplierManageDialog(shell,opType);
	
		if (opType != 1){
			dialog.setSupplier(selectSupplier);
		}
		int result = dialog.open();
		// Results 1 to 3 reload page 1; result 3 also checks the row of the supplier the dialog
		// holds after closing. Any other result leaves the table as it was.
		if (result == 1 || result == 2) { 
			// 两者都需要刷新
			searchResult(1);
		} else if(result == 3) {
			searchResult(1);
			showCheck(dialog.getSupplier().getSupplierId());
		}
	}
	
	/**
	 * Ticks the rows whose data at index 1 equals supplierId. Only rows of the page just loaded
	 * are searched, so a supplier beyond page 1 stays unticked.
	 */
	private void showCheck(Long supplierId) {
		TableItem[] items = tableViewer.getTable().getItems();
		List<Object> rows = new ArrayList<Object>(items.length);
		for (int i = 0; i < items.length; i++) {
			if (items[i].getData() != null) {
				rows.add(items[i].getData());
			}
		}
		Object[] objects = rows.toArray();
		if (null == objects || objects.length == 0) {
			return;
		}
		List<String> stringList = new ArrayList<String>();
		for(Object object : objects) {
			if (object instanceof String[]) {
				stringList.add(((String[]) object)[1]); // 1为供应商ID
			}
		}
		// This relies on every table item carrying String[] data, so that position i in stringList
		// is position i in items.
		for (int i = 0; i < stringList.size(); i++) {
			// Long.valueOf parses the ID text written by buildColumnText for the comparison with
			// supplierId.
			Long deviceId = Long.valueOf(stringList.get(i));
			if (deviceId.equals(supplierId)) {
				TableItem item = items[i];
				if (item.getData() != null) {
					item.setChecked(true);
				}
			}
		}
	}

	/**
	 * e4 calls this when the part gains focus; the body is empty, so focus stays where the build
	 * step or the last search put it.
	 */
	@Focus
	public void setFocus() {
	}
}
