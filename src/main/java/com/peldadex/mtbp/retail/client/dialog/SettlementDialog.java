/*
 * Shows a modal checkout window. The cashier sees the amount due, enters the amount paid in cash
 * or picks bank card or member card, and sees the change. The caller fills the public fields
 * (amount due, product list, totals, discounts) and the member bean, then calls open(), which
 * builds the controls, runs the event loop until the window closes, and returns the result flag
 * split on commas. The OK button and the Enter key run save(), which may update a member card
 * through a Hessian service, writes the sale, its details and the stock changes in one JDBC
 * transaction, and prints a receipt before committing. confirmSalePrice and getWeekOfDate work out
 * each line's unit price from the special-price and discount settings.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.hessian.model.HessianMemberServiceBean;
import com.peldadex.mtbp.hessian.service.HessianMemberService;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.JacksonFactory;
import com.peldadex.mtbp.retail.client.common.util.PrintReceipt;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.ShellListenerHandler;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBCategoryMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBInventoryMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductPriceMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSaleDetailMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSaleMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBCategory;
import com.peldadex.mtbp.retail.client.dao.model.MTRBInventory;
import com.peldadex.mtbp.retail.client.dao.model.MTRBMember;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProductPrice;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSale;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSaleDetail;
import com.peldadex.mtbp.retail.client.dao.model.MTRBShop;
import com.peldadex.mtbp.retail.client.dao.model.ReceiotItemsBean;
import com.peldadex.mtbp.retail.client.dao.model.ReceiptStyleBean;
import com.peldadex.mtbp.retail.client.rpc.HessianProxyFactory;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 结算
 */
public class SettlementDialog extends BaseDialog {

	/**
	 * Taken from the constructing thread; the OK button and the Enter key pass it to BusyIndicator
	 * so save() runs on this UI thread behind a busy cursor.
	 */
	private Display display;
	private Shell shell;	
	private ActionButton okButton;
	private ActionButton cancleButton;
	/**
	 * Kept as text but parsed with Integer.parseInt in save(), so it must hold an integer string
	 * before OK is pressed; a null or non-numeric value throws into save()'s error path, which
	 * rolls back and shows the system error message.
	 */
	private String totalDiscount;
	
	private MTRBProduct product;
	
	private String inventoryCount;
	
	public TableItem item;
	
	public int columnCount;

	//应收金额输入框
	private Text ygAmountText;
	private Label receivableLabel;   // 应收标签
	private Label paymentLabel;      // 实收标签
	private Text sjAmountText;       // 实收输入框
	private Label giveChangeLabel;   // 找零标签

	private Text giveChangeText;     // 找零输入框

	/**
	 * Must be set before open(), because the due field and the prefilled paid field are built from
	 * it; the change calculation, the card-mode prefill and the saved sale amount all read it.
	 */
	public BigDecimal ygAmount = BigDecimal.ZERO;   // 应收金额
	public BigDecimal sjAmount = BigDecimal.ZERO;   // 实收金额
	public BigDecimal giveChange = BigDecimal.ZERO; // 找零金额
	
	/**
	 * Neither value is computed here; save() copies them onto the receipt as the preferential
	 * price and the cash figure.
	 */
	public BigDecimal yhAmount = BigDecimal.ZERO;  // 优惠金额
	public BigDecimal xjAmount = BigDecimal.ZERO;  // 现金金额
	
	private Label payModeLabel;

	ActionButton cashButton;
	ActionButton bankCardButton;
	ActionButton memberCardButton;

	/**
	 * Starts as cash to match the cash button selected in open(); save() compares it with property
	 * strings to pick payment code 10 for cash, 11 for member card or 12 for bank card.
	 */
	String payModeStr = "现金";  //付款方式

	/**
	 * For each product, getInventory().getInventoryCount() carries the quantity being sold, not
	 * the stock level; save() subtracts it from stock and writes it as the line count.
	 */
	public List<MTRBProduct> productList = new ArrayList<MTRBProduct>();

	/**
	 * Written both as the sale's item count and as the receipt's package total.
	 */
	public Integer totalCount = 0;
	public String receiptno = "";
	/**
	 * Stays empty unless a save succeeds, when it becomes the settlement property value; getValues
	 * splits it, so a cancelled dialog returns an array holding one empty string.
	 */
	public String returnflag = "";

	//hessian 调用bean
	private HessianMemberServiceBean bean;

	private String saleId;
	
	/**
	 * Stays "0" unless the card server answers status "11"; save()'s error path treats any other
	 * value as a card charge that must be reversed, then resets it to "0".
	 */
	private String cardId = "0";      // 会员卡号
	private int point = 0;            // 会员消费积分（本次）
	/**
	 * Used in confirmSalePrice as a final multiplier of discount/100 on every line price, so the
	 * caller must set it before saving.
	 */
	public BigDecimal discount=BigDecimal.ZERO;   // 会员卡折扣
	/**
	 * Filled from the card server's JSON reply in save() and passed to confirmSalePrice, which
	 * uses its discount only in the branches that check it is non-null.
	 */
	MTRBMember member;

	private String memberName;        // 会员姓名
	private int currentPoint;         // 会员卡当前积分
	
