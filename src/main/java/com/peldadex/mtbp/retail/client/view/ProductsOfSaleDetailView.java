/*
 * Builds an Eclipse E4 part that lists sales records: a query panel on top, a paged sales table,
 * and below it a detail table for the selected sale. The search button, the quick-range combo and
 * the pager all call creatViewTable. It stores the page and the query mode in fields and runs
 * showBusyIndicator under a busy cursor. That method validates the date boxes, applies the
 * employee's permission filter, counts matching sales and fetches one 50-row page through a
 * MyBatis mapper. Clicking a sales row calls salesDetailListener, which resolves the row against
 * the shared salesList from the last query and loads that sale's detail lines into the lower
 * table.
 */
package com.peldadex.mtbp.retail.client.view;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSaleMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBRule;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSale;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSaleDetail;
import com.peldadex.mtbp.retail.client.dao.model.MTRBShop;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.PagedTableComposite;
import com.peldadex.mtbp.retail.client.widgets.CheckableTablePanel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 销售详细
 */
public class ProductsOfSaleDetailView {
	/**
	 * Taken from the parent; creatViewTable hands it to BusyIndicator so the busy cursor appears
	 * on this display.
	 */
	private Display display;

	private Shell shell;

	/**
	 * 销售界面部分的TableViewer控件
	 */
	private PagedTableComposite salesTableViewer;

	/**
	 * 销售详细界面部分的TableViewer控件
	 */
	private CheckableTablePanel salesDetailTableViewer;

	/**
	 * 快速查询部分的下拉框
	 */
	private Combo simpleSelectCombo;

	/**
	 * 监听创建的第一个日期文本框，当点击后清空查询快速查询条件
	 */
	private CDateTime firstTimeText;

	/**
	 * 监听创建的第二个日期文本框，当点击后清空查询快速查询条件
	 */
	private CDateTime endTimeText;

	/**
	 * 条件查询文本框
	 */
	private Text conditionalSearchText;

	/**
	 * 按键查询
	 */
	private ActionButton conditionalSearchBtn;

	// 所有销售记录list
	private List<MTRBSale> salesList;

	// 某条销售详细记录list，用于查询销售详细记录
	private List<MTRBSaleDetail> salesDetailList;

	/**
	 * Rows last built by salesDetailBuildColumnText for the selected sale, or null when that sale
	 * had no detail lines; exposed through getResultList and setResultList.
	 */
	private List<String[]> resultList;

	/**
	 * Page number, kept with openType ("button" or "simpleSelect") so the Runnable in
	 * creatViewTable can read both when it runs, instead of the method's parameters.
	 */
	private Integer nowPage;

	private String openType;

	/**
	 * E4 injects the parent Composite. The constructor builds a FormLayout panel inset 10 px on
	 * each side, then creates the query panel, the sales table and the detail table in that order.
	 * The query listeners use both tables, and they only fire after construction has finished.
	 */
	@Inject
	public ProductsOfSaleDetailView(Composite parent) {
		display = parent.getDisplay();
		shell = parent.getShell();
		final Composite layoutComposite = new Composite(parent, SWT.NONE);
		layoutComposite.setLayout(new FormLayout());
		FormData layoutCompositeFormData = new FormData();
		layoutCompositeFormData.right = new FormAttachment(100, -10);
		layoutCompositeFormData.bottom = new FormAttachment(100, 0);
		layoutCompositeFormData.top = new FormAttachment(0, 0);
		layoutCompositeFormData.left = new FormAttachment(0, 10);
		layoutComposite.setLayoutData(layoutCompositeFormData);
		createQuery(layoutComposite);
		createSalesTableViewer(layoutComposite);
		createSalesDetailTableViewer(layoutComposite);
	}

	/**
	 * Builds the paged sales table as an anonymous subclass whose hooks tie paging and row clicks
	 * back to this view.
	 */
	private void createSalesTableViewer(Composite parent) {
		salesTableViewer =
				new PagedTableComposite(parent, SWT.NONE, getLayoutSalesFieldNames(),
						getLayoutSalesFieldWidths(), false) {

					// The pager calls this with the requested page number. The query reruns in
					// "button" mode, so it uses whatever the date boxes and the condition text
					// hold at that moment.
					public void doSplitPageQuery(Integer i) {
						creatViewTable(i, "button");
					}

					@Override
					public void doubleClickTable() {
					}

					@Override
					public void clickTable() {
						// The table takes focus before the detail lookup, which reads the selected
						// row from this table.
						salesTableViewer.getTable().forceFocus();
						salesDetailListener(1);
					}
				};

		FormData salesFormData = new FormData();
		salesFormData.top = new FormAttachment(parent, 70);
		// The sales table ends at 65% of the height, and the detail table starts at the same 65%
		// mark, so the two split the space between them.
		salesFormData.bottom = new FormAttachment(65, -5);
		salesFormData.left = new FormAttachment(0, 3);
		salesFormData.right = new FormAttachment(100, -2);
		salesTableViewer.setLayoutData(salesFormData);

		// Column 0 carries saleId so that salesDetailListener can read it back from the selected
		// row. It is hidden from the user.
		List<String> hiddenColumns = new ArrayList<String>();
		hiddenColumns.add("saleId");
		salesTableViewer.setHiddenColumns(hiddenColumns);
	}

