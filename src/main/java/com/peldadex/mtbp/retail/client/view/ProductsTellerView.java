/*
 * Runs a full-screen SWT checkout screen. Scanned barcodes are looked up through MyBatis mappers
 * and collected into an in-memory cart (productList). A card number is checked against a remote
 * member service, and keys or buttons change quantities, apply a whole-order discount, hold or
 * recall an order, open returns or start settlement. Nearly every cart change ends in
 * searchResult: it rebuilds the table rows from productList through buildColumnText, then
 * recomputes subtotal, line discounts, payable amount and points, refreshes the labels and
 * replaces the member bean. The member fields (discount, pointProportion, currentPoint, balance)
 * are read while the rows are priced, so they must be set before the cart is redrawn. Held orders
 * are written to, and removed from, the sale-rest tables inside JDBC transactions opened on each
 * session's connection.
 */
package com.peldadex.mtbp.retail.client.view;

import com.peldadex.mtbp.hessian.model.HessianMemberServiceBean;
import com.peldadex.mtbp.hessian.service.HessianMemberService;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.util.ClientDisplay;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.JacksonFactory;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.common.util.ShellListenerHandler;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBEnterStockMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductPriceMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSaleRestDetailMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSaleRestMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEnterStock;
import com.peldadex.mtbp.retail.client.dao.model.MTRBInventory;
import com.peldadex.mtbp.retail.client.dao.model.MTRBMember;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProductPrice;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSaleRest;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSaleRestDetail;
import com.peldadex.mtbp.retail.client.dao.model.MTRBShop;
import com.peldadex.mtbp.retail.client.dialog.AddItemsDiglog;
import com.peldadex.mtbp.retail.client.dialog.DiscountDialog;
import com.peldadex.mtbp.retail.client.dialog.LockDialog;
import com.peldadex.mtbp.retail.client.dialog.ModifyCountDialog;
import com.peldadex.mtbp.retail.client.dialog.SelectProductDialog;
import com.peldadex.mtbp.retail.client.dialog.SettlementDialog;
import com.peldadex.mtbp.retail.client.dialog.TakeOrdersDialog;
import com.peldadex.mtbp.retail.client.verify.InputFilterListener;
import com.peldadex.mtbp.retail.client.rpc.HessianProxyFactory;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.CheckableTablePanel;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.SQLException;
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
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ProductsTellerView {
	
	/**
	 * Window that the constructor sizes and maximizes and that exitView closes; it is also the
	 * parent of every dialog this view opens.
	 */
	private Shell shell;
	private Display dispaly;
	
	/**
	 * Used by openProductsReturn to create the returns part from its descriptor id.
	 */
	@Inject   
    private EPartService partService;  
	
	/**
	 * Used by openProductsReturn to look for a returns window that already exists, by its element
	 * id.
	 */
	@Inject   
    private EModelService modelService;  
	
	/**
	 * Root of the application model; a newly created returns window is attached here.
	 */
	@Inject   
	private MApplication application;  
	
	private Group productInfoGroup;
	private Group group_2;
	private Group group_3;
	Label productTypeLabel;
	Label productSizeLabel;
	Label productBrandLabel;
	private Composite composite_3;
	private Text payableText;
	private Text discountText;
	/**
	 * Barcode entry field. Enter runs the product lookup; input is capped at 26 characters and the
	 * field is cleared and refocused after each scan.
	 */
	Text tProductBarCode;
	/**
	 * Hidden field with no layout data; it is only cleared when an order is held or recalled.
	 */
	Text tProductName;
	/**
	 * Hidden field holding the id of a recalled held order; settlementListener copies it into
	 * saleId for the settlement dialog.
	 */
	Text saleIdText;
	/**
	 * Sale id handed to SettlementDialog; it is set from saleIdText and reset to null after a
	 * completed settlement.
	 */
	private String saleId;
	ActionButton cashRegisterButton;
	private ActionButton discountButton;//打折
	private ActionButton pendOrderButton;//挂单
	private ActionButton takeOrderButton;//取单
	Link linkdownmember;
	/**
	 * Window-wide key handler built at the end of the constructor; it maps function keys, arrows,
	 * space, +/-, DEL and ESC to cart actions.
	 */
	private Listener tellerKeyListener;
	
	TableEditor checkBoxEditor;
	TabFolder tabfold;
	TableItem newItem;
	TableItem lastSelected;
	/**
	 * Cart table. Code throughout this class reads cells by index: 0 id, 1 barcode, 3 original
	 * price, 4 member price, 5 special price, 6 line discount %, 7 quantity, 8 line total, 9
	 * guarantee period.
	 */
	private CheckableTablePanel tableViewer;
	private Label sjAmountLabel;//实收
	private CLabel sjAmountCLabel;//实收
	private Label placeholderLabel;//占位符
	/**
	 * Cart contents and the source every redraw starts from. Each product id appears once; its
	 * quantity lives in the entity's inventory count and its line discount percent in its discount
	 * string.
	 */
	private List<MTRBProduct> productList = new ArrayList<MTRBProduct>();
	/**
	 * Sum of the undiscounted line amounts from the last recompute. It feeds the subtotal label,
	 * point calculation, holding an order and the settlement dialog.
	 */
	private BigDecimal totalAmount= BigDecimal.ZERO;// 总额
	/**
	 * Sum of the per-line discounts from the last recompute; the payable amount shown is
	 * totalAmount minus this.
	 */
	private BigDecimal totalDiscount= BigDecimal.ZERO;// 总折扣
	/**
	 * Payable amount returned by the whole-order discount dialog. Every recompute sets it back to
	 * null, so a whole-order discount is dropped as soon as the cart changes.
	 */
	private String salePrice;/**整单打折的应缴金额*/
	private String discountPrice;/**整单打折的折扣金额*/
	/**
	 * Total item quantity (sum of column 7) from the last recompute; it is stored on a held order
	 * and passed to settlement.
	 */
	private Integer totalCount=0;//总数
	private Label memberCardLabel;
	private Text memberCardText;
	
	private Label thisPointLabel;
	private Label memberNameLabel;
	private Label originalLabel;
	private Label terminationLabel;
	
	/**
	 * Customer display; it receives the payable amount after each recompute and after a
	 * whole-order discount.
	 */
	ClientDisplay clinet = new ClientDisplay();
	
	/**
	 * Member state filled from an accepted card. All of it is cleared by resetMember, by holding
	 * an order and by a completed settlement.
	 */
	private String customerName = "";
	private int currentPoint = 0;
	/**
	 * Points earned by this sale: floor(totalAmount) divided by pointProportion, with integer
	 * division.
	 */
	private int thePoint = 0;
	private BigDecimal balance = BigDecimal.ZERO;
	/**
	 * Amount per point for the current member. Zero means there is no member, and the recompute
	 * then skips the point division.
	 */
	private int pointProportion = 0;
	/**
	 * Member discount percent, where 100 means no discount. buildColumnText uses it to derive the
	 * member price column and the line totals.
	 */
	public int discount = 100;
	
	private Text memberNameText;
	private Text lastAccumText;
	private Text thisPointText;
	private Text totalPointText;
	private Text pointProportionText;
	private Text balanceText;
	
	/**
	 * Request bean for the remote member service. Each recompute replaces it with the current
	 * amount and points; settlementListener adds credentials and the card code before settlement.
	 */
	HessianMemberServiceBean bean = null;
	
	private Label totalAmountLabel;
	private Label ygAmountLabel;
	private Label totalCountLabel;
	private Label productDiscountLable;
	private ActionButton returnProductButton;//退货
	private ActionButton exitButton;//退出
	
	/**
	 * Builds the whole screen on the injected parent: a product/member entry row, a hint line, the
	 * cart table, a member-and-actions panel at lower right, a black totals panel at lower left
	 * and a shortcut line at the bottom. It ends by registering the shell key listener.
	 */
	@Inject
	public ProductsTellerView(Composite parent) {
		
		// Sizes the shell to the display's client area and then maximizes it, so the screen fills
		// the display.
		shell = parent.getShell();
		shell.setImage(ImageLoader.loadImage(ProductsTellerView.class,
				"/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
		Rectangle bound = Display.getDefault().getClientArea();
		shell.setSize(new Point(bound.width, bound.height));
		shell.setMaximized(true);
		dispaly = parent.getDisplay();
		
		// Outer container that every panel attaches to; it stops 75 pixels above the parent's
		// bottom edge.
		Composite composite = new Composite(parent, SWT.BORDER);
		{
			FormLayout composeFormLayout= new FormLayout();
			composite.setLayout(composeFormLayout);
			FormData psComposeFormData= new FormData();
			psComposeFormData.right =  new FormAttachment(100, -5);
			psComposeFormData.bottom =  new FormAttachment(100, -75);
			psComposeFormData.top =  new FormAttachment(0, 5);
			psComposeFormData.left =  new FormAttachment(0, 8);
			composite.setLayoutData(psComposeFormData);
		}
		{
			CLabel cLabel = new CLabel(composite, SWT.WRAP);
			FormData clabelFormData= new FormData();
			clabelFormData.bottom =  new FormAttachment(0, 20);
			clabelFormData.right =  new FormAttachment(100, -8);
			clabelFormData.top =  new FormAttachment(0,5);
			clabelFormData.left =  new FormAttachment(0, 8);
			cLabel.setLayoutData(clabelFormData);
			cLabel.setData("org.eclipse.e4.ui.css.id", "TableLabel");
			cLabel.setFont(ImageLoader.createFont("宋体", 10, SWT.NORMAL));
			cLabel.setText("商品信息");
		}
		{
			Composite composite1 = new Composite(composite, SWT.BORDER);
			{
				composite1.setBackground(new Color(null,224,238,224));
				FormLayout composeFormLayout= new FormLayout();
				composite1.setLayout(composeFormLayout);
				FormData psComposeFormData_1= new FormData();
				psComposeFormData_1.right =  new FormAttachment(100, -8);
				// composite.getChildren()[0] is the caption CLabel created just above. This
				// attachment depends on creation order, so adding a child to composite before that
				// label would change what the panel attaches to.
				psComposeFormData_1.bottom =  new FormAttachment(composite.getChildren()[0],55,SWT.BOTTOM);
				psComposeFormData_1.top =  new FormAttachment(composite.getChildren()[0],0,SWT.TOP);
				psComposeFormData_1.left =  new FormAttachment(0, 8);
				composite1.setLayoutData(psComposeFormData_1);
			}
			Label barCodeLabel = new Label(composite1, SWT.NONE);
			FormData fd_barCodeLabel = new FormData();
			fd_barCodeLabel.right =  new FormAttachment(0,80);
			fd_barCodeLabel.bottom =  new FormAttachment(0,48);
			fd_barCodeLabel.top =  new FormAttachment(0,30);
			fd_barCodeLabel.left =  new FormAttachment(0,8);
			barCodeLabel.setLayoutData(fd_barCodeLabel);
			barCodeLabel.setText(PropertiesUtil.getString("ProductsTellerView.barCodeLabel"));
			{
				tProductBarCode = new Text(composite1, SWT.BORDER);
				FormData fd_tProductBarCode = new FormData();
				fd_tProductBarCode.right =  new FormAttachment(32,0);
				fd_tProductBarCode.bottom =  new FormAttachment(0, 47);
				fd_tProductBarCode.top =  new FormAttachment(0,26);
				fd_tProductBarCode.left =  new FormAttachment(barCodeLabel,5,SWT.RIGHT);
				tProductBarCode.setTextLimit(26);
				tProductBarCode.setLayoutData(fd_tProductBarCode);
				tProductBarCode.setMessage(PropertiesUtil.getString("ProductsTellerView.tProductBarCode"));
				// The lookup runs on key release of carriage return (key code 13) or keypad Enter,
				// and only when the field is not blank.
				tProductBarCode.addKeyListener(new KeyListener() {
					public void keyReleased(KeyEvent e) {
						if (e.keyCode == 13 || e.keyCode == SWT.KEYPAD_CR) {
							if(StringUtils.isNotBlank(tProductBarCode.getText())){
								// Query keys are the employee's business id, the typed barcode and
								// the first shop in the employee's shop list.
								SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
								MTRBProduct product = new MTRBProduct();
								product.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
								product.setBarcode(tProductBarCode.getText());
								product.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId());
								MTRBProductMapper productDao = session.getMapper(MTRBProductMapper.class);
								List<MTRBProduct> productList = productDao.selectProductByBarcode(product);
								// With no match, the session is closed and AddItemsDiglog opens
								// prefilled with the barcode. The early return leaves the text in
								// the field.
								if(productList == null || productList.size() == 0){
									session.close();
									AddItemsDiglog dialog = new AddItemsDiglog(shell);
									dialog.setBarcode(tProductBarCode.getText());
									dialog.open();
									return;
								}
								session.close();
								// Zero rows were handled above, so this branch means exactly one
								// match, which is added directly. Several products sharing the
								// barcode open a picker through scanningManyProduct.
								if(productList != null&&productList.size()<=1){
									
									try {
										scanningProduct(productList.get(0));
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}else if(productList != null&&productList.size()>1){
									scanningManyProduct(tProductBarCode.getText());
								}
								// Clearing and refocusing here readies the field for the next
								// scan, whatever the branch above did.
								tProductBarCode.setText("");
								tProductBarCode.setFocus();
							}else{
								if(e.keyCode == SWT.KEYPAD_ADD || e.keyCode == SWT.KEYPAD_SUBTRACT){
									tProductBarCode.setText("");
									return;
								}
							}
						}
					}
					public void keyPressed(KeyEvent e) {
					}
				});
				tProductBarCode.addVerifyListener(new InputFilterListener(1));
				tProductBarCode.setFocus();
			}
		
			{
				memberCardLabel = new Label(composite1, SWT.NONE);
				FormData memberCardLabelLayout = new FormData();
				memberCardLabelLayout.right = new FormAttachment(tProductBarCode,55,SWT.RIGHT);
				memberCardLabelLayout.bottom = new FormAttachment(0, 48);
				memberCardLabelLayout.top = new FormAttachment(0, 30);
				memberCardLabelLayout.left = new FormAttachment(tProductBarCode,10,SWT.RIGHT);
				memberCardLabel.setLayoutData(memberCardLabelLayout);
				memberCardLabel.setText(PropertiesUtil.getString("ProductsTellerView.memberCardLabel"));
			}
			{
				memberCardText = new Text(composite1, SWT.BORDER);
				FormData memberCardTextLayout= new FormData();
				memberCardTextLayout.right =  new FormAttachment(58,0);
				memberCardTextLayout.bottom =  new FormAttachment(0,47);
				memberCardTextLayout.top =  new FormAttachment(0,26);
				memberCardTextLayout.left =  new FormAttachment(memberCardLabel,5,SWT.RIGHT);
				memberCardText.setLayoutData(memberCardTextLayout);
				memberCardText.setMessage(PropertiesUtil.getString("ProductsTellerView.memberCardText"));
				// On Enter, a non-empty card number is sent to the remote member service; an empty
				// field clears the current member.
				memberCardText.addKeyListener(new KeyListener() {
					public void keyReleased(KeyEvent e) {
						if (e.keyCode == 13 || e.keyCode == SWT.KEYPAD_CR) {
								if(memberCardText.getText() != null && !"".equals(memberCardText.getText())){
									try {
										// Creates a client proxy for the member service at the
										// configured server URL plus the service path.
										HessianMemberService memberService = (HessianMemberService) new HessianProxyFactory(
												HessianMemberService.class,
												PropertiesUtil.getServerInfoValue("mtbp.server.url") + "mtbp"
													+ "/hessianMemberService.hessian")
												.create();
										// Identifies the seller, shop, card code and hardware
										// serial for the card query. The bean becomes the view's
										// member bean.
										bean = new HessianMemberServiceBean();
										bean.setLoginName(InformationHelperUtil.getSeller().getLoginName());
										bean.setLoginPassword(InformationHelperUtil.getSeller().getLoginPassword());
										bean.setShopId(InformationHelperUtil.getEmployee().getShopId());
										bean.setCardCode(memberCardText.getText());
										bean.setHardSerial(InformationHelperUtil.getHardSerial());
										String json = "";
										try {
											// An empty reply returns quietly, so the previous
											// member state and fields stay as they were.
											json = memberService.doGetCardInfo(bean);
											if(json.length() <= 0){
												return;
											}
											MTRBMember mtrbMember = JacksonFactory.fromJson(json, MTRBMember.class);
											String states = mtrbMember.getStatus();
											// Only status "11" accepts the card. Statuses "10" and
											// "12" through "20" each show the warning text keyed
											// by that status, drop the member through resetMember,
											// blank the member fields and replace the bean. Any
											// other status changes nothing.
											if("10".equals(states)){
												CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING, "警告", PropertiesUtil.getString("ProductsTellerView.states_10"));
												resetMember();
												memberNameText.setText("");
												lastAccumText.setText("");
												thisPointText.setText("");
												totalPointText.setText("");
												pointProportionText.setText("");
												balanceText.setText("");
												bean = new HessianMemberServiceBean();
											}else if("11".equals(states)){
												// The member values are stored before the redraw at
												// the end of this branch, because buildColumnText
												// reads discount while pricing each line.
												customerName = mtrbMember.getCustomerName();
												currentPoint = mtrbMember.getCurrentPoint();
												balance = mtrbMember.getBalance();
												pointProportion = mtrbMember.getPointProportion();
												discount = mtrbMember.getDiscount();
												// Points come from the whole-yuan part of the
												// subtotal, for example 57.80 with a proportion of
												// 10 gives floor 57, then 57 / 10 = 5 points. A
												// proportion of 0 throws here and ends in the catch
												// below, which clears the member.
												int number = (int)Math.floor(Double.parseDouble(totalAmount+""));
												thePoint = number/pointProportion;
												
												memberNameText.setText(customerName);
												lastAccumText.setText(currentPoint+"");
												thisPointText.setText(thePoint+"");
												totalPointText.setText(CommonUtil.digitalToString(currentPoint+thePoint));
												pointProportionText.setText(pointProportion+"");
												balanceText.setText(CommonUtil.BigDecimalToString(balance));
												bean.setPoint(thePoint);
												bean.setCurrentPoint(thePoint+currentPoint);
												bean.setBalance(balance);
												bean.setChangeType("1");
												// Passing a product without an id adds nothing and
												// only redraws the cart at the member's prices.
												// searchResult then replaces the bean, so the change
												// type set above does not survive;
												// settlementListener sets it again.
												searchResult(1,new MTRBProduct());
											}else if("12".equals(states)){
												CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING, "警告", PropertiesUtil.getString("ProductsTellerView.states_12"));
												resetMember();
												memberNameText.setText("");
												lastAccumText.setText("");
												thisPointText.setText("");
												totalPointText.setText("");
												pointProportionText.setText("");
												balanceText.setText("");
												bean = new HessianMemberServiceBean();
												return;
											}else if("13".equals(states)){
												CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING, "警告", PropertiesUtil.getString("ProductsTellerView.states_13"));
												resetMember();
												memberNameText.setText("");
												lastAccumText.setText("");
												thisPointText.setText("");
												totalPointText.setText("");
												pointProportionText.setText("");
												balanceText.setText("");
												bean = new HessianMemberServiceBean();
												return;
											}else if("14".equals(states)){
												CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING, "警告", PropertiesUtil.getString("ProductsTellerView.states_14"));
												resetMember();
												memberNameText.setText("");
												lastAccumText.setText("");
												thisPointText.setText("");
												totalPointText.setText("");
												pointProportionText.setText("");
												balanceText.setText("");
												bean = new HessianMemberServiceBean();
												return;
											}
											else if("15".equals(states)){
												CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING, "警告", PropertiesUtil.getString("ProductsTellerView.states_15"));
												resetMember();
												memberNameText.setText("");
												lastAccumText.setText("");
												thisPointText.setText("");
												totalPointText.setText("");
												pointProportionText.setText("");
												balanceText.setText("");
												bean = new HessianMemberServiceBean();
												return;
											}else if("16".equals(states)){
												CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING, "警告", PropertiesUtil.getString("ProductsTellerView.states_16"));
												resetMember();
												memberNameText.setText("");
												lastAccumText.setText("");
												thisPointText.setText("");
												totalPointText.setText("");
												pointProportionText.setText("");
												balanceText.setText("");
												bean = new HessianMemberServiceBean();
												return;
											}else if("17".equals(states)){
												CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING, "警告", PropertiesUtil.getString("ProductsTellerView.states_17"));
												resetMember();
												memberNameText.setText("");
												lastAccumText.setText("");
												thisPointText.setText("");
												totalPointText.setText("");
												pointProportionText.setText("");
												balanceText.setText("");
												bean = new HessianMemberServiceBean();
												return;
											}else if("18".equals(states)){
												CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING, "警告", PropertiesUtil.getString("ProductsTellerView.states_18"));
												resetMember();
												memberNameText.setText("");
												lastAccumText.setText("");
												thisPointText.setText("");
												totalPointText.setText("");
												pointProportionText.setText("");
												balanceText.setText("");
												bean = new HessianMemberServiceBean();
												return;
											}else if("19".equals(states)){
												CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING, "警告", PropertiesUtil.getString("ProductsTellerView.states_19"));
												resetMember();
												memberNameText.setText("");
												lastAccumText.setText("");
												thisPointText.setText("");
												totalPointText.setText("");
												pointProportionText.setText("");
												balanceText.setText("");
												bean = new HessianMemberServiceBean();
												return;
											}else if("20".equals(states)){
												CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING, "警告", PropertiesUtil.getString("ProductsTellerView.states_20"));
												resetMember();
												memberNameText.setText("");
												lastAccumText.setText("");
												thisPointText.setText("");
												totalPointText.setText("");
												pointProportionText.setText("");
												balanceText.setText("");
												bean = new HessianMemberServiceBean();
												return;
											}
										} catch (Exception ex) {
											// Any failure in the call, the JSON parse or the
											// status handling clears the member, its fields and
											// the bean, then warns the cashier.
											resetMember();
											memberNameText.setText("");
											lastAccumText.setText("");
											thisPointText.setText("");
											totalPointText.setText("");
											pointProportionText.setText("");
											balanceText.setText("");
											bean = new HessianMemberServiceBean();
											CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING, "警告", PropertiesUtil.getString("ProductsTellerView.errMsg"));
											return;
										}
									} catch(Exception e1){
										// Reached only when building the proxy fails; the member
										// state is left untouched.
										CommonUtil.showWarnMessage(SWT.ERROR, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
										e1.printStackTrace();
									}
								}else{
									// An empty card field plus Enter clears the member, its display
									// and bean, and redraws the cart at non-member prices.
									resetMember();
									memberNameText.setText("");
									lastAccumText.setText("");
									thisPointText.setText("");
									totalPointText.setText("");
									pointProportionText.setText("");
									balanceText.setText("");
									bean = new HessianMemberServiceBean();
								}
						}
					}
					public void keyPressed(KeyEvent e) {
					}
				});
			}
			{
				memberNameLabel = new Label(composite1, SWT.NONE);
				FormData memberNameLabelLayout = new FormData();
				memberNameLabelLayout.right = new FormAttachment(memberCardText,60,SWT.RIGHT);
				memberNameLabelLayout.bottom = new FormAttachment(0, 48);
				memberNameLabelLayout.top = new FormAttachment(0, 30);
				memberNameLabelLayout.left = new FormAttachment(memberCardText,5,SWT.RIGHT);
				memberNameLabel.setLayoutData(memberNameLabelLayout);
				memberNameLabel.setText(PropertiesUtil.getString("ProductsTellerView.memberNameLabel"));
			}
			{
				memberNameText = new Text(composite1, SWT.BORDER);
				FormData memberNameTextLayout= new FormData();
				memberNameTextLayout.right =  new FormAttachment(80,0);
				memberNameTextLayout.bottom =  new FormAttachment(0,47);
				memberNameTextLayout.top =  new FormAttachment(0,26);
				memberNameTextLayout.left =  new FormAttachment(memberNameLabel,5,SWT.RIGHT);
				memberNameText.setLayoutData(memberNameTextLayout);
				memberNameText.setEnabled(false);
			}
			{
				exitButton = new ActionButton(composite1, "quit");
				FormData exitButtonLayout = new FormData();
				exitButtonLayout.right = new FormAttachment(memberNameText,110,SWT.RIGHT);
				exitButtonLayout.bottom = new FormAttachment(0, 53);
				exitButtonLayout.top = new FormAttachment(0, 23);
				exitButtonLayout.left = new FormAttachment(memberNameText,10,SWT.RIGHT);
				exitButton.setLayoutData(exitButtonLayout);
				// Exit asks for confirmation first when the cart still has rows (see exitView).
				exitButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						exitView();
					}
				});
			}
		}
		
		{
			CLabel clabel = new CLabel(composite, SWT.WRAP);
			FormData clabelFormData= new FormData();
			// getChildren()[1] is composite1, the entry row, so this hint line sits just below it;
			// the attachment depends on child order.
			clabelFormData.bottom =  new FormAttachment(composite.getChildren()[1], 20, SWT.BOTTOM);
			clabelFormData.right =  new FormAttachment(100, -5);
			clabelFormData.top =  new FormAttachment(composite.getChildren()[1], 5, SWT.BOTTOM);
			clabelFormData.left =  new FormAttachment(0, 5);
			clabel.setLayoutData(clabelFormData);
			clabel.setFont(ImageLoader.createFont("宋体",10, SWT.NORMAL));
			clabel.setText("[↑、↓]选择商品，[+、-]增加减少商品数量，DEL删除商品");
			clabel.setForeground(new Color(null,250,0,0));
		}
		
		// The table's column names and widths come from the two layout methods below. Double-click
		// is overridden to do nothing.
		tableViewer = new CheckableTablePanel(composite, SWT.NONE, getLayoutDataFieldNames(), getLayoutDataFieldWidths(), false) {  
            @Override
            public void doubleClickTable() {
            }  
      
        };
        this.tableViewer.getTable().addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
				// del keycode
				if (e.keyCode == 127) {
					// 127 is the DEL key code. Pressing it in the table removes the selected line.
					deleteProductOneListener("pop_up");
				}

			}

			public void keyPressed(KeyEvent e) {

			}
		});
        // The context menu offers modify quantity/discount and delete, both acting on the selected
        // row.
        this.tableViewer.createPopUpMenu(createPopUpMenu());
        List<String> hiddenColumns = new ArrayList<String>();
        // The discount-percent column is hidden from view, but its values stay in column 6 and are
        // still read for totals and the modify dialog.
        hiddenColumns.add("折扣率%");
        tableViewer.setHiddenColumns(hiddenColumns);
        {
			FormData tableFormData= new FormData();
			tableFormData.right =  new FormAttachment(100, -3);
			// The table runs from 100 pixels below the top of composite down to 64% of its height.
			// The lower panels take the band from 64% to 92%.
			tableFormData.bottom =  new FormAttachment(64, 0);
			tableFormData.top =  new FormAttachment(composite, 100);
			tableFormData.left =  new FormAttachment(0, 3);
			tableViewer.setLayoutData(tableFormData);
		}
		// Right-hand panel, from 38% of the width to the right edge, holding member balance and
		// points plus the cash, return, hold, recall and discount buttons.
		Composite composite3 = new Composite(composite, SWT.BORDER);
		{
			{
				composite3.setBackground(new Color(null,224,238,224));
				FormLayout composeFormLayout= new FormLayout();
				composite3.setLayout(composeFormLayout);
				FormData psComposeFormData_1= new FormData();
				psComposeFormData_1.right =  new FormAttachment(100, -5);
				psComposeFormData_1.bottom =  new FormAttachment(92, 0);
				psComposeFormData_1.top =  new FormAttachment(64, 0);
				psComposeFormData_1.left =  new FormAttachment(38, 0);
				composite3.setLayoutData(psComposeFormData_1);
			}
			composite3.setBackground(new Color(null,224,238,224));
			CLabel balanceLabel = new CLabel(composite3, SWT.WRAP);
			FormData fd_balanceLabel = new FormData();
			fd_balanceLabel.bottom =  new FormAttachment(0,32);
			fd_balanceLabel.right =  new FormAttachment(0,90);
			fd_balanceLabel.top =  new FormAttachment(0,12);
			fd_balanceLabel.left =  new FormAttachment(0,20);
			balanceLabel.setLayoutData(fd_balanceLabel);
			balanceLabel.setFont(ImageLoader.createFont("宋体", 10, SWT.NORMAL));
			balanceLabel.setText("会员余额：");
			{
				balanceText = new Text(composite3, SWT.BORDER);
				FormData formData= new FormData();
				formData.bottom =  new FormAttachment(0,33);
				formData.right =  new FormAttachment(balanceLabel,125,SWT.RIGHT);
				formData.top =  new FormAttachment(0,10);
				formData.left =  new FormAttachment(balanceLabel,5,SWT.RIGHT);
				balanceText.setLayoutData(formData);
				balanceText.setEnabled(false);
			}
			CLabel payableLabel = new CLabel(composite3, SWT.WRAP);
			FormData fd_payableLabel = new FormData();
			fd_payableLabel.bottom =  new FormAttachment(0, 30);
			fd_payableLabel.right =  new FormAttachment(balanceText, 85, SWT.RIGHT);
			fd_payableLabel.top =  new FormAttachment(0, 10);
			fd_payableLabel.left =  new FormAttachment(balanceText, 25, SWT.RIGHT);
			payableLabel.setLayoutData(fd_payableLabel);
			payableLabel.setFont(ImageLoader.createFont("宋体", 10, SWT.NORMAL));
			payableLabel.setText("应收金额：");
			// The payable label and text are hidden, but payableText still carries the payable
			// amount string that the discount and settlement dialogs parse.
			payableLabel.setVisible(false);
			{
				payableText = new Text(composite3, SWT.BORDER);
				FormData formData= new FormData();
				formData.bottom =  new FormAttachment(0,33);
				formData.right =  new FormAttachment(payableLabel,125,SWT.RIGHT);
				formData.top =  new FormAttachment(0,10);
				formData.left =  new FormAttachment(payableLabel,5,SWT.RIGHT);
				payableText.setLayoutData(formData);
				payableText.setEnabled(false);
				payableText.setVisible(false);
			}
			{
				cashRegisterButton =new ActionButton(composite3, "cash");
				FormData buttonData= new FormData();
				buttonData.bottom =  new FormAttachment(0,36);
				buttonData.right =  new FormAttachment(balanceText,125,SWT.RIGHT);
				buttonData.top =  new FormAttachment(0,6);
				buttonData.left =  new FormAttachment(balanceText,25,SWT.RIGHT);
				cashRegisterButton.setLayoutData(buttonData);
				cashRegisterButton.setFont(ImageLoader.createFont("宋体", 10, SWT.NORMAL));
				// The cash button takes the same settlement path as the space key.
				cashRegisterButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						settlementListener("pop_up");
					}
				});
			}
			{
				returnProductButton =new ActionButton(composite3, "returnProduct");
				FormData buttonData= new FormData();
				buttonData.bottom =  new FormAttachment(0,36);
				buttonData.right =  new FormAttachment(cashRegisterButton,105,SWT.RIGHT);
				buttonData.top =  new FormAttachment(0,6);
				buttonData.left =  new FormAttachment(cashRegisterButton,5,SWT.RIGHT);
				returnProductButton.setLayoutData(buttonData);
				returnProductButton.setFont(ImageLoader.createFont("宋体", 10, SWT.NORMAL));
				returnProductButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						openProductsReturn();
					}
				});
			}
			{
				thisPointLabel = new Label(composite3, SWT.WRAP);
				FormData thisPointLabelLayout = new FormData();
				thisPointLabelLayout.bottom = new FormAttachment(balanceLabel, 40,SWT.BOTTOM);
				thisPointLabelLayout.right = new FormAttachment(0, 90);
				thisPointLabelLayout.top = new FormAttachment(balanceLabel, 20,SWT.BOTTOM);
				thisPointLabelLayout.left = new FormAttachment(0, 20);
				thisPointLabel.setLayoutData(thisPointLabelLayout);
				thisPointLabel.setFont(ImageLoader.createFont("宋体", 10, SWT.NORMAL));
				thisPointLabel.setText("本次积分：");
			}
			{
				thisPointText = new Text(composite3, SWT.BORDER);
				FormData thisPointTextLayout= new FormData();
				thisPointTextLayout.bottom =  new FormAttachment(balanceText,36,SWT.BOTTOM);
				thisPointTextLayout.right =  new FormAttachment(thisPointLabel,125,SWT.RIGHT);
				thisPointTextLayout.top =  new FormAttachment(balanceText,13,SWT.BOTTOM);
				thisPointTextLayout.left =  new FormAttachment(thisPointLabel,5,SWT.RIGHT);
				thisPointText.setLayoutData(thisPointTextLayout);
				thisPointText.setEnabled(false);
			}
			{
				pendOrderButton =new ActionButton(composite3, "pendOrder");
				FormData buttonData= new FormData();
				buttonData.right =  new FormAttachment(thisPointText,125,SWT.RIGHT);
				buttonData.bottom =  new FormAttachment(cashRegisterButton,36,SWT.BOTTOM);
				buttonData.top =  new FormAttachment(cashRegisterButton,6,SWT.BOTTOM);
				buttonData.left =  new FormAttachment(thisPointText,25,SWT.RIGHT);
				pendOrderButton.setLayoutData(buttonData);
				// Holding runs on mouse down rather than selection. Failures other than those
				// entryOrders handles itself are only printed.
				pendOrderButton.addMouseListener(new MouseAdapter() {  
					@Override  
					public void mouseDown(MouseEvent e) {  
						try {
							entryOrders();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}  
				});
			}
			{
				takeOrderButton =new ActionButton(composite3, "takeOrder");
				FormData buttonData= new FormData();
				buttonData.right =  new FormAttachment(pendOrderButton,105,SWT.RIGHT);
				buttonData.bottom =  new FormAttachment(cashRegisterButton,36,SWT.BOTTOM);
				buttonData.top =  new FormAttachment(cashRegisterButton,6,SWT.BOTTOM);
				buttonData.left =  new FormAttachment(pendOrderButton,5,SWT.RIGHT);
				takeOrderButton.setLayoutData(buttonData);
				takeOrderButton.addMouseListener(new MouseAdapter() {  
					@Override  
					public void mouseDown(MouseEvent e) {  
						takeOrders("button");
					}  
				});
			}
			{
				originalLabel = new Label(composite3, SWT.WRAP);
				FormData pointLabelLayout = new FormData();
				pointLabelLayout.bottom = new FormAttachment(thisPointLabel, 38,SWT.BOTTOM);
				pointLabelLayout.right = new FormAttachment(0, 90);
				pointLabelLayout.top = new FormAttachment(thisPointLabel, 18,SWT.BOTTOM);
				pointLabelLayout.left = new FormAttachment(0, 20);
				originalLabel.setLayoutData(pointLabelLayout);
				originalLabel.setFont(ImageLoader.createFont("宋体", 10, SWT.NORMAL));
				originalLabel.setText("上次累计：");
			}
			{
				lastAccumText = new Text(composite3, SWT.BORDER);
				FormData lastAccumTextLayout= new FormData();
				lastAccumTextLayout.bottom =  new FormAttachment(thisPointText,36,SWT.BOTTOM);
				lastAccumTextLayout.right =  new FormAttachment(originalLabel,125,SWT.RIGHT);
				lastAccumTextLayout.top =  new FormAttachment(thisPointText,13,SWT.BOTTOM);
				lastAccumTextLayout.left =  new FormAttachment(originalLabel,5,SWT.RIGHT);
				lastAccumText.setLayoutData(lastAccumTextLayout);
				lastAccumText.setEnabled(false);
			}
			{
				// These three texts are never laid out or shown. They exist to hold state: the
				// point proportion, the recalled order id and a product name.
				pointProportionText = new Text(composite3, SWT.BORDER);
				pointProportionText.setVisible(false);
				saleIdText = new Text(composite3, SWT.NONE);
				saleIdText.setVisible(false);
				tProductName = new Text(composite3, SWT.BORDER);
				tProductName.setVisible(false);
				discountButton =new ActionButton(composite3, "discount");
				FormData buttonData= new FormData();
				buttonData.bottom =  new FormAttachment(pendOrderButton,36,SWT.BOTTOM);
				buttonData.right =  new FormAttachment(lastAccumText,125,SWT.RIGHT);
				buttonData.top =  new FormAttachment(pendOrderButton,6,SWT.BOTTOM);
				buttonData.left =  new FormAttachment(lastAccumText,25,SWT.RIGHT);
				discountButton.setLayoutData(buttonData);
				discountButton.setFont(ImageLoader.createFont("宋体", 10, SWT.NORMAL));
				discountButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						discountListener("pop_up");
					}
				});
			}
			{
				terminationLabel = new Label(composite3, SWT.WRAP);
				FormData pointLabelLayout = new FormData();
				pointLabelLayout.bottom = new FormAttachment(originalLabel, 34,SWT.BOTTOM);
				pointLabelLayout.right = new FormAttachment(0, 90);
				pointLabelLayout.top = new FormAttachment(originalLabel, 14,SWT.BOTTOM);
				pointLabelLayout.left = new FormAttachment(0, 20);
				terminationLabel.setLayoutData(pointLabelLayout);
				terminationLabel.setFont(ImageLoader.createFont("宋体", 10, SWT.NORMAL));
				terminationLabel.setText("本次累计：");
			}
			{
				totalPointText = new Text(composite3, SWT.BORDER);
				FormData totalPointTextLayout= new FormData();
				totalPointTextLayout.bottom =  new FormAttachment(lastAccumText,36,SWT.BOTTOM);
				totalPointTextLayout.right =  new FormAttachment(terminationLabel,125,SWT.RIGHT);
				totalPointTextLayout.top =  new FormAttachment(lastAccumText,13,SWT.BOTTOM);
				totalPointTextLayout.left =  new FormAttachment(terminationLabel,5,SWT.RIGHT);
				totalPointText.setLayoutData(totalPointTextLayout);
				totalPointText.setEnabled(false);
			}
			CLabel wholeDiscountLabel = new CLabel(composite3, SWT.WRAP);
			FormData fd_wholeDiscountLabel = new FormData();
			fd_wholeDiscountLabel.bottom =  new FormAttachment(originalLabel, 33, SWT.BOTTOM);
			fd_wholeDiscountLabel.right =  new FormAttachment(totalPointText, 83, SWT.RIGHT);
			fd_wholeDiscountLabel.top =  new FormAttachment(originalLabel, 13, SWT.BOTTOM);
			fd_wholeDiscountLabel.left =  new FormAttachment(totalPointText, 25, SWT.RIGHT);
			wholeDiscountLabel.setLayoutData(fd_wholeDiscountLabel);
			wholeDiscountLabel.setFont(ImageLoader.createFont("宋体", 10, SWT.NORMAL));
			wholeDiscountLabel.setText("整单折扣：");
			{
				discountText = new Text(composite3, SWT.BORDER);
				FormData formData= new FormData();
				formData.bottom =  new FormAttachment(lastAccumText,36,SWT.BOTTOM);
				formData.right =  new FormAttachment(wholeDiscountLabel,43,SWT.RIGHT);
				formData.top =  new FormAttachment(lastAccumText,13,SWT.BOTTOM);
				formData.left =  new FormAttachment(wholeDiscountLabel,5,SWT.RIGHT);
				discountText.setLayoutData(formData);
				discountText.setEnabled(false);
			}
		}
		
		// Totals panel to the left of composite3, showing subtotal, payable, discount amount and
		// item count in large type on black.
		Composite totalsComposite = new Composite(composite, SWT.BORDER);
		{
			totalsComposite.setBackground(new Color(null,0,0,0));
			FormLayout totalsCompositeLayout= new FormLayout();
			totalsComposite.setLayout(totalsCompositeLayout);
			FormData totalsFormData = new FormData();
			totalsFormData.right =  new FormAttachment(composite3, -8, SWT.LEFT);
			totalsFormData.bottom =  new FormAttachment(92, 0);
			totalsFormData.top =  new FormAttachment(64, 0);
			totalsFormData.left =  new FormAttachment(0, 5);
			totalsComposite.setLayoutData(totalsFormData);
			{
				totalAmountLabel = new Label(totalsComposite, SWT.WRAP);
				FormData totalAmountLabelLayout = new FormData();
				totalAmountLabelLayout.bottom = new FormAttachment(0, 35);
				totalAmountLabelLayout.right = new FormAttachment(0, 200);
				totalAmountLabelLayout.top = new FormAttachment(0, 10);
				totalAmountLabelLayout.left = new FormAttachment(0, 10);
				totalAmountLabel.setLayoutData(totalAmountLabelLayout);
				totalAmountLabel.setFont(ImageLoader.createFont("宋体", 15, SWT.NORMAL));
				totalAmountLabel.setForeground(new Color(null, 250, 250, 250));
				totalAmountLabel.setText("小计：");
			}
			{
				ygAmountLabel = new Label(totalsComposite, SWT.WRAP);
				FormData ygAmountLabelLayout = new FormData();
				ygAmountLabelLayout.bottom = new FormAttachment(totalAmountLabel,40,SWT.BOTTOM);
				ygAmountLabelLayout.right = new FormAttachment(0, 290);
				ygAmountLabelLayout.top = new FormAttachment(totalAmountLabel,10,SWT.BOTTOM);
				ygAmountLabelLayout.left = new FormAttachment(0, 10);
				ygAmountLabel.setLayoutData(ygAmountLabelLayout);
				ygAmountLabel.setFont(ImageLoader.createFont("黑体", 20, SWT.NORMAL));
				ygAmountLabel.setForeground(new Color(null, 255, 255, 0));
				ygAmountLabel.setText("应收金额：");
			}
			{
				productDiscountLable = new Label(totalsComposite, SWT.WRAP);
				FormData ygAmountLabelLayout = new FormData();
				ygAmountLabelLayout.bottom = new FormAttachment(ygAmountLabel,40,SWT.BOTTOM);
				ygAmountLabelLayout.right = new FormAttachment(0, 190);
				ygAmountLabelLayout.top = new FormAttachment(ygAmountLabel,10,SWT.BOTTOM);
				ygAmountLabelLayout.left = new FormAttachment(0, 10);
				productDiscountLable.setLayoutData(ygAmountLabelLayout);
				productDiscountLable.setFont(ImageLoader.createFont("宋体", 15, SWT.NORMAL));
				productDiscountLable.setForeground(new Color(null, 250, 250, 250));
				productDiscountLable.setText("折扣金额：");
			}
			{
				totalCountLabel = new Label(totalsComposite, SWT.WRAP);
				FormData totalCountLabelLayout = new FormData();
				totalCountLabelLayout.bottom = new FormAttachment(productDiscountLable, 38, SWT.BOTTOM);
				totalCountLabelLayout.right = new FormAttachment(0, 200);
				totalCountLabelLayout.top = new FormAttachment(productDiscountLable, 8, SWT.BOTTOM);
				totalCountLabelLayout.left = new FormAttachment(0, 10);
				totalCountLabel.setLayoutData(totalCountLabelLayout);
				totalCountLabel.setFont(ImageLoader.createFont("宋体", 15, SWT.NORMAL));
				totalCountLabel.setForeground(new Color(null, 250, 250, 250));
				totalCountLabel.setText("商品数量:");
			}
		}
		
		{
			// Bottom strip holding the keyboard shortcut hint, placed below the totals panel.
			Composite composite4 = new Composite(composite, SWT.BORDER);
			{
				composite3.setBackground(new Color(null,224,238,224));
				FormLayout composeFormLayout= new FormLayout();
				composite4.setLayout(composeFormLayout);
				FormData psComposeFormData_1= new FormData();
				psComposeFormData_1.right =  new FormAttachment(100,-5);
				psComposeFormData_1.bottom =  new FormAttachment(100, -5);
				psComposeFormData_1.top =  new FormAttachment(totalsComposite, 5);
				psComposeFormData_1.left =  new FormAttachment(0,5);
				composite4.setLayoutData(psComposeFormData_1);
			}
			{
				CLabel clabel = new CLabel(composite4, SWT.WRAP);
				FormData clabelFormData= new FormData();
				clabelFormData.bottom =  new FormAttachment(totalsComposite, 15, SWT.BOTTOM);
				clabelFormData.right =  new FormAttachment(100, -5);
				clabelFormData.top =  new FormAttachment(totalsComposite,0,SWT.BOTTOM);
				clabelFormData.left =  new FormAttachment(0, 5);
				clabel.setLayoutData(clabelFormData);
				clabel.setFont(ImageLoader.createFont("宋体", 10, SWT.NORMAL));
				clabel.setText("快捷键：F1帮助、F2定位条码/店内码、 F3定位会员卡、F4打折、F5 挂单、F6 取单、F7锁屏、空格键 结算、F8退货");
				clabel.setForeground(new Color(null, 250, 0, 0));
			}
		}
		
		// Setting e.doit to false on the navigation keys keeps them from also acting on whichever
		// control has focus.
		tellerKeyListener = new Listener() {
			@Override
			public void handleEvent(Event e) {
				// F2
				if (e.keyCode == SWT.F2) {
					e.doit = false;
					tProductBarCode.setFocus();
				}
				// F3
				else if (e.keyCode == SWT.F3) {
					e.doit = false;
					memberCardText.setFocus();
				}
				// Arrow_UP;
				else if (e.keyCode == SWT.ARROW_UP) {
					// Up moves the selection one row up and wraps from the first row to the last;
					// an empty table only takes focus.
					e.doit = false;
					tableViewer.getTable().setFocus();
					if (tableViewer.getTable().getItemCount() == 0) {
						return;
					}
					int index = tableViewer.getTable().getSelectionIndex();
					// With 3 rows, selection 0 becomes 2 and selection 2 becomes 1.
					index = (index == 0 ? tableViewer.getTable().getItemCount() - 1 : index - 1);
					tableViewer.getTable().setSelection(index);
				}
				// Arrow_Down;
				else if (e.keyCode == SWT.ARROW_DOWN) {
					e.doit = false;
					tableViewer.getTable().setFocus();
					if (tableViewer.getTable().getItemCount() == 0) {
						return;
					}
					int index = tableViewer.getTable().getSelectionIndex();
					// Down wraps from the last row to the first. With no selection the index is
					// -1, which becomes 0, the first row.
					index = (index == tableViewer.getTable().getItemCount() - 1 ? 0 : index + 1);
					tableViewer.getTable().setSelection(index);
				}
				//space 结算
				else if(e.keyCode == 32){
					// Space (key code 32) starts settlement just as the cash button does.
					settlementListener("pop_up");
				}
				// F1
				else if (e.keyCode == SWT.F1) {
					try {
						// The help file lies in config/ under the setup directory; forward slashes work
						// on every platform.
						String helpPath = CommonUtil.getSetUpPath() + "/config/help.chm";
						File file = new File(helpPath);
						Desktop.getDesktop().open(file);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					return;
				}else if(e.keyCode == SWT.F7){
					//锁屏
					LockDialog lockDialog = new LockDialog("lock",shell);
					// F7 opens the lock dialog over this shell.
					lockDialog.open();
				}
				// F4
				else if (e.keyCode == SWT.F4) {
					discountListener("pop_up");
				}
				//F5挂单
				else if(e.keyCode == SWT.F5){
					try {
						entryOrders();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					tProductBarCode.setFocus();
				}
				//F6取单
				else if(e.keyCode == SWT.F6){
					takeOrders("button");
					tProductBarCode.setFocus();
				}else if ((e.stateMask & SWT.CTRL) != 0 && e.keyCode == SWT.DEL) {
					// Ctrl+Del empties the whole cart and redraws. This branch must stay ahead of
					// the plain DEL branch below, or that branch would catch the key first and
					// delete only one line.
					productList = new ArrayList<MTRBProduct>();
					searchResult(1,new MTRBProduct());
					tProductBarCode.setFocus();
				}
				// delete keycode
				else if (e.keyCode == SWT.DEL) {
					deleteProductOneListener("pop_up");
				}
				//退货
				else if(e.keyCode == SWT.F8){
					openProductsReturn();
				}
				else if( e.keyCode == SWT.KEYPAD_ADD ||
						 "+".equals(String.valueOf(e.character))){
					// Both the keypad plus key and a typed '+' add one to the selected line; minus
					// is handled the same way just below.
					addProductOneListener("pop_up");
				}else if( e.keyCode == SWT.KEYPAD_SUBTRACT ||
						 "-".equals(String.valueOf(e.character))){
					subtractProductOneListener("pop_up");
				}
				else if (e.keyCode == SWT.ESC) {
					// ESC follows the same confirm-then-close path as the exit button.
					exitView();
				}
			}
		};
		// The listener is registered for key-down events on the shell through the project's
		// handler, so the shortcuts work whichever child control has focus.
		ShellListenerHandler.addListener(SWT.KeyDown, tellerKeyListener, new Control[] { shell });
	}
	
	/**
	 * Opens the returns screen in its own window, reusing the window found by its element id when
	 * one exists.
	 */
	private void openProductsReturn(){
		MWindow window = null;  
        List<MWindow> windows = modelService.findElements(application,  
                "productsreturnview", MWindow.class, null);  
        // Hiding and then showing the existing window brings it back without creating a second
        // one.
        if (windows.size() > 0) {  
            window = windows.get(0);  
            window.setVisible(false);  
            window.setVisible(true);  
        } else {  
        	// A new trimmed window gets the returns part and the element id that the lookup above
        	// searches for. Adding it to the application makes it appear.
        	window = MBasicFactory.INSTANCE.createTrimmedWindow();  
            window.setLabel("商品退货");  
            window.getChildren().add(partService.createPart("mtbp.client.e4.partdescriptor.productsreturnview"));  
            window.setElementId("productsreturnview");  
            application.getChildren().add(window);  
  
        }
	}
	
	private void exitView(){
		// An empty cart closes at once; otherwise OK in the question box closes the shell and
		// Cancel keeps the sale open.
		if(tableViewer.getTable().getItems().length == 0){
			shell.close();
		}else{
			if(tableViewer.getTable().getItems().length >= 1){
				MessageBox messageBox = new MessageBox(shell,SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
				messageBox.setText("提示");
				messageBox.setMessage("还有商品没有结算，是否要退出？");
				if(messageBox.open() == SWT.CANCEL){
					return;
				}
				shell.close();
			}
		}
	}
	
	public Menu createPopUpMenu() {
		Menu popUpMenu = new Menu(shell, SWT.POP_UP);
		// Just before the menu shows, its first two items are enabled only when a table row is
		// selected.
		popUpMenu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				MenuItem[] items = ((Menu) e.widget).getItems();
				int count = tableViewer.getSelectionCount();
				items[0].setEnabled(count == 0 ? false : true);
				items[1].setEnabled(count == 0 ? false : true);
				if (items.length >= 3) {
					items[3].setEnabled(count == 0 ? false : true);
				}
				if (items.length >= 4) {
					items[4].setEnabled(count == 0 ? false : true);
				}
			}
		});

		// Modify opens ModifyCountDialog for the selected row.
		MenuItem modifyItem = new MenuItem(popUpMenu, SWT.PUSH);
		modifyItem.setText(PropertiesUtil.getString("ProductsTellerView.modifyItem"));
		modifyItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				modifyProductOneListener("pop_up");
			}
		});
		// Delete removes the selected product line, as the DEL key does.
		MenuItem deleteItem = new MenuItem(popUpMenu, SWT.PUSH);
		deleteItem.setText(PropertiesUtil.getString("ProductsTellerView.deleteOrderItem"));
		deleteItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteProductOneListener("pop_up");
			}
		});
		return popUpMenu;
	}
	
	/**
	 * Adds one to the selected line. It acts only when the table has focus and a row is selected;
	 * otherwise it warns and selects the first row.
	 */
	private void addProductOneListener(String type) {
		Long productId = Long.valueOf(0);
		String storeBarcode = "";
		TableItem[] selection = tableViewer.getSelection();
		if(tableViewer.getTable().isFocusControl() && selection.length != 0){
			productId = CommonUtil.stringToLong(selection[0].getText(0));
			storeBarcode = selection[0].getText(1);
			MTRBProduct product = new MTRBProduct();
			product.setProductId(productId);
			product.setStoreBarcode(storeBarcode);
			// A product carrying just the selected id matches the existing cart entry, so
			// searchResult sets its count to the table quantity plus one and adds no new entry.
			searchResult(1,product);
			tableViewer.getTable().setFocus();
			// The loop leaves index at the table position of the last selected item, and that row
			// is reselected after the redraw.
			int index = 0;
			for (int i = 0; i < selection.length; i++) {
				index = tableViewer.getTable().indexOf(selection[i]);
			}
			tableViewer.getTable().select(index);
		}else{
			CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING, "警告",PropertiesUtil.getString("mtbp.client.tableItem.selected"));
			tableViewer.getTable().setFocus();
			tableViewer.getTable().select(0);
		}
	}
	
	/**
	 * Takes one off the selected line, then redraws and recomputes the totals inline with the same
	 * pricing rules as searchResult. It acts only when the table has focus and a row is selected.
	 */
	private void subtractProductOneListener(String type){
		Long productId = Long.valueOf(0);
		String storeBarcode = "";
		TableItem[] selection = tableViewer.getSelection();
		if(tableViewer.getTable().isFocusControl() && selection.length != 0){
			productId = CommonUtil.stringToLong(selection[0].getText(0));
			storeBarcode = selection[0].getText(1);
			MTRBProduct product = new MTRBProduct();
			product.setProductId(productId);
			product.setStoreBarcode(storeBarcode);
			SqlSession session = null;
			try {
				session = SessionFactoryHolder.getSessionFactory().openSession();
				int tag = 0;
				List<String[]> billDetails = new ArrayList<String[]>();
				for (int i = 0; i < productList.size(); i++) {
					MTRBProduct listProduct = productList.get(i);
					// The cart entry with the selected id takes its new count from the table's
					// column 7 minus one.
					if(listProduct.getProductId().equals(product.getProductId()) && product.getProductId() != null){
						List<String[]> item = tableViewer.getItems();
						if(item.size()>0){
							for (int k = 0; k < item.size(); k++) {
								String[] strings = item.get(k);
								if(strings[0].equals(product.getProductId()+"")){
									// The quantity never drops below 1: a shown 3 becomes 2, and a
									// shown 1 stays 1. Removing a line is left to DEL.
									int count = CommonUtil.stringToInteger(strings[7]) - 1;
									if(count >= 1){
										listProduct.getInventory().setInventoryCount(count);
									}else{
										listProduct.getInventory().setInventoryCount(1);
									}
									
								}
							}
						}
						tag++;
					}
				}
				// A selected id with no cart entry is appended, the same rule searchResult
				// applies.
				if(tag == 0 && product.getProductId() != null){
					productList.add(product);
				}
				billDetails = buildColumnText(productList,session);
				tableViewer.initItems(billDetails);
				tableViewer.fillTable(tableViewer);
				
				BigDecimal totalSum = BigDecimal.ZERO;
				Integer totalC = 0;
				BigDecimal ddiscount = BigDecimal.ZERO;
				TableItem[] items = tableViewer.getTable().getItems();
				MTRBProductPriceMapper mtrbProductPriceMapper = session.getMapper(MTRBProductPriceMapper.class);
				for (int k = 0; k < items.length; k++) {
					// rowStart remembers the running total before this row, so the row's own
					// amount can be taken back out for its line discount.
					BigDecimal rowStart = totalSum;
					MTRBProductPrice productPrice = mtrbProductPriceMapper.selectByProductId(Long.valueOf(items[k].getText(0)));
					// Pricing rule when specials are on and the category is "1": within the start
					// day to the end day the special (column 5) is used if positive, otherwise the
					// original price (column 3). Outside that range the member price (column 4) is
					// used if positive, otherwise the original.
					if(productPrice.getEnableSpecials().equals("1") && "1".equals(productPrice.getSpecialsPeriodCateg())){
						//1:按日期进行打折优惠
						if(productPrice != null && productPrice.getSpecialsPeriodEnd() != null){//特价，在 优惠期间
							String endDate = CommonUtil.getDateTime(productPrice.getSpecialsPeriodEnd()) + " 23:59:59";
							// The end date is formatted and given 23:59:59 before being parsed
							// back, so the whole last day counts as inside the special period.
							if(productPrice.getSpecialsPeriodStart().getTime() <= new Date().getTime() && CommonUtil.getDateTime(endDate, "yyyy-MM-dd HH:mm:ss").getTime() >= new Date().getTime()){
								if(items[k].getText(5)!= null && new BigDecimal(items[k].getText(5)).compareTo(BigDecimal.ZERO) > 0){
									totalSum = totalSum.add(CommonUtil.StringToBigDecimal(items[k].getText(5)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7)))));
								}else{
									totalSum = totalSum.add(CommonUtil.StringToBigDecimal(items[k].getText(3)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7)))));
								}
							}else{//特价，但不在 优惠期间
								//显示会员价
								if(items[k].getText(4)!= null && new BigDecimal(items[k].getText(4)).compareTo(BigDecimal.ZERO) > 0){
									totalSum = totalSum.add(new BigDecimal(items[k].getText(4)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7)))));
								}else{
									totalSum = totalSum.add(CommonUtil.StringToBigDecimal(items[k].getText(3)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7)))));
								}
							}
						}else{
							// Without an end date, the special price is used when positive,
							// otherwise the original price.
							if(items[k].getText(5)!= null && new BigDecimal(items[k].getText(5)).compareTo(BigDecimal.ZERO) > 0){
								totalSum = totalSum.add(CommonUtil.StringToBigDecimal(items[k].getText(5)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7)))));
							}else{
								totalSum = totalSum.add(CommonUtil.StringToBigDecimal(items[k].getText(3)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7)))));
							}
						}
					}else if(productPrice.getEnableSpecials().equals("1") && "2".equals(productPrice.getSpecialsPeriodCateg())){
						//2:按周进行打折优惠
						if(productPrice.getSpecialsPeriodWeek().contains(getWeekOfDate(new Date()))){
							// Category "2" checks whether today's weekday digit from getWeekOfDate
							// appears in specialsPeriodWeek. A match uses the special price;
							// otherwise the member price if positive, else the original.
							totalSum = totalSum.add(CommonUtil.StringToBigDecimal(items[k].getText(5)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7)))));
						}else{
							if(items[k].getText(4)!= null && new BigDecimal(items[k].getText(4)).compareTo(BigDecimal.ZERO) > 0){
								totalSum = totalSum.add(CommonUtil.StringToBigDecimal(items[k].getText(4)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7)))));
							}else{
								totalSum = totalSum.add(CommonUtil.StringToBigDecimal(items[k].getText(3)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7)))));
							}
						}
					}else if(productPrice.getEnableSpecials().equals("1") && StringUtils.isBlank(productPrice.getSpecialsPeriodCateg())){
						//有特价
						if(items[k].getText(5)!= null && new BigDecimal(items[k].getText(5)).compareTo(BigDecimal.ZERO) > 0){
							// Specials on with no category use the special price when it is
							// positive.
							totalSum = totalSum.add(CommonUtil.StringToBigDecimal(items[k].getText(5)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7)))));
						}else{
							totalSum = totalSum.add(CommonUtil.StringToBigDecimal(items[k].getText(3)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7)))));
						}
					}else if(productPrice.getEnableSpecials().equals("0")){
						// With specials off, the member price is used when positive, else the
						// original. Column 4 is positive only for members with a discount below
						// 100.
						if(items[k].getText(4)!= null && new BigDecimal(items[k].getText(4)).compareTo(BigDecimal.ZERO) > 0){
							totalSum = totalSum.add(CommonUtil.StringToBigDecimal(items[k].getText(4)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7)))));
						}else{
							totalSum = totalSum.add(CommonUtil.StringToBigDecimal(items[k].getText(3)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7)))));
						}
					}
					// Quantity is counted for every row, even one whose price flag matched no
					// branch and so added nothing to the total.
					totalC = totalC + CommonUtil.stringToInteger(items[k].getText(7));
					Integer zk = CommonUtil.stringToInteger(items[k].getText(6));
					if(zk < 100 ){
						// Line discount is the row amount minus that amount times the percent over
						// 100. For example, 20.00 at 90% gives 20.00 − 18.00 = 2.00.
						BigDecimal rowSum = totalSum.subtract(rowStart);
						ddiscount = ddiscount.add(rowSum.subtract(rowSum.multiply(new BigDecimal(zk)).divide(new BigDecimal(100))));
					}
					
				}
				totalAmount = totalSum;
				totalCount = totalC;
				totalDiscount = ddiscount;
				// The labels show the subtotal, the payable amount (subtotal minus line discounts)
				// and the discount, each rounded half up to 2 places.
				totalAmountLabel.setText("小计：￥"+ totalAmount.setScale(2, BigDecimal.ROUND_HALF_UP));
				ygAmountLabel.setText("应收金额：￥"+ totalAmount.subtract(totalDiscount).setScale(2, BigDecimal.ROUND_HALF_UP));
				productDiscountLable.setText("折扣金额："+ totalDiscount.setScale(2, BigDecimal.ROUND_HALF_UP));
				totalCountLabel.setText("商品数量:"+ totalCount);
				payableText.setText(totalAmount.subtract(ddiscount)+"");
				// Any whole-order discount is reset to 100%, and its dialog values are cleared.
				discountText.setText("100");
				salePrice = null;
				discountPrice = null;
				// Points are recomputed only for a member (proportion above 0), which also avoids
				// dividing by zero.
				if(pointProportion > 0){
					thePoint = (int)Math.floor(Double.parseDouble(totalAmount+""))/pointProportion;
				}
				
				memberNameText.setText(customerName);
				lastAccumText.setText(currentPoint + "");
				thisPointText.setText(thePoint + "");
				totalPointText.setText(CommonUtil.digitalToString(currentPoint+thePoint));
				pointProportionText.setText(pointProportion + "");
				balanceText.setText(CommonUtil.BigDecimalToString(balance));
				
				// The member bean is replaced with only the current amount and points. Credentials
				// and the card code are added at settlement.
				bean = new HessianMemberServiceBean();
				bean.setPoint(thePoint);
				bean.setAmount(totalAmount);
				bean.setCurrentPoint(thePoint+currentPoint);
				bean.setBalance(balance);
				// After the redraw the row at the same table position as the old selection is
				// reselected, so repeated minus presses keep working on one line.
				tableViewer.getTable().setFocus();
				int index = 0;
				for (int i = 0; i < selection.length; i++) {
					index = tableViewer.getTable().indexOf(selection[i]);
				}
				tableViewer.getTable().select(index);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in the lookup or recompute shows a system error; the finally block
				// still closes the session.
				CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_ERROR, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
			} finally {
				if(session != null){
					session.close();
				}
			}
			tableViewer.getTable().setFocus();
		}else{
			CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING, "警告",PropertiesUtil.getString("mtbp.client.tableItem.selected"));
			tableViewer.getTable().setFocus();
			tableViewer.getTable().select(0);
		}
	}
	
	/**
	 * Removes one product line completely, whatever its quantity. "button" mode takes exactly one
	 * checked row; "pop_up" mode takes the first selected row.
	 */
	private void deleteProductOneListener(String type) {
		List<String[]> inputs = new ArrayList<String[]>();
		MTRBProduct product = null;
		Long productId = Long.valueOf(0);
		if ("button".equals(type)) {
			// More than one checked row is refused with a warning, so only a single product is
			// ever deleted.
			List<String> strings = tableViewer.showIDCheck(1);
			if(strings == null || strings.size() == 0){
				tableViewer.getTable().setFocus();
				return;
			}else if(strings.size() > 1){
				CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING, "警告",PropertiesUtil.getString("ProductsTellerView.modify.selectOne"));
				tableViewer.getTable().setFocus();
				return;
			}
			productId = CommonUtil.stringToLong(strings.get(0));
		}else if("pop_up".equals(type)){
			TableItem[] selection = tableViewer.getSelection();
			if(selection.length == 0){
				CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING, "警告", PropertiesUtil.getString("mtbp.client.tableItem.selected"));
				tableViewer.getTable().setFocus();
				return;
			}
			productId = CommonUtil.stringToLong(selection[0].getText(0));
		}
		// Ids are unique in the cart, so the first match is the only match.
		for (MTRBProduct it : productList) {
			if (it.getProductId().equals(productId)) {
				product = it;
				break;
			}
		}
		if (product == null) {
			CommonUtil.showWarnMessage(SWT.ERROR, "错误", PropertiesUtil.getString("ProductsTellerView.noRecord"));
			return;
		}
		for (MTRBProduct listProduct : productList) {
			if(listProduct.getProductId().equals(product.getProductId())){
				// Breaking right after remove ends the for-each before the next iteration could
				// fail on the changed list.
				productList.remove(listProduct);
				break;
			}
		}
		// Redraws the cart and totals without the removed line, then returns focus to the barcode
		// field for the next scan.
		searchResult(1,new MTRBProduct());
		tProductBarCode.setFocus();
	}
	
	/**
	 * Lets the cashier change a line's quantity and discount percent through ModifyCountDialog,
	 * then redraws.
	 */
	private void modifyProductOneListener(String type){
		List<String[]> inputs = new ArrayList<String[]>();
		MTRBProduct product = null;
		Long productId = Long.valueOf(0);
		String zk = "";
		if("button".equals(type)){
			List<String> strings = tableViewer.showIDCheck(1);
			if(strings == null || strings.size() == 0){
				return;
			}else if(strings.size() > 1){
				CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING, "警告", PropertiesUtil.getString("ProductsTellerView.modify.selectOne"));
				return;
			}
			productId = CommonUtil.stringToLong(strings.get(0));
		}else if("pop_up".equals(type)){
			TableItem[] selection = tableViewer.getSelection();
			if(selection.length == 0){
				CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING, "警告", PropertiesUtil.getString("mtbp.client.tableItem.selected"));
				return;
			}
			productId = CommonUtil.stringToLong(selection[0].getText(0));
			// Only the pop-up path passes the current discount percent (column 6) to the dialog;
			// in button mode it stays empty.
			zk = selection[0].getText(6);
		}
		for (MTRBProduct it : productList) {
			if (it.getProductId().equals(productId)) {
				product = it;
				break;
			}
		}
		if (product == null) {
			CommonUtil.showWarnMessage(SWT.ERROR, "错误", PropertiesUtil.getString("ProductsTellerView.noRecord"));
			return;
		}
		ModifyCountDialog diolog = new ModifyCountDialog(shell);
		diolog.setProduct(product);
		diolog.selectedZk = zk;
		// The dialog returns [product id, new quantity, discount percent], or null on cancel, in
		// which case nothing changes.
		String[] str = diolog.open();
		if (str != null) {
			Long productid = Long.valueOf(str[0]);
			Integer num = Integer.parseInt(str[1]);
			String zkl = str[2];
			// Every cart entry with the returned id gets the new quantity and percent; ids are
			// unique, so that is one line.
			for (MTRBProduct it : productList) {
				if (it.getProductId().equals(productid)) {
					it.getInventory().setInventoryCount(num);
					it.setDiscount(zkl);
				}
			}
			// The redraw applies the new values, and the discount percent reaches the totals
			// through column 6.
			searchResult(1,new MTRBProduct());
			return;
		}
	}
	
	/**
	 * {ID 0,条码/店内码 1 ,品名 2 , 原价 3 ,会员价 4 ,商品特价 5 ,折扣率% 6 ,数量 7 ,小计 8 ,保质期 9 }
	 */
	public String[] getLayoutDataFieldNames() {
		// Every getText(n) and strings[n] in this class depends on this order, so reordering or
		// inserting a column shifts all those reads.
		return new String[]{
				"ID",
				"条码/店内码",
				"品名",
				"原价",
				"会员价",
				"商品特价",
				"折扣率%",
				"数量",
				"小计",
				"保质期" };
	}
	
	public int[] getLayoutDataFieldWidths() {
		// One width per name above, in the same order: ten entries.
		return new int[]{ 70,150,300,70,70,70,70,70,70,100};
	}
	
	/**
	 * 调出取单窗口
	 */
	private void takeOrders(String type){
		// Recalls a held order. The current cart is emptied, each held line is re-added through a
		// fresh product lookup, and then the held order is deleted in a transaction. Only an
		// IllegalArgumentException is caught around the whole step.
		try{
			if("button".equals(type)){
				// The dialog returns the held order id in [0] and its receipt number in [1]; the
				// string "null" in [0] means nothing was chosen.
				String rest[] = new TakeOrdersDialog(shell).open();
				if(rest[0].equals("null")){
					return;
				}else{
					SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
					MTRBSaleRestDetailMapper saleDetailDao = session.getMapper(MTRBSaleRestDetailMapper.class);
					//取单之前 先清空之前的单据
					MTRBSaleRestMapper saleRestDao = session.getMapper(MTRBSaleRestMapper.class);
					MTRBProduct product = new MTRBProduct();
					product.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
					product.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId());
					MTRBSaleRestDetail saleRestDetail = new MTRBSaleRestDetail();
					saleRestDetail.setRestId(CommonUtil.stringToLong(rest[0]));
					product.setSaleRestDetail(saleRestDetail);
					// The current sale is cleared before loading: the product texts and held order
					// id are blanked and the empty cart is redrawn, while member state is kept.
					tProductBarCode.setText("");
					tProductName.setText("");
					saleIdText.setText("");
					productList = new ArrayList<MTRBProduct>();
					searchResult(1,new MTRBProduct());
					
					// This local list hides the cart field. The cart itself is refilled by
					// scanningTakeOrder, which goes through searchResult.
					List<MTRBProduct> productList = saleDetailDao.selectSaleRestDetailInfo(product);
					if(productList.size() > 0){
						// Remembering the held order id here lets settlementListener pass it on as
						// the sale id.
						saleIdText.setText(rest[0]);
						for (MTRBProduct listProduct : productList) {
							// Each line is looked up again by barcode at its saved quantity, so
							// current prices apply rather than the saved ones. If the same product
							// appears in two held lines, the second adds only one to the existing
							// line.
							scanningTakeOrder(listProduct.getBarcode(),listProduct.getSaleRestDetail().getSaleCount());
						}
					}
					Transaction trans = null;
					try {
						// The delete and the log entry run in a JDBC transaction on the session's
						// connection and are committed together.
						TransactionFactory transFactory = new JdbcTransactionFactory(); 
						trans = transFactory.newTransaction(session.getConnection());
						// The header row and its detail rows are deleted by the held order id.
						// This happens even if some lines could not be re-added above.
						saleRestDao.deleteByPrimaryKey(CommonUtil.stringToLong(rest[0]));
						saleDetailDao.deleteBySaleId(CommonUtil.stringToLong(rest[0]));
						
						CommonService.getInstance().insertOperateLog(session,"取单," + InformationHelperUtil.getEmployee().getLoginName() + "执行取单操作,单号为："+CommonUtil.stringToLong(rest[1]),OperateLogType.SALE_REST);
						trans.commit();
					} catch (Exception e) {
						// If the delete or log fails, it is rolled back, so the held order stays
						// in the database while its lines remain in the cart.
						if(trans != null){
							try {
								trans.rollback();
							} catch (SQLException e1) {
								e1.printStackTrace();
							}
						}
						e.printStackTrace();
						CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_ERROR, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
					}
					try {
						if(trans != null){
							trans.close();
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// The session closes only after the transaction has been closed.
					session.close();
				}
			}
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 挂单
	 * @throws Exception 
	 */
	private void entryOrders() throws Exception{
		// Holds the current cart: one header row plus one detail row per table row are written in
		// a single transaction, and then the screen and member state are cleared. An empty table
		// writes nothing.
		SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
		TransactionFactory transFactory = new JdbcTransactionFactory(); 
		Transaction trans = transFactory.newTransaction(session.getConnection());
		try{
			MTRBSaleRestMapper saleRestDao = session.getMapper(MTRBSaleRestMapper.class);
			MTRBSaleRestDetailMapper saleRestDetailDao = session.getMapper(MTRBSaleRestDetailMapper.class);
			TableItem[] items = tableViewer.getTable().getItems();
			if(items.length > 0){
				MTRBSaleRest saleRest = new MTRBSaleRest();
				// The receipt number is a year-to-second timestamp, so two holds within the same
				// second get the same number.
				saleRest.setReceiptNo(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
				saleRest.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
				saleRest.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId());
				saleRest.setSaleCount(totalCount);
				// The header stores the undiscounted subtotal. Card id and sale points are stored
				// as 0.
				saleRest.setSaleAmount(totalAmount);
				saleRest.setCardId(0);
				saleRest.setSalePoints(0);
				saleRest.setPaymentMode("1");
				saleRest.setInsertData();
				saleRestDao.insert(saleRest);
				
				for (int i = 0; i < items.length; i++) {
					MTRBSaleRestDetail mtbpSaleRestDetail = new MTRBSaleRestDetail();
					// Each detail row links to the header through the rest id read from saleRest
					// after its insert.
					mtbpSaleRestDetail.setRestId(saleRest.getRestId());
					mtbpSaleRestDetail.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
					mtbpSaleRestDetail.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId());
					mtbpSaleRestDetail.setProductId(CommonUtil.stringToLong(items[i].getText(0)));
					mtbpSaleRestDetail.setOriginalPrice(CommonUtil.StringToBigDecimal(items[i].getText(3)));
					mtbpSaleRestDetail.setMemberPrice(CommonUtil.StringToBigDecimal(items[i].getText(4)));
					mtbpSaleRestDetail.setSpecial(CommonUtil.StringToBigDecimal(items[i].getText(5)));
					// Detail discount is always stored as 100, so line discount percents are not
					// kept. Recalled lines come back at 100 anyway through scanningTakeOrder.
					mtbpSaleRestDetail.setDiscount(100);
					mtbpSaleRestDetail.setSaleCount(CommonUtil.stringToInteger(items[i].getText(7)));
					// The saved sale price is the table's line total (column 8). Prices come from
					// columns 3 to 5 and quantity from column 7.
					mtbpSaleRestDetail.setSalePrice(CommonUtil.StringToBigDecimal(items[i].getText(8)));
					mtbpSaleRestDetail.setGuaranteePeriod(items[i].getText(9));
					mtbpSaleRestDetail.setSaleTime(new Date());
					mtbpSaleRestDetail.setInsertData();
					saleRestDetailDao.insert(mtbpSaleRestDetail);
				}
				
				CommonService.getInstance().insertOperateLog(session,"挂单," + InformationHelperUtil.getEmployee().getLoginName() + "执行挂单操作,单号为："+saleRest.getReceiptNo(),OperateLogType.SALE_REST);
				// The UI is cleared only after the commit succeeds, so a failure leaves the cart
				// in place to retry.
				trans.commit();
				CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_INFORMATION, "成功", PropertiesUtil.getString("mtbp.client.syssetting.opOK"));
				tProductBarCode.setText("");
				tProductName.setText("");
				saleIdText.setText("");
				productList = new ArrayList<MTRBProduct>();
				List<String[]> billDetails = new ArrayList<String[]>();
				// An empty row list clears the table without going through searchResult, and the
				// totals and labels below are zeroed by hand.
				tableViewer.initItems(billDetails);
				tableViewer.fillTable(tableViewer);
				totalAmount = BigDecimal.ZERO;
				totalCount = 0;
				totalDiscount = BigDecimal.ZERO;
				totalAmountLabel.setText("小计：￥"+ totalAmount.setScale(2, BigDecimal.ROUND_HALF_UP));
				ygAmountLabel.setText("应收金额：￥"+ totalAmount.subtract(totalDiscount).setScale(2, BigDecimal.ROUND_HALF_UP));
				productDiscountLable.setText("折扣金额："+ totalDiscount.setScale(2, BigDecimal.ROUND_HALF_UP));
				totalCountLabel.setText("商品数量:"+ totalCount);
				payableText.setText(totalAmount.subtract(BigDecimal.ZERO)+"");
				discountText.setText("100");
				salePrice = null;
				discountPrice = null;
				// Member state is cleared directly here instead of through resetMember, which
				// would redraw the cart once more.
				memberCardText.setText("");
				customerName = "";
				currentPoint = 0;
				thePoint = 0;
				currentPoint = 0;
				pointProportion = 0;
				balance = BigDecimal.ZERO;
				discount = 100;
				memberNameText.setText("");
				lastAccumText.setText("");
				thisPointText.setText("");
				totalPointText.setText("");
				pointProportionText.setText("");
				balanceText.setText("");
				
				bean = new HessianMemberServiceBean();
				
			}
		}catch (Exception e) {
			// Any failure rolls back the header and details, shows a system error, and leaves the
			// cart and member as they were.
			trans.rollback();
			CommonUtil.showWarnMessage(SWT.ERROR, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
			e.printStackTrace();
		} finally {
			trans.close();
		}
		session.close();
	}
	
	/**
	 * 查询产品信息
	 * 
	 * @param pageNo
	 * @param product
	 */
	private void searchResult(Integer pageNo, MTRBProduct product) {
		// Central recompute. It merges a product into the cart, rebuilds the table, re-prices
		// every row, sums totals and discounts, refreshes labels, the customer display and points,
		// and replaces the bean. A product without an id only redraws.
		SqlSession session = null;
		try {
			session = SessionFactoryHolder.getSessionFactory().openSession();
			int tag = 0;
			List<String[]> billDetails = new ArrayList<String[]>();
			for (int i = 0; i < productList.size(); i++) {
				MTRBProduct listProduct = productList.get(i);
				// A product whose id is already in the cart is not added again. Its count becomes
				// the table's current quantity plus one, for example shown 2 becomes 3. The table
				// is always current, because every change redraws it.
				if(listProduct.getProductId().equals(product.getProductId()) && product.getProductId() != null){
					List<String[]> items = tableViewer.getItems();
					if(items != null && items.size() >0){
						for (int k = 0; k < items.size(); k++) {
							String[] strings = items.get(k);
							if(strings[0].equals(product.getProductId()+"")){
								listProduct.getInventory().setInventoryCount(CommonUtil.stringToInteger(strings[7]) + 1);
							}
						}
					}
					tag++;
				}
			}
			// A product that is not yet in the cart is appended with whatever count the caller
			// set: 1 for a scan, or the saved count for a recalled order.
			if(tag == 0 && product.getProductId() != null){
				productList.add(product);
			}
			// Rows are rebuilt from the cart on every call, so the table never drifts from
			// productList.
			billDetails = buildColumnText(productList,session);
			tableViewer.initItems(billDetails);
			tableViewer.fillTable(tableViewer);
			
			TableItem[] items = tableViewer.getTable().getItems();
			Integer totalC =0;
			BigDecimal ddiscount = BigDecimal.ZERO;
			BigDecimal totalSum = BigDecimal.ZERO;
			
			MTRBProductPriceMapper mtrbProductPriceMapper = session.getMapper(MTRBProductPriceMapper.class);
			// Totals are recomputed from columns 3 to 7 of the displayed rows. Column 8 is only
			// displayed and stored when an order is held.
			for (int k = 0; k < items.length; k++) {
				BigDecimal everyProduct = BigDecimal.ZERO;
				MTRBProductPrice productPrice = mtrbProductPriceMapper.selectByProductId(Long.valueOf(items[k].getText(0)));
				// A product without a price record contributes 0 to the subtotal, though its
				// quantity is still counted.
				if(productPrice != null){
					// Category "1" uses date specials. Inside the period, column 5 is used if
					// positive, else column 3; outside it, column 4 if positive, else column 3.
					// The end date is given 23:59:59 so the whole last day counts.
					if("1".equals(productPrice.getEnableSpecials()) && "1".equals(productPrice.getSpecialsPeriodCateg())){
						//1:按日期进行打折优惠
						if(productPrice != null && productPrice.getSpecialsPeriodEnd() != null){//特价，在 优惠期间
							String endDate = CommonUtil.getDateTime(productPrice.getSpecialsPeriodEnd()) + " 23:59:59";
							if(productPrice.getSpecialsPeriodStart().getTime() <= new Date().getTime() && CommonUtil.getDateTime(endDate, "yyyy-MM-dd HH:mm:ss").getTime() >= new Date().getTime()){
								if(items[k].getText(5)!= null && new BigDecimal(items[k].getText(5)).compareTo(BigDecimal.ZERO) > 0){
									everyProduct = CommonUtil.StringToBigDecimal(items[k].getText(5)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7))));
								}else{
									everyProduct = CommonUtil.StringToBigDecimal(items[k].getText(3)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7))));
								}
							}else{//特价，但不在 优惠期间
								//显示会员价
								if(items[k].getText(4)!= null && new BigDecimal(items[k].getText(4)).compareTo(BigDecimal.ZERO) > 0){
									everyProduct = new BigDecimal(items[k].getText(4)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7))));
								}else{
									everyProduct = CommonUtil.StringToBigDecimal(items[k].getText(3)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7))));
								}
							}
						}else{
							// A date special with no end date uses the special price when
							// positive, else the original price.
							if(items[k].getText(5)!= null && new BigDecimal(items[k].getText(5)).compareTo(BigDecimal.ZERO) > 0){
								everyProduct = CommonUtil.StringToBigDecimal(items[k].getText(5)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7))));
							}else{
								everyProduct = CommonUtil.StringToBigDecimal(items[k].getText(3)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7))));
							}
						}
					}else if("1".equals(productPrice.getEnableSpecials()) && "2".equals(productPrice.getSpecialsPeriodCateg())){
						//2:按周进行打折优惠
						if(productPrice.getSpecialsPeriodWeek().contains(getWeekOfDate(new Date()))){
							// Category "2" applies the special price when today's weekday digit
							// appears in specialsPeriodWeek; on other days it falls back to the
							// member price, then the original.
							everyProduct = CommonUtil.StringToBigDecimal(items[k].getText(5)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7))));
						}else{
							if(items[k].getText(4)!= null && new BigDecimal(items[k].getText(4)).compareTo(BigDecimal.ZERO) > 0){
								everyProduct = CommonUtil.StringToBigDecimal(items[k].getText(4)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7))));
							}else{
								everyProduct = CommonUtil.StringToBigDecimal(items[k].getText(3)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7))));
							}
						}
					}else if("1".equals(productPrice.getEnableSpecials()) && StringUtils.isBlank(productPrice.getSpecialsPeriodCateg())){
						//有特价
						if(items[k].getText(5)!= null && new BigDecimal(items[k].getText(5)).compareTo(BigDecimal.ZERO) > 0){
							// Specials on with a blank category use the special price when
							// positive, else the original.
							everyProduct = CommonUtil.StringToBigDecimal(items[k].getText(5)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7))));
						}else{
							everyProduct = CommonUtil.StringToBigDecimal(items[k].getText(3)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7))));
						}
					}else if("0".equals(productPrice.getEnableSpecials())){
						// Specials off uses the member price when positive, else the original.
						// Column 4 is zero for non-members, so they pay the original price.
						if(items[k].getText(4)!= null && new BigDecimal(items[k].getText(4)).compareTo(BigDecimal.ZERO) > 0){
							everyProduct = CommonUtil.StringToBigDecimal(items[k].getText(4)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7))));
						}else{
							everyProduct = CommonUtil.StringToBigDecimal(items[k].getText(3)).multiply(new BigDecimal(CommonUtil.stringToInteger(items[k].getText(7))));
						}
					}
				}
				// The item count sums column 7 for every row.
				totalC = totalC + CommonUtil.stringToInteger(items[k].getText(7));
				Integer zk = CommonUtil.stringToInteger(items[k].getText(6));
				BigDecimal discount = BigDecimal.ZERO;
				// A line discount below 100% takes amount × (100 − percent) / 100. For example,
				// 27.00 at 90% gives a 2.70 discount. Dividing by 100 always terminates, so the
				// unscaled BigDecimal.divide cannot throw here.
				if(zk < 100 ){
					discount = everyProduct.subtract(everyProduct.multiply(new BigDecimal(zk)).divide(new BigDecimal(100)));
				}
				// Line discounts and undiscounted amounts are summed separately; the payable
				// amount is their difference, for example 27.00 − 2.70 = 24.30.
				ddiscount = ddiscount.add(discount);
				totalSum = totalSum.add(everyProduct);
			}
			totalAmount = totalSum;
			totalCount = totalC;
			totalDiscount = ddiscount;
			totalAmountLabel.setText("小计：￥"+ totalAmount.setScale(2, BigDecimal.ROUND_HALF_UP));
			ygAmountLabel.setText("应收金额：￥"+ totalAmount.subtract(totalDiscount).setScale(2, BigDecimal.ROUND_HALF_UP));
			productDiscountLable.setText("折扣金额："+ totalDiscount.setScale(2, BigDecimal.ROUND_HALF_UP));
			totalCountLabel.setText("商品数量:"+ totalCount);
			// The customer display gets the payable amount rounded half up to 2 places, using
			// fixed arguments.
			clinet.output(2400, "0", totalAmount.subtract(totalDiscount).setScale(2, BigDecimal.ROUND_HALF_UP)+"", "2");
			payableText.setText(totalAmount.subtract(ddiscount)+"");
			// Every recompute resets the whole-order discount to 100% and clears its dialog
			// values, so it must be applied again after any cart change.
			discountText.setText("100");
			salePrice = null;
			discountPrice = null;
			// Points are recomputed only for a member, for example floor(124.50) = 124 with
			// proportion 20 gives 6 points.
			if(pointProportion > 0){
				thePoint = (int)Math.floor(Double.parseDouble(totalAmount+""))/pointProportion;
			}
			
			memberNameText.setText(customerName);
			lastAccumText.setText(currentPoint + "");
			thisPointText.setText(thePoint + "");
			totalPointText.setText(CommonUtil.digitalToString(currentPoint+thePoint));
			pointProportionText.setText(pointProportion + "");
			balanceText.setText(CommonUtil.BigDecimalToString(balance));
			
			// A fresh bean carries the amount, the earned points and the new running point total.
			// Settlement fills in credentials and the card code later.
			bean = new HessianMemberServiceBean();
			bean.setPoint(thePoint);
			bean.setAmount(totalAmount);
			bean.setCurrentPoint(thePoint+currentPoint);
			bean.setBalance(balance);
			tableViewer.getTable().setFocus();
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_ERROR, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		} finally {
			if(session != null){
				session.close();
			}
		}
	}
	
	
	/**
	 * Turns a date into a weekday digit with Monday as "1" and Sunday as "7". Calendar's Sunday=1
	 * maps to index 0, giving "7", and Monday=2 maps to index 1, giving "1". A week pattern such
	 * as "135" then matches Monday, Wednesday and Friday.
	 */
	public static String getWeekOfDate(Date dt) {   
        String[] weekDays = {"7", "1", "2", "3", "4", "5", "6"};   
        Calendar cal = Calendar.getInstance();    
        cal.setTime(dt);   
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;   
        if (w < 0)    
        {  
        	w = 0;
        }
        return weekDays[w];   
    }   
	
	/**
	 * Builds one row of ten cell strings per cart entity, in the column order of
	 * getLayoutDataFieldNames. Each entity must already carry price, enter-stock, inventory and
	 * discount, as the scanning methods set them. A null or empty cart returns null.
	 */
	public List<String[]> buildColumnText(List<MTRBProduct> entities,SqlSession session) {
		if (null == entities || entities.size() == 0)
			return null;
		List<String[]> buffer = new ArrayList<String[]>();
		String[] data = null;
		for (int i = 0; i < entities.size(); i++) {
			MTRBProduct material = entities.get(i);
			// A missing special is replaced by zero, so column 5 prints "0" and the
			// greater-than-zero checks in the totals can parse it.
			if(material.getProductPrice().getSpecials() == null){
				material.getProductPrice().setSpecials(BigDecimal.ZERO);
			}
			BigDecimal oriPrice = material.getProductPrice().getLatestSalePrice();
			BigDecimal memPrice = BigDecimal.ZERO;
			
			MTRBProductPriceMapper mtrbProductPriceMapper = session.getMapper(MTRBProductPriceMapper.class);
			// The unit price used for the line total (column 8) comes from the freshly loaded
			// price record, following the same special-period rules as the totals.
			MTRBProductPrice productPrice = mtrbProductPriceMapper.selectByProductId(material.getProductId());
			if(productPrice != null){
				if("1".equals(productPrice.getEnableSpecials()) && "1".equals(productPrice.getSpecialsPeriodCateg())){
					//1:按日期进行打折优惠
					if(productPrice != null && productPrice.getSpecialsPeriodEnd() != null){//特价，在 优惠期间
						String endDate = CommonUtil.getDateTime(productPrice.getSpecialsPeriodEnd()) + " 23:59:59";
						if(productPrice.getSpecialsPeriodStart().getTime() <= new Date().getTime() && CommonUtil.getDateTime(endDate, "yyyy-MM-dd HH:mm:ss").getTime() >= new Date().getTime()){
							// Inside the date period the line is priced at the special.
							memPrice = productPrice.getSpecials();
						}else{//特价，但不在 优惠期间
							//显示会员价
							if(discount < 100){
								// Outside the period a member with a discount below 100 pays
								// original × discount / 100, for example 10.00 at 85 gives 8.50;
								// everyone else pays the latest sale price.
								memPrice = oriPrice.multiply(new BigDecimal(discount)).divide(new BigDecimal(100));
							}else{
								memPrice = productPrice.getLatestSalePrice();
							}
						}
					}else{
						memPrice = productPrice.getLatestSalePrice();
					}
				}else if("1".equals(productPrice.getEnableSpecials()) && "2".equals(productPrice.getSpecialsPeriodCateg())){
					//2:按周进行打折优惠
					if(productPrice.getSpecialsPeriodWeek().contains(getWeekOfDate(new Date()))){
						// On a listed weekday the special applies; otherwise the same
						// member-discount or latest-price rule as above.
						memPrice = productPrice.getSpecials();
					}else{
						if(discount < 100){
							memPrice = oriPrice.multiply(new BigDecimal(discount)).divide(new BigDecimal(100));
						}else{
							memPrice = productPrice.getLatestSalePrice();
						}
					}
				}else if("1".equals(productPrice.getEnableSpecials()) && StringUtils.isBlank(productPrice.getSpecialsPeriodCateg())){
					//有特价
					if(productPrice.getSpecials().compareTo(BigDecimal.ZERO) > 0){
						// Specials on with no category use the special when it is positive, else
						// the latest sale price.
						memPrice = productPrice.getSpecials();
					}else{
						memPrice = productPrice.getLatestSalePrice();
					}
				}else if("0".equals(productPrice.getEnableSpecials())){
					// With specials off, only the member discount can lower the unit price.
					if(discount < 100){
						memPrice = oriPrice.multiply(new BigDecimal(discount)).divide(new BigDecimal(100));
					}else{
						memPrice = productPrice.getLatestSalePrice();
					}
				}
			}
			
			String guaranteePeriod = "";
			// The guarantee period shows number and unit joined, and is blank unless both are
			// present.
			if(material.getEnterStock().getGuaranteePeriod() != null && material.getEnterStock().getGuaranteeUnit() != null){
				guaranteePeriod = material.getEnterStock().getGuaranteePeriod() + material.getEnterStock().getGuaranteeUnit();
			}
			BigDecimal totalPrice = BigDecimal.ZERO;
			// The line discount percent is applied to the line total only below 100. For example,
			// 8.50 × 2 × 90 / 100 = 15.30; at 100 it is simply 8.50 × 2 = 17.00.
			if(new BigDecimal(material.getDiscount()).compareTo(new BigDecimal(100)) < 0){
				totalPrice = (memPrice.multiply(new BigDecimal(material.getInventory().getInventoryCount())).multiply(new BigDecimal(material.getDiscount())).divide(new BigDecimal(100)));
			}else{
				totalPrice = (memPrice.multiply(new BigDecimal(material.getInventory().getInventoryCount())));
			}
			
			// Column 4 (member price) holds original × member discount / 100 only when the member
			// discount is below 100, and zero otherwise. That zero is what makes the totals fall
			// back to the original price.
			BigDecimal wholeDiscount = BigDecimal.ZERO;
			if(discount < 100){
				wholeDiscount = oriPrice.multiply(new BigDecimal(discount)).divide(new BigDecimal(100));
			}
			data = new String[] { material.getProductId() + "",//0
					material.getBarcode() + "",//1
					material.getProductName(),//2
					oriPrice+"",//3
					wholeDiscount+"",//4
					material.getProductPrice().getSpecials()+"",//5
					material.getDiscount(),//6
					material.getInventory().getInventoryCount()+"",//7
					totalPrice+"",//8
					guaranteePeriod + "",//9
					};
			buffer.add(data);
		}
		return buffer;
	}
	
	/**
	 * 扫描条形码 查询单条商品数据
	 */
	private void scanningProduct(MTRBProduct temp){
		// Adds one scanned product. It loads the price record and the first enter-stock record,
		// refuses a product whose latest sale price is zero or less, and then passes it to
		// searchResult with quantity 1 and discount 100%.
		try {
			SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
			MTRBProductPrice productPrice = new MTRBProductPrice();
			MTRBProductPriceMapper mtrbProductPriceMapper = session.getMapper(MTRBProductPriceMapper.class);
			productPrice = mtrbProductPriceMapper.selectByProductId(temp.getProductId());
			temp.setProductPrice(productPrice);
			MTRBEnterStock enterStock = new MTRBEnterStock();
			MTRBEnterStockMapper mtrbEnterStockMapper = session.getMapper(MTRBEnterStockMapper.class);
			// The product id passes through a string to an int for the enter-stock lookup. An id
			// beyond int range throws and ends in the system error below.
			List<MTRBEnterStock> enterStockList = mtrbEnterStockMapper.selectByProductId(Integer.parseInt(temp.getProductId()+""));
			// The session is closed before the price check, and searchResult opens its own session
			// for the redraw.
			session.close();
			// A zero or negative price warns with the product's name and clears the barcode field
			// without touching the cart.
			if(productPrice.getLatestSalePrice().compareTo(new BigDecimal(0)) <= 0){
				CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING, "警告", temp.getProductName() + "的零售价为0元，无法进行销售！");
				tProductBarCode.setText("");
				tProductBarCode.setFocus();
				return;
			}
			if(enterStockList != null && enterStockList.size() > 0){
				enterStock = enterStockList.get(0);
			}
			temp.setEnterStock(enterStock);
			MTRBInventory inventory = new MTRBInventory();
			inventory.setInventoryCount(1);
			temp.setInventory(inventory);
			temp.setDiscount("100");
			// If the product is already in the cart, searchResult adds one to that line instead of
			// appending a second entry.
			searchResult(1, temp);
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_ERROR, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		}
	}
	
	/**
	 * 取单 查询单条商品数据
	 */
	private void scanningTakeOrder(String barCode,Integer count){
		// Re-adds one line of a recalled order. It looks the product up by barcode, takes the
		// first match, sets its quantity to the saved count and its discount to 100%, then
		// redraws. Unlike a scan, it does not check the price.
		try {
			SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
			MTRBProduct product = new MTRBProduct();
			product.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
			product.setBarcode(barCode);
			product.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId());
			MTRBProductMapper productDao = session.getMapper(MTRBProductMapper.class);
			MTRBProduct temp = new MTRBProduct();
			List<MTRBProduct> productList = productDao.selectProductByBarcode(product);
			// A null or empty result warns that the product does not exist and skips this line,
			// leaving the other recalled lines alone.
			if(productList == null){
				session.close();
				CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING, "警告", PropertiesUtil.getString("ProductsTellerView.productNotExist"));
				return;
			}else{
				if(productList.size() == 0){
					session.close();
					CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING, "警告", PropertiesUtil.getString("ProductsTellerView.productNotExist"));
					return;
				}else if(productList.size() > 0){
					temp = productList.get(0);
				}
			}
			MTRBProductPrice productPrice = new MTRBProductPrice();
			MTRBProductPriceMapper mtrbProductPriceMapper = session.getMapper(MTRBProductPriceMapper.class);
			productPrice = mtrbProductPriceMapper.selectByProductId(temp.getProductId());
			temp.setProductPrice(productPrice);
			MTRBEnterStock enterStock = new MTRBEnterStock();
			MTRBEnterStockMapper mtrbEnterStockMapper = session.getMapper(MTRBEnterStockMapper.class);
			List<MTRBEnterStock> enterStockList = mtrbEnterStockMapper.selectByProductId(Integer.parseInt(temp.getProductId()+""));
			if(enterStockList != null && enterStockList.size() > 0){
				enterStock = enterStockList.get(0);
			}
			temp.setEnterStock(enterStock);
			MTRBInventory inventory = new MTRBInventory();
			// The saved count becomes the line quantity, for example a held count of 4 shows 4.
			inventory.setInventoryCount(count);
			temp.setInventory(inventory);
			temp.setDiscount("100");
			searchResult(1, temp);
			// This session stays open across searchResult, which uses its own session, and is
			// closed afterwards.
			session.close();
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_ERROR, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		}
	}
	
	/**
	 * Resolves a barcode shared by several products. The cashier picks one in SelectProductDialog,
	 * whose first result is its store barcode; that product is then added with quantity 1 as a
	 * normal scan. Cancelling changes nothing.
	 */
	private void scanningManyProduct(String barCode){
		SelectProductDialog dialog = new SelectProductDialog(shell);
		dialog.barCode = barCode;
		String[] strings = dialog.open();
		String storeBarcode = "";
		if(strings != null && !strings.equals("")){
			storeBarcode = strings[0];
			MTRBProduct product = new MTRBProduct();
			SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
			MTRBProductMapper productDao = session.getMapper(MTRBProductMapper.class);
			product.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
			product.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId());
			product.setBarcode(barCode);
			product.setStoreBarcode(storeBarcode);
			// Barcode plus store barcode identify the single product chosen.
			MTRBProduct temp = productDao.selectProductByStoreBarCode(product);
			if(temp != null && !temp.equals("")){
				MTRBProductPrice productPrice = new MTRBProductPrice();
				MTRBProductPriceMapper mtrbProductPriceMapper = session.getMapper(MTRBProductPriceMapper.class);
				productPrice = mtrbProductPriceMapper.selectByProductId(temp.getProductId());
				// A missing price record or a price of zero or less is refused with a warning, as
				// in scanningProduct.
				if(productPrice == null || productPrice.getLatestSalePrice().compareTo(new BigDecimal(0)) <= 0){
					CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING, "警告", temp.getProductName() + "的零售价为0元，无法进行销售！");
					tProductBarCode.setText("");
					tProductBarCode.setFocus();
					session.close();
					return;
				}
				temp.setProductPrice(productPrice);
				MTRBEnterStock enterStock = new MTRBEnterStock();
				MTRBEnterStockMapper mtrbEnterStockMapper = session.getMapper(MTRBEnterStockMapper.class);
				List<MTRBEnterStock> enterStockList = mtrbEnterStockMapper.selectByProductId(Integer.parseInt(temp.getProductId()+""));
				if(enterStockList != null && enterStockList.size() >0 ){
					enterStock = enterStockList.get(0);
				}
				temp.setEnterStock(enterStock);
				MTRBInventory inventory = new MTRBInventory();
				inventory.setInventoryCount(1);
				temp.setInventory(inventory);
				temp.setDiscount("100");
				// searchResult either appends the product or adds one to its existing line.
				searchResult(1, temp);
				
			}
			session.close();
		}
	}
	
	/**
	 * 整单打折监听器
	 */
	private void discountListener(String type){
		// Applies a whole-order discount on top of the line discounts. An empty cart is refused.
		if(productList.size() <= 0){
			CommonUtil.showWarnMessage(SWT.ERROR, "错误", PropertiesUtil.getString("ProductsTellerView.noProductDiscount"));
			return;
		}
		DiscountDialog diolog = new DiscountDialog(shell);
		MTRBProduct product = new MTRBProduct();
		// The dialog receives the current payable amount as the price of a placeholder product,
		// along with the current whole-order percent, the subtotal and any earlier dialog values.
		if(payableText.getText() == null){
			product.getProductPrice().setLatestSalePrice((new BigDecimal("100")));
		}else{
			product.getProductPrice().setLatestSalePrice((new BigDecimal(payableText.getText())));
		}
		diolog.setProduct(product);
		diolog.selectedZk = discountText.getText();
		diolog.saleAmount = salePrice;
		diolog.totalAmount = totalAmount;
		diolog.discountPrice = discountPrice;
		// The dialog returns [new payable, discount amount, percent], or null on cancel.
		String str[] = diolog.open();
		if(str != null){
			String salePricestr = str[0];
			String dis = str[1];
			String discountZk = str[2];
			// The results are kept in fields so the dialog can reopen with them, until the next
			// recompute clears them.
			salePrice = salePricestr;
			discountPrice = dis;
			discountText.setText(discountZk);
			payableText.setText(salePricestr);
			ygAmountLabel.setText("应收金额：￥"+ new BigDecimal(salePricestr).setScale(2, BigDecimal.ROUND_HALF_UP));
			// The discount label shows subtotal minus the new payable, which includes the line
			// discounts. For example, a 100.00 subtotal with 85.50 payable shows 14.50.
			productDiscountLable.setText("折扣金额："+ totalAmount.subtract(new BigDecimal(salePricestr)).setScale(2, BigDecimal.ROUND_HALF_UP));
			try {
				// The customer display is updated with the new payable amount; a failure there is
				// only printed.
				clinet.output(2400, "0", new BigDecimal(salePricestr).setScale(2, BigDecimal.ROUND_HALF_UP)+"", "2");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 结算
	 */
	private void settlementListener(String type){
		// Settles the sale. It validates, refuses an empty cart, fills SettlementDialog with
		// amounts, the cart and the member bean, and clears everything once the dialog reports a
		// completed settlement.
		try {
			// A false result stops settlement. An exception thrown by validation is only printed,
			// and settlement carries on.
			boolean valaite = validate();
			if(!valaite){
				return;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(productList.size() <= 0){
			CommonUtil.showWarnMessage(SWT.ERROR, "错误", PropertiesUtil.getString("ProductsTellerView.noProductSettleAmount"));
			return;
		}
		SettlementDialog dialog = new SettlementDialog(shell);
		dialog.setTotalDiscount(discountText.getText());
		MTRBProduct product = new MTRBProduct();
		// The payable amount comes from payableText, which holds the whole-order discounted amount
		// when one was applied.
		product.getProductPrice().setLatestSalePrice((new BigDecimal(payableText.getText())));
		dialog.setProduct(product);
		// This local bean hides the field; it holds the same object that the last recompute or
		// card check stored, or a new one if none.
		HessianMemberServiceBean bean = getBean();
		if(bean == null){
			bean = new HessianMemberServiceBean();
		}
		// The seller's credentials, shop, card code and hardware serial are added here because the
		// recompute only sets amounts and points.
		bean.setLoginName(InformationHelperUtil.getSeller().getLoginName());
		bean.setLoginPassword(InformationHelperUtil.getSeller().getLoginPassword());
		bean.setShopId(InformationHelperUtil.getSeller().getShopId());
		bean.setCardCode(memberCardText.getText().intern());
		bean.setHardSerial(InformationHelperUtil.getHardSerial());
		// SettlementDialog tests the card code with == "" and != "": intern() makes an empty field
		// that literal on GTK too (Windows SWT returns the literal itself).
		// The member amount takes off line discounts but not a whole-order discount. Points come
		// from thePoint, which was computed on the undiscounted total.
		bean.setAmount(totalAmount.subtract(totalDiscount).setScale(2, BigDecimal.ROUND_HALF_UP));
		bean.setChangeType("1");
		bean.setPoint(thePoint);
		dialog.setBean(bean);
		// The recalled order id is used only when saleIdText has text; otherwise saleId keeps its
		// current value.
		if(saleIdText.getText() != null && saleIdText.getText() != ""){
			saleId = saleIdText.getText();
		}
		dialog.setSaleId(saleId);
		if(payableText.getText() != null && !payableText.getText().equals("")){
			dialog.ygAmount = new BigDecimal(payableText.getText()).setScale(2, BigDecimal.ROUND_HALF_UP);
		}
		// The dialog's list receives the same product objects as the cart; they are not copied.
		for (int i = 0; i < productList.size(); i++) {
			MTRBProduct listProduct = productList.get(i);
			dialog.productList.add(listProduct);
		}
		dialog.totalCount = totalCount;
		// The whole-order percent text must parse as a number; every recompute sets it to "100".
		dialog.discount = new BigDecimal(discountText.getText());
		// The savings amount is subtotal minus payable, for example 100.00 − 85.50 = 14.50; the
		// cash amount is the subtotal itself.
		dialog.yhAmount = (totalAmount.subtract(new BigDecimal(payableText.getText()))).setScale(2, BigDecimal.ROUND_HALF_UP);
		dialog.xjAmount = totalAmount.setScale(2, BigDecimal.ROUND_HALF_UP);
		String [] results = dialog.open();
		// Only the settle result in the first element counts as completed; any other result leaves
		// the sale open for another try.
		if(results != null && results[0].equals("结算")){
			tProductBarCode.setText("");
			saleIdText.setText("");
			saleId = null;
			productList = new ArrayList<MTRBProduct>();
			// resetMember redraws the now-empty cart at non-member prices before the member texts
			// are blanked below.
			resetMember();
			discountText.setText("");
			payableText.setText("");
			memberCardText.setText("");
			memberNameText.setText("");
			lastAccumText.setText("");
			thisPointText.setText("");
			totalPointText.setText("");
			pointProportionText.setText("");
			balanceText.setText("");
			// this.bean is named explicitly because the local bean hides the field.
			this.bean = new HessianMemberServiceBean();
			salePrice = null;
			discountPrice = null;
			tProductBarCode.setFocus();
		}
	}
	
	/**
	 * No member any more (after a settlement, or a rejected or cleared card): the member's discount, name, points and
	 * balance are reset and the cart is redrawn at non-member prices. The callers then clear the member fields and bean.
	 */
	private void resetMember() {
		customerName = "";
		currentPoint = 0;
		thePoint = 0;
		pointProportion = 0;
		balance = BigDecimal.ZERO;
		discount = 100;
		// This redraw must come after the field resets, because buildColumnText reads discount
		// while pricing each row.
		searchResult(1, new MTRBProduct());
	}

	/**
	 * Checks every declared field that carries MTBPClientValidator through QuickValidation. A Text
	 * field's content is passed under the field's name, and validation is set up and cleared on
	 * the thread around the loop. It returns false if any field fails.
	 */
	private final boolean validate() throws Exception {
		QuickValidation v = new QuickValidation();
		v.createLocal();
		Field[] fields = this.getClass().getDeclaredFields();
		boolean succ = true;
		boolean first = true;
		for(int i = 0; i < fields.length; i++){
			// 取得带有注解的字段 生成key/valud
			MTBPClientValidator annotation = (MTBPClientValidator) fields[i].getAnnotation(MTBPClientValidator.class);
			if(annotation != null){
				String key = fields[i].getName();
				Map<String, String[]> paramMap = new HashMap<String, String[]>();
				Field field = fields[i];
				// setAccessible lets the private fields of this view be read by reflection.
				field.setAccessible(true);
				// Annotated fields that are not Text are validated with an empty parameter map.
				if(field.get(this) instanceof Text){
					paramMap.put(key, new String[] {((Text)field.get(this)).getText()});
				}
				if(!v.validate(paramMap, annotation)){
					succ = false;
					if(first){
						first = false;
					}
				}
			}
		}
		v.clearThreadLocal();
		return succ;
	}
	
	/**
	 * Fills composite_3 with twelve empty labels, then adds a help label to parent spanning 14
	 * grid columns; parent must use a GridLayout for that layout data.
	 */
	void createControl_4(Composite parent) {
		new Label(composite_3, SWT.NONE);
		new Label(composite_3, SWT.NONE);
		new Label(composite_3, SWT.NONE);
		new Label(composite_3, SWT.NONE);
		new Label(composite_3, SWT.NONE);
		new Label(composite_3, SWT.NONE);
		new Label(composite_3, SWT.NONE);
		new Label(composite_3, SWT.NONE);
		new Label(composite_3, SWT.NONE);
		new Label(composite_3, SWT.NONE);
		new Label(composite_3, SWT.NONE);
		new Label(composite_3, SWT.NONE);
		Label label = new Label(parent, SWT.NONE);
		label.setFont(ImageLoader.getFont("微软雅黑", 7, SWT.NORMAL));
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 14, 1));
		label.setText(PropertiesUtil.getString("ProductsTellerView.helpLable"));
	}
	
	/**
	 * E4 focus hook with an empty body; the constructor already gives focus to the barcode field.
	 */
	@Focus
	public void setFocus() {
	}
	
	/**
	 * settlementListener reads the member bean through this getter before handing it to
	 * SettlementDialog.
	 */
	public HessianMemberServiceBean getBean() {
		return bean;
	}
	
	public void setBean(HessianMemberServiceBean bean) {
		this.bean = bean;
	}
	
	public String getSaleId() {
		return saleId;
	}
	
	public void setSaleId(String saleId) {
		this.saleId = saleId;
	}
}
