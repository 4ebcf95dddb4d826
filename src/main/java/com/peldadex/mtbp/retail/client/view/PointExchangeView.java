/*
 * Drives a point-redemption screen where a cashier looks up a member card, picks gifts and deducts
 * points for them. Pressing Enter in the card-code box fetches the card over Hessian, fills the
 * read-only member fields and caches the parsed member in memberTem. The search button fills
 * giftListTem from a selection dialog, and searchResult redraws the table and the two totals from
 * that list after every change, including the pop-up edit and delete actions. The exchange button
 * runs validate and then exchangeGiftListener. That method fetches the card again, lowers local
 * stock through a MyBatis session, sends the point deduction to the server, writes an operation
 * log and clears the screen.
 */
package com.peldadex.mtbp.retail.client.view;

import com.peldadex.mtbp.hessian.model.HessianGiftServiceBean;
import com.peldadex.mtbp.hessian.model.HessianMemberPointExchangeDetailBean;
import com.peldadex.mtbp.hessian.model.HessianMemberServiceBean;
import com.peldadex.mtbp.hessian.service.HessianMemberService;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.util.ClientDisplay;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.JacksonFactory;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBInventoryMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBInventory;
import com.peldadex.mtbp.retail.client.dao.model.MTRBMember;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.dialog.ModifyGiftCountDialog;
import com.peldadex.mtbp.retail.client.dialog.SelectGiftDialog;
import com.peldadex.mtbp.retail.client.rpc.HessianProxyFactory;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.CheckableTablePanel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 礼品兑换
 */
public class PointExchangeView {
	
	private Display dispaly;
	/**
	 * Parent shell for the gift dialogs, the count dialog and the table's pop-up menu.
	 */
	private Shell shell;
	/**
	 * Table of the gifts chosen for this exchange; columns 0, 5 and 6 are read back as gift id,
	 * exchange count and point subtotal.
	 */
	private CheckableTablePanel tableViewer;
	private Label memberCardLabel;
	private Label memberNameLabel;
	ClientDisplay clinet = new ClientDisplay();
	/**
	 * currentPoint, balance, customerName and cardType are set only when a lookup returns status
	 * "11"; customerName also feeds the operation-log text after an exchange.
	 */
	private int currentPoint = 0;
	private BigDecimal balance = BigDecimal.ZERO;
	private String customerName;
	private String cardType;
	private Text memberNameText;
	private Text memberCodeText;
	private Text cardPointText;
	private Text cardBalanceText;
	private Text cardTypeText;
	/**
	 * Request bean for the member service; each lookup rebuilds it, and it is reset to an empty
	 * bean when the card is rejected or the lookup fails.
	 */
	HessianMemberServiceBean bean = null;
	/**
	 * Gifts chosen for the current exchange; the table rows, the totals and the exchange details
	 * are all built from this list.
	 */
	private List<HessianGiftServiceBean> giftListTem = new ArrayList<HessianGiftServiceBean>();
	private ActionButton giftSearchBtn;
	private Label totalCountText;
	private Label totalPointText;
	/**
	 * Member from the most recent lookup. It is assigned as soon as the reply parses, before the
	 * status is checked, and reset only on a lookup exception or an empty card code; validate
	 * reads its card id and points.
	 */
	private MTRBMember memberTem = new MTRBMember();
	
	@Inject
	public PointExchangeView(Composite composite) {
		dispaly = composite.getDisplay();
		shell = composite.getShell();
		
		// The view's own composite has a 10 px margin on the left and right and fills the parent
		// vertically.
		composite = new Composite(composite, SWT.NONE);
		FormLayout parent = new FormLayout();
		composite.setLayout(parent);
		FormData layoutData = new FormData();
		layoutData.right = new FormAttachment(100, -10);
	    layoutData.bottom = new FormAttachment(100, 0);
	    layoutData.top = new FormAttachment(0, 0);
	    layoutData.left = new FormAttachment(0, 10);
		composite.setLayoutData(layoutData);
		
		// Order matters: createViewPart attaches its panels to tableViewer's bottom edge, so the
		// table must exist before the lower panels are laid out.
		createQueryPart(composite);
		createTablePart(composite);
		createViewPart(composite);
	}
	
