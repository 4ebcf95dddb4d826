/*
 * Edits one product's special price in an application-modal SWT dialog. open builds read-only
 * product fields and the special-price controls, loads the product and its price row through
 * MyBatis, then runs its own event loop until the shell closes. Two ModifyListeners keep the
 * discount-rate and special-price fields in step, and the period combo switches between a
 * date-range pair and seven weekday checkboxes. Saving validates the input, writes the price row
 * and an operate-log entry through a JDBC transaction, and closes the shell. open returns "1" or
 * "0" from the last save attempt, or null if none ran.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.NumberMath;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBOperateLogMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductPriceMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSysSettingMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProductPrice;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSysSetting;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ErrorMessageLabel;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The dialog builds its own shell on top of the parent given to the constructor. Widgets are
 * placed with fixed bounds and no layout, so the pixel coordinates below decide where every
 * control sits.
 */
public class ProductSpecialDialog extends BaseDialog {
    /**
     * Shell created in the constructor as a child of BaseDialog's parent; every widget, the event
     * loop in open and every close call use it.
     */
    private Shell shell;

    /**
     * Reached only through the getProduct()/setProduct pair; the loading and saving code works
     * with locals and the products field instead.
     */
    private MTRBProduct product;

    /**
     * The seven weekday checkboxes stand for the digits '1' (Monday) to '7' (Sunday) of the stored
     * week string. Loading decodes those digits and save encodes them in the same order.
     */
    private Button butMon;

    private Button butTue;

    private Button butWed;

    private Button butThu;

    private Button butFri;

    private Button butSa;

    private Button butSun;

    /**
     * Set as the shell's default button in createControlButtons, so pressing Enter runs the same
     * save path as clicking it.
     */
    private ActionButton btnSave;

    private Button btnExit;

    /**
     * Start and end pickers are shown only in date-range mode; validate requires both dates when
     * that mode is selected.
     */
    private CDateTime specialsPeriodStart;

    private CDateTime specialsPeriodEnd;

    /**
     * The item order here is: no deadline, date range, specified weekdays. The listeners, save and
     * validate identify the mode by comparing the combo text with property strings rather than by
     * index.
     */
    private Combo combo;

    private Label dateFromLabel;

    /**
     * Small separator label between the start and end pickers; specialTerm puts the same property
     * text between the two dates.
     */
    private Label label;

    /**
     * Read-only product info fields are filled from the loaded row in createInventoryPartControl;
     * blank stays blank when a value is null.
     */
    private Text lblSPcod;

    private Text lblDNcod;

    private Text lblProName;

    private Text lalSPgg;

    /**
     * Holds the latest purchase price; save parses it and compares it with the special price to
     * decide whether to ask before storing a price below cost.
     */
    private Text lblSPjj;

    /**
     * Shows the latest sale price; the listeners calculate from specialsValue, not from this text.
     */
    private Text lblSPxsj;

    // 特价单价
    private Text specialsText;

    // 错误信息面板
    private ErrorMessageLabel errorMsgLable;

    // 错误信息面板
    private ErrorMessageLabel errorMsgLableMoney;

    // 最新售价，用于折扣计算
    private BigDecimal specialsValue;

    // 特价折扣
    private Text productDiscount;

    BigDecimal sellPrice;

    /**
     * Discount as a fraction, taken from the percentage field; for example, "85" gives 0.85. The
     * discount listener then multiplies specialsValue by it.
     */
    BigDecimal discount;

    private Display display;

    /**
     * Checkbox that switches the special price on or off. Its state decides whether validate runs
     * in save, what enableSpecials value is stored, and which log text is written.
     */
    private Button enableSpecials;

    Composite parent;

    private Label specialDiscountRateLabel;

    /**
     * Result of open: "1" when save returns true, "0" when it returns false, and still null if the
     * dialog is cancelled before any save.
     */
    private String value;

    /**
     * Only set and read through getFlag/setFlag; nothing in this dialog's own flow reads it.
     */
    private int flag;

    /**
     * Hint label beside the discount field, filled from a property string.
     */
    private CLabel msg;

    /**
     * Returns the field set by setProduct; the dialog never fills it itself.
     */
    public MTRBProduct getProduct() {
        return product;
    }

    public void setProduct(MTRBProduct product) {
        this.product = product;
    }

    /**
     * Filled by getProduct(Long) after a commit and read to build the operate-log text. It keeps
     * its previous value, initially null, when the query returns no row.
     */
    MTRBProduct products = null;

    // 折扣监听器
    private ModifyListener productDiscountListener;

    // 价格监听器
    private ModifyListener specialsTextListener;

    /**
     * 默认的星期数据.
     */
    private static final String[] WEEK_DAYS = new String[] { "星期一", "星期二", "星期三", "星期四",
            "星期五", "星期六", "星期日" };

    /**
     * Create the dialog.
     * 
     * @param shell
     */
    public ProductSpecialDialog(Shell shell) {
        // BaseDialog keeps the given shell as the parent that getParent() returns below.
        super(shell);

        // Captures the display of the calling UI thread; open uses the shell's display for its
        // loop instead.
        display = Display.getCurrent();

        // NO_TRIM removes the native title bar, so open draws one with ShellTitleBar.
        // APPLICATION_MODAL blocks input to the application's other windows while the dialog is
        // up.
        this.shell = new Shell(getParent(), SWT.NO_TRIM | SWT.APPLICATION_MODAL);
        this.shell.setBackground(UiColors.BACKGROUND);
        this.shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
        this.shell.setSize(540, 500);
        this.shell.setText(PropertiesUtil.getString("ProductSpecialDialog.shellText"));
        this.shell.setImage(ImageLoader.loadImage(InitialDialog.class,
                "/com/peldadex/mtbp/retail/client/icon/ic-app.png"));

        // Centers the 540x500 shell in the display's client area; for example, a 1920-wide area
        // gives x = (1920 - 540) / 2 = 690. The position is set before open calls pack, so it uses
        // this size.
        this.shell.setLocation((this.shell.getDisplay().getClientArea().width - this.shell
                .getBounds().width) / 2,
                (this.shell.getDisplay().getClientArea().height - this.shell.getBounds().height) / 2);

    }

