/*
 * A JFace title-area dialog that logs a user into the client against the local database.
 * createDialogArea builds a four-column grid with user-name and password fields, a check box and a
 * register link, plus an extra notice row when the server-info value "mtbp.userstate" is "100".
 * Pressing Enter in a field or on the confirm button calls buttonPressed, which rejects empty
 * fields and then calls checkValid. checkValid looks up the employee and checks the salted
 * password. It then stores the employee, permissions and constants in InformationHelperUtil,
 * writes a login log and sets "mtbp.userstate" to "300". On success okPressed closes the dialog
 * with the OK code.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.ClientException;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.LayoutUtil;
import com.peldadex.mtbp.retail.client.common.util.MD5Salt;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBConstantMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBEmployeeMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEmployee;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LoginLocalDialog extends TitleAreaDialog {

	private Text userName;
	private Text password;
	private ActionButton okButton;
	private ActionButton cancelButton;
	private String messageInformation = "请输入用户名和密码登录系统";

	private Composite composite;
	/**
	 * Reused: it first lays out the notice row and is then replaced by the user-name field's data.
	 */
	private GridData layoutData;
	/**
	 * Read from server info each time the dialog area is built. Only "100" changes the layout.
	 */
	private String userState;

	/**
	 * Create the dialog
	 * 
	 * @param parentShell
	 */
	public LoginLocalDialog(Shell parentShell) {
		super(parentShell);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets
	 * .Shell)
	 */
	protected void configureShell(Shell newShell) {
		newShell.setText(PropertiesUtil.getString("LoginLocalDialog.shellText"));
		newShell.setSize(400, 300);
		newShell.setDefaultButton(okButton);
		super.configureShell(newShell);
		LayoutUtil.centerShell(Display.getCurrent(), newShell);

	}

	/**
	 * Create contents of the dialog
	 * 
	 * @param parent
	 */

	protected Control createContents(Composite parent) {
		// Must call the superclass first, because setTitle and setMessage need the title area it
		// builds. Returns parent instead of the superclass's control.
		super.createContents(parent);
		// Set the title
		setTitle(PropertiesUtil.getString("LoginLocalDialog.title"));
		// Set the message
		setMessage(messageInformation);
		return parent;
	}

	/**
	 * Creates the dialog's button bar contents.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// Both buttons share one GridData, so each gets a 71 by 31 size hint.
		okButton = new ActionButton(parent, "confirm");

		GridData layoutData = new GridData(512);
		layoutData.widthHint = 71;
		layoutData.heightHint = 31;
		okButton.setLayoutData(layoutData);

		cancelButton = new ActionButton(parent, "cancle");
		cancelButton.setLayoutData(layoutData);

		okButton.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				try {
				
					// Both the main Enter key and the keypad Enter key submit.
					if(e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR){
						buttonPressed(IDialogConstants.OK_ID);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			public void keyReleased(KeyEvent e) {
			}

		});
	}

	/**
	 * Create contents of the dialog
	 * 
	 * @param parent
	 */
	protected Control createDialogArea(Composite parent) {
		// Reads userState before building any rows, because both the margin and the notice row
		// depend on it.
		userState = PropertiesUtil
				.getServerInfoValue("mtbp.userstate");
		composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Every row fills exactly four cells. Examples: the notice spanning four, a label plus a
		// text spanning three, and the placeholder, check box, link and placeholder.
		GridLayout layout = new GridLayout(4,false);
		// The notice row takes vertical space, so the top and bottom margins shrink from 30 to 20
		// to make room for it.
		if("100".equals(userState)){
			layout.marginHeight = 20;
		}else{
			layout.marginHeight = 30;
		}
		layout.marginWidth = 50;
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 10;
		composite.setLayout( layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());
		
		// One shared listener makes Enter in either text field submit as OK.
		KeyListener keyListener = new KeyListener() {
			public void keyPressed(KeyEvent e) {
				try {
				
					if(e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR){
						buttonPressed(IDialogConstants.OK_ID);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			public void keyReleased(KeyEvent e) {
			}

		};
		if("100".equals(userState)){
			Label labelTemp = new Label(composite, SWT.NONE);
			layoutData = new GridData(512);
			layoutData.horizontalAlignment = SWT.LEFT;
			layoutData.horizontalSpan = 4;
			labelTemp.setLayoutData(layoutData);
			labelTemp.setText(PropertiesUtil.getString("LoginLocalDialog.unRegisterLabel"));
			labelTemp.setForeground(labelTemp.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
		}	
		
		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(128));
		label.setText(PropertiesUtil.getString("LoginLocalDialog.label_1"));
		label.setToolTipText(PropertiesUtil.getString("LoginLocalDialog.label_1TipText"));
		

		userName = new Text(composite, SWT.BORDER | SWT.LEFT);
		userName.addKeyListener(keyListener);

		layoutData = new GridData(512);
		layoutData.horizontalAlignment = SWT.LEFT;
		layoutData.horizontalSpan = 3;
		layoutData.widthHint = 200;
		
		userName.setLayoutData(layoutData);
		userName.setToolTipText(PropertiesUtil.getString("LoginLocalDialog.userNameTipText"));
		userName.setTextLimit(20);

		Label label1 = new Label(composite, SWT.NONE);
		label1.setLayoutData(new GridData(128));
		label1.setText(PropertiesUtil.getString("LoginLocalDialog.label_2"));
		label1.setToolTipText(PropertiesUtil.getString("LoginLocalDialog.label_2TipText"));
		
		

		password = new Text(composite, SWT.BORDER | SWT.LEFT);
		GridData passwordLayoutData = new GridData(512);
		passwordLayoutData.horizontalSpan = 3;
		passwordLayoutData.widthHint = 200;
		password.setLayoutData(passwordLayoutData);
		password.setEchoChar('*');
		password.addKeyListener(keyListener);
		password.setToolTipText(PropertiesUtil
				.getString("LoginLocalDialog.passwordTipText"));
		password.setTextLimit(20);

		// An empty placeholder cell moves the check box and link into columns two and three. The
		// label after the link fills column four.
		new Label(composite, SWT.NONE);

		Button btnCheckButton = new Button(composite, SWT.CHECK);
		GridData checkLayoutData = new GridData(128);
		checkLayoutData.horizontalAlignment = SWT.LEFT;
		checkLayoutData.horizontalSpan = 1;
		checkLayoutData.widthHint = 100;
		btnCheckButton.setLayoutData(checkLayoutData);
		btnCheckButton.setText(PropertiesUtil
				.getString("LoginLocalDialog.btnCheckButton"));

		Link registerLink = new Link(composite, SWT.NONE);
		registerLink.setText(PropertiesUtil.getString("LoginLocalDialog.registerLink"));
		// The link reuses the check box's GridData, so it gets the same left alignment and
		// 100-pixel width hint.
		registerLink.setLayoutData(checkLayoutData);
		registerLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Program.launch("http://douban.com/");
			}
		});

		new Label(composite, SWT.NONE);
		return parent;
	}

	/**
	 * For OK, checks the user name before the password. A verification exception shows the
	 * system-error message, a false result shows the credentials message, and only true calls
	 * okPressed, which closes the dialog. CANCEL_ID closes it through cancelPressed.
	 */
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
		
			if (userName.getText().equals("")) {
				setErrorMessage(PropertiesUtil.getString("LoginLocalDialog.userNameNotNullMessage"));
				return;
			}
			if (password.getText().equals("")) {
				setErrorMessage(PropertiesUtil.getString("LoginLocalDialog.passwordNotNullMessage"));
				return;
			}

			boolean checkValid = false;
			try {
				checkValid = checkValid();
			} catch (Exception e) {
				e.printStackTrace();
				setErrorMessage(PropertiesUtil.getString("mtbp.client.syserror"));
				return;
			}
			if (!checkValid) {
				setErrorMessage(PropertiesUtil.getString("LoginLocalDialog.userNameOrPasswordError"));
				return;
			} else {
				okPressed();
			}
		} else if (IDialogConstants.CANCEL_ID == buttonId) {
			cancelPressed();
		}
	}

	private void unregisteredManager() {

	}

	private void initialUserManager() {

	}

	/**
	 * Returns false for an unknown name or a wrong password. On success it stores the login state,
	 * logs the login and commits before returning true. Any exception, including one from a null
	 * login-info lookup, is rethrown as a ClientException that carries the system-error text.
	 */
	private boolean checkValid() throws ClientException{
		int result = 0;	

		SqlSession sqlSession = SessionFactoryHolder
			.getSessionFactory().openSession();
		try {
			MTRBEmployeeMapper employeeMapper = sqlSession
					.getMapper(MTRBEmployeeMapper.class);
			MTRBEmployee employee = employeeMapper.selectByLoginName(userName
					.getText());

			if (employee == null) {
				return false;
			}

			boolean validPassword = false;
			validPassword = MD5Salt.validPassword(password.getText(),
					employee.getLoginPassword());
			if (!validPassword) {
				return false;
			}else{

				// Unlike LockDialog.doLogin, there is no seller fallback and no shop selection
				// here.
				MTRBEmployee employeeInfo = employeeMapper
						.selectLoginInfo(employee.getUserId());
				
				MTRBConstantMapper constantMapper = sqlSession.getMapper(MTRBConstantMapper.class);
				List constantList = constantMapper.selectAll();
				
				// Global state is stored before the log insert, so it stays set even if the insert
				// or the commit then fails.
				InformationHelperUtil.setEmployee(employeeInfo, null, null);
				InformationHelperUtil.setResourceList(employeeInfo.getResourceList(), employeeInfo.getResourceTypeList(), employeeInfo.getServiceList(), employeeInfo.getServiceSubList(), employeeInfo.getSubServiceTypeList());
				InformationHelperUtil.setConstant(constantList);
				
				// 这里开始员工登陆的操作日志
				CommonService instance = CommonService.getInstance();
				instance.insertOperateLog(sqlSession,"用户登录",OperateLogType.LOGIN);
				sqlSession.commit();
				// Updated only after a successful commit.
				PropertiesUtil.setServerinfoValue("mtbp.userstate", "300");
				
			}

} catch (Exception e) {
			e.printStackTrace();	
			throw new ClientException(PropertiesUtil.getString("mtbp.client.syserror"));					
		} finally {
			// Runs on every path, including the early false returns.
			sqlSession.close();
		}
		
		
		return true;
	}	
}
