/*
 * Shows a borderless modal window that asks for a user name and password, either to unlock the
 * client or, when opened with the type "changeUser", to switch to another user. open() builds the
 * widgets, runs its own event loop until the window is disposed, and then returns whether a login
 * succeeded. The confirm button runs buttonPressed, which rejects empty fields and then calls
 * checkValid under a busy cursor. checkValid calls doLogin to verify the employee and pick the
 * shop, and only after that succeeds does it call doAfterLogin to load permissions and constants
 * and write the login log. Login state is handed on through InformationHelperUtil, and the outcome
 * code through the result field.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MD5Salt;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBConstantMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBEmployeeMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSellerMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEmployee;
import com.peldadex.mtbp.retail.client.dao.model.MTRBShop;
import com.peldadex.mtbp.retail.client.widgets.ErrorMessageLabel;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.sql.SQLException;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LockDialog {

	private Text userNameText;
	private Text passwordText;
	private Button okButton;
	private String loginMessage = "请输入用户名和密码解锁";
	private String changeUserMessage = "请输入用户名和密码切换用户";
	private GridData layoutData;
	private Display display;
	/**
	 * Last code returned by doLogin: 0 on success and 1 on any failure. It holds -1 until the
	 * first attempt.
	 */
	private int loginResult = -1;
	/**
	 * Only the value "changeUser" changes behavior: it swaps the hint text, adds a cancel button
	 * and adds the forgotten-password link. Any other value, null included, gives the plain unlock
	 * form.
	 */
	private String openType;
	private Shell shell;
	private Composite mainComposite;
	private ErrorMessageLabel errorMsgLable;

	/**
	 * Set to true only at the end of doAfterLogin and returned by open(), so a window closed any
	 * other way returns false.
	 */
	private boolean hasLogin;

	/**
	 * Written inside the BusyIndicator runnable and read right after it in buttonPressed. It is a
	 * field because an anonymous Runnable cannot assign a local variable. Codes: 1 is bad
	 * credentials or an error, 2 is no shop, 3 is a connection error, and any other value closes
	 * the window.
	 */
	int result = 0;

	public LockDialog(String openType, Shell shell) {
		display = Display.getCurrent();
		// With no trim the shell has no native title bar or border, so open() adds a ShellTitleBar
		// to it.
		this.shell = new Shell(SWT.APPLICATION_MODAL | SWT.NO_TRIM);
		this.shell.setSize(330, 320);
		this.shell.setImage(com.peldadex.mtbp.retail.client.common.ImageLoader.load(
				InitialDialog.class,
				"/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
		// Centers on the display's client area, for example ((1920 - 330) / 2, (1080 - 320) / 2) =
		// (795, 380).
		this.shell
				.setLocation(
						(this.shell.getDisplay().getClientArea().width - this.shell
								.getBounds().width) / 2,
						(this.shell.getDisplay().getClientArea().height - this.shell
								.getBounds().height) / 2);
		this.shell.setDefaultButton(this.okButton);
		this.openType = openType;
	}

	/**
	 * Blocks the caller while it dispatches events until the shell is disposed. Shell.close()
	 * disposes the shell, so a successful buttonPressed or the cancel button ends the loop.
	 */
	public boolean open() {
		new ShellTitleBar(this.shell, true,PropertiesUtil.getString("LockDialog.shellText"));
		mainComposite = new Composite(this.shell, SWT.NONE);
		mainComposite.setBounds(1, 30, 327, 250);
		mainComposite.setBackground(new Color(null, 234, 246, 253));
		createDialogArea();
		createControlButtons();
		shell.pack();
		shell.open();
		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return this.hasLogin;
	}

	protected void createControlButtons() {
		// Unlock mode has a single login button. Change-user mode has confirm and cancel buttons
		// placed lower, at y 190, below the forgotten-password link at y 160.
		if (!"changeUser".equals(openType)) {
			okButton = new ActionButton(mainComposite, "login");
			okButton.setBounds(125, 170, 71, 31);
		} else {
			okButton = new ActionButton(mainComposite, "define");
			okButton.setBounds(90, 190, 71, 31);
			ActionButton cacleButton = new ActionButton(mainComposite, "cancle");
			cacleButton.setBounds(190, 190, 71, 31);
			cacleButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					LockDialog.this.shell.close();
				}
			});
		}
		// Exceptions from buttonPressed are only printed, so the window stays open with whatever
		// message buttonPressed had already set.
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					buttonPressed();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		});
		// Makes Enter inside either text field press the confirm button.
		shell.setDefaultButton(okButton);
		// pack() sizes this layout-less shell from its children's bounds. This zero-width label
		// ends at y 285, which is 5 pixels below the main composite's bottom at 30 + 250 = 280, so
		// it adds a bottom margin.
		Label labelTemp = new Label(shell, SWT.NONE);
		labelTemp.setBounds(60, 280, 0, 5);
	}

	protected void createDialogArea() {
		
		// The label shows the hint text until setErrorMessage puts an error in its place.
		errorMsgLable = new ErrorMessageLabel(mainComposite,SWT.CENTER, 120);
		errorMsgLable.getControl().setBounds(70, 40, 200, 20);
		if (!"changeUser".equals(openType)) {
			errorMsgLable.setHintMessage(loginMessage);
		} else {
			errorMsgLable.setHintMessage(changeUserMessage);
		}
		Label userNameLabel = new Label(mainComposite, SWT.NONE);
		userNameLabel.setText(PropertiesUtil.getString("LockDialog.userNameLabel"));
		userNameLabel.setBounds(40, 80, 60, 20);
		userNameLabel.setAlignment(SWT.RIGHT);
		userNameLabel.setToolTipText(PropertiesUtil.getString("LockDialog.importUserNameLabel"));

		userNameText = new Text(mainComposite,SWT.BORDER | SWT.LEFT);
		userNameText.setBounds(100, 80, 160, 21);
		userNameText.setFocus();
		userNameText.setToolTipText(PropertiesUtil.getString("LockDialog.userNameTipText"));
		// Input is capped at 20 characters; the password field uses the same cap.
		userNameText.setTextLimit(20);
		
		CLabel userNameValidationLabel = new CLabel(mainComposite, SWT.NONE);
		userNameValidationLabel.setBounds(260, 80, 100, 21);
		// Registers the label in QuickValidation's static validationLabels under the field's name,
		// so validation code can find it by that key.
		QuickValidation.validationLabels.put("userNameText",
				userNameValidationLabel);

		Label passwordLabel = new Label(mainComposite, SWT.NONE);
		passwordLabel.setBounds(40, 120, 60, 20);
		passwordLabel.setAlignment(SWT.RIGHT);
		passwordLabel.setText(PropertiesUtil.getString("LockDialog.passwordLabel"));
		passwordLabel.setToolTipText(PropertiesUtil.getString("LockDialog.importPasswordText"));

		passwordText = new Text(mainComposite,SWT.BORDER | SWT.LEFT);
		passwordText.setBounds(100, 120, 160, 21);
		passwordText.setEchoChar('*');
		passwordText.setToolTipText(PropertiesUtil.getString("LockDialog.importPasswordText"));
		passwordText.setTextLimit(20);
		
		

		CLabel passwordValidationLabel = new CLabel(mainComposite, SWT.NONE);
		passwordValidationLabel.setBounds(260, 120, 100, 21);
		QuickValidation.validationLabels.put("passwordText",
				passwordValidationLabel);

		// The forgotten-password link opens an external page in the system browser and appears
		// only in change-user mode.
		if ("changeUser".equals(openType)) {

			new Label(mainComposite, SWT.NONE);
			Link forgotPassLinks = new Link(mainComposite, SWT.NONE);
			forgotPassLinks.setText(PropertiesUtil.getString("LockDialog.forgetPasswordLink"));
			forgotPassLinks.setBounds(150, 160, 70, 21);
			forgotPassLinks.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Program.launch("http://douban.com/");
				}
			});
		}
	}

	/**
	 * Clears the last error, then checks the user name before the password and focuses whichever
	 * field is empty. For example, a blank name with a filled password shows only the user-name
	 * message.
	 */
	protected void buttonPressed() throws Exception {
		errorMsgLable.setErrorMessage("");
		if (userNameText.getText().equals("")) {
			errorMsgLable.setErrorMessage(PropertiesUtil.getString("LockDialog.userNameCanNotNull"));
			userNameText.setFocus();
			return;
		}
		if (passwordText.getText().equals("")) {
			errorMsgLable.setErrorMessage(PropertiesUtil.getString("LockDialog.passwordCanNotNull"));
			passwordText.setFocus();
			return;
		}

		// showWhile runs the runnable on the calling UI thread with a wait cursor, so the window
		// does not respond during the database work. Any exception is counted as result 1.
		BusyIndicator.showWhile(display, new Runnable() {
			public void run() {
				try {
					result = checkValid();
				} catch (Exception e) {
					e.printStackTrace();
					result = 1;
				}
			}
		});
		// Each error code leaves the window open so the user can retry.
		if (result == 1) {
			errorMsgLable.setErrorMessage(PropertiesUtil.getString("LockDialog.userNameOrPasswordError"));
			return;
		} else if (result == 2) {
			errorMsgLable.setErrorMessage(PropertiesUtil.getString("LockDialog.mustBindAShop"));
			return;
		} 
		else if (result == 3) {
			errorMsgLable.setErrorMessage(PropertiesUtil.getString("mtbp.client.connect.error"));
			return;
		}
		else {
			shell.close();
		}
	}

	private void unregisteredManager() {
	}

	private void initialUserManager() {
	}

	/**
	 * Passes an empty login type, so doLogin always uses the salted-hash check here. A nonzero
	 * code returns before doAfterLogin, which leaves hasLogin false.
	 */
	private int checkValid() throws SQLException{

		PropertiesUtil.getServerInfoValue("mtbp.userstate");  
		int result = 0;
		loginResult = doLogin(userNameText.getText(),
				passwordText.getText(), "");
		if(loginResult!=0){
			return loginResult;
		}
		doAfterLogin();
		return result;
	}

	/**
	 * Returns 0 after storing the employee and current shop in InformationHelperUtil. It returns 1
	 * for an unknown name, a wrong password, no shop, or any exception, and the last two cases
	 * also pop up an error dialog. With loginType "auto" the given password is compared directly
	 * with the stored value; any other type goes through MD5Salt.validPassword.
	 */
	public int doLogin(String userName, String password, String loginType) {
		SqlSession session = null;
		try {
			// 验证账号、密码、门店
			session = SessionFactoryHolder.getSessionFactory()
					.openSession();
			MTRBEmployeeMapper employeeMapper = session
					.getMapper(MTRBEmployeeMapper.class);
			MTRBEmployee employee = employeeMapper.selectByLoginName(userName);
			if (employee == null) {
				return 1;
			}

			boolean validPassword = false;
			if ("auto".equals(loginType)
					&& password.equals(employee.getLoginPassword())) {
				validPassword = true;
			} else {
				validPassword = MD5Salt.validPassword(password,
						employee.getLoginPassword());
			}

			if (!validPassword) {
				return 1;
			}
			MTRBEmployee employeeInfo = employeeMapper.selectLoginInfo(employee
					.getUserId());
			// When no employee login info exists, the seller's login info for the same user id is
			// stored in InformationHelperUtil and read back as the employee, so the shop check
			// below applies to it too.
			if (employeeInfo == null) {
				// 店主（商户）：与 LoginDialog 相同，商户的登录信息作为当前员工
				InformationHelperUtil.setEmployee(null, session.getMapper(MTRBSellerMapper.class).selectLoginInfo(employee.getUserId()), null);
				employeeInfo = InformationHelperUtil.getEmployee();
			}
			// 查询员工所属门店
			if (employeeInfo.getShopList() == null
					|| employeeInfo.getShopList().size() == 0) {
				CommonUtil
						.showWarnMessage(SWT.ICON_ERROR,
								"错误",
								PropertiesUtil.getString("mtbp.client.syserror"));
				return 1;
			} else {
				// Only the first shop is used: for a list [A, B], A becomes the current shop.
				MTRBShop shop = employeeInfo.getShopList().get(0);
				InformationHelperUtil.setEmployee(employeeInfo, null, null);
				InformationHelperUtil.setCurrentShop(shop);
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showWarnMessage(SWT.ICON_ERROR,
					"错误",
					PropertiesUtil.getString("mtbp.client.syserror"));
			return 1;
		} finally {
			// Runs on every return path, so the session is closed after success, after each return
			// of 1, and after exceptions.
			if (session != null) {
				session.close();
			}
		}

		return 0;
	}

	/**
	 * Needs a successful doLogin first, because it reads the employee back from
	 * InformationHelperUtil.
	 */
	public void doAfterLogin() {
		SqlSession session = SessionFactoryHolder.getSessionFactory()
				.openSession();
		MTRBConstantMapper constantMapper = session
				.getMapper(MTRBConstantMapper.class);
		List constantList = constantMapper.selectAll();

		InformationHelperUtil.setResourceList(InformationHelperUtil.getEmployee().getResourceList(), InformationHelperUtil.getEmployee().getResourceTypeList(), InformationHelperUtil.getEmployee().getServiceList(),InformationHelperUtil.getEmployee().getServiceSubList(), InformationHelperUtil.getEmployee().getSubServiceTypeList());
		InformationHelperUtil.setConstant(constantList);
		CommonService instance = CommonService.getInstance();
		
		TransactionFactory transactionFactory = new JdbcTransactionFactory();   
		// The log insert is committed through a JDBC transaction that wraps the session's own
		// connection, and it is rolled back if the insert or the commit throws.
		Transaction transaction = transactionFactory.newTransaction(session.getConnection());
		try {
			instance.insertOperateLog(session,"用户登录", OperateLogType.LOGIN);	
			transaction.commit();
		}catch (Exception e) {
			if(transaction != null){
				try{
					transaction.rollback();
				}catch (SQLException e2) {
					e2.printStackTrace();
				}
			}
			e.printStackTrace();
			CommonUtil
					.showWarnMessage(SWT.ICON_ERROR | SWT.YES,
							"错误",
							PropertiesUtil.getString("mtbp.client.syserror"));
		}finally{
			try{
				if(transaction != null){
					transaction.close();
				}
			}catch (SQLException e) {
				e.printStackTrace();
			}
			
		}
		
		// Reached even when the log insert failed, because the catch above shows an error but does
		// not return.
		hasLogin = true;
	}

}