    /**
     * Open the dialog.
     * 
     * @return the result
     */
    public String open(Long productId) {
        // Order matters: the title bar and fields must exist before createControlButtons attaches
        // listeners that refer to them, and pack must run after all children exist so the shell
        // can size to them.
        new ShellTitleBar(shell, PropertiesUtil.getString("ProductSpecialDialog.shellText"));

        // Create the dialog window
        createTextWidgets(productId);
        createControlButtons(productId);
        shell.pack();
        shell.open();
        Display display = shell.getDisplay();
        // Blocks the caller until the shell is disposed, by Cancel or by a save that reaches
        // shell.close. This is why open can return the outcome directly.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // Only a save that ran sets value; the Cancel path leaves it as it was.
        return getValue();
    }

    /**
     * Same value that open returns; it can also be read after the dialog closes.
     */
    public String getValue() {
        return value;
    }

    /**
     * Create contents of the dialog.
     */
    private void createTextWidgets(Long productId) {
        // Builds the read-only info section first, then the special-price section; the second
        // method also runs the query that fills the fields of both.
        createProductInfoPartControl(productId);
        createInventoryPartControl(productId);
    }

    /**
     * 商品信息部分
     */
    private void createProductInfoPartControl(Long productId) {
        // Section heading; the CSS id lets the e4 styling engine render it as a separator.
        Label label_1 = new Label(shell, SWT.NONE);
        label_1.setText(PropertiesUtil.getString("ProductSpecialDialog.productInfoSection"));
        label_1.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
        label_1.setBounds(10, 40, 80, 20);

        Label label1 = new Label(shell, SWT.NONE);
        label1.setText(PropertiesUtil.getString("ProductSpecialDialog.barcodeLabel"));
        label1.setBounds(20, 74, 90, 20);
        label1.setAlignment(SWT.RIGHT);

        // Disabled so the user cannot edit it; createInventoryPartControl fills it from the loaded
        // row.
        lblSPcod = new Text(shell, SWT.BORDER);
        lblSPcod.setBounds(110, 70, 150, 20);
        lblSPcod.setEnabled(false);

        Label label2 = new Label(shell, SWT.NONE);
        label2.setText(PropertiesUtil.getString("ProductSpecialDialog.shopCodeLabel"));
        label2.setBounds(280, 74, 70, 20);
        label2.setAlignment(SWT.RIGHT);

        lblDNcod = new Text(shell, SWT.BORDER);
        lblDNcod.setBounds(350, 70, 150, 20);
        lblDNcod.setEnabled(false);

        Label label3 = new Label(shell, SWT.NONE);
        label3.setText(PropertiesUtil.getString("ProductSpecialDialog.specificationLabel"));
        label3.setBounds(20, 101, 90, 20);
        label3.setAlignment(SWT.RIGHT);

        // Specification field, also read-only and filled only when the loaded value is non-null.
        lalSPgg = new Text(shell, SWT.BORDER);
        lalSPgg.setBounds(110, 97, 150, 20);
        lalSPgg.setEnabled(false);

        Label label4 = new Label(shell, SWT.NONE);
        label4.setText(PropertiesUtil.getString("ProductSpecialDialog.productNameLabel"));
        label4.setBounds(280, 101, 70, 20);
        label4.setAlignment(SWT.RIGHT);

        lblProName = new Text(shell, SWT.BORDER);
        lblProName.setBounds(350, 97, 150, 20);
        lblProName.setEnabled(false);

        Label label5 = new Label(shell, SWT.NONE);
        label5.setText(PropertiesUtil.getString("ProductSpecialDialog.sellPriceLabel"));
        label5.setBounds(20, 128, 90, 20);
        label5.setAlignment(SWT.RIGHT);

        // Sale-price display and cost-price display share one row at y 125; both are disabled.
        lblSPxsj = new Text(shell, SWT.BORDER);
        lblSPxsj.setBounds(110, 125, 150, 20);
        lblSPxsj.setEnabled(false);

        Label label6 = new Label(shell, SWT.NONE);
        label6.setText(PropertiesUtil.getString("ProductSpecialDialog.costPriceLabel"));
        label6.setBounds(280, 128, 70, 20);
        label6.setAlignment(SWT.RIGHT);

        lblSPjj = new Text(shell, SWT.BORDER);
        lblSPjj.setBounds(350, 125, 150, 20);
        lblSPjj.setEnabled(false);

    }

