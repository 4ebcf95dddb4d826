/*
 * Builds the retail client's home screen, laid out with FormLayout attachments: a left navigation
 * shelf, a daily reminder table, a ten-day sales bar chart, and bottom panels for current messages
 * and ads. The constructor opens one MyBatis session and runs every query in turn while it builds
 * the widgets: ads, messages, stock and expiry reminders, then recent sales. It closes the session
 * before drawing the chart. Each table goes through the same cycle: a build method turns a loaded
 * list into String arrays whose zero-width first column holds an id or link path, and a search
 * method initialises, fills and paginates the CheckableTablePanel. Subclasses supply doOpenPart,
 * which the shelf labels call to open a workbench part.
 */
package com.peldadex.mtbp.retail.client.widgets;

import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBAdMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBMessageMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBRemindSettingMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSaleMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBAd;
import com.peldadex.mtbp.retail.client.dao.model.MTRBMessage;
import com.peldadex.mtbp.retail.client.dao.model.MTRBRemindSetting;
import com.peldadex.mtbp.retail.client.dao.model.MTRBResource;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSale;
import com.peldadex.mtbp.retail.client.dao.model.MTRBShop;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.nebula.widgets.pshelf.PShelf;
import org.eclipse.swt.nebula.widgets.pshelf.PShelfItem;
import org.eclipse.swt.nebula.widgets.pshelf.RedmondShelfRenderer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.swtchart.Chart;
import org.swtchart.IBarSeries;
import org.swtchart.ISeries;
import org.swtchart.ISeries.SeriesType;
import org.swtchart.Range;

/**
 * Abstract only because doOpenPart is left to the host, which decides how a clicked menu entry
 * becomes an open part.
 */
public abstract class HomeDashboard extends Composite {

	/**
	 * Accordion menu on the left, with one item per permitted top-level resource.
	 */
	private PShelf shelf;
	/**
	 * Daily reminder table in the centre, filled from allExpiredRemind followed by allStockRemind.
	 */
	private CheckableTablePanel tableViewer;
	private CheckableTablePanel tableMessageViewer;
	private CheckableTablePanel tableAdViewer;
	
	/**
	 * Loaded once in the constructor and only read afterwards, by buildColumnText.
	 */
	private List<MTRBRemindSetting> allStockRemind;
	/**
	 * Holds only the expiry settings whose date falls inside their alert window; the constructor
	 * fills it before searchResult reads it.
	 */
	private List<MTRBRemindSetting> allExpiredRemind;
	
	/**
	 * Set by the constructor queries before the matching search method runs, so they must be
	 * assigned before searchAdResult and searchMessageResult are called.
	 */
	List<MTRBAd> adList;
	List<MTRBMessage> messageList;
	
