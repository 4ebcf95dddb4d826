/*
 * A checkbox table panel: a JFace CheckboxTableViewer over an SWT Table whose rows are String[]
 * values, one entry per column, with a record-count label beneath it. Rows reach the viewer
 * through items: setItems, or fillTable from a list stored by initItems, fills it, and show passes
 * it to setInput, after which the label and content providers render each array by column index.
 * Checked rows are read back from the viewer's checked elements, and the methods that expect a
 * checked row warn and return null when none is checked. Columns come from the constructor or are
 * rebuilt by setColumnNames, and setHiddenColumns should follow them because it matches header
 * text. Subclasses decide what a double-click does.
 */
package com.peldadex.mtbp.retail.client.widgets;

import com.peldadex.mtbp.retail.client.common.util.CommonUtil;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public abstract class CheckableTablePanel extends Composite {
	private Table table;// table对象
	private String keyColumnName;// 关键字列名
	private String tableName;// 表名
	private List<String> columnNames;// 表列名
	/**
	 * The list last given to setItems; the viewer only sees it once show passes it to setInput.
	 */
	private List<String[]> items;// 表的item
	private Integer totalItems;// 一共有多少条记录
	private Label lblItems;// 显示记录的信息
	private List<String> hiddenColumns;// 需要隐藏的列名
	private CheckboxTableViewer tableViewer;

	private String queryTableName;// 查询的表名
	private String showViewPartClassName;// 显示视图的类名
	/**
	 * Kept by initItems and moved into a panel only by fillTable.
	 */
	private List<String[]> resultList;

	/**
	 * Sets defaults before any widget is built; the constructor ignores the returned flag.
	 */
	private boolean init() {
		tableName = "";
		keyColumnName = "ID";
		return true;
	}

	/**
	 * Empties this table's rows, then nulls the items of the given panel, which need not be this
	 * one, and shows it, so its viewer input becomes null.
	 */
	public void initTableView(CheckableTablePanel checkableTablePanel) {
		this.table.removeAll();
		checkableTablePanel.setItems(null);
		checkableTablePanel.show();
	}

	/**
	 * Only the total is written to the label, replacing the initial 0/0 text.
	 */
	public void initPageItems(Integer totalItems, Integer itemPerPage) {
		this.totalItems = totalItems;
		this.lblItems.setText("    记录数： " + this.totalItems + "(总数)  ");
	}

	/**
	 * Column widths follow these rules, e.g. showOtherCol false, columns {A, ID, Name}, widths {0,
	 * 0, 120}: A gets width 0 and no header, ID gets width 0, Name gets 120. With columnWidths
	 * null or empty, Name gets 70, and with showOtherCol true, A gets its header and width 40. A
	 * non-empty columnWidths is read at each index past 0, so it needs at least columns.length
	 * entries.
	 */
	public CheckableTablePanel(Composite parent, int style, String[] columns, int[] columnWidths, boolean showOtherCol) {
		super(parent, style);
		FormLayout formLayout = new FormLayout();
		setLayout(formLayout);
		init();

		FormData fd_ctpTable = new FormData();
		// The table keeps 5 pixels from the top and sides and stops 36 pixels above the bottom,
		// which leaves room for the record label attached under it.
		fd_ctpTable.bottom = new FormAttachment(100, -36);
		fd_ctpTable.top = new FormAttachment(0, 5);
		fd_ctpTable.right = new FormAttachment(100, -5);
		fd_ctpTable.left = new FormAttachment(0, 5);
		// SWT.CHECK puts a checkbox on each row, and the viewer's checked state comes from those
		// boxes; SWT.SINGLE limits the highlight selection to one row, separately from the checks.
		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setLayoutData(fd_ctpTable);

		tableViewer = new CheckboxTableViewer(table);// 容器类
		tableViewer.setLabelProvider(new TableLabelProvider());// 标签提供者类
		tableViewer.setContentProvider(new ListContentProvider());// 内容提供者类

		for (int i = 0; i < columns.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			if (!showOtherCol && i == 0) {
				// 不显示第一列时，将其宽度设为0
				column.setWidth(0);
				column.setResizable(false);
			} else if ("ID".equals(columns[i])) {
				column.setText(columns[i]);
				column.setWidth(0);
				column.setResizable(false);
			} else {
				column.setText(columns[i]);
				if (i == 0) {
					column.setWidth(40);
				} else {
					if (i == 0) {
						column.pack();
					} else if (columnWidths != null && columnWidths.length != 0) {
						column.setWidth(columnWidths[i]);
					} else {
						column.setWidth(70);
					}
				}
			}
		}

		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// widgetDefaultSelected fires on a double-click or Enter on a row, so both reach the
		// subclass's doubleClickTable.
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				doubleClickTable();
			}
		});

		lblItems = new Label(this, SWT.NONE);
		FormData fd_lblItems = new FormData();
		fd_lblItems.top = new FormAttachment(table, 0);
		fd_lblItems.left = new FormAttachment(table, 0, SWT.LEFT);
		fd_lblItems.right = new FormAttachment(100, -5);
		lblItems.setLayoutData(fd_lblItems);
		// Gives the label a CSS id so an E4 theme can style it.
		lblItems.setData("org.eclipse.e4.ui.css.id", "TableLabel");
		lblItems.setText("    记录数 0/0");
	}

	public abstract void doubleClickTable();

	public void dispose() {
		super.dispose();
	}

	/**
	 * Left empty so SWT allows this Composite to be subclassed; the inherited check rejects
	 * subclasses.
	 */
	protected void checkSubclass() {
	}

	public List<String> getColumnNames() {
		return columnNames;
	}

	public static int otherColumnWidth = 150;

	/**
	 * Flips each row's checkbox, so checked rows become unchecked and the rest become checked. It
	 * needs a List input set by show.
	 */
	public void rickCheck() {
		List list = (List) tableViewer.getInput();
		for (Object obj : list) {
			tableViewer.setChecked(obj, !tableViewer.getChecked(obj));
		}
	}

	/**
	 * Returns column colIndex of each checked row. With nothing checked it warns and returns null,
	 * so callers must test for null; colIndex must be within every row array.
	 */
	public List<String> showIDCheck(int colIndex) {
		Object[] checkedElements = tableViewer.getCheckedElements();
		if (checkedElements == null || checkedElements.length == 0) {
			CommonUtil.showWarnMessage(72, "警告", "请选择一条记录！");
			return null;
		}
		List<String> checkedItems = new ArrayList<String>();
		for (Object obj : checkedElements) {
			if (obj instanceof String[]) {
				String[] cols = (String[]) obj;
				checkedItems.add(cols[colIndex]);
			}
		}
		return checkedItems;
	}

	/**
	 * Follows the same warn-and-null rule, but returns the checked row arrays themselves.
	 */
	public List<String[]> getCheckedItem() {
		Object[] checkedElements = tableViewer.getCheckedElements();
		if (checkedElements == null || checkedElements.length == 0) {
			CommonUtil.showWarnMessage(72, "警告", "请选择一条记录！");
			return null;
		}
		List<String[]> checkedItems = new ArrayList<String[]>();
		for (Object obj : checkedElements) {
			if (obj instanceof String[]) {
				String[] cols = (String[]) obj;
				checkedItems.add(cols);
			}
		}
		return checkedItems;
	}

	/**
	 * Checks every row first, so the warning and null return happen only when the table has no
	 * rows.
	 */
	public List<String[]> getAllChecked() {
		tableViewer.setAllChecked(true);
		Object[] checkedElements = tableViewer.getCheckedElements();
		if (checkedElements == null || checkedElements.length == 0) {
			CommonUtil.showWarnMessage(72, "警告", "请选择一条记录！");
			return null;
		}
		List<String[]> checkedItems = new ArrayList<String[]>();
		for (Object obj : checkedElements) {
			if (obj instanceof String[]) {
				String[] cols = (String[]) obj;
				checkedItems.add(cols);
			}
		}
		return checkedItems;
	}

	public void allCheck() {
		tableViewer.setAllChecked(true);
	}

	/**
	 * Counts highlighted rows, which are not the same as checked rows.
	 */
	public int getSelectionCount() {
		return table.getSelectionCount();
	}

	public TableItem[] getSelection() {
		return table.getSelection();
	}

	public void setColumnNames(List<String> columnNames) {
		this.columnNames = columnNames;
		addColumns(this.columnNames);
	}

	public List<String[]> getItems() {
		return this.items;
	}

	public void setItems(List<String[]> aitems) {
		this.items = aitems;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Table getTable() {
		return table;
	}

	public long getTotalItems() {
		return this.totalItems;
	}

	/**
	 * 向表格添加列名
	 * 
	 * @param columns
	 *            List<String>
	 * @return boolean true 添加成功
	 */
	private boolean addColumns(List<String> columns) {
		// A null or empty list leaves the current columns in place and returns false.
		if (columns == null || columns.size() == 0) {
			return false;
		}

		// 清除所有列
		clearColumns();

		int index = 0;
		for (String val : columns) {
			TableColumn column = new TableColumn(this.table, SWT.NONE);
			column.setText(val);
			column.setToolTipText((String) val);
			column.setMoveable(true);// 设置为可移动；
			// clearColumns left the table with no columns, so index equals the new column's
			// position; pack sizes it to its header text.
			table.getColumn((index++)).pack();
		}
		return true;
	}

	/**
	 * 保存查询结果，供fillTable使用
	 * 
	 * @param items
	 *            List<String[]>
	 * @return 传入的结果列表
	 */
	public List<String[]> initItems(List<String[]> items) {
		resultList = items;
		return items;
	}

	private boolean addItems(List<String[]> items) {
		tableViewer.setInput(items);
		return true;
	}

	/**
	 * 取得所选退货记录中指定列的值
	 * 
	 */
	public List<String> showIDChecked(int colIndex) {
		Object[] checkedElements = tableViewer.getCheckedElements();
		if (checkedElements == null || checkedElements.length == 0) {
			CommonUtil.showWarnMessage(72, "警告", "请选择一条退货记录！");
			return null;
		}
		List<String> checkedItems = new ArrayList<String>();
		for (Object obj : checkedElements) {
			if (obj instanceof String[]) {
				String[] cols = (String[]) obj;
				checkedItems.add(cols[colIndex]);
			}
		}
		return checkedItems;
	}

	/**
	 * 为表格添加记录
	 * @return boolean
	 */
	public boolean show() {
		// Passes whatever setItems last stored, null included, to the viewer as its input.
		addItems(items);
		return true;
	}

	public void setHiddenColumns(List<String> hiddenColumns) {
		this.hiddenColumns = hiddenColumns;
		hiddenColumns(this.hiddenColumns);
	}

	/**
	 * Headers must match exactly. The loop starts at 1, so the first column is never hidden by
	 * name, and a hidden column gets width 0 and is locked so it cannot be dragged open. Example:
	 * hidden {Price} over headers {X, Name, Price} zeroes only Price.
	 */
	private boolean hiddenColumns(List<String> hiddenColumns) {
		if (hiddenColumns == null) {
			return false;
		}

		TableColumn[] columns = table.getColumns();
		for (Object col : hiddenColumns) {
			String colStr = col.toString();
			for (int i = 1; i < columns.length; i++) {
				if (colStr.equals(columns[i].getText())) {
					columns[i].setWidth(0);
					columns[i].setResizable(false);
				}
			}
		}
		return true;
	}

	/**
	 * 为表格添加一弹出菜单
	 * 
	 * @param popUpMenu
	 *            Menu
	 */
	public void createPopUpMenu(Menu popUpMenu) {
		table.setMenu(popUpMenu);
	}

	/**
	 * 将查询得到的结果放到表格中
	 * 
	 * @param checkableTablePanel
	 *            要填充的表格 @return boolean
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws IntrospectionException
	 */
	public boolean fillTable(CheckableTablePanel checkableTablePanel) throws IntrospectionException,
			IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		List filterItems = null;
		// Loads this panel's stored result into the given panel, which may be a different one, and
		// copies queryTableName, when set, into this panel's tableName.
		if (queryTableName != null) {
			tableName = queryTableName;
		}
		// If initItems never ran, resultList is null and the target panel gets a null input.
		checkableTablePanel.setItems(this.resultList);
		checkableTablePanel.show();
		return true;
	}

	/**
	 * 清除所有列和所有行
	 * 
	 * @return boolean true 成功
	 */
	public boolean clearAllColumnsAndItems() {
		// removeAll removes every row; then all columns are disposed.
		table.removeAll();
		clearColumns();
		return true;
	}

	/**
	 * 清除所有列
	 * 
	 * @return boolean
	 */
	public boolean clearColumns() {
		// Disposing a column also removes it from the table, so getColumns is empty afterwards;
		// both branches return true.
		TableColumn[] columns = table.getColumns();
		if (columns != null) {
			for (int i = 0; i < columns.length; i++) {
				TableColumn tableColumn = columns[i];
				tableColumn.dispose();
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Each element must be a String[] with at least as many entries as the table has columns, or
	 * the cast or the index fails.
	 */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
		public String getColumnText(Object element, int columnIndex) {
			String[] strCols = (String[]) element;
			return strCols[columnIndex];

		}

		public Image getColumnImage(Object element, int columnIndex) {
			// 不显示图标
			return null;
		}
	}

	class ListContentProvider implements IStructuredContentProvider {
		public void dispose() {

		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}

		/**
		 * A List input becomes its array in list order; any other input, null included, yields
		 * null.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement != null && inputElement instanceof List) {
				List list = (List) inputElement;
				return list.toArray();
			} else
				return null;
		}
	}

	public String getKeyColumnName() {
		return keyColumnName;
	}

	public void setKeyColumnName(String keyColumnName) {
		this.keyColumnName = keyColumnName;
	}

	public String getShowViewPartClassName() {
		return showViewPartClassName;
	}

	public void setShowViewPartClassName(String showViewPartClassName) {
		this.showViewPartClassName = showViewPartClassName;
	}

	/**
	 * Returns the same list object that show last passed to setInput.
	 */
	public List<String[]> getAllTableItems() {
		return (List) tableViewer.getInput();
	}

}