	/**
	 * Only creates and places the empty window; all controls are added later in open().
	 */
	public SettlementDialog(Shell shell) {
		super(shell);

		display = Display.getCurrent();

		// Application-modal with no native trim, so ShellTitleBar in open() supplies the title
		// area.
		this.shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.NO_TRIM);
		this.shell.setBackground(UiColors.BACKGROUND);
		this.shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		this.shell.setSize(647, 513);
		this.shell.setText(PropertiesUtil.getString("SettlementDialog.shellText"));
		this.shell.setImage(ImageLoader.loadImage(SettlementDialog.class,
				"/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
		// Centres the 647 by 513 window in the display's client area; for a width of 1920 the left
		// edge is (1920 - 647) / 2 = 636.
		this.shell.setLocation(
				(this.shell.getDisplay().getClientArea().width - this.shell.getBounds().width) / 2,
				(this.shell.getDisplay().getClientArea().height - this.shell.getBounds().height) / 2);

	}

	/**
	 * Blocks until the window is disposed, either by the cancel button or by a successful save(),
	 * then returns getValues().
	 */
	public String[] open()
	{

		new ShellTitleBar(shell, PropertiesUtil.getString("SettlementDialog.shellText"));

		receivableLabel = new Label(shell, SWT.NONE);
		receivableLabel.setText(PropertiesUtil.getString("SettlementDialog.receivableLabel"));
		receivableLabel.setBounds(115, 72, 120, 40);
		receivableLabel.setAlignment(SWT.RIGHT);
		receivableLabel.setForeground(UiColors.FOREGROUND);
		receivableLabel.setFont(ImageLoader.loadFont("宋体",30,SWT.NONE));

		// Read-only display of the amount due; the 8-character limit matters only for typed input,
		// which is disabled here.
		ygAmountText = new Text(shell, SWT.BORDER);
		ygAmountText.setText(ygAmount+"");
		ygAmountText.setEnabled(false);
		ygAmountText.setTextLimit(8);   // 最多8位
		ygAmountText.setBounds(240, 69, 310, 45);
		ygAmountText.setBackground(UiColors.BACKGROUND);
		ygAmountText.setFont(ImageLoader.loadFont("宋体",31,SWT.NONE));

		paymentLabel = new Label(shell, SWT.NONE);
		paymentLabel.setText(PropertiesUtil.getString("SettlementDialog.paymentLabel"));
		paymentLabel.setBounds(115, 144, 120, 40);
		paymentLabel.setAlignment(SWT.RIGHT);
		paymentLabel.setForeground(UiColors.FOREGROUND);
		paymentLabel.setFont(ImageLoader.loadFont("宋体",30,SWT.NONE));

		sjAmountText = new Text(shell, SWT.BORDER);
		sjAmountText.setTextLimit(10);   // 最多10位
		// The paid field starts as the amount due with all its text selected, so typing a number
		// replaces it and an immediate OK means exact payment.
		sjAmountText.setText(ygAmountText.getText());
		sjAmountText.setSelection(0,sjAmountText.getText().length());
		sjAmountText.setFocus();
		sjAmountText.setBounds(240, 142, 310, 45);
		sjAmountText.setBackground(UiColors.BACKGROUND);
		sjAmountText.setFont(ImageLoader.loadFont("宋体",31,SWT.NONE));

		giveChangeLabel = new Label(shell, SWT.NONE);
		giveChangeLabel.setText(PropertiesUtil.getString("SettlementDialog.giveChangeLabel"));
		giveChangeLabel.setBounds(115, 217, 120, 40);
		giveChangeLabel.setAlignment(SWT.RIGHT);
		giveChangeLabel.setForeground(UiColors.FOREGROUND);
		giveChangeLabel.setFont(ImageLoader.loadFont("宋体",30,SWT.NONE));

		giveChangeText = new Text(shell, SWT.BORDER);
		giveChangeText.setText(giveChange+"");
		giveChangeText.setEnabled(false);
		giveChangeText.setTextLimit(8);   // 最多8位
		giveChangeText.setBounds(240, 215, 310, 45);
		giveChangeText.setBackground(UiColors.BACKGROUND);
		giveChangeText.setFont(ImageLoader.loadFont("宋体",31,SWT.NONE));

		payModeLabel = new Label(shell, SWT.NONE);
		payModeLabel.setText(PropertiesUtil.getString("SettlementDialog.payModeLabel"));
		payModeLabel.setBounds(30,  292, 210, 40);
		payModeLabel.setAlignment(SWT.RIGHT);
		payModeLabel.setFont(ImageLoader.loadFont("宋体",30,SWT.NONE));
		payModeLabel.setForeground(UiColors.FOREGROUND);

		Composite payComposite = new Composite(shell, SWT.NONE);
		payComposite.setBackgroundImage(ImageLoader.loadImage(SettlementDialog.class, "/com/peldadex/mtbp/retail/client/icon/paymethod-bg.png"));
		payComposite.setBounds(240, 289, 310, 45);

		// Cash is selected at the start, matching the initial payModeStr value.
		cashButton = new ActionButton(payComposite, "btn-cash");                // 现金
		cashButton.setFont(ImageLoader.loadFont("宋体",10,SWT.NONE));
		cashButton.setBounds(3, 4, 98, 37);
		cashButton.setSelected(true);
		cashButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event)
			{
				// Back to cash re-enables the paid field and selects its text so a new amount can
				// be typed straight away.
				cashButton.setSelected(true);
				bankCardButton.setSelected(false);
				memberCardButton.setSelected(false);
				sjAmountText.setFocus();
				payModeStr = "现金";
				sjAmountText.setEnabled(true);
				sjAmountText.setSelection(0,sjAmountText.getText().length());
				sjAmountText.setFocus();
			}
		});

		bankCardButton = new ActionButton(payComposite, "btn-card");   // 银行卡
		bankCardButton.setFont(ImageLoader.loadFont("宋体",10,SWT.NONE));
		bankCardButton.setBounds(105, 4, 98, 37);
		bankCardButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event)
			{
				// Card payments are always for the exact amount due, so the paid field is locked
				// to the due amount, the change shows 0.00 and OK is enabled without checking the
				// paid amount.
				cashButton.setSelected(false);
				bankCardButton.setSelected(true);
				memberCardButton.setSelected(false);
				sjAmountText.setFocus();
				payModeStr = "银行卡";
				sjAmountText.setEnabled(false);
				sjAmountText.setText(ygAmount+"");
				giveChangeText.setText("0.00");
				okButton.setEnabled(true);
			}
		});

		// Same rules as the bank card button, but with the member card mode, which save() checks
		// against the card balance.
		memberCardButton = new ActionButton(payComposite, "btn-savingcard");   // 会员卡
		memberCardButton.setFont(ImageLoader.loadFont("宋体",10,SWT.NONE));
		memberCardButton.setBounds(208, 4, 98, 37);
		memberCardButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event)
			{
				cashButton.setSelected(false);
				bankCardButton.setSelected(false);
				memberCardButton.setSelected(true);
				sjAmountText.setFocus();
				payModeStr = "会员卡";
				sjAmountText.setEnabled(false);
				sjAmountText.setText(ygAmount+"");
				giveChangeText.setText("0.00");
				okButton.setEnabled(true);
			}
		});

		Label label = new Label(shell,  SWT.NONE);
		label.setText("[↑、↓]切换付款方式");
		label.setBounds(160, 350, 280, 30);
		label.setAlignment(SWT.RIGHT);
		label.setFont(ImageLoader.loadFont("宋体",15,SWT.NONE));
		label.setForeground(UiColors.FOREGROUND);
	
		
		//创建按钮区域
		createControlButtons();
		
		// Re-checks the paid amount after every key release: an empty field clears the change and
		// disables OK, and text failing CommonUtil.moneyCheck disables OK before any BigDecimal
		// parse is attempted.
		sjAmountText.addListener(SWT.KeyUp, new Listener() {
			@Override
			public void handleEvent(Event event)
			{
				if(sjAmountText.getText().isEmpty()){
					giveChangeText.setText("");
					okButton.setEnabled(false);
				}else{
					if(!CommonUtil.moneyCheck(sjAmountText.getText())){
						okButton.setEnabled(false);
						return;
					}
					BigDecimal sjAmountTemp=new BigDecimal(sjAmountText.getText());
					// Paid below due keeps OK disabled and the change empty; paid equal to due
					// enables OK with change 0.00.
					if(sjAmountTemp.compareTo(ygAmount)==-1){
						okButton.setEnabled(false);
						giveChangeText.setText("");
					}else{
						okButton.setEnabled(true);
						// Change is paid minus due, rounded half-up to two places; paid 50 against
						// due 37.50 shows 12.50.
						giveChangeText.setText(new BigDecimal(sjAmountTemp.subtract(ygAmount).toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
					}
				}
			}
		});

		sjAmountText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// Applied to each piece of inserted text, not the whole field: one to eight digits
				// pass, any text containing a dot passes, empty text (a deletion) passes, and
				// anything else is blocked, so typing a letter is rejected while pasting 12.5 is
				// accepted.
				Pattern p = Pattern.compile("[0-9]\\d{0,7}");
				if (!p.matcher(e.text).matches()) {
					if (e.text.length() > 0 && e.text.indexOf(".") == -1) {
						e.doit = false;
					}else{
						e.doit = true;
					}
				} else {
					e.doit = true;
				}
			}
		});

		// Arrow up moves cash, bank card, member card, cash; arrow down moves cash, member card,
		// bank card, cash; each step applies the same field and OK-button changes as clicking that
		// mode's button.
		ShellListenerHandler.addListener(SWT.KeyDown,
				new Listener() {
			@Override
			public void handleEvent(Event event) {
				// 上
				if (event.keyCode == SWT.ARROW_UP) {
					if (cashButton.isSelected()) {
						cashButton.setSelected(false);
						bankCardButton.setSelected(true);
						memberCardButton.setSelected(false);
						sjAmountText.setFocus();
						payModeStr = "银行卡";
						sjAmountText.setEnabled(false);
						sjAmountText.setText(ygAmount+"");
						giveChangeText.setText("0.00");
						okButton.setEnabled(true);
					}else if (bankCardButton.isSelected()) {
						cashButton.setSelected(false);
						bankCardButton.setSelected(false);
						memberCardButton.setSelected(true);
						sjAmountText.setFocus();
						payModeStr = "会员卡";
						sjAmountText.setEnabled(false);
						sjAmountText.setText(ygAmount+"");
						giveChangeText.setText("0.00");
						okButton.setEnabled(true);
					}else if (memberCardButton.isSelected()) {
						cashButton.setSelected(true);
						bankCardButton.setSelected(false);
						memberCardButton.setSelected(false);
						sjAmountText.setFocus();
						payModeStr = "现金";
						sjAmountText.setEnabled(true);
						sjAmountText.setSelection(0,sjAmountText.getText().length());
						sjAmountText.setFocus();
					}
				}// 下
				else if (event.keyCode == SWT.ARROW_DOWN) {
					if (cashButton.isSelected()) {
						cashButton.setSelected(false);
						bankCardButton.setSelected(false);
						memberCardButton.setSelected(true);
						sjAmountText.setFocus();
						payModeStr = "会员卡";
						sjAmountText.setEnabled(false);
						sjAmountText.setText(ygAmount+"");
						giveChangeText.setText("0.00");
						sjAmountText.setFocus();
						okButton.setEnabled(true);
					}else if (memberCardButton.isSelected()) {
						cashButton.setSelected(false);
						bankCardButton.setSelected(true);
						memberCardButton.setSelected(false);
						sjAmountText.setFocus();
						payModeStr = "银行卡";
						sjAmountText.setEnabled(false);
						sjAmountText.setText(ygAmount+"");
						giveChangeText.setText("0.00");
						sjAmountText.setFocus();
						okButton.setEnabled(true);
					}else if (bankCardButton.isSelected()) {
						cashButton.setSelected(true);
						bankCardButton.setSelected(false);
						memberCardButton.setSelected(false);
						sjAmountText.setFocus();
						payModeStr = "现金";
						sjAmountText.setEnabled(true);
						sjAmountText.setSelection(0,sjAmountText.getText().length());
						sjAmountText.setFocus();
					}
				} // Enter
				else if ((event.keyCode == SWT.CR)||(event.keyCode == SWT.KEYPAD_CR)) {
					// Enter saves only when OK is enabled, so an invalid or short cash amount
					// cannot be settled from the keyboard.
					if (okButton.isEnabled()) {
						BusyIndicator.showWhile(display, new Runnable() {

							@Override
							public void run() {
								save();		
							}
						});
					}
				}
			}
		}, new Control[]{shell});
		

		// The loop below keeps dispatching events on this thread until the window is disposed,
		// which is what makes open() block.
		shell.pack();
		shell.open();
		Display display = shell.getDisplay();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		return getValues();

	}

	
	/**
	 * 创建按钮区域
	 */
	private void  createControlButtons(){
		// Builds the OK and cancel buttons under the payment area; OK runs save() behind a busy
		// cursor.
		Composite controlButtons = new Composite(shell, SWT.NONE);
		controlButtons.setBounds(20, 380, 600, 100);
		okButton = new ActionButton(controlButtons, "btn-pos-ok"); 
		okButton.setBounds(100, 20, 195, 51);
		okButton.addSelectionListener(new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			BusyIndicator.showWhile(display, new Runnable() {

				@Override
				public void run() {
					save();		
				}
			});
		}
	});
		
		cancleButton = new ActionButton(controlButtons, "btn-pos-cancel");
		cancleButton.setBounds(340, 20, 195, 52);
		cancleButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Closing without saving leaves returnflag empty, which the caller receives
				// through getValues().
				shell.close();
			}
		});

		// Makes OK the shell's default button, so the platform's default-button handling also
		// applies to Enter.
		shell.setDefaultButton(okButton);

		new Label(shell, SWT.NONE).setBounds(120, 500, 0, 5);

	}

	/**
	 * 持久化销售数据
	 */
	private void save(){
		// 结算数据对象
		MTRBSale sale = new MTRBSale();
		// Declared outside the try so the catch can roll it back and the finally can close it.
		Transaction trans = null;
		try {
			// 找零超过100，提示
			if (new BigDecimal(giveChangeText.getText()).compareTo(new BigDecimal(100)) == 1) {
				// Only change strictly above 100 asks for confirmation; 100.00 exactly passes.
				// Answering no returns to the paid field with its text selected and saves nothing.
				if(CommonUtil.showWarnMessage(SWT.YES|SWT.NO|SWT.ICON_INFORMATION, "提示",
						"提示：当前找零大于100，是否继续？") == SWT.NO) {
					sjAmountText.setFocus();
					sjAmountText.setSelection(0,sjAmountText.getText().length());
					return;
				}
			}
			
			// 如果是会员卡，则判断余额够不够
			if (PropertiesUtil.getString("SettlementDialog.memberCardMode").equals(payModeStr)) {
				// 无效会员卡
				if(null == getBean() || getBean().getCardCode() == null
						|| getBean().getCardCode() == "") {
					// In member card mode a missing bean or card code ends the save with a warning
					// before any database work.
					CommonUtil.showWarnMessage(SWT.YES|SWT.ICON_WARNING,
							"警告", PropertiesUtil.getString("ProductsTellerView.states_15"));
					return;
				} else {
					// 卡余额不足
					if((null != getBean().getBalance()) && null != sjAmountText.getText() && new BigDecimal(sjAmountText.getText()).compareTo(getBean().getBalance())>0){
						// A paid amount above the card balance is refused; paying exactly the
						// balance passes, e.g. balance 30.00 and paid 30.00.
						CommonUtil.showWarnMessage(SWT.YES|SWT.ICON_WARNING,
								"警告", PropertiesUtil.getString("SettlementDialog.memberCardRemaindNotEnough"));
						return;
					}
				}
			} else {
				// In cash and bank modes the bean's amount is set to zero, so the card update sent
				// below carries no charge amount.
				if (null != getBean()) {
					getBean().setAmount(BigDecimal.ZERO);
				}
			}
			// This local receipt bean shadows the field of the same name; in this method the
			// member bean is reached only through getBean() or this.bean.
			ReceiptStyleBean bean = new ReceiptStyleBean();

			// The mapper, sale, detail and stock writes below all go through this one session.
			SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
			TransactionFactory factory = new JdbcTransactionFactory();
			// The JDBC transaction wraps the session's connection. Nothing is committed until
			// after printing, so a failure anywhere below rolls back the sale, details and stock
			// changes, and the catch gives back a card charge made below. An early return skips
			// the commit; the finally block still closes the transaction.
			trans = factory.newTransaction(session.getConnection());
			// 结算数据持久化对象
			MTRBSaleMapper mtrbSaleMapper = session.getMapper(MTRBSaleMapper.class);
			sale.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
			// The sale is booked to the first shop in the employee's shop list; the detail rows
			// below use the same choice.
			sale.setShopId(((MTRBShop)InformationHelperUtil.getEmployee().getShopList().get(0)).getShopId());
			//根据当前时间戳生成销售订单号
			
			sale.setReceiptNo(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		
			// The timestamp receipt number is kept for the receipt and also set on the member bean
			// sent to the card server.
			receiptno=sale.getReceiptNo();
			getBean().setReceiptNo(receiptno);

			// 如果是卡，连接服务器
			if(null != getBean() && getBean().getCardCode() != null
					&& !"".equals(getBean().getCardCode())) {
				// url参数
				HessianMemberService hessianMemberService = (HessianMemberService) new HessianProxyFactory(HessianMemberService.class, PropertiesUtil.getServerInfoValue("mtbp.server.url")
						+ "mtbp" + "/hessianMemberService.hessian").create();
				// Runs only when the bean has a card code; the server call carries the bean,
				// including the amount set or zeroed above, and returns a JSON member record.
				String m = "";
				try {
					m = hessianMemberService.doUpdateCardInfo(getBean());
					// An empty reply skips all status handling, leaving cardId at "0" so no
					// reversal is attempted later.
					if(m.length() > 0){
						member = JacksonFactory.fromJson(m, MTRBMember.class);
						String status = member.getStatus();
						if("10".equals(status)){
							CommonUtil.showWarnMessage(SWT.YES|SWT.ICON_WARNING,
									"警告", PropertiesUtil.getString("ProductsTellerView.states_10"));
							return;
						}
						// Only status "11" records the card number, points, member name and
						// current points and lets the save go on; statuses 10 and 12 to 20 each
						// warn and return before any row is written, and any other status
						// continues as a sale without card data.
						if("11".equals(status)){
							cardId = this.bean.getCardCode();
							point = this.bean.getPoint();
							memberName = member.getCustomerName();
							currentPoint = member.getCurrentPoint();
						}
						if("12".equals(status)){
							CommonUtil.showWarnMessage(SWT.YES|SWT.ICON_WARNING,
									"警告", PropertiesUtil.getString("ProductsTellerView.states_12"));
							return;
						}
						if("13".equals(status)){
							CommonUtil.showWarnMessage(SWT.YES|SWT.ICON_WARNING,
									"警告", PropertiesUtil.getString("ProductsTellerView.states_13"));
							return;
						}
						if("14".equals(status)){
							CommonUtil.showWarnMessage(SWT.YES|SWT.ICON_WARNING,
									"警告", PropertiesUtil.getString("ProductsTellerView.states_14"));
							return;
						}
						if("15".equals(status)){
							CommonUtil.showWarnMessage(SWT.YES|SWT.ICON_WARNING,
									"警告", PropertiesUtil.getString("ProductsTellerView.states_15"));
							return;
						}
						if("16".equals(status)){
							CommonUtil.showWarnMessage(SWT.YES|SWT.ICON_WARNING,
									"警告", PropertiesUtil.getString("ProductsTellerView.states_16"));
							return;
						}
						if("17".equals(status)){
							CommonUtil.showWarnMessage(SWT.YES|SWT.ICON_WARNING,
									"警告", PropertiesUtil.getString("ProductsTellerView.states_17"));
							return;
						}
						if("18".equals(status)){
							CommonUtil.showWarnMessage(SWT.YES|SWT.ICON_WARNING,
									"警告", PropertiesUtil.getString("ProductsTellerView.states_18"));
							return;
						}
						if("19".equals(status)){
							CommonUtil.showWarnMessage(SWT.YES|SWT.ICON_WARNING,
									"警告", PropertiesUtil.getString("ProductsTellerView.states_19"));
							return;
						}
						if("20".equals(status)){
							CommonUtil.showWarnMessage(SWT.YES|SWT.ICON_WARNING,
									"警告", PropertiesUtil.getString("ProductsTellerView.states_20"));
							return;
						}
					}
				} catch (Exception e) {
					// A failed card call always warns; in member card mode the sale is dropped,
					// while in other modes the sale is still saved without card data.
					CommonUtil.showWarnMessage(SWT.YES|SWT.ICON_WARNING, "警告", PropertiesUtil.getString("ProductsTellerView.errMsg"));
					// 会员卡付款时，扣款未完成则不保存销售数据
					if (PropertiesUtil.getString("SettlementDialog.memberCardMode").equals(payModeStr)) {
						return;
					}
				}
			}

			// From here the sale row is filled only from dialog state and the logged-in employee.
			sale.setSaleTime(new Date());
			//销售数量
			sale.setSaleCount(totalCount);
			//消费金额
			sale.setSaleAmount(ygAmount);
			//卡号
			sale.setCardId(cardId+"");
			//实际消费积分（本次）
			sale.setSalePoints(point);
			//交易员工ID
			sale.setSaleUserId(InformationHelperUtil.getEmployee().getUserId());
			//总折扣
			sale.setTotalDiscount(Integer.parseInt(getTotalDiscount()));
			//付款方式
			if(PropertiesUtil.getString("SettlementDialog.cashMode").equals(payModeStr))
				sale.setPaymentMode(10);
			else if(PropertiesUtil.getString("SettlementDialog.memberCardMode").equals(payModeStr))
				sale.setPaymentMode(11);
			else if(PropertiesUtil.getString("SettlementDialog.bankCardMode").equals(payModeStr))
				sale.setPaymentMode(12);
			//删除区分
			sale.setDelFlag("0");
			//作成区分
			sale.setCreateTime(new Date());
			// Create and update user are both the current employee, and both times are taken when
			// the row is built.
			sale.setCreateUserId(InformationHelperUtil.getEmployee().getUserId());
			//更新区分
			sale.setUpdateTime(new Date());
			sale.setUpdateUserId(InformationHelperUtil.getEmployee().getUserId());
			
			// 销售数据入库
			mtrbSaleMapper.insert(sale);


			// 销售明细
			List items = new ArrayList();
			// 消费多个商品，消费明细
			MTRBSaleDetailMapper mtrbSaleDetailMapper = session.getMapper(MTRBSaleDetailMapper.class);
			// Each product updates stock, loads its price and writes one detail row in the same
			// transaction; with stock 20 and 3 sold, the stock row is updated to 17.
			for (int i=0;i<productList.size();i++) {
				// 商品信息
				MTRBProduct mtrbProduct = productList.get(i);
				// 库存信息操作
				MTRBInventory mtrbInventory = new MTRBInventory();
				// 库存数据
				MTRBInventoryMapper mtrbInventoryMapper=session.getMapper(MTRBInventoryMapper.class);
				// 根据商品信息获取商品库存
				mtrbInventory = mtrbInventoryMapper.selectInventoryInfo(mtrbProduct);
				// 销售后，商品库存=商品库存-调拔数量
				mtrbInventory.setInventoryCount(mtrbInventory.getInventoryCount() - mtrbProduct.getInventory().getInventoryCount());
				// 更新商品库存信息
				mtrbInventoryMapper.updateByPrimaryKeySelective(mtrbInventory);

				// 商品价格
				MTRBProductPrice mtrbProductPrice = new MTRBProductPrice();
				// 商品价格数据操作
				MTRBProductPriceMapper mtrbProductPriceMapper=session.getMapper(MTRBProductPriceMapper.class);
				// 根据商品ID获取商品价格
				mtrbProductPrice=mtrbProductPriceMapper.selectByProductId(mtrbProduct.getProductId());
				// The loaded price is put on the product because confirmSalePrice reads all price
				// settings through getProductPrice().
				mtrbProduct.setProductPrice(mtrbProductPrice);

				// 销售明细数据
				MTRBSaleDetail saleDetail = new MTRBSaleDetail();
				
				saleDetail.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
				// Each detail row takes the sale's id after the insert above, so the sale insert
				// must stay ahead of this loop.
				saleDetail.setShopId(((MTRBShop)InformationHelperUtil.getEmployee().getShopList().get(0)).getShopId());
				// 销售记录ID
				saleDetail.setSaleId(sale.getSaleId());
				// 商品ID
				saleDetail.setProductId(mtrbProduct.getProductId());
				// 商品名称
				saleDetail.setProductName(mtrbProduct.getProductName());
				// 进价
				saleDetail.setEnterPrice(mtrbProductPrice.getLatestPurchasePrice());
				// 原价
				saleDetail.setOriginalPrice(mtrbProductPrice.getLatestSalePrice());
				// 商品码
				saleDetail.setBarcode(mtrbProduct.getBarcode());
				// 店内码
				saleDetail.setStoreBarcode(mtrbProduct.getStoreBarcode());
				// 规格
				saleDetail.setSpecificationId(mtrbProduct.getSpecification());
				// 单位
				saleDetail.setUnitId(mtrbProduct.getUnitId().longValue());
				// 类别名称
				MTRBCategory mTRBCategory = new MTRBCategory();
				MTRBCategoryMapper mTRBCategoryMapper=session.getMapper(MTRBCategoryMapper.class);				
				mTRBCategory = mTRBCategoryMapper.selectByPrimaryKey(mtrbProduct.getCategoryId());
				// A product whose category row is missing keeps a null category name instead of
				// failing.
				if (mTRBCategory != null){
					saleDetail.setCategoryName(mTRBCategory.getCategoryName());
				}
				// 折扣
				saleDetail.setDiscount(new BigDecimal(mtrbProduct.getDiscount()));
				// 销售时间
				saleDetail.setSaleTime(new Date());
				
				saleDetail.setSaleCd(32);
				
				// 实际卖出单价
				BigDecimal salePrice = confirmSalePrice(mtrbProduct, saleDetail.getDiscount(), discount, member);
				// The unit price comes from confirmSalePrice, with the item's discount and the
				// member discount passed in; the line amount is this price times the quantity
				// sold.
				saleDetail.setSalePrice(salePrice);
				// 应收总额（元）
				saleDetail.setSaleAmount(new BigDecimal(mtrbProduct.getInventory().getInventoryCount()).multiply(salePrice));
				// 销售数量
				saleDetail.setSaleCount(mtrbProduct.getInventory().getInventoryCount());
				// 实际消费积分
				saleDetail.setSalePoints(0);					
				// 删除区分
				saleDetail.setDelFlag("0");
				//作成区分
				saleDetail.setCreateTime(new Date());
				saleDetail.setCreateUserId(InformationHelperUtil.getEmployee().getUserId());
				//更新区分
				saleDetail.setUpdateTime(new Date());
				saleDetail.setUpdateUserId(InformationHelperUtil.getEmployee().getUserId());

				// 插入销售明细表数据
				mtrbSaleDetailMapper.insert(saleDetail);
				
				// One receipt line per product, built after its detail row so it uses the same
				// price and quantity.
				ReceiotItemsBean items1 = new ReceiotItemsBean();
				items1.setBarCode(mtrbProduct.getBarcode());
				items1.setNumber(mtrbProduct.getInventory().getInventoryCount());
				items1.setProductName(mtrbProduct.getProductName());
				items1.setShoppingGuide("");
				// The receipt subtotal is the actual sale price × count, as charged in the amount due.
				items1.setSubtotal(salePrice.multiply(new BigDecimal(mtrbProduct.getInventory().getInventoryCount())).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
				BigDecimal unitPrice = BigDecimal.ZERO;
				// The printed unit price is the list price scaled by the item discount only when
				// that discount is below 100; 20.00 at 85 prints 17.00, and 100 or more prints the
				// list price. Dividing by 100 always ends, so divide needs no rounding mode.
				if(saleDetail.getDiscount().compareTo(new BigDecimal(100)) < 0) {
					unitPrice = mtrbProductPrice.getLatestSalePrice().multiply(saleDetail.getDiscount()).divide(new BigDecimal(100));
				} else {
					unitPrice = mtrbProductPrice.getLatestSalePrice();
				}
				// 计算单价
				items1.setUnitPrice(Double.parseDouble(unitPrice+""));
				
				items.add(items1);
				
			}

			// Card fields come from the server reply: memberName and currentPoint stay unset when
			// no card was accepted.
			bean.setCardno(cardId);
			bean.setCashier(memberName);
			bean.setCredits(currentPoint);
			bean.setPhone("");
			bean.setPaymentMethod(payModeStr);
			// History and earned points are read from the member bean field, not from this receipt
			// bean.
			bean.setPointHistory(getBean().getCurrentPoint());
			bean.setTheIntegeral(getBean().getPoint());
			bean.setAddress(InformationHelperUtil.getEmployee().getAddress());
			bean.setAmountReceived(ygAmount);
			bean.setBankcardNumber("");
			// Change and received amounts are parsed from the text fields as shown, so they match
			// what the cashier saw.
			bean.setChange(new BigDecimal(giveChangeText.getText()));
			bean.setPrefernetialName("");
			bean.setPrefernetialPrice(yhAmount);
			bean.setReceived(new BigDecimal(sjAmountText.getText()));
			bean.setSerialNumber(receiptno);
			bean.setTotlePackage(totalCount);
			bean.setDate(new Date());
			bean.setMachineNumber(InformationHelperUtil.getHardSerial());
			bean.setXiaoReceived(xjAmount);
			bean.setItems(items);
		
			// Printing runs before the commit, so an exception from the printer rolls back the
			// whole sale.
			PrintReceipt po = new PrintReceipt();
			po.PrintReceipt(bean);
			
			trans.commit();
			session.close();
			
		} catch (Exception e1) {
			// Rollback failures are only printed, so the card reversal and the error message below
			// still run.
			if (trans != null) {
				try {
					trans.rollback();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// 会员卡已在服务器扣款（状态"11"）而销售未保存时，退回这次的金额和积分
			if (!"0".equals(cardId)) {
				// The reversal resends the same bean with amount and points negated: a 25.00
				// charge with 10 points is sent as -25.00 and -10.
				getBean().setAmount(getBean().getAmount().negate());
				getBean().setPoint(-getBean().getPoint());
				try {
					((HessianMemberService) new HessianProxyFactory(HessianMemberService.class, PropertiesUtil.getServerInfoValue("mtbp.server.url")
							+ "mtbp" + "/hessianMemberService.hessian").create()).doUpdateCardInfo(getBean());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Negating again restores the bean's values, and cardId goes back to "0" so a
				// retried save starts clean.
				getBean().setAmount(getBean().getAmount().negate());
				getBean().setPoint(-getBean().getPoint());
				cardId = "0";
			}
			e1.printStackTrace();
			// 异常信息提示
			CommonUtil.showWarnMessage(SWT.YES|SWT.ICON_ERROR, "错误",
					PropertiesUtil.getString("mtbp.client.syserror"));
			return;
			
		} finally {
			try {
				if (trans != null) {
					trans.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// Reached only after a commit; the flag set here is how the caller learns that the sale
		// was settled.
		returnflag = PropertiesUtil.getString("SettlementDialog.settlement");
		shell.close();
		return;
	}

	/**
	 * 确认实际卖出单价
	 * 
	 * @param mtrbProduct 商品信息
	 * @param discountSingle 商品折扣
	 * @param discount 会员卡折扣
	 * @param m 会员卡信息
	 * @return 实际卖出单价
	 */
	BigDecimal confirmSalePrice(MTRBProduct mtrbProduct, BigDecimal discountSingle, BigDecimal discount, MTRBMember m) {

		// Starts at 0 and is replaced only by the branches below, so combinations that no branch
		// covers keep a price of 0.
		BigDecimal salePrice = new BigDecimal(0);
		if (null == mtrbProduct) {
			salePrice = null;
		} else {
		
			//开启特价
			if("1".equals(mtrbProduct.getProductPrice().getEnableSpecials())){
				//特价区间
				if("1".equals(mtrbProduct.getProductPrice().getSpecialsPeriodCateg())){
					
					//当前日期为特价销售区间内
					if (null !=mtrbProduct.getProductPrice().getSpecialsPeriodEnd()) {
						// The end date is pushed to 23:59:59 of that day so the whole last day of
						// the special period counts.
						String endTime = CommonUtil.getDateTime(mtrbProduct.getProductPrice().getSpecialsPeriodEnd())+" 23:59:59";
						// Inside the window the special price wins; outside it, a member card
						// gives list price times member discount / 100, and with no card the list
						// price is used.
						if(mtrbProduct.getProductPrice().getSpecialsPeriodStart().getTime()<=new Date().getTime() && CommonUtil.getDateTime(endTime, "yyyy-MM-dd HH:mm:ss").getTime()>=new Date().getTime()){
							salePrice = mtrbProduct.getProductPrice().getSpecials();
						}else if(null!=getBean() && null != getBean().getCardCode() && getBean().getCardCode()!="" && m!=null){
							//有会员卡
							if(m!=null){
								// With a list price of 20.00 and a member discount of 90, this
								// gives 18.00.
								salePrice = mtrbProduct.getProductPrice().getLatestSalePrice().multiply(new BigDecimal(m.getDiscount())).divide(new BigDecimal(100)); 
							}
						}else{
							salePrice = mtrbProduct.getProductPrice().getLatestSalePrice();
						}
					}
					
				}
				else if("2".equals(mtrbProduct.getProductPrice().getSpecialsPeriodCateg())){
					//当前为星期几的特价销售区间
					if(mtrbProduct.getProductPrice().getSpecialsPeriodWeek().contains(getWeekOfDate(new Date()))){
						// The weekday rule checks whether the configured text contains the digit
						// from getWeekOfDate; with "1,3,5" on a Wednesday, "3" matches and the
						// special price applies.
						salePrice = mtrbProduct.getProductPrice().getSpecials();
					}else if(null!=getBean() && null != getBean().getCardCode() && getBean().getCardCode()!="" && m!=null){
						//有会员卡
						if(m!=null){
							salePrice = mtrbProduct.getProductPrice().getLatestSalePrice().multiply(new BigDecimal(m.getDiscount())).divide(new BigDecimal(100));
						}
					}else{
						salePrice = mtrbProduct.getProductPrice().getLatestSalePrice();
					}
				}
				else{
					// Any other period category uses the special price whenever one is set, with
					// no date or weekday check.
					if(null !=mtrbProduct.getProductPrice().getSpecials()){
						salePrice = mtrbProduct.getProductPrice().getSpecials();
					}
					else{
						salePrice = mtrbProduct.getProductPrice().getLatestSalePrice();
					}
				}
				
			} 
			
			// Without member data the latest sale price is used. An enableSpecials value other
			// than "0" or "1" leaves the price at 0.
			if("0".equals(mtrbProduct.getProductPrice().getEnableSpecials())){
				//有会员卡
				if(null!=getBean() && null != getBean().getCardCode() && getBean().getCardCode()!="" && m!=null){
					salePrice = mtrbProduct.getProductPrice().getLatestSalePrice().multiply(new BigDecimal(m.getDiscount())).divide(new BigDecimal(100));
				}else{
					salePrice = mtrbProduct.getProductPrice().getLatestSalePrice();
				}
			}				
		}
		
		//单品折扣
		if(discountSingle.compareTo(BigDecimal.ZERO)<100){
			salePrice = salePrice.multiply(discountSingle).divide(new BigDecimal(100));
		}
		//会员卡折扣
		if(discount.compareTo(BigDecimal.ZERO)<100){
			salePrice = salePrice.multiply(discount).divide(new BigDecimal(100));
		}		
		
		// Rounds half-up to two places, so 17.005 becomes 17.01.
		return salePrice.setScale(2, BigDecimal.ROUND_HALF_UP);			
	}	
	
	
	/**
	 * 
	 * Description: 获取当前为星期几
	 *
	 * @param date
	 * @return
	 */
	public static String getWeekOfDate(Date date) {
		//一星期的日期
		String[] weekDays = {"7", "1", "2", "3", "4", "5", "6"};
		// Uses the default time zone and locale calendar.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		//一星期中的第几天
		int w = c.get(Calendar.DAY_OF_WEEK) - 1;

		if (w < 0)
			w = 0;
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; subtracting one indexes the table so
		// Sunday maps to "7" and Monday to "1", the numbering the weekday special rule expects.
		return weekDays[w];
	}
	

	public MTRBProduct getProduct() {
		return product;
	}

	public void setProduct(MTRBProduct product) {
		this.product = product;
	}

	public void setInventoryCount(String inventoryCount) {
		this.inventoryCount = inventoryCount;
	}

	public String getInventoryCount(){
		return this.inventoryCount;
	}

	/**
	 * Splits the result flag on commas; an empty flag gives a one-element array holding an empty
	 * string.
	 */
	public String[] getValues(){
		return new StringBuilder().append(returnflag).toString().split(",");
	}

	public HessianMemberServiceBean getBean() {
		return bean;
	}

	/**
	 * Holds the member card bean that save() checks, sends to the card server and may reverse; it
	 * must be set before OK for member card payment.
	 */
	public void setBean(HessianMemberServiceBean bean) {
		this.bean = bean;
	}

	public String getTotalDiscount() {
		return totalDiscount;
	}

	/**
	 * Must be an integer string, since save() parses it with Integer.parseInt.
	 */
	public void setTotalDiscount(String totalDiscount) {
		this.totalDiscount = totalDiscount;
	}

	public String getSaleId() {
		return saleId;
	}

	public void setSaleId(String saleId) {
		this.saleId = saleId;
	}

	/**
	 * Selects all of the paid text and focuses it, so the next typed amount replaces it.
	 */
	@Focus
	void setFocus() {
		sjAmountText.setSelection(0,sjAmountText.getText().length());
		sjAmountText.setFocus();
	}

}
