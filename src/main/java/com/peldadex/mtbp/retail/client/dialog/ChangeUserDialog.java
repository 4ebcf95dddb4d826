/*
 * Switches the signed-in user from a modal SWT dialog asking for a login name and password. open()
 * builds the shell content, blocks in its own event loop, then returns hasLogin. OK or Enter runs
 * buttonPressed(), which checks for empty fields and calls checkValid() under a busy cursor.
 * checkValid() runs doLogin(), which looks up the account, verifies the password and replaces the
 * global employee and current shop. Only on success does it run doAfterLogin(), which loads
 * resources and constants, logs the login and sets hasLogin; the returned codes decide which
 * message is shown or whether the dialog closes.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MD5Salt;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBConstantMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBEmployeeMapper;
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
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 快速换用户窗口.
 */
public class ChangeUserDialog  extends BaseDialog{

	private Text userNameText;
	private Text passwordText;
	private ActionButton okButton;
	private Button cancelButton;
	/**
	 * Used as the title of the error-message label in createDialogArea().
	 */
	private String changeUserMessage = "请输入用户名和密码切换用户";
	private Display display;
	/**
	 * Holds -1 until the first attempt, then the code doLogin() last returned.
	 */
	private int loginResult = -1;
	private Shell changeUserShell;
	/**错误消息文本*/
	private ErrorMessageLabel errorMsgLable;
	/**
	 * Value open() returns. It is set true at the end of doAfterLogin() and false by Cancel.
	 */
	private boolean hasLogin;
	/**
	 * Code from checkValid(), written in the busy-indicator runnable and read in buttonPressed().
	 * 0 means success, 2 means no bound shop, 3 selects the connection-error message, and 1 covers
	 * a bad name or password and any exception.
	 */
	int result = 0;
	private Composite parent;
	public ChangeUserDialog(Shell parent) {
		super(parent);
		display = Display.getCurrent();
		// NO_TRIM removes the native title bar in favor of ShellTitleBar, and APPLICATION_MODAL
		// blocks the application's other windows.
		changeUserShell = new Shell(getParent(), SWT.NO_TRIM | SWT.APPLICATION_MODAL);
		changeUserShell.setSize(380, 300);
		changeUserShell.setImage(ImageLoader.load(
				InitialDialog.class,
				"/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
		// Centered from the initial 380x300 size before pack(); for example, a 1920x1080 client
		// area gives (770, 390).
		changeUserShell.setLocation(
				(changeUserShell.getDisplay().getClientArea().width-changeUserShell.getBounds().width)/2,
				(changeUserShell.getDisplay().getClientArea().height-changeUserShell.getBounds().height)/2);
	}

	
	/**
	 * 打开快速换用户窗口
	 * 
	 * @return true表示快速换用户成功，false表示快速换用户失败.
	 */
	public boolean open() {
		ShellTitleBar titleBar = new ShellTitleBar(changeUserShell,PropertiesUtil.getString("ChangeUserDialog.shellText"));
		changeUserShell.setText(PropertiesUtil.getString("ChangeUserDialog.shellText"));
		
		parent = new Composite(changeUserShell, SWT.NONE);
		// Starts at y=30 below the custom title bar, so its bottom edge sits at y=293.
		parent.setBounds(1, 30, 376, 263);
		parent.setBackground(new Color(null,234,246,253));
		/*
		 * 创建登陆对话框的内容
		 */
		createDialogArea(parent);
		/*
		 * 创建按钮
		 */
		createControlButtons(parent);

		changeUserShell.pack();
		changeUserShell.open();
		
		Display display = changeUserShell.getDisplay();
		while (!changeUserShell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// Read only after the loop ends, once the shell has been closed.
		return hasLogin;
	}

	/**
	 * 创建“确定”和“取消”按钮
	 * @param buttonParent
	 */
	protected void createControlButtons(Composite buttonParent) {
		//确定按钮
		okButton = new ActionButton(buttonParent,"confirm");
		okButton.setBounds(110, 170, 71, 31);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					buttonPressed();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		// Enter on the focused OK button runs the same validation as a click; exceptions are
		// printed and the dialog stays open.
		okButton.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent event) {
				try {
					if(event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
						buttonPressed();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void keyReleased(KeyEvent arg0) {
			}
		});
		
		//取消按钮
		cancelButton = new ActionButton(buttonParent,"cancle");
		cancelButton.setBounds(210, 170, 71, 31);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancel marks the switch as failed before closing, so open() returns false.
				hasLogin = false;
				changeUserShell.close();
			}
		});
		
		changeUserShell.setDefaultButton(okButton);
		// Zero-width spacer reaching y=300, below the composite's bottom at y=293, so pack() keeps
		// the shell at least that tall.
		Label wrap = new Label(changeUserShell, SWT.NONE);
		wrap.setBounds(100, 170, 0, 130);
	}

