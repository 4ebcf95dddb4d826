/*
 * Shows a modal form for receiving stock of one product and, on confirmation, writes the receipt
 * to the database in one JDBC transaction. The caller sets the product and then calls open. open
 * builds a read-only product section and an editable receipt section, then runs the event loop
 * until the shell is disposed. Choosing the receipt type switches the supplier, date and
 * shelf-life inputs between purchase and other modes. The OK handler validates the form, adds the
 * entered count to the shop's inventory row or inserts one, records the receipt, updates the
 * latest purchase price and the product's audit fields, and logs the action.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.business.SearchListCombo;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBEnterStockMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBInventoryMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductPriceMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBConstant;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEnterStock;
import com.peldadex.mtbp.retail.client.dao.model.MTRBInventory;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProductPrice;
import com.peldadex.mtbp.retail.client.widgets.ErrorMessageLabel;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The widgets are kept as fields because the mode switch, the validator and the OK handler all
 * read them after the build methods return.
 */
public class EnterStockDialog extends BaseDialog
{

    //入库数量
    private String inventoryCount;

    /**
     * Set to true only after the transaction commits. open uses it to choose between the count and
     * null, so a cancel, a caught failure or a missing price row all give null.
     */
    private boolean stockSaved;

    /**
     * Modal shell without native trim. Every widget in this dialog sits on it with absolute
     * bounds, and disposing it ends the loop in open.
     */
    private Shell enterStockShell;

    /**
     * Must be set before open, because building the product section reads its name, brand,
     * specification and inventory. Saving also reads its ids and price row, so a null product,
     * brand or inventory throws.
     */
    private MTRBProduct product;

    /**
     * Starts as true, so a receipt saved without touching the type combo still records supplier,
     * dates and shelf life. Only setInventoryPartMode changes it.
     */
    private boolean isPurchaseMode = true;

    private ActionButton okButton;

    private SearchListCombo inventoryAddTypeCombo;

    private Label supplierLabel;

    private Text supplierText;

    private CDateTime expireDateTime;//过期日期

    private Label expireDateLabel;

    private Label productionDateLabel;

    private CDateTime productionDateTime;//生产日期

    private Label shelfLifeLabel;

    /**
     * Each input name in this annotation matches the key under which createInventoryPartControl
     * registers an icon label in QuickValidation.labels. Renaming only one side breaks that link.
     */
    @MTBPClientValidator(value = "productShelfLifeText,保质期, validate_digits ", input = "productShelfLifeText", display = "icon")
    private Text productShelfLifeText;

    private Combo dateUnitCombo;

    private Label costPriceLabel;
    private CLabel costPriceMsgCLabel;

    /**
     * Required and checked as money before saving, so the BigDecimal built from this text in
     * okButtonListen gets a number.
     */
    @MTBPClientValidator(value = "costPriceText,商品进价,required validate_money ", input = "costPriceText", display = "icon")
    private Text costPriceText;

    private Label inventoryCountLabel;

    private CLabel inventoryCountMsgCLabel;

    /**
     * Taken from the constructing thread and handed to QuickValidation, which keeps it in static
     * state.
     */
    private Display display;

    /**
     * Required digits, so Integer.parseInt gets a plain number. The nine-character limit caps it
     * at 999999999, which is inside the int maximum of 2147483647.
     */
    @MTBPClientValidator(value = "inventoryCountText,入库数量,required validate_digits ", input = "inventoryCountText", display = "icon")
    private Text inventoryCountText;

    /**
     * Defaults to empty so the brand field shows blank when the brand has no name.
     */
    private String brandName = "";//品牌

    private ErrorMessageLabel errorMsgLable;

    /**
     * The id half of the pair from SupplierDialog, kept as text and parsed to a long only when a
     * purchase receipt is saved. It stays null until a supplier is picked.
     */
    private String supplierId;

