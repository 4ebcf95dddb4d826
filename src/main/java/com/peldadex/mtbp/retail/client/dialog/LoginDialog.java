/*
 * Shows a modal, borderless login window and checks the entered user name and password, either
 * against the server during first-time setup or against the local database afterwards. open builds
 * the widgets and runs an SWT event loop until the shell is disposed, then returns hasLogin.
 * Clicking login or pressing Enter calls buttonPressed, which runs checkValid on a worker thread
 * under WaitTaskDialog and turns its code (0 success, 1 credential or system error, 2 no shop
 * bound, 3 connection error) into either a message or doAfterLogin. When the stored user state is
 * "100" or "300", accountInitialize authenticates through a Hessian service, binds this computer
 * to a shop and copies the seller, role, authority, shop and computer records into the local
 * database; otherwise doLogin checks the local seller or employee tables. Session data is passed
 * on through InformationHelperUtil static setters, and login settings are persisted through
 * PropertiesUtil.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.caucho.hessian.client.HessianConnectionException;
import com.caucho.hessian.client.HessianRuntimeException;
import com.peldadex.mtbp.hessian.service.HessianService;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.JacksonFactory;
import com.peldadex.mtbp.retail.client.common.util.MD5Salt;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.dao.mapping.MTDSServerSyncTableDescMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBAuthorityMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBAuthorityResourceMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBAuthorityRuleMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBAuthorityServiceMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBComputeInfoMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBConstantMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBEmployeeMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBResourceMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBResourceTypeMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBRuleMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSRoleAuthorityMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSRoleMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSellerMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSellerSRoleMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBServiceMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBServiceSubMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBShopMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSubServiceTypeMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.SyncTableMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTDSClientSyncTableDesc;
import com.peldadex.mtbp.retail.client.dao.model.MTDSServerSyncTableDesc;
import com.peldadex.mtbp.retail.client.dao.model.MTDSServerSyncTableSon;
import com.peldadex.mtbp.retail.client.dao.model.MTRBAuthority;
import com.peldadex.mtbp.retail.client.dao.model.MTRBAuthorityResource;
import com.peldadex.mtbp.retail.client.dao.model.MTRBAuthorityRule;
import com.peldadex.mtbp.retail.client.dao.model.MTRBAuthorityService;
import com.peldadex.mtbp.retail.client.dao.model.MTRBComputeInfo;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEmployee;
import com.peldadex.mtbp.retail.client.dao.model.MTRBResource;
import com.peldadex.mtbp.retail.client.dao.model.MTRBResourceType;
import com.peldadex.mtbp.retail.client.dao.model.MTRBRoleAuthority;
import com.peldadex.mtbp.retail.client.dao.model.MTRBRule;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSRole;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSRoleAuthority;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSeller;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSellerSRole;
import com.peldadex.mtbp.retail.client.dao.model.MTRBService;
import com.peldadex.mtbp.retail.client.dao.model.MTRBServiceSub;
import com.peldadex.mtbp.retail.client.dao.model.MTRBShop;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSubServiceType;
import com.peldadex.mtbp.retail.client.rpc.HessianProxyFactory;
import com.peldadex.mtbp.retail.client.sync.ClientRegistrar;
import com.peldadex.mtbp.retail.client.sync.SyncRunner;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ErrorMessageLabel;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LoginDialog {

	
	private Text userNameText;
	private Text passwordText;
	/**
	 * Copies of the two text fields, taken on the UI thread in buttonPressed so the worker thread
	 * running checkValid can read them without touching SWT widgets.
	 */
	private String userNameTextStr;
	private String passwordTextStr;
	private ActionButton okButton;
	private ActionButton cancelButton;
	private String loginMessage = "请输入用户名和密码登录系统";
	private String changeUserMessage = "请输入用户名和密码切换用户";
	/**
	 * Saved name and token handed to open; they prefill the fields and let checkValid recognise a
	 * remembered login.
	 */
	private String loginName;
	private String loginToken;
	private Display display;
	private Button chkRememberButton;
	/**
	 * Last code returned by doLogin; checkValid returns it directly.
	 */
	private int loginResult = -1;
	private Shell loginShell;
	private ErrorMessageLabel errorMsgLable;
	/**
	 * Set to true only at the very end of doAfterLogin and to false by cancel; open returns it
	 * once the shell is gone.
	 */
	private boolean hasLogin;
	/**
	 * Written by the worker thread in buttonPressed (an exception there becomes 1) and read on the
	 * UI thread after doprocess returns.
	 */
	int result = 0;
	private Composite parent;
	/**
	 * Shops from the server response that have a non-null shop id; filled in accountInitialize and
	 * read inside the syncExec message block.
	 */
	private List<MTRBShop> shopList;
	/**
	 * Shops from shopList with no compute id, i.e. the ones this computer may still be bound to.
	 */
	List<MTRBShop> unBandingShopList;
	/**
	 * Set to 2 inside the shop-choice syncExec block when the dialog is dismissed or nothing is
	 * selected; accountInitialize then returns 2.
	 */
	int choiceShopResult;
	/**
	 * Shop the session runs under; chosen or matched in accountInitialize and written to the local
	 * database.
	 */
	MTRBShop currentShop;
	
	/**
	 * Must be constructed on the UI thread, since Display.getCurrent returns null elsewhere. The
	 * shell is centred on the display client area: with a 1920x1080 area and the 450x380 size, the
	 * location is ((1920-450)/2, (1080-380)/2) = (735, 350).
	 */
	public LoginDialog(){
		this.display = Display.getCurrent();
		this.loginShell = new Shell(SWT.APPLICATION_MODAL|SWT.NO_TRIM);
		loginShell.setText(PropertiesUtil.getString("LoginDialog.shellText")); 
		loginShell.setSize(450, 380);
		loginShell.setImage(ImageLoader.load(InitialDialog.class,
		"/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
		loginShell.setLocation(
				(loginShell.getDisplay().getClientArea().width - loginShell.getBounds().width)/2,
				(loginShell.getDisplay().getClientArea().height - loginShell.getBounds().height)/2);
	}
   

	
	/**
	 * Blocks the caller inside its own readAndDispatch loop until the shell is disposed, either by
	 * cancel or by buttonPressed after a successful login. The two arguments are stored first
	 * because createDialogArea reads them to prefill the fields.
	 */
	public boolean open(String loginName, String loginToken) {
		this.loginName = loginName;
		this.loginToken=loginToken;
		
		new ShellTitleBar(loginShell, PropertiesUtil.getString("LoginDialog.shellText"));
		
		parent = new Composite(loginShell,SWT.NONE);
        // The content area starts below the custom title bar created above; widgets inside are
        // placed with absolute pixel bounds, not a layout.
        parent.setBounds(1,29+1,445,300);
        parent.setBackground(new Color(null,234,246,253));
		this.createDialogArea(parent);
		createControlButtons(parent);
		loginShell.pack();
		loginShell.open();
		Display display=loginShell.getDisplay();
		while(!loginShell.isDisposed()){
			if (!display.readAndDispatch()){
				display.sleep();
			}
		}

		return hasLogin;
	}
	
	@SuppressWarnings("unused")
	protected void createDialogArea(Composite parent) {


		errorMsgLable = new ErrorMessageLabel(parent, SWT.NONE, 4);
		errorMsgLable.getLabel().setBounds(160, 40, 200, 15);
		errorMsgLable.setDefaultMessage(this.loginMessage);
		
		Label userNameLabel = new Label(parent, SWT.NONE);
		userNameLabel.setBounds(80, 80, 50, 15);
		userNameLabel.setText(PropertiesUtil.getString("LoginDialog.userNameLabel"));

		userNameText = new Text(parent, SWT.BORDER|SWT.LEFT);
		userNameText.setMessage(PropertiesUtil.getString("LoginDialog.userNameText"));
		userNameText.setBounds(140, 75, 213, 21);
		userNameText.setFocus();
		userNameText.setToolTipText(PropertiesUtil.getString("LoginDialog.userNameTipText"));
		userNameText.setTextLimit(20);
		if(StringUtils.isNotBlank(loginName)){
			userNameText.setText(loginName);
		}

		Label passwordLabel = new Label(parent, SWT.NONE);
		passwordLabel.setText(PropertiesUtil.getString("LoginDialog.passwordLabel"));
		passwordLabel.setBounds(80, 120, 50, 15);

		passwordText = new Text(parent, SWT.BORDER|SWT.LEFT);
		passwordText.setBounds(140, 115, 213, 21);
		passwordText.setMessage(PropertiesUtil.getString("LoginDialog.passwordText"));
		// Masks the prefilled token as well as any typed password, so the user never sees the
		// saved token text.
		passwordText.setEchoChar('*');
		passwordText.setToolTipText(PropertiesUtil.getString("LoginDialog.passwordTipText"));
		passwordText.setTextLimit(20);
		if(StringUtils.isNotBlank(loginToken)){
			passwordText.setText(loginToken);
		}
		
		
		chkRememberButton = new Button(parent, SWT.CHECK);
		chkRememberButton.setText(PropertiesUtil.getString("LoginDialog.chkRememberButton"));
		chkRememberButton.setBackground(new Color(null,234,246,253));
		if(StringUtils.isNotBlank(loginName)&&StringUtils.isNotBlank(loginToken)){
			chkRememberButton.setSelection(true);
		}
		chkRememberButton.setBounds(140, 160, 117, 21);
		

		
	}
	
	
	/**
	 * Adds the login and cancel buttons. Login runs buttonPressed on a click or on one of two key
	 * codes, printing any exception instead of letting it escape the listener. Cancel clears
	 * hasLogin and closes the shell, which ends the loop in open.
	 */
	protected void createControlButtons(Composite parent) {
		
		okButton = new ActionButton(parent,"login");

		okButton.setBounds(120, 210, 71, 31);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
                try {
					buttonPressed();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});

		okButton.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e) {
				try {
					// Only these two key codes start a login attempt; any other key pressed on the
					// button is ignored.
					if(e.keyCode==13||e.keyCode==16777296){
					buttonPressed();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			public void keyReleased(KeyEvent e) {
			}
		});
		
		// This local variable shadows the cancelButton field, so the field stays null.
		ActionButton cancelButton = new ActionButton(parent,"cancle");

		cancelButton.setBounds(260, 210, 71, 31);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				hasLogin = false;
				loginShell.close();
			}
		});
		// Makes the login button the shell's default button.
		loginShell.setDefaultButton(okButton);
		new Label(loginShell,SWT.NONE).setBounds(120, 328, 0, 5);
	}
	
	/**
	 * Checks for empty fields in order (name first, then password), focusing the first empty one
	 * and stopping. Only the exact empty string is rejected, so whitespace-only input goes on to
	 * validation. Otherwise the entered values are copied to fields and checkValid runs on a new
	 * thread under WaitTaskDialog.
	 */
	protected void buttonPressed() throws Exception {
		// Clears any earlier error so a fresh message reflects only this attempt.
		errorMsgLable.setMessage("");
		
		if(userNameText.getText().equals("")){
			errorMsgLable.setMessage(PropertiesUtil.getString("LoginDialog.userNameCanNotNull"));
			userNameText.setFocus();
			return;
		}
		
		if(passwordText.getText().equals("")){
			errorMsgLable.setMessage(PropertiesUtil.getString("LoginDialog.passwordCanNotNull"));
			passwordText.setFocus();
			return;
		}
		
		userNameTextStr = userNameText.getText();
		passwordTextStr = passwordText.getText();
		
		new WaitTaskDialog(new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					result = checkValid();
				} catch (Exception e) {
					e.printStackTrace();
					result=1;
				}
			}
		}),0).doprocess();
		
		// Maps the code left in result: 1, 2 and 3 each show their own message and keep the dialog
		// open. Any other value (0 from a good login) runs doAfterLogin and then closes the shell,
		// so open returns hasLogin as set there.
		if(result==1 ){
			errorMsgLable.setMessage(PropertiesUtil.getString("LoginDialog.userNameOrPasswordError"));
		}else if(result==2){
			errorMsgLable.setMessage(PropertiesUtil.getString("LoginDialog.mustBindAShop"));
		}else if(result==3){
			errorMsgLable.setMessage(PropertiesUtil.getString("mtbp.client.connect.error"));
		}else{
			doAfterLogin();
			loginShell.close();
		}
		
		
	}
	
  private void unregisteredManager() {
	  
	  
  }
  //登录验证
	private int checkValid()  {
		String state = PropertiesUtil.getServerInfoValue("mtbp.userstate");
		String loginMode = "";
		String password = "";
		if("100".equals(state)||"300".equals(state)){
			try {
				return accountInitialize(state);
			} catch (SQLException e1) {
				e1.printStackTrace();
				return 1;
			}
		}else{
			// Remembered-login mode needs saved name and token, an unchanged user name, and a
			// password field whose text is a leading part of the saved token (true when the
			// prefilled token was left as is). In that mode the saved token is sent as the
			// password. Otherwise the typed password is used and loginMode stays empty.
			if(StringUtils.isNotBlank(loginName)&&StringUtils.isNotBlank(loginToken)
					&&loginName.equals(userNameTextStr)&&loginToken.startsWith(passwordTextStr)){
				loginMode="remember";
				password=loginToken;
			}else{
				password=passwordTextStr;
			}
			// doLogin only returns 0 or 1, so this method returns that code unchanged.
			loginResult = doLogin(userNameTextStr,password,loginMode);
			if(loginResult != 0){
				return loginResult;
			}
			return 0;
		}

	}
	
	/**
	 * First-time setup in two phases. Phase one calls the server: it authenticates, finds or
	 * chooses a shop for this computer and binds the computer if needed, returning 3 on connection
	 * failures and 1 or 2 on other failures. Phase two writes everything received into the local
	 * database in one transaction; afterwards the user state becomes "400" and the shop is
	 * published. Returns 0 on success. redirectFlag is the user state from checkValid; "300" also
	 * clears the local tables first.
	 */
	private int accountInitialize(String redirectFlag) throws SQLException{
		currentShop=null;
		boolean flag = false;
		MTRBComputeInfo computeInfo = null;
		MTRBSeller seller = null;
		try {
			// The service URL is the configured server URL followed directly by
			// "mtbp/hessianService.hessian"; no separator is inserted, so the configured value
			// supplies any trailing slash.
			HessianService hessianService =(HessianService) new HessianProxyFactory(
					HessianService.class,PropertiesUtil.getServerInfoValue("mtbp.server.url") + "mtbp" + "/hessianService.hessian").create();
			String data = hessianService.doAuthentication(userNameTextStr, passwordTextStr);
			// A blank reply means the server rejected the credentials; this is reported as the
			// same code as a wrong password.
			if(StringUtils.isBlank(data)){
				return 1;
			}
		 seller = JacksonFactory.fromJson(data, MTRBSeller.class);
		 
		 // Keeps only shops that carry a shop id, so shops without an id are skipped by every
		 // later step.
		 shopList=new ArrayList<MTRBShop>();
		 if(seller.getShopList()!=null){
			 for(MTRBShop _shop : seller.getShopList()){
				 if(_shop.getShopId()!=null){
					 shopList.add(_shop);
				 }
			 }
		 }
		 unBandingShopList=new ArrayList<MTRBShop>();
		 List<MTRBComputeInfo> computeInfoList=seller.getComputeInfoList();
		 // A shop that already has a compute id counts as this computer's shop only if one of the
		 // seller's compute records has that id and a hard token equal to this machine's serial.
		 // break leaves only the inner loop, so if several shops match, the last one wins. Shops
		 // without a compute id are collected as candidates for binding.
		 for(MTRBShop shop : shopList){
			 if(shop.getShopId()==null){
				 continue;
			 }
			 if(shop.getComputeId()!=null){
				 for(MTRBComputeInfo _computeInfo : computeInfoList){
						if(!shop.getComputeId().equals(_computeInfo.getComputeId())){
							continue;
						}
						if(!InformationHelperUtil.getHardSerial().equals(_computeInfo.getHardToken())){
							continue;
						}
						flag=true;
						currentShop=shop;
						computeInfo=computeInfoList.get(0);
						break;
				}
			 }else{
				 unBandingShopList.add(shop);
			 }
		 }

		// No shop is bound to this machine yet. With zero candidates the user gets a link message
		// and 2 is returned. With one candidate it is taken automatically. With several, a
		// ChoiceShopDialog decides.
		if(!flag){
			if(unBandingShopList.size()==0){
				// syncExec runs the message box on the UI thread, because this code is running on
				// the worker thread started by buttonPressed.
				Display.getDefault().syncExec(new Runnable(){
					@Override
					public void run() {
						// Tells apart a seller with no shops at all from one whose shops are all
						// bound to other computers; each case shows its own text and server page.
						if(shopList==null||shopList.size()==0){
							List<String> lineList = new ArrayList<String>();
							List<String> lineAddressList = new ArrayList<String>();
							lineList.add("您未注册任何店铺！请先添加店铺");
							lineAddressList.add(PropertiesUtil.getServerInfoValue("mtbp.server.url")+"mtbp");
							new LinkMessageBox(lineList,lineAddressList).open();
						}else{
							List<String> lineList = new ArrayList<String>();
							List<String> lineAddressList = new ArrayList<String>();
							lineList.add("不存在可以绑定的店铺！请先添加店铺或者解绑店铺");
							lineAddressList.add(PropertiesUtil.getServerInfoValue("mtbp.server.url")+"mtbp"+"/seller_shop/shop.jsf");
							new LinkMessageBox(lineList,lineAddressList).open();
						}
					}
				});
				return 2;
			}else if(unBandingShopList.size()==1){
				currentShop=unBandingShopList.get(0);
			}else if(unBandingShopList.size()>1){
				Display.getDefault().syncExec(new Runnable(){
					@Override
					public void run() {
						// Reset before the dialog opens so a cancel from an earlier attempt cannot
						// make this attempt fail.
						choiceShopResult=0;
						ChoiceShopDialog dialog =  new ChoiceShopDialog(loginShell);
						dialog.setShopList(unBandingShopList);
						if(dialog.open()==null){
							choiceShopResult = 2;
						}else{
							if(dialog.getSelectedShop()==null){
								choiceShopResult = 2;
							}else{
								currentShop= dialog.getSelectedShop();
							}
						}
					}
				});
				if(choiceShopResult>0){
					return 2;
				}
			}
			// Builds a compute record for this machine and the chosen shop and asks the server to
			// bind it. A return of -1 gives 3; otherwise the new id is stored on currentShop, and
			// later the local compute record takes its id from there.
			computeInfo = new MTRBComputeInfo();
			computeInfo.setBusinessId(seller.getBusinessId());
			computeInfo.setComputeName(CommonUtil.getComputeName());
			computeInfo.setHardToken(InformationHelperUtil.getHardSerial());
			computeInfo.setCreateUserId(seller.getSellerId());
			computeInfo.setUpdateUserId(seller.getSellerId());
			computeInfo.setShopId(currentShop.getShopId());
			Long newComputeId = hessianService.doBinding(JacksonFactory.toJson(computeInfo));
			if(newComputeId==-1){
				return 3;
			}
				currentShop.setComputeId(newComputeId);
		}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误", PropertiesUtil.getString("mtbp.client.connect.error"));
			return 3;
		}catch(HessianConnectionException e1){
			e1.printStackTrace();
			CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误", PropertiesUtil.getString("mtbp.client.connect.error"));
			return 3;
		}catch(HessianRuntimeException e1){
			e1.printStackTrace();
			CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误", PropertiesUtil.getString("mtbp.client.connect.error"));
			return 3;
		}

		catch (Exception e1) {
			e1.printStackTrace();
			CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
			return 1;
		}
		// Local phase: every insert below runs on the session's connection, wrapped by this JDBC
		// transaction. Any exception rolls it back, warns and returns 1. The transaction is closed
		// in every case.
		TransactionFactory transactionFactory = new JdbcTransactionFactory();
		SqlSession session =
				SessionFactoryHolder.getSessionFactory().openSession();
		Transaction transaction = transactionFactory.newTransaction(session.getConnection());
		try{
			// For state "300", empties every table in deleteTableNameAarry and every client sync
			// table before the fresh data is inserted.
			if("300".equals(redirectFlag)){
				SyncTableMapper syncTableMapper = session.getMapper(SyncTableMapper.class);
				for(String tableName:deleteTableNameAarry){
					Map<String,Object> paramMap = new HashMap<String,Object>();
					paramMap.put("tableName", tableName);
					syncTableMapper.deleteAll(paramMap);
				}
				for(MTDSClientSyncTableDesc clientTableDesc : InformationHelperUtil.getClientSyncTableList()){
					Map<String,Object> paramMap = new HashMap<String,Object>();
					paramMap.put("tableName", clientTableDesc.getSyncTableName());
					syncTableMapper.deleteAll(paramMap);
				}
			}
		MTRBSellerMapper mtrbSellerMapper = 
				session.getMapper(MTRBSellerMapper.class);
		MTRBSellerSRoleMapper mtrbSellerSRoleMapper =
				session.getMapper(MTRBSellerSRoleMapper.class);
		MTRBSRoleMapper mtrbSRoleMapper = session.getMapper(MTRBSRoleMapper.class);
		MTRBSRoleAuthorityMapper mtrbSRoleAuthorityMapper =
				session.getMapper(MTRBSRoleAuthorityMapper.class);
		 MTRBShopMapper mtrbShopMapper = session.getMapper(MTRBShopMapper.class); 
		 
		 
		 MTRBAuthorityMapper mtrbAuthorityMapper = session.getMapper(MTRBAuthorityMapper.class);
		 MTRBAuthorityResourceMapper mtrbAuthorityResourceMapper = session.getMapper(MTRBAuthorityResourceMapper.class);
		 MTRBAuthorityRuleMapper mtrbAuthorityRuleMapper = session.getMapper(MTRBAuthorityRuleMapper.class);
		 MTRBAuthorityServiceMapper mtrbAuthorityServiceMapper = session.getMapper(MTRBAuthorityServiceMapper.class);
		 MTRBServiceSubMapper mtrbServiceSubMapper = session.getMapper(MTRBServiceSubMapper.class);
		 MTRBSubServiceTypeMapper mtrbSubServiceTypeMapper = session.getMapper(MTRBSubServiceTypeMapper.class);
		 MTRBServiceMapper mtrbServiceMapper = session.getMapper(MTRBServiceMapper.class);
		 MTRBResourceMapper mtrbResourceMapper = session.getMapper(MTRBResourceMapper.class);
		 MTRBResourceTypeMapper mtrbResourceTypeMapper = session.getMapper(MTRBResourceTypeMapper.class);
		 MTRBRuleMapper mtrbRuleMapper = session.getMapper(MTRBRuleMapper.class);
		 
		 MTRBComputeInfoMapper mtrbComputeInfoMapper = session.getMapper(MTRBComputeInfoMapper.class);
		 //注册商户与员工
		 seller.setShopId(currentShop.getShopId());
		 seller.setDelFlag("0");
		 seller.setCreateTime(new Date());
		 seller.setCreateUserId(seller.getSellerId());
		 seller.setUpdateTime(new Date());
		 seller.setUpdateUserId(seller.getSellerId());
		 seller.setDelFlag("0");
		 mtrbSellerMapper.insert(seller);
		 MTRBSellerSRole mtrbSellerSRole = seller.getSellerSRoleList().get(0);
		 mtrbSellerSRole.setCreateTime(new Date());
		 mtrbSellerSRole.setCreateUserId(seller.getSellerId());
		 mtrbSellerSRole.setUpdateTime(new Date());
		 mtrbSellerSRole.setUpdateUserId(seller.getSellerId());
		 mtrbSellerSRole.setDelFlag("0");
		 mtrbSellerSRoleMapper.insert(mtrbSellerSRole);
		 MTRBSRole mtrbSRole =  seller.getsRoleList().get(0);
		 mtrbSRole.setBusinessId(seller.getBusinessId());
		 mtrbSRole.setCreateTime(new Date());
		 mtrbSRole.setCreateUserId(seller.getSellerId());
		 mtrbSRole.setUpdateTime(new Date());
		 mtrbSRole.setUpdateUserId(seller.getSellerId());
		 mtrbSRole.setDelFlag("0");
		 mtrbSRoleMapper.insert(mtrbSRole);
		 List<MTRBSRoleAuthority> tmp_mtrbSRoleAuthorityList = new ArrayList<MTRBSRoleAuthority>();
		 List<MTRBRoleAuthority> RoleAuthorityList =new ArrayList<MTRBRoleAuthority>();
		 // Role-authority ids are assigned locally as 1, 2, 3 … in list order. A missing service
		 // start or end time is set to 1900-01-01 so the column is never null.
		 long i=0;
		 for(MTRBSRoleAuthority mtrbSRoleAuthority : seller.getsRoleAuthorityList()){
			 i++;
			 mtrbSRoleAuthority.setsRoleAuthorityId(i);
			 //角色商户关系表 ：MT_RB_S_ROLE_AUTHORITY
			 if(mtrbSRoleAuthority.getServiceStartTime()==null){
				 mtrbSRoleAuthority.setServiceStartTime(CommonUtil.getDateTime("1900-01-01"));
			 }
			 if(mtrbSRoleAuthority.getServiceEndTime()==null){
				 mtrbSRoleAuthority.setServiceEndTime(CommonUtil.getDateTime("1900-01-01"));
			 }
			 mtrbSRoleAuthority.setBusinessId(seller.getBusinessId());
			 mtrbSRoleAuthority.setCreateTime(new Date());
			 mtrbSRoleAuthority.setCreateUserId(seller.getSellerId());
			 mtrbSRoleAuthority.setUpdateTime(new Date());
			 mtrbSRoleAuthority.setUpdateUserId(seller.getSellerId());
			 mtrbSRoleAuthority.setDelFlag("0");
			 tmp_mtrbSRoleAuthorityList.add(mtrbSRoleAuthority);
			 
			 MTRBRoleAuthority mtrbRoleAuthority = new MTRBRoleAuthority();
			 mtrbRoleAuthority.setBusinessId(seller.getBusinessId());
			 mtrbRoleAuthority.setShopId(currentShop.getShopId());
			 mtrbRoleAuthority.setAuthorityId(mtrbSRoleAuthority.getAuthorityId());
			 mtrbRoleAuthority.setRoleId(seller.getsRoleList().get(0).getsRoleId());
			 mtrbRoleAuthority.setCreateTime(new Date());
			 mtrbRoleAuthority.setCreateUserId(seller.getSellerId());
			 mtrbRoleAuthority.setUpdateTime(new Date());
			 mtrbRoleAuthority.setUpdateUserId(seller.getSellerId());
			 mtrbRoleAuthority.setDelFlag("0");
			 mtrbRoleAuthority.setSyncId(0L);
			 RoleAuthorityList.add(mtrbRoleAuthority);
			 
		 }
		 mtrbSRoleAuthorityMapper.insertBatch(tmp_mtrbSRoleAuthorityList);
		 MTDSServerSyncTableDescMapper syncTableDescMapper = session.getMapper(MTDSServerSyncTableDescMapper.class);
		 List<MTDSServerSyncTableDesc> syncTableDescList = new ArrayList<MTDSServerSyncTableDesc>();
		 // Copies each server table's max sync id into the local sync description table; the
		 // update runs only when the server sent at least one entry.
		 for(MTDSServerSyncTableSon tableSon : seller.getServerSyncTableSonList()){
			 MTDSServerSyncTableDesc  desc = new MTDSServerSyncTableDesc();
			 desc.setSyncTableName(tableSon.getSyncTableName());
			 desc.setMaxSyncId(tableSon.getMaxSyncId());
			 syncTableDescList.add(desc);
		 }
		 if(syncTableDescList.size()>0){
			 syncTableDescMapper.updateMaxSyncIdList(syncTableDescList);
		 }
		 //插入商店信息
		 currentShop.setCreateTime(new Date());
		 currentShop.setCreateUserId(seller.getSellerId());
		 currentShop.setUpdateTime(new Date());
		 currentShop.setUpdateUserId(seller.getSellerId());
		 currentShop.setDelFlag("0");
		 mtrbShopMapper.insert(currentShop);
		 
		 
		 List<MTRBAuthority>  tmp_mtrbAhthorityList = new ArrayList<MTRBAuthority>();
		 List<MTRBAuthorityResource>  tmp_mtrbAhthorityResourceList = new ArrayList<MTRBAuthorityResource>();
		 List<MTRBAuthorityRule>  tmp_mtrbAhthorityRuleList = new ArrayList<MTRBAuthorityRule>();
		 List<MTRBAuthorityService>  tmp_mtrbAhthorityServiceList = new ArrayList<MTRBAuthorityService>();
		 List<MTRBService>  tmp_mtrbServiceList = new ArrayList<MTRBService>();
		 List<MTRBServiceSub>  tmp_mtrbServiceSubList = new ArrayList<MTRBServiceSub>();
		 List<MTRBSubServiceType>  tmp_mtrbSubServiceTypeList = new ArrayList<MTRBSubServiceType>();
		 List<MTRBResourceType>  tmp_mtrbResourceTypeList = new ArrayList<MTRBResourceType>();
		 List<MTRBResource>  tmp_mtrbResourceList = new ArrayList<MTRBResource>();
		 List<MTRBRule>  tmp_mtrbRuleList = new ArrayList<MTRBRule>();
		 Map<Long,String>  tmp_map_resource = new HashMap<Long,String> ();
		 Map<Long,String>  tmp_map_resourceType = new HashMap<Long,String> ();
		 long sccess_authority = 0L ;
		
		 // Collects every child list of every authority into flat lists for batch inserts below.
		 // Entries with a missing key id are skipped. Services, service subs and sub-service types
		 // are collected only when the authority has a non-empty service list. Blank service names
		 // skip the service, and blank URLs on service subs become "".
		 for(MTRBAuthority mtrbAuthority : seller.getAuthorityList()){
			 if(mtrbAuthority.getServiceList()!=null&&mtrbAuthority.getServiceList().size()>0){
				 for(MTRBService tmp_mtrbService : mtrbAuthority.getServiceList()){
					 if(tmp_mtrbService.getServiceId()==null){
						 continue;
					 }
					 if(StringUtils.isBlank(tmp_mtrbService.getServiceName())){
						 continue;
					 }
					 tmp_mtrbService.setCreateTime(new Date());
					 tmp_mtrbService.setCreateUserId(seller.getSellerId());
					 tmp_mtrbService.setUpdateTime(new Date());
					 tmp_mtrbService.setUpdateUserId(seller.getSellerId());
					 tmp_mtrbService.setDelFlag("0");
					 tmp_mtrbServiceList.add(tmp_mtrbService);
				 }
				 //将所有的mtrbServiceSub插入到mtrbServiceSubList.
				 for(MTRBServiceSub tmp_mtrbServceSub : mtrbAuthority.getServiceSubList()){
					 if(tmp_mtrbServceSub.getServiceSubId()==null){
						 continue;
					 }
					 if(StringUtils.isBlank(tmp_mtrbServceSub.getServiceClientUrl())){
						 tmp_mtrbServceSub.setServiceClientUrl("");
					 }
					 if(StringUtils.isBlank(tmp_mtrbServceSub.getServiceServerUrl())){
						 tmp_mtrbServceSub.setServiceServerUrl("");
					 }
					 tmp_mtrbServceSub.setCreateTime(new Date());
					 tmp_mtrbServceSub.setCreateUserId(seller.getSellerId());
					 tmp_mtrbServceSub.setUpdateTime(new Date());
					 tmp_mtrbServceSub.setUpdateUserId(seller.getSellerId());
					 tmp_mtrbServceSub.setDelFlag("0");
					 tmp_mtrbServiceSubList.add(tmp_mtrbServceSub);
				 }
				 // 将所有mtrbServiceType缓存到mtrbSubServiceTypeList
				 for(MTRBSubServiceType tmp_mtrbSubServiceType  : mtrbAuthority.getSubServiceTypeList()){
					 if(tmp_mtrbSubServiceType==null||tmp_mtrbSubServiceType.getSubServiceTypeId()==null){
						 continue;
					 }
					 tmp_mtrbSubServiceType.setCreateTime(new Date());
					 tmp_mtrbSubServiceType.setCreateUserId(seller.getSellerId());
					 tmp_mtrbSubServiceType.setUpdateTime(new Date());
					 tmp_mtrbSubServiceType.setUpdateUserId(seller.getSellerId());
					 tmp_mtrbSubServiceTypeList.add(tmp_mtrbSubServiceType);
				 }
			 }
			 
			 for(MTRBAuthorityResource tmp_mtrbAuthorityResource : mtrbAuthority.getAuthorityResourceList()){
				 if(tmp_mtrbAuthorityResource.getAuthorityId()==null||tmp_mtrbAuthorityResource.getResourceId()==null){
					 continue;
				 }
				 tmp_mtrbAuthorityResource.setCreateTime(new Date());
				 tmp_mtrbAuthorityResource.setCreateUserId(seller.getSellerId());
				 tmp_mtrbAuthorityResource.setUpdateTime(new Date());
				 tmp_mtrbAuthorityResource.setUpdateUserId(seller.getSellerId());
				 tmp_mtrbAuthorityResource.setDelFlag("0");
				 tmp_mtrbAhthorityResourceList.add(tmp_mtrbAuthorityResource);
			 }
			 
			 for(MTRBAuthorityRule tmp_mtrbAuthorityRule : mtrbAuthority.getAuthorityRuleList()){
				 if(tmp_mtrbAuthorityRule.getAuthorityId()==null||tmp_mtrbAuthorityRule.getRuleId()==null){
					 continue;
				 }
				 tmp_mtrbAuthorityRule.setCreateTime(new Date());
				 tmp_mtrbAuthorityRule.setCreateUserId(seller.getSellerId());
				 tmp_mtrbAuthorityRule.setUpdateTime(new Date());
				 tmp_mtrbAuthorityRule.setUpdateUserId(seller.getSellerId());
				 tmp_mtrbAuthorityRule.setDelFlag("0");
				 tmp_mtrbAhthorityRuleList.add(tmp_mtrbAuthorityRule);
			 }
			 
			 for(MTRBAuthorityService tmp_mtrbAuthorityService : mtrbAuthority.getAuthorityServiceList()){
				 if(tmp_mtrbAuthorityService.getAuthorityId()==null||tmp_mtrbAuthorityService.getServiceId()==null){
					 continue;
				 }
				 tmp_mtrbAuthorityService.setCreateTime(new Date());
				 tmp_mtrbAuthorityService.setCreateUserId(seller.getSellerId());
				 tmp_mtrbAuthorityService.setUpdateTime(new Date());
				 tmp_mtrbAuthorityService.setUpdateUserId(seller.getSellerId());
				 tmp_mtrbAuthorityService.setDelFlag("0");
				 tmp_mtrbAhthorityServiceList.add(tmp_mtrbAuthorityService);
			 }
			 
			 sccess_authority++;
			 
			 // Resources are de-duplicated across authorities by id. The id is marked seen before
			 // the blank client-URL check, so a resource with a blank client URL is dropped and
			 // any later copy with the same id is dropped too. A blank service URL is stored as
			 // "".
			 for(MTRBResource mtrbresource : mtrbAuthority.getResourceList()){
				 if(mtrbresource.getResourceId()==null){
					 continue;
				 }
				 if(tmp_map_resource.get(mtrbresource.getResourceId())!=null){
					 continue;
				 }else{
					 tmp_map_resource.put(mtrbresource.getResourceId(), "");
				 }
				 if(StringUtils.isBlank(mtrbresource.getResourceClientUrl())){
					 continue;
				 }
				 if(StringUtils.isBlank(mtrbresource.getResourceServiceUrl())){
					 mtrbresource.setResourceServiceUrl("");
				 }
				 
				 mtrbresource.setCreateTime(new Date());
				 mtrbresource.setCreateUserId(seller.getSellerId());
				 mtrbresource.setUpdateTime(new Date());
				 mtrbresource.setUpdateUserId(seller.getSellerId());
				 mtrbresource.setDelFlag("0");
				 tmp_mtrbResourceList.add(mtrbresource);
			 }
			 
			 // Resource types with a null or 0 id are skipped, and the rest are de-duplicated by
			 // id in the same way as resources. Rules are not de-duplicated.
			 for(MTRBResourceType mtrbResourceType : mtrbAuthority.getResourceTypeList()){
				 if(mtrbResourceType.getResourceTypeId()==null||mtrbResourceType.getResourceTypeId()==0){
					 continue;
				 }
				 if(tmp_map_resourceType.get(mtrbResourceType.getResourceTypeId())!=null){
					 continue;
				 }else{
					 tmp_map_resourceType.put(mtrbResourceType.getResourceTypeId(), "");
				 }
				 mtrbResourceType.setCreateTime(new Date());
				 mtrbResourceType.setCreateUserId(seller.getSellerId());
				 mtrbResourceType.setUpdateTime(new Date());
				 mtrbResourceType.setUpdateUserId(seller.getSellerId());
				 mtrbResourceType.setDelFlag("0");
				 tmp_mtrbResourceTypeList.add(mtrbResourceType);
			 }
			 for(MTRBRule mtrbRule : mtrbAuthority.getRuleList()){
				 if(mtrbRule.getRuleId()==null){
					 continue;
				 }
				 mtrbRule.setCreateTime(new Date());
				 mtrbRule.setCreateUserId(seller.getSellerId());
				 mtrbRule.setUpdateTime(new Date());
				 mtrbRule.setUpdateUserId(seller.getSellerId());
				 mtrbRule.setDelFlag("0");
				 tmp_mtrbRuleList.add(mtrbRule);
				 
			 }
			 mtrbAuthority.setModuleId(1);
			 mtrbAuthority.setCreateTime(new Date());
			 mtrbAuthority.setCreateUserId(seller.getSellerId());
			 mtrbAuthority.setUpdateTime(new Date());
			 mtrbAuthority.setUpdateUserId(seller.getSellerId());
			 mtrbAuthority.setDelFlag("0");
			 tmp_mtrbAhthorityList.add(mtrbAuthority);
		 }
		 
		 // Batch inserts run in this order. Authority-rule, authority-service and rule inserts are
		 // skipped when their lists are empty; the other lists are passed through even when empty.
		 mtrbSubServiceTypeMapper.insertBatch(tmp_mtrbSubServiceTypeList);
		 mtrbServiceSubMapper.insertBatch(tmp_mtrbServiceSubList);
		 mtrbServiceMapper.insertBatch(tmp_mtrbServiceList);
		 mtrbAuthorityMapper.insertBatch(tmp_mtrbAhthorityList);
		 mtrbAuthorityResourceMapper.insertBatch(tmp_mtrbAhthorityResourceList);
		 if(tmp_mtrbAhthorityRuleList.size()>0){
			 mtrbAuthorityRuleMapper.insertBatch(tmp_mtrbAhthorityRuleList);
		 }
		 if(tmp_mtrbAhthorityServiceList.size()>0){
			 mtrbAuthorityServiceMapper.insertBatch(tmp_mtrbAhthorityServiceList);
		 }

		 mtrbResourceMapper.insertBatch(tmp_mtrbResourceList);
		 mtrbResourceTypeMapper.insertBatch(tmp_mtrbResourceTypeList);
		 if(tmp_mtrbRuleList.size()>0){
		  mtrbRuleMapper.insertBatch(tmp_mtrbRuleList);
		 }
		 
		 
		 //注册电脑
		 computeInfo.setComputeId(currentShop.getComputeId());
		 computeInfo.setBusinessId(seller.getBusinessId());
		 computeInfo.setCreateUserId(seller.getSellerId());
		 computeInfo.setUpdateUserId(seller.getSellerId());
		 computeInfo.setCreateTime(new Date());
		 computeInfo.setUpdateTime(new Date());
		 mtrbComputeInfoMapper.insert(computeInfo);

			// Reloads the seller with its login details from the local database and publishes it
			// as both seller and employee for doAfterLogin and the rest of the client.
			MTRBSeller tmp_seller=		mtrbSellerMapper.selectLoginInfo(seller.getSellerId());
			InformationHelperUtil.setSeller(tmp_seller);
			InformationHelperUtil.setEmployee(null, tmp_seller, null);
			
		}catch(Exception e1){
			transaction.rollback();
			e1.printStackTrace();
			CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
			return 1;
		}finally{
			transaction.close();
		}
			// Reached only after the local phase succeeded. State "400" makes doAfterLogin offer a
			// data sync, and the current shop is published for the session.
			PropertiesUtil.setServerinfoValue("mtbp.userstate", "400");
			
			InformationHelperUtil.setCurrentShop(currentShop);
		return 0;
	}


	
	/**
	 * Tables emptied before reinitialisation when the user state is "300"; the client sync tables
	 * are cleared separately.
	 */
	private String[] deleteTableNameAarry=new String[]{"MT_RB_SELLER","MT_RB_SELLER_S_ROLE",
			"MT_RB_S_ROLE","MT_RB_S_ROLE_AUTHORITY","MT_RB_SHOP","MT_RB_AUTHORITY",
			"MT_RB_AUTHORITY_RESOURCE","MT_RB_AUTHORITY_RULE",
			"MT_RB_AUTHORITY_SERVICE","MT_RB_SERVICE_SUB","MT_RB_SUB_SERVICE_TYPE",
			"MT_RB_SERVICE","MT_RB_RESOURCE","MT_RB_RESOURCE_TYPE","MT_RB_RULE",
			"MT_RB_COMPUTE_INFO",};
	/**
	 * Looks the user up first among sellers and then among employees by login name; an unknown
	 * name returns 1. After a good password check it loads the detailed record and takes its first
	 * shop as the current shop. A seller or employee with no shops returns 1 with a warning. Any
	 * exception also returns 1. The session is closed in every case.
	 */
	private int doLogin(String userName,String password,String loginMode){
		boolean isSeller=false;
		int rs=0;
		SqlSession session = null;
		try{
		session =
				SessionFactoryHolder.getSessionFactory().openSession();
		MTRBSellerMapper mtrbSellerMapper = session.getMapper(MTRBSellerMapper.class);
		MTRBSeller seller = mtrbSellerMapper.selectByLoginName(userName);
		MTRBEmployeeMapper mtrbEmployeeMapper = null;
		MTRBEmployee employee = null;
		String password_value=null;
		if(seller == null){
			mtrbEmployeeMapper = session.getMapper(MTRBEmployeeMapper.class);
			employee = mtrbEmployeeMapper.selectByLoginName(userName);
			if(employee == null){
				return 1;
			}else{
				isSeller = false;
				password_value = employee.getLoginPassword();
			}
		}else{
			isSeller = true;
			password_value = seller.getLoginPassword();
		}
		boolean valid= false;
		// In remember mode the stored password value and the supplied token go to
		// MD5Salt.validPassword in the reverse order from a typed login. If that check fails, the
		// normal-order check is still tried with the same values.
		if("remember".equals(loginMode) && MD5Salt.validPassword(password_value, password)){
			valid = true;
		}else{
			valid = MD5Salt.validPassword(password, password_value);
		}
		if(valid){
			MTRBShop currentShop=null;
			// For a seller, the record from selectByLoginName is published as seller and the
			// detailed record as employee. For an employee, the detailed employee record is
			// published, and the seller comes from selectSellerInfo.
			if(isSeller){
			 MTRBSeller tmp_seller = mtrbSellerMapper.selectLoginInfo(seller.getSellerId());
			 if(tmp_seller.getShopList()==null||tmp_seller.getShopList().size()==0){
				 CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
				 return 1;
			 }
			 InformationHelperUtil.setSeller(seller);
			  currentShop = tmp_seller.getShopList().get(0);
			 InformationHelperUtil.setEmployee(null, tmp_seller, null);
			 InformationHelperUtil.setCurrentShop(currentShop);
			}else{
				
				MTRBEmployee tmp_employee = mtrbEmployeeMapper.selectLoginInfo(employee.getUserId());
				if(tmp_employee.getShopList()==null||tmp_employee.getShopList().size()==0){
					 CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
					 return 1;
				}
				
				currentShop = tmp_employee.getShopList().get(0);
				InformationHelperUtil.setEmployee(tmp_employee, null,null);
				InformationHelperUtil.setCurrentShop(currentShop);
				
				MTRBSeller tmp_seller1 = mtrbSellerMapper.selectSellerInfo();
				InformationHelperUtil.setSeller(tmp_seller1);
		}
		}
		else{
			rs= 1;
		}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
			return 1;
		} finally {
			if(session!=null){
				session.close();
			}
		}
		return rs;
	}
	
	/**
	 * Finishes a successful login on the UI thread. It may sync data after first-time setup,
	 * registers the client, loads constants and resource lists, writes a login log entry and saves
	 * or clears the remembered credentials. It reads employee, seller and current shop from
	 * InformationHelperUtil, so doLogin or accountInitialize must have set them.
	 */
	public void doAfterLogin(){
		//判断刚注册完是否同步数据.
		if("400".equals(PropertiesUtil.getServerInfoValue("mtbp.userstate"))){
			// The sync runs only when the user confirms (showWarnMessage returns 0 or more).
			if(CommonUtil.showWarnMessage(
					SWT.ICON_WARNING,
					"警告",
					"系统检测到该账户数据和云端数据不一致，请按确定按钮马上进行数据同步！")>=0){
				//进行同步
				 new WaitTaskDialog(new Thread(new Runnable(){
					@Override
					public void run() {
						SyncRunner syncRunner = new SyncRunner();
						int result = 0;
						try {
							result = syncRunner.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}  
						// When execute returns 0 (also the value left if it throws), the user is
						// asked to restart, the state is set to "300" so the next start redoes
						// account setup, and the process exits. Every path that does not exit sets
						// the state to "200", so the sync prompt is not shown again.
						if(result==0){
							Display.getDefault().syncExec(new Runnable(){
								@Override
								public void run() {
									if(CommonUtil.showWarnMessage(SWT.ICON_WARNING,"错误","数据恢复出错，请重新启动程序恢复数据！")>=0){
										PropertiesUtil.setServerinfoValue("mtbp.userstate", "300");
										System.exit(0);
									}
								}
							});
						}
						PropertiesUtil.setServerinfoValue("mtbp.userstate", "200");
					}
				}),0).doprocess();
				
			}
		}
		
		 // Registers this client using the employee's business id, the current shop id, this
		 // machine's hardware serial and the seller's login name and password value.
		 ClientRegistrar registrar = new ClientRegistrar(); 
		 registrar.register(InformationHelperUtil.getEmployee().getBusinessId(), InformationHelperUtil.getCurrentShop().getShopId(),
				 InformationHelperUtil.getHardSerial(), InformationHelperUtil.getSeller().getLoginName(),InformationHelperUtil.getSeller().getLoginPassword());
		// Loads all constants and the employee's resource, resource-type, service, sub-service and
		// sub-service-type lists into InformationHelperUtil for the rest of the client.
		SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
		MTRBConstantMapper mtrbConstantMapper = session.getMapper(MTRBConstantMapper.class);
		List constList = mtrbConstantMapper.selectAll();
		InformationHelperUtil.setResourceList(InformationHelperUtil.getEmployee().getResourceList(),
				InformationHelperUtil.getEmployee().getResourceTypeList(), 
				InformationHelperUtil.getEmployee().getServiceList(),
				InformationHelperUtil.getEmployee().getServiceSubList(),
				InformationHelperUtil.getEmployee().getSubServiceTypeList());
		InformationHelperUtil.setConstant(constList);
		
				CommonService common = CommonService.getInstance();
				TransactionFactory transactionFactory = new JdbcTransactionFactory(); 
				// 创建新的事务 
				Transaction transaction = transactionFactory.newTransaction(session.getConnection()); 
				// Writes the login log entry. A failure rolls back, prints the error and warns the
				// user, but the login still completes.
				try{
				common.insertOperateLog(session, "用户登录",OperateLogType.USER_LOGIN);
				
				}catch(Exception e1){
					if(transaction!=null){
						try {
							transaction.rollback();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					e1.printStackTrace();
					CommonUtil.showWarnMessage(SWT.ICON_ERROR|SWT.YES, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
				}finally{
					try {
						if(transaction!=null){
							transaction.close(); 
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				
			// A ticked checkbox stores the login name and a token built by
			// MD5Salt.getEncryptedPwd. These come back as loginName and loginToken on the next
			// open, and checkValid then accepts the prefilled token. An unticked box stores empty
			// strings, so the next open prefills nothing.
			if(chkRememberButton!=null&&chkRememberButton.getSelection()){
				//保存用户名及登录凭证（凭证是保存的密码再加盐摘要，不是密码本身的摘要）
				PropertiesUtil.setServerinfoValue("mtbp.login.name", InformationHelperUtil.getEmployee().getLoginName());
				try {
					PropertiesUtil.setServerinfoValue("mtbp.login.token",MD5Salt.getEncryptedPwd(InformationHelperUtil.getEmployee().getLoginPassword()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				//清空用户名及登录凭证
				PropertiesUtil.setServerinfoValue("mtbp.login.name", "");
				PropertiesUtil.setServerinfoValue("mtbp.login.token","");
			}
			// Set last, so open returns true only after every step above has run; buttonPressed
			// then closes the shell.
			hasLogin  = true;
		}
	}