	/**
	 * The header order must match, index by index, the row arrays built in salesBuildColumnText.
	 * There are nine columns, with saleId first.
	 */
	private String[] getLayoutSalesFieldNames() {
		String[] token =
				new String[] {"saleId", "销售单号", "销售金额", "销售数量", "会员卡号", "本次积分", "付款方式",
						"营业员", "销售时间"};
		return token;
	}

	public int[] getLayoutSalesFieldWidths() {
		// Index 0 stays 0, the width of the hidden saleId column. The length of 9 matches the
		// header count.
		int[] layoutSalesFieldWidths = new int[9];
		layoutSalesFieldWidths[1] = 180;
		layoutSalesFieldWidths[2] = 110;
		layoutSalesFieldWidths[3] = 110;
		layoutSalesFieldWidths[4] = 160;
		layoutSalesFieldWidths[5] = 110;
		layoutSalesFieldWidths[6] = 90;
		layoutSalesFieldWidths[7] = 140;
		layoutSalesFieldWidths[8] = 160;
		return layoutSalesFieldWidths;
	}

	private void createQuery(Composite parent) {
		final CLabel queryLabel = new CLabel(parent, SWT.SHADOW_ETCHED_OUT);
		FormData queryLabelFormData = new FormData();
		queryLabelFormData.top = new FormAttachment(0, 5);
		queryLabelFormData.bottom = new FormAttachment(0, 20);
		queryLabelFormData.left = new FormAttachment(0, 8);
		queryLabelFormData.right = new FormAttachment(100, -8);
		queryLabel.setLayoutData(queryLabelFormData);
		// Heading text comes from the properties bundle. The CSS id lets the E4 theme style it as
		// a table label.
		queryLabel.setText(PropertiesUtil.getString("ProductsOfSaleDetailView.condition"));
		queryLabel.setData("org.eclipse.e4.ui.css.id", "TableLabel");

		final Composite queryComposite = new Composite(parent, SWT.BORDER);
		queryComposite.setBackground(new Color(null, 224, 238, 224));
		queryComposite.setLayout(new FormLayout());
		FormData queryCompositeFormData = new FormData();
		queryCompositeFormData.right = new FormAttachment(100, -7);
		queryCompositeFormData.bottom = new FormAttachment(queryLabel, 55, SWT.BOTTOM);
		queryCompositeFormData.top = new FormAttachment(queryLabel, 0, SWT.TOP);
		queryCompositeFormData.left = new FormAttachment(0, 8);
		queryComposite.setLayoutData(queryCompositeFormData);

		// 销售时间：
		final Label timeLabel = new Label(queryComposite, SWT.NONE);
		timeLabel.setText(PropertiesUtil.getString("ProductsOfSaleDetailView.timeLabel"));
		FormData timeLabelFormData = new FormData();
		timeLabelFormData.top = new FormAttachment(0, 35);
		timeLabelFormData.right = new FormAttachment(0, 55);
		timeLabelFormData.left = new FormAttachment(0, 20);
		timeLabel.setLayoutData(timeLabelFormData);

		firstTimeText = new CDateTime(queryComposite, 4227075);
		firstTimeText.setNullText(PropertiesUtil.getString("ProductsOfSaleDetailView.expireDateTime"));
		FormData firstTimeTextFormData = new FormData();
		// 13 << 2 is 52, so the box spans 30 to 52 px, the same vertical band as the quick-search
		// combo.
		firstTimeTextFormData.bottom = new FormAttachment(0, (int)13 << 2);
		firstTimeTextFormData.right = new FormAttachment(19, 0);
		firstTimeTextFormData.top = new FormAttachment(0, 30);
		firstTimeTextFormData.left = new FormAttachment(timeLabel, 5, SWT.DEFAULT);
		firstTimeText.setLayoutData(firstTimeTextFormData);
		firstTimeText.setFocus();
		// Pressing the mouse in the start box resets the pager to zero rows. Releasing it sets the
		// quick-search combo back to its placeholder, so a manually edited range is not shown as a
		// quick range. Combo.select fires no selection event, so no query runs here.
		firstTimeText.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
				simpleSelectCombo.select(0);
			}