    public EnterStockDialog(Shell parent)
    {

        super(parent);
        // Display.getCurrent returns null off the UI thread, so the dialog has to be constructed
        // on it.
        display = Display.getCurrent();
        this.enterStockShell = new Shell(this.getParent(), SWT.NO_TRIM | SWT.APPLICATION_MODAL); // 新建详情Shell
        this.enterStockShell.setText(PropertiesUtil.getString("ProductsDetailView.addItem"));
        this.enterStockShell.setSize(540, 500); // 设置Shell大小
        // This second setText replaces the one above, so the shell text comes from this key until
        // setTitle changes it.
        this.enterStockShell.setText(PropertiesUtil.getString("EnterStockDialog.enterStockShell"));
        // 设置Shell的图标
        this.enterStockShell.setImage(ImageLoader.load(InitialDialog.class, "/com/peldadex/mtbp/retail/client/icon/ic-app.png"));// Shell图片
        // 设置Shell显示在屏幕中间
        this.enterStockShell.setLocation((enterStockShell.getDisplay().getClientArea().width - enterStockShell.getBounds().width) / 2,
            (enterStockShell.getDisplay().getClientArea().height - enterStockShell.getBounds().height) / 2);
    }

    /**
     * 打开对话框
     * 
     * @return 入库数量，取消时为null
     */
    public String open()
    {
        // 新建ShellTitleBar
        new ShellTitleBar(enterStockShell, PropertiesUtil.getString("ProductsDetailView.addItem"));
        // The widgets must exist before pack so the shell is sized around them. The product
        // section dereferences the product here, so setProduct has to be called first.
        createTextWidgets();
        createControlButtons();
        enterStockShell.pack();
        enterStockShell.open();
        Display display = enterStockShell.getDisplay();
        // Standard SWT modal loop: open blocks here until the OK or cancel handler closes the
        // shell.
        while (!enterStockShell.isDisposed())
        {
            if (!display.readAndDispatch())
            {
                display.sleep();
            }
        }
        // Null unless the entry was committed. Otherwise the last text typed in the count field.
        return stockSaved ? this.getInventoryCount() : null;
    }

    /**
     * 创建布局组件
     */
    private void createTextWidgets()
    {
        createProductInfoPartControl();
        createInventoryPartControl();
    }

    /**
     * 商品信息
     */
    private void createProductInfoPartControl()
    {
        Label productInfoLabel = new Label(enterStockShell, SWT.NONE);
        productInfoLabel.setText(PropertiesUtil.getString("EnterStockDialog.productInfoLabel"));
        // This is the e4 CSS id key, so stylesheets can style both section headings as separators.
        productInfoLabel.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
        productInfoLabel.setBounds(10, 40, 80, 20);

        Label productNameLabel = new Label(enterStockShell, SWT.NONE);
        productNameLabel.setText(PropertiesUtil.getString("EnterStockDialog.productNameLabel"));
        productNameLabel.setBounds(30, 70, 70, 20);
        productNameLabel.setAlignment(SWT.RIGHT);

        Text productNameText = new Text(enterStockShell, SWT.BORDER);
        productNameText.setText(getProduct().getProductName());
        productNameText.setBounds(100, 68, 150, 20);
        // The disabled fields only show the product as it was passed in. They are never read back
        // when saving.
        productNameText.setEnabled(false);

        Label productBrandLabel = new Label(enterStockShell, SWT.NONE);
        productBrandLabel.setText(PropertiesUtil.getString("EnterStockDialog.productBrandLabel"));
        productBrandLabel.setBounds(280, 70, 60, 20);
        productBrandLabel.setAlignment(SWT.RIGHT);

        Text productBrandText = new Text(enterStockShell, SWT.BORDER);

        productBrandText.setBounds(340, 68, 150, 20);
        // Only the brand name is null-checked; the brand object itself must exist.
        if (getProduct().getBrand().getBrandName() != null)
        {
            this.brandName = getProduct().getBrand().getBrandName();
        }
        productBrandText.setText(brandName);
        productBrandText.setEnabled(false);

        // 规格
        Label specificationLabel = new Label(enterStockShell, SWT.NONE);
        specificationLabel.setText(PropertiesUtil.getString("EnterStockDialog.specificationLabel"));
        specificationLabel.setBounds(30, 100, 70, 20);
        specificationLabel.setAlignment(SWT.RIGHT);

        Text specificationText = new Text(enterStockShell, SWT.BORDER);

        specificationText.setBounds(100, 98, 150, 20);

        // A missing specification shows as an empty field rather than the text null.
        if (getProduct().getSpecification() != null)
        {
            specificationText.setText(getProduct().getSpecification().toString());
        }
        else
        {
            specificationText.setText("");
        }
        specificationText.setEnabled(false);

        // 库存数量
        Label inventoryCountPreLabel = new Label(enterStockShell, SWT.NONE);
        inventoryCountPreLabel.setText(PropertiesUtil.getString("EnterStockDialog.inventoryCountLabel"));
        inventoryCountPreLabel.setBounds(260, 100, 80, 20);
        inventoryCountPreLabel.setAlignment(SWT.RIGHT);

        Text inventoryCountPreText = new Text(enterStockShell, SWT.BORDER);

        inventoryCountPreText.setBounds(340, 98, 150, 20);
        // Shows the count carried on the product object. Saving reads the live row instead, so the
        // base the entered amount is added to can differ from this figure.
        inventoryCountPreText.setText(CommonUtil.digitalToString(getProduct().getInventory().getInventoryCount()));
        inventoryCountPreText.setEnabled(false);

    }