	/**
	 * 创建对话框的内容
	 *
	 */
	protected void createDialogArea(Composite parent) {
		
		errorMsgLable = new ErrorMessageLabel(parent, SWT.NONE,4);
		errorMsgLable.getLabel().setBounds(120, 40, 200, 15);
		errorMsgLable.setTitle(changeUserMessage);
		Label userNameLabel = new Label(parent, SWT.NONE);
		userNameLabel.setBounds(60, 80, 50, 15);
		userNameLabel.setText(PropertiesUtil.getString("ChangeUserDialog.userNameLabel"));
		userNameLabel.setAlignment(SWT.RIGHT);
		//用户名录入框
		userNameText = new Text(parent, SWT.LEFT | SWT.BORDER);
		userNameText.setMessage(PropertiesUtil.getString("LoginDialog.userNameTipText"));
		userNameText.setBounds(110, 80, 213, 21);
		userNameText.setFocus();
		userNameText.setToolTipText(PropertiesUtil.getString("LoginDialog.userNameTipText"));
		// Both input fields accept at most 20 characters.
		userNameText.setTextLimit(20);
		
		Label passwordLabel = new Label(parent, SWT.NONE);
		passwordLabel.setText(PropertiesUtil.getString("ChangeUserDialog.passwordLabel"));
		passwordLabel.setBounds(60, 120, 50, 15);
		passwordLabel.setAlignment(SWT.RIGHT);
		//密码录入框
		passwordText = new Text(parent, SWT.LEFT | SWT.BORDER);
		passwordText.setBounds(110, 120, 213, 21);
		passwordText.setMessage(PropertiesUtil.getString("ChangeUserDialog.passwordText"));
		passwordText.setEchoChar('*');
		passwordText.setToolTipText(PropertiesUtil.getString("ChangeUserDialog.passwordText"));
		passwordText.setTextLimit(20);
	}

	/**
	 * 当用户点击“确定”按钮时，触发对用户名和密码的校验工作。
	 * 如果登陆成功，则关闭当前对话框。
	 * @throws Exception 
	 */
	protected void buttonPressed() throws Exception {
		errorMsgLable.setErrorMessage("");
		// The label is cleared first. Empty fields are rejected in order with focus moved to the
		// empty one, before any database work.
		if(userNameText.getText().equals("")) {
			errorMsgLable.setErrorMessage(PropertiesUtil.getString("ChangeUserDialog.userNameCanNotNull"));
			userNameText.setFocus();
			return;
		}
		if (passwordText.getText().equals("")) {
			errorMsgLable.setErrorMessage(PropertiesUtil.getString("ChangeUserDialog.passwordCanNotNull"));
			passwordText.setFocus();
			return;
		}
		//校验用户名和密码是否正确
		BusyIndicator.showWhile(display, new Runnable() {
			public void run() {
				try {
					// Runs synchronously on the UI thread under a busy cursor. An exception is
					// treated like a wrong name or password.
					result = checkValid();
				} catch (Exception e) {
					e.printStackTrace();
					result = 1;
				}
			}
		});
		// Each nonzero code shows its own message and keeps the dialog open for another try.
		if(result == 1) {
			errorMsgLable.setErrorMessage(PropertiesUtil.getString("ChangeUserDialog.userNameOrPasswordError"));
			return;
		}else if(result==2){
			errorMsgLable.setErrorMessage(PropertiesUtil.getString("ChangeUserDialog.mustBindAShop"));
			return;
		}else if(result==3){
			errorMsgLable.setErrorMessage(PropertiesUtil.getString("mtbp.client.connect.error"));
			return;
		}
		// Reached only for 0, after doAfterLogin() has set hasLogin true, so open() returns true.
		changeUserShell.close();
	}

	private void unregisteredManager() {
		
	}

	private void initialUserManager() {
		
	}

	/**
	 * 校验用户名和密码是否存在.如果存在，则从数据生成环境变量信息
	 * @return 0 代表校验成功；否则为登录结果
	 * @throws SQLException 
	 */
	private int checkValid() throws SQLException {
		int status = 0;
		/*
		 * 执行登录
		 */
		loginResult = doLogin(userNameText.getText(),passwordText.getText(),"");

		// doAfterLogin() reads the employee that doLogin() just stored, so it runs only after a 0.
		if (loginResult != 0) {
			return loginResult;
		} else {
			doAfterLogin();
		};
		return status;
	}

