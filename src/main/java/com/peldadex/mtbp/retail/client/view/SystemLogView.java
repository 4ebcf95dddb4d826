/*
 * Shows a searchable, paged table of operation log records. The constructor builds a query panel
 * (operator name, operation type, begin and end dates, search button) above a PagedTableComposite.
 * The search button and the table's page callback both call searchResult. searchResult checks the
 * date range, counts matching rows, lets the table work out the page, loads one 50-row page
 * through the MyBatis mappers and hands it to buildColumnText. buildColumnText turns each log into
 * six display strings, looking up the type name once per row and numbering rows from the table's
 * current page, so it must run after the page is set.
 */
package com.peldadex.mtbp.retail.client.view;

import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.business.SearchListCombo;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBConstantMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBOperateLogMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBConstant;
import com.peldadex.mtbp.retail.client.dao.model.MTRBOperateLog;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.PagedTableComposite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings({ "restriction" })
/**
 * 操作日志
 * 
 */
public class SystemLogView {

	private Display display;
	private Shell shell;
	// Equals this class's fully qualified name.
	public static final String ID = "com.peldadex.mtbp.retail.client.view.SystemLogView";
	// Paged table whose page callback re-runs searchResult; buildColumnText reads its current page
	// to number rows, so it must exist before any search runs.
	private PagedTableComposite tableViewer;
	/** 操作员名称 */
	private Text userNameText;
	/** 操作类型 */
	private SearchListCombo operateTypeCombo;
	/** 操作起始时间 */
	private CDateTime operateBeginTimeText;
	/** 操作截至时间 */
	private CDateTime operateEndTimeText;
	
	// Holds the most recent page of logs loaded by searchResult, or null when the last count was
	// zero; searchResult passes it to buildColumnText.
	private List<MTRBOperateLog> operateLogList;

	@Inject
	public SystemLogView(Composite parent) {
		display = parent.getDisplay();
		shell =  parent.getShell();
		
		// All controls sit in this form-layout container, inset 10 pixels from the parent's left
		// and right and filling its full height.
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FormLayout());
		FormData fd_container = new FormData();
		fd_container.right = new FormAttachment(100, -10);
		fd_container.bottom = new FormAttachment(100, 0);
		fd_container.top = new FormAttachment(0, 0);
		fd_container.left = new FormAttachment(0, 10);
		container.setLayoutData(fd_container);
		
