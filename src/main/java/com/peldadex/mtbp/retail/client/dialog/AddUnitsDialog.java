/*
 * Collects a unit name from the user and stores it as a new unit for the employee's business and
 * first shop. open() builds the title bar, the name field with its validation indicator and the OK
 * and cancel buttons, then runs the event loop until the shell is disposed and returns the result
 * flag. OK runs save(), which validates the annotated fields by reflection, rejects a name already
 * stored, and inserts the unit and an operation log in one JDBC transaction before setting result
 * to true and closing the shell; cancel sets it to false. searchResult, buildColumnText and delete
 * list and flag units through a checkable table whose rows hold position, unit id and name.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBUnitsMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBShop;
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
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for adding a unit
 * 
 */
public class AddUnitsDialog extends BaseDialog {
	
	private Shell shell;
	private ActionButton okButton;
	/**
	 * Value returned by open(): true after save() has inserted a unit, false after cancel, and its
	 * default false when the window is closed any other way.
	 */
	private boolean result;
	private GridData productGd;
	private Display display; // Display object of main shell
	/**
	 * validate() finds this field through the annotation and checks its current text; the input
	 * key "unitsNameText" is also the key under which createPartControl registers the indicator
	 * label.
	 */
	@MTBPClientValidator(value = "unitsNameText,单位名称,required productName_max_length ", input = "unitsNameText", display = "icon")
	private Text unitsNameText;
	private CLabel unitsNameCLabel;
	/**
	 * Paged, checkable table; searchResult fills it and delete reads its checked rows.
	 */
	private CheckableTablePanel tableViewer;// Table
	private List<MTRBUnits> unitsList;
	/**
	 * Read only by getValues(), which joins these two values and splits them again.
	 */
	public Long selectedCategoryId = 0L;
	public String selectedCategoryName = "";
	
	/**
	 * Create a new AddUnitsDialog
	 * 
	 * @param shell
	 *            the parent's shell
	 */
	public AddUnitsDialog (Shell shell) {
		super(shell);
		display = Display.getCurrent();
		this.shell = new Shell(getParent(), 65544);
		this.shell.setBackground(UiColors.BACKGROUND);
		this.shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		this.shell.setSize(300, 300);
		// okButton is still null at this point; createControlButtons sets the default button again
		// once the button exists.
		this.shell.setDefaultButton(okButton);
		this.shell.setText(PropertiesUtil.getString("UnitsDialog.shellText"));
		this.shell.setImage(ImageLoader.getImage(InitialDialog.class,
				"/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
		// Centers the 300 by 300 shell in the display's client area: with a client area 1920 wide,
		// x = (1920 - 300) / 2 = 810. The position is computed from this initial size, before
		// open() packs the shell.
		this.shell.setLocation(
				(this.shell.getDisplay().getClientArea().width - this.shell
						.getBounds().width) / 2,
				(this.shell.getDisplay().getClientArea().height - this.shell
						.getBounds().height) / 2);
	}
	
	/**
	 * Open the Dialog
	 */
	public boolean open() {
		// The event loop below blocks this call until save() or cancel disposes the shell; result
		// then holds the outcome.
		new ShellTitleBar(shell,
				PropertiesUtil.getString("UnitsDialog.shellText"));
		createPartControl();// 初始化组件
		createControlButtons();
		shell.pack();
		shell.open();

		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}
	
	/**
	 * Create buttons in the shell
	 */
	private void createControlButtons() {
		// Buttons are placed with absolute bounds inside this composite; cancel starts at 77, just
		// past the 71-wide OK button.
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setBounds(80, 80, 200, 40);

		okButton = new ActionButton(composite, "define");
		okButton.setBounds(0, 0, 71, 31);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// save() closes the shell only on success; on a validation failure, a duplicate
				// name or an error the dialog stays open.
				save();
			}
		});

