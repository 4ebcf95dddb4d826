/*
 * Shows a modal, borderless SWT dialog for adding, copy-adding, modifying or viewing one supplier
 * record, with the mode picked by an integer flag (1 add, 2 copy-add, 3 modify, 4 view, 0 default
 * with the OK button hidden). open() draws a custom title bar, builds the input fields, prefills
 * them from the supplier given to setSupplier, and then runs the event loop until the shell is
 * disposed, returning the stored result value. On OK the split phone and fax parts are joined into
 * hidden fields so annotation-driven validation sees one string each. The form is then validated
 * and written inside a JDBC transaction, as an insert or as an update, together with an operation
 * log entry. Updates are guarded by comparing the stored update time with the one loaded into the
 * dialog, so setSupplier must be called before open().
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.business.SearchListCombo;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBIndustryMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSupplierMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBIndustry;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSupplier;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.util.Date;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 供应商添加、修改对话框。
 */
public class SupplierManageDialog extends BaseDialog {
    /**
     * Created in the constructor as application-modal with no trim; every widget in the dialog is
     * parented directly to it and placed with absolute bounds.
     */
    private Shell shell;
    
    /**
     * Source record used to prefill the form and, in modify mode, to supply the primary key and
     * the update time for the concurrency check; when it is null the form opens empty.
     */
    private MTRBSupplier supplier;
    
    /**
     * Stays null in view mode (flag 4), because createControlButtons creates it only for other
     * flags.
     */
    private ActionButton okButton;
    
    /**
     * Result handed back by open(): set to the flag after a successful save, to -1 on cancel, and
     * left at its initial 0 if the shell is closed any other way.
     */
    private int value;
    
    Composite composite;
    /**
     * 供应商名称。
     */
    @MTBPClientValidator(value = "supplierNameText,供应商名称,required", input =
    "supplierNameText", display = "icon")
    private Text supplierNameText;
    
    /**
     * Icon label for validation feedback, registered in QuickValidation.iconLabels under the same
     * key as the input named in the field's annotation.
     */
    private CLabel supplierCLabel;
    /**
     * 联系人。
     */
    @MTBPClientValidator(value = "contactPersonText,联系人,required", input =
    "contactPersonText", display = "icon")
    private Text contactPersonText;

    private CLabel contactPersonCLabel;
    /**
     * 联系电话。
     */
    @MTBPClientValidator(value = "contactyphoneText,联系电话,required validate_phone", input =
    "contactyphoneText", display = "icon")
    private Text contactyphoneText;
    
    /**
     * Area-code part of the contact phone, limited to 4 characters; it is joined with
     * contactyphoneText2 before validation.
     */
    private Text contactyphoneText1;
    
    /**
     * Number part of the contact phone, limited to 8 characters.
     */
    private Text contactyphoneText2;
    
    private CLabel contactyphoneCLabel;
    /**
     * 手机号码。
     */
    @MTBPClientValidator(value = "mobilenoText,手机号,validate_mobile", input =
    "mobilenoText", display = "icon")
    private Text mobilenoText;
    
    private CLabel mobilenoCLabel;
    /**
     * 传真号码。
     */
    @MTBPClientValidator(value = "faxnoText,传真号,validate_fax", input =
    "faxnoText", display = "icon")
    private Text faxnoText;
    
    /**
     * Area-code part of the fax number, limited to 4 characters; it is joined with faxnoText2 into
     * faxnoText on OK.
     */
    private Text faxnoText1;
    
    private Text faxnoText2;
    
    private CLabel faxnoCLabel;
    /**
     * QQ号码。
     */
    @MTBPClientValidator(value = "qqnoText,QQ号,validate_qq", input =
    "qqnoText", display = "icon")
    private Text qqnoText;
    
    private CLabel qqnoCLabel;
    /**
     * 邮箱。
     */
    @MTBPClientValidator(value = "mailText,邮箱,validate_email", input =
    "mailText", display = "icon")
    private Text mailText;