		// Both parts must be built before any search, because searchResult reads the query fields
		// and drives tableViewer.
		createQueryPart(container);
		createTablePart(container);
	}

	/**
	 * 创建查询区域
	 * 
	 * @param container
	 */
	private void createQueryPart(Composite container) {
		CLabel controlGroup = new CLabel(container, SWT.WRAP);
		FormData fd_controlGroup = new FormData();
		fd_controlGroup.top = new FormAttachment(0, 5);
		fd_controlGroup.bottom = new FormAttachment(0, 20);
		fd_controlGroup.left = new FormAttachment(0, 8);
		fd_controlGroup.right = new FormAttachment(100, -8);
		controlGroup.setLayoutData(fd_controlGroup);
		controlGroup.setText(PropertiesUtil.getString("SystemLogView.controlGroup"));
		controlGroup.setData("org.eclipse.e4.ui.css.id", "TableLabel");

		// The tinted panel runs from the caption's top to 55 pixels below the caption's bottom, so
		// the caption and the input row share one bordered box.
		final Composite queryContainer = new Composite(container, SWT.BORDER);
		queryContainer.setBackground(new Color(null, 224, 238, 224));
		queryContainer.setLayout(new FormLayout());
		FormData fd_queryContainer = new FormData();
		fd_queryContainer.right = new FormAttachment(100, -7);
		fd_queryContainer.bottom = new FormAttachment(controlGroup, 55, SWT.BOTTOM);
		fd_queryContainer.top = new FormAttachment(controlGroup, 0, SWT.TOP);
		fd_queryContainer.left = new FormAttachment(0, 8);
		queryContainer.setLayoutData(fd_queryContainer);
		
		//操作员的label
		Label operatorLabel = new Label(queryContainer, SWT.NONE);
		// Inputs share a row from 30 to 51 pixels down, and labels sit at 35. Widths are
		// percentages of the panel: the name field ends at 20%, the type combo at 42%, the begin
		// date at 66% and the end date at 85%.
		FormData fd_operatorLabel = new FormData();
		fd_operatorLabel.top = new FormAttachment(0, 35);
		fd_operatorLabel.right = new FormAttachment(0, 80);
		fd_operatorLabel.left = new FormAttachment(0, 20);
		operatorLabel.setLayoutData(fd_operatorLabel);
		operatorLabel.setText(PropertiesUtil.getString("SystemLogView.operatorLabel"));
		operatorLabel.setAlignment(SWT.RIGHT);
		
		//用户名的text
		userNameText = new Text(queryContainer, SWT.BORDER);
		FormData fd_userNameText = new FormData();
		fd_userNameText.bottom = new FormAttachment(0, 51);
		fd_userNameText.right = new FormAttachment(20, 0);
		fd_userNameText.top = new FormAttachment(0, 30);
		fd_userNameText.left = new FormAttachment(operatorLabel, 5, -1);
		userNameText.setLayoutData(fd_userNameText);

		//操作类型的label
		Label operateTypeLabel = new Label(queryContainer, SWT.NONE);
		operateTypeLabel.setText(PropertiesUtil.getString("SystemLogView.operateTypeLabel"));
		FormData fd_operateTypeLabel = new FormData();
		fd_operateTypeLabel.right = new FormAttachment(userNameText, 65, SWT.RIGHT);
		fd_operateTypeLabel.top = new FormAttachment(0, 35);
		fd_operateTypeLabel.left = new FormAttachment(userNameText, 5, SWT.RIGHT);
		operateTypeLabel.setLayoutData(fd_operateTypeLabel);
		operateTypeLabel.setAlignment(SWT.RIGHT);
		
		//操作类型的combo
		operateTypeCombo = new SearchListCombo(queryContainer, SWT.READ_ONLY | SWT.DROP_DOWN, OperateLogType.DEFAULT.intValue(), true);
		FormData fd_operateTypeCombo = new FormData();
		fd_operateTypeCombo.bottom = new FormAttachment(0, 51);
		fd_operateTypeCombo.right = new FormAttachment(42, 0);
		fd_operateTypeCombo.top = new FormAttachment(0, 30);
		fd_operateTypeCombo.left = new FormAttachment(operateTypeLabel, 5, SWT.RIGHT);
		operateTypeCombo.setLayoutData(fd_operateTypeCombo);
		
		//操作起始时间的label
		Label operateBeginTimeLabel = new Label(queryContainer, SWT.NONE);
		operateBeginTimeLabel.setText(PropertiesUtil.getString("SystemLogView.operateBeginTimeLabel"));
		FormData fd_operateBeginTimeLabel = new FormData();
		fd_operateBeginTimeLabel.right = new FormAttachment(42, 65);
		fd_operateBeginTimeLabel.top = new FormAttachment(0, 35);
		fd_operateBeginTimeLabel.left = new FormAttachment(42, 5);
		operateBeginTimeLabel.setLayoutData(fd_operateBeginTimeLabel);
		
		//操作起始时间的text
		operateBeginTimeText = new CDateTime(queryContainer, 4227075);
		// Both date pickers are read-only text, so a date can only be chosen in the picker. While
		// empty they show the configured placeholder text, and a null selection means no bound on
		// that side.
		operateBeginTimeText.setEditable(false);
		operateBeginTimeText.setNullText(PropertiesUtil.getString("SystemLogView.productionDateTime"));
		FormData fd_operateBeginTimeText = new FormData();
		fd_operateBeginTimeText.bottom = new FormAttachment(0, 51);
		fd_operateBeginTimeText.right = new FormAttachment(66, 0);
		fd_operateBeginTimeText.top = new FormAttachment(0, 30);
		fd_operateBeginTimeText.left = new FormAttachment(operateBeginTimeLabel, 5, SWT.RIGHT);
		operateBeginTimeText.setLayoutData(fd_operateBeginTimeText);
		
		//操作截至时间的label
		Label operateEndTimeLabel = new Label(queryContainer, SWT.NONE);
		operateEndTimeLabel.setText(PropertiesUtil.getString("SystemLogView.operateEndTimeLabel"));
		FormData fd_operateEndTimeLabel = new FormData();
		fd_operateEndTimeLabel.right = new FormAttachment(operateBeginTimeText, 20, SWT.RIGHT);
		fd_operateEndTimeLabel.top = new FormAttachment(0, 35);
		fd_operateEndTimeLabel.left = new FormAttachment(operateBeginTimeText, 5, SWT.RIGHT);
		fd_operateEndTimeLabel.bottom = new FormAttachment(0, 59);
		operateEndTimeLabel.setLayoutData(fd_operateEndTimeLabel);
		
		//操作截至时间的text
		operateEndTimeText = new CDateTime(queryContainer, 4227075);
		operateEndTimeText.setEditable(false);
		operateEndTimeText.setNullText(PropertiesUtil.getString("SystemLogView.productionDateTime"));
		FormData fd_operateEndTimeText = new FormData();
		fd_operateEndTimeText.bottom = new FormAttachment(0, 51);
		fd_operateEndTimeText.right = new FormAttachment(85, 0);
		fd_operateEndTimeText.top = new FormAttachment(0, 30);
		fd_operateEndTimeText.left = new FormAttachment(operateEndTimeLabel, 5, SWT.RIGHT);
		operateEndTimeText.setLayoutData(fd_operateEndTimeText);
		
		// The search button sits just right of the end date, spanning offsets 5 to 77, about 72
		// pixels wide.
		ActionButton searchButton = new ActionButton(queryContainer, "search");
		FormData fd_searchButton = new FormData();
		fd_searchButton.bottom = new FormAttachment(0, 50);
		fd_searchButton.right = new FormAttachment(operateEndTimeText, 77, SWT.RIGHT);
		fd_searchButton.top = new FormAttachment(0, 28);
		fd_searchButton.left = new FormAttachment(operateEndTimeText, 5, SWT.RIGHT);
		searchButton.setLayoutData(fd_searchButton);
		
		searchButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// A new search always starts from page 1, since changed criteria can change the
				// page count.
				searchResult(1);
			}
		});
	}
	
	/**
	 * 数据表格区域
	 * 
	 * @param container
	 */
	private void createTablePart(Composite container) {
		
		// The anonymous subclass sends page changes back to searchResult with the chosen page
		// number; single and double clicks do nothing in this view.
		tableViewer = new PagedTableComposite(container, SWT.NONE, 
				getLayoutDataFieldNames(), getLayoutDataFieldWidths(), true){
			@Override
			public void doSplitPageQuery(Integer selectPageNum) {
				searchResult(selectPageNum);
			}
			@Override
			public void clickTable() {
			}
			@Override
			public void doubleClickTable() {
			}
		};
		FormData fd_tableViewer = new FormData();
		fd_tableViewer.right = new FormAttachment(100, -3);
		fd_tableViewer.bottom = new FormAttachment(100, -5);
		// A top offset of 70 pixels leaves room for the query panel above the table.
		fd_tableViewer.top = new FormAttachment(container, 70);
		fd_tableViewer.left = new FormAttachment(0, 3);
		tableViewer.setLayoutData(fd_tableViewer);
		tableViewer.setLayoutData(fd_tableViewer);
	}
	
	/**
	 * 获取表格各列名称
	 * 
	 * @return String[]
	 */
	private String[] getLayoutDataFieldNames() {
		// Column order must match the indices buildColumnText fills: 0 user id, 1 row number, 2
		// user name, 3 type name, 4 content, 5 time.
		return new String[] { "ID", "NO.", "操作者", "操作类型", "操作内容", "操作时间" };
	}
	
	/**
	 * 获取表格各列宽度
	 * 
	 * @return int[]
	 */
	public int[] getLayoutDataFieldWidths() {
		// Entries 0 and 1 (ID and row number) are never assigned and stay at Java's default 0; the
		// others are fixed pixel widths.
		int[] fieldWidths = new int[6];
		fieldWidths[2] = 80;
		fieldWidths[3] = 87;
		fieldWidths[4] = 375;
		fieldWidths[5] = 180;
		return fieldWidths;
	}
	
	/**
	 * 处理显示的结果信息
	 * 
	 * @return List<String[]>
	 */
	public List<String[]> buildColumnText(List<MTRBOperateLog> operateLogList){
		
		// Null or empty input yields null rather than an empty list, and searchResult passes that
		// straight to the table.
		if(operateLogList == null || operateLogList.size() == 0){
			return null;
		}else{
			List<String[]> tableColumnList = new ArrayList<String[]>();
			String operateTypeName = null;
			// A separate session is opened only for the type-name lookups and is closed after the
			// loop.
			SqlSession sqlSession = SessionFactoryHolder.getSessionFactory().openSession();
			MTRBConstantMapper constantMapper = sqlSession.getMapper(MTRBConstantMapper.class);
			MTRBConstant constant = null;
			// Makes a lookup error show the dialog once per call instead of once per row; affected
			// rows are still built, with a null type name.
			boolean lookupFailed = false;
			for(int i=0; i<operateLogList.size(); i++){
				MTRBOperateLog operateLog = operateLogList.get(i);
				constant = null;
				operateTypeName = null;
				try {
					// One query per row, so a full page of 50 logs costs 50 constant lookups keyed
					// by operation type id.
					constant = constantMapper.selectByPrimaryKey(operateLog.getOperateTypeId());
				} catch (Exception e) {
					if(!lookupFailed){
						CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误",
								PropertiesUtil.getString("mtbp.client.syserror"));
					}
					lookupFailed = true;
				}
				if(constant != null){
					operateTypeName = constant.getConstantValue();
				}
				String[] content = new String[6];
				content[0] = CommonUtil.digitalToString(operateLog.getUserId());
				// Row numbers continue across pages with a page size of 50, matching pageRow in
				// searchResult; e.g. page 3, i = 0 gives (3 - 1) * 50 + 0 + 1 = 101.
				content[1] = (tableViewer.getNowPage() - 1)*50 + i + 1 + "";
				content[2] = operateLog.getUserName();
				content[3] = operateTypeName;
				content[4] = operateLog.getOperateContent();
				content[5] = CommonUtil.getDateTime(operateLog.getOperateTime(), "");
				tableColumnList.add(content);
			}
			if(sqlSession != null){
				sqlSession.close();
			}
			return tableColumnList;
		}
	}
	
	/**
	 * 根据查询条件显示结果信息
	 * 
	 * @param selectPageNum
	 */
	private void searchResult(Integer selectPageNum) {
		/** 判断时间的有效性 */
		if(!checkValid()){
			// Returns before touching the table or the database, so the previous results stay on
			// screen.
			CommonUtil.showWarnMessage(SWT.ICON_WARNING, "警告",
					PropertiesUtil.getString("SystemLogView.operateLog.dateTimeMessage"));
			return;
		}
		tableViewer.initTableView(tableViewer);
		SqlSession sqlSession = SessionFactoryHolder.getSessionFactory().openSession();
		try {
			MTRBOperateLogMapper operateLogMapper = sqlSession.getMapper(MTRBOperateLogMapper.class);
			MTRBOperateLog operateLog = new MTRBOperateLog();
			// Blank or whitespace-only names add no operator filter; non-blank input goes through
			// CommonUtil.transfer before it is set.
			if(StringUtils.isNotBlank(userNameText.getText())){
				/** 操作员名称 */
				operateLog.setUserName(CommonUtil.transfer(userNameText.getText()));
			}
			// A null selection id means no type filter.
			if(operateTypeCombo.getSelectId() != null){
				/** 操作类型 */
				operateLog.setOperateTypeId(operateTypeCombo.getSelectId());
			}
			if(operateBeginTimeText.getSelection() != null){
				/** 操作起始时间 */
				operateLog.setOperateBeginTime(CommonUtil.getDateTime(
						CommonUtil.getDateTime(operateBeginTimeText.getSelection())));
			}
			// The end bound is pushed one day past the picked end date, so records from the whole
			// chosen end day can fall inside the range; the begin bound gets no such shift.
			if(operateEndTimeText.getSelection() != null){
				/** 操作结束时间 */
				operateLog.setOperateEndTime(CommonUtil.addDays(CommonUtil.getDateTime(
						CommonUtil.getDateTime(operateEndTimeText.getSelection())), 1));
			}
			
			// Criteria go under the key operateLog; the count and page queries share this map, and
			// pageRow and startIndex are added only for the page query.
			Map<String, Object> parameterObject = new HashMap<String, Object>();
			parameterObject.put("operateLog", operateLog);
			Integer rowCount = operateLogMapper.countOperateLog(parameterObject);
			// Must run before getStartRownum and buildColumnText, which both read the page state
			// this call sets from the row count and the requested page.
			tableViewer.initPageItems(rowCount, selectPageNum);
			// With no matching rows the page query is skipped and the stored list cleared, so
			// buildColumnText returns null.
			if(rowCount != 0){
				parameterObject.put("pageRow", 50);
				parameterObject.put("startIndex", tableViewer.getStartRownum());
				operateLogList = operateLogMapper.selectOperateLog(parameterObject);
			}else{
				this.operateLogList = null;
			}
			List<String[]> tableColumnList = buildColumnText(this.operateLogList);
			tableViewer.initItems(tableColumnList);
			tableViewer.fillTable(tableViewer);
			tableViewer.getTable().setFocus();
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.CLOSE, "错误",
					PropertiesUtil.getString("mtbp.client.syserror"));
		}finally{
			if(sqlSession != null){
				sqlSession.close();
			}
		}
	}
	
	/**
	 * 判断查询条件中的起始时间和截至时间的有效性
	 */
	private boolean checkValid(){
		
		// Only a fully specified range can fail: equal times pass, and if either date is unset the
		// check passes and that side stays unbounded.
		if(operateBeginTimeText.getSelection() != null && operateEndTimeText.getSelection() != null){
			long startTime = operateBeginTimeText.getSelection().getTime();
			long endTime = operateEndTimeText.getSelection().getTime();
			if(startTime > endTime){
				return false;
			}else{
				return true;
			}
		}
		return true;
	}

	// The e4 focus hook does nothing here; the table only takes focus after a search.
	@Focus
	public void setFocus() {
	}
}
