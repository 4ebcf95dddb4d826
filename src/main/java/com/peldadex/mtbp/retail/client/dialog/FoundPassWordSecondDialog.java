/*
 * Second password-recovery step: it shows the phone number or e-mail received from the first step
 * and asks for the verification code sent there. The caller must call setNum with a non-null value
 * before open, because createPartControl matches it against a mobile pattern and prints it. The
 * caller should also call setIdentifyingCode with the expected code. Confirm compares the typed
 * text with that code exactly; on a match it sets the return value to "ok" and closes, and
 * otherwise it warns for non-blank input. open loops until the shell is disposed and returns "ok",
 * or null after cancel.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 密码找回第二部 验证身份
 * 
 */
public class FoundPassWordSecondDialog extends BaseDialog {

    // 确定按钮
    private Button okButton1;
    // 取消按钮
    private Button cancelButton1;
    // 本页面
    private Shell foundPassWordSecondDialog;
    // 当前显示
    private Display display = Display.getCurrent();
    // 商店ID
    private Long shopId; //暂时不用
    // 验证名
    @MTBPClientValidator(value = "text,验证码,required",  //输入验证码
            input = "text", display = "icon")
    private Text text; // 验证码
    /**
     * Icon label that the validator fills for the code field; it is registered in
     * createPartControl.
     */
    private CLabel CLabelText; // 验证码验证

    public FoundPassWordSecondDialog(Shell arg0) {

        super(arg0);
      

        foundPassWordSecondDialog = new Shell(getParent(), SWT.APPLICATION_MODAL|SWT.NO_TRIM);
        foundPassWordSecondDialog.setBackground(UiColors.background);
        foundPassWordSecondDialog.setBackgroundMode(SWT.INHERIT_DEFAULT);
        foundPassWordSecondDialog.setSize(400, 250);
        foundPassWordSecondDialog.setImage(ImageLoader.load(InitialDialog.class,"/com/peldadex/mtbp/retail/client/icon/ic-app.png"));  //添加图标

        foundPassWordSecondDialog.setLocation((
                foundPassWordSecondDialog.getDisplay().getClientArea().width - foundPassWordSecondDialog.getBounds().width) / 2,
                (foundPassWordSecondDialog.getDisplay().getClientArea().height - foundPassWordSecondDialog.getBounds().height) / 2);  //动态设置对话框在屏幕显示的位置

    }

    private String returnA;  //返回值
    
    public String open() {
        new ShellTitleBar(foundPassWordSecondDialog,PropertiesUtil.getString("FoundPasswordFirstDialog.shellText"));   //标题栏
        foundPassWordSecondDialog.setText(PropertiesUtil.getString("FoundPasswordFirstDialog.shellText"));
        
        this.createPartControl(); //创建控件
        Label label4 = new Label(foundPassWordSecondDialog, SWT.NULL);
        // A zero-size label at (400, 250) stops pack from shrinking the shell below that corner.
        label4.setBounds(400, 250, 0, 0);
        foundPassWordSecondDialog.pack();
        foundPassWordSecondDialog.open();
        
        Display display = foundPassWordSecondDialog.getDisplay();
        while (!foundPassWordSecondDialog.isDisposed()) {
            if (!display.readAndDispatch()) 
                display.sleep(); //窗口不是自动关闭的，是等待用户关闭的，代码不会向下执行，如果不加这条语句，就会直接返回，返回值是空的。
        }

        return getReturnA();
    }

    /**
     * 创建控件
     */
    public void createPartControl() {

        // 如果是手机号码则显示
        Pattern pattern = Pattern.compile("^(13[0-9]|15[0-9]|18[0-9])\\d{4,8}$");  //创建手机号码正则表达式
        // getNum must not be null here, since Pattern.matcher throws NullPointerException on null
        // input.
        Matcher matcher = pattern.matcher(this.getNum());   //建立比较  手机号码是否正确
        boolean isMobile = matcher.matches();
  
        if(isMobile){   //验证手机
            Label mobileNo=new Label(foundPassWordSecondDialog,SWT.NONE);
            mobileNo.setText(PropertiesUtil.getString("FoundPasswordFirstDialog.mobileNo"));
            mobileNo.setAlignment(SWT.RIGHT);
            mobileNo.setBounds(80, 70, 90, 15);
        }else{  //邮箱
            Label email=new Label(foundPassWordSecondDialog,SWT.NONE);
            email.setText(PropertiesUtil.getString("FoundPasswordFirstDialog.email"));
            email.setAlignment(SWT.RIGHT);
            email.setBounds(80, 70, 90, 15);
        }
        
        //第一行手机号码
        Label label = new Label(foundPassWordSecondDialog, SWT.NULL);
        label.setText(this.getNum());
        label.setBounds(180, 70, 180, 21);

        //第二行用验证码
        Label label1 = new Label(foundPassWordSecondDialog, SWT.NULL);
        label1.setText(PropertiesUtil.getString("FoundPasswordFirstDialog.identifyingCode"));
        label1.setAlignment(SWT.RIGHT);
        label1.setBounds(80, 110, 90, 15);

        text = new Text(foundPassWordSecondDialog, SWT.BORDER | SWT.LEFT);
        text.setBounds(180, 105, 100, 21);

        CLabelText = new CLabel(foundPassWordSecondDialog, SWT.NULL);
        CLabelText.setBounds(290, 105, 150, 20);
        // Uses the same static key "text" as the first step, so from here on the validator icon
        // for "text" goes to this dialog's label.
        QuickValidation.validatorLabels.put("text", CLabelText);

        // 确定按钮和取消按钮
        // 下一步按钮
        okButton1 = new ActionButton(foundPassWordSecondDialog,"confirm");
        okButton1.setBounds(100, 180, 72, 32);

        // 取消按钮
        cancelButton1 = new ActionButton(foundPassWordSecondDialog,"cancle");
        cancelButton1.setBounds(250, 180, 73, 32);

        okButton1.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                // Runs the annotation validator to refresh the icon; save returns nothing, so the
                // comparison below runs whatever the validation outcome.
                save(); //校验输入
                
                // equals is case-sensitive and compares the raw text, so surrounding spaces make
                // the code fail; if no code was set, getIdentifyingCode is null and no input
                // matches.
                if(text.getText().equals(getIdentifyingCode())){  //判断验证码是否正确
                    setReturnA("ok");
                    foundPassWordSecondDialog.close();
                }else if (!StringUtils.isBlank(text.getText())){
                    CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES,"警告",PropertiesUtil.getString("FoundPasswordFirstDialog.identifyingCodeNotYes"));
                }

            

            }

            public void widgetDefaultSelected(SelectionEvent e) {

            }
        });

        cancelButton1.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                foundPassWordSecondDialog.close();

            }

            public void widgetDefaultSelected(SelectionEvent e) {

            }
        });
    }

    /**
     * 校验输入
     */
    public void save() {
        // Exceptions from validation are printed and swallowed, so a validation error never stops
        // the confirm handler.
        try {
            boolean validator = CommonUtil.validate(this, null);
            if (!validator) {
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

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
    /**
     * Holds "ok" only after a matching code has been confirmed.
     */
    public String getReturnA() {
        return returnA;
    }

    public void setReturnA(String returnA) {
        this.returnA = returnA;
    }
}