    private CLabel mailCLabel;
    /**
     * 通讯地址
     */
    private Text addressText;
    /**
     * 开户银行。
     */
    private Text depositbankText;
    /**
     * 开户名称。
     */
    private Text accountnameText;
    /**
     * 网址。
     */
    @MTBPClientValidator(value = "websiteText,网址,validate_url", input =
    "websiteText", display = "icon")
    private Text websiteText;

    private CLabel websiteCLabel;
    /**
     * 帐户号。
     */
    @MTBPClientValidator(value = "accountIdText,帐户号,validate_engdigits", input =
    "accountIdText", display = "icon")
    private Text accountIdText;
    
    private CLabel accountIdCLabel;
    /**
     * 行业类型。
     */
    private SearchListCombo industryCombo;
    /**
     * 备注。
     */
    private Text commentText;
    
    private Display display = Display.getCurrent();

    /**
     * 创建一个新实例。
     */
    public SupplierManageDialog(Shell parent , int flag) {
    		// The parent must be set by super before getParent() is used to create the modal shell
    		// on the next line.
    		super(parent);
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.NO_TRIM);
		// The flag has to be stored before the title branch below reads it, so a later setFlag
		// call does not change the shell text.
		this.flag = flag;
		shell.setBackground(UiColors.BACKGROUND);
    		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
    		shell.setSize(540, 500);
    		shell.setImage(ImageLoader.load(InitialDialog.class, "/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
    		// Centres the 540x500 shell on the display's client area, e.g. a 1920x1080 area gives
    		// (1920-540)/2 = 690 and (1080-500)/2 = 290.
    		shell.setLocation((shell.getDisplay().getClientArea().width - shell.getBounds().width) / 2, (shell
				.getDisplay().getClientArea().height - shell.getBounds().height) / 2);
    		// Chooses the localized title by mode; flag 0 or any unknown value leaves the shell
    		// text empty.
    		if (getFlag() == 2) {
    			shell.setText(PropertiesUtil.getString("SupplierManageDialog.copyandAddSupply.shellText"));
    		} else if (getFlag() == 1) {
    			shell.setText(PropertiesUtil.getString("SupplierManageDialog.addSupply.shellText"));
    		} else if (getFlag() == 3) {
    			shell.setText(PropertiesUtil.getString("SupplierManageDialog.modifySupply.shellText"));
    		} else if (getFlag() == 4) {
    			shell.setText(PropertiesUtil.getString("SupplierManageDialog.browseSupply.shellText"));
    		}
    	    shell.setDefaultButton(okButton);
    }
    /**
     * 打开对话框。
     * 
     * @return 保存成功时返回flag，点击取消时返回-1。
     */
    public int open() {
    		// The shell has no native trim, so this ShellTitleBar supplies the visible title,
    		// using the same property keys per mode as the constructor.
    		if (getFlag() == 2) {
    			new ShellTitleBar(shell, PropertiesUtil.getString("SupplierManageDialog.copyandAddSupply.shellText"));
    		} else if (getFlag() == 1) {
        		new ShellTitleBar(shell, PropertiesUtil.getString("SupplierManageDialog.addSupply.shellText"));
        	} else if (getFlag() == 3) {
        		new ShellTitleBar(shell, PropertiesUtil.getString("SupplierManageDialog.modifySupply.shellText"));
        	} else if (getFlag() == 4) {
        		new ShellTitleBar(shell, PropertiesUtil.getString("SupplierManageDialog.browseSupply.shellText"));
        	}
			
		// Fields are built before the buttons, and both must exist before pack() measures the
		// shell's children.
		createTextWidgets();

		createControlButtons();

		// pack() resizes the shell to fit its children, replacing the 540x500 size; the location
		// computed in the constructor from that earlier size is kept.
		shell.pack();
		shell.open();

		Display display = shell.getDisplay();
		// Blocks the caller with a local event loop until the OK or cancel handler closes the
		// shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		// Read only after the loop ends, so it reflects whichever handler closed the dialog.
		return getValue();
	}
    
    /**
     * 获得当前shell被使用后的返回状态。
     * @return <code>int</code>类型值。
     */
	public int getValue() {
		return value;
	}

	/**
	 * 创建添加和修改窗口大量的文本卡片。
	 */
	private void createTextWidgets() {

		
		// "供应商信息"显示。
		Label detaiInforLabel = new Label(shell, SWT.NONE);
		// The CSS id lets the styling engine render this label as a section separator.
		detaiInforLabel.setText(PropertiesUtil.getString("SupplierManageDialog.shellText"));
		detaiInforLabel.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
		detaiInforLabel.setBounds(10, 40, 80, 20);

		// "供应商名称"显示。
		Label supplierNameLabel = new Label(shell, SWT.NONE);
		supplierNameLabel.setText(PropertiesUtil.getString("SupplierManageDialog.supplierNameLabel"));
		supplierNameLabel.setBounds(10, 70, 70, 20);
		supplierNameLabel.setAlignment(SWT.RIGHT);

		// "供应商名称"输入。
		supplierNameText = new Text(shell, SWT.BORDER);
		supplierNameText.setTextLimit(100);
		supplierNameText.setBounds(85, 65, 160, 20);
	    supplierNameText.setFocus();
	    supplierCLabel = new CLabel(shell, SWT.NONE);
		supplierCLabel.setBounds(245,70,30,20);
		// iconLabels is a static map keyed by field name, so each new dialog replaces the entries
		// registered by the previous one.
		QuickValidation.iconLabels.put("supplierNameText", supplierCLabel);
	    
		// "联系人"显示。
		Label contactPersonLabel = new Label(shell, SWT.NONE);
		contactPersonLabel.setBounds(270, 70, 60, 20);
		contactPersonLabel.setText(PropertiesUtil.getString("SupplierManageDialog.contactPersonLabel"));
		contactPersonLabel.setAlignment(SWT.RIGHT);

		// "联系人"输入。
		contactPersonText = new Text(shell, SWT.BORDER);
		contactPersonText.setTextLimit(50);
		contactPersonText.setBounds(335, 65, 160, 20);
		contactPersonCLabel = new CLabel(shell, SWT.NONE);
		contactPersonCLabel.setBounds(495,70,40,20);
		QuickValidation.iconLabels.put("contactPersonText", contactPersonCLabel);
		
		// "联系电话"显示。
		Label contactyPhoneLabel = new Label(shell, SWT.NONE);
		contactyPhoneLabel.setText(PropertiesUtil.getString("SupplierManageDialog.contactyPhoneLabel"));
		contactyPhoneLabel.setBounds(10, 100, 70, 20);
		contactyPhoneLabel.setAlignment(SWT.RIGHT);

		//"联系电话"输入
		contactyphoneText1 = new Text(shell, SWT.BORDER);
		// The phone is entered as two boxes, e.g. "0571" and "88888888", which okButtonListen
		// joins as "0571-88888888".
		contactyphoneText1.setTextLimit(4);
		contactyphoneText1.setBounds(85, 95, 40, 20);
		
		Label phoneLable = new Label(shell, SWT.NONE);
		phoneLable.setText("-");
		phoneLable.setBounds(127, 100, 8, 20);
		
		contactyphoneText2 = new Text(shell, SWT.BORDER);
		contactyphoneText2.setTextLimit(8);
		contactyphoneText2.setBounds(135, 95, 110, 20);
		contactyphoneCLabel = new CLabel(shell, SWT.NONE);
		contactyphoneCLabel.setBounds(245,100,40,20);
		QuickValidation.iconLabels.put("contactyphoneText", contactyphoneCLabel);
		
		// "手机"显示。
		Label mobileLabel = new Label(shell, SWT.NONE);
		mobileLabel.setText(PropertiesUtil.getString("SupplierManageDialog.mobileLabel"));
		mobileLabel.setBounds(270, 100, 60, 20);
		mobileLabel.setAlignment(SWT.RIGHT);

		// "手机"输入。
		mobilenoText = new Text(shell, SWT.BORDER);
		mobilenoText.setTextLimit(11);
		mobilenoText.setBounds(335, 95, 160, 20);
		mobilenoCLabel = new CLabel(shell, SWT.NONE);
		mobilenoCLabel.setBounds(495, 100, 40, 20);
		QuickValidation.iconLabels.put("mobilenoText", mobilenoCLabel);
		
		// "网址"显示。
		Label urlLabel = new Label(shell, SWT.NONE);
		urlLabel.setText(PropertiesUtil.getString("SupplierManageDialog.websiteLabel"));
		urlLabel.setBounds(10, 130, 70, 20);
		urlLabel.setAlignment(SWT.RIGHT);

		// "网址"输入。
		websiteText = new Text(shell, SWT.BORDER);
		websiteText.setTextLimit(100);
		websiteText.setBounds(85, 125, 160, 20);
		websiteCLabel = new CLabel(shell, SWT.NONE);
		websiteCLabel.setBounds(245, 130, 40, 20);
		QuickValidation.iconLabels.put("websiteText", websiteCLabel);
		
		// "邮箱"显示。
		Label emailLabel = new Label(shell, SWT.NONE);
		emailLabel.setText(PropertiesUtil.getString("SupplierManageDialog.mailLabel"));
		emailLabel.setBounds(270, 130, 60, 20);
		emailLabel.setAlignment(SWT.RIGHT);

		// "邮箱"输入。
		mailText = new Text(shell, SWT.BORDER);
		mailText.setTextLimit(50);
		mailText.setBounds(335, 125, 160, 20);
		mailCLabel = new CLabel(shell, SWT.NONE);
		mailCLabel.setBounds(495, 130, 40, 20);
		QuickValidation.iconLabels.put("mailText", mailCLabel);
		
		// "传真"显示。
		Label faxnoLabel = new Label(shell, SWT.NONE);
		faxnoLabel.setText(PropertiesUtil.getString("SupplierManageDialog.faxLabel"));
		faxnoLabel.setBounds(10, 160, 70, 20);
		faxnoLabel.setAlignment(SWT.RIGHT);

		// "传真"输入。
		faxnoText1 = new Text(shell, SWT.BORDER);
		faxnoText1.setTextLimit(4);
		faxnoText1.setBounds(85, 155, 40, 20);
		
		Label faxLabel = new Label(shell, SWT.NONE);
		faxLabel.setText("-");
		faxLabel.setBounds(127, 160, 8, 20);
		
		faxnoText2 = new Text(shell, SWT.BORDER);
		faxnoText2.setTextLimit(8);
		faxnoText2.setBounds(135, 155, 110, 20);
		faxnoCLabel = new CLabel(shell, SWT.NONE);
		faxnoCLabel.setBounds(243, 158, 40, 20);
		QuickValidation.iconLabels.put("faxnoText", faxnoCLabel);
		
		Label qqLabel = new Label(shell, SWT.NONE);
		qqLabel.setText(PropertiesUtil.getString("SupplierManageDialog.qqLabel"));
		qqLabel.setBounds(270, 160, 60, 20);
		qqLabel.setAlignment(SWT.RIGHT);

		qqnoText = new Text(shell, SWT.BORDER);
		qqnoText.setTextLimit(20);
		qqnoText.setBounds(335, 155, 160, 20);
		qqnoCLabel = new CLabel(shell, SWT.NONE);
		qqnoCLabel.setBounds(495, 160, 40, 20);
		QuickValidation.iconLabels.put("qqnoText", qqnoCLabel);
		// "行业"显示。
		Label belongTradeLabel = new Label(shell, SWT.NONE);
		belongTradeLabel.setText(PropertiesUtil.getString("SupplierManageDialog.industryLabel"));
		belongTradeLabel.setBounds(10, 190, 70, 20);
		belongTradeLabel.setAlignment(SWT.RIGHT);
		
		// "行业"输入。
		industryCombo = new SearchListCombo(shell, SWT.DROP_DOWN | SWT.READ_ONLY,true);
		// Fills the drop-down with all industry rows loaded through the given mapper class; later
		// calls look up the selected entry by name or id.
		industryCombo.setAllResultList(MTRBIndustryMapper.class);
		industryCombo.getListCombo().setBounds(85, 185, 160, 20);
		industryCombo.setFocus();
		Button fake_industryBtn = new Button(shell,SWT.NULL);
		fake_industryBtn.setText("   ");
		fake_industryBtn.setVisible(false);
		
		// "通讯地址"显示。
		Label contactAddressLabel = new Label(shell, SWT.NONE);
		contactAddressLabel.setText(PropertiesUtil.getString("SupplierManageDialog.addressLabel"));
		contactAddressLabel.setBounds(270, 190, 60, 20);
		contactAddressLabel.setAlignment(SWT.RIGHT);

		// "通讯地址"输入。
		addressText = new Text(shell, SWT.BORDER);
		addressText.setTextLimit(100);
		addressText.setBounds(335, 185, 160, 20);

		// "开户银行"显示。
		Label depositbankLabel = new Label(shell, SWT.NONE);
		depositbankLabel.setText(PropertiesUtil.getString("SupplierManageDialog.depositbankLabel"));
		depositbankLabel.setBounds(10, 220, 70, 20);
		depositbankLabel.setAlignment(SWT.RIGHT);

		// "开户银行"输入。
		depositbankText = new Text(shell, SWT.BORDER);
		depositbankText.setTextLimit(30);
		depositbankText.setBounds(85, 215, 160, 20);
		
		// "帐户号"显示。
		Label accountIdLabel = new Label(shell, SWT.NONE);
		accountIdLabel.setText(PropertiesUtil.getString("SupplierManageDialog.accountId"));
		accountIdLabel.setBounds(270, 220, 60, 20);
		accountIdLabel.setAlignment(SWT.RIGHT);

		// "帐户号"输入。
		accountIdText = new Text(shell, SWT.BORDER);
		accountIdText.setTextLimit(20);
		accountIdText.setBounds(335, 215, 160, 20);
		accountIdCLabel = new CLabel(shell, SWT.NONE);
		accountIdCLabel.setBounds(495,220,40,20);
		QuickValidation.iconLabels.put("accountIdText", accountIdCLabel);
		
		// "开户名称"显示。
		Label accountnameLabel = new Label(shell, SWT.NONE);
		accountnameLabel.setText(PropertiesUtil.getString("SupplierManageDialog.accountName"));
		accountnameLabel.setBounds(10, 250, 70, 20);
		accountnameLabel.setAlignment(SWT.RIGHT);

		// "开户名称"输入。
		accountnameText = new Text(shell, SWT.BORDER);
		accountnameText.setTextLimit(30);
		accountnameText.setBounds(85, 245, 160, 20);

		//用于验证
		contactyphoneText = new Text(shell, SWT.BORDER);
		contactyphoneText.setVisible(false);
		faxnoText = new Text(shell, SWT.BORDER);
		faxnoText.setVisible(false);
		
		// "备注"显示。
		Label commentLabel = new Label(shell, SWT.NONE);
		commentLabel.setText(PropertiesUtil.getString("SupplierManageDialog.commentLabel"));
		commentLabel.setBounds(10, 310, 70, 20);
		commentLabel.setAlignment(SWT.RIGHT);

		// "备注"输入。
		commentText = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.BORDER
				| SWT.V_SCROLL | SWT.WRAP);
		commentText.setTextLimit(1000);
		commentText.setBounds(85, 280, 410, 80);
		
		Button fake_backbutton = new Button(shell,SWT.NULL);
		fake_backbutton.setText("   ");
		fake_backbutton.setVisible(false);
		
		// Prefilling happens only when a supplier was set; each field is copied only when its
		// value is non-null, so absent values leave the box empty.
		if (getSupplier() != null) {
			if (getSupplier().getSupplierName() != null) {
				supplierNameText.setText(getSupplier().getSupplierName());
			}
			if (getSupplier().getContactPerson() != null) {
				contactPersonText.setText(getSupplier().getContactPerson());
			}
			if (getSupplier().getContactPhone() != null) {
				// Splits the stored phone on "-", e.g. "0571-88888888" gives ["0571", "88888888"];
				// a value without a dash yields one element and leaves both boxes empty, and parts
				// after the second are ignored.
				String[] str = getSupplier().getContactPhone().split("-");
				if (str != null && str.length > 1) {
					contactyphoneText1.setText(str[0]);
					contactyphoneText2.setText(str[1]);
				}
			}
			if (getSupplier().getMobileNo() != null) {
				mobilenoText.setText(getSupplier().getMobileNo());
			}
			if (getSupplier().getSupplierWebsite() != null) {
				websiteText.setText(getSupplier().getSupplierWebsite());
			}
			if (getSupplier().getSupplierMail() != null) {
				mailText.setText(getSupplier().getSupplierMail());
			}
			if (getSupplier().getSupplierFaxno() != null) {
				// Same splitting rule as the phone: only a value with at least one dash is shown,
				// spread over the two fax boxes.
				String[] str = getSupplier().getSupplierFaxno().split("-");
				if (str != null && str.length > 1) {
					faxnoText1.setText(str[0]);
					faxnoText2.setText(str[1]);
				}
			}
			if (getSupplier().getSupplierQq() != null) {
				qqnoText.setText(getSupplier().getSupplierQq());
			}
			// A session is opened only to resolve the stored industry id into a name for the
			// combo, and it is closed once the remaining fields are filled.
			SqlSession sqlSession = SessionFactoryHolder.getSessionFactory().openSession();
			MTRBIndustryMapper industryMapper = sqlSession.getMapper(MTRBIndustryMapper.class);
			MTRBIndustry industry = null;
			if (getSupplier().getIndustryId() != null) {
				try {
					industry = industryMapper.selectByPrimaryKey(getSupplier().getIndustryId());
				} catch (Exception e) {
					// A lookup failure shows a system error but leaves industry null, so the combo
					// falls back to its first entry below.
					CommonUtil.showWarnMessage(1, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
				}
			}
			if (industry != null) {
				industryCombo.setSelectValue(industry.getIndustryName());
			} else {
				// Without a stored industry id, or when no row matches it, the first list entry is
				// selected.
				industryCombo.getListCombo().select(0);
			}
			if (getSupplier().getSupplierAddress() != null) {
				addressText.setText(getSupplier().getSupplierAddress());
			}
			if (getSupplier().getDepositBank() != null) {
				depositbankText.setText(getSupplier().getDepositBank());
			}
			if (getSupplier().getAccountNo() != null) {
				accountIdText.setText(getSupplier().getAccountNo());
			}
			if (getSupplier().getAccountName() != null) {
				accountnameText.setText(getSupplier().getAccountName());
			}
			if (getSupplier().getSupplierCommont() != null) {
				commentText.setText(getSupplier().getSupplierCommont());
			}
			if(sqlSession != null){
				sqlSession.close();
			}
		}
		// View mode disables every input, and createControlButtons also omits the OK button, so
		// nothing can be changed or saved.
		if (getFlag() == 4) {
		    	supplierNameText.setEnabled(false);
		    	contactPersonText.setEnabled(false);
		    	contactyphoneText1.setEnabled(false);
		    	contactyphoneText2.setEnabled(false);
		    	websiteText.setEnabled(false);
		    	mobilenoText.setEnabled(false);
		    	mailText.setEnabled(false);
		    	faxnoText1.setEnabled(false);
		    	faxnoText2.setEnabled(false);
		    	qqnoText.setEnabled(false);
		    	industryCombo.setEnabled(false);
		    	addressText.setEnabled(false);
		    	depositbankText.setEnabled(false);
		    	accountIdText.setEnabled(false);
		    	accountnameText.setEnabled(false);
		    	commentText.setEnabled(false);
		}
	}
	   
    /**
     * 编辑添加供应商的对话框的按钮。
     */
    private void createControlButtons() {
        // All buttons sit in this fixed-position composite; cancel is offset 77 pixels to the
        // right of OK.
        Composite control = new Composite(shell, SWT.NONE);
        control.setBounds(170, 380, 200, 40);
        //浏览供应商不需要 “确定”按钮
        if(getFlag()!=4){
        	okButton = new ActionButton(control, "confirm");
            okButton.setBounds(0, 0, 71, 31);
            // Flag 0 creates the OK button but hides it.
            if (getFlag() == 0) {
                okButton.setVisible(false);
            }
            okButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                	try {
                		// value is set only when the save reports success; the catch covers
                		// failures raised before the transaction's own handler, such as during
                		// validation or while opening the session.
                		if(okButtonListen()){
                    		value=getFlag();
                    	}
    				} catch (Exception e1) {
    					CommonUtil.showWarnMessage(1, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
    					e1.printStackTrace();
    				}
                }
            });
        }
        