    /**
     * 库存信息部分
     */
    private void createInventoryPartControl(Long productId) {

        // Heading for the special-price section, styled like the product info heading.
        Label label = new Label(shell, SWT.NONE);
        label.setText(PropertiesUtil.getString("ProductSpecialDialog.inventorySection"));
        label.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
        label.setBounds(10, 150, 60, 20);

        // 启用特价
        enableSpecials = new Button(shell, SWT.CHECK);
        // A fresh Color is created for the checkbox background rather than UiColors.BACKGROUND.
        enableSpecials.setBackground(new Color(null, 240, 245, 245));
        enableSpecials.setText(PropertiesUtil.getString("ProductSpecialDialog.enableSpecials"));
        enableSpecials.setBounds(20, 170, 90, 20);
        // 设置焦点到复选框上
        enableSpecials.setFocus();

        // Shared message label for the discount, weekday and date checks. The listeners and
        // validate clear it with an empty string when input is acceptable.
        errorMsgLable = new ErrorMessageLabel(shell, SWT.NONE, 4);
        errorMsgLable.getControl().setBounds(110, 170, 280, 20);

        // 商品特殊折扣率%
        specialDiscountRateLabel = new Label(shell, SWT.NULL);
        specialDiscountRateLabel.setText(PropertiesUtil
                .getString("ProductSpecialDialog.specialDiscountRateLabel"));
        specialDiscountRateLabel.setBounds(20, 195, 100, 20);
        specialDiscountRateLabel.setAlignment(SWT.RIGHT);

        // 商品特殊折扣率
        productDiscount = new Text(shell, SWT.BORDER);
        // At most three characters, so a whole percentage such as 85 or 100 fits.
        productDiscount.setTextLimit(3);
        productDiscount.setBounds(120, 190, 150, 20);

        msg = new CLabel(shell, SWT.LEFT);
        msg.setText(PropertiesUtil.getString("ProductsSpecialView.msg"));
        msg.setBounds(270, 190, 240, 20);

        // 特价单价
        Label label4 = new Label(shell, SWT.NONE);
        // Label for the special unit price; the text field beside it is linked to the discount
        // field by two listeners.
        label4.setText(PropertiesUtil.getString("ProductSpecialDialog.specialProductPriceLabel"));
        label4.setBounds(35, 220, 80, 20);

        specialsText = new Text(shell, SWT.BORDER);
        specialsText.setEnabled(true);
        specialsText.setBounds(120, 215, 150, 20);

        // Separate message label for amount errors, next to the price field; validate clears one
        // label whenever it writes to the other.
        errorMsgLableMoney = new ErrorMessageLabel(shell, SWT.NONE, 3);
        errorMsgLableMoney.getControl().setBounds(270, 215, 180, 20);

        // 特价日期
        Label lblSpecialPriceDate = new Label(shell, SWT.LEFT);
        lblSpecialPriceDate.setText(PropertiesUtil.getString("ProductSpecialDialog.specialProductDateLabel"));
        lblSpecialPriceDate.setBounds(20, 245, 100, 20);
        lblSpecialPriceDate.setAlignment(SWT.RIGHT);

        // The combo starts on "no deadline"; createInventoryPartControl may switch it to the
        // stored mode after loading.
        combo = new Combo(shell, SWT.BORDER);
        combo.setItems(new String[] { "无特价期限", "按日期段特价", "按指定日期特价" });
        combo.select(0);
        combo.setEnabled(true);
        combo.setBounds(120, 240, 150, 20);

        // 起始日期
        dateFromLabel = new Label(shell, SWT.NONE);
        // Hidden until date-range mode is chosen in the combo; the loader does not make it visible
        // for stored range rows.
        dateFromLabel.setBounds(20, 274, 100, 20);
        dateFromLabel.setText(PropertiesUtil.getString("ProductSpecialDialog.dateFromLabel"));
        dateFromLabel.setVisible(false);
        dateFromLabel.setAlignment(SWT.RIGHT);

        // Start picker; its null text is shown while no date is selected, and validate treats a
        // null selection as missing.
        specialsPeriodStart = new CDateTime(shell, 4227075);
        specialsPeriodStart.setBounds(120, 270, 150, 20);
        specialsPeriodStart.setNullText(PropertiesUtil.getString("ProductSpecialDialog.specialsPeriodStart"));
        specialsPeriodStart.setVisible(false);

        // 截止日期
        this.label = new Label(shell, SWT.NULL);
        // Dash-like separator between the two pickers, shown together with them.
        this.label.setBounds(270, 274, 20, 20);
        this.label.setText(PropertiesUtil.getString("ProductSpecialDialog.label"));
        this.label.setVisible(false);

        // End picker; validate rejects an end earlier than the start.
        specialsPeriodEnd = new CDateTime(shell, 4227075);
        specialsPeriodEnd.setBounds(290, 270, 150, 20);
        specialsPeriodEnd.setNullText(PropertiesUtil.getString("ProductSpecialDialog.specialsPeriodEnd"));
        specialsPeriodEnd.setVisible(false);

        // 指定星期按钮
        butMon = new Button(shell, SWT.CHECK);
        // Weekday checkboxes take two rows: Monday to Wednesday at y 270 and Thursday to Sunday at
        // y 300. The first row shares its place with the hidden date pickers.
        butMon.setBounds(20, 270, 80, 20);
        butMon.setText(PropertiesUtil.getString("ProductSpecialDialog.butMon"));
        butMon.setVisible(false);
        butMon.setBackground(UiColors.BACKGROUND);

        butTue = new Button(shell, SWT.CHECK);
        butTue.setBounds(160, 270, 80, 20);
        butTue.setText(PropertiesUtil.getString("ProductSpecialDialog.butTue"));
        butTue.setVisible(false);
        butTue.setBackground(UiColors.BACKGROUND);

        butWed = new Button(shell, SWT.CHECK);
        butWed.setBounds(300, 270, 80, 20);
        butWed.setText(PropertiesUtil.getString("ProductSpecialDialog.butWed"));
        butWed.setVisible(false);
        butWed.setBackground(UiColors.BACKGROUND);

        butThu = new Button(shell, SWT.CHECK);
        butThu.setBounds(20, 300, 80, 20);
        butThu.setText(PropertiesUtil.getString("ProductSpecialDialog.butThu"));
        butThu.setVisible(false);
        butThu.setBackground(UiColors.BACKGROUND);

        butFri = new Button(shell, SWT.CHECK);
        butFri.setBounds(160, 300, 80, 20);
        butFri.setText(PropertiesUtil.getString("ProductSpecialDialog.butFri"));
        butFri.setVisible(false);
        butFri.setBackground(UiColors.BACKGROUND);

        butSa = new Button(shell, SWT.CHECK);
        butSa.setBounds(300, 300, 80, 20);
        butSa.setText(PropertiesUtil.getString("ProductSpecialDialog.butSat"));
        butSa.setVisible(false);
        butSa.setBackground(UiColors.BACKGROUND);

        butSun = new Button(shell, SWT.CHECK);
        butSun.setBounds(420, 300, 80, 20);
        butSun.setText(PropertiesUtil.getString("ProductSpecialDialog.butSun"));
        butSun.setVisible(false);
        butSun.setBackground(UiColors.BACKGROUND);

        // One session is used for the load query and closed in finally.
        SqlSession session = null;
        try {
            // Opens a MyBatis session from the shared factory; it is used only for this one query.
            session = SessionFactoryHolder.getSessionFactory().openSession();
            MTRBProductMapper productMapper = session.getMapper(MTRBProductMapper.class);
            MTRBProduct product = new MTRBProduct();
            product.setProductId(productId);
            // The query is scoped to the logged-in employee's business as well as the product id.
            product.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("product", product);
            List<MTRBProduct> productspecial= productMapper.selectProductSpecialbyProductid(params);
            // Only the first returned row is used. With no row, every field stays empty and the
            // controls keep their default enabled state.
            if (productspecial.size() > 0) {
                // 设定商品信息
                MTRBProduct specialproduct = productspecial.get(0);
                if (specialproduct.getBarcode() != null) {
                    lblSPcod.setText(specialproduct.getBarcode());
                }
                if (specialproduct.getStoreBarcode() != null) {
                    lblDNcod.setText(specialproduct.getStoreBarcode());
                }
                // Product name is set without a null check, unlike the other fields.
                lblProName.setText(specialproduct.getProductName().toString());

                if (specialproduct.getSpecification() != null) {
                    lalSPgg.setText(specialproduct.getSpecification());
                }
                // Price values are shown with BigDecimal.toString, so a stored scale such as 12.50
                // is displayed as is.
                if (specialproduct.getProductPrice().getLatestSalePrice() != null) {
                    lblSPxsj.setText(specialproduct.getProductPrice().getLatestSalePrice().toString());
                }
                if (specialproduct.getProductPrice().getLatestPurchasePrice() != null) {
                    lblSPjj.setText(specialproduct.getProductPrice().getLatestPurchasePrice().toString());
                }
                // specialsValue, the base for both listener calculations, is set only when a
                // stored special price exists, and it takes the latest sale price, not the special
                // price.
                if (specialproduct.getProductPrice().getSpecials() != null) {
                    specialsText.setText(specialproduct.getProductPrice().getSpecials().toString());
                    specialsValue = specialproduct.getProductPrice().getLatestSalePrice();
                }
                // The enable flag "1" ticks the checkbox. Any other value, or null, unticks it and
                // disables the discount, price, combo and date inputs.
                if (specialproduct.getProductPrice().getEnableSpecials() != null) {
                    String isspecial = specialproduct.getProductPrice().getEnableSpecials();
                    if (isspecial.equals("1")) {
                        enableSpecials.setSelection(true);

                    } else {
                        // Same disabling as the null-flag branch below, so both cases present the
                        // section the same way.
                        enableSpecials.setSelection(false);
                        productDiscount.setEnabled(false);
                        specialsText.setEnabled(false);
                        combo.setEnabled(false);
                        // 起始日期截至日期是否可用
                        specialsPeriodStart.setEnabled(false);
                        specialsPeriodEnd.setEnabled(false);
                    }
                } else {
                    enableSpecials.setSelection(false);
                    productDiscount.setEnabled(false);
                    specialsText.setEnabled(false);
                    combo.setEnabled(false);
                    // 起始日期截至日期是否可用
                    specialsPeriodStart.setEnabled(false);
                    specialsPeriodEnd.setEnabled(false);
                }
                // Stored category "1" restores date-range mode: it shows the pickers and separator
                // and selects any stored dates.
                if ("1".equals(specialproduct.getProductPrice().getSpecialsPeriodCateg())) {
                    combo.setText(PropertiesUtil.getString("ProductSpecialDialog.datePeriodCombo"));
                    this.label.setVisible(true);
                    specialsPeriodStart.setVisible(true);
                    if (specialproduct.getProductPrice().getSpecialsPeriodStart() != null) {
                        specialsPeriodStart.setSelection(specialproduct.getProductPrice()
                                .getSpecialsPeriodStart());
                    }
                    specialsPeriodEnd.setVisible(true);
                    if (specialproduct.getProductPrice().getSpecialsPeriodEnd() != null) {
                        specialsPeriodEnd.setSelection(
                                specialproduct.getProductPrice().getSpecialsPeriodEnd());
                    }
                }
                // Stored category "2" restores weekday mode: it shows all seven checkboxes and
                // ticks those named in the week string.
                if ("2".equals(specialproduct.getProductPrice().getSpecialsPeriodCateg())) {
                    combo.setText(PropertiesUtil.getString("ProductSpecialDialog.specifiedDateCombo"));
                    butMon.setVisible(true);
                    butTue.setVisible(true);
                    butWed.setVisible(true);
                    butThu.setVisible(true);
                    butFri.setVisible(true);
                    butSa.setVisible(true);
                    butSun.setVisible(true);

                    // Each character of the stored week string selects one checkbox; for example,
                    // "135" ticks Monday, Wednesday and Friday. Characters outside '1' to '7' are
                    // ignored.
                    char[] ch = specialproduct.getProductPrice().getSpecialsPeriodWeek().toCharArray();
                    for (int i = 0; i < ch.length; i++) {
                        char c = ch[i];
                        if (c == '1') {
                            butMon.setSelection(true);
                        }
                        if (c == '2') {
                            butTue.setSelection(true);
                        }
                        if (c == '3') {
                            butWed.setSelection(true);
                        }
                        if (c == '4') {
                            butThu.setSelection(true);
                        }
                        if (c == '5') {
                            butFri.setSelection(true);
                        }
                        if (c == '6') {
                            butSa.setSelection(true);
                        }
                        if (c == '7') {
                            butSun.setSelection(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during loading prints the trace and shows a generic error; the dialog
            // still opens with whatever was filled so far.
            e.printStackTrace();
            CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
        } finally {
            // Closes the load session on both the success and the error path.
            session.close();

        }

    }

    /**
     * 控制按钮部分
     */
    private void createControlButtons(Long productId) {

        // Holds Confirm and Cancel side by side at 71 pixels wide with a 6-pixel gap.
        Composite showBuConpomsie = new Composite(shell, SWT.NONE);
        showBuConpomsie.setBounds(190, 340, 200, 40);

        // ActionButton is created with a key string that selects its appearance.
        btnSave = new ActionButton(showBuConpomsie, "confirm");
        btnSave.setBounds(0, 0, 71, 31);

        ActionButton cancel = new ActionButton(showBuConpomsie, "cancle");
        cancel.setBounds(77, 0, 71, 31);

        TransactionFactory transFactory = new JdbcTransactionFactory();
        // Settings for the current shop, read once when the dialog is built; the discount listener
        // reads them on every change. If no row exists, sysSet is null and the listener falls back
        // to two decimal places.
        final MTRBSysSetting sysSet = SessionFactoryHolder.getSessionFactory().openSession()
                .getMapper(MTRBSysSettingMapper.class).selectByPrimaryKey(
                        InformationHelperUtil.getCurrentShop().getShopId());

        // 取消按钮
        cancel.addSelectionListener(new SelectionAdapter() {
            // Closes without touching value, so open returns what an earlier save left, or null.
            public void widgetSelected(SelectionEvent e) {

                shell.close();
            }
        });
        // 确定
        btnSave.addSelectionListener(new SelectionAdapter() {
            // value records the result of the latest save attempt. An exception escaping save
            // shows a generic error and leaves value unchanged.
            public void widgetSelected(SelectionEvent e) {

                try {
                    // 保存前做必须项校验，验证通过提示用户
                    if (save(productId)) {
                        value = "1";
                    } else {
                        value = "0";
                    }
                } catch (Exception e1) {
                    CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
                    e1.printStackTrace();
                }

            }
        });

        // Turns the percentage into a special price. It detaches the price listener first, so that
        // setting specialsText does not fire it and recompute the discount in a loop, and it
        // reattaches it at the end.
        productDiscountListener = new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                specialsText.removeModifyListener(specialsTextListener);
                // Non-numeric text shows the discount message and returns at once.
                if (NumberMath.isNumeric(productDiscount.getText())) {
                    errorMsgLable.setMessage("");
                    // Turns the percentage into a fraction by moving the decimal point two places
                    // left; for example, "85" gives 0.85 and "100" gives 1.00.
                    discount = CommonUtil.StringToBigDecimal(productDiscount.getText()).movePointLeft(2);
                    if (sysSet != null) {
                        // Shop rounding applies only when autoBoot is "0". wipeZeroWayGoods then
                        // chooses NumberMath.round ("0"), floor ("1") or ceil ("2") with
                        // decimalPlace as the digit count. For example, 12.35 × 0.85 = 10.4975
                        // before that step.
                        if (sysSet.getAutoBoot().equals("0") && !sysSet.getAutoBoot().equals("null")) {
                            if (sysSet.getWipeZeroWayGoods().equals("0")) {
                                specialsText.setText(
                                        CommonUtil
                                                .StringToBigDecimal(
                                                        NumberMath.round(
                                                                NumberMath.mul(specialsValue, discount),
                                                                Integer.parseInt(sysSet.getDecimalPlace())))
                                                .toString());
                            }

                            if (sysSet.getWipeZeroWayGoods().equals("1")) {
                                specialsText.setText(
                                        CommonUtil
                                                .StringToBigDecimal(
                                                        NumberMath.floor(
                                                                NumberMath.mul(specialsValue, discount),
                                                                Integer.parseInt(sysSet.getDecimalPlace())))
                                                .toString());
                            }

                            if (sysSet.getWipeZeroWayGoods().equals("2")) {
                                specialsText.setText(
                                        CommonUtil
                                                .StringToBigDecimal(
                                                        NumberMath.ceil(
                                                                NumberMath.mul(specialsValue, discount),
                                                                Integer.parseInt(sysSet.getDecimalPlace())))
                                                .toString());
                            }
                        } else {
                            // With autoBoot not "0", the product is passed to NumberMath.round
                            // with two decimal places.
                            specialsText.setText(CommonUtil
                                    .StringToBigDecimal(NumberMath.round(NumberMath.mul(specialsValue, discount), 2))
                                    .toString());
                        }
                    } else {
                        // Without shop settings, the same two-place rounding is used as when shop
                        // rounding is off.
                        specialsText.setText(CommonUtil
                                .StringToBigDecimal(NumberMath.round(NumberMath.mul(specialsValue, discount), 2))
                                .toString());
                    }

                } else {
                    errorMsgLable.setMessage(PropertiesUtil.getString("ProductSpecialDialog.discountPriceNot"));
                    return;
                }
                // Reattaches the price listener only after the price text has been written, so the
                // recompute above did not trigger it.
                specialsText.addModifyListener(specialsTextListener);

            }
        };
        // Inverse of the discount listener: turns a typed price into a whole percentage. It
        // detaches the discount listener while writing productDiscount for the same reason.
        specialsTextListener = new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                productDiscount.removeModifyListener(productDiscountListener);
                // Accepts only text that NumberMath.isMoney approves; anything else shows the
                // message and returns.
                if (NumberMath.isMoney(specialsText.getText())) {
                    errorMsgLable.setMessage("");
                    BigDecimal price = CommonUtil.StringToBigDecimal(specialsText.getText());
                    // Divides the price by specialsValue to two decimals with half-up rounding,
                    // multiplies by 100 and truncates to an int. For example, 10.50 / 12.35 =
                    // 0.8502 → 0.85 → 85.
                    productDiscount
                            .setText(String.valueOf(price.divide(specialsValue, 2, BigDecimal.ROUND_HALF_UP)
                                    .multiply(new BigDecimal(100)).intValue()));
                } else {
                    errorMsgLable.setMessage(PropertiesUtil.getString("ProductSpecialDialog.discountPriceNot"));
                    return;
                }

                // Reattaches the discount listener so that later typing in the percentage field
                // recomputes the price again.
                productDiscount.addModifyListener(productDiscountListener);
            }
        };

        // Attached only after loading has already set the field texts, so the loaded price and
        // discount are not recalculated when the dialog opens.
        specialsText.addModifyListener(specialsTextListener);
        productDiscount.addModifyListener(productDiscountListener);

        // 启用特价
        enableSpecials.addSelectionListener(new SelectionAdapter() {
            // Enables or disables every special-price input with the checkbox; visibility is left
            // to the combo listener.
            public void widgetSelected(final SelectionEvent event) {
                if (enableSpecials.getSelection()) {
                    productDiscount.setEnabled(true);
                    specialsText.setEnabled(true);
                    // Enabling the combo also lets save write the period settings, because save
                    // checks combo.getEnabled().
                    combo.setEnabled(true);
                    // 启用特价文本框
                    specialsText.setEnabled(true);
                    combo.setEnabled(true);

                    butMon.setEnabled(true);
                    butTue.setEnabled(true);
                    butWed.setEnabled(true);
                    butThu.setEnabled(true);
                    butFri.setEnabled(true);
                    butSa.setEnabled(true);
                    butSun.setEnabled(true);

                    specialsPeriodStart.setEnabled(true);
                    specialsPeriodEnd.setEnabled(true);
                } else {
                    // Disabled inputs keep their text and selections; save then stores
                    // enableSpecials "0" and a special price of 0.
                    productDiscount.setEnabled(false);
                    specialsText.setEnabled(false);
                    combo.setEnabled(false);

                    butMon.setEnabled(false);
                    butTue.setEnabled(false);
                    butWed.setEnabled(false);
                    butThu.setEnabled(false);
                    butFri.setEnabled(false);
                    butSa.setEnabled(false);
                    butSun.setEnabled(false);

                    // 起始日期截至日期是否可用
                    specialsPeriodStart.setEnabled(false);
                    specialsPeriodEnd.setEnabled(false);

                }

            }
        });

        // 下拉列表框内容
        combo.addSelectionListener(new SelectionAdapter() {
            // Shows the controls for the chosen mode and hides the rest. Because the checkboxes
            // and pickers overlap at y 270, only one group may be visible at a time.
            public void widgetSelected(SelectionEvent e) {
                if (combo.getText().equals(PropertiesUtil.getString("ProductSpecialDialog.datePeriodCombo"))) {
                    butMon.setVisible(false);
                    butTue.setVisible(false);
                    butWed.setVisible(false);
                    butThu.setVisible(false);
                    butFri.setVisible(false);
                    butSa.setVisible(false);
                    butSun.setVisible(false);

                    dateFromLabel.setVisible(true);
                    label.setVisible(true);
                    specialsPeriodStart.setVisible(true);
                    specialsPeriodEnd.setVisible(true);

                }
                if (combo.getText().equals(PropertiesUtil.getString("ProductSpecialDialog.specifiedDateCombo"))) {
                    // Each time weekday mode is chosen, all seven days are ticked, replacing any
                    // selection loaded from the stored week string.
                    butMon.setVisible(true);
                    butMon.setSelection(true);
                    butTue.setVisible(true);
                    butTue.setSelection(true);
                    butWed.setVisible(true);
                    butWed.setSelection(true);
                    butThu.setVisible(true);
                    butThu.setSelection(true);
                    butFri.setVisible(true);
                    butFri.setSelection(true);
                    butSa.setVisible(true);
                    butSa.setSelection(true);
                    butSun.setVisible(true);
                    butSun.setSelection(true);
                    dateFromLabel.setVisible(false);
                    label.setVisible(false);
                    specialsPeriodStart.setVisible(false);
                    specialsPeriodEnd.setVisible(false);

                }
                // No-deadline mode hides both groups; save then clears the stored period fields.
                if (combo.getText().equals(PropertiesUtil.getString("ProductSpecialDialog.noSpecialPriceDeadLineCombo"))) {
                    butMon.setVisible(false);
                    butTue.setVisible(false);
                    butWed.setVisible(false);
                    butThu.setVisible(false);
                    butFri.setVisible(false);
                    butSa.setVisible(false);
                    butSun.setVisible(false);
                    dateFromLabel.setVisible(false);
                    label.setVisible(false);
                    specialsPeriodStart.setVisible(false);
                    specialsPeriodEnd.setVisible(false);
                }

            }

        });

        // 捕捉Enter
        shell.setDefaultButton(btnSave);
        // Zero-width label at y 400 to 405; since the shell has no layout, pack sizes it to cover
        // its children, which leaves space below the buttons.
        new Label(shell, SWT.NONE).setBounds(120, 400, 0, 5);

    }

    // 保存
    private Boolean save(final Long productId) {
        // Holds the JDBC transaction wrapping the session's connection; commits and rollbacks go
        // through it rather than through the SqlSession.
        TransactionFactory transFactory = null;
        Transaction transaction = null;
        int re = 0;
        try {
            // 保存前做必须项校验，验证通过提示用户
            if ((enableSpecials.getSelection())) {
                // Validation runs only when specials are on. A failed check returns before any
                // database work, the shell stays open and validate's messages remain shown.
                if (!validate()) {
                    return true;
                }
            }
            // 打开数据库链接。
            transFactory = new JdbcTransactionFactory();
            // New session per save. Its connection is wrapped in the transaction below, so the
            // price update and the log insert share the connection.
            final SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
            // 开启事务。
            transaction = transFactory.newTransaction(session.getConnection());

            // Mappers obtained from the same session, so every statement below runs in the one
            // transaction.
            MTRBProductPriceMapper productPriceMapper = session.getMapper(MTRBProductPriceMapper.class);
            final MTRBOperateLogMapper operateLogMapper = session.getMapper(MTRBOperateLogMapper.class);
            MTRBProductMapper productMapper = session.getMapper(MTRBProductMapper.class);
            MTRBProduct affeproduct = new MTRBProduct();
            // 更新时间
            affeproduct.setUpdateTime(new Date());
            // 更新用户ID
            affeproduct.setUpdateUserId(InformationHelperUtil.getEmployee().getUserId());
            // 更新
            productMapper.updateByPrimaryKeySelective(affeproduct);

            // Builds the price record sent to updateByProductid, keyed by the product id passed to
            // save.
            MTRBProductPrice productPrice = new MTRBProductPrice();
            productPrice.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
            productPrice.setUpdateTime(new Date());
            productPrice.setUpdateUserId(InformationHelperUtil.getEmployee().getBusinessId());
            productPrice.setCreateTime(new Date());
            productPrice.setCreateUserId(InformationHelperUtil.getEmployee().getBusinessId());
            productPrice.setProductId(productId);

            // Enabled stores flag "1" and the typed price when present. Disabled stores "0" and a
            // special price of zero, whatever the price field shows.
            if ((enableSpecials.getSelection())) {
                productPrice.setEnableSpecials("1");
                if (specialsText.getText() != null && !specialsText.getText().equals("")) {
                    productPrice.setSpecials(CommonUtil.StringToBigDecimal(specialsText.getText()));
                }

            } else {
                productPrice.setEnableSpecials("0");
                productPrice.setSpecials(new BigDecimal("0"));
            }

            // Period fields are set on productPrice only while the combo is enabled. The mode is
            // matched by text against property strings, so an unmatched text leaves them unset.
            if (combo.getEnabled()) {
                if (combo.getText().equals(PropertiesUtil.getString("ProductSpecialDialog.datePeriodCombo"))) {
                    productPrice.setSpecialsPeriodCateg("1");
                    productPrice.setSpecialsPeriodStart(specialsPeriodStart.getSelection());
                    productPrice.setSpecialsPeriodEnd(specialsPeriodEnd.getSelection());
                }
                if (combo.getText().equals(PropertiesUtil.getString("ProductSpecialDialog.specifiedDateCombo"))) {
                    productPrice.setSpecialsPeriodCateg("2");
                    // Builds the week string in Monday-to-Sunday order; for example, Monday,
                    // Wednesday and Sunday give "137". This matches the loader's digit decoding.
                    String specialsWeek = "";
                    if (butMon.getSelection()) {
                        specialsWeek = specialsWeek + "1";
                    }
                    if (butTue.getSelection()) {
                        specialsWeek = specialsWeek + "2";
                    }
                    if (butWed.getSelection()) {
                        specialsWeek = specialsWeek + "3";
                    }
                    if (butThu.getSelection()) {
                        specialsWeek = specialsWeek + "4";
                    }
                    if (butFri.getSelection()) {
                        specialsWeek = specialsWeek + "5";
                    }
                    if (butSa.getSelection()) {
                        specialsWeek = specialsWeek + "6";
                    }
                    if (butSun.getSelection()) {
                        specialsWeek = specialsWeek + "7";
                    }
                    productPrice.setSpecialsPeriodWeek(specialsWeek);
                }

                // No-deadline mode writes an empty category and week string and null dates,
                // clearing any earlier period.
                if (combo.getText().equals(PropertiesUtil.getString("ProductSpecialDialog.noSpecialPriceDeadLineCombo"))) {
                    productPrice.setSpecialsPeriodCateg("");
                    productPrice.setSpecialsPeriodWeek("");
                    productPrice.setSpecialsPeriodStart(null);
                    productPrice.setSpecialsPeriodEnd(null);
                }
            }

            // A special price below the purchase price needs confirmation; for example, 8.00
            // against a cost of 9.50 opens the Yes/No box. Both fields are parsed with
            // Double.parseDouble.
            if (enableSpecials.getSelection()) {
                if (Double.parseDouble(specialsText.getText()) < Double.parseDouble(lblSPjj.getText())) {
                    errorMsgLable.setMessage("");
                    errorMsgLableMoney.setMessage("");

                    MessageBox msg = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_WARNING);
                    msg.setText(PropertiesUtil.getString("ProductSpecialDialog..messageBox"));
                    msg.setMessage(PropertiesUtil.getString("ProductSpecialDialog..messageBoxContent"));
                    int result = msg.open();

                    // On Yes, the price row is updated and committed, the product is reloaded so
                    // the log names it and its stored term, and the log entry is committed.
                    if (SWT.YES == result) {
                        re = productPriceMapper.updateByProductid(productPrice);
                        // The commit comes before the operate-log insert, so the log line is
                        // written after the price update is already committed; a second commit
                        // keeps it.
                        transaction.commit();
                        getProduct(productId);
                        CommonService.getInstance()
                                .insertOperateLog(
                                        session,
                                        "设置商品【" + products.getProductName() + "】(商品ID:" + products.getProductId() + ")为特价商品  "
                                                + specialsText.getText() + "元出售,特价期限：" + specialTerm(products),
                                        OperateLogType.PRODUCT_SPECIAL);
                        transaction.commit();
                    } else if (SWT.NO == result) {
                        return false;
                    }

                    // updateByProductid returning 1 means exactly one price row changed; any other
                    // count shows the failure message. The shell still closes below.
                    if (re == 1) {
                        errorMsgLable.setMessage("");
                        errorMsgLableMoney.setMessage("");
                        CommonUtil.showWarnMessage(66, "成功", PropertiesUtil.getString("mtbp.client.syssetting.opOK"));
                    } else {
                        CommonUtil.showWarnMessage(66, "失败", PropertiesUtil.getString("mtbp.client.syssetting.opNG"));
                    }
                } else {
                    // Price at or above cost: the same update, reload, log and commit sequence
                    // runs without asking.
                    re = productPriceMapper.updateByProductid(productPrice);
                    transaction.commit();
                    getProduct(productId);
                    CommonService.getInstance()
                            .insertOperateLog(session,
                                    "设置商品【" + products.getProductName() + "】(商品ID:" + products.getProductId() + ")为特价商品  "
                                            + specialsText.getText() + "元出售,特价期限：" + specialTerm(products),
                                    OperateLogType.PRODUCT_SPECIAL);
                    transaction.commit();
                    if (re == 1) {
                        errorMsgLable.setMessage("");
                        errorMsgLableMoney.setMessage("");
                        CommonUtil.showWarnMessage(66, "成功", PropertiesUtil.getString("mtbp.client.syssetting.opOK"));
                    } else {
                        CommonUtil.showWarnMessage(66, "失败", PropertiesUtil.getString("mtbp.client.syssetting.opNG"));
                    }
                }

            } else {
                // Disabling specials stores flag "0" and writes a cancel log entry that has no
                // price or term.
                re = productPriceMapper.updateByProductid(productPrice);
                transaction.commit();
                getProduct(productId);
                CommonService.getInstance()
                        .insertOperateLog(session,
                                "取消商品 【" + products.getProductName() + "】(商品ID:" + products.getProductId() + ")特价设置",
                                OperateLogType.PRODUCT_SPECIAL);
                transaction.commit();
            }

            // Reached only after the update and log paths finish without an exception; closing
            // ends open's event loop.
            shell.close();
            return true;
        } catch (Exception e) {
            // Any exception rolls back what has not been committed, shows a generic error and
            // returns false, leaving the shell open. Work committed before the failure stays
            // committed.
            if (transaction != null) {
                try {
                    transaction.rollback();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
            CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
            return false;
        } finally {
            // Always closes the transaction, which releases the session's connection on success
            // and on failure.
            try {
                if (transaction != null) {
                    transaction.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false at the first failed rule, with its message in the matching label; returns true
     * only after clearing both labels.
     */
    private final boolean validate() throws Exception {

        // Clears both labels first, so only the message of the rule that fails now is shown.
        errorMsgLable.setMessage(PropertiesUtil.getString(""));
        errorMsgLableMoney.setMessage(PropertiesUtil.getString(""));

        // The price must be non-empty and accepted by NumberMath.isMoney; otherwise the amount
        // label shows the error.
        if (specialsText.getText().isEmpty() || !NumberMath.isMoney(specialsText.getText())) {
            errorMsgLableMoney.setMessage(PropertiesUtil.getString("ProductSpecialDialog.enterEffectiveAmount"));
            errorMsgLable.setMessage("");
            return false;
        }

        // 特价单价
        if (specialsText.getText().isEmpty()) {
            errorMsgLableMoney.setMessage(PropertiesUtil.getString("ProductSpecialDialog.discountPriceNotNull"));
            errorMsgLable.setMessage("");
            return false;
        }

        // Weekday mode needs at least one day ticked and returns at once, so the date checks below
        // never run in that mode.
        if (combo.getText().equals(PropertiesUtil.getString("ProductSpecialDialog.specifiedDateCombo"))) {
            if (!butMon.getSelection() && !butTue.getSelection() && !butWed.getSelection() && !butThu.getSelection()
                    && !butFri.getSelection() && !butSa.getSelection() && !butSun.getSelection()) {
                errorMsgLable.setMessage(PropertiesUtil.getString("ProductSpecialDialog.bargainPriceDate"));
                errorMsgLableMoney.setMessage("");
                return false;
            }
            return true;
        }
        // Range mode needs both dates, with the start not later than the end; equal dates pass, so
        // a one-day special is allowed.
        if (combo.getText().equals(PropertiesUtil.getString("ProductSpecialDialog.datePeriodCombo"))) {
            if (specialsPeriodStart.getSelection() == null) {
                errorMsgLable.setMessage(PropertiesUtil.getString("ProductSpecialDialog.bargainPriceBeginDate"));
                errorMsgLableMoney.setMessage("");
                return false;
            }
            if (specialsPeriodEnd.getSelection() == null) {
                errorMsgLable.setMessage(PropertiesUtil.getString("ProductSpecialDialog.bargainPriceEndDate"));
                errorMsgLableMoney.setMessage("");
                return false;
            }
            // Compares epoch milliseconds, so the time of day also counts when both dates fall on
            // the same day.
            if (specialsPeriodStart.getSelection().getTime() > specialsPeriodEnd.getSelection().getTime()) {
                errorMsgLable.setMessage(PropertiesUtil.getString("ProductSpecialDialog.bargainPriceMessage"));
                errorMsgLableMoney.setMessage("");
                return false;
            }

        }

        errorMsgLable.setMessage("");
        errorMsgLableMoney.setMessage("");
        return true;

    }

    /**
     * 特价期限
     * 
     * @param product
     * @return
     */
    public StringBuffer specialTerm(MTRBProduct product) {

        // Builds the period text for the operate log from the reloaded product's stored values,
        // not from the dialog controls.
        StringBuffer sp = new StringBuffer("");
        // Range form: start date, then the separator text, then end date, each in the default
        // locale's MEDIUM date format. A missing date is left out, but the separator is always
        // added.
        if ("1".equals(product.getProductPrice().getSpecialsPeriodCateg())) {
            if (product.getProductPrice().getSpecialsPeriodStart() != null) {
                sp = sp.append(DateFormat.getDateInstance(DateFormat.MEDIUM)
                        .format(product.getProductPrice().getSpecialsPeriodStart()));
            }
            sp = sp.append(PropertiesUtil.getString("ProductSpecialDialog.label"));
            if (product.getProductPrice().getSpecialsPeriodEnd() != null) {
                sp = sp.append(DateFormat.getDateInstance(DateFormat.MEDIUM)
                        .format(product.getProductPrice().getSpecialsPeriodEnd()));
            }
        }
        // Weekday form: each digit '1' to '7' maps to WEEK_DAYS[digit - 1], followed by a comma.
        if ("2".equals(product.getProductPrice().getSpecialsPeriodCateg())) {
            if (product.getProductPrice().getSpecialsPeriodWeek() != null) {
                // For example, "135" produces Monday, Wednesday and Friday, in WEEK_DAYS' wording,
                // each followed by a comma.
                char[] ch = product.getProductPrice().getSpecialsPeriodWeek().toCharArray();
                for (int i = 0; i < ch.length; i++) {
                    char c = ch[i];
                    if (c == '1') {
                        sp = sp.append(WEEK_DAYS[0] + ",");
                    }
                    if (c == '2') {
                        sp = sp.append(WEEK_DAYS[1] + ",");
                    }
                    if (c == '3') {
                        sp = sp.append(WEEK_DAYS[2] + ",");
                    }
                    if (c == '4') {
                        sp = sp.append(WEEK_DAYS[3] + ",");
                    }
                    if (c == '5') {
                        sp = sp.append(WEEK_DAYS[4] + ",");
                    }
                    if (c == '6') {
                        sp = sp.append(WEEK_DAYS[5] + ",");
                    }
                    if (c == '7') {
                        sp = sp.append(WEEK_DAYS[6] + ",");
                    }
                }
                // Drops the last trailing comma; the length check skips this when no digit matched
                // and nothing was appended.
                if (sp.length() > 0) {
                    sp.deleteCharAt(sp.length() - 1);
                }

            }
        }
        // Any other category, including null or empty, replaces the text with the no-deadline
        // wording.
        if (!"2".equals(product.getProductPrice().getSpecialsPeriodCateg())
                && !"1".equals(product.getProductPrice().getSpecialsPeriodCateg())) {
            sp = new StringBuffer(PropertiesUtil.getString("ProductSpecialDialog.noSpecialPriceDeadLineCombo"));

        }
        return sp;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Reloads the product and its price row after a commit, so the log text shows the stored name
     * and term; it stores the first row in products.
     */
    public void getProduct(Long productId) {
        // Uses its own session, separate from the save transaction, so it reads values already
        // committed.
        final SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
        // 从数据库里把商品读出来。
        MTRBProductMapper productMapper = session.getMapper(MTRBProductMapper.class);
        MTRBProduct product = new MTRBProduct();
        product.setProductId(productId);
        product.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("product", product);
        List<MTRBProduct> productspecial = productMapper.selectProductSpecialbyProductid(params);
        // With no matching row, products keeps its old value and is not cleared.
        if (productspecial.size() > 0) {
            // 设定商品信息
            products = productspecial.get(0);
        }
    }

}
