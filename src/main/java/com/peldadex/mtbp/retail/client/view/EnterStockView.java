/*
 * Shows a filterable, paged history of stock-entry records. The constructor builds a query row
 * (product name, category, start and end time, search button) above a PagedTableComposite. The
 * search button and the table's pager both call searchResult. searchResult turns the filters into
 * an MTRBEnterStock example, asks the mapper for a total count and then for one 50-row page, and
 * stores those rows in enterStockList. buildColumnText then flattens the list into string rows
 * whose order must match the column names and widths.
 */
package com.peldadex.mtbp.retail.client.view;

import com.peldadex.mtbp.retail.client.common.business.SearchListCombo;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBCategoryMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBEnterStockMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEnterStock;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.PagedTableComposite;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EnterStockView {
	private Display display;
	private Shell shell;

	/**
	 * Created in createTablePart. Both the search button and page changes end up in searchResult
	 * through it.
	 */
	private PagedTableComposite tableViewer;

	private Text productNameText;
	private SearchListCombo categoryCombo;
	// 操作开始时间
	private CDateTime startDateTimeText;
	// 操作结束时间
	private CDateTime endDateTimeText;
	/**
	 * Holds only the rows of the current page. It is reset to null before each query, so a
	 * zero-count search leaves no stale rows for buildColumnText.
	 */
	private List<MTRBEnterStock> enterStockList;

	@Inject
	public EnterStockView(final Composite parent) {
		this.display = parent.getDisplay();
		this.shell = parent.getShell();
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FormLayout());
		composite.setData("org.eclipse.e4.ui.css.id", "viewStyle");
		// The query row comes first: its controls end at y=50/51, and the table's top offset of 56
		// sits just below them.
		createQueryPart(composite);
		createTablePart(composite);
	}

	private void searchResult(Integer startIndex) {
		tableViewer.initTableView(tableViewer);
		// One session per search, closed in the finally block whether the queries succeed or
		// throw.
		SqlSession sqlSession = SessionFactoryHolder.getSessionFactory().openSession();
		try {
			MTRBEnterStockMapper mapper = sqlSession
					.getMapper(MTRBEnterStockMapper.class);

			MTRBEnterStock enterStock = new MTRBEnterStock();
			//所属商品
			if (StringUtils.isNotBlank(productNameText.getText())) {
				enterStock.setProductName(CommonUtil
						.transfer(productNameText.getText()));
			}
			//商品分类
			enterStock.setCategoryId(categoryCombo.getSelectId());
			//操作开始时间
			if (startDateTimeText.getSelection() != null) {
				enterStock.setOperateStartTime(CommonUtil.getDateTime(CommonUtil.getDateTime(startDateTimeText.getSelection())));
			}
			//操作结束时间
			if (endDateTimeText.getSelection() != null) {
				// The end bound is shifted by one day via addDays, so choosing the 10th gives a
				// bound on the 11th.
				enterStock.setOperateEndTime(CommonUtil.addDays(CommonUtil.getDateTime(CommonUtil.getDateTime(endDateTimeText.getSelection())), 1));
			}
			// The count comes first because the pager needs it before getStartRownum can supply
			// the offset for the page query.
			Integer resultCount = mapper
					.selectProductForEnterStockHistoryCount(enterStock);
			tableViewer.initPageItems(resultCount, startIndex);
			enterStockList = null;
			// With zero matches the page query is skipped and enterStockList stays null.
			if (resultCount != 0) {
				Map map = new HashMap();
				// The page size is fixed at 50 rows. The offset is read from the pager after
				// initPageItems has taken the count and requested page.
				map.put("pageRow", 50);    
				map.put("startIndex", tableViewer.getStartRownum());
				map.put("enterStock", enterStock);
				enterStockList = mapper
						.selectProductForEnterStockHistory(map);
			}
			// This is null when there are no rows, and that null is what initItems receives for an
			// empty result.
			List<String[]> datas = buildColumnText();
			tableViewer.initItems(datas);
			tableViewer.fillTable(tableViewer);
			tableViewer.getTable().setFocus();
		} catch (Exception e) {

			e.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil
					.getString("mtbp.client.syserror"));
		} finally {
			sqlSession.close();
		}
	}

	/**
	 * 增加查询部分
	 */

	private void createQueryPart(Composite parent) {
		Label queryLabel = new Label(parent, SWT.NONE);
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 10);
		formData.left = new FormAttachment(0, 10);
		formData.right = new FormAttachment(0, 103);
		queryLabel.setLayoutData(formData);
		queryLabel.setText(PropertiesUtil.getString("EnterStockView.controlGroup"));
		queryLabel.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
		// 商品名
		Label productNamelabel = new Label(parent, SWT.NONE);
		productNamelabel.setText(PropertiesUtil.getString("EnterStockView.productNameLabel"));
		final FormData formData2 = new FormData();
		formData2.top = new FormAttachment(0, 35);
		formData2.right = new FormAttachment(0, 62);
		formData2.left = new FormAttachment(0, 20);
		productNamelabel.setLayoutData(formData2);
		productNameText = new Text(parent, SWT.BORDER);
		final FormData formData_1 = new FormData();
		formData_1.bottom = new FormAttachment(0, 50);
		// The right edges at 20%, 40%, 63% and 80% of the width split the row among the four
		// filters, with the search button after them.
		formData_1.right = new FormAttachment(20, 0);
		formData_1.top = new FormAttachment(0, 30);
		formData_1.left = new FormAttachment(productNamelabel, 10, SWT.RIGHT);
		productNameText.setLayoutData(formData_1);

		// 商品分类
		Label categorylabel = new Label(parent, SWT.NONE);
		categorylabel.setText(PropertiesUtil.getString("EnterStockView.productCategoryLabel"));
		final FormData formData_2 = new FormData();
		formData_2.right = new FormAttachment(productNameText, 70, SWT.RIGHT);
		formData_2.top = new FormAttachment(0, 35);
		formData_2.left = new FormAttachment(productNameText, 15, SWT.RIGHT);
		categorylabel.setLayoutData(formData_2);
		categoryCombo = new SearchListCombo(parent, SWT.DROP_DOWN | SWT.READ_ONLY, true);
		categoryCombo.setResultList(MTRBCategoryMapper.class);
		final FormData formData_3 = new FormData();
		formData_3.bottom = new FormAttachment(0, 50);
		formData_3.right = new FormAttachment(40, 0);
		formData_3.top = new FormAttachment(0, 30);
		formData_3.left = new FormAttachment(categorylabel, 10, SWT.RIGHT);
		categoryCombo.setLayoutData(formData_3);

		//操作开始时间
		Label startDateTimeLabel = new Label(parent, SWT.NONE);
		startDateTimeLabel.setText(PropertiesUtil.getString("EnterStockView.startDateTimeLabel"));
		final FormData formData_5 = new FormData();
		formData_5.top = new FormAttachment(0, 35);
		formData_5.right = new FormAttachment(categoryCombo.getListCombo(), 70, SWT.RIGHT);
		formData_5.left = new FormAttachment(categoryCombo.getListCombo(), 15, SWT.RIGHT);
		startDateTimeLabel.setLayoutData(formData_5);
		// Not editable, so dates come only from the popup picker and an untouched picker reads as
		// null.
		startDateTimeText = new CDateTime(parent, 4227075);
		startDateTimeText.setEditable(false);
		startDateTimeText.setNullText(PropertiesUtil.getString("EnterStockView.selectDateTime"));
		final FormData formData_5_1 = new FormData();
		formData_5_1.bottom = new FormAttachment(0, 50);
		formData_5_1.right = new FormAttachment(63, 0);
		formData_5_1.top = new FormAttachment(0, 30);
		formData_5_1.left = new FormAttachment(startDateTimeLabel, 10, SWT.RIGHT);
		startDateTimeText.setLayoutData(formData_5_1);
		//操作结束时间
		Label endDateTimeLabel = new Label(parent, SWT.NONE);
		endDateTimeLabel.setText(PropertiesUtil.getString("EnterStockView.endDateTimeLabel"));
		final FormData formData_6= new FormData();
		formData_6.right = new FormAttachment(startDateTimeText, 20, SWT.RIGHT);
		formData_6.top = new FormAttachment(0, 35);
		formData_6.left = new FormAttachment(startDateTimeText, 10, SWT.RIGHT);
		endDateTimeLabel.setLayoutData(formData_6);
		endDateTimeText = new CDateTime(parent, 4227075) ;
		endDateTimeText.setEditable(false);
		endDateTimeText.setNullText(PropertiesUtil.getString("EnterStockView.selectDateTime"));
		final FormData formData_6_1= new FormData();
		formData_6_1.bottom = new FormAttachment(0, 50);
		formData_6_1.right = new FormAttachment(80, 0);
		formData_6_1.top = new FormAttachment(0, 30);
		formData_6_1.left = new FormAttachment(endDateTimeLabel,10, SWT.RIGHT);
		endDateTimeText.setLayoutData(formData_6_1);
		
		// Every press restarts the search at page 1 with the current filter values.
		ActionButton searchButton = new ActionButton(parent, "search");
		final FormData formData1 = new FormData();
		formData1.bottom = new FormAttachment(0, 51);
		formData1.right = new FormAttachment(endDateTimeText, 90, SWT.RIGHT);
		formData1.top = new FormAttachment(0, 29);
		formData1.left = new FormAttachment(endDateTimeText, 18,SWT.RIGHT);
		searchButton.setLayoutData(formData1);
		searchButton.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				searchResult(1);
			}
		});

	}

	/**
	 * 增加table区域
	 */
	private void createTablePart(Composite parent) {
		// The pager calls doSplitPageQuery with the new start index. It reruns searchResult with
		// whatever the filters hold now, so editing a filter and then paging applies the edit.
		tableViewer = new PagedTableComposite(parent, SWT.NONE,getLayoutDataFieldNames(), getLayoutDataFieldWidths(), true) {

			@Override
			public void doSplitPageQuery(Integer pageStartIndex) {
				searchResult(pageStartIndex);
			}

			@Override
			public void doubleClickTable() {

			}

			@Override
			public void clickTable() {
			}

		};
		final FormData formData2 = new FormData();
		// The bottom and right insets keep the table inside the view while it grows with it.
		formData2.top = new FormAttachment(0, 56);
		formData2.bottom = new FormAttachment(100, -5);
		formData2.left = new FormAttachment(0, 10);
		formData2.right = new FormAttachment(100, -30);
		tableViewer.setLayoutData(formData2);

	}

	private String[] getLayoutDataFieldNames() {
		// Eight columns: this order, the widths and the array built in buildColumnText must line
		// up index by index.
		return new String[] { "ID", "商品名", "进货价格", "进货数量", "进货方式", "进货时间", "品牌名", "商品类别"};
	}

	/**
	 * 设置每列的宽度
	 * 
	 * @return
	 */
	public int[] getLayoutDataFieldWidths() {
		// A width of 0 keeps the ID column out of sight while each row still carries its value.
		int[] layoutDataFieldWidths = new int[] { 0, 250, 120, 120, 120, 200, 120, 120};
		return layoutDataFieldWidths;
	}  
	
	public List<String[]> buildColumnText() {
		if (enterStockList == null || enterStockList.size() == 0) {
			return null;
		}
		List<String[]> items = new ArrayList<String[]>();

		String[] item = null;
		SimpleDateFormat  dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < enterStockList.size(); i++) {
			MTRBEnterStock enterStock = enterStockList.get(i);
			// The enter mode is a numeric code looked up in the shared constant map under a Long
			// key. A code missing from the map shows as an empty cell.
			String enterModeName = (String)InformationHelperUtil.getConstantValueMap().get(new Long(enterStock.getEnterMode()));
			if (enterModeName == null) {
				enterModeName = "";
			}
			// createTime is shown as yyyy-MM-dd HH:mm:ss, so 2:05 pm renders as 14:05:00. Brand
			// and category become "" when the object is missing or its name is blank.
			item = new String[] { 
					CommonUtil.digitalToString(enterStock.getProductId()),//id
					enterStock.getProductName(), //商品名
					CommonUtil.digitalToString(enterStock.getEnterPrice()),//进货价格
					CommonUtil.digitalToString(enterStock.getEnterCount()),//进货数量 
					enterModeName, //进货方式
					dateFormat.format(enterStock.getCreateTime()),//进货时间
					enterStock.getBrand() != null && !StringUtils.isBlank(enterStock.getBrand().getBrandName()) ? enterStock.getBrand().getBrandName() : "",//品牌名
					enterStock.getCategory() != null && !StringUtils.isBlank(enterStock.getCategory().getCategoryName()) ? enterStock.getCategory().getCategoryName() : ""//商品类别
					 };
			items.add(item);

		}
		return items;
	}
	
}
