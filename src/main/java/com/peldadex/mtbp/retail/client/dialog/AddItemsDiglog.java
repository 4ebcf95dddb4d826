/*
 * Shows a modal, borderless dialog where the user enters a product name and retail price for the
 * barcode given through setBarcode. It then writes five things in one JDBC transaction: the
 * product, its inventory row, a zero-count stock entry, its price and an operation log. open()
 * builds the widgets through createPartControl() and runs its own event loop until the shell is
 * disposed. The OK button stays disabled until both fields hold text and the price passes
 * CommonUtil.moneyCheck. Pressing OK, or Enter while OK is disabled, calls save(). save() sets the
 * shared flag only after every write has run, and both close paths close the shell only when flag
 * is true, so with flag false a refused or failed save leaves the dialog open.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.ShellListenerHandler;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBEnterStockMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBInventoryMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductPriceMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBUnitsMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEnterStock;
import com.peldadex.mtbp.retail.client.dao.model.MTRBInventory;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProductPrice;
import com.peldadex.mtbp.retail.client.dao.model.MTRBUnits;
import com.peldadex.mtbp.retail.client.widgets.ErrorMessageLabel;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for adding a product by name and retail price.
 */
public class AddItemsDiglog extends BaseDialog{

    /**
     * Captured from the thread that builds the dialog; open() uses the shell's own display through
     * a local variable instead.
     */
    private Display display;

    /**
     * Owned by this dialog; closing or disposing it ends the event loop in open().
     */
    private Shell addItemsshell;

    private ActionButton okButton;
    private ErrorMessageLabel errorMsgLable;
    
    private String barcode;

    private MTRBProduct mTRBProduct;
    
    @MTBPClientValidator(value = "tProductName,商品名称,required", input = "tProductName", display = "icon")
    private Text tProductName;
    private CLabel productNameCLabel;

    @MTBPClientValidator(value = "retailPriceText,零售价,required validate_money min_value-0.01 ", input = "retailPriceText", display = "icon")
    private Text retailPriceText;
    private CLabel latestSellPriceCLabel;