	/**
	 * The order of construction matters: the ad panel comes first because the message panel's
	 * right edge attaches to it, and the shelf and centre area attach their bottoms to the message
	 * panel's top.
	 */
	public HomeDashboard(Composite parent, final EPartService partService) {
		super(parent, SWT.NONE);
		setLayout(new FormLayout());
		
		// One session serves every mapper call in the constructor and is closed only after the
		// sales query, so any new query has to run before that close.
		SqlSession sqlSession = SessionFactoryHolder.getSessionFactory().openSession();
		Date today = new Date();
		
		//广告区域
		final Composite adp;
		{
			adp = new Composite(this, SWT.BORDER);
			adp.setLayout(new FormLayout());
			FormData fd = new FormData();
			// These attachments put the ad panel in the right half. Its top is 110 pixels and its
			// bottom 25 pixels above the dashboard bottom, giving 85 pixels of height and leaving
			// room for the footer label.
			fd.right = new FormAttachment(100,-5);
			fd.bottom = new FormAttachment(100,-25);
			fd.top = new FormAttachment(100,-110);
			fd.left = new FormAttachment(50,0);
			adp.setLayoutData(fd);
			
			CLabel label = new CLabel(adp, SWT.WRAP);
			fd = new FormData();
			fd.bottom = new FormAttachment(100,0);
			fd.right = new FormAttachment(0,25);
			fd.top = new FormAttachment(0,0);
			fd.left = new FormAttachment(0,0);
			label.setLayoutData(fd);
			label.setLeftMargin(5);
			// Gradient from dark red to orange over the full 100 percent of the caption strip.
			label.setBackground(new Color[] {ImageLoader.getColor(177, 20, 21),ImageLoader.getColor(246, 171, 0)}, new int[] {100});
			label.setFont(ImageLoader.getFont("宋体", 10, SWT.NONE));
			// The CRLF after each character stacks the caption vertically inside the 25-pixel-wide
			// strip.
			label.setText("最\r\n新\r\n广\r\n告");
			label.setForeground(new Color(null, 255, 255, 255));
			
			// Column 0 has width 0, so it stays hidden while carrying the link path that the
			// double-click handler reads.
			tableAdViewer = new CheckableTablePanel(adp, SWT.NONE, getAdLayoutDataFieldNames(), getAdLayoutDataFieldWidths(),true) {

				@Override
				public void doubleClickTable() {
					try {
						TableItem[] selectedItems = tableAdViewer.getSelection();
						// Column 0 of the first selected row is the path built by
						// buildAdColumnText. It is appended to the configured website base and
						// passed to rundll32's FileProtocolHandler, which opens it with the
						// Windows default handler.
						Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + PropertiesUtil.getServerInfoValue("mtbp.website") + selectedItems[0].getText(0));					
					} catch (IOException e) {
						e.printStackTrace();
						CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.YES, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
					}
				}
				
			};
			fd = new FormData();
			fd.top = new FormAttachment(0,0);
			fd.bottom = new FormAttachment(150,-5);
			fd.left = new FormAttachment(label,5,SWT.RIGHT);
			fd.right = new FormAttachment(100,-5);
			tableAdViewer.setLayoutData(fd);
			
			MTRBAdMapper adMapper = sqlSession.getMapper(MTRBAdMapper.class);
			// Loads the ads valid on today's date. The shared session must still be open here.
			adList = adMapper.selectUsefulADAtToday(today);
			searchAdResult();
		}
		
		//消息区域
		final Composite msgp;
		{
			msgp = new Composite(this, SWT.BORDER);
			msgp.setLayout(new FormLayout());
			FormData fd = new FormData();
			// The right edge sits 5 pixels left of the ad panel and the left edge at 0, so the
			// message panel fills the remaining left half at the same height as the ad panel.
			fd.right = new FormAttachment(adp,-5,SWT.LEFT);
			fd.bottom = new FormAttachment(100,-25);
			fd.top = new FormAttachment(100,-110);
			fd.left = new FormAttachment(0,0);
			msgp.setLayoutData(fd);
			
			CLabel label = new CLabel(msgp, SWT.WRAP);
			fd = new FormData();
			fd.bottom = new FormAttachment(100,0);
			fd.right = new FormAttachment(0,25);
			fd.top = new FormAttachment(0,0);
			fd.left = new FormAttachment(0,0);
			label.setLayoutData(fd);
			label.setLeftMargin(5);
			label.setBackground(new Color[] {ImageLoader.getColor(177, 20, 21),ImageLoader.getColor(246, 171, 0)}, new int[] {100});
			label.setFont(ImageLoader.getFont("宋体", 10, SWT.NONE));
			label.setText("最\r\n新\r\n消\r\n息");
			label.setForeground(new Color(null, 255, 255, 255));
			
			tableMessageViewer = new CheckableTablePanel(msgp, SWT.NONE, getMessageLayoutDataFieldNames(), getMessageLayoutDataFieldWidths(),true) {

				@Override
				public void doubleClickTable() {
					try {
						TableItem[] selectedItems = tableMessageViewer.getSelection();
						Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + PropertiesUtil.getServerInfoValue("mtbp.website") + selectedItems[0].getText(0));						
					} catch (IOException e) {
						e.printStackTrace();
						CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.YES, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
					}
				}
				
			};
			fd = new FormData();
			fd.top = new FormAttachment(0,0);
			fd.bottom = new FormAttachment(150,-5);
			fd.left = new FormAttachment(label,5,SWT.RIGHT);
			fd.right = new FormAttachment(100,-5);
			tableMessageViewer.setLayoutData(fd);
			