	/**执行登录（获取登录账号验证成功后的一些信息）
	 * @param loginName 登录名
	 * @param inputPassword 输入密码
	 * @param loginType 登录类型：auto、normal
	 * @return 0 代表登录成功；1 代表登录失败
	 */
	public int doLogin(String loginName, String inputPassword ,String loginType) {
		SqlSession session = null;
		try {
			// The session is closed in finally on every path, including the early returns.
			session = SessionFactoryHolder.getSessionFactory().openSession();
			MTRBEmployeeMapper mapper = session.getMapper(MTRBEmployeeMapper.class);
			MTRBEmployee employee = mapper.selectByLoginName(loginName);
			if (employee == null) {// 账号不存在
				return 1;
			} else {
				int flag = 0;
				// With loginType auto, the input is compared directly with the stored password
				// value. Any other type, including the empty string passed by checkValid(), goes
				// through MD5Salt.validPassword against the salted hash.
				if("auto".equals(loginType) && inputPassword.equals(employee.getLoginPassword())) {
					flag = 1;
				}else{
					flag = MD5Salt.validPassword(inputPassword, employee.getLoginPassword())?1:0;
				}
				
				if (flag==1) {// 账号存在并密码验证成功
					// Reloads the employee with login details such as the shop list and resource
					// lists, which doAfterLogin() later reads.
					employee = mapper.selectLoginInfo(employee.getUserId());
					// With no bound shop, 2 is returned so the caller shows the bind-shop message.
					if(employee.getShopList()==null || employee.getShopList().size()==0) {//没有绑定店铺
						return 2;
					}
					// Only the first bound shop becomes current; an employee bound to two shops
					// gets the one at index 0.
					MTRBShop shop = employee.getShopList().get(0);
					//设置员工信息和店铺信息
					InformationHelperUtil.setEmployee(employee,null,null);
					InformationHelperUtil.setCurrentShop(shop);
					return 0;
				} else {// 密码验证未通过
					return 1;
				}
			}
		} catch (Exception e) {
			// Any exception shows a system-error box and is reported as 1, the same code as a
			// wrong password.
			e.printStackTrace();
			CommonUtil.showWarnMessage(1,"错误",PropertiesUtil.getString("mtbp.client.syserror"));
			return 1;
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	
	/**登录成功后需要做的几件事情
	 * <p>1.获取当前登录的员工的资源列表信息（左侧菜单列表）</p>
	 * <p>2.获取销售单据、货品、操作类型等枚举变量值</p>
	 * <p>3.插入登录日志记录</p>
	 * 
	 */
	@SuppressWarnings("rawtypes")
	public void doAfterLogin() {
		SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
		MTRBConstantMapper mapper = session.getMapper(MTRBConstantMapper.class);
		// selectAll() returns a raw List, hence the rawtypes suppression on this method.
		List consentList = mapper.selectAll();
		//设置资源信息（左侧菜单列表、右侧功能按钮列表、权限信息和角色列表）
		InformationHelperUtil.setResourceList(InformationHelperUtil.getEmployee().getResourceList(), InformationHelperUtil.getEmployee().getResourceTypeList(), InformationHelperUtil.getEmployee().getServiceList(), InformationHelperUtil.getEmployee().getServiceSubList(), InformationHelperUtil.getEmployee().getSubServiceTypeList());
		//设置变量常量信息（订单变量信息enum）
		InformationHelperUtil.setConstant(consentList);
		//记录操作日志
		CommonService commonService = CommonService.getInstance();
		TransactionFactory transactionFactory = new JdbcTransactionFactory();
		// The session's connection is wrapped in a transaction only for the log insert. A failure
		// there rolls back and shows a warning, but does not stop the login.
		Transaction transaction = transactionFactory.newTransaction(session.getConnection());
		try {
			commonService.insertOperateLog(session, "用户登录", OperateLogType.LOGIN);
		} catch (Exception e) {
			if(transaction != null){
				try{transaction.rollback();}catch (SQLException e1) {e1.printStackTrace();}
			}
			e.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误",PropertiesUtil.getString("mtbp.client.syserror"));
		} finally {
			try{
				if(transaction != null) {transaction.close();}
			}catch (SQLException e) {e.printStackTrace();}
		}
		// Set even when the log insert failed, because the catch block does not return.
		hasLogin = true;
	}
}
