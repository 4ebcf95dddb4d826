/*
 * Shows a modal SWT dialog that edits the stock and shelf-life reminder settings of one product,
 * which must be supplied through setMProduct before open is called. open builds the widgets,
 * attaches listeners, loads any stored setting into the controls, then runs the event loop until
 * the shell is disposed and returns value. Pressing save runs CommonUtil.validate on this dialog,
 * stamps the product's update time and user, and inserts or updates the reminder row plus an
 * operate log inside one JDBC transaction. Each checkbox enables its text field and writes or
 * clears its message label in the shared QuickValidation.validationMap, using the same key as that
 * field's annotation input attribute.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBRemindSettingMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.dao.model.MTRBRemindSetting;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.sql.SQLException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * <p>
 * 提醒设置实现类
 */
public class RemindConfigDialog extends BaseDialog {
	/**
	 * Owns every widget of the dialog; disposing it ends the event loop in open.
	 */
	private Shell shell;

	/**
	 * 默认Display
	 */
	private Display display = Display.getCurrent();

	Composite composite;

	private Label productLabel;

	private Text productText;

	private Button buttonStock;

	//库存text
	@MTBPClientValidator(value="textStock,库存数量,required "
			+ "validate_digits min_value-1 max_value-99", 
			input="textStock", display="icon")
	private Text textStock;

	private Label labelStock1;

	private Label labelStock2;

	//库存数量提醒
	private CLabel msg1;

	private Button buttonHoliday;

	private Button buttonShelfLife;

	/**
	 * Declares the shelf-life day count as required digits with min_value-1 and max_value-99;
	 * buttonShelfLifeSelected uses the same key, textShelfLife, in QuickValidation.validationMap.
	 */
	@MTBPClientValidator(value="textShelfLife,保质期天数,required "
			+ "validate_digits min_value-1 max_value-99", 
			input="textShelfLife", display="icon")
	private Text textShelfLife;

	private Label labelShelfLife1;

	private Label labelShelfLife2;
	//保质期时间提醒
	private CLabel msg2;

	private ActionButton saveButton;

	private ActionButton cancelButton;

	/**
	 * Holds "1" after a successful save and "0" after a failed one; it stays null if the dialog is
	 * closed without pressing save, and stays "0" if the user cancels after a failed save.
	 */
	private String value;

	/**
	 * Must be set before open, because initializeView and okButtonListen dereference it without a
	 * null check.
	 */
	private MTRBProduct MProduct ;