			MTRBMessageMapper messageMapper = sqlSession.getMapper(MTRBMessageMapper.class);
			Map<String, Object> sqlParam = new HashMap<>();
			sqlParam.put("today", today);
			// Messages are filtered by date and by the current shop's id, while ads are filtered
			// by date only.
			sqlParam.put("shopId", InformationHelperUtil.getCurrentShop().getShopId());
			messageList = messageMapper.selectUsefulMessageAtToday(sqlParam);
			searchMessageResult();
		}
		
		//设置左侧菜单
		shelf = new PShelf(this, SWT.BORDER);
		FormData fd = new FormData();
		// The shelf runs from the top down to 5 pixels above the message panel and is a fixed 140
		// pixels wide.
		fd.bottom = new FormAttachment(msgp,-5,SWT.TOP);
		fd.top = new FormAttachment(0,0);
		fd.left = new FormAttachment(0,0);
		fd.right = new FormAttachment(0,140);
		shelf.setLayoutData(fd);
		shelf.setFont(ImageLoader.getFont("宋体", 10, SWT.NONE));
		
		RedmondShelfRenderer renderer = new RedmondShelfRenderer();
		shelf.setRenderer(renderer);		
		renderer.setFont(ImageLoader.getFont("宋体", 10, SWT.NONE));
		renderer.setSelectedFont(ImageLoader.getFont("宋体", 10, SWT.BOLD));
		shelf.setForeground(new Color(null, 255, 255, 255));
		renderer.setGradient1(new Color(null, 178, 34, 34));
		renderer.setGradient2(new Color(null, 255, 0, 0));
		renderer.setHoverGradient1(new Color(null, 255, 0, 0));
		renderer.setHoverGradient2(new Color(null, 216, 191, 216));
		renderer.setSelectedGradient1(new Color(null, 202, 1, 14));
		renderer.setSelectedGradient2(new Color(null, 144, 0, 0));
		
		for (MTRBResource resource : InformationHelperUtil.getResourceList()) {
			// A resource gets a shelf item if the version distinction is "z" (case-insensitive),
			// or if its description is the inventory or system-settings entry.
			if ("z".equalsIgnoreCase(InformationHelperUtil.getVersionDistinction())
					|| "进销存".equals(resource.getResourceDesc())
					|| "系统设置".equals(resource.getResourceDesc())) {
				List<MTRBResource> subResourceList = resource.getSubResourceList();
				// A resource with a null sub-list is skipped, so no empty shelf item is created.
				if(subResourceList == null) {
					continue;
				}
				PShelfItem item = new PShelfItem(shelf, SWT.NONE);
				item.setText(resource.getResourceDesc());
				item.getBody().setLayout(new FormLayout());
				
				// Vertical scrolling lets a long list of sub-entries stay reachable inside the
				// fixed body height.
				final ScrolledComposite sc = new ScrolledComposite(item.getBody(), SWT.V_SCROLL);
				fd = new FormData();
				fd.left = new FormAttachment(0);
				fd.right = new FormAttachment(0,137);
				fd.top = new FormAttachment(0);
				fd.bottom = new FormAttachment(100);
				sc.setLayoutData(fd);
				sc.setExpandVertical(true);
				
				final Composite c = new Composite(sc, SWT.NONE);
				// This initial size uses the scroller's height at creation time. The real scroll
				// extent comes from setMinSize after all labels are placed.
				c.setSize(137, sc.getBounds().height);
				
				int subTop = 0;//色块距离上部的距离
				for(MTRBResource subResource : subResourceList){
					//不显示如下内容
					if("mtbp.client.e4.partdescriptor.systemconfigview".equals(subResource.getResourceClientUrl())//系统设置
							) {
						continue;
					}
					// Copied into final locals so the MouseUp listener captures each entry's own
					// values.
					final String clientUrl = subResource.getResourceClientUrl();
					final String desc = subResource.getResourceDesc();
					final String serviceUrl = subResource.getResourceServiceUrl();
					
					ResourceLabel labelS = new ResourceLabel(c);
					labelS.setLeftMargin(15);
					// Labels use absolute bounds and stack 25 pixels apart from y=10, so the third
					// shown entry sits at y=60. Skipped entries do not advance subTop.
					labelS.setBounds(0,10 + subTop,140,25);
					labelS.setText(subResource.getResourceDesc());
					labelS.addListener(SWT.MouseUp, new Listener(){

						@Override
						public void handleEvent(Event event) {
							doOpenPart(clientUrl, desc, serviceUrl);
						}});
					
					subTop += 25;
				}
				
				sc.setContent(c);
				// The minimum size is computed from the placed labels, so the scrollbar appears
				// once their total height exceeds the visible body.
				sc.setMinSize(c.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			}
		}
		
		//设置中间统计显示
		Composite lowerleft = new Composite(this, SWT.NONE);
		lowerleft.setLayout(new FormLayout());
		fd = new FormData();
		fd.right = new FormAttachment(100,0);
		fd.bottom = new FormAttachment(msgp,-5,SWT.TOP);
		fd.top = new FormAttachment(0,0);
		// The centre area fills the space right of the shelf and above the message panel.
		fd.left = new FormAttachment(shelf,5,SWT.RIGHT);
		lowerleft.setLayoutData(fd);
		
		Label storeLabel = new Label(lowerleft, SWT.NONE);
		fd = new FormData();
		fd.top = new FormAttachment(0,10);
		fd.left = new FormAttachment(50,-280);
		fd.right = new FormAttachment(50,400);
		storeLabel.setLayoutData(fd);
		storeLabel.setFont(ImageLoader.getFont("黑体", 15, SWT.NONE));
		
		// Uses the first shop in the employee's shop list, so that list must hold at least one
		// MTRBShop.
		String shopName = "店铺："+ ((MTRBShop) InformationHelperUtil.getEmployee().getShopList().get(0)).getShopName();//店铺名称
		// The shown text goes through the CommonUtil helpers with a length of 60, while the
		// tooltip keeps the unaltered name.
		storeLabel.setText(CommonUtil.fillStr(CommonUtil.subStr(shopName, 60), " ", 60));
		storeLabel.setToolTipText(shopName);
		
		
		Label label = new Label(lowerleft, SWT.NONE);
		label.setText("每日提醒");
		fd = new FormData();
		fd.top = new FormAttachment(0,20);
		fd.left = new FormAttachment(0,20);
		fd.right = new FormAttachment(0,120);
		label.setLayoutData(fd);
		// Tags the label with an e4 CSS id so the theme stylesheet can style it as a separator.
		label.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
		
		MTRBRemindSettingMapper mapper = sqlSession.getMapper(MTRBRemindSettingMapper.class);
		allStockRemind = mapper.selectAllStockRemind();
		List<MTRBRemindSetting> rslist = mapper.selectAllExpiredRemind();
		allExpiredRemind = new ArrayList<>();
		
		// Worked example: with an alert of 7 days, a product expiring in 5 days is before now+7
		// and is listed, one expiring in 10 days is not, and one already expired is listed.
		// Settings without an expiry date are ignored.
		if(rslist!=null && rslist.size()>0){
			for (MTRBRemindSetting remindSetting : rslist) {
				if(remindSetting.getExpiredDate() != null){
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.DAY_OF_MONTH, remindSetting.getShelfLifeAlertDay());
					if(remindSetting.getExpiredDate().before(calendar.getTime())){//设置的过期日期在当前时间+过期提醒天数者添加进列表
						allExpiredRemind.add(remindSetting);
					}
				}
			}
		}
		
		// Double-clicking a reminder row deliberately does nothing.
		tableViewer = new CheckableTablePanel(lowerleft, SWT.NONE, getLayoutDataFieldNames(), getLayoutDataFieldWidths(),true) {

			@Override
			public void doubleClickTable() {

			}
			
		};
		fd = new FormData();
		fd.top = new FormAttachment(0,40);
		// The table fills the band from 40 pixels below the top down to 55 percent of the centre
		// area, and the chart panel takes the rest.
		fd.bottom = new FormAttachment(55,0);
		fd.left = new FormAttachment(0,10);
		fd.right = new FormAttachment(100,0);
		tableViewer.setLayoutData(fd);
		
		searchResult();	
		
		Composite graph = new Composite(lowerleft, SWT.BORDER);
		graph.setBackground(new Color(null, 224, 238, 224));
		graph.setLayout(new FormLayout());
		fd = new FormData();
		fd.right = new FormAttachment(100,-5);
		fd.bottom = new FormAttachment(100,0);
		// The chart panel starts at the table's bottom edge and stretches to the bottom of the
		// centre area.
		fd.top = new FormAttachment(tableViewer,0,SWT.BOTTOM);
		fd.left = new FormAttachment(0,15);
		graph.setLayoutData(fd);
		
		Label title = new Label(graph, SWT.NONE);
		title.setText("近10天销售统计");
		fd = new FormData();
		fd.top = new FormAttachment(0,0);
		fd.left = new FormAttachment(0,10);
		fd.right = new FormAttachment(90,0);
		title.setLayoutData(fd);
		title.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
		
		MTRBSaleMapper saleMapper = sqlSession.getMapper(MTRBSaleMapper.class);
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	    // Moves back 9 days by setting DAY_OF_MONTH below 1, which a lenient Calendar rolls into
	    // the previous month. On March 5 the value becomes -4, giving February 24 in a non-leap
	    // year, so today plus nine earlier days makes ten days.
	    Calendar calendar = Calendar.getInstance();  
	    int day = calendar.get(Calendar.DAY_OF_MONTH);
	    day = day - 9;
	    calendar.set(Calendar.DAY_OF_MONTH, day);  
	    
		Map<String, Date> sqlParam = new HashMap<>();
		// Formatting to yyyy-MM-dd drops the time of day. The end bound is today at 23:59:59, so
		// all of today's sales count.
		sqlParam.put("saleTimeStart", CommonUtil.getDateTime(format.format(calendar.getTime())));
		sqlParam.put("saleTimeEnd", CommonUtil.getDateTime(format.format(new Date())+" 23:59:59","yyyy-MM-dd HH:mm:ss"));
		List<MTRBSale> sales = saleMapper.select10DaysSale(sqlParam);
		// The session is closed here, after the last mapper call. createChart only uses the
		// already loaded list.
		sqlSession.close();
		createChart(graph, sales);	
		
		
		//最下边的版权信息
		Label labelC = new Label(this,SWT.NONE);
		labelC.setText("版权所有@示例公司    网址：http://www.retail.example 免费远程支持 请联系：10000000000 / 000-00000000 QQ：10000");
		fd = new FormData();
		fd.top = new FormAttachment(100,-20);
		fd.left = new FormAttachment(50,-300);
		fd.right = new FormAttachment(50,500);
		labelC.setLayoutData(fd);
		labelC.setData("org.eclipse.e4.ui.css.id", "InfoLabel");
	}
	
	/**
	 * Steps must run in order: columns, then item data, then filling, then paging with the total
	 * row count. A fill failure is reported to the user, and paging is still set up afterwards.
	 */
	private void searchResult(){

		// 1.初始化表格栏目
		tableViewer.initTableView(tableViewer);
		// 2.初始化表格记录
		List<String[]> itemList = buildColumnText();
		tableViewer.initItems(itemList);
		// 3.填充表格
		try {
			tableViewer.fillTable(tableViewer);
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.YES, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		}
		// 4.初始化分页组件
		this.tableViewer.initPageItems(itemList.size(), 1);// 首次为1页
	}
	
	/**
	 * Each row is {remind setting id, display number, product name, reminder text}. Expiry
	 * reminders come first and stock reminders follow.
	 */
	private List<String[]> buildColumnText(){
		List<String[]> itemList = new ArrayList<>();
		
		if(allExpiredRemind!=null && allExpiredRemind.size()>0){
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			for (int i = 0; i < allExpiredRemind.size(); i++) {
				itemList.add(new String[] {
						allExpiredRemind.get(i).getRemindSettingId()+"",
						(i+1)+"",
						allExpiredRemind.get(i).getProductName(),//商品名称
						"将于 "+format.format(allExpiredRemind.get(i).getExpiredDate())+" 到期，请尽快处理"
						});
			}
		}
		if(allStockRemind!=null && allStockRemind.size()>0){
			for (int i = 0; i < allStockRemind.size(); i++) {
				String unitName = allStockRemind.get(i).getUnitName();//取得计量单位
				// A missing unit becomes empty so the text does not read "null".
				if(unitName == null){
					unitName="";
				}
				if(allExpiredRemind!=null){
					// Stock rows continue the numbering after the expiry rows: with 2 expiry rows,
					// the stock rows are numbered 3, 4 and so on.
					itemList.add(new String[] {
							allStockRemind.get(i).getRemindSettingId()+"",
							(allExpiredRemind.size()+i+1)+"",
							allStockRemind.get(i).getProductName(),//商品名称
							"剩余库存数量为 "+(allStockRemind.get(i).getStockNumber())+unitName+"，请尽快补货"
							});
				}else{
					itemList.add(new String[] {
							allStockRemind.get(i).getRemindSettingId()+"",
							(i+1)+"",
							allStockRemind.get(i).getProductName(),//商品名称
							"剩余库存数量为 "+(allStockRemind.get(i).getStockNumber())+unitName+"，请尽快补货"
							});
				}
			}
		}
		
		return itemList;
	}
	
	private String[] getLayoutDataFieldNames(){
		return new String[] { "ID", "编号", "商品名", "提醒内容"
				};
	}
	
	private int[] getLayoutDataFieldWidths() {
		// Width 0 hides the ID column. The remaining widths match the number, product and reminder
		// columns in getLayoutDataFieldNames.
		return new int[] { 0, 50, 265, 300
				};
	}
	
	/**
	 * Same four-step cycle as searchResult, applied to the message table.
	 */
	private void searchMessageResult(){

		// 1.初始化表格栏目
		tableMessageViewer.initTableView(tableMessageViewer);
		// 2.初始化表格记录
		List<String[]> itemList = buildMessageColumnText();
		tableMessageViewer.initItems(itemList);
		// 3.填充表格
		try {
			tableMessageViewer.fillTable(tableMessageViewer);
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.YES, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		}
		// 4.初始化分页组件
		this.tableMessageViewer.initPageItems(itemList.size(), 1);// 首次为1页
	}
	
	/**
	 * Column 0 is a site path built from the message id, which the double-click handler appends to
	 * the website base. Column 1 is the title shown to the user.
	 */
	private List<String[]> buildMessageColumnText(){
		List<String[]> itemList = new ArrayList<>();
		if(messageList!=null&&messageList.size()>0){
			for (MTRBMessage m : messageList) {
				itemList.add(new String[] {
						"/message/item.xhtml?id=" + CommonUtil.digitalToString(m.getMessageId()), m.getMessageTitle() 
						});
			}
		}else{
			// With no messages, a single welcome row with an empty path is shown, so the table is
			// never empty.
			itemList.add(new String[] {
					"",
					"欢迎使用示例收银系统，暂无消息发布"
					});//位于第一行
		}
		return itemList;
	}
	
	private String[] getMessageLayoutDataFieldNames(){
		return new String[] { "ID", "消息列表（双击打开链接）"
				};
	}
	
	private int[] getMessageLayoutDataFieldWidths() {
		// The hidden path column has width 0, and the title column gets 560 pixels.
		return new int[] { 0, 560
				};
	}
	
	/**
	 * Same cycle as searchResult, applied to the ad table.
	 */
	private void searchAdResult(){

		// 1.初始化表格栏目
		tableAdViewer.initTableView(tableAdViewer);
		// 2.初始化表格记录
		List<String[]> itemList = buildAdColumnText();
		tableAdViewer.initItems(itemList);
		// 3.填充表格
		try {
			tableAdViewer.fillTable(tableAdViewer);
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.YES, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		}
		// 4.初始化分页组件
		this.tableAdViewer.initPageItems(itemList.size(), 1);// 首次为1页
	}
	
	/**
	 * Ads link to a product page by the ad id. With no ads, a welcome row is shown instead.
	 */
	private List<String[]> buildAdColumnText(){
		List<String[]> itemList = new ArrayList<>();
		if(adList!=null&&adList.size()>0){
			for (MTRBAd ad : adList) {
				itemList.add(new String[] {
						"/product/item.xhtml?id=" + CommonUtil.digitalToString(ad.getAdId()), ad.getAdTitle() 
						});
			}
		}else{
			itemList.add(new String[] {
					"",
					"欢迎使用示例收银系统，暂无广告发布"
					});//位于第一行
		}
		return itemList;
	}
	
	private String[] getAdLayoutDataFieldNames(){
		return new String[] { "ID", "广告列表（双击打开链接）"
				};
	}
	
	private int[] getAdLayoutDataFieldWidths() {
		return new int[] { 0, 560
				};
	}
	
	/**
	 * Builds a ten-bar chart with one bar per day. Days without a sale record plot 0, and moving
	 * the mouse over a bar shows its date and amount as a tooltip.
	 */
	private Chart createChart(Composite g,List<MTRBSale> sales) {
        final Chart chart = new Chart(g, SWT.NONE);
        FormData fd = new FormData();
		fd.bottom = new FormAttachment(100,0);
		fd.right = new FormAttachment(100,0);
		fd.top = new FormAttachment(8,0);
		fd.left = new FormAttachment(0,10);
        chart.setLayoutData(fd);
        
        
        // set titles
        chart.getTitle().setText("");//无标题

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance(); 
        
        Map<String,BigDecimal> saleMap = new HashMap<>();
        List<String> dates = new ArrayList<>();
	    Calendar cal = Calendar.getInstance();    
		int year = cal.get(Calendar.YEAR);  
		int month = cal.get(Calendar.MONTH);  
		int day = cal.get(Calendar.DATE);
	    // i runs from 10 down to 1, so the offsets passed are 9 down to 0. Each date starts at
	    // zero in saleMap, which makes every one of the ten keys present for the lookup below.
	    for(int i=10;i>0;i--){
	    	String date = CommonUtil.getCurrentDate(year, month, day, i-1);
	    	dates.add(date);
	    	saleMap.put(date, new BigDecimal(0));
	    }
	    
		double[] ySeries = new double[10];
		String[] xSeries = new String[10];
	    
	    BigDecimal minSale = new BigDecimal(0);
	    BigDecimal maxSale = new BigDecimal(0);
	    for (MTRBSale s : sales) {
			// compareTo returns -1 when maxSale is smaller, so maxSale ends as the largest day
			// total.
			if(maxSale.compareTo(s.getSaleAmountSum())==-1){//如果maxSale的值小于销售额，则将其更新
				maxSale = s.getSaleAmountSum();
			}
			// The key must match the date strings produced by getCurrentDate. A sale whose date is
			// not among them is stored but never plotted, and a later record for the same day
			// replaces an earlier one.
			saleMap.put(format.format(s.getSaleTime()), s.getSaleAmountSum());
		}
	    // When the largest total has an integer part of 0 (no sales, or all below 1 yuan), the
	    // axis falls back to 0..90 so the chart still shows a usable scale.
	    if(maxSale.intValue()==0){
	    	maxSale = new BigDecimal(90);
	    }
	    
	    //填充x轴的日期和y轴销售额
	    int i=0;
	    for(String d :dates){
	    	// substring(5) drops the first five characters, which for a yyyy-MM-dd key is the year
	    	// and dash, leaving MM-dd as the bar label.
	    	xSeries[i]=d.substring(5);
	    	ySeries[i]=saleMap.get(d).doubleValue();
			i++;
	    }

        // create a series
        IBarSeries barSeries = (IBarSeries) chart.getSeriesSet().createSeries(SeriesType.BAR, "单位：元");

        // set the data
        barSeries.setYSeries(ySeries);

        // adjust the axis range
        chart.getAxisSet().adjustRange();
        // The automatic Y range is replaced by setRange below. Only the X axis keeps its adjusted
        // range.
        chart.getAxisSet().getYAxis(0).adjustRange();
        
        // show title
        chart.getAxisSet().getXAxis(0).getTitle().setText("日期");
        chart.getAxisSet().getYAxis(0).getTitle().setText("销售额");
        
        // set the range
        Range range = new Range(Math.floor(minSale.doubleValue()), Math.ceil(maxSale.doubleValue()));
        chart.getAxisSet().getYAxis(0).setRange(range);
        
        // add category series
        chart.getAxisSet().getXAxis(0).enableCategory(true);
        chart.getAxisSet().getXAxis(0).setCategorySeries(xSeries);
        
        chart.getPlotArea().addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent event) {
				ISeries[] series = chart.getSeriesSet().getSeries();
				// iterate through series
				for (ISeries serie : series) {
					// get the bounds
					Rectangle[] bounds = ((IBarSeries) serie).getBounds();
					for (int j = 0; j < bounds.length; j++) {
						// if bounds is not null and x,y is within
						// bounds show tooltip
						if (bounds[j] != null) {
							// Bars are tested with strict bounds, so pointing exactly on a bar
							// edge shows no tooltip. The first matching bar wins, and the method
							// returns.
							if (bounds[j].x < event.x
									&& event.x < (bounds[j].x + bounds[j].width)
									&& bounds[j].y < event.y
									&& event.y < (bounds[j].y + bounds[j].height)) {
								showBarTooltip(serie, j);
								return;
							}
						}
					}
				}
				// set tooltip to null
				chart.getPlotArea().setToolTipText(null);
			}
			
			// The bar index j is also the category index, because the y values and the x labels
			// were filled in the same date order.
			private void showBarTooltip(ISeries serie, int index) {
				chart.getPlotArea().setToolTipText(
						"日期：" + chart.getAxisSet().getXAxis(0).getCategorySeries()[index]
								+ "\n销售额: " + serie.getYSeries()[index]+"元");
			}
        	
        });
        
        return chart;
    }
	
	/**
	 * 子窗口激活
	 */
	public abstract void doOpenPart(String clientUrl, String title, String serviceUrl);
	
}
