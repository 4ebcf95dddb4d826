/*
 * Lets the logged-in employee replace their password from a modal SWT dialog with no native
 * border. The constructor creates and centers the shell. open() builds the title bar, fields and
 * buttons, then runs its own event loop until the shell is disposed, so it blocks the caller. OK
 * or Enter runs buttonPressed(), which checks the three fields in order and then calls
 * doChangePassword() under a busy cursor. That method verifies the old password against the stored
 * salted hash, writes the new hash and an operation log, and updates the in-memory employee; the
 * shell closes only when it reports 1.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MD5Salt;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBEmployeeMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEmployee;
import com.peldadex.mtbp.retail.client.widgets.ErrorMessageLabel;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.sql.SQLException;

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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 修改密码的对话框
 */
public class ChangePasswordDialog extends BaseDialog {

	/**
	 * 旧密码文本录入框
	 */
	@MTBPClientValidator(value = "oldPasswordText,原密码,required", input = "oldPasswordText", display = "icon")
	private Text oldPasswordText;

	/**
	 * 新密码文本录入框
	 */
	@MTBPClientValidator(value = "newPasswordText,新密码,required", input = "newPasswordText", display = "icon")
	private Text newPasswordText;

	/**
	 * 确认密码文本录入框
	 */
	@MTBPClientValidator(value = "confirmPasswordText,确认密码,required", input = "confirmPasswordText", display = "icon")
	private Text confirmPasswordText;

	/**
	 * 确定按钮
	 */
	private ActionButton okButton;

	/**
	 * 取消按钮
	 */
	private Button cancelButton;

	/**
	 * 布局
	 */
	private GridData layoutData;

	private Display display;

	private Shell shell;

	private Composite mainComposite;
	
	/**错误消息文本*/
	private ErrorMessageLabel errorMsgLable;

	/**
	 * Outcome of the last doChangePassword() call. It is written inside the busy-indicator
	 * runnable and read right after it: 1 closes the dialog, and 0 leaves it open with the error
	 * already shown.
	 */
	int result = 0;

