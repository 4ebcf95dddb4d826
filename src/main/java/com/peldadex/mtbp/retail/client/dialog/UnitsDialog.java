/*
 * A modal unit picker: it lists the units of the logged-in employee's business in a checkable
 * table, and the user can filter by name, add units, soft-delete checked units, or double-click
 * one row to pick it. The constructor builds and centers the shell, and open then adds the
 * controls and table, runs a first search and pumps events until the shell is disposed.
 * searchResult and delete each open their own MyBatis session. A double-click writes
 * selectedCategoryId and selectedCategoryName and closes the shell, and getValues turns those two
 * fields into open's return value.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBUnitsMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBUnits;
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
import org.apache.ibatis.session.SqlSessionFactory;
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

public class UnitsDialog extends BaseDialog {
	
	private Shell unitShell;
	private GridData productGd;
	private Display display;
	private String[] values;
	
	/**
	 * The input key "unitsNameText" is the same key under which createPartControl registers
	 * unitsNameCLabel in QuickValidation.labels.
	 */
	@MTBPClientValidator(value="unitsNameText,单位名称,required productName_max_length ", input="unitsNameText", display="icon")
	private Text unitsNameText;
	private CLabel unitsNameCLabel;
	private ActionButton addNewButton;
	private ActionButton btnSearchButton;
	private ActionButton deleteButton;
	private Button btnCheckAllButton;
	private CheckableTablePanel tableViewer;
	/**
	 * This field and selectedCategoryName are written only by a table double-click; if the shell
	 * is closed any other way, the defaults 0 and "" are what getValues returns.
	 */
	public Long selectedCategoryId = 0L;
	public String selectedCategoryName = "";
	/**
	 * Holds the rows of the most recent search that found a non-zero count; it is not cleared when
	 * a later count is zero.
	 */
	private List<MTRBUnits> unitsList;
	public UnitsDialog(Shell parentShell) {
		super(parentShell);
		display = Display.getCurrent();
		// SWT.NO_TRIM removes the native title bar, so the title comes from the ShellTitleBar that
		// open adds.
		unitShell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.NO_TRIM);
		unitShell.setBackground(UiColors.background);
		unitShell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		unitShell.setSize(540, 500);
		unitShell.setText(PropertiesUtil.getString("UnitsDialog.shellText"));
		unitShell.setImage(ImageLoader.load(InitialDialog.class,    
                    "/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
		// Centers using the 540x500 size set above, because pack in open resizes later; on a
		// 1920x1080 client area the shell lands at (690, 290).
		unitShell.setLocation((unitShell.getDisplay().getClientArea().width- unitShell.getBounds().width) / 2, (unitShell.getDisplay().getClientArea().height- unitShell.getBounds().height) / 2);
		
	}
	
	/**
	 * Controls must exist before the table, and both before searchResult, which reads
	 * unitsNameText and fills tableViewer; the call blocks until the shell is disposed.
	 */
	public String[] open() {
		new ShellTitleBar(unitShell, PropertiesUtil.getString("UnitsDialog.shellText"));
		createPartControl();
		createTableViewer();
		
		Label lblhome = new Label(unitShell, SWT.NONE);
		lblhome.setBounds(120, 350, 0, 5);
		// The first search runs with an empty name field.
		searchResult(1);
		// Sizes the shell to its children once they all exist, which overrides the 540x500 set in
		// the constructor.
		unitShell.pack();
		unitShell.open();
		Display display = unitShell.getDisplay();
		while (!unitShell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return getValues();
	}
	private void createTableViewer() {
		tableViewer = new CheckableTablePanel(unitShell, SWT.NONE, getLayoutDataFieldNames(),
				getLayoutDataFieldWidths(), true) {
			@Override
			public void doubleClickTable() {
				// Only the first selected row is used if several are selected.
				TableItem[] item = tableViewer.getTable().getSelection();
				if (item.length < 1) {
					CommonUtil.showWarnMessage(72, "警告", "请双击需要设置的值！");
					return;
				}
				
				// Column 1 holds the id and column 2 the name, as laid out by buildColumnText;
				// closing the shell ends the event loop in open.
				selectedCategoryId = CommonUtil.stringToLong(item[0].getText(1));
				selectedCategoryName = item[0].getText(2);
				unitShell.close();
			}
		};
		tableViewer.setBounds(10, 90, 520, 240);

		List<String> listNum = new ArrayList<String>();
		listNum.add("supplierId");
		tableViewer.setHiddenColumns(listNum);
	}
	
	private void searchResult(Integer pageNo) {
		// Resets the table before each query so that old rows do not survive a failed or empty
		// search.
		tableViewer.initTableView(tableViewer);
		try {
			SqlSessionFactory sqlSessionFactory = SessionFactoryHolder.getSessionFactory();
			SqlSession session = sqlSessionFactory.openSession();
			MTRBUnitsMapper dataMapper = session.getMapper(MTRBUnitsMapper.class);
			MTRBUnits unit = new MTRBUnits();
			Long businessId = InformationHelperUtil.getEmployee().getBusinessId();

			// The count is filtered only by business, while the row query below also carries the
			// typed name; pagination is re-set from the real row count afterwards, so a count of
			// 12 with 3 name matches ends as initPageItems(3, pageNo).
			Integer total = dataMapper.selectUnitsCount(businessId);
			tableViewer.initPageItems(total, pageNo);
			List<String[]> pendingList = new ArrayList<String[]>();
			// With a zero count the row query is skipped and pendingList stays an empty list, so
			// paging is set to size 0.
			if (total != 0) {
				Map<String, Object> param = new HashMap<String, Object>();
				unit.setUnitName(unitsNameText.getText());
				param.put("units", unit);
				unitsList = dataMapper.selectUnitsInfo(param);

				
				// buildColumnText returns null when the query finds no rows, which is why the null
				// case is handled below.
				pendingList = buildColumnText(unitsList);
			}
				
			
			if (pendingList != null) {
				tableViewer.initPageItems(pendingList.size(), pageNo);
			} else {
				tableViewer.initPageItems(0, pageNo);
			}

			tableViewer.initItems(pendingList);
			
			tableViewer.fillTable(tableViewer);
			tableViewer.getTable().setFocus();
			session.close();
		} catch (Exception e) {
			// Any failure, from opening the session to filling the table, only prints the trace
			// and shows the generic system-error warning.
			e.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		}
	}
	/**
	 * Returns null for a null or empty list; otherwise builds one row per unit as a blank first
	 * cell, the id and the name. A unit with id 7 named "box" becomes ["", "7", "box"], and a null
	 * id becomes the text "null" through string concatenation.
	 */
	public List<String[]> buildColumnText(List<MTRBUnits> pendingOrderList) {

		if (pendingOrderList == null || pendingOrderList.size() == 0) {
			return null;
		}

		List<String[]> result = new ArrayList<String[]>();
		for (int i=0; i< pendingOrderList.size(); i++) {
			MTRBUnits rba = pendingOrderList.get(i);
			result.add(new String[] {"", rba.getUnitId() + "", rba.getUnitName()});
		}
		return result;
	}
	
	
	/**
	 * Header order must match the cell order in buildColumnText, because the double-click and
	 * delete handlers read cells 1 and 2 by index.
	 */
	private String[] getLayoutDataFieldNames() {
		return  new String[]{"编号","ID","单位名称"};
	}
	public int[] getLayoutDataFieldWidths() {
		int[] widths = {130, 260, 465};
		return widths;
	}

	public void createPartControl() {
		Label label;
		Composite composite;
		label = new Label(unitShell, SWT.NONE);
		label.setText(PropertiesUtil.getString("UnitsDialog.section"));
		label.setAlignment(SWT.RIGHT);
		label.setBounds(10, 50, 80, 20);

		unitsNameText = new Text(unitShell, SWT.BORDER);
		unitsNameText.setLayoutData(productGd);
		unitsNameText.setFocus();
		unitsNameText.setBounds(100, 45, 140, 22);
		unitsNameCLabel = new CLabel(unitShell, SWT.NONE);
		unitsNameCLabel.setBounds(240, 50, 20, 20);
		// Registers the icon label under the field's annotation key so that validation results can
		// be shown beside the text box.
		QuickValidation.labels.put("unitsNameText", unitsNameCLabel);
		
		composite = new Composite(unitShell, SWT.NONE);
		composite.setBounds(260, 45, 270, 30);
		btnSearchButton = new ActionButton(composite, "search");
		btnSearchButton.setBounds(0, 0, 72, 22);
		btnSearchButton.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent arg0) {
				// Every search restarts at page 1 and uses whatever is currently typed in the name
				// field.
				searchResult(1);
			}
		});
		addNewButton = new ActionButton(composite, "add");
		addNewButton.setBounds(80, 0, 72, 22);
		addNewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				AddUnitsDialog addUnitsDialog = new AddUnitsDialog(unitShell);
				// The list is refreshed only when the add dialog returns true.
				boolean result = addUnitsDialog.open();
				if (result) {
					searchResult(1);
				}
			}
		});
		deleteButton = new ActionButton(composite, "delete");
		deleteButton.setBounds(162, 0, 72, 22);
		deleteButton.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent arg0) {
				delete();
			}
		});
	}
	
	/**
	 * Soft-deletes each checked unit by updating it with delete flag "1", and writes one
	 * operation-log entry per unit through the same session. All updates and log inserts share one
	 * JDBC transaction, which is committed once; any exception rolls the whole batch back and
	 * shows the system-error warning. With nothing checked, an empty transaction is committed and
	 * the list is refreshed.
	 */
	private void delete() {
		SqlSessionFactory sqlSessionFactory = null;
		SqlSession session = null;
		Transaction tx = null;
		try {
			TransactionFactory factory = new JdbcTransactionFactory();
			sqlSessionFactory = SessionFactoryHolder.getSessionFactory();
			session = sqlSessionFactory.openSession();
			// Wrapping the session's own connection puts the mapper updates and the log inserts
			// under the same commit and rollback.
			tx = factory.newTransaction(session.getConnection());
			List<String[]> items = new ArrayList<String[]>();
	        List<String[]> sItems = tableViewer.getCheckedItem();
	        if (sItems != null) {
				for (int i = 0; i < sItems.size(); i++) {
					// Checked rows carry the id in cell 1 and the name in cell 2, the same layout
					// the table was filled with.
					long selectedId = CommonUtil.stringToLong(sItems.get(i)[1]);
					String selectedName = sItems.get(i)[2];
					MTRBUnitsMapper supplierMapper = session.getMapper(MTRBUnitsMapper.class);
					MTRBUnits supplier = new MTRBUnits();
					supplier.setUpdateData();
	                supplier.setDelFlag("1");
	                supplier.setUnitId(selectedId);
	                supplierMapper.updateByPrimaryKeySelective(supplier);
	                //写入操作日志
					CommonService.getInstance().insertOperateLog(session,
							"删除设计单位(" + selectedName + ")",
							OperateLogType.DELETE_UNIT);
				}
			}

			// Committing before the refresh lets the new session opened by searchResult read the
			// updated rows.
			tx.commit();
			searchResult(1);
		} catch (Exception e) {
			if (tx != null) {
				try {
					tx.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		} finally {
			// Only the transaction is closed here.
			try {
				if (tx != null) {
					tx.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	private final boolean validate() throws Exception {
		QuickValidation mv = new QuickValidation();
		mv.createLocal();
		Field[] fields = this.getClass().getDeclaredFields();
		boolean result = true;
		boolean focus = true;
		for (int i = 0; i < fields.length; i++) {
			MTBPClientValidator mvi = (MTBPClientValidator) fields[i].getAnnotation(MTBPClientValidator.class);
			if (mvi != null) {
				String attrName = fields[i].getName();
				Map<String, String[]> value = new HashMap<String, String[]>();
				Field field = fields[i];
				field.setAccessible(true);
				if (field.get(this) instanceof Text) {
					value.put(attrName, new String[] { ((Text) field.get(this)).getText() });
				}
				if (!mv.validate(value, mvi)) {
					result = false;
					if (focus) {
						focus = false;
					}
				}
			}
		}
		mv.clearThreadLocal();
		return result;
	}
	
	/**
	 * Joins id and name with a comma and splits again; String.split drops trailing empty strings,
	 * so the defaults give "0,", which yields ["0"], a one-element array.
	 */
	public String[] getValues() {
		String value = selectedCategoryId + "," + selectedCategoryName;
		return value.split(",");
	}
}