    /**
     * Builds the shell as application-modal with no trim and centers it using the 400x513 size set
     * here.
     */
    public AddItemsDiglog(final Shell parentShell){
        super(parentShell);
        this.display = Display.getCurrent();
        this.addItemsshell = new Shell(this.getParent(), SWT.APPLICATION_MODAL | SWT.NO_TRIM);
        addItemsshell.setBackground(UiColors.DIALOG_BACKGROUND);
        addItemsshell.setBackgroundMode(SWT.INHERIT_DEFAULT);
        this.addItemsshell.setSize(400, 513);
        addItemsshell.setImage(ImageLoader.loadImage(InitialDialog.class,
                "/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
        // Integer arithmetic on the client area; for example a 1920x1080 area puts the top-left at
        // (760, 283), since (1920-400)/2 is 760 and (1080-513)/2 truncates to 283.
        addItemsshell.setLocation((addItemsshell.getDisplay().getClientArea().width - addItemsshell
                .getBounds().width)
                / 2, (addItemsshell.getDisplay().getClientArea().height - addItemsshell.getBounds().height)
                / 2);

    }

    /**
     * Blocks the caller until the shell is disposed, which the listeners do after a save that
     * leaves flag true. It returns the mTRBProduct field, which save() does not assign, so the
     * result is whatever setmTRBProduct stored, or null.
     */
    public MTRBProduct open(){
        new ShellTitleBar(this.addItemsshell, PropertiesUtil.getString("ProductsAddView.tbi"));
        this.addItemsshell.setText(PropertiesUtil.getString("ProductsAddView.tbi"));
        createPartControl();
        // Given zero width and height, so it occupies no visible area.
        final Label label = new Label(this.addItemsshell, SWT.NONE);
        label.setBounds(200, 300, 0, 0);
        // Enter reaches the OK button as its default selection. The shell-level KeyDown listener
        // calls save() on Enter only while the OK button is disabled.
        this.addItemsshell.setDefaultButton(this.okButton);
        // Sizes the shell from its children once all widgets exist, replacing the 400x513 size
        // from the constructor without moving the shell.
        this.addItemsshell.pack();
        this.addItemsshell.open();
        final Display display = this.addItemsshell.getDisplay();
        while (!this.addItemsshell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return getmTRBProduct();

    }
    
    /**
     * Set to true by save() just before commit and back to false on rollback; both close paths
     * test it right after save() returns. An early return from save() does not clear it, so it
     * keeps its previous value.
     */
    private boolean flag = false;

    /**
     * Lays out the name row near y 52 and the price row near y 100 with absolute bounds, then
     * wires the OK button, the price field's key and verify listeners, and a KeyDown listener for
     * the shell. It must run before setDefaultButton in open(), because okButton is created here.
     */
    public void createPartControl(){
        final Label l = new Label(this.addItemsshell, SWT.NONE);
        l.setText(PropertiesUtil.getString("ProductsAddView.l"));
        l.setAlignment(SWT.RIGHT);
        l.setBounds(10, 55, 140, 40);
        l.setAlignment(SWT.RIGHT);
        l.setForeground(UiColors.LABEL_FOREGROUND);
        l.setFont(ImageLoader.createFont("宋体", 20, SWT.NORMAL));
        this.tProductName = new Text(this.addItemsshell, SWT.BORDER);
        this.tProductName.setBounds(150, 52, 200, 33);
        this.tProductName.setFont(ImageLoader.createFont("宋体", 21, SWT.NORMAL));
        this.tProductName.setFocus();
        final Label l_10 = new Label(this.addItemsshell, SWT.NONE);
        l_10.setText(PropertiesUtil.getString("ProductsAddView.l_10"));
        l_10.setAlignment(SWT.RIGHT);
        l_10.setBounds(10, 100, 140, 40);
        l_10.setAlignment(SWT.RIGHT);
        l_10.setForeground(UiColors.LABEL_FOREGROUND);
        l_10.setFont(ImageLoader.createFont("宋体", 20, SWT.NORMAL));
        this.retailPriceText = new Text(this.addItemsshell, SWT.BORDER);
        this.retailPriceText.setBounds(150, 100, 200, 33);
        this.retailPriceText.setFont(ImageLoader.createFont("宋体", 21, SWT.NORMAL));
        // Caps the whole price field at 10 characters, while the verify listener judges each
        // insertion on its own.
        this.retailPriceText.setTextLimit(10);
            
            this.okButton = new ActionButton(this.addItemsshell, "btn-pos-ok");
        this.okButton.setBounds(110, 180, 195, 51);
        // Stays disabled until the price field's KeyUp handler enables it.
        this.okButton.setEnabled(false);
        // construct LISTENTER
            this.okButton.addSelectionListener(new SelectionListener() {

    
                @Override
                public void widgetSelected(final SelectionEvent event){
                    // save() runs synchronously and shows its own warnings and errors, so only
                    // flag decides whether to close.
                    save();
                    if( flag){
                        AddItemsDiglog.this.addItemsshell.close();                    
                    }
                }

    
                @Override
                public void widgetDefaultSelected(final SelectionEvent event){

                }
            });
            
            /*
             * 零售价
             */
            this.retailPriceText.addListener(SWT.KeyUp, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    // With either field blank the handler changes nothing, so the button keeps its
                    // current state. Otherwise the button is enabled only when moneyCheck accepts
                    // the price. Only key releases in the price field run this check, so editing
                    // the name afterwards does not re-evaluate it.
                    if (StringUtils.isBlank(AddItemsDiglog.this.tProductName.getText()) || StringUtils.isBlank(AddItemsDiglog.this.retailPriceText.getText())) {
                            
                    } else {
                        if (!CommonUtil.moneyCheck(AddItemsDiglog.this.retailPriceText.getText())) {
                            AddItemsDiglog.this.okButton.setEnabled(false);
                            return;
                        }
                        AddItemsDiglog.this.okButton.setEnabled(true);
                    }

                }
            });
            // e.text is the text about to be inserted, not the whole field. One to eight digits
            // pass, and any other non-empty text passes only if it contains a dot. For example "7"
            // passes, "a" is rejected, "." passes, a deletion arrives as empty text and passes,
            // and a pasted "123456789" is rejected.
            this.retailPriceText.addVerifyListener(new VerifyListener() {

                @Override
                public void verifyText(final VerifyEvent e) {
                    // up to 8 digits
                    final Pattern p = Pattern.compile("[0-9]\\d{0,7}");
                    final boolean match = p.matcher(e.text).matches();
                    if (match) {
                        e.doit = true;
                    }
                    else {
                        if (e.text.length() > 0 && e.text.indexOf(".") == -1) {
                            e.doit = false;
                        }
                        else {
                            e.doit = true;
                        }
                    }

                }

            });

        // Up moves focus to the name field and Down to the price field; the shell is passed as the
        // control array to ShellListenerHandler.addListener.
        ShellListenerHandler.addListener(SWT.KeyDown, new Listener() {

                public void handleEvent(final Event e){
                    if (e.keyCode == SWT.ARROW_UP) {
                        AddItemsDiglog.this.tProductName.setFocus();
                    }
                    else if (e.keyCode == SWT.ARROW_DOWN) {
                        AddItemsDiglog.this.retailPriceText.setFocus();
                    }
                    // Testing isEnabled() keeps this path from also calling save() for an Enter
                    // press while OK is enabled and the default-button path handles it.
                    if ((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR)
                            && !AddItemsDiglog.this.okButton.isEnabled()) {    
                        save();
                        if( flag){
                            AddItemsDiglog.this.addItemsshell.close();                    
                        }
                    }


                }
        }, new Control[]{this.addItemsshell});
    }
    
    /**
     * Validates the form, then uses one JDBC transaction to write the product, inventory, stock
     * entry, price and operation log, and commits. The product is matched by business id, barcode
     * and store barcode, and is inserted or updated. A store barcode or name that already exists
     * on a new product, or a changed name on an existing one, shows a warning and returns before
     * any write. Any exception rolls back, clears flag and shows an error.
     */
    @SuppressWarnings("unused")
    public void save() {
            // Opened before validation, so even the early return after failed validation passes
            // through finally, which closes it.
            final SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
            Transaction te = null;
            try {
                // Validate
                if (!CommonUtil.validate(this, null)) {
                    return;
                }
                TransactionFactory factory = new JdbcTransactionFactory();
                // Commit and rollback go through this transaction, which wraps the session's own
                // connection, rather than through the session itself.
                te = factory.newTransaction(session.getConnection());
                
                // 保存商品信息
                if (!StringUtils.isBlank(this.tProductName.getText())
                        && this.retailPriceText.getText() != null) {
                    MTRBProduct t = null;
                    MTRBProduct nowMTRBProduct = new MTRBProduct();
                    MTRBProductMapper mapper = session.getMapper(MTRBProductMapper.class);

                    nowMTRBProduct
                        .setBusinessId(InformationHelperUtil.getEmployee()
                            .getBusinessId());
                    // Both barcode and store barcode come from the barcode field, so setBarcode
                    // must be called before saving or both stay null.
                    nowMTRBProduct.setBarcode(barcode);
                    nowMTRBProduct.setStoreBarcode(barcode);
                    nowMTRBProduct.setProductName(this.tProductName
                            .getText());
                    // A new product starts with brand, unit and category 0, product type "0" and
                    // the employee's first shop. On the update path brand, unit, category and type
                    // are replaced from the stored product.
                    nowMTRBProduct.setBrandId(CommonUtil.stringToLong("0"));
                    nowMTRBProduct.setUnitId(0L);
                    nowMTRBProduct.setCategoryId(Long.parseLong("0"));
                    nowMTRBProduct.setDelFlag("0");
                    nowMTRBProduct.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0).getShopId());
                    nowMTRBProduct.setProductType("0"); 
                    // 和参数一样的流水
                    t = new MTRBProduct();
                    nowMTRBProduct.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
                    MTRBProduct product = mapper
                            .selectByBusinessIdAndBarcodeAndStoreBarCode(nowMTRBProduct);
                    if (product == null) {
                        // 判断商店码是否已存在
                        MTRBProduct sProduct = new MTRBProduct();
                        sProduct.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
                        sProduct.setShopId(InformationHelperUtil.getEmployee().getShopList()
                                .get(0).getShopId());
                        sProduct.setStoreBarcode(nowMTRBProduct.getStoreBarcode());
                        // Any product in this shop already using the store barcode blocks the
                        // insert, even though the combined lookup above found no match.
                        int count = mapper.selectByStoreBarcode(sProduct);
                        if (count > 0) {
                            CommonUtil.showWarnMessage(72, "警告",
                                    PropertiesUtil
                                            .getString("ProductsAddView.shopBarCodeExisted"));
                            return;
                        }
                          
                        nowMTRBProduct.setInsertData();
                        
                        MTRBProduct sameNameSP = new MTRBProduct();
                        sameNameSP.setBusinessId(InformationHelperUtil.getEmployee()
                                .getBusinessId());
                        sameNameSP.setShopId(InformationHelperUtil.getEmployee()
                                .getShopList().get(0).getShopId());
                        sameNameSP.setBarcode(this.barcode);
                        sameNameSP.setProductName(this.tProductName.getText());
                        Map<String, Object> businessAttrMap = new HashMap<String, Object>();
                        businessAttrMap.put("product", sameNameSP);
                        // A non-empty result means a product with this barcode and name already
                        // exists, so the new one is refused before insert.
                        List<MTRBProduct> spList = mapper
                                .selectProductInfoByBarCodeAndProductName(businessAttrMap);
                        if (spList != null && spList.size() > 0) {
                            CommonUtil.showWarnMessage(72, "警告",
                                    PropertiesUtil
                                            .getString("ProductsAddView.productNameExisted"));
                            return;
                        }
                        mapper.insert(nowMTRBProduct);
                    }
                    else {
                        MTRBProduct sameNameSP = new MTRBProduct();
                        sameNameSP.setBusinessId(InformationHelperUtil.getEmployee()
                                .getBusinessId());
                        sameNameSP.setShopId(InformationHelperUtil.getEmployee()
                                .getShopList().get(0).getShopId());
                        sameNameSP.setBarcode(this.barcode);
                        sameNameSP.setProductName(this.tProductName.getText());
                        Map<String, Object> businessAttrMap = new HashMap<String, Object>();
                        businessAttrMap.put("product", sameNameSP);
                        List<MTRBProduct> spList = mapper
                                .selectProductInfoByBarCodeAndProductName(businessAttrMap);
                        // Here the same query must find a row. An empty result means no stored
                        // product pairs this barcode with the entered name, so the name change is
                        // refused.
                        if (spList == null || spList.size() == 0) {
                            CommonUtil.showWarnMessage(72, "警告", "商品入库时，不能修改商品名称。如需修改，请到商品浏览页中操作。");
                            return;
                        }
                        // Copying the stored id makes updateByPrimaryKeySelective target the
                        // existing row, and the copied fields keep the stored values instead of
                        // the zero defaults.
                        nowMTRBProduct.setProductId(product.getProductId());
                        nowMTRBProduct.setBrandId(product.getBrandId());
                        nowMTRBProduct.setUnitId(product.getUnitId());
                        nowMTRBProduct.setCategoryId(product.getCategoryId());
                        nowMTRBProduct.setProductType(product.getProductType());
                        nowMTRBProduct.setUpdateTime(new Date());
                        nowMTRBProduct.setUpdateUserId(InformationHelperUtil
                            .getEmployee().getUserId());
                        mapper.updateByPrimaryKeySelective(nowMTRBProduct);
                    }

                    // 添加到库存信息
                    MTRBProduct record = new MTRBProduct();
                    MTRBInventoryMapper inventoryMapper = session
                            .getMapper(MTRBInventoryMapper.class);
                    MTRBInventory rec1 = new MTRBInventory();
                    // record is the same object as nowMTRBProduct, so every later step uses its
                    // product id. That is the stored id on the update path, and whatever id the
                    // insert left on the object on the new-product path.
                    record = nowMTRBProduct;
                    rec1 = inventoryMapper
                            .selectInventoryInfo(record);

                    // A missing inventory row is created with count 0. An existing row gets its
                    // own count written back unchanged, so only its update time and user change.
                    if (rec1 == null) {
                        MTRBInventory rec2 = new MTRBInventory();
                        rec2.setBusinessId(InformationHelperUtil.getEmployee()
                                .getBusinessId());
                        rec2.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0)
                                .getShopId());
                        rec2.setProductId(record
                                .getProductId());
                        rec2.setInventoryCount(0);
                        rec2.setInsertData();
                        rec2.setDelFlag("0");
                        inventoryMapper.insert(rec2);
                    }
                    else {
                        rec1.setInventoryCount(rec1.getInventoryCount());
                        rec1.setUpdateTime(new Date());
                        rec1.setUpdateUserId(InformationHelperUtil.getEmployee()
                                .getUserId());
                        inventoryMapper
                                .updateByPrimaryKeySelective(rec1);
                    }
                    rec1 = null;
                    MTRBEnterStock enterStock = new MTRBEnterStock();
                    MTRBEnterStockMapper stockMapper = session.getMapper(MTRBEnterStockMapper.class);
                    enterStock.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());

                    // The stock entry falls back to shop id 1 when the employee has no shops.
                    if (InformationHelperUtil.getEmployee().getShopList().size() > 0) {
                        enterStock.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0)
                                .getShopId());
                    }
                    else {
                        enterStock.setShopId(1l);
                    }
                    enterStock.setProductId(record
                            .getProductId());
                    // Each save records a stock entry with count 0, mode 5 and price 0, so it adds
                    // no stock quantity.
                    enterStock.setEnterCount(0);
                    enterStock.setEnterMode(5);
                    enterStock.setEnterPrice(new BigDecimal("0"));
                    enterStock.setDelFlag("0");
                    enterStock.setInsertData();
                    
                    stockMapper.insert(enterStock);
                    
                    // 修改商品售价信息
                    MTRBProductPrice productPriceRecord = new MTRBProductPrice();
                    MTRBProductPriceMapper priceMapper = session
                            .getMapper(MTRBProductPriceMapper.class);
                    // Both the latest sale and the latest purchase price are set to the entered
                    // retail price. new BigDecimal throws NumberFormatException on text it cannot
                    // parse, and the catch turns that into a rollback and an error message.
                    productPriceRecord = priceMapper.selectByProductId(record.getProductId());
                    if (productPriceRecord == null) {
                        MTRBProductPrice rec = new MTRBProductPrice();
                        rec.setBusinessId(InformationHelperUtil.getEmployee()
                                .getBusinessId());
                        rec.setShopId(InformationHelperUtil.getEmployee().getShopList().get(0)
                                .getShopId());
                        rec.setProductId(Long.parseLong(record.getProductId() + ""));
                        rec.setLatestSalePrice(new BigDecimal(this.retailPriceText.getText()));
                        rec.setLatestPurchasePrice(new BigDecimal(this.retailPriceText
                                .getText()));
                        rec.setCustomerPrice(BigDecimal.ZERO);
                        rec.setEnableSpecials("0");
                        rec.setSpecials(BigDecimal.ZERO);
                        rec.setSpecialsPeriodCateg("");
                        rec.setSpecialsPeriodWeek("");
                        rec.setDelFlag("0");
                        rec.setInsertData();
                        priceMapper.insert(rec);
                        // Keeping the new row in productPriceRecord lets the log text below read
                        // prices on both paths.
                        productPriceRecord = rec;
                    }
                    else {
                        productPriceRecord.setLatestSalePrice(new BigDecimal(
                                this.retailPriceText.getText()));
                        productPriceRecord.setLatestPurchasePrice(new BigDecimal(
                                this.retailPriceText.getText()));
                        productPriceRecord.setUpdateTime(new Date());
                        productPriceRecord.setUpdateUserId(InformationHelperUtil
                            .getEmployee().getUserId());
                        priceMapper.updateByPrimaryKeySelective(productPriceRecord);
                    }
                    final CommonService commonService = CommonService.getInstance();
                    MTRBUnitsMapper unitsMapper = session.getMapper(MTRBUnitsMapper.class);
                    MTRBUnits recUnit = new MTRBUnits();
                    // A product from the insert path has unit 0. When no unit row matches, an
                    // MTRBUnits with an empty name is used so getUnitName() below has an object to
                    // call.
                    recUnit = unitsMapper.selectByPrimaryKey(record.getUnitId());
                    if (recUnit == null) {
                        recUnit = new MTRBUnits();
                        recUnit.setUnitName("");
                    }

                    // Written through the same session before commit, so it rolls back with the
                    // other writes. With price 12.50, no unit row, name Tea and id 101 the text
                    // reads 将  0Tea（101） 以 进价12.50销售价12.50 完成了入库操作。
                    commonService.insertOperateLog(session, "将  "
                            + enterStock.getEnterCount()
                            + recUnit.getUnitName() + nowMTRBProduct.getProductName()
                            + "（" + record.getProductId() + "） 以 进价"
                            + productPriceRecord.getLatestPurchasePrice() + "销售价"
                            + productPriceRecord.getLatestSalePrice()
                            + " 完成了入库操作。", OperateLogType.STOCK_IN);

                    // Set before commit. If commit throws, the catch sets flag back to false
                    // before rolling back, and the success message below is skipped.
                    flag = true;
                    te.commit();
                    CommonUtil.showWarnMessage(66, "成功",
                        PropertiesUtil.getString("mtbp.client.syssetting.opOK"));
                }
            }
            catch (final Exception e1) {
                // 发生异常回滚
                if (te != null) {
                    try {
                        // flag is cleared only when a transaction was opened; an exception raised
                        // before that, such as during validation, leaves flag as it was.
                        flag = false;
                            te.rollback();
                    }
                    catch (final SQLException e2) {
                        e2.printStackTrace();
                    }
                }
                e1.printStackTrace();
                // Shown for every exception, including a failed rollback, after the stack trace is
                // printed.
                CommonUtil
                        .showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
            }

            finally {
                // 释放资源
                session.close();
                // Runs on every exit, including the warning returns. A failure while closing the
                // transaction is printed, not rethrown.
                try {
                    if (te != null) {
                        te.close();
                    }
                }
                catch (final SQLException e2) {
                    e2.printStackTrace();
                }
            }
        
    }



    public String getBarcode() {
        return barcode;
    }



    /**
     * Must be set before the dialog saves, since save() copies this value into both barcode and
     * store barcode.
     */
    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }



    public MTRBProduct getmTRBProduct() {
        return mTRBProduct;
    }



    /**
     * The only writer of the field that open() returns.
     */
    public void setmTRBProduct(MTRBProduct mTRBProduct) {
        this.mTRBProduct = mTRBProduct;
    }



    /**
     * After open() returns, true when the latest save() reached commit without an exception and
     * nothing reset flag afterwards.
     */
    public boolean isFlag() {
        return flag;
    }



    /**
     * Lets a caller reset flag. Leaving it true makes the next save that returns early on a
     * warning still close the dialog.
     */
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

}
