/*
 * Shows the last step of password recovery: a modal borderless shell with a success label and one
 * confirm button that closes it. open runs a local event loop until the shell is disposed and then
 * returns the value held in ok. Nothing in this class assigns ok, so the caller gets whatever
 * setOk last stored, or null by default. The number and verification-code properties are only
 * stored and read back; the dialog's own controls do not use them.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 密码找回第四步 成功找回密码
 * 
 */
public class FoundPassWordFourDialog extends BaseDialog{
    // 确定按钮
    private Button okButton3;
    // 本页面
    private Shell foundPassWordThreeDialog;
    // 当前显示
    private Display display = Display.getCurrent();
  

    public FoundPassWordFourDialog(Shell arg0) {

        super(arg0);

        // Same modal, title-less shell as the other steps; the title bar is drawn by ShellTitleBar
        // in open.
        foundPassWordThreeDialog = new Shell(getParent(), SWT.APPLICATION_MODAL| SWT.NO_TRIM);
        foundPassWordThreeDialog.setBackground(UiColors.background);
        foundPassWordThreeDialog.setBackgroundMode(SWT.INHERIT_DEFAULT);
        foundPassWordThreeDialog.setSize(400, 250);
        foundPassWordThreeDialog.setImage(ImageLoader.load(InitialDialog.class,"/com/peldadex/mtbp/retail/client/icon/ic-app.png"));  //添加图标

        // Centered from the fixed 400x250 size, before pack in open can change the bounds.
        foundPassWordThreeDialog.setLocation((
                foundPassWordThreeDialog.getDisplay().getClientArea().width - foundPassWordThreeDialog.getBounds().width) / 2,
                (foundPassWordThreeDialog.getDisplay().getClientArea().height - foundPassWordThreeDialog.getBounds().height) / 2);  //动态设置对话框在屏幕显示的位置

    }

    private String ok;  //返回值
    
    
    public String open() {
        new ShellTitleBar(foundPassWordThreeDialog,PropertiesUtil.getString("FoundPasswordFirstDialog.shellText"));  //标题栏
        foundPassWordThreeDialog.setText(PropertiesUtil.getString("FoundPasswordFirstDialog.shellText"));
        this.createPartControl();   
        Label label4 = new Label(foundPassWordThreeDialog, SWT.NULL);
        // A zero-size label at (400, 250) keeps pack from shrinking the shell below that corner.
        label4.setBounds(400, 250, 0, 0);
        foundPassWordThreeDialog.pack();
        foundPassWordThreeDialog.open();

        Display display = foundPassWordThreeDialog.getDisplay();
        while (!foundPassWordThreeDialog.isDisposed()) {
            if (!display.readAndDispatch()) 
                display.sleep(); //窗口不是自动关闭的，是等待用户关闭的，代码不会向下执行，如果不加这条语句，就会直接返回，返回值是空的。
        }
        return getOk();
    }

    /**
     *  创建控件
     */
    public void createPartControl() {
     
        // 重置密码成功
        Label label = new Label(foundPassWordThreeDialog, SWT.NULL);
        label.setText(PropertiesUtil.getString("FoundPasswordFirstDialog.passwordChangeOK"));
        label.setAlignment(SWT.RIGHT);
        label.setBounds(30, 70, 90, 15);
        
        //确定按钮
        okButton3 = new ActionButton(foundPassWordThreeDialog, "confirm");
        okButton3.setBounds(170, 180, 72, 32);
        
        okButton3.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                
                // Closing disposes the shell, which ends the loop in open.
                foundPassWordThreeDialog.close();
                
                
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                
            }
        });
            
    }
    
    
    /**
     * Stored for the caller only; nothing in this dialog reads it.
     */
    private String Num; // 接收服务器端传过来的手机号码或邮箱号码
    
    
    public String getNum() {

        return Num;
    }

    public void setNum(String num) {

        this.Num = num;
    }
    private String identifyingCode;  //接收验证码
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


}