    /**
     * 入库信息
     */
    private void createInventoryPartControl()
    {

        Label enterInventoryInfoLabel = new Label(enterStockShell, SWT.NONE);
        enterInventoryInfoLabel.setText(PropertiesUtil.getString("EnterStockDialog.enterInventoryInfoLabel"));
        enterInventoryInfoLabel.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
        enterInventoryInfoLabel.setBounds(10, 130, 60, 20);

        // Created before the inputs so okButtonListen can clear it and validateDate can write date
        // errors into it.
        errorMsgLable = new ErrorMessageLabel(enterStockShell, SWT.NONE, 3);
        errorMsgLable.getLabel().setBounds(70, 140, 200, 20);

        //入库原因
        Label addResonLabel = new Label(enterStockShell, SWT.NONE);
        addResonLabel.setBounds(30, 160, 70, 20);
        addResonLabel.setText(PropertiesUtil.getString("EnterStockDialog.addResonLabel"));
        addResonLabel.setAlignment(SWT.RIGHT);

        // Lists the entry-type constants. setInventoryPartMode treats the first constant in that
        // list as purchase.
        inventoryAddTypeCombo = new SearchListCombo(enterStockShell, SWT.DROP_DOWN | SWT.READ_ONLY,
            OperateLogType.CONSTANT_ENTER_STOCK_TYPE.intValue(), false);
        inventoryAddTypeCombo.getListCombo().setBounds(100, 155, 150, 20);
        inventoryAddTypeCombo.setFocus();
        //监听
        inventoryAddTypeCombo.getListCombo().addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Each selection re-checks the mode, so switching back to purchase re-enables the
                // inputs the other mode turned off.
                setInventoryPartMode();
            }
        });

        //供应商
        supplierLabel = new Label(enterStockShell, SWT.NONE);
        supplierLabel.setText(PropertiesUtil.getString("EnterStockDialog.supplierLabel"));
        supplierLabel.setBounds(30, 190, 70, 20);
        supplierLabel.setAlignment(SWT.RIGHT);

        supplierText = new Text(enterStockShell, SWT.BORDER);

        supplierText.setBounds(100, 188, 150, 20);
        // The field is disabled, so a supplier can only be set through the supplier button, which
        // also fills supplierId.
        supplierText.setEnabled(false);

        //供应商按钮
        final ActionButton supplyButton = new ActionButton(enterStockShell, "supply");
        supplyButton.setBounds(260, 185, 72, 22);
        supplyButton.addSelectionListener(new SelectionAdapter()
        {

            @Override
            public void widgetSelected(SelectionEvent e)
            {
                supplierListener("pop_up");
            }
        });

        //生产日期
        productionDateLabel = new Label(enterStockShell, SWT.NONE);
        productionDateLabel.setText(PropertiesUtil.getString("EnterStockDialog.productionDateLabel"));
        productionDateLabel.setBounds(30, 220, 70, 20);
        productionDateLabel.setAlignment(SWT.RIGHT);

        // Both date pickers start empty and show their null text. okButtonListen treats blank
        // picker text as no date.
        productionDateTime = new CDateTime(enterStockShell, 4227075);
        productionDateTime.setNullText(PropertiesUtil.getString("EnterStockDialog.productionDateTime"));
        productionDateTime.setBounds(100, 218, 150, 20);

        //过期日期
        expireDateLabel = new Label(enterStockShell, SWT.NONE);
        expireDateLabel.setText(PropertiesUtil.getString("EnterStockDialog.expireDateLabel"));
        expireDateLabel.setBounds(30, 250, 70, 20);
        expireDateLabel.setAlignment(SWT.RIGHT);

        expireDateTime = new CDateTime(enterStockShell, 4227075);

        expireDateTime.setBounds(100, 248, 150, 20);
        expireDateTime.setNullText(PropertiesUtil.getString("EnterStockDialog.expireDateTime"));

        //保质期
        shelfLifeLabel = new Label(enterStockShell, SWT.NONE);
        shelfLifeLabel.setText(PropertiesUtil.getString("EnterStockDialog.shelfLifeLabel"));
        shelfLifeLabel.setBounds(30, 280, 70, 20);
        shelfLifeLabel.setAlignment(SWT.RIGHT);

        productShelfLifeText = new Text(enterStockShell, SWT.BORDER);
        productShelfLifeText.setBounds(100, 278, 50, 20);
        // Up to five characters for the shelf-life amount. The combo beside it supplies the year,
        // month or day unit.
        productShelfLifeText.setTextLimit(5);

        dateUnitCombo = new Combo(enterStockShell, SWT.DROP_DOWN | SWT.READ_ONLY);
        dateUnitCombo.setBounds(160, 278, 50, 20);
        dateUnitCombo.setItems(new String[]{"年","月","日"});
        // Defaults to the year unit. The chosen text is stored verbatim as the guarantee unit.
        dateUnitCombo.setText("年");
        CLabel productShelfLifeMsgLabel = new CLabel(enterStockShell, SWT.NONE);
        productShelfLifeMsgLabel.setBounds(210, 280, 50, 20);
        // Registered under the same key as the annotated field's input name, so a failed check
        // shows its icon beside that field.
        QuickValidation.labels.put("productShelfLifeText", productShelfLifeMsgLabel);

        //商品进价
        costPriceLabel = new Label(enterStockShell, SWT.NONE);
        costPriceLabel.setText(PropertiesUtil.getString("EnterStockDialog.costPriceLabel"));
        costPriceLabel.setBounds(30, 310, 70, 20);
        costPriceLabel.setAlignment(SWT.RIGHT);

        costPriceText = new Text(enterStockShell, SWT.BORDER);
        costPriceText.setBounds(100, 308, 150, 20);
        // Eleven characters cap the price text, decimal point included.
        costPriceText.setTextLimit(11);
        costPriceMsgCLabel = new CLabel(enterStockShell, SWT.NONE);
        costPriceMsgCLabel.setBounds(250, 310, 50, 20);
        QuickValidation.labels.put("costPriceText", costPriceMsgCLabel);

        inventoryCountLabel = new Label(enterStockShell, SWT.NONE);
        inventoryCountLabel.setText(PropertiesUtil.getString("EnterStockDialog.enterInventoryCountLabel"));
        inventoryCountLabel.setBounds(30, 340, 70, 20);
        inventoryCountLabel.setAlignment(SWT.RIGHT);

        inventoryCountText = new Text(enterStockShell, SWT.BORDER);
        inventoryCountText.setTextLimit(9);

        inventoryCountText.setBounds(100, 338, 150, 20);
        inventoryCountText.addModifyListener(new ModifyListener()
        {

            @Override
            public void modifyText(final ModifyEvent event)
            {
                // Copies every edit into inventoryCount, which open returns. Typed text reaches
                // that field only this way.
                inventoryCount = inventoryCountText.getText();
            }
        });

        inventoryCountMsgCLabel = new CLabel(enterStockShell, SWT.NONE);
        inventoryCountMsgCLabel.setBounds(250, 338, 50, 20);
        QuickValidation.labels.put("inventoryCountText", inventoryCountMsgCLabel);

        // QuickValidation.labels and display are static, so the registrations above live in shared
        // state rather than on this dialog.
        QuickValidation.display = display;

    }

    /**
     * 设置为采购模式
     */
    private void setPurchaseMode()
    {

        // Re-enables what setOtherMode turned off. Values cleared there are not restored.
        supplierText.setEditable(true);
        expireDateTime.setEnabled(true);
        productionDateTime.setEnabled(true);
        productShelfLifeText.setEnabled(true);
        dateUnitCombo.setEnabled(true);
    }

    /**
     * 供应商监听
     * @param mode 操作模式，保留
     */
    private void supplierListener(final String mode)
    {

        // Blocks in the supplier dialog's own loop. Index 0 is used as the id and index 1 as the
        // shown name.
        String[] supplier = new SupplierDialog(enterStockShell).open();
        // An array shorter than two leaves any earlier supplier choice in place.
        if (supplier.length >= 2)
        {
            supplierText.setText(supplier[1]);
            supplierId = supplier[0];
        }

    }

    /**
     * 设置为其他模式
     */
    private void setOtherMode()
    {
        // The dates and shelf life are cleared as well as disabled, so validateDate, which runs in
        // every mode, sees empty inputs. The unit combo keeps its text.
        supplierText.setEditable(false);
        expireDateTime.setEnabled(false);
        expireDateTime.setSelection(null);
        productionDateTime.setEnabled(false);
        productionDateTime.setSelection(null);
        productShelfLifeText.setEnabled(false);
        productShelfLifeText.setText("");
        dateUnitCombo.setEnabled(false);
    }

    /**
     * 设置入库方式改变的时候对界面的影响
     */
    private void setInventoryPartMode()
    {
        List<MTRBConstant> consts = InformationHelperUtil.getConstant().get(OperateLogType.CONSTANT_ENTER_STOCK_TYPE);
        // A match with the first constant's id means purchase; any other selected id means other
        // mode. An empty constant list would make get(0) throw.
        if (consts.get(0).getConstantId().equals(inventoryAddTypeCombo.getSelectId()))
        {
            setPurchaseMode();
            isPurchaseMode = true;
        }
        else
        {
            setOtherMode();
            isPurchaseMode = false;
        }
    }

    /**
     * 创建两个操作按钮
     */
    private void createControlButtons()
    {

        Composite controlButtonsComposite = new Composite(enterStockShell,SWT.NONE);
        controlButtonsComposite.setBounds(190, 370, 200, 40);
        okButton = new ActionButton(controlButtonsComposite,"define");
        okButton.setBounds(0, 0,  71, 31);
        okButton.addSelectionListener(new SelectionAdapter()
        {

            @Override
            public void widgetSelected(SelectionEvent event)
            {
                // Exceptions that escape okButtonListen, such as a failure to open the session,
                // are caught here. The shell then stays open because the close at the end of
                // okButtonListen is skipped.
                try {
                    okButtonListen();
                } catch (Exception e) {
                    CommonUtil.showWarnMessage(SWT.ICON_ERROR,"错误", PropertiesUtil.getString("mtbp.client.syserror"));
                    e.printStackTrace();
                }
            }
        });

        ActionButton cancelButton = new ActionButton(controlButtonsComposite, "cancle");
        cancelButton.setBounds(85, 0, 71, 31);
        cancelButton.addSelectionListener(new SelectionAdapter()
        {

            @Override
            public void widgetSelected(SelectionEvent event)
            {
                // stockSaved stays false, so open returns null. The count is also cleared for
                // callers that read getInventoryCount afterwards.
                inventoryCount = null;
                enterStockShell.close();
            }
        });
        // Pressing Enter in the shell runs the OK handler.
        enterStockShell.setDefaultButton(okButton);

        // A zero-width label reaching y 425, below the buttons, so the area pack measures includes
        // the space under them.
        Label hLlabel = new Label(enterStockShell, SWT.NONE);
        hLlabel.setBounds(120, 420, 0, 5);
    }

    /**
     * 确定执行
     * @throws Exception 
     */
    private void okButtonListen() throws Exception
    {
        // Clears any date error from an earlier attempt before checking again.
        errorMsgLable.setMessage("");
        //表单验证
        if (!CommonUtil.validate(this, null))
        {
            // A failed form check leaves the shell open for correction, and nothing has been
            // written yet.
            return;
        }
        //日期验证,只有当所有验证都成功之后，执行下面的操作。
        if (!CommonUtil.validateDate(productionDateTime.getSelection(), productShelfLifeText.getText(),
            dateUnitCombo.getText(),
            expireDateTime.getSelection(), errorMsgLable))
        {
            // Date errors go into errorMsgLable, and the database has not been touched yet.
            return;
        }
        TransactionFactory transactionFactory = new JdbcTransactionFactory();
        SqlSession sqlSession = SessionFactoryHolder.getSessionFactory().openSession();
        // The mappers run through sqlSession, while commit, rollback and close go through a JDBC
        // transaction wrapping the same connection. That transaction decides what is kept.
        Transaction transaction = transactionFactory.newTransaction(sqlSession.getConnection());

        try
        {
            //Inventory 
            MTRBInventoryMapper inventoryMapper = sqlSession.getMapper(MTRBInventoryMapper.class);
            // The current shop id is put on the product so selectInventoryInfo looks up this
            // shop's row.
            getProduct().setShopId(InformationHelperUtil.getCurrentShop().getShopId());
            MTRBInventory current = inventoryMapper.selectInventoryInfo(getProduct());
            // When this shop has no row yet, one is inserted holding just the entered count.
            if (current == null)
            {
                MTRBInventory inventory = new MTRBInventory();
                inventory.setBusinessId(getProduct().getBusinessId());
                inventory.setShopId(InformationHelperUtil.getCurrentShop().getShopId());
                inventory.setProductId(getProduct().getProductId());
                // Parsing cannot fail here because the required-digits check has already passed.
                inventory.setInventoryCount(Integer.parseInt(inventoryCountText.getText()));
                inventory.setInsertData();
                inventoryMapper.insert(inventory);
                inventory.getInventoryId();
            }
            else
            {

                MTRBInventory inventory = new MTRBInventory();
                inventory.setInventoryId(getProduct().getInventory().getInventoryId());
                // Existing row: the id comes from the product as loaded, the base count from the
                // row just selected. Example: 5 entered + 12 in stock now = 17.
                inventory.setInventoryCount(Integer.parseInt(inventoryCountText.getText())
                    + current.getInventoryCount());
                inventory.setUpdateData();
                inventoryMapper.updateByPrimaryKeySelective(inventory);
            }

            //EnterStock
            MTRBEnterStockMapper enterStockMapper = sqlSession.getMapper(MTRBEnterStockMapper.class);
            MTRBEnterStock enterStock = new MTRBEnterStock();
            enterStock.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
            enterStock.setShopId(InformationHelperUtil.getCurrentShop().getShopId());
            enterStock.setProductId(getProduct().getProductId());
            // The selected constant id is stored as the entry mode, the same id
            // setInventoryPartMode compared.
            enterStock.setEnterMode(inventoryAddTypeCombo.getSelectId().intValue());
            // Supplier, dates, shelf life and batch are recorded only for purchase entries. Other
            // entries leave them unset.
            if (isPurchaseMode)
            {
                if (StringUtils.isNotBlank(supplierId))
                {
                    enterStock.setSupplierId(Long.parseLong(supplierId));
                }

                // Blank picker text means no date was chosen, so the field is left unset.
                if (StringUtils.isNotBlank(productionDateTime.getText()))
                {
                    enterStock.setProductionDate(productionDateTime.getSelection());
                }
                if (StringUtils.isNotBlank(expireDateTime.getText()))
                {
                    enterStock.setExpiredDate(expireDateTime.getSelection());
                }

                enterStock.setGuaranteePeriod(CommonUtil.stringToInteger(productShelfLifeText.getText()));
                // The unit is stored even without a shelf-life amount, because the combo always
                // holds a value.
                enterStock.setGuaranteeUnit(dateUnitCombo.getText());
                // The batch is the current time as 14 digits, from year down to seconds, so two
                // purchases in the same second share it.
                enterStock.setPurchaseBatch(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            }

            enterStock.setEnterPrice(new BigDecimal(costPriceText.getText()));
            enterStock.setEnterCount(Integer.parseInt(inventoryCountText.getText()));
            enterStock.setDelFlag("0");
            enterStock.setInsertData();
            enterStockMapper.insert(enterStock);

            //productPrice
            MTRBProductPriceMapper productPriceMapper = sqlSession.getMapper(MTRBProductPriceMapper.class);
            getProduct().setShopId(InformationHelperUtil.getCurrentShop().getShopId());
            //根据上次进价更新商品价格表
            if (productPriceMapper.selectByPrimaryKey(getProduct().getProductPrice().getPriceId()) == null)
            {
                // A missing price row undoes the inventory and receipt writes. The return still
                // runs the finally block but skips the shell close below, so the dialog stays open
                // and stockSaved stays false.
                transaction.rollback();
                CommonUtil.showWarnMessage(SWT.ICON_ERROR,"错误", PropertiesUtil.getString("mtbp.client.syserror"));
                return;
            }
            else
            {
                // Only the id and the price are set, so the selective update leaves the other
                // price columns as stored.
                MTRBProductPrice productPrice = new MTRBProductPrice();
                productPrice.setPriceId(getProduct().getProductPrice().getPriceId());
                productPrice.setLatestPurchasePrice(new BigDecimal(costPriceText.getText()));
                productPriceMapper.updateByPrimaryKeySelective(productPrice);
            }

            //Product
            MTRBProductMapper mtrbProductMapper = sqlSession.getMapper(MTRBProductMapper.class);
            getProduct().setUpdateTime(new Date());
            getProduct().setUpdateUserId(InformationHelperUtil.getEmployee().getUserId());

            // A selective update writes every non-null field of the loaded product, not only the
            // two audit values set above.
            mtrbProductMapper.updateByPrimaryKeySelective(getProduct());

            //用户操作日志记录
            StringBuilder msg=new StringBuilder("将商品").append(getProduct().getProductName()).append("(").append(getProduct().getProductId())
                .append("),以进价").append(costPriceText.getText()).append(",").append(inventoryAddTypeCombo.getSelectValue())
                .append("方式入库,数量").append(inventoryCountText.getText());
            
            // The log goes through the same session before commit, so it is committed or rolled
            // back together with the stock changes.
            CommonService.getInstance().insertOperateLog(sqlSession, msg.toString(), OperateLogType.ENTER_STOCK);
            transaction.commit();
            // The flag is set only after commit returns.
            stockSaved = true;
        }
        catch (Exception e)
        {

            // Any failure after the session opens rolls back everything written so far. stockSaved
            // stays false, so open returns null once the shell closes below.
            transaction.rollback();
            CommonUtil.showWarnMessage(SWT.ICON_ERROR,"错误", PropertiesUtil.getString("mtbp.client.syserror"));
            e.printStackTrace();
        }
        finally
        {
            transaction.close();
        }
        // Reached after a commit or a caught failure, so the dialog closes in both cases. The
        // caller tells them apart by whether open returns null.
        enterStockShell.close();

    }

    /**
     * The title is the shell text. It is separate from the title bar created in open, which always
     * uses the addItem key.
     */
    public String getTitle()
    {
        return enterStockShell.getText();
    }

    public void setTitle(String title)
    {
        this.enterStockShell.setText(title);
    }

    /**
     * A value set here is replaced as soon as the count field is edited, and open returns it only
     * after a commit.
     */
    public void setInventoryCount(String inventoryCount)
    {
        this.inventoryCount = inventoryCount;
    }

    public MTRBProduct getProduct()
    {
        return product;
    }

    public void setProduct(MTRBProduct product)
    {
        this.product = product;
    }

    /**
     * Returns the latest count text, or null after a cancel. It does not report whether anything
     * was saved.
     */
    public String getInventoryCount()
    {
        return inventoryCount;
    }

}
