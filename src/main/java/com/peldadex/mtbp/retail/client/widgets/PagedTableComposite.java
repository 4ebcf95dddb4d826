/*
 * Shows one page of string-array rows in a checkbox table, with first, previous, next and last
 * buttons and labels for page and record counts. Subclasses fetch a page in doSplitPageQuery and
 * react to clicks and double-clicks. A page is loaded by calling initPageItems with the total and
 * the page number, then supplying rows through setItems or initItems, and finally show. show
 * passes the rows to addItems, which sets which buttons are enabled from nowPage and pages and
 * hands the rows to the viewer. Each button changes nowPage before it calls doSplitPageQuery, so
 * the subclass receives the new page number.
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public abstract class PagedTableComposite extends Composite {

	// 表格部份 start
	//---------------------------------------------------------------------------------------------
	/**
	 * 当前tab初始化工作
	 * @return
	 */
	private boolean init(){
		// Runs in the constructor before any widget exists. pageItems is the divisor in
		// initPageItems, so setPageItems must be called before initPageItems for a different page
		// size to take effect.
		tableName = "";
		nowPage = 1;
		pageItems = 50;
		keyColumnName = "ID";
		return true;
	}

	private Table table;

	private String keyColumnName;	// 表主键名称
	private String tableName;
	private List<String> columnNames;
	/**
	 * Rows that the next show() displays. When it is null, addItems disables every navigation
	 * button and leaves the viewer's rows as they are.
	 */
	private List<String[]> items;
	private Integer totalItems;
	private Integer pageItems;
	/**
	 * Set only by initPageItems. addItems unboxes it, so initPageItems must run before show is
	 * given non-null items.
	 */
	private Integer pages;
	private Integer nowPage;
	/**
	 * Zero-based index of the first row on the page, and the exclusive end of that range. With 50
	 * rows per page, page 3 gives 100 and 150.
	 */
	private Integer startRownum;// 当页起始记录ID
	private Integer endRownum;	// 当页结束记录ID
	private Button btnLast;
	private Button btnFirst;
	private Button btnNext;
	private Button btnPre;
	private Label lblPages;
	private Label lblItems;
	private List<String> hiddenColumns;
	private CheckboxTableViewer tableViewer;
	private String queryTableName;//查询表名
	private String showViewPartClassName;	// 视图部件类名
	/**
	 * Rows stored by initItems without being displayed; fillTable later hands them to a composite.
	 */
	private List<String[]> resultList;

	/**
	 * Each element is a String[] whose array index matches the column index, so every row must
	 * have at least as many entries as the table has columns.
	 */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			String[] s = (String[]) element;
			return s[columnIndex];
		}
	}

	/**
	 * Accepts any List as input; any other input gives null elements.
	 */
	class ListContentProvider implements IStructuredContentProvider {

		/**
		 * Construct a ListContentProvider.
		 */
		public ListContentProvider() {
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement != null && inputElement instanceof List<?>) {
				List<?> l = (List<?>) inputElement;
				return l.toArray();
			}
			return null;
		}
	}
	public static int otherColumnWidth = 150;
	/**
	 * 预约表格视图初始化工作
	 * @param splitPageTableComposite
	 */public void initTableView(PagedTableComposite splitPageTableComposite) {
		 // Clears the rows of the composite passed in and nulls its items. show()
		 // then disables its navigation buttons.
		 splitPageTableComposite.tableViewer.setInput(new ArrayList<String[]>());
		 splitPageTableComposite.setItems(null);
		 splitPageTableComposite.show();
	 }

	/**
	 * 初始化分页控制参数：页面和记录数
	 * @param totalItems 总记录数
	 * @param nowPage 当前页
	 */
	public void initPageItems(Integer totalItems, Integer nowPage){
		this.totalItems = totalItems;
		// Rounds the page count up. With 101 items and 50 per page, 101/50 is 2, and 101 > 100
		// raises it to 3. A total of 0 gives 0 pages.
		this.pages = this.totalItems / this.pageItems;
		if(this.totalItems > this.pages * this.pageItems)
			this.pages ++;
		this.nowPage = nowPage;
		// For page 3 with 50 rows per page, startRownum is 100 and endRownum is 150.
		this.startRownum = (this.nowPage - 1) * this.pageItems;
		this.endRownum = this.nowPage * this.pageItems;
		this.lblItems.setText("记录数： "+this.pageItems+"(单页)/"+this.totalItems + "(总数)  ");
		// pack resizes the label to fit the new text.
		this.lblItems.pack();
		this.lblPages.setText("页数： "+this.nowPage+"/"+this.pages + "  ");
		this.lblPages.pack();
	}


	/**
	 * 主窗口$Composite构造器
	 */
	public PagedTableComposite(Composite parent, int style, String[] items, int[] itemsWidth, boolean forDisplay) {
		// items are the column headers and itemsWidth holds their widths by the same index. When
		// forDisplay is false, the first column is given zero width and serves only to carry the
		// row checkbox.
		super(parent, style);
		this.setLayout(new FormLayout());

		// 默认属性设置
		init();

		{
			// Every navigation button starts disabled and is enabled only by addItems.
			btnPre = new Button(this, SWT.FLAT);
			btnPre.setEnabled(false);
			btnPre.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent evt) {
					// nowPage is changed before the subclass query runs, so the subclass should
					// redraw using this same page number.
					nowPage = nowPage - 1;
					doSplitPageQuery(nowPage);
				}
			});

			FormData btnPreLData = new FormData();
			// Offsets are measured from the right edge. Each button is 65 px wide with 5 px gaps:
			// first spans -286..-221, previous -216..-151, next -146..-81 and last -76..-11.
			btnPreLData.left = new FormAttachment(100, -216);
			btnPreLData.bottom = new FormAttachment(100, -8);
			btnPreLData.top = new FormAttachment(100, -31);
			btnPreLData.right = new FormAttachment(100, -151);
			btnPre.setLayoutData(btnPreLData);
			btnPre.setText("上一页");
		}
		{
			btnNext = new Button(this, SWT.FLAT);
			btnNext.setEnabled(false);
			btnNext.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent evt) {
					nowPage = nowPage + 1;
					doSplitPageQuery(nowPage);
				}
			});

			FormData btnNextLData = new FormData();
			btnNextLData.left = new FormAttachment(100, -146);
			btnNextLData.bottom = new FormAttachment(100, -8);
			btnNextLData.top = new FormAttachment(100, -31);
			btnNextLData.right = new FormAttachment(100, -81);
			btnNext.setLayoutData(btnNextLData);
			btnNext.setText("下一页");
		}
		{
			btnLast = new Button(this, SWT.FLAT);
			btnLast.setEnabled(false);
			btnLast.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent evt) {
					// Jumps to the page count computed by initPageItems.
					nowPage = pages;
					doSplitPageQuery(nowPage);
				}
			});

			FormData btnLastLData = new FormData();
			btnLastLData.left = new FormAttachment(100, -76);
			btnLastLData.bottom = new FormAttachment(100, -8);
			btnLastLData.top = new FormAttachment(100, -31);
			btnLastLData.right = new FormAttachment(100, -11);
			btnLast.setLayoutData(btnLastLData);
			btnLast.setText("末页");
		}
		{
			// The layout data for this button is set after the table is built.
			btnFirst = new Button(this, SWT.FLAT);
			btnFirst.setEnabled(false);
			btnFirst.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent evt) {
					nowPage = 1;
					doSplitPageQuery(nowPage);
				}
			});

		}

		// 表格部分
		{
			FormData tableLData = new FormData();
			// Stops 36 px above the bottom so the table leaves room for the button row at -31..-8.
			tableLData.bottom = new FormAttachment(100, -36);
			tableLData.top = new FormAttachment(0, 5);
			tableLData.right = new FormAttachment(100, -5);
			tableLData.left = new FormAttachment(0, 5);
			// SWT.CHECK puts a checkbox in the first column of each row. SWT.SINGLE allows only
			// one row to be selected, which is separate from the checked rows.
			table = new Table(this, SWT.CHECK|SWT.SINGLE|SWT.H_SCROLL|SWT.V_SCROLL	// 显示滚动条
					| SWT.FULL_SELECTION  | SWT.BORDER);
			table.setLayoutData(tableLData);

			// 表格视图
			tableViewer = new CheckboxTableViewer(table);
			tableViewer.setLabelProvider(new TableLabelProvider());
			tableViewer.setContentProvider(new ListContentProvider());

			// 创建表格列
			int index = 0;
			// Builds one column per header, in the order the headers are given.
			for(String col : items){
				TableColumn tableColumn = new TableColumn(table, SWT.MULTI | SWT.PUSH | SWT.CHECK);
				// With forDisplay false, index 0 goes to the else branch and becomes a hidden
				// checkbox-only column.
				if((forDisplay) || index != 0){
					// A column titled "ID" keeps its text but has zero width and cannot be
					// resized, so its values remain in the row arrays without being shown.
					if("ID".equals(col)){
						tableColumn.setText(col);
						tableColumn.setWidth(0);
						tableColumn.setResizable(false);	// 不能拖动
					}else{
						tableColumn.setText(col);
						// Index 0 reaches this point only when forDisplay is true, and it gets 40
						// px.
						if(index == 0){
							tableColumn.setWidth(40);
						}
						else if( index != 0)
							if(itemsWidth == null || itemsWidth.length == 0)	// 未设置列宽
								tableColumn.setWidth(70);
							else
								tableColumn.setWidth(itemsWidth[index]);
						else
							tableColumn.pack();
					}

				}else{	// 第一列，隐藏，仅用于标记选择条记录
					tableColumn.setWidth(0);
					tableColumn.setResizable(false);	// 不能拖动
				}

				index ++;
			}
			table.setLinesVisible(true);
			table.setHeaderVisible(true);
			// widgetDefaultSelected fires on a double-click or on Enter over a row.
			table.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetDefaultSelected(SelectionEvent evt) {
					// double click
					doubleClickTable();
				}
			});

			// 鼠标按下表格时通知子类
			table.addListener(SWT.MouseDown , new Listener() {
				// Notifies the subclass on every mouse press on the table.
				public void handleEvent(Event event) {
					clickTable();
				}
			});
		}

		// Places the first-page button at the left end of the button row.
		FormData btnFirstLData = new FormData();
		btnFirstLData.left = new FormAttachment(100, -286);
		btnFirstLData.bottom = new FormAttachment(100, -8);
		btnFirstLData.top = new FormAttachment(100, -31);
		btnFirstLData.right = new FormAttachment(100, -221);
		btnFirst.setLayoutData(btnFirstLData);
		btnFirst.setText("首页");

		lblPages = new Label(this, SWT.NONE);
		FormData lblPagesLData = new FormData();
		lblPagesLData.top = new FormAttachment(100, -26);
		lblPagesLData.bottom = new FormAttachment(100, -5);
		lblPagesLData.left = new FormAttachment(0, 11);
		lblPages.setLayoutData(lblPagesLData);
		lblPages.setText("页数 0/0");

		lblItems = new Label(this, SWT.NONE);
		// The right edge of lblPages is attached to lblItems, so lblItems has to be created before
		// this attachment is set.
		lblPagesLData.right = new FormAttachment(lblItems, -5, SWT.LEFT);
		FormData lblItemsLData = new FormData();
		// lblItems ends 49 px left of the first-page button, sits level with lblPages and is 20 px
		// tall.
		lblItemsLData.right = new FormAttachment(btnFirst, -49, SWT.LEFT);
		lblItemsLData.bottom = new FormAttachment(lblPages, 20, SWT.TOP);
		lblItemsLData.top = new FormAttachment(lblPages, 0, SWT.TOP);
		lblItemsLData.left = new FormAttachment(0, 105);
		lblItems.setLayoutData(lblItemsLData);
		lblItems.setText("记录数 0/0");
	}

	/**
	 * 切换分页处理（子类实现）
	 * @param pageNo
	 */
	public abstract void doSplitPageQuery(Integer pageNo);

	/**
	 * 双击表格子处理（子类重写）
	 * 通常双击表格，显示一条记录浏览界面，点击保存后，返回表格
	 */
	public abstract void doubleClickTable();

	/**
	 * 单击表格处理（子类实现）
	 */
	public abstract void clickTable();

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * 允许子类化（关闭SWT的子类检查）
	 */
	protected void checkSubclass() {
	}

	public List<String> getColumnNames() {
		return columnNames;
	}

	/**
	 * 反选
	 */
	public void rickCheck() {
		// Flips the checked state of every row in the current input. When there is no input,
		// nothing happens.
		List<?> list = (List<?>)tableViewer.getInput();	// 强制转换
		if(list != null) {
			for(Object o : list){
				tableViewer.setChecked(o, !tableViewer.getChecked(o));
			}
		}
	}

	/**
	 * 返回所有选中记录中指定列的值
	 * @param columeIndex
	 * @return
	 */
	public List<String> showIDCheck(int columeIndex) {
		// Collects the value at columeIndex from each checked row. When no row is checked, it
		// shows a warning and returns null, so callers must test for null.
		Object[] o = tableViewer.getCheckedElements();
		if(o != null && o.length != 0) {
			List<String> list = new ArrayList<String>();
			for(Object oo : o) {
				// Checked elements that are not String[] are skipped.
				if(oo instanceof String[]) {
					String[] s = (String[])oo;
					list.add(s[columeIndex]);
				}
			}
			return list;
		}else {
			 CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", "请选择一条记录！");
			 return null;
		}
	}

	/**
	 * @return
	 */
	public List<String[]> getCheckedItem() {
		// Same as showIDCheck, but it returns the whole rows. It also warns and returns null when
		// no row is checked.
		Object[] o = tableViewer.getCheckedElements();
		if(o != null && o.length != 0) {
			List<String[]> list = new ArrayList<String[]>();
			for(Object oo : o) {
				if(oo instanceof String[]) {
					String[] s = (String[])oo;
					list.add(s);
				}
			}
			return list;
		}else {
			 CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", "请选择一条记录！");
			 return null;
		}
	}
	public void allCheck() {
		tableViewer.setAllChecked(true);
	}

	/**
	 * Counts selected rows, not checked ones.
	 */
	public int getSelectionCount() {
		return table.getSelectionCount();
	}

	public TableItem [] getSelection() {
		return table.getSelection();
	}

	/**
	 * Replaces every column through addColumns. A null or empty list leaves the existing columns
	 * as they are.
	 */
	public void setColumnNames(List<String> columnNames) {
		this.columnNames = columnNames;
		this.addColumns(this.columnNames);
	}

	public List<String[]> getItems() {
		return items;
	}

	public void setItems(List<String[]> items) {
		this.items = items;
	}

	/**
	 * These getters unbox Integer fields to long, so totalItems and startRownum must have been set
	 * by initPageItems or initItems first.
	 */
	public long getPageItems() {
		return pageItems;
	}

	public void setPageItems(Integer pageItems) {
		this.pageItems = pageItems;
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
		return totalItems;
	}

	public long getStartRownum() {
		return startRownum;
	}

	/**
	 * Disposes the existing columns, then adds movable columns, each sized to its header.
	 */
	private boolean addColumns(List<String> columnNames){
		if(columnNames == null || columnNames.size() == 0)
			return false;
		else
			this.clearColumns();

		int index = 0;	// 列索引
		for(String colName : columnNames){
			TableColumn tableColumn = new TableColumn(table, SWT.NULL);
			tableColumn.setText(colName);
			tableColumn.setToolTipText(colName);
			tableColumn.setMoveable(true);	// 列可以移动
			// Because clearColumns removed every column, index here matches the column just
			// created.
			table.getColumn(index++).pack();
		}

		return true;
	}

	/**
	 * 设置查询出的数据
	 * @param items
	 * @return
	 */
	public List<String[]> initItems(List<String[]> items) {
		// Refreshes only the page label and the row range from the current nowPage and pages.
		// lblItems is not updated. The rows are stored but not displayed.
		lblPages.setText("页数： "+nowPage+"/"+pages + "  ");
		lblPages.pack();
		this.startRownum = (nowPage - 1) * pageItems;
		this.endRownum = nowPage * pageItems;
		this.resultList = items;
		return items;
	}

	/**
	 * 设置项内容
	 * @param items
	 * @return
	 */
	private boolean addItems( List<String[]> items){
		// A null list disables every navigation button and returns false.
		if(items == null){
			btnFirst.setEnabled(false);
			btnPre.setEnabled(false);
			btnNext.setEnabled(false);
			btnLast.setEnabled(false);
			return false;
		}

		// 分页控制按钮
		if(this.pages <= 1) {
			btnFirst.setEnabled(false);
			btnPre.setEnabled(false);
			btnNext.setEnabled(false);
			btnLast.setEnabled(false);
		}else if(nowPage == 1 && pages > 1) {
			btnFirst.setEnabled(false);
			btnPre.setEnabled(false);
			btnNext.setEnabled(true);
			btnLast.setEnabled(true);
		}else if(nowPage.equals(pages) && pages > 1){
			btnFirst.setEnabled(true);
			btnPre.setEnabled(true);
			btnNext.setEnabled(false);
			btnLast.setEnabled(false);
		}else if(nowPage > 1 && nowPage < this.pages) {
			btnFirst.setEnabled(true);
			btnPre.setEnabled(true);
			btnNext.setEnabled(true);
			btnLast.setEnabled(true);
		}

	    // Replaces all rows shown in the viewer with this list.
	    tableViewer.setInput(items);

		return true;
	}

	/**
	 * 显示当前记录
	 */
	public boolean show(){

		// Displays whatever setItems stored last.
		addItems(items);

		return true;
	}

	/**
	 *
	 * @param hiddenColumns
	 */
	public void setHiddenColumns(List<String> hiddenColumns) {
		this.hiddenColumns = hiddenColumns;
		this.hiddenColumns(this.hiddenColumns);
	}

	/**
	 * 如果参数对象为空，则不需要执行隐藏
	 * @param hiddenColumns
	 * @return
	 */
	private boolean hiddenColumns(List<String> hiddenColumns) {
		// A null list changes nothing and returns false.
		if(hiddenColumns == null)
			return false;

		// 从第2列起，名称匹配的列宽度设为0，表示隐藏
		TableColumn[] cols = table.getColumns();
		for(Object o : hiddenColumns){
			String colName = o.toString();
			// Starts at index 1, so the first column is never hidden by name. Every column whose
			// header matches is given zero width.
			for(int index = 1; index < cols.length; index ++){
				if(colName.equals(cols[index].getText())){
			       cols[index].setWidth(0);
				   cols[index].setResizable(false);
				 }
			}
		}
		return true;
	}

	/**
	 * @param menu
	 */
	public void createPopUpMenu(Menu menu) {
		// The menu appears when a row is right-clicked.
		table.setMenu(menu);
	}

	/**
	 * 填充表格（将查询结果加载到表格中）
	 * @param tableComposite
	 * @return
	 * @throws IntrospectionException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	public boolean fillTable(PagedTableComposite tableComposite) throws IntrospectionException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {

		Object obj=null;
		// Copies queryTableName into this composite's tableName. It then gives this composite's
		// resultList to tableComposite and shows it, which may be a different composite.
		tableName = queryTableName;
		tableComposite.setItems(resultList);
		tableComposite.show();

		return true;
	}

    /**
	 * 清除所有列和表格记录内容
	 * @return
	 */
	public boolean clearAllColumnsAndItems() {
		// The rows are emptied before the columns are disposed, so the viewer never holds rows
		// without columns.
		tableViewer.setInput(new ArrayList<String[]>());
		this.clearColumns();
		return true;
	}

	/**
	 * 清除所有列
	 * @return
	 */
	public boolean clearColumns(){
		// Disposes each column in turn. Both branches return true.
		TableColumn[] columns = table.getColumns();
		if(columns != null){
		    for(int i = 0; i < columns.length; i++){
		       columns[i].dispose();
		    }
		    return true;
		}else{
		    return true;
		}
	}

	public Integer getNowPage() {
		return nowPage;
	}

	/**
	 * Does not refresh the labels or the buttons. The new value takes effect at the next
	 * initPageItems, initItems or show.
	 */
	public void setNowPage(int nowPage) {
		this.nowPage = nowPage;
	}

	public long getPages() {
		return pages;
	}

	@SuppressWarnings("unchecked")
	public List<String[]> getAllTableItems() {
		// Returns the list last given to the viewer: the rows from the last addItems call, or an
		// empty list after clearing.
		return (List<String[]>) tableViewer.getInput();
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

	// 表格部份 end
}
