/*
 * Data-clearing dialog. The user re-enters the logged-in employee's password, checked with
 * MD5Salt.validPassword against the stored login password. Then every mapper named in the
 * InitialSettingDialog.delete property deletes the current business's rows. The confirm button
 * runs buttonPressed() then okButtonListen(), while Enter in the password field runs only
 * buttonPressed(). open() builds the widgets inside mainComposite, blocks in its own event loop
 * until the shell is disposed, and returns value, which cancel sets to null.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MD5Salt;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.BaseMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBEmployeeMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEmployee;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.sql.SQLException;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 说明：清除数据
 */
public class InitialSettingDialog extends BaseDialog {
	private Shell shell;
	private Display display;

	private Label label1;
	private Label label2;
	private Label passwdLabel;
	private Text passwdText;
	private ActionButton okButton;
	private ActionButton cancelButton;


	
	private String okMessage = "如果确实要清空数据，请输入管理员密码，点击【确认】。";
	private String cancelMessage = "如果不需要，请点击【取消】。";

	private Composite mainComposite;
	Composite composite;

	private String value;

	private static String MANAGERFLAG = "1";

	public InitialSettingDialog(Shell parentShell) {
		super(parentShell);
		display = Display.getCurrent();
		// 弹出框设置
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.NO_TRIM);// 去掉标题栏
		shell.setSize(465, 500);
		shell.setText(PropertiesUtil.getString("InitialSettingDialog.shellText"));
		Image image = ImageLoader.loadImage(InitialDialog.class,
				"/com/peldadex/mtbp/retail/client/icon/ic-app.png");
		shell.setImage(image);
		shell.setLocation((shell.getDisplay().getClientArea().width - shell
				.getBounds().width) / 2,
				(shell.getDisplay().getClientArea().height - shell.getBounds().height) / 2);
		shell.setDefaultButton(okButton);
	}

	public String open() {

		// 标题栏
		new ShellTitleBar(shell, PropertiesUtil
				.getString("InitialSettingDialog.shellText"));
		shell.setText(PropertiesUtil.getString("InitialSettingDialog.shellText"));

		mainComposite = new Composite(shell, SWT.NONE);
		mainComposite.setBounds(1, 30, 460, 220);
		mainComposite.setBackground(new Color(null, 234, 246, 253));

		createTextWidgets(mainComposite);
		createControlButtons(mainComposite);

		shell.pack();
		shell.open();

		Display display = shell.getDisplay();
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

	private void createTextWidgets(Composite mainComposite) {

		Label label = new Label(mainComposite, SWT.NONE);
		label.setText(PropertiesUtil
				.getString("InitialSettingDialog.section"));
		label.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
		label.setFont(ImageLoader.loadFont("宋体", 10, SWT.NONE));
		label.setBounds(10, 20, 80, 20);

		label1 = new Label(mainComposite, SWT.NONE);
		label1.setText(okMessage);
		label1.setBounds(30, 50, 440, 20);
		label1.setAlignment(SWT.CENTER);

		label2 = new Label(mainComposite, SWT.NONE);
		label2.setText(cancelMessage);
		label2.setBounds(20, 80, 290, 20);
		label2.setAlignment(SWT.CENTER);

		passwdLabel = new Label(mainComposite, SWT.NONE);
		passwdLabel.setText(PropertiesUtil.getString("InitialSettingDialog.passwdLabel"));
		passwdLabel.setBounds(76, 114, 50, 20);
		passwdLabel.setAlignment(SWT.CENTER);

		// Enter or keypad Enter in the password field runs the password check only; the deletion
		// itself starts from the confirm button.
		KeyListener keyListener = new KeyListener() {
			public void keyPressed(KeyEvent e) {
				try {
					if (e.keyCode == SWT.CR
							|| e.keyCode == SWT.KEYPAD_CR)
						buttonPressed();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			public void keyReleased(KeyEvent e) {

			}
		};

		passwdText = new Text(mainComposite, SWT.BORDER);
		passwdText.setBounds(126, 110, 180, 20);
		passwdText.setEchoChar('*');
		passwdText.setTextLimit(20);
		passwdText.addKeyListener(keyListener);
		passwdText.setToolTipText(PropertiesUtil
				.getString("InitialSettingDialog.passwdText"));

	}

	private void createControlButtons(Composite mainComposite) {
		// "确定"按钮
		okButton = new ActionButton(mainComposite, "define");
		okButton.setBounds(150, 170, 71, 31);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				try {
					// Deletion runs only after the password check passes; when it fails,
					// buttonPressed or checkValid has already shown its own message box.
					if (buttonPressed()) {
						okButtonListen();
					}
				} catch (Exception e1) {
					// 显示错误信息
					CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误", PropertiesUtil
										.getString("mtbp.client.syserror"));
					e1.printStackTrace();
				}
					
			}
		});

		// "取消"按钮
		cancelButton = new ActionButton(mainComposite, "cancle");
		cancelButton.setBounds(226, 170, 71, 31);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				value = null;
				shell.close();
			}
		});
		shell.setDefaultButton(okButton);

		Label dottedLinefLabe0 = new Label(shell, SWT.NONE);
		// Zero-width label reaching y = 255 (250 + 5), five pixels below the bottom of
		// mainComposite at 250 (30 + 220), so pack() keeps a margin under the panel.
		dottedLinefLabe0.setBounds(120, 250, 0, 5);
	}
	/*
	 * 点击确认按钮事件
	 */
	private Boolean okButtonListen() throws Exception {
		// Entries are '#'-separated simple class names resolved in the dao.mapping package. For
		// example, "A#B" deletes through mapping.A and then mapping.B, in that order.
		String[] properties = PropertiesUtil.getString("InitialSettingDialog.delete").split("#");
		int flag = 0;
		for (String className : properties) {
			// On failure deleteAll shows its own error and returns 0. The loop then moves on to
			// the next mapper, and the success message below still appears.
			flag += deleteAll(Class.forName("com.peldadex.mtbp.retail.client.dao.mapping." + className));
		}
		// 显示成功信息
		CommonUtil.showWarnMessage(SWT.ICON_INFORMATION | SWT.YES, "成功", PropertiesUtil
				.getString("mtbp.client.syssetting.opOK"));
		shell.close();
		return true;
	}

	/**
	 * Deletes the rows the mapper holds for the logged-in employee's business id. The class must
	 * be a mapper registered with the session and must implement BaseMapper. A failed cast or
	 * query is caught, rolled back, reported in a warning box and counted as 0.
	 */
	public <T> int deleteAll(Class<T> mapperClass) throws Exception {
		TransactionFactory tf = new JdbcTransactionFactory();
		SqlSession session = SessionFactoryHolder.getSessionFactory()
				.openSession();
		// The transaction wraps the session's own connection, so rollback and close act on the
		// connection the mapper uses.
		Transaction tran = tf.newTransaction(session.getConnection());
		int num = 0;
		try {
			BaseMapper bm = (BaseMapper) session.getMapper(mapperClass);
			num = bm
					.deleteAll(InformationHelperUtil.getEmployee().getBusinessId());
		} catch (Exception e) {
			tran.rollback();
			// 显示错误信息
			CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
			e.printStackTrace();
		} finally {
			tran.close();
		}
		return num;
	}

	/**
	 * Returns true only when the field is non-empty and checkValid accepts the password. Empty
	 * input shows a warning first, and a SQLException from checkValid counts as failure.
	 */
	protected boolean buttonPressed() {
		if (passwdText.getText().equals("")){
			CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("InitialSettingDialog.passwordCanNotNull"));
			return false;
		}
		boolean return_flag = false;
		try {
			return_flag = checkValid();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		if (return_flag) {
			return true;
		} else {
			return false;
		}
	}

	/* 检查管理员密码输入是否正确 */
	private boolean checkValid() throws SQLException {
		// Looks up the logged-in employee by user id and compares the typed text with the stored
		// login password. A missing employee row returns false with no message. A mismatch shows
		// the admin-password warning. Any other exception shows the system-error box and yields
		// false.
		boolean return_flag=false;
		SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
		Transaction tran = null;
		try {
			MTRBEmployeeMapper employeemap = session.getMapper(MTRBEmployeeMapper.class);
			MTRBEmployee employee = employeemap.selectByPrimaryKey(InformationHelperUtil.getEmployee().getUserId());
			if(employee == null){
				return false;
			}
			return_flag = MD5Salt.validPassword(passwdText.getText(), employee.getLoginPassword());
			if(return_flag){
				return return_flag;
			}else{
				CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("InitialSettingDialog.adminPasswordError"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 显示错误信息
			CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		} finally {
			// The session is closed on every path, including the early returns above.
			session.close();
		}
		return return_flag;
	}
}