	public RemindConfigDialog(Shell parent) {
		super(parent);
		// NO_TRIM removes the native title bar, so open adds a ShellTitleBar to show the caption.
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.NO_TRIM);
		shell.setBackground(UiColors.background);
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		shell.setSize(500, 300);
		// 设置对话框的抬头
		shell.setText(PropertiesUtil.getString("RemindConfigDialog.shellText"));
		shell.setImage(ImageLoader.load(InitialDialog.class,
				"/com/peldadex/mtbp/retail/client/icon/ic-app.png"));// 设定显示的图标
		// Centers the 500x300 size set above, e.g. a 1920x1080 client area gives x=710, y=390;
		// open later packs the shell to its content, so the final size can differ from the one
		// used here.
		int x = (shell.getDisplay().getClientArea().width - shell.getBounds().width) / 2;
		int y = (shell.getDisplay().getClientArea().height - shell.getBounds().height) / 2;
		shell.setLocation(x, y);
	}

	/**
	 * 弹出此提醒设置Dialog
	 * @return 保存成功为"1"，保存失败为"0"
	 */
	public String open() {
		ShellTitleBar shellTitleBar = new ShellTitleBar(shell, PropertiesUtil.getString("RemindConfigDialog.shellText"));
		shell.setText(PropertiesUtil.getString("RemindConfigDialog.shellText"));
		// Order matters: widgets must exist before createActions attaches listeners, and
		// initializeView runs last because it fills those widgets and calls the toggle methods
		// that use them.
		createTextWidgets();
		createControlButtons();
		createActions();
		initializeView();
		shell.pack();
		shell.open();
		Display display = shell.getDisplay();
		// Blocks here until save succeeds or cancel closes the shell, then hands back the save
		// result.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return getValue();
	}

	public String getValue() {
		return value;
	}

	/**
	 * 创建输入框和显示框
	 */
	private void createTextWidgets() {

		Label line = new Label(shell, SWT.NONE);
		// Gives this empty label the CSS id SeparatorLabel, so it is drawn as a separator line.
		line.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
		line.setBounds(10,40,80,20);
		//商品名称
		productLabel = new Label(shell, SWT.NONE);
		productLabel.setText(PropertiesUtil.getString("RemindConfigDialog.productLabel"));
		productLabel.setBounds(20,65,70,20);
		productLabel.setAlignment(SWT.LEFT);
		// initializeView fills this with the product name and disables it, so it only displays the
		// name.
		productText = new Text(shell, SWT.BORDER);
		productText.setBounds(90,60,150,20);
		//开启库存提醒

		buttonStock = new Button(shell, SWT.CHECK );
		buttonStock.setText(PropertiesUtil.getString("RemindConfigDialog.enableStockAlertButton"));
		buttonStock.setBounds(20,90,90,20);
		buttonStock.setAlignment(SWT.RIGHT);

		//当前库存小于
		labelStock1 = new Label(shell, SWT.NONE);
		labelStock1.setText(PropertiesUtil.getString("RemindConfigDialog.lowerStockLabel"));
		labelStock1.setBounds(130, 93, 110, 20);
		labelStock1.setAlignment(SWT.RIGHT);	
		
		textStock = new Text(shell, SWT.BORDER);
		textStock.setBounds(250,90,40,20);

		labelStock2 = new Label(shell, SWT.NONE);
		labelStock2.setText(PropertiesUtil.getString("RemindConfigDialog.remindLabel"));
		labelStock2.setBounds(290,93,40,20);
		labelStock2.setAlignment(SWT.LEFT);	

		// Message label that buttonStockSelected registers for textStock while the stock checkbox
		// is on.
		msg1 = new CLabel(shell, SWT.NONE);
		msg1.setBounds(330, 90, 140, 20);


		//开启保质期提醒
		buttonShelfLife = new Button(shell, SWT.CHECK );
		buttonShelfLife.setText(PropertiesUtil.getString("RemindConfigDialog.enableShelfLifeButton"));
		buttonShelfLife.setBounds(20,120,100,20);
		buttonShelfLife.setAlignment(SWT.RIGHT);

		//当前保质期还有
		labelShelfLife1 = new Label(shell, SWT.NONE);
		labelShelfLife1.setText(PropertiesUtil.getString("RemindConfigDialog.lowerShelfLifeLabel"));
		labelShelfLife1.setBounds(130, 123, 110, 20);
		labelShelfLife1.setAlignment(SWT.LEFT);		
		
		textShelfLife = new Text(shell, SWT.BORDER);
		textShelfLife.setBounds(250,120,40,20);

		labelShelfLife2 = new Label(shell, SWT.NONE);
		labelShelfLife2.setText(PropertiesUtil.getString("RemindConfigDialog.ShelfLifeRemindLabel"));
		labelShelfLife2.setBounds(290,123,40,20);
		labelShelfLife2.setAlignment(SWT.LEFT);	
		
		msg2 = new CLabel(shell, SWT.NONE);
		msg2.setBounds(310, 120, 140, 20);
		//启动节假日提醒
		buttonHoliday = new Button(shell,SWT.CHECK);
		buttonHoliday.setText(PropertiesUtil.getString("RemindConfigDialog.enableHolidayButton"));
		buttonHoliday.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		buttonHoliday.setAlignment(SWT.LEFT);
		buttonHoliday.setVisible(false);
	}

	private void createControlButtons() {

		// A local container; save and cancel sit at fixed positions inside it.
		Composite composite = new Composite(shell,SWT.NONE);
		composite.setBounds(150,200,200,40);

		saveButton = new ActionButton(composite, "confirm");
		saveButton.setBounds(0,0,71,31);

		cancelButton = new ActionButton(composite, "cancle");
		cancelButton.setBounds(77,0,71,31);

		shell.setDefaultButton(saveButton);
		Label buttonLabel = new Label(shell, SWT.NONE);
		buttonLabel.setBounds(120, 255,0, 5);

	}

	/**
	 * 提醒按钮监听事件
	 * @return 保存成功返回true，否则返回false
	 */
	private boolean okButtonListen () {

		// Declared outside the try so that the catch can roll it back and the finally can close
		// it.
		Transaction transaction = null;
		try{
			// A failed validation returns before any database work, leaving the dialog open.
			if (!CommonUtil.validate(this, null)) {
				return false;
			}
			TransactionFactory transactionFactory = new JdbcTransactionFactory();
			SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
			// The transaction wraps the session's own connection, so its commit or rollback covers
			// the product update, the reminder write and the operate log, all run through this
			// session.
			transaction = transactionFactory.newTransaction(session.getConnection());						
			MTRBProductMapper	MTRBProductMapper = session.getMapper(MTRBProductMapper.class);
			// Mutates the caller's product object; if the transaction later rolls back, these
			// in-memory changes remain on it.
			getMProduct().setUpdateTime(new Date());
			getMProduct().setUpdateUserId(InformationHelperUtil.getEmployee().getUserId());
			MTRBProductMapper.updateByPrimaryKeySelective(getMProduct());
			MTRBRemindSettingMapper mTRBRemindSettingMapper = session.getMapper(MTRBRemindSettingMapper.class);
			CommonService service = CommonService.getInstance();
			MTRBRemindSetting setting = new MTRBRemindSetting();
			setting.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
			setting.setShopId(InformationHelperUtil.getCurrentShop().getShopId());
			setting.setProductId(getMProduct().getProductId());
			// Checked with "5" saves flag "1" and number 5; checked but blank saves "1" and 0;
			// unchecked always saves "0" and 0. The shelf-life block below follows the same rule.
			if(buttonStock.getSelection()){
				setting.setStockAlert("1");
				if(StringUtils.isNotBlank(textStock.getText())){
					setting.setStockAlertNumber(CommonUtil.stringToInteger(textStock.getText()));
				}else{
					setting.setStockAlertNumber(0);
				}

			}else{
				setting.setStockAlertNumber(0);
				setting.setStockAlert("0");
			}
			if(buttonShelfLife.getSelection()){
				setting.setShelfLifeAlert("1");
				if(StringUtils.isNotBlank(textShelfLife.getText())){
					setting.setShelfLifeAlertDay(CommonUtil.stringToInteger(textShelfLife.getText()));
				}else{
					setting.setShelfLifeAlertDay(0);
				}

			}else{
				setting.setShelfLifeAlertDay(0);
				setting.setShelfLifeAlert("0");
			}
			/*
			 * 暂时将节日提醒设置为0，暂不生效
			 */

			setting.setHolidayAlert("0");
			// An existing row for this product selects the update path, which stamps update time
			// and user; otherwise setInsertData prepares a new row. Each path logs its own message
			// before committing.
			MTRBRemindSetting remindSetting = mTRBRemindSettingMapper.selectByProductId(getMProduct().getProductId());
			if(remindSetting != null){
				setting.setUpdateTime(new Date());
				setting.setUpdateUserId(InformationHelperUtil.getEmployee().getUserId());
				mTRBRemindSettingMapper.updateByPrimaryKeySelective(setting);
				service.insertOperateLog(session, "修改商品("+getMProduct().getProductName()+")的提醒设置信息", OperateLogType.REMIND_SETTING);
				transaction.commit();
			}else{
				setting.setInsertData();
				mTRBRemindSettingMapper.insert(setting);
				service.insertOperateLog(session, "新增商品("+getMProduct().getProductName()+")的提醒设置信息", OperateLogType.REMIND_SETTING);
				transaction.commit();
			}
		}catch (Exception e) {
			if(transaction != null){
				try {
					transaction.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
			return false;
		}finally {
			// Runs on every path, including the early validation return, where transaction is
			// still null.
			try {
				if(transaction!=null){
					transaction.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Reached only after a commit; closing the shell ends the loop in open.
		shell.close();
		return true;
	}

	private void createActions() {

		// Reacts to mouseDown rather than selection; value records the outcome of each press.
		saveButton.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseDown(MouseEvent e) {
				try{
					if (okButtonListen()) {
						value = "1";
					} else {
						value = "0";
					}
				}catch (Exception ex) {
					CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误", 
							PropertiesUtil.getString("mtbp.client.syserror"));
					ex.printStackTrace();
				}
			}
		});

		cancelButton.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseDown(MouseEvent e) {
				// Leaves value untouched, so open returns whatever the last save attempt set.
				close();
			}
		});
		buttonStock.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				buttonStockSelected();
			}
		});
		buttonShelfLife.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				buttonShelfLifeSelected();
			}
		});

	}	

	/**
	 * 关闭dialog
	 */
	private void close() {
		try{
			this.shell.close();		
		}catch (Exception ex) {
			ex.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		}
	}
	private void buttonStockSelected(){
		try{
			// Checked registers msg1 under "textStock" and enables the field; unchecked clears the
			// entry to null and disables the field.
			if (buttonStock.getSelection()) {
				QuickValidation.validationMap.put("textStock", msg1);
				textStock.setEnabled(true);
			}else{
				QuickValidation.validationMap.put("textStock", null);
				textStock.setEnabled(false);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		}
	}
	private void buttonShelfLifeSelected(){
		try{
			// Same pattern as buttonStockSelected, for textShelfLife and msg2.
			if(buttonShelfLife.getSelection()){
				QuickValidation.validationMap.put("textShelfLife", msg2);
				textShelfLife.setEnabled(true);
			}else{
				QuickValidation.validationMap.put("textShelfLife", null);
				textShelfLife.setEnabled(false);				
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		}
	}
	/**
	 * Loads the stored setting through its own session, which the finally closes. With no stored
	 * row, both checkboxes start unchecked and both fields show "0".
	 */
	private void initializeView() {
		productText.setText(getMProduct().getProductName());
		productText.setEnabled(false);
		MTRBRemindSettingMapper remindSettingMapper = null;
		SqlSession session = null;
		try{
			session = SessionFactoryHolder.getSessionFactory().openSession();
			remindSettingMapper = session.getMapper(MTRBRemindSettingMapper.class);
			MTRBRemindSetting remindSetting = remindSettingMapper.selectByProductId(getMProduct().getProductId());
			if(remindSetting!= null){
				// A null flag throws here and is caught below, which shows the system error
				// warning.
				if(remindSetting.getStockAlert().equals("1")){
					buttonStock.setSelection(true);				
				}else{
					buttonStock.setSelection(false);
				}
				textStock.setText(String.valueOf(remindSetting.getStockAlertNumber()));
				if(remindSetting.getShelfLifeAlert().equals("1")){
					buttonShelfLife.setSelection(true);
				}else{
					buttonShelfLife.setSelection(false);	
				}
				textShelfLife.setText(String.valueOf(remindSetting.getShelfLifeAlertDay()));
				if(remindSetting.getHolidayAlert().equals("1")){
					buttonHoliday.setSelection(true);
				}else{
					buttonHoliday.setSelection(false);
				}
			}else{
				buttonStock.setSelection(false);
				buttonShelfLife.setSelection(false);
				buttonHoliday.setSelection(false);
				textStock.setText("0");
				textShelfLife.setText("0");
			}
			buttonStockSelected();
			buttonShelfLifeSelected();
		}catch(Exception ex){
			ex.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		}finally{
			if(session != null){
				session.close();
			}
		}
		// Repeated after the finally, so field enabling and validationMap entries match the
		// checkboxes even if loading failed before the calls inside the try; running them twice is
		// harmless because they only set the same state.
		buttonStockSelected();
		buttonShelfLifeSelected();
	}

	public MTRBProduct getMProduct() {
		return MProduct;
	}

	public void setMProduct(MTRBProduct product) {
		MProduct = product;
	}
}
