/*
 * Shows a modal window where the user enters a serial number, sends it with the logged-in
 * employee's business id and login name to a remote Hessian service, and keeps the integer result
 * code it returns. open adds the title bar and controls, runs its own event loop until the shell
 * is disposed, then returns the stored code. The confirm button calls save and then either shows a
 * warning chosen by the code or closes the window when the code is 1. Cancel closes without
 * touching the code, so open returns whatever save last stored, or 0 if save never stored one.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.hessian.service.HessianService;
import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.rpc.HessianProxyFactory;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * 系统升级-对话框
 *
 */
public class SystemUpgradeDialog extends BaseDialog {

	private Button okButton; 
	private Button cancelButton; 
	private Shell upgradeShell; 
	private Display display = Display.getCurrent();
	private Long shopId;
	private int Upreturn;
	/**
	 * The "text" key in input matches the key under which createPartControl registers textCLabel
	 * in QuickValidation.iconLabels.
	 */
	@MTBPClientValidator(value="text,序列号,required",input="text",display="icon")
	private Text text;
	private CLabel textCLabel;
	private String Num;

	public SystemUpgradeDialog(Shell parent) {
		super(parent);
		// Application-modal with only a close trim, so the rest of the application is blocked
		// until this shell is disposed.
		upgradeShell = new Shell(getParent(), SWT.APPLICATION_MODAL
				| SWT.CLOSE);
		upgradeShell.setBackground(UiColors.BACKGROUND);
		upgradeShell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		upgradeShell.setSize(400, 250);
		upgradeShell.setImage(ImageLoader.load(InitialDialog.class,
				"/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
		// Centers a 400x250 window: on a 1920x1080 client area the corner lands at (760, 415);
		// pack in open later resizes the shell but does not move it.
		upgradeShell.setLocation(
				(upgradeShell.getDisplay().getClientArea().width - upgradeShell
						.getBounds().width) / 2, (upgradeShell.getDisplay()
						.getClientArea().height - upgradeShell.getBounds().height) / 2);
	}
	
	
	/**
	 * 打开升级窗口，关闭后返回升级结果。
	 */
	public int open() {
		
		new ShellTitleBar(upgradeShell,PropertiesUtil.getString("SystemUpgrade.name"));
		upgradeShell.setText(PropertiesUtil.getString("SystemUpgrade.name"));
		createPartControl();
		
		Label label = new Label(upgradeShell, SWT.NONE);
		// A zero-size label placed at (400, 250) makes the packed size of this layout-less shell
		// reach at least 400x250, since pack sizes it to cover its children's bounds.
		label.setBounds(400, 250, 0, 0);
		
		upgradeShell.pack();
		upgradeShell.open();
		Display display = upgradeShell.getDisplay();

		// Blocks the caller until the shell is closed by a button or the close trim.
		while (!upgradeShell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		return getUpreturn();
	}

	/**
	 * 绘制控件
	 */
	public void createPartControl() {
		// 绘制界面元素
		Label numberLabel = new Label(upgradeShell, SWT.NONE);
		numberLabel.setText(PropertiesUtil.getString("SystemUpgrade.textName"));
		numberLabel.setAlignment(SWT.RIGHT);
		numberLabel.setBounds(30, 70, 90, 15);
		
		text = new Text(upgradeShell,SWT.BORDER | SWT.LEFT);
		text.setBounds(130, 65, 180, 21);
		
		textCLabel = new CLabel(upgradeShell,SWT.NONE);
		textCLabel.setBounds(320, 65, 30, 20);
		// Registered under "text" so that the validation icon for the serial field can be found by
		// that key.
		QuickValidation.iconLabels.put("text", textCLabel);

		
		okButton = new ActionButton(upgradeShell, "confirm");
		okButton.setBounds(100, 150, 72, 32);
		okButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent evt) {
				// save runs synchronously, so the code read below is the one it just stored; if
				// validation fails or the call throws, the previous code is still there, and on a
				// first attempt that is 0, which shows the "order" warning.
				save(); // 保存
				if(getUpreturn() == 2){
					
					CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("SystemUpgrade.noSearchNo"));
				}else if(getUpreturn() == 3){
					
					CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("SystemUpgrade.hava"));
				}else if(getUpreturn() == 4){
					
					CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("SystemUpgrade.sysWorry"));
				}else if(getUpreturn() == 5){
					
					CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("SystemUpgrade.noSearchNoOrNoLogin"));
				}else if(getUpreturn() == 6){
					
					CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("SystemUpgrade.no"));
				}else if(getUpreturn() == 0){
					
					CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("SystemUpgrade.order"));
				}else if(getUpreturn() == 1){
					
					// Only code 1 closes the window; codes not listed above leave it open with no
					// message.
					upgradeShell.close();
				}
			}

			public void widgetDefaultSelected(SelectionEvent evt) {
			}
		});
        
        cancelButton = new ActionButton(upgradeShell, "cancle");
        cancelButton.setBounds(250, 150, 73, 32);
        // Closes on mouse press without waiting for release; Upreturn is left as it was.
        cancelButton.addMouseListener(new MouseListener() {
        	public void mouseUp(MouseEvent e) {
            }
            public void mouseDown(MouseEvent e) {
            	upgradeShell.close();
            }
            public void mouseDoubleClick(MouseEvent arg0) {
            }
        });
	}
	
	/**
	 * 保存
	 */
	public void save(){
		// The session is opened before validation and is closed in the finally block on every
		// path, including the early return.
		final SqlSession session = SessionFactoryHolder.getInstance().openSession();
		try {
			
			// When validation fails nothing is sent and Upreturn keeps its previous value.
			if(CommonUtil.validate(SystemUpgradeDialog.this,null)){
				
				TransactionFactory transactionFactory = new JdbcTransactionFactory();
				Transaction trans = transactionFactory.newTransaction(session.getConnection());
				// The configured server URL is joined directly with "mtbp/hessianService.hessian",
				// so the property value must end with a separator.
				HessianService hessianService = (HessianService) new HessianProxyFactory( HessianService.class, PropertiesUtil.getServerInfoValue("mtbp.server.url")+"mtbp/"+"hessianService.hessian").create();
				Long maxNum = InformationHelperUtil.getEmployee().getBusinessId();
				Long businessId  = 0l;
				String machineSerial = InformationHelperUtil.getEmployee().getLoginName();
				// Arguments in order: the typed serial, the employee's business id (held in
				// maxNum), 0 for businessId, the login name as machineSerial, and 1.
				setUpreturn(hessianService.doPromotionBySerialNo(text.getText(), maxNum, businessId, machineSerial, 1l));
       		 return;
			}
		}catch (Exception e) {
			// Failures are only printed; Upreturn is not changed, so the confirm handler reports
			// the earlier code.
			e.printStackTrace();
		} finally {
			session.close();
		}
	}
	public String getNum() {
		return Num;
	}
	public void setNum(String num) {
		Num = num;
	}
	public int getUpreturn() {
		return Upreturn;
	}
	public void setUpreturn(int upreturn) {
		Upreturn = upreturn;
	}
}
