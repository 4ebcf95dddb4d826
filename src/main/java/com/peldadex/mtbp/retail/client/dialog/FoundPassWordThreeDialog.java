/*
 * Third step of password recovery: a modal window without a title bar asks for a new password
 * twice. When both entries are non-blank and equal, it changes the password for loginName on the
 * server over Hessian, then stores an MD5Salt-encrypted copy in the local seller table. Callers
 * construct it with a parent shell and call setLoginName before the user confirms. open() blocks
 * in its own event loop until the shell is disposed, then returns the ok field, which only the
 * confirm path sets to "ok".
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.hessian.service.HessianService;
import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.MD5Salt;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSellerMapper;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.rpc.HessianProxyFactory;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FoundPassWordThreeDialog extends BaseDialog {
	private Shell foundPassWordThreeDialog;
	private String identifyingCode;
	private Display display = Display.getCurrent();
	private Button okButton2;
	private Button cancelButton2;
	/**
	 * The input name text2 matches the key under which createPartControl registers textCLabel2 in
	 * QuickValidation.errorLabels.
	 */
	@MTBPClientValidator(value ="text2,密码,required", input = "text2", display = "icon")
	private Text text2;
	private CLabel textCLabel2;
	@MTBPClientValidator(value ="text3,密码确认,required", input = "text3", display = "icon")
	private Text text3;
	// 用于存放客户端校验的错误信息显示控件
	private CLabel textCLabel3;
	/**
	 * Result handed back by open(); set to "ok" only after both the remote and local updates have
	 * run.
	 */
	private String ok;
	/**
	 * Account whose password is changed both remotely and locally; neither path checks it for
	 * null, so it has to be set before the user confirms.
	 */
	private String loginName;
	private String Num;
	
	public FoundPassWordThreeDialog(Shell parentShell) {
		super(parentShell);
		foundPassWordThreeDialog = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.NO_TRIM);// 去掉标题栏
		foundPassWordThreeDialog.setBackground(UiColors.BACKGROUND);
		foundPassWordThreeDialog.setBackgroundMode(SWT.INHERIT_DEFAULT);
		int width = 400;
		int height = 250;
		foundPassWordThreeDialog.setSize(width, height);
		Image image = ImageLoader.loadImage(InitialDialog.class,"/com/peldadex/mtbp/retail/client/icon/ic-app.png");
		foundPassWordThreeDialog.setImage(image);
		// Centring uses the preset 400x250 size; the pack() in open() later resizes the shell
		// without moving it.
		foundPassWordThreeDialog.setLocation((foundPassWordThreeDialog.getDisplay().getClientArea().width - foundPassWordThreeDialog.getBounds().width) / 2,
				(foundPassWordThreeDialog.getDisplay().getClientArea().height - foundPassWordThreeDialog.getBounds().height) / 2);
	
	}

	public String open() {
		// 标题栏
		new ShellTitleBar(foundPassWordThreeDialog, PropertiesUtil.getString("FoundPasswordFirstDialog.shellText"));
		foundPassWordThreeDialog.setText(PropertiesUtil
				.getString("FoundPasswordFirstDialog.shellText"));
		// 创建组件
		createPartControl();
		Label label = new Label(foundPassWordThreeDialog, SWT.NONE);
		// Zero-size label at (400,250). With no layout, pack() sizes the shell to the union of
		// child bounds, so this keeps the height at 250 instead of the 212 reached by the buttons
		// (180 + 32). The width is already 470 from the error labels (320 + 150).
		label.setBounds(400, 250, 0, 0);
		foundPassWordThreeDialog.pack();
		foundPassWordThreeDialog.open();

		Display display = foundPassWordThreeDialog.getDisplay();
		// Blocks until close() disposes the shell, so getOk() sees whatever the button handlers
		// set.
		while (!foundPassWordThreeDialog.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return this.getOk();
	}
	public void createPartControl() {
		
		Label userNameLabel2 = new Label(foundPassWordThreeDialog, SWT.NONE);
		userNameLabel2.setText(PropertiesUtil
				.getString("FoundPasswordFirstDialog.password"));
		userNameLabel2.setAlignment(SWT.RIGHT);
		userNameLabel2.setBounds(30, 70, 90, 15);
		// 密码输入组件
		text2 = new Text(foundPassWordThreeDialog, SWT.BORDER | SWT.LEFT);
		text2.setEchoChar('*');
		text2.setBounds(130, 65, 180, 21);
		textCLabel2 = new CLabel(foundPassWordThreeDialog, SWT.NONE);
		textCLabel2.setBounds(320, 65, 150, 20);
		// Registered under the same key as the validator annotation on text2, so validation
		// feedback appears beside this field.
		QuickValidation.errorLabels.put("text2", textCLabel2);
		
		
		Label userNameLabe3 = new Label(foundPassWordThreeDialog, SWT.NONE);
		userNameLabe3.setText(PropertiesUtil
				.getString("FoundPasswordFirstDialog.passwordComfig"));
		userNameLabe3.setAlignment(SWT.RIGHT);
		userNameLabe3.setBounds(10, 110, 110, 15);
		// 确认密码输入组件
		text3 = new Text(foundPassWordThreeDialog, SWT.BORDER | SWT.LEFT);
		text3.setEchoChar('*');
		text3.setBounds(130, 105, 180, 21);
		textCLabel3 = new CLabel(foundPassWordThreeDialog, SWT.NONE);
		textCLabel3.setBounds(320, 105, 150, 20);
		QuickValidation.errorLabels.put("text3", textCLabel3);
		
		
		okButton2 = new ActionButton(foundPassWordThreeDialog, "confirm");
		okButton2.setBounds(100, 180, 72, 32);
		cancelButton2 = new ActionButton(foundPassWordThreeDialog, "cancle");
		cancelButton2.setBounds(250, 180, 73, 32);
		okButton2.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				 // Runs the annotation validation for its on-screen feedback; its result is not
				 // returned, so the blank and equality checks below decide whether anything
				 // changes.
				 save();
				// If either field is blank, nothing happens beyond the validation feedback.
				if(!StringUtils.isBlank(text2.getText())&&!StringUtils.isBlank(text3.getText())){
					if(text2.getText().equals(text3.getText())){
			            // The service URL is the server property followed directly by
			            // "mtbp/hessianService.hessian"; no separator is inserted between them.
			            HessianService hessianService2 = (HessianService) new HessianProxyFactory(HessianService.class,
		    					PropertiesUtil.getServerInfoValue("mtbp.server.url")
		    							+ "mtbp" + "/hessianService.hessian").create();
						// The server receives the text as typed, while change() stores the
						// encrypted form locally. An exception here leaves change(), setOk and
						// close unreached.
						hessianService2.changePassword(getLoginName(), text2.getText());
						
						change();
						setOk("ok");
						foundPassWordThreeDialog.close();
					}else{
						CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告",
								PropertiesUtil
										.getString("FoundPasswordFirstDialog.passwordNotYes"));
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				
			}
			
		});
		cancelButton2.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Closing here skips setOk, so open() returns whatever ok already held, null
				// unless setOk was called from outside.
				foundPassWordThreeDialog.close();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				
			}
			
		});
	}

	public void save() {
		try {
			boolean isError = CommonUtil.validate(this, null);
			if (isError) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Writes the encrypted new password for loginName into the local database through a JDBC
	 * transaction on the session's connection, committing on success.
	 */
	public void change(){
		SqlSession session = SessionFactoryHolder.getSessionFactory()
				.openSession();
		Transaction tran = null;
		TransactionFactory tf = new JdbcTransactionFactory();
		try {
			tran = tf.newTransaction(session.getConnection());
			MTRBSellerMapper sellerMapper = session.getMapper(MTRBSellerMapper.class);
			// Parameters reach updateByloginName as a map with the keys loginName and password.
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("loginName", getLoginName());
			map.put("password", MD5Salt.getEncryptedPwd(text2.getText()));
			sellerMapper.updateByloginName(map);
			tran.commit();
			
		} catch (Exception e) {
			// On failure the update is rolled back and the error only printed. Nothing is
			// rethrown, so the OK handler still sets "ok" and closes.
			try {
				tran.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			try {
				tran.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	
	
	}
	

	public String getNum() {
		return Num;
	}

	public void setNum(String num) {
		Num = num;
	}

	public String getIdentifyingCode() {
		return identifyingCode;
	}

	public void setIdentifyingCode(String identifyingCode) {
		this.identifyingCode = identifyingCode;
	}



	public String getOk() {
		return ok;
	}



	public void setOk(String ok) {
		this.ok = ok;
	}



	public String getLoginName() {
		return loginName;
	}



	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
}