	private void createViewPart(Composite composite){
		// Left panel (black, up to 60% of the width) shows the exchange totals under the table;
		// the right panel holds the card details and the exchange button.
		Composite compositeLeft = new Composite(composite, SWT.BORDER);
		compositeLeft.setBackground(new Color(null,0,0,0));
		
		FormLayout tp = new FormLayout();
    	compositeLeft.setLayout(tp);
    	FormData layout = new FormData();
    	layout.right = new FormAttachment(60, 0);
        layout.bottom = new FormAttachment(100,-5);
        layout.top = new FormAttachment(tableViewer, 0, SWT.BOTTOM);
        layout.left = new FormAttachment(0, 8);
        compositeLeft.setLayoutData(layout);
        
        
        Label label = new Label(compositeLeft, SWT.WRAP);
        label.setFont(ImageLoader.getFont("宋体", 20,SWT.NORMAL));
        FormData entry = new FormData();
        entry.top = new FormAttachment(tableViewer, 45, SWT.BOTTOM);
        entry.left = new FormAttachment(0, 30);
        entry.right = new FormAttachment(0, 165);
        label.setLayoutData(entry);
        label.setForeground(new Color(null,250,250,250));
        label.setBackground(new Color(null,0,0,0));
        label.setText(PropertiesUtil.getString("PointExchangeView.exchangeTotalCount"));
        
        // Holds the summed exchange count; searchResult writes it and leaves it blank when the sum
        // is 0.
        totalCountText = new Label(compositeLeft, SWT.WRAP);
        totalCountText.setFont(ImageLoader.getFont("宋体", 20,SWT.NORMAL));
        FormData totalCountTextLayoutData = new FormData();
        totalCountTextLayoutData.top = new FormAttachment(tableViewer, 45, SWT.BOTTOM);
        totalCountTextLayoutData.right = new FormAttachment(50, 0);
        totalCountTextLayoutData.left = new FormAttachment(label, 5, SWT.RIGHT);
        totalCountText.setLayoutData(totalCountTextLayoutData);
        totalCountText.setForeground(new Color(null,250,250,250));
        totalCountText.setBackground(new Color(null,0,0,0));
        
        Label label1 = new Label(compositeLeft, SWT.NONE);
        label1.setForeground(new Color(null,255,255,255));
        label1.setBackground(new Color(null,0,0,0));
        label1.setFont(ImageLoader.getFont("宋体", 20,SWT.NORMAL));
        label1.setText(PropertiesUtil.getString("PointExchangeView.exchangeTotalPoint"));
        FormData entry1 = new FormData();
        entry1.top = new FormAttachment(tableViewer, 45, SWT.BOTTOM);
        entry1.left = new FormAttachment(totalCountText, 5, SWT.RIGHT);
        entry1.right = new FormAttachment(totalCountText, 140 , SWT.RIGHT);
    	label1.setLayoutData(entry1);
    	
    	// Holds the summed point cost; validate and exchangeGiftListener parse this text as an
    	// int, so it must hold the numeric total whenever gifts are listed.
    	totalPointText = new Label(compositeLeft, SWT.READ_ONLY);
    	totalPointText.setForeground(new Color(null,250,250,250));
    	totalPointText.setBackground(new Color(null,0,0,0));
    	
    	FormData totalPointTextlayoutData = new FormData();
    	totalPointTextlayoutData.right = new FormAttachment(95, 0);
    	totalPointTextlayoutData.top = new FormAttachment(tableViewer, 45, SWT.BOTTOM);
    	totalPointTextlayoutData.left = new FormAttachment(label1, 5, SWT.RIGHT);
    	totalPointText.setLayoutData(totalPointTextlayoutData);
    	totalPointText.setFont(ImageLoader.getFont("宋体", 20,SWT.NORMAL));
    	
		
		Composite compositeRight = new Composite(composite, SWT.BORDER);
        compositeRight.setBackground(new Color(null,224,238,224));
    	FormLayout tprh = new FormLayout();
    	compositeRight.setLayout(tprh);
        FormData layoutrh = new FormData();
        layoutrh.right = new FormAttachment(100, -5);
        layoutrh.bottom = new FormAttachment(100, 0);
        layoutrh.top = new FormAttachment(tableViewer, 0, SWT.BOTTOM);
        layoutrh.left = new FormAttachment(compositeLeft, 5, SWT.RIGHT);
        compositeRight.setLayoutData(layoutrh);
        
        Label widgetCubeSalesFigures_label0 = new Label(compositeRight, SWT.WRAP);
        FormData tpr = new FormData();
    	tpr.right = new FormAttachment(0,80);
        tpr.top = new FormAttachment(tableViewer, 14, SWT.BOTTOM);
        tpr.left = new FormAttachment(0, 8);
        widgetCubeSalesFigures_label0.setLayoutData(tpr);
        widgetCubeSalesFigures_label0.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));
        widgetCubeSalesFigures_label0.setText("会员积分：");
        
        // Card point, balance and type boxes are disabled because only a member lookup fills them.
        cardPointText = new Text(compositeRight, SWT.BORDER);
        FormData cardPointTextRLayoutData = new FormData();
        cardPointTextRLayoutData.right = new FormAttachment(widgetCubeSalesFigures_label0, 125, SWT.RIGHT);
        cardPointTextRLayoutData.top = new FormAttachment(tableViewer, 10, SWT.BOTTOM);
        cardPointTextRLayoutData.left = new FormAttachment(widgetCubeSalesFigures_label0, 5, SWT.RIGHT);
        cardPointText.setLayoutData(cardPointTextRLayoutData);
        cardPointText.setEnabled(false);
        
        Label widgetCubeSalesFigures_label1 = new Label(compositeRight, SWT.WRAP);
        FormData tp1 = new FormData();
    	tp1.right = new FormAttachment(0,80);
        tp1.top = new FormAttachment(widgetCubeSalesFigures_label0, 20, SWT.BOTTOM);
        tp1.left = new FormAttachment(0, 8);
        widgetCubeSalesFigures_label1.setLayoutData(tp1);
        widgetCubeSalesFigures_label1.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));
        widgetCubeSalesFigures_label1.setText("会员余额：");
        
        cardBalanceText = new Text(compositeRight, SWT.BORDER);
        FormData cardBalanceTextRLayoutData = new FormData();
        cardBalanceTextRLayoutData.right = new FormAttachment(widgetCubeSalesFigures_label1, 125, SWT.RIGHT);
        cardBalanceTextRLayoutData.top = new FormAttachment(cardPointText, 10, SWT.BOTTOM);
        cardBalanceTextRLayoutData.left = new FormAttachment(widgetCubeSalesFigures_label1, 5, SWT.RIGHT);
        cardBalanceText.setLayoutData(cardBalanceTextRLayoutData);
        cardBalanceText.setEnabled(false);
        
        Label cardTypeTextLabel = new Label(compositeRight, SWT.WRAP);
        FormData tp6 = new FormData();
    	tp6.right = new FormAttachment(0,80);
        tp6.top = new FormAttachment(widgetCubeSalesFigures_label1, 20, SWT.BOTTOM);
        tp6.left = new FormAttachment(0, 8);
        cardTypeTextLabel.setLayoutData(tp6);
        cardTypeTextLabel.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));
        cardTypeTextLabel.setText("卡片类型：");
        
        cardTypeText = new Text(compositeRight, SWT.BORDER);
        FormData cardTypeTextRLayoutData = new FormData();
        cardTypeTextRLayoutData.right = new FormAttachment(widgetCubeSalesFigures_label1, 125, SWT.RIGHT);
        cardTypeTextRLayoutData.top = new FormAttachment(cardBalanceText, 10, SWT.BOTTOM);
        cardTypeTextRLayoutData.left = new FormAttachment(widgetCubeSalesFigures_label1, 5, SWT.RIGHT);
        cardTypeText.setLayoutData(cardTypeTextRLayoutData);
        cardTypeText.setEnabled(false);
        
        // Exchange button, placed to the right of the balance box. It reacts on mouse-down, and
        // any exception from the exchange is only printed here.
        ActionButton widgetCubeSalesFigures_priceButton = new ActionButton(compositeRight, "quickReturnProduct");
        widgetCubeSalesFigures_priceButton.setFont(ImageLoader.getFont("宋体", 15, SWT.NORMAL));
        FormData priceButtonlayoutData = new FormData();
        priceButtonlayoutData.top = new FormAttachment(tableViewer, 40, SWT.BOTTOM);
        priceButtonlayoutData.bottom = new FormAttachment(tableViewer, 70, SWT.BOTTOM);
        priceButtonlayoutData.left = new FormAttachment(cardBalanceText, 10, SWT.RIGHT);
        priceButtonlayoutData.right = new FormAttachment(cardBalanceText, 80, SWT.RIGHT);
        widgetCubeSalesFigures_priceButton.setLayoutData(priceButtonlayoutData);
        widgetCubeSalesFigures_priceButton.addMouseListener(new MouseAdapter() {
        	public void mouseDown(MouseEvent e) {
        		try {
        			// validate runs first so that missing member, empty gift list and too few
        			// cached points are reported before any session or remote call is made.
        			if(validate()){
        				exchangeGiftListener();
        			}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		});
	}
	
	
	private void createTablePart(Composite parent) {
		// Column names and widths come from the two getters below; the overridden double-click
		// handler does nothing, so double-clicking a row has no effect.
		tableViewer = new CheckableTablePanel(parent, SWT.NULL, getLayoutDataFieldNames(), getLayoutDataFieldWidths(),true) {
			@Override
			public void doubleClickTable() {
			}
		};
		// Right-click menu offering edit-count and remove for the selected row.
		Menu menu = createPopUpMenu();
		tableViewer.createPopUpMenu(menu);
		FormData layoutData = new FormData();
		// The table runs from 80 px below the top to 120 px above the bottom, leaving room for the
		// query panel above and the totals and card panels below.
		layoutData.top = new FormAttachment(0, 80);
		layoutData.bottom = new FormAttachment(100, -120);
		layoutData.left = new FormAttachment(0, 3);
		layoutData.right = new FormAttachment(100, -3);
		tableViewer.setLayoutData(layoutData);
		List<String> columnList = new ArrayList<String>();
		// Marks the giftId column as hidden in the panel.
		columnList.add("giftId");
		tableViewer.setHiddenColumns(columnList);
	}


	public String[] getLayoutDataFieldNames() {
		// Seven headers whose order must match the arrays built in buildColumnText; index 5 is the
		// exchange count and index 6 the point subtotal.
		return new String[] { "ID", "礼品名称", "原价", "所需积分", "库存数量", "兑换数量", "扣除积分小计" };
	}

	public int[] getLayoutDataFieldWidths() {
		// A width of 0 hides the ID and original-price columns, while column 0 still carries the
		// gift id used by the menu actions.
		return new int[] { 0, 150, 0, 150, 150 , 150 , 150};
	}
	
	
	private void selectGiftListener(String indicate) {
		// Replaces the whole list with the dialog's result, so gifts chosen earlier are dropped.
		giftListTem = new SelectGiftDialog(shell).open();
		for(HessianGiftServiceBean h : giftListTem){
			// Shows stock after the default exchange of one unit that buildColumnText assigns; for
			// example, a gift with inventory 10 is listed with 9.
			h.setInventoryCount(h.getInventoryCount() - 1);
		}
		searchResult();
	}
	
	
	/**
	 * Turns gift beans into table rows and returns null for a null or empty list.
	 */
	public List<String[]> buildColumnText(List<HessianGiftServiceBean> result) {
		if(result != null && result.size()!=0){
			List<String[]> columnText = new ArrayList<String[]>();
			for (int i = 0; i < result.size(); i++) {
				HessianGiftServiceBean h = result.get(i);
				// Missing counts and subtotals are written back into the bean itself, so later
				// reads of giftListTem see them. For example, a gift needing 200 points gets count
				// 1 and subtotal 200.
				if(h.getConsumeCount() == null ){
					h.setConsumeCount(1);
				}
				if(h.getConsumePointTotal() == null ){
					h.setConsumePointTotal(h.getConsumePoint());
				}
				String cts[] = new String[] {
						String.valueOf(h.getGiftId()),
						String.valueOf(h.getGiftName()),
						"",
						String.valueOf(h.getConsumePoint()),
						String.valueOf(h.getInventoryCount()),
						String.valueOf(h.getConsumeCount()),
						String.valueOf(h.getConsumePointTotal()) };
				columnText.add(cts);
			}
			return columnText;
		}
		return null;
		
	}
	

	private void createQueryPart(Composite composite) {
		// Title label, followed by the query panel, which spans from the label's top to 55 px
		// below its bottom.
		CLabel label = new CLabel(composite, SWT.WRAP);
		FormData tl = new FormData();
		tl.top = new FormAttachment(0, 5);
		tl.bottom = new FormAttachment(0, 20);
		tl.left = new FormAttachment(0, 8);
		tl.right = new FormAttachment(100, -8);
		label.setLayoutData(tl);
		label.setText("礼品兑换");
		label.setData("org.eclipse.e4.ui.css.id", "TableLabel");
		label.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));
		
		Composite queryComposite = new Composite(composite, SWT.BORDER);
		queryComposite.setBackground(new Color(null,224,238,224));
		FormLayout tp = new FormLayout();
    	queryComposite.setLayout(tp);
    	FormData layout = new FormData();
		layout.right = new FormAttachment(100, -8);
		layout.bottom = new FormAttachment(label, 55, SWT.BOTTOM);
		layout.top = new FormAttachment(label, 0, SWT.TOP);
	    layout.left = new FormAttachment(0, 8);
	    queryComposite.setLayoutData(layout);
	    
	    memberCardLabel = new Label(queryComposite, SWT.NONE);
	    FormData entry = new FormData();
	    entry.right = new FormAttachment(0, 60);
	    entry.bottom = new FormAttachment(0, 48);
	    entry.top = new FormAttachment(0, 30);
	    entry.left = new FormAttachment(0, 8);
	    memberCardLabel.setLayoutData(entry);
	    memberCardLabel.setText(PropertiesUtil.getString("ProductsTellerView.memberCardLabel"));
	    
	    memberCodeText = new Text(queryComposite, SWT.BORDER);
	    FormData entry1 = new FormData();
	    entry1.right = new FormAttachment(25, 0);
	    entry1.bottom = new FormAttachment(0, 47);
	    entry1.top = new FormAttachment(0, 26);
	    entry1.left = new FormAttachment(memberCardLabel, 5, SWT.RIGHT);
	    memberCodeText.setLayoutData(entry1);
	    // The lookup runs on key release of Enter or keypad Enter. Other keys do nothing.
	    memberCodeText.addKeyListener(new KeyListener() {
		 
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CR||e.keyCode == SWT.KEYPAD_CR) {
					// An empty code takes the else branch below, which clears the member fields,
					// memberTem and bean.
					if(memberCodeText.getText() != null && !"".equals(memberCodeText.getText())){
						try {
							// The service address is the configured server URL followed by
							// "mtbp/hessianMemberService.hessian"; this lookup logs in with the
							// seller's credentials.
							HessianMemberService mService = (HessianMemberService)new HessianProxyFactory(HessianMemberService.class, 
									PropertiesUtil.getServerInfoValue("mtbp.server.url") + "mtbp" + "/hessianMemberService.hessian").create();
							bean = new HessianMemberServiceBean();
							bean.setLoginName(InformationHelperUtil.getSeller().getLoginName());
							bean.setLoginPassword(InformationHelperUtil.getSeller().getLoginPassword());
							bean.setShopId(InformationHelperUtil.getEmployee().getShopId());
							bean.setCardCode(memberCodeText.getText());
							bean.setHardSerial(InformationHelperUtil.getHardSerial());							
							try {
								String result = "";
								result = mService.doGetCardInfo(bean);
								// An empty reply returns without changes, so the fields from any
								// earlier lookup stay on screen. A null reply throws here and is
								// handled by the inner catch.
								if (result.length()<=0) {
									return;
								}
								MTRBMember  member= JacksonFactory.fromJson(result, MTRBMember.class);
								memberTem = member;
								String status = member.getStatus();
								// Only status "11" fills the member fields. Each other listed
								// status shows the warning keyed by that status, clears the fields
								// and resets bean but leaves memberTem as parsed. A status not
								// listed leaves the screen unchanged.
								if("10".equals(status)){
									CommonUtil.showWarnMessage(72, "警告",PropertiesUtil.getString("ProductsTellerView.states_10"));
									memberNameText.setText("");
							 		cardPointText.setText("");
							 		cardBalanceText.setText("");
							 		cardTypeText.setText("");
							 		bean = new HessianMemberServiceBean();
									return;
								}else if("11".equals(status)){
									customerName = member.getCustomerName();
									currentPoint = member.getCurrentPoint();
									balance = member.getBalance();
									cardType = member.getCardTypeName();
									memberNameText.setText(customerName);
							 		cardPointText.setText(String.valueOf(currentPoint));
							 		cardBalanceText.setText(String.valueOf(balance));
							 		cardTypeText.setText(cardType);
							 		// Copies the looked-up balance into the request bean.
							 		bean.setBalance(balance);
								}else if("12".equals(status)){
									CommonUtil.showWarnMessage(72, "警告",PropertiesUtil.getString("ProductsTellerView.states_12"));
									memberNameText.setText("");
							 		cardPointText.setText("");
							 		cardBalanceText.setText("");
							 		cardTypeText.setText("");
							 		bean = new HessianMemberServiceBean();
									return;
								}else if("13".equals(status)){
									CommonUtil.showWarnMessage(72, "警告",PropertiesUtil.getString("ProductsTellerView.states_13"));
									memberNameText.setText("");
							 		cardPointText.setText("");
							 		cardBalanceText.setText("");
							 		cardTypeText.setText("");
							 		bean = new HessianMemberServiceBean();
									return;
								}else if("14".equals(status)){
									CommonUtil.showWarnMessage(72, "警告",PropertiesUtil.getString("ProductsTellerView.states_14"));
									memberNameText.setText("");
							 		cardPointText.setText("");
							 		cardBalanceText.setText("");
							 		cardTypeText.setText("");
							 		bean = new HessianMemberServiceBean();
									return;
								}else if("15".equals(status)){
									CommonUtil.showWarnMessage(72, "警告",PropertiesUtil.getString("ProductsTellerView.states_15"));
									memberNameText.setText("");
							 		cardPointText.setText("");
							 		cardBalanceText.setText("");
							 		cardTypeText.setText("");
							 		bean = new HessianMemberServiceBean();
									return;
								}else if("16".equals(status)){
									CommonUtil.showWarnMessage(72, "警告",PropertiesUtil.getString("ProductsTellerView.states_16"));
									memberNameText.setText("");
							 		cardPointText.setText("");
							 		cardBalanceText.setText("");
							 		cardTypeText.setText("");
							 		bean = new HessianMemberServiceBean();
									return;
								}else if("17".equals(status)){
									CommonUtil.showWarnMessage(72, "警告",PropertiesUtil.getString("ProductsTellerView.states_17"));
									memberNameText.setText("");
							 		cardPointText.setText("");
							 		cardBalanceText.setText("");
							 		cardTypeText.setText("");
							 		bean = new HessianMemberServiceBean();
									return;
								}else if("18".equals(status)){
									CommonUtil.showWarnMessage(72, "警告",PropertiesUtil.getString("ProductsTellerView.states_18"));
									memberNameText.setText("");
							 		cardPointText.setText("");
							 		cardBalanceText.setText("");
							 		cardTypeText.setText("");
							 		bean = new HessianMemberServiceBean();
									return;
								}else if("19".equals(status)){
									CommonUtil.showWarnMessage(72, "警告",PropertiesUtil.getString("ProductsTellerView.states_19"));
									memberNameText.setText("");
							 		cardPointText.setText("");
							 		cardBalanceText.setText("");
							 		cardTypeText.setText("");
							 		bean = new HessianMemberServiceBean();	
									return;
								}else if("20".equals(status)){
									CommonUtil.showWarnMessage(72, "警告",PropertiesUtil.getString("ProductsTellerView.states_20"));
									memberNameText.setText("");
							 		cardPointText.setText("");
							 		cardBalanceText.setText("");
							 		cardTypeText.setText("");
							 		bean = new HessianMemberServiceBean();	
									return;
								}
							} catch (Exception e1) {
								memberNameText.setText("");
						 		cardPointText.setText("");
						 		cardBalanceText.setText("");
						 		cardTypeText.setText("");
						 		bean = new HessianMemberServiceBean();	
						 		memberTem = new MTRBMember();
								CommonUtil.showWarnMessage(72, "警告",PropertiesUtil.getString("ProductsTellerView.errMsg"));
								return;
							}												
						} catch (Exception e1) {
							CommonUtil.showWarnMessage(1, "错误",
									PropertiesUtil.getString("mtbp.client.syserror"));
							e1.printStackTrace();
							return;
						}
						
					}else{
						memberNameText.setText("");
				 		cardPointText.setText("");
				 		cardBalanceText.setText("");
				 		cardTypeText.setText("");
				 		memberTem = new MTRBMember();
				 		bean = new HessianMemberServiceBean();
					}
				}
			}
			@Override
			public void keyPressed(KeyEvent e) {}
		});
	    memberNameLabel = new Label(queryComposite, SWT.NONE);
	    FormData entry2 = new FormData();
	    entry2.right = new FormAttachment(memberCodeText, 60, SWT.RIGHT);
	    entry2.bottom = new FormAttachment(0, 48);
	    entry2.top = new FormAttachment(0, 30);
	    entry2.left = new FormAttachment(memberCodeText, 5, SWT.RIGHT);
	    memberNameLabel.setLayoutData(entry2);
	    memberNameLabel.setText(PropertiesUtil.getString("ProductsTellerView.memberNameLabel"));
	    
	    memberNameText = new Text(queryComposite, SWT.BORDER);
	    FormData entry3 = new FormData();
	    entry3.right = new FormAttachment(50, 0);
	    entry3.bottom = new FormAttachment(0, 47);
	    entry3.top = new FormAttachment(0, 26);
	    entry3.left = new FormAttachment(memberNameLabel, 5, SWT.RIGHT);
	    memberNameText.setLayoutData(entry3);
	    memberNameText.setEnabled(false);
	    
	    // Search button: opens the gift selection dialog through selectGiftListener.
	    giftSearchBtn = new ActionButton(queryComposite, "search");
	    FormData formData1 = new FormData();
	    formData1.right = new FormAttachment(memberNameText,84, SWT.RIGHT);
	    formData1.bottom = new FormAttachment(0, 45);
	    formData1.top = new FormAttachment(0, 23);
	    formData1.left = new FormAttachment(memberNameText, 10, SWT.RIGHT);
	    giftSearchBtn.setLayoutData(formData1);
	    giftSearchBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				PointExchangeView.this.selectGiftListener("pop_up");
			}
		});
	    
	}
	
	@Focus
	void setFocus() {
	}
	
	public Menu createPopUpMenu() {		
		// Built on the shell; CheckableTablePanel attaches it to the table.
		Menu menu = new Menu(shell, SWT.POP_UP);
		menu.addMenuListener(new MenuAdapter() {
			// Each time the menu opens, its entries are enabled only if a table row is selected.
			public void menuShown(MenuEvent e) {
				MenuItem[] items = ((Menu) e.widget).getItems();
				int selectionCount = tableViewer.getSelectionCount();
				items[0].setEnabled(selectionCount == 0 ? false : true);
				items[1].setEnabled(selectionCount == 0 ? false : true);
				if(items.length >= 3){
					items[3].setEnabled(selectionCount == 0 ? false : true);
				}
				if(items.length >= 4){
					items[4].setEnabled(selectionCount == 0 ? false : true);
				}
			}
		});
		
		// First entry edits the selected row's count; the second removes the row.
		MenuItem updateItem = new MenuItem(menu, SWT.PUSH);
		updateItem.setText(PropertiesUtil.getString("PointExchangeView.modifyItem"));
		updateItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				PointExchangeView.this.modifyGiftOneListener("pop_up");
			}
		});
		
		MenuItem createItem = new MenuItem(menu, SWT.PUSH);
		createItem.setText(PropertiesUtil.getString("PointExchangeView.deleteOrderItem"));
		createItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				PointExchangeView.this.deleteGiftOneListener("pop_up");
			}
		});

		return menu;
	}
	
	
	/**
	 * 单带修改--弹出更新对话框
	 * @param indicate  调用来源（button 或 pop_up）
	 */
	private void modifyGiftOneListener(String indicate) {
		// Within this class the only caller passes "pop_up". The "button" branch instead requires
		// exactly one checked row and reads the id from it.
		List<HessianGiftServiceBean> products = new ArrayList<HessianGiftServiceBean>();
		HessianGiftServiceBean selectGift = null;
		Long giftId = 0L;
		Integer modifyCount = 0;
		if ("button".equals(indicate)) {
			List<String> result = tableViewer.showIDCheck(1);
			if (result == null || result.size() == 0) {
				tableViewer.getTable().setFocus();
				return;
			}
			if (result.size() > 1) {
				CommonUtil.showWarnMessage(72, "警告",
						PropertiesUtil.getString("ProductsTellerView.modify.selectOne"));
				tableViewer.getTable().setFocus();
				return;
			}
			giftId = CommonUtil.stringToLong(result.get(0));

		} else if ("pop_up".equals(indicate)) {
			TableItem[] selection = tableViewer.getSelection();
			// 若未选中记录，则提示，并返回
			if (selection.length == 0) {
				CommonUtil.showWarnMessage(72, "警告",
						PropertiesUtil.getString("mtbp.client.tableItem.selected"));
				tableViewer.getTable().setFocus();
				return;
			}
			// The gift id comes from hidden column 0 of the first selected row.
			giftId = CommonUtil.stringToLong(selection[0].getText(0));
			modifyCount = CommonUtil.stringToInteger(selection[0].getText(5));
		}
		// Matches the row back to its bean by gift id. The first match wins, and a row without a
		// bean ends with the error below.
		for(HessianGiftServiceBean h : giftListTem){
			if(h.getGiftId().equals(giftId)){
				selectGift = h;
				break;
			}
		}

		if (selectGift == null) {
			CommonUtil.showWarnMessage(1, "错误",
					PropertiesUtil.getString("ProductsTellerView.noRecord"));
			return;
		}
		ModifyGiftCountDialog dialog = new ModifyGiftCountDialog(shell);
		dialog.setGift(selectGift);
		// 显示更新商品对话框
		String[] ss = dialog.open();	
		// A null result means the dialog closed without a result. Otherwise ss[3] equal to 1 means
		// apply, with ss[0] the gift id, ss[1] the new inventory and ss[2] the new exchange count.
		if(ss != null){
			int Op = Integer.valueOf(ss[3]);
			if(Op == 1){
				Long gId = Long.valueOf(ss[0]);
				Integer iCount = Integer.parseInt(ss[1]);
				Integer oCount = Integer.parseInt(ss[2]);
				for(HessianGiftServiceBean h : giftListTem){
					if(h.getGiftId().equals(gId)){						
						h.setInventoryCount(iCount);
						h.setConsumeCount(oCount);
						// Subtotal is the unit point cost times the count; for example, 150 points
						// × 3 = 450.
						h.setConsumePointTotal(h.getConsumePoint()*oCount);
					}
				}
				// Redraws the table so that the totals are summed again from the new row values.
				searchResult();
			}
		}
	}
	
	private void deleteGiftOneListener(String indicate) {
		List<HessianGiftServiceBean> products = new ArrayList<HessianGiftServiceBean>();
		HessianGiftServiceBean selectGift = null;
		Long giftId = 0L;
		if ("button".equals(indicate)) {
			List<String> result = tableViewer.showIDCheck(1);
			if (result == null || result.size() == 0) {
				tableViewer.getTable().setFocus();
				return;
			}
			if (result.size() > 1) {
				CommonUtil.showWarnMessage(72, "警告",
						PropertiesUtil.getString("ProductsTellerView.modify.selectOne"));
				tableViewer.getTable().setFocus();
				return;
			}
			giftId = CommonUtil.stringToLong(result.get(0));

		} else if ("pop_up".equals(indicate)) {
			TableItem[] selection = tableViewer.getSelection();
			// 若未选中记录，则提示，并返回
			if (selection.length == 0) {
				CommonUtil.showWarnMessage(72, "警告",
						PropertiesUtil.getString("mtbp.client.tableItem.selected"));
				tableViewer.getTable().setFocus();
				return;
			}
			// Same row-to-gift lookup as in modifyGiftOneListener, using column 0 of the first
			// selected row.
			giftId = CommonUtil.stringToLong(selection[0].getText(0));
		}
		for(HessianGiftServiceBean h : giftListTem){
			if(h.getGiftId().equals(giftId)){
				selectGift = h;
				break;
			}
		}
		if (selectGift == null) {
			CommonUtil.showWarnMessage(1, "错误",
					PropertiesUtil.getString("ProductsTellerView.noRecord"));
			return;
		}
		for(HessianGiftServiceBean h : giftListTem){
			if(h.getGiftId().equals(selectGift.getGiftId())){
				// The break right after remove stops the for-each before it advances, which would
				// otherwise throw ConcurrentModificationException on the changed list.
				giftListTem.remove(h);
				break;
			}
		}
		searchResult();
	}
	
	/**
	 * Redraws the table from giftListTem and then recomputes both totals.
	 */
	private void searchResult(){
		try {
			if(giftListTem != null){
				List<String[]> columnText = buildColumnText(giftListTem);
				tableViewer.initItems(columnText);
				tableViewer.fillTable(tableViewer);
				tableViewer.getTable().setFocus();
				Integer totalCount = 0;
				Integer totalPoint = 0;
				TableItem[] tableItems = tableViewer.getTable().getItems();
				// Totals are summed from the displayed cell text of columns 5 and 6. For example,
				// rows with count 1 and subtotal 200, and count 3 and subtotal 450, give totals 4
				// and 650.
				for(int i=0; i<tableItems.length; i++){
					totalCount = totalCount + CommonUtil.stringToInteger(tableItems[i].getText(5));
					totalPoint = totalPoint + CommonUtil.stringToInteger(tableItems[i].getText(6));
				}
				// A sum of 0 displays as blank rather than "0".
				if(totalCount > 0){
					totalCountText.setText(totalCount+"");
				}else{
					totalCountText.setText("");
				}
				
				if(totalPoint > 0){
					totalPointText.setText(totalPoint+"");
				}else{
					totalPointText.setText("");
				}
			}
			
		} catch (Exception e1) {
			e1.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil
					.getString("mtbp.client.syserror"));
		}
	}
		
	/**
	 * Lowers local stock by each gift's exchange count through the caller's session, and returns
	 * false at the first failure.
	 */
	public boolean updateInventoryCount(SqlSession session){
		for(HessianGiftServiceBean g : giftListTem){
			Integer count = g.getConsumeCount();
			MTRBInventory inventory = new MTRBInventory();
			MTRBInventoryMapper inventoryMappper = session.getMapper(MTRBInventoryMapper.class);
			Long productId = g.getProductId();
			MTRBProduct product = new MTRBProduct();
			// The inventory row is selected by the gift's product id together with the employee's
			// shop and business ids.
			product.setShopId(InformationHelperUtil.getEmployee().getShopId());
			product.setProductId(productId);	
			product.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
			try {
				inventory = inventoryMappper.selectInventoryInfo(product);			
				// A missing inventory row makes this line throw NullPointerException, which the
				// catch turns into false.
				inventory.setInventoryCount(inventory.getInventoryCount() - count);
				inventory.setUpdateTime(new Date());
				inventory.setUpdateUserId(InformationHelperUtil.getEmployee().getUserId());
				inventoryMappper.updateByPrimaryKeySelective(inventory);							
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}			
		}
		return true;
	}
	
	/**
	 * 礼品兑换
	 * @throws Exception 
	 */
	public void exchangeGiftListener() throws Exception {
		// The session's connection is wrapped in a JDBC transaction, so the rollbacks below undo
		// the inventory updates, and the finally block closes it on every path.
		SqlSession session = SessionFactoryHolder.getSessionFactory().openSession(); 
		TransactionFactory tf = new JdbcTransactionFactory();
		Transaction transaction = tf.newTransaction(session.getConnection());
		boolean validate = false;
		try {
			HessianMemberService mService = (HessianMemberService)new HessianProxyFactory(HessianMemberService.class, 
					PropertiesUtil.getServerInfoValue("mtbp.server.url") + "mtbp" + "/hessianMemberService.hessian").create();
			// The card is fetched again at exchange time, this time logging in with the employee's
			// credentials.
			bean = new HessianMemberServiceBean();
			bean.setLoginName(InformationHelperUtil.getEmployee().getLoginName());
			bean.setLoginPassword(InformationHelperUtil.getEmployee().getLoginPassword());
			bean.setShopId(InformationHelperUtil.getEmployee().getShopId());
			bean.setCardCode(memberCodeText.getText());
			bean.setHardSerial(InformationHelperUtil.getHardSerial());
			try {
				String result = "";
				result = mService.doGetCardInfo(bean);
				// On an empty reply validate stays false, so the code after this block rolls back
				// and shows the error message.
				if (result.length()>0) {
					MTRBMember member= JacksonFactory.fromJson(result, MTRBMember.class);
					String status = member.getStatus();
					if("10".equals(status)){
						CommonUtil.showWarnMessage(72, "警告",PropertiesUtil.getString("ProductsTellerView.states_10"));
						return;
					}else if("11".equals(status)){
						// Rechecks the fresh point balance against the displayed total, because
						// the cached memberTem may be outdated.
						if(member.getCurrentPoint() < Integer.parseInt(totalPointText.getText())){
							CommonUtil.showWarnMessage(66, "成功",
									PropertiesUtil.getString("PointExchangeView.msg2"));
							return;
						}
						// The total is sent as a negative point change; each detail line carries
						// the unit point cost and count, not the subtotal.
						bean.setPoint(-Integer.parseInt(totalPointText.getText()));
						bean.setChangeType("3");
						bean.setReceiptNo(CommonUtil.getReceiptNo());
						List<HessianMemberPointExchangeDetailBean> details = new ArrayList<HessianMemberPointExchangeDetailBean>();
						for(HessianGiftServiceBean g : giftListTem){
							HessianMemberPointExchangeDetailBean d = new HessianMemberPointExchangeDetailBean();
							d.setGiftId(g.getGiftId());
							d.setExchangeCount(g.getConsumeCount());
							d.setExchangePoint(g.getConsumePoint());
							details.add(d);
						}
						bean.setHessianMemberPointExchangeDetailBeanList(details);
						// Local stock is reduced first, and the remote card update is sent only
						// when every row was updated. Only the status "11" branch can set validate to true.
						validate = updateInventoryCount(session);
						if(validate){
							mService.doUpdateCardInfo(bean);
						}
					}else if("12".equals(status)){
						// Every non-"11" status returns before any inventory update, and the
						// finally block still closes the transaction.
						CommonUtil.showWarnMessage(72, "警告",PropertiesUtil.getString("ProductsTellerView.states_12"));
						return;
					}else if("13".equals(status)){
						CommonUtil.showWarnMessage(72, "警告",PropertiesUtil.getString("ProductsTellerView.states_13"));
						return;
					}else if("14".equals(status)){
						CommonUtil.showWarnMessage(72, "警告",PropertiesUtil.getString("ProductsTellerView.states_14"));
						return;
					}else if("15".equals(status)){
						CommonUtil.showWarnMessage(72, "警告",PropertiesUtil.getString("ProductsTellerView.states_15"));
						return;
					}else if("16".equals(status)){
						CommonUtil.showWarnMessage(72, "警告",PropertiesUtil.getString("ProductsTellerView.states_16"));
						return;
					}else if("17".equals(status)){
						CommonUtil.showWarnMessage(72, "警告",PropertiesUtil.getString("ProductsTellerView.states_17"));
						return;
					}else if("18".equals(status)){
						CommonUtil.showWarnMessage(72, "警告",PropertiesUtil.getString("ProductsTellerView.states_18"));
						return;
					}else if("19".equals(status)){
						CommonUtil.showWarnMessage(72, "警告",PropertiesUtil.getString("ProductsTellerView.states_19"));
						return;
					}else if("20".equals(status)){
						CommonUtil.showWarnMessage(72, "警告",PropertiesUtil.getString("ProductsTellerView.states_20"));
						return;
					}
				}
			} catch (Exception e1) {
				CommonUtil.showWarnMessage(72, "警告",PropertiesUtil.getString("ProductsTellerView.errMsg"));
				throw e1;
			}			
			if(!validate){
				transaction.rollback();
				CommonUtil.showWarnMessage(72, "警告",PropertiesUtil.getString("ProductsTellerView.errMsg"));
				return;
			}
			if(validate){
				CommonService service = CommonService.getInstance();
				String giftNames = "";
				for(HessianGiftServiceBean g : giftListTem){
					giftNames = giftNames + g.getGiftName() + ": "+g.getConsumeCount() +", ";
				}
				// Cuts the trailing ", " left by the loop; for example, two gifts give "Mug: 2,
				// Pen: 1".
				giftNames = giftNames.substring(0, giftNames.length()-2);
				// The operation log is written through the same session as the inventory updates.
				service.insertOperateLog(session, "会员("+ customerName +")成功兑换礼品(" + giftNames + ")",
						OperateLogType.GIFT_EXCHANGE);
			}
			CommonUtil.showWarnMessage(66, "成功",
					PropertiesUtil.getString("PointExchangeView.opOK"));
			// On success the gift list and all member fields are cleared, and searchResult redraws
			// the emptied table and totals.
			giftListTem = new ArrayList<HessianGiftServiceBean>();
			memberNameText.setText("");
	 		memberCodeText.setText("");
	 		cardPointText.setText("");
	 		cardBalanceText.setText("");
	 		cardTypeText.setText("");
			searchResult();
			
		} catch (Exception e1) {
			// Any exception rolls back the inventory changes and is rethrown to the button
			// listener, which prints it.
			transaction.rollback();
			e1.printStackTrace();
			throw e1;		
		}finally{
			transaction.close();
		}
		
	}


	/**
	 * @return 校验通过返回true
	 */
	private boolean validate() {
		// Checks run in order, and only the first failing one shows its message: a card must have
		// been looked up, at least one gift must be listed, and the cached points must cover the
		// total.
		boolean result = true;
		if(memberTem.getCardId() ==null ){
			CommonUtil.showWarnMessage(66, "成功",
					PropertiesUtil.getString("PointExchangeView.msg1"));
			result = false;
		}else
		if(giftListTem.size() == 0 ){
			CommonUtil.showWarnMessage(66, "成功",
					PropertiesUtil.getString("PointExchangeView.msg3"));
			result = false;
		}else
		if(memberTem.getCurrentPoint() < Integer.parseInt(totalPointText.getText())){
			CommonUtil.showWarnMessage(66, "成功",
					PropertiesUtil.getString("PointExchangeView.msg2"));
			result = false;
		}
		return result;
	}

}