			@Override
			public void mouseDown(MouseEvent e) {
				salesTableViewer.initPageItems(0, 0);
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {

			}

		});

		// ~
		Label lable = new Label(queryComposite, SWT.NONE);
		lable.setText("~");
		FormData labelFormData = new FormData();
		labelFormData.top = new FormAttachment(0, 35);
		labelFormData.right = new FormAttachment(firstTimeText, 20, SWT.RIGHT);
		labelFormData.left = new FormAttachment(firstTimeText, 10, SWT.RIGHT);
		lable.setLayoutData(labelFormData);

		// 创建第二个日期文本框
		endTimeText = new CDateTime(queryComposite, 4227075);
		endTimeText.setNullText(PropertiesUtil.getString("ProductsOfSaleDetailView.expireDateTime"));
		FormData endTimeTextFormData = new FormData();
		endTimeTextFormData.bottom = new FormAttachment(0, (int)13 << 2);
		endTimeTextFormData.right = new FormAttachment(34, 0);
		endTimeTextFormData.top = new FormAttachment(0, 30);
		endTimeTextFormData.left = new FormAttachment(lable, 6, SWT.RIGHT);
		endTimeText.setLayoutData(endTimeTextFormData);
		// Same behaviour as the start box: it resets the pager and returns the combo to its
		// placeholder.
		endTimeText.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
				simpleSelectCombo.select(0);
			}

			@Override
			public void mouseDown(MouseEvent e) {
				salesTableViewer.initPageItems(0, 0);
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {

			}

		});

		// 条件查询：
		Label conditionalSearchLabel = new Label(queryComposite, SWT.NONE);
		conditionalSearchLabel.setText(PropertiesUtil
				.getString("ProductsOfSaleDetailView.conditionLabel"));
		FormData conditionalSearchLabelFormData = new FormData();
		conditionalSearchLabelFormData.top = new FormAttachment(0, 35);
		conditionalSearchLabelFormData.right = new FormAttachment(endTimeText, 140, SWT.RIGHT);
		conditionalSearchLabelFormData.left = new FormAttachment(endTimeText, 10, SWT.RIGHT);
		conditionalSearchLabel.setLayoutData(conditionalSearchLabelFormData);

		conditionalSearchText = new Text(queryComposite, SWT.BORDER);
		FormData conditionalSearchTextFormData = new FormData();
		conditionalSearchTextFormData.top = new FormAttachment(0, 30);
		conditionalSearchTextFormData.bottom = new FormAttachment(0, 50);
		conditionalSearchTextFormData.right = new FormAttachment(65, 0);
		conditionalSearchTextFormData.left =
				new FormAttachment(conditionalSearchLabel, 10, SWT.RIGHT);
		conditionalSearchText.setLayoutData(conditionalSearchTextFormData);
		conditionalSearchText.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {

			}

			@Override
			public void mouseDown(MouseEvent e) {

			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {

			}

		});

		// 快速查询：
		Label quickSearchLabel = new Label(queryComposite, SWT.NONE);
		quickSearchLabel.setText(PropertiesUtil
				.getString("ProductsOfSaleDetailView.quickSearchLabel"));
		FormData quickSearchLabelFormData = new FormData();
		quickSearchLabelFormData.top = new FormAttachment(0, 35);
		quickSearchLabelFormData.right =
				new FormAttachment(conditionalSearchText, 65, SWT.RIGHT);
		quickSearchLabelFormData.left = new FormAttachment(conditionalSearchText, 10, SWT.RIGHT);
		quickSearchLabel.setLayoutData(quickSearchLabelFormData);

		// 创建下拉框
		simpleSelectCombo = new Combo(queryComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		FormData simpleSelectComboFormData = new FormData();
		simpleSelectComboFormData.top = new FormAttachment(0, 30);
		simpleSelectComboFormData.bottom = new FormAttachment(0, 52);
		simpleSelectComboFormData.right = new FormAttachment(85, 0);
		simpleSelectComboFormData.left = new FormAttachment(quickSearchLabel, 10, SWT.RIGHT);
		simpleSelectCombo.setLayoutData(simpleSelectComboFormData);
		// 下拉选项，序号对应快速查询类型
		simpleSelectCombo.add("----请选择----");
		simpleSelectCombo.setData("0", 'g');
		simpleSelectCombo.add("显示当天 ");
		simpleSelectCombo.setData("1", 'a');
		simpleSelectCombo.add("显示昨天 ");
		simpleSelectCombo.setData("2", 'b');
		simpleSelectCombo.add("显示当月 ");
		simpleSelectCombo.setData("3", 'c');
		simpleSelectCombo.add("显示上月 ");
		simpleSelectCombo.setData("4", 'd');
		simpleSelectCombo.add("显示当年 ");
		simpleSelectCombo.setData("5", 'e');
		simpleSelectCombo.select(0);

		// On a selection, both date boxes first get whatever CommonUtil.getDateTime returns for an
		// empty string. Then the chosen range is filled in and queried. Exceptions are only
		// printed.
		simpleSelectCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				firstTimeText.setSelection(CommonUtil.getDateTime(""));
				endTimeText.setSelection(CommonUtil.getDateTime(""));
				try {
					quickSearchSelectQueryTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		conditionalSearchBtn = new ActionButton(queryComposite, "search");
		FormData conditionalSearchBtnFormData = new FormData();
		// 7 << 2 is 28, so the button's top sits 2 px above the 30 px top of the other fields.
		conditionalSearchBtnFormData.top = new FormAttachment(0, (int)7 << 2);
		conditionalSearchBtnFormData.bottom = new FormAttachment(0, 50);
		conditionalSearchBtnFormData.right =
				new FormAttachment(simpleSelectCombo, 82, SWT.RIGHT);
		conditionalSearchBtnFormData.left =
				new FormAttachment(simpleSelectCombo, 10, SWT.RIGHT);
		conditionalSearchBtn.setLayoutData(conditionalSearchBtnFormData);
		// Search loads page 1 of a "button" query and then empties the detail table, because the
		// detail shown before belongs to a sale that may no longer be listed. A failure shows the
		// system-error warning.
		conditionalSearchBtn.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				try {
					creatViewTable(1, "button");
					// 当点击查询后，将销售详细的表格清空
					salesDetailTableViewer.initTableView(salesDetailTableViewer);
				} catch (Exception e1) {

					CommonUtil.showWarnMessage(8, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
					e1.printStackTrace();
					return;
				}
			}

		});
	}

	/**
	 * Converts the combo selection into a range around the current local date and writes it into
	 * both boxes as yyyy-MM-dd through CommonUtil.getDateTime. It then runs page 1 of a
	 * "simpleSelect" query and empties the detail table. When the selection has no mapped data,
	 * for example index -1 with nothing selected, nothing happens.
	 */
	private void quickSearchSelectQueryTime() throws Exception {
		Calendar cuCalendar = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Integer i = simpleSelectCombo.getSelectionIndex();
		if (simpleSelectCombo.getData(i.toString()) != null) {
			Character c = (Character)simpleSelectCombo.getData(i.toString());
			switch (c) {
			case 'a':
				firstTimeText.setSelection(CommonUtil.getDateTime(df.format(cuCalendar.getTime())));
				endTimeText.setSelection(CommonUtil.getDateTime(df.format(cuCalendar.getTime())));
				salesTableViewer.initPageItems(0, 0);
				creatViewTable(1, "simpleSelect");
				salesDetailTableViewer.initTableView(salesDetailTableViewer);
				break;
			case 'b':
				// Calendar.add rolls across month and year, so on the 1st of a month both boxes
				// get the last day of the previous month.
				cuCalendar.add(Calendar.DATE, -1);
				firstTimeText.setSelection(CommonUtil.getDateTime(df.format(cuCalendar.getTime())));
				endTimeText.setSelection(CommonUtil.getDateTime(df.format(cuCalendar.getTime())));
				salesTableViewer.initPageItems(0, 0);
				creatViewTable(1, "simpleSelect");
				salesDetailTableViewer.initTableView(salesDetailTableViewer);
				break;
			case 'c':
				// The end box is filled before the day is set to 1, because cuCalendar is changed
				// in place. Swapping these two steps would put day 1 in both boxes.
				endTimeText.setSelection(CommonUtil.getDateTime(df.format(cuCalendar.getTime())));
				cuCalendar.set(Calendar.DATE, 1);
				firstTimeText.setSelection(CommonUtil.getDateTime(df.format(cuCalendar.getTime())));
				salesTableViewer.initPageItems(0, 0);
				creatViewTable(1, "simpleSelect");
				salesDetailTableViewer.initTableView(salesDetailTableViewer);
				break;
			case 'd':
				// The month is stepped back first; Calendar.add clamps the day (the 31st going
				// into a 30-day month becomes the 30th), and setting day 1 right after makes that
				// harmless. getActualMaximum then gives that month's length. For example, from the
				// 15th the range becomes day 1 to day 30 of the previous month when it has 30
				// days.
				cuCalendar.add(Calendar.MONTH, -1);
				cuCalendar.set(Calendar.DATE, 1);
				firstTimeText.setSelection(CommonUtil.getDateTime(df.format(cuCalendar.getTime())));
				cuCalendar.set(Calendar.DATE, cuCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				endTimeText.setSelection(CommonUtil.getDateTime(df.format(cuCalendar.getTime())));
				salesTableViewer.initPageItems(0, 0);
				salesTableViewer.initTableView(salesTableViewer);
				creatViewTable(1, "simpleSelect");
				salesDetailTableViewer.initTableView(salesDetailTableViewer);
				break;
			case 'e':
				// The end is today. Then set(year, 0, 1) moves to month 0, day 1 of the same year
				// for the start.
				endTimeText.setSelection(CommonUtil.getDateTime(df.format(cuCalendar.getTime())));
				cuCalendar.set(cuCalendar.get(Calendar.YEAR), 0, 1);
				firstTimeText.setSelection(CommonUtil.getDateTime(df.format(cuCalendar.getTime())));
				creatViewTable(1, "simpleSelect");
				salesDetailTableViewer.initTableView(salesDetailTableViewer);
				break;
			case 'g':
				// The placeholder item clears the pager and both tables without querying.
				salesTableViewer.initPageItems(0, 0);
				salesTableViewer.initTableView(salesTableViewer);
				salesDetailTableViewer.initTableView(salesDetailTableViewer);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs one sales query. i is the page passed to initPageItems, and s chooses the validation
	 * rules. The sales table is cleared first, so every early return below leaves it empty after a
	 * warning.
	 */
	private void showBusyIndicator(Integer i, String s) {

		// 清空销售记录的tablemodel
		this.salesTableViewer.initTableView(salesTableViewer);
		// 日期文本框的解析格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		// The CDateTime text is parsed with the pattern above. Any other display format makes the
		// parse fail with the format-error warning.
		SqlSession sqlSession = null;
		MTRBSale sale = new MTRBSale();
		Date firstTime = null;
		Date lasttime = null;

		// In "button" mode the date range is optional. If either box is set, the other must be set
		// too, and the start must not come after the end.
		if ("button".equals(s)) {

			/**
			 * 按条件查询
			 */
			if (StringUtils.isNotBlank(conditionalSearchText.getText()))
				sale.setCheckCondition(conditionalSearchText.getText());

			/**
			 * 进行第一个时间框的效验
			 */
			// 是否选择了日期
			if (StringUtils.isNotBlank(firstTimeText.getText())
					&& !firstTimeText.getText().equals("<请选择日期>")) {
				// Text equal to the "<请选择日期>" placeholder counts as no date, the same as blank
				// text.
				String firstTimeStr = firstTimeText.getText();
				try {
					// 将CDateTiem中的String类型的转换成date类型
					firstTime = sdf.parse(firstTimeStr);
					sale.setStartSearchTime(firstTime);
				} catch (ParseException e) {
					e.printStackTrace();
					CommonUtil.showWarnMessage(2, "错误",
							PropertiesUtil.getString("ProductsOfSaleDetailView.formateError"));
					return;
				}
				// 只有第一个日期框选择，而第二个日期框没有选择
				if (StringUtils.isBlank(endTimeText.getText())
						|| endTimeText.getText().equals("<请选择日期>")) {
					// The start has already been set on sale, but this return means no query is
					// run.
					CommonUtil.showWarnMessage(2, "错误",
							PropertiesUtil.getString("ProductsOfSaleDetailView.endTineError"));
					return;
				}

			}
			/**
			 * 进行第二个时间框的效验
			 */
			// 是否选择了日期框
			if (StringUtils.isNotBlank(endTimeText.getText())
					&& !endTimeText.getText().equals("<请选择日期>")) {
				String lastTimeStr = endTimeText.getText();
				try {
					lasttime = sdf.parse(lastTimeStr);
				} catch (ParseException e) {
					e.printStackTrace();
					CommonUtil.showWarnMessage(2, "错误",
							PropertiesUtil.getString("ProductsOfSaleDetailView.formateError"));
					return;
				}
				// 结束日期取当天 23:59:59
				Long longLastTime = lasttime.getTime() + 23 * 60 * 60 * 1000
						+ 59 * 60 * 1000
						+ 59 * 1000;
				// 23 h 59 min 59 s is 86,399,000 ms added to the parsed midnight, so an end date
				// covers sales through 23:59:59 of that day. For example, day 10 at 00:00 becomes
				// day 10 at 23:59:59.
				lasttime = new Date(longLastTime);
				sale.setEndSearchTime(lasttime);
				// 只有第二个日期框选择，而第一个日期框没有选择
				if (StringUtils.isBlank(firstTimeText.getText())
						|| firstTimeText.getText().equals("<请选择日期>")) {
					CommonUtil.showWarnMessage(2, "错误",
							PropertiesUtil.getString("ProductsOfSaleDetailView.startTineError"));
					return;
				}
			}
			// 判断日期的前后问题是否冲突
			if (lasttime != null && firstTime != null
					&& lasttime.getTime() < firstTime.getTime()) {
				// This check runs after the end has been extended, so equal start and end dates
				// pass: the end is then 86,399,000 ms after the start.
				CommonUtil.showWarnMessage(2, "错误",
						PropertiesUtil.getString("ProductsOfSaleDetailView.searchTimeError"));
				return;
			}

		} else if ("simpleSelect".equalsIgnoreCase(s)) {
			// 如果选择了开始日期文本框
			if (StringUtils.isNotBlank(firstTimeText.getText())) {
				// In "simpleSelect" mode each box is applied on its own, with no pairing or order
				// check, because quickSearchSelectQueryTime fills both boxes from one calendar.
				// The condition text is applied here too.
				String fristTimeStr = firstTimeText.getText();
				Date firstTime1 = null;
				try {
					firstTime1 = sdf.parse(fristTimeStr);

				} catch (ParseException e) {
					CommonUtil.showWarnMessage(2, "错误",
							PropertiesUtil.getString("ProductsOfSaleDetailView.formateError"));
					e.printStackTrace();
					return;
				}
				sale.setStartSearchTime(firstTime1);

			}

			if (StringUtils.isNotBlank(endTimeText.getText())) {
				String lastTimeStr = endTimeText.getText();
				Date lastTime = null;
				try {
					lastTime = sdf.parse(lastTimeStr);
				} catch (ParseException e) {
					e.printStackTrace();
					CommonUtil.showWarnMessage(2, "错误",
							PropertiesUtil.getString("ProductsOfSaleDetailView.formateError"));
					return;
				}
				// 结束日期取当天 23:59:59
				Long longLastTime = lastTime.getTime() + 23 * 60 * 60 * 1000
						+ 59 * 60 * 1000
						+ 59 * 1000;
				lastTime = new Date(longLastTime);
				sale.setEndSearchTime(lastTime);
			}

			if (StringUtils.isNotBlank(conditionalSearchText.getText())) {
				sale.setCheckCondition(conditionalSearchText.getText());
			}

		}
		/**
		 * 权限过滤，查看该员工的权限
		 */
		boolean flag = false;
		// The first rule named RULE_SALE_ALL or RULE_SALE_SELF decides, and later rules are not
		// read. With neither rule present the flag stays false, so the employee sees only their
		// own sales.
		for (MTRBRule r : InformationHelperUtil.getEmployee().getRuleList()) {
			if ("RULE_SALE_ALL".equals(r.getRuleName())) {
				flag = true;
				break;
			} else if ("RULE_SALE_SELF".equals(r.getRuleName())) {
				flag = false;
				break;
			}
		}
		sale.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
		// The shop filter uses the first entry of the employee's shop list. An empty list makes
		// get(0) throw IndexOutOfBoundsException.
		sale.setShopId(((MTRBShop) InformationHelperUtil.getEmployee().getShopList().get(0)).getShopId());
		sqlSession = SessionFactoryHolder.getSessionFactory().openSession();
		MTRBSaleMapper saleMapper = sqlSession.getMapper(MTRBSaleMapper.class);
		if (!flag) {
			// Without the all-sales rule, results are further limited to this employee's user id.
			sale.setSaleUserId(InformationHelperUtil.getEmployee().getUserId());
		}

		/**
		 * 查询数据库，条件是公司ID和门店ID，员工根据权限进行查询
		 */
		try {
			// The count comes first, because initPageItems needs the total to place page i, and
			// getStartRownum is only read after it.
			Integer count = saleMapper.statisticsCount(sale);
			// Reset here so that a failed or zero-count query leaves null and reaches the clearing
			// branch below.
			salesList = null;
			salesTableViewer.initPageItems(count, i);
			if (count != 0) {
				Map sqlParamsMap = new HashMap();
				// The page size sent to the mapper is fixed at 50 rows. startIndex is the pager's
				// first row for the requested page.
				sqlParamsMap.put("pageRow", 50);
				sqlParamsMap.put("startIndex", salesTableViewer.getStartRownum());
				sqlParamsMap.put("sale", sale);
				this.salesList = saleMapper.selectSaleInfo(sqlParamsMap);

			}

		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showWarnMessage(8, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		}finally {
			if(sqlSession != null){
				sqlSession.close();
			}
		}

		/**
		 * 如果salesList集合为空，则清空详细表，但同时销售记录一栏也应该清空
		 */
		if (salesList == null || salesList.size() == 0) {
			salesDetailTableViewer.initTableView(salesDetailTableViewer);
			salesTableViewer.initPageItems(0, 0);
			return;
		}

		// Rows are built in header order, handed to the table, then rendered by fillTable.
		List<String[]> input = salesBuildColumnText(salesList);
		salesTableViewer.initItems(input);
		try {
			salesTableViewer.fillTable(salesTableViewer);
		} catch (Exception e1) {
			e1.printStackTrace();
			CommonUtil.showWarnMessage(8, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
			return;
		}
		// 默认第一行被选中
		salesTableViewer.getTable().forceFocus();
		// Highlights the first row of the new page.
		salesTableViewer.getTable().setSelection(0);

		sqlSession.close();
	}

	/**
	 * Stores the page and mode in fields, then runs showBusyIndicator on the calling UI thread
	 * while SWT shows a busy cursor. BusyIndicator.showWhile returns only after the query has
	 * finished.
	 */
	private void creatViewTable(Integer i, String s) {
		this.nowPage = i;
		this.openType = s;
		BusyIndicator.showWhile(display, new Runnable() {

			@Override
			public void run() {
				showBusyIndicator(nowPage, openType);
			}

		});

	}

	/**
	 * 产生销售详细记录的表格
	 * 
	 * @param parent
	 */
	private void createSalesDetailTableViewer(Composite parent) {
		// Detail table for the selected sale. Double-clicking a row does nothing.
		salesDetailTableViewer =
				new CheckableTablePanel(parent, SWT.NONE, getLayoutSalesDetailFieldNames(),
						getLayoutSalesDetailFieldWidths(), false) {

					@Override
					public void doubleClickTable() {

					}
				};
		FormData salesDetailFormData = new FormData();
		// Starts at the 65% mark where the sales table ends and runs to 5 px above the bottom.
		salesDetailFormData.top = new FormAttachment(65, 0);
		salesDetailFormData.bottom = new FormAttachment(100, -5);
		salesDetailFormData.left = new FormAttachment(0, 3);
		salesDetailFormData.right = new FormAttachment(100, -3);
		salesDetailTableViewer.setLayoutData(salesDetailFormData);
		// saleId is hidden here as in the sales table. The rows still carry it in column 0.
		List<String> hiddenColumns = new ArrayList<String>();
		hiddenColumns.add("saleId");
		salesDetailTableViewer.setHiddenColumns(hiddenColumns);
	}

	/**
	 * 销售详细表头显示
	 * 
	 * @return
	 */
	private String[] getLayoutSalesDetailFieldNames() {
		// Eleven headers whose order must match the arrays built in salesDetailBuildColumnText.
		String[] provideFieldNames =
				new String[] {"saleId", "店内码", "商品名称", "商品类别", "单位", "数量", "商品折扣", "销售价",
						"小计", "营业员", "销售区分"};
		return provideFieldNames;
	}

	/**
	 * 销售详细表头长度设置
	 * 
	 * @return
	 */
	public int[] getLayoutSalesDetailFieldWidths() {
		// Index 0 stays 0 for the hidden saleId column. The length of 11 matches the header count.
		int[] layoutSalesDetailFieldWidths = new int[11];
		layoutSalesDetailFieldWidths[1] = 140;
		layoutSalesDetailFieldWidths[2] = 160;
		layoutSalesDetailFieldWidths[3] = 90;
		layoutSalesDetailFieldWidths[4] = 90;
		layoutSalesDetailFieldWidths[5] = 90;
		layoutSalesDetailFieldWidths[6] = 90;
		layoutSalesDetailFieldWidths[7] = 100;
		layoutSalesDetailFieldWidths[8] = 100;
		layoutSalesDetailFieldWidths[9] = 120;
		layoutSalesDetailFieldWidths[10] = 100;
		return layoutSalesDetailFieldWidths;
	}

	/**
	 * 将查询的结果插入到List<String[]>中
	 * 
	 * @param saleDetailList
	 * @return
	 */
	public List<String[]> salesDetailBuildColumnText(List<MTRBSaleDetail> saleDetailList) {
		// A null or empty list shows a warning and returns null. salesDetailListener passes that
		// null on to initItems and stores it in resultList.
		if (saleDetailList == null || saleDetailList.size() == 0) {
			CommonUtil.showWarnMessage(72, "警告",
					PropertiesUtil.getString("ProductsOfSaleDetailView.noSaleDetail"));
			return null;
		}
		List<String[]> input = new ArrayList<String[]>();
		for (int i = 0; i < saleDetailList.size(); i++) {
			// A missing category name is shown as an empty cell.
			String categoryNames = saleDetailList.get(i).getCategoryName();
			if (categoryNames == null || categoryNames == "") {
				categoryNames = "";
			}
			// The discount goes through intValue, so any fraction is dropped: 9.5 shows as "9".
			// Prices and amounts use CommonUtil.BigDecimalToString.
			input.add(new String[] {saleDetailList.get(i).getSaleId() + "",
					saleDetailList.get(i).getStoreBarcode(), saleDetailList.get(i).getProductName(),
					categoryNames, saleDetailList.get(i).getUnitName(),
					saleDetailList.get(i).getSaleCount() + "",
					saleDetailList.get(i).getDiscount().intValue() + "",
					CommonUtil.BigDecimalToString(saleDetailList.get(i).getSalePrice()),
					CommonUtil.BigDecimalToString(saleDetailList.get(i).getSaleAmount()),
					saleDetailList.get(i).getUserName(), saleDetailList.get(i).getSaleCdName()});
		}
		return input;
	}

	/**
	 * 选中某条销售记录后的销售详细部分
	 * 
	 * @param i
	 */
	private void salesDetailListener(Integer i) {

		// 销售记录部分被选中的TableItem
		TableItem[] item = salesTableViewer.getSelection();

		// Nothing is selected, so there is nothing to load. Otherwise the detail comes from one
		// new SqlSession: a count, then one query that returns the sale together with its detail
		// lines.
		if (item.length == 0 || item == null) {
			return;
		}
		Long longSaleId = 0L;
		// MTRBSale对象
		MTRBSale selectedSale = null;
		// Reads the hidden saleId from column 0 of the first selected row. The row is then matched
		// against salesList, so only rows from the latest query can be resolved. Anything else
		// gives the no-record warning.
		String saleIdStr = item[0].getText(0);
		longSaleId = CommonUtil.stringToLong(saleIdStr);
		for (MTRBSale s : salesList) {
			if (s.getSaleId().equals(longSaleId)) {
				selectedSale = s;
				break;
			}
		}
		if (selectedSale == null) {
			CommonUtil.showWarnMessage(2, "错误",
					PropertiesUtil.getString("ProductsOfSaleDetailView.noRecord"));
			return;
		}
		// Cleared before querying, so a zero count or an error leaves the detail table empty
		// instead of showing the previous sale.
		this.salesDetailTableViewer.initTableView(salesDetailTableViewer);
		SqlSession sqlSession = SessionFactoryHolder.getSessionFactory().openSession();
		MTRBSaleMapper saleMapper = sqlSession.getMapper(MTRBSaleMapper.class);

		/**
		 * 查询销售详细记录的条数
		 */
		int saleDetailCount = saleMapper.selectSaleDetailCount(selectedSale);
		// The detail pager is set from the count in both branches. A zero count closes the session
		// and stops before the detail query.
		if (saleDetailCount > 0) {
			this.salesDetailTableViewer.initPageItems(saleDetailCount, 1);
		} else {
			this.salesDetailTableViewer.initPageItems(saleDetailCount, 1);
			sqlSession.close();
			return;
		}

		// 参数对象
		MTRBSaleDetail saleDetail = new MTRBSaleDetail();
		// The parameter object carries only the sale id. The mapper receives it together with the
		// selected sale in one map.
		saleDetail.setSaleId(selectedSale.getSaleId());
		/**
		 * 查询销售详细记录
		 */
		MTRBSale sale = new MTRBSale();
		if (saleDetailCount != 0) {
			Map sqlParamsMap = new HashMap();
			sqlParamsMap.put("selectedSale", selectedSale);
			sqlParamsMap.put("saleDetail", saleDetail);
			try {
				// Returns one MTRBSale whose detail list holds the lines. The finally block closes
				// the session on both the success and the failure path.
				sale = saleMapper.selectSaleDetailInfo(sqlParamsMap);
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtil.showWarnMessage(8, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
				return;
			}finally {
				if(sqlSession != null){
					sqlSession.close();
					sqlSession = null;
				}
			}
		}
		/**
		 * 显示销售详细记录
		 */
		if (sale == null) {
			CommonUtil.showWarnMessage(2, "错误",
					PropertiesUtil.getString("ProductsOfSaleDetailView.noSaleDetail"));
			return;

		} else {
			// salesDetailList and resultList keep the last loaded detail. resultList becomes null
			// when that list was empty.
			salesDetailList = sale.getSaleDetailList();
			resultList = salesDetailBuildColumnText(salesDetailList);
			salesDetailTableViewer.initItems(resultList);
			try {
				salesDetailTableViewer.fillTable(salesDetailTableViewer);
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtil.showWarnMessage(8, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
			}
		}

	}

	/**
	 * E4 calls this when the part gets focus. The body is empty.
	 */
	@Focus
	public void setFocus() {
	}

	public List<String[]> getResultList() {
		return resultList;
	}

	public void setResultList(List<String[]> resultList) {
		this.resultList = resultList;
	}

	/**
	 * 实现销售记录表内容的组装
	 * 
	 * @param salesList
	 */
	public List<String[]> salesBuildColumnText(List<MTRBSale> salesList) {
		// Builds one row per sale in header order. The sale time is formatted to the second, as
		// yyyy-MM-dd HH:mm:ss.
		List<String[]> input = new ArrayList<String[]>();
		// 定义时间格式的显示
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < salesList.size(); i++) {
			MTRBSale sale = salesList.get(i);
			String cardId = salesList.get(i).getCardId();

			// A card id that is null, empty or "0" is shown blank, so a sale without a member card
			// shows no card number.
			if (cardId == null || cardId == "" || cardId.equals("0")) {
				cardId = "";
			}
			input.add(new String[] {sale.getSaleId() + "", sale.getReceiptNo(),
					CommonUtil.BigDecimalToString(sale.getSaleAmount()), sale.getSaleCount() + "",
					cardId, sale.getSalePoints() + "", sale.getConstantValue(),
					sale.getSaleUserName(), sdf.format(sale.getSaleTime().getTime())});
		}
		return input;
	}

}