	public ChangePasswordDialog(Shell parent) {
		super(parent);
		display = Display.getCurrent();
		// NO_TRIM drops the native title bar, which the ShellTitleBar built in open() replaces.
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// up.
		shell = new Shell(getParent(), SWT.NO_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(380, 380);
		shell.setImage(ImageLoader.load(
				InitialDialog.class,
				"/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
		// Centers using the initial 380x380 size, because pack() only runs later in open(); for
		// example, a 1920x1080 client area gives location (770, 350).
		shell.setLocation(
				(shell.getDisplay().getClientArea().width- shell.getBounds().width)/2,
				(shell.getDisplay().getClientArea().height-shell.getBounds().height)/2);
	}

	public void open() {
		
		ShellTitleBar titleBar = new ShellTitleBar(shell,PropertiesUtil.getString("ChangePasswordDialog.shellText"));
		shell.setText(PropertiesUtil.getString("ChangePasswordDialog.shellText"));
		mainComposite = new Composite(shell, SWT.NONE);
		// Starts at y=30 to leave room for the custom title bar above it. Every field and button
		// inside is placed by absolute bounds.
		mainComposite.setBounds(1, 30, 377, 300);
		mainComposite.setBackground(new Color(null,234,246,253));
		/*
		 * 创建对话框的内容
		 */
		createDialogArea();
		/*
		 * 创建按钮
		 */
		createControlButtons();

		// With no layout set, pack() sizes the shell to the bounding box of its children's bounds,
		// which is why the zero-width spacer label added in createControlButtons() matters.
		shell.pack();
		shell.open();
		
		Display display = shell.getDisplay();
		// Local event loop: open() does not return until the shell is disposed, either by Cancel
		// or by a successful change.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * 创建“确定”和“取消”按钮
	 */
	protected void createControlButtons() {
		okButton = new ActionButton(mainComposite,"define");
		okButton.setBounds(110, 210, 71, 31);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					buttonPressed();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		// Enter on the focused OK button runs the same path as a click. Both handlers catch and
		// print any exception, so the dialog stays open.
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
		
		ActionButton closeButton = new ActionButton(mainComposite,"cancle");
		closeButton.setBounds(210, 210, 71, 31);
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		
		// Default button, so Enter typed in a text field also triggers OK.
		shell.setDefaultButton(okButton);
		// Invisible spacer whose bottom edge at y=333 lies below the composite's bottom at y=330,
		// so pack() keeps the shell tall enough to show the whole composite.
		Label wrap = new Label(shell, SWT.NONE);
		wrap.setBounds(120, 328, 0, 5);
	}
	/**
	 * 创建对话框的内容
	 *
	 */
	protected void createDialogArea() {
		/**错误消息文本*/
		errorMsgLable = new ErrorMessageLabel(mainComposite, SWT.NONE,20);
		// The title embeds the current login name taken from the globally held employee.
		errorMsgLable.setTitle(new StringBuilder("修改用户（").append(InformationHelperUtil.getEmployee().getLoginName()).append("）密码").toString());
		errorMsgLable.getLabel().setBounds(120, 40, 200, 20);
		//原密码
		Label oldLabel = new Label(mainComposite, SWT.NONE);
		oldLabel.setText(PropertiesUtil.getString("ChangePasswordDialog.oldPasswordLabel"));
		oldLabel.setBounds(40, 80, 60, 20);
		
		oldPasswordText = new Text(mainComposite, SWT.LEFT | SWT.BORDER);
		oldPasswordText.setBounds(100, 80, 213, 21);
		oldPasswordText.setEchoChar('*');
		oldPasswordText.setFocus();
		oldLabel.setAlignment(SWT.RIGHT);
		//新密码
		Label newLabel = new Label(mainComposite, SWT.NONE);
		newLabel.setText(PropertiesUtil.getString("ChangePasswordDialog.newPasswordLabel"));
		newLabel.setBounds(40, 120, 60, 20);
		newPasswordText = new Text(mainComposite, SWT.LEFT | SWT.BORDER);
		newPasswordText.setBounds(100, 120, 213, 21);
		newPasswordText.setEchoChar('*');
		newLabel.setAlignment(SWT.RIGHT);
		//再次输入密码
		Label confirmLabel = new Label(mainComposite, SWT.NONE);
		confirmLabel.setText(PropertiesUtil.getString("ChangePasswordDialog.confirmPasswordLabel"));
		confirmLabel.setBounds(40, 160, 60, 20);
		confirmPasswordText = new Text(mainComposite, SWT.LEFT | SWT.BORDER);
		confirmPasswordText.setBounds(100, 160, 213, 21);
		confirmPasswordText.setEchoChar('*');
		confirmLabel.setAlignment(SWT.RIGHT);
	}

	/**
	 * 当用户点击“确定”按钮时，校验录入的密码并执行修改。
	 * 如果修改成功，则关闭当前对话框。
	 * @throws Exception 
	 */
	protected void buttonPressed() throws Exception {
		//如果旧密码为空
		errorMsgLable.setErrorMessage("");
		// The error label was cleared just above so an old message does not linger. The checks run
		// in this order and stop at the first failure, moving focus to the field to fix.
		if(oldPasswordText.getText().equals("")) {
			errorMsgLable.setErrorMessage(PropertiesUtil.getString("ChangePasswordDialog.errorMsgOldPasswordUnableNull"));
			oldPasswordText.setFocus();
			return;
		}
		
		//如果新密码为空
		if (newPasswordText.getText().equals("")) {
			errorMsgLable.setErrorMessage(PropertiesUtil.getString("ChangePasswordDialog.errorMsgNewPasswordUnableNull"));
			newPasswordText.setFocus();
			return;
		}
		//如果确认密码为空
		if(confirmPasswordText.getText().equals("")) {
			errorMsgLable.setErrorMessage(PropertiesUtil.getString("ChangePasswordDialog.errorMsgConfirmPasswordUnableNull"));
			confirmPasswordText.setFocus();
			return;
		}
		//如果前后输入的密码不一致 
		if(!confirmPasswordText.getText().equals(newPasswordText.getText())) {
			// Only equality of the new and confirm entries is checked here. Whether the old
			// password is correct is decided later against the database.
			errorMsgLable.setErrorMessage(PropertiesUtil.getString("ChangePasswordDialog.passwordDisaccord"));
			confirmPasswordText.setFocus();
			return;
		}
		
		//执行密码修改
		BusyIndicator.showWhile(display, new Runnable() {
			public void run() {
				try {
					// BusyIndicator.showWhile runs this runnable synchronously on the UI thread,
					// so result is set before the check below; any exception counts as failure.
					result = doChangePassword();
				} catch (Exception e) {
					e.printStackTrace();
					result = 0;
				}
			}
		});
		//如果修改失败
		if(result == 0)
		{
			// No message is set here because doChangePassword() has already filled the error label
			// or shown a warning box.
			return;
		}
		else {							
			shell.close();			
		}
	}

	/**
	 * 做具体的修改密码的业务处理
	 * @return 0表示业务操作失败；1表示业务操作成功.
	 * @throws SQLException
	 */
	private int doChangePassword() throws SQLException {
		MTRBEmployee employee = new MTRBEmployee();
		int status = 1;
		TransactionFactory transactionFactory = new JdbcTransactionFactory();
		Transaction transaction = null;
		// One session serves both the lookup and the update. Its JDBC connection is wrapped in a
		// transaction so a failure can be rolled back and the connection closed in finally.
		SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
		transaction = transactionFactory.newTransaction(session.getConnection());
		try {
			MTRBEmployeeMapper mapper = session.getMapper(MTRBEmployeeMapper.class);
			// Reloads the row by the logged-in user's ID, so the old password is checked against
			// the stored value rather than the cached employee.
			MTRBEmployee user = mapper.selectByPrimaryKey(InformationHelperUtil.getEmployee().getUserId());
			if(user == null) {
				errorMsgLable.setErrorMessage(PropertiesUtil.getString("ChangePasswordDialog.modifyPasswordFail"));
				status = 0;
			} else if (!MD5Salt.validPassword(oldPasswordText.getText(), user.getLoginPassword())) {
				// MD5Salt.validPassword compares the typed old password with the stored salted
				// hash. A mismatch sets status 0 and writes nothing.
				errorMsgLable.setErrorMessage(PropertiesUtil.getString("ChangePasswordDialog.oldPasswordError"));
				status = 0;
			} else {
				// employee is a fresh object holding what setUpdateData() sets plus the user ID
				// and the new salted hash, and it is passed to the selective update by primary
				// key.
				employee.setUpdateData();
				employee.setUserId(InformationHelperUtil.getEmployee().getUserId());
				employee.setLoginPassword(MD5Salt.getEncryptedPwd(newPasswordText.getText()));
				// After the update, an operation log is written in the same session. The cached
				// employee's password is then replaced with the new hash so it matches the
				// database.
				mapper.updateByPrimaryKeySelective(employee);
				//记录操作日志
				CommonService.getInstance().insertOperateLog(session, new StringBuilder("用户（登录名：").append(InformationHelperUtil.getEmployee().getLoginName()).append("；ID：")
						.append(InformationHelperUtil.getEmployee().getUserId()).append("）").append("进行密码修改操作！").toString(), OperateLogType.CHANGE_PASSWORD);
				//修改当前登陆对象中的密码
				InformationHelperUtil.getEmployee().setLoginPassword(employee.getLoginPassword());
			}
		} catch (Exception e) {
			// Any exception, including one from the log insert, rolls back, shows a generic
			// system-error warning and returns 0.
			transaction.rollback();
			e.printStackTrace();
			CommonUtil.showWarnMessage(1,"错误",PropertiesUtil.getString("mtbp.client.syserror"));
			return 0;
		} finally {
			// Runs on every path, including the early return in the catch block.
			transaction.close();
		}
		return status;
	}
}