        ActionButton cancelButton = new ActionButton(control, "cancle");
        cancelButton.setBounds(77, 0, 71, 31);
        cancelButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Marks cancellation as -1 before closing, so open() returns -1 once the event
                // loop ends.
                value = -1;
                shell.close();
            }
        });
        
        // In view mode this passes the still-null okButton, so no default button is set.
        shell.setDefaultButton(okButton);
        
        //occupying space
        Label label = new Label(shell, SWT.NONE);
        label.setBounds(120,420,0,5);
    }
    
    /**
     * 用户点击 ‘OK’ 按钮时相应处理。
     */
    private Boolean okButtonListen() throws Exception{
	/*
	 * 用于存  验证
	 */
    	String phones = contactyphoneText1.getText()+"-"+contactyphoneText2.getText();
    	if(phones.trim().equals("-")){
    		contactyphoneText.setText("");
    	}else{
    		// A partly filled number such as "0571-" is passed through unchanged, and the phone or
    		// fax validation rule then decides whether it is acceptable.
    		contactyphoneText.setText(phones.trim());
    	}
    	String faxnos = faxnoText1.getText()+"-"+faxnoText2.getText();
    	if(faxnos.trim().equals("-")){
    		faxnoText.setText("");
    	}else{
    		faxnoText.setText(faxnos.trim());
    	}
    	// Validates the annotated fields of this dialog; on failure the dialog stays open and
    	// false is returned without touching the database.
    	if(!CommonUtil.validate(this,null)){
    		return false;
    	}
    	businessValidate();
    	
    	// The JDBC transaction wraps the session's own connection, so commit and rollback cover
    	// both the supplier write and the log entry made on the same session.
    	TransactionFactory ss = new JdbcTransactionFactory();
		SqlSession session = SessionFactoryHolder.getSessionFactory()
				.openSession();
		Transaction tx = ss.newTransaction(session.getConnection());
		try {
			MTRBSupplierMapper supplierMapper = session.getMapper(MTRBSupplierMapper.class);
			CommonService commonService = CommonService.getInstance();
			
			// A fresh record is built from the form, so every text column is set, with empty boxes
			// giving empty strings.
			MTRBSupplier supplier = new MTRBSupplier();
			supplier.setSupplierName(supplierNameText.getText());
			supplier.setContactPerson(contactPersonText.getText());
			supplier.setContactPhone(contactyphoneText.getText());
			supplier.setMobileNo(mobilenoText.getText());
			supplier.setSupplierWebsite(websiteText.getText());
			supplier.setSupplierMail(mailText.getText());
			supplier.setSupplierFaxno(faxnoText.getText());
			supplier.setSupplierQq(qqnoText.getText());
			supplier.setSupplierAddress(addressText.getText());
			// No selected industry is stored as id 0 rather than null.
			if (industryCombo.getSelectId() != null) {
				supplier.setIndustryId(new Integer(industryCombo.getSelectId().intValue()));
			} else {
				supplier.setIndustryId(0);
			}
			supplier.setDepositBank(depositbankText.getText());
			supplier.setAccountNo(accountIdText.getText());
			supplier.setAccountName(accountnameText.getText());
			supplier.setSupplierCommont(commentText.getText());
			// The update time is set to now for both insert and update, and it becomes the value
			// the next modification is compared against.
			supplier.setUpdateTime(new Date());
			supplier.setUpdateUserId(InformationHelperUtil.getEmployee().getUserId());
			
			// Add and copy-add both insert a new row stamped with the current shop, business,
			// creator, creation time and a delete flag of "0".
			if (getFlag() ==1 || getFlag() == 2) {
				supplier.setShopId(InformationHelperUtil.getCurrentShop().getShopId());
			    supplier.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
			    supplier.setCreateTime(new Date());
			    supplier.setCreateUserId(InformationHelperUtil.getEmployee().getUserId());
			    supplier.setDelFlag("0");
			    supplierMapper.insert(supplier);
			    
			    // The log entry is written on the same session before commit, so it is committed
			    // or rolled back together with the insert.
			    commonService.insertOperateLog(session, "新增供应商(" + supplier.getSupplierName() + ")信息", OperateLogType.SUPPLIER);
			    tx.commit();
			} else if (getFlag() == 3) {
			    // Re-reads the row to detect whether it was deleted or changed since the dialog
			    // loaded it.
			    MTRBSupplier rawSupplier = supplierMapper.selectByPrimaryKey(this.getSupplier().getSupplierId());
			    if (rawSupplier == null) {
					CommonUtil.showWarnMessage(8, "警告", PropertiesUtil
									.getString("mtbp.client.existence.check"));
					tx.rollback();
					return false;
			    } else if (!rawSupplier.getUpdateTime().equals(this.getSupplier().getUpdateTime())) {
					CommonUtil.showWarnMessage(8, "警告", PropertiesUtil
									.getString("mtbp.client.exclusive.check"));
					tx.rollback();
					return false;
			    }
			    // The key comes from the loaded supplier; the creation and shop fields are not set
			    // on this record.
			    supplier.setSupplierId(this.getSupplier().getSupplierId());
			    supplierMapper.updateByPrimaryKeySelective(supplier);
			    
				commonService.insertOperateLog(session, "修改供应商(" + supplier.getSupplierName() + ")信息", OperateLogType.SUPPLIER);
			    tx.commit();
			}
			
		} catch(Exception e1) {
			tx.rollback();
			CommonUtil.showWarnMessage(1, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
			e1.printStackTrace();
			return false;
	    } finally {
			// Closes the session and then the transaction on every path, including the early
			// returns in the modify branch.
			if (session != null) {
			    session.close();
			}
			tx.close();

	    }
		
		// Reached only after a successful branch, or with a flag other than 1, 2 or 3, where
		// nothing is written but the dialog still closes and reports success.
		shell.close();
    	return true;
    }
    
    /**
     * 业务验证，目前不做任何检查。
     *
     * @return 总是 false
     */
    private boolean businessValidate() {
    	return false;
    }
    
    /**
     * 获得窗口title。
     * 
     * @return title.
     */
    public String getTitle() {
        // Returns the shell's native text, which the constructor sets from the flag.
        return shell.getText();
    }

    public void setTitle(String display) {
        shell.setText(display);
    }

	/**
	 * 供应商。
	 * @return <code>MTRBSupplier</code>;
	 */
	public MTRBSupplier getSupplier() {
		return supplier;
	}

	/**
	 * 供应商。
	 * @param supplier <code>MTRBSupplier</code>;
	 */
	public void setSupplier(MTRBSupplier supplier) {
		// Must be called before open(), because createTextWidgets reads it for prefilling and
		// okButtonListen reads its id and update time in modify mode.
		this.supplier = supplier;
	}
	
	/**
	 * Read by the constructor for the title, and again by open(), createTextWidgets and the OK
	 * handler.
	 */
	private int flag;  //0默认处理；1新增；2复制新增；3修改；4查看

	/**
	 * @return flag int
	 */
	public int getFlag() {
		return flag;
	}

	/**
	 * @param flag int
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}
}