		ActionButton cancelButton = new ActionButton(composite, "cancle");
		cancelButton.setBounds(77, 0, 71, 31);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				result = false;
				shell.close();
			}
		});
		shell.setDefaultButton(okButton);

		Label label7 = new Label(shell, SWT.NONE);
		label7.setBounds(120, 130, 0, 5);
	}
	
	/**
	 * Search for the units
	 * 
	 * @param currentPageIndex
	 */
	private void searchResult(Integer currentPageIndex) {
		// Clears the table, then sizes the pager from the business's total unit count before the
		// name-filtered query; the pager is sized again below from the rows actually returned.
		tableViewer.initTableView(tableViewer);
		// 查询所有单位。
		try {
			SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
			MTRBUnitsMapper unitsMapper = session
					.getMapper(MTRBUnitsMapper.class);
			MTRBUnits unit = new MTRBUnits();
			Integer unitsCount = unitsMapper.selectUnitsCount(InformationHelperUtil
					.getEmployee().getBusinessId());
			tableViewer.initPageItems(unitsCount.intValue(), currentPageIndex);
			List<String[]> buildColumnText = new ArrayList<String[]>();
			// When the business has no units the query is skipped and buildColumnText stays an
			// empty list.
			if (unitsCount != 0) {
				Map<String, Object> paramMap = new HashMap<String, Object>();
				// The current text of the name field is the filter passed under the key "units".
				unit.setUnitName(unitsNameText.getText());
				paramMap.put("units", unit);

				unitsList = unitsMapper.selectUnitsInfo(paramMap);
				buildColumnText = buildColumnText(unitsList);
			}
			// buildColumnText returns null for an empty result, so the pager falls back to zero
			// rows.
			if (buildColumnText != null) {
				tableViewer
						.initPageItems(buildColumnText.size(), currentPageIndex);
			}
			else {
				tableViewer.initPageItems(0, currentPageIndex);
			}
			tableViewer.initItems(buildColumnText);
			tableViewer.fillTable(tableViewer);
			tableViewer.getTable().setFocus();
			session.close();
		}
		catch (Exception e) {
			// Any failure leaves the table cleared and shows the generic system error.
			e.printStackTrace();

			CommonUtil.showWarnMessage(65, "错误",
					PropertiesUtil.getString("mtbp.client.syserror"));
		}
	}
	
	/**
	 * 将单位列表转换为表格行
	 * 
	 * @param buildColumnText
	 *            List<MTRBUnits>
	 * @return List<String[]>
	 */
	public List<String[]> buildColumnText(List<MTRBUnits> buildColumnText) {
		// Returns null, not an empty list, for a null or empty input, so callers must check for
		// null.
		if (buildColumnText == null || buildColumnText.size() == 0) {
			return null;
		}
		List<String[]> rowValueList = new ArrayList<String[]>();
		for (int i = 0; i < buildColumnText.size(); i++) {
			MTRBUnits mrbUnit = buildColumnText.get(i);
			// Each row is {1-based position, unit id, unit name}; units with ids 5 and 9 give rows
			// starting {"1","5"} and {"2","9"}. delete reads indexes 1 and 2 of checked rows, so
			// this order must stay in step with it and with getLayoutDataFieldNames.
			rowValueList.add(new String[] { String.valueOf(i + 1),
					mrbUnit.getUnitId() + "", mrbUnit.getUnitName() });
		}
		return rowValueList;
	}
	
	/**
	 * 设置列名字
	 * 
	 * @return
	 */
	private String[] getLayoutDataFieldNames() {
		// One header per element of a row built by buildColumnText, in the same order.
		String layoutDataFieldNames[] = { "编号", "ID", "单位名称" };
		return layoutDataFieldNames;
	}
	
	/**
	 * 设置列宽度
	 */
	public int[] getLayoutDataFieldWidths() {
		// Widths for the three columns, in the same order as the headers.
		return new int[] { 130, 260, 465 };
	}
	
	/**
	 * Initialize all of the components
	 */
	public void createPartControl() {
		// Widgets here are placed with absolute bounds; the text field gets focus so the user can
		// type the name at once.
		final Label unitsNameLabel = new Label(shell, SWT.NONE);
		unitsNameLabel.setText(PropertiesUtil.getString("UnitsDialog.section"));
		unitsNameLabel.setAlignment(SWT.RIGHT);
		unitsNameLabel.setBounds(10, 50, 80, 20);
		unitsNameText = new Text(shell, SWT.BORDER);
		unitsNameText.setLayoutData(productGd);
		unitsNameText.setFocus();
		unitsNameText.setBounds(100, 45, 140, 22);

		unitsNameCLabel = new CLabel(shell, SWT.NONE);
		unitsNameCLabel.setBounds(245, 45, 40, 20);
		// Registered under the key named by the annotation's input attribute on unitsNameText.
		QuickValidation.indicatorLabels.put("unitsNameText", unitsNameCLabel);

	}
	
	/**
	 * Save the unit
	 */
	private void save() {
		TransactionFactory tf = null;
		org.apache.ibatis.transaction.Transaction tx = null;
		try {
			// Validation runs first, so an invalid name never opens a database session.
			if (!validate()) {
				unitsNameText.setFocus();
				return;
			}

			tf = new JdbcTransactionFactory();
			SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
			// The insert and the operation log both run on this session's connection, and tx
			// commits them together.
			tx = tf.newTransaction(session.getConnection());

			MTRBUnits moTRBUnits = new MTRBUnits();
			MTRBUnitsMapper unitsMapper = session
					.getMapper(MTRBUnitsMapper.class);

			moTRBUnits.setUnitName(unitsNameText.getText());
			// Name and business id are set before the duplicate check, which passes this object to
			// the mapper under the key "units".
			moTRBUnits.setBusinessId(InformationHelperUtil.getEmployee()
					.getBusinessId());

			// 验证单位 是否已经存在
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("units", moTRBUnits);
			int unit = unitsMapper.selectUnitsInfoByName(paramMap);
			// 如果单位已经存在
			if (unit > 0) {
				CommonUtil.showWarnMessage(72, "警告",
						PropertiesUtil
								.getString("UnitsDialog.unit.alreadyExist"));
				return;
			}

			// Stored with delete flag "0"; delete() marks units removed by setting it to "1"
			// rather than removing the row.
			moTRBUnits.setDelFlag("0");
			moTRBUnits.setInsertData();
			// Takes the first shop in the employee's shop list; its id's text form is parsed to an
			// int, so it must be numeric and within int range or the catch below rolls back.
			moTRBUnits.setShopId(Integer.parseInt(((MTRBShop) InformationHelperUtil
					.getEmployee().getShopList().get(0)).getShopId()
					+ ""));
			unitsMapper.insert(moTRBUnits);
			CommonService.getInstance().insertOperateLog(
					session,
					"新增设计单位（" + moTRBUnits.getUnitName() + "）信息",
					OperateLogType.UNITS);
			// Commit comes before clearing the field and closing, so result is true only once the
			// insert and log are committed.
			tx.commit();
			session.close();
			unitsNameText.setText("");
			result = true;
			shell.close();
		}
		catch (Exception e) {
			// tx is null when the failure came before the transaction was created, as in
			// validate(); then there is nothing to roll back.
			if (null != tx) {
				try {
					tx.rollback();
				}
				catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();

			CommonUtil.showWarnMessage(65, "错误",
					PropertiesUtil.getString("mtbp.client.syserror"));
		}
		finally {
			try {
				// Runs on every path, including the early return for a duplicate name.
				if (null != tx) {
					tx.close();
				}
			}
			catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 删除所选单位
	 */
	private void delete() {
		// Flags every checked unit as deleted in one transaction, logging each by name, then
		// reloads page 1.
		TransactionFactory tf = null;
		org.apache.ibatis.transaction.Transaction tx = null;
		try {

			tf = new JdbcTransactionFactory();
			SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
			tx = tf.newTransaction(session.getConnection());

			List<MTRBUnits> unitsList = new ArrayList<MTRBUnits>();
			// Rows come back in buildColumnText's layout: index 1 is the unit id, index 2 the
			// name.
			List<String[]> buildColumnText = tableViewer.getCheckedItem();
			if (buildColumnText != null) {
				for (int i = 0; i < buildColumnText.size(); i++) {
					long unitId = CommonUtil
							.stringToLong(buildColumnText.get(i)[1]);
					String unitName = buildColumnText.get(i)[2];
					MTRBUnitsMapper MTRBmapper = session
							.getMapper(MTRBUnitsMapper.class);
					MTRBUnits MTRBEntity = new MTRBUnits();
					// The entity carries only the update data, the delete flag "1" and the unit
					// id.
					MTRBEntity.setUpdateData();
					MTRBEntity.setDelFlag("1");
					MTRBEntity.setUnitId(unitId);
					MTRBmapper.updateByPrimaryKeySelective(MTRBEntity);
					CommonService.getInstance().insertOperateLog(session,
							"删除设计单位(" + unitName + ")", OperateLogType.UNITS);
				}
			}
			tx.commit();
			searchResult(1);
		}
		catch (Exception e) {
			if (null != tx) {
				try {
					tx.rollback();
				}
				catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();

			CommonUtil.showWarnMessage(65, "错误",
					PropertiesUtil.getString("mtbp.client.syserror"));
		}
		finally {
			try {
				if (null != tx) {
					tx.close();
				}
			}
			catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Walks this class's declared fields and checks each one carrying MTBPClientValidator, passing
	 * the field's name and current text; it keeps going after a failure, so every annotated field
	 * is checked, and returns false if any check failed.
	 */
	private final boolean validate() throws Exception {
		QuickValidation qv = new QuickValidation();
		// createLocal is paired with clearThreadLocal after the loop.
		qv.createLocal();
		boolean is = true;
		boolean focus = true;
		Field[] fields = getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			MTBPClientValidator mv = fields[i]
					.getAnnotation(MTBPClientValidator.class);
			if (mv != null) {
				String name = fields[i].getName();
				Map<String, String[]> params = new HashMap<String, String[]>();
				// The fields are private, so access must be enabled before get(this).
				fields[i].setAccessible(true);
				// An annotated field that is not a Text is checked with an empty parameter map.
				if (fields[i].get(this) instanceof Text) {
					params.put(name,
							new String[] { ((Text) fields[i].get(this))
									.getText() });
				}
				if (!qv.validate(params, mv)) {
					is = false;
					if (focus) {
						focus = false;
					}
				}
			}
		}
		qv.clearThreadLocal();
		return is;
	}
	
	/**
	 * 将所选的分类Id和分类名称返回给调用类
	 * 
	 * @return
	 */
	public String[] getValues() {
		// Joins id and name with a comma and splits again: id 3 and name "Tools" give
		// {"3","Tools"}, while the defaults 0 and "" give just {"0"} because split drops trailing
		// empty strings; a name containing a comma yields more than two elements.
		String result = selectedCategoryId + "," + selectedCategoryName;
		return result.split(",");
	}
}
