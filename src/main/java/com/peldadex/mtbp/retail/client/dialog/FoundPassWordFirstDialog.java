/*
 * Runs the first step of password recovery as a modal borderless shell: the user types a user
 * name, and on confirm the validated name is sent to the server's Hessian service, which answers
 * with the phone number or e-mail recorded for it. open blocks in its own event loop until the
 * shell is disposed, then returns the two-element results array, which only a successful confirm
 * fills. save is the only place that talks to the server. It records in serviceFailed whether the
 * call threw, so the confirm listener can tell a connection error from an unknown user.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.hessian.service.HessianService;
import com.peldadex.mtbp.retail.client.rpc.HessianProxyFactory;
import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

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
 * 密码找回第一步
 * 
 */
public class FoundPassWordFirstDialog extends BaseDialog {
    // 确定按钮
    private Button okButton;
    // 取消按钮
    private Button cancelButton;
    // 本页面
    private Shell foundPassWordFirstShell;
    // 当前显示
    private Display display = null;
    // 商店ID
    private Long shopId;
    // 验证名
    @MTBPClientValidator(value = "text,用户名,required", input = "text", display = "icon")
    private Text text; // 用户名
    private CLabel textCLabel; // 用户名验证
    /**
     * Set only in save's catch block, so it describes the latest confirm attempt only.
     */
    private boolean serviceFailed; // 服务器调用是否失败

    public FoundPassWordFirstDialog(Shell arg0) {

        super(arg0);

        display = Display.getCurrent();
        // APPLICATION_MODAL blocks input to the application's other windows while this shell is
        // open; NO_TRIM drops the native title bar, which is why open adds a ShellTitleBar.
        foundPassWordFirstShell = new Shell(getParent(), SWT.APPLICATION_MODAL
                | SWT.NO_TRIM);
        foundPassWordFirstShell.setBackground(UiColors.background);
        foundPassWordFirstShell.setBackgroundMode(SWT.INHERIT_DEFAULT);
        foundPassWordFirstShell.setSize(400, 250);
        foundPassWordFirstShell.setImage(ImageLoader.load(InitialDialog.class,
                "/com/peldadex/mtbp/retail/client/icon/ic-app.png")); // 添加图标

        // Centers using the 400x250 size set just above; on a 1920x1080 client area that gives
        // (760, 415).
        foundPassWordFirstShell.setLocation(
                (foundPassWordFirstShell.getDisplay().getClientArea().width - foundPassWordFirstShell
                        .getBounds().width) / 2,
                (foundPassWordFirstShell.getDisplay().getClientArea().height - foundPassWordFirstShell
                        .getBounds().height) / 2); // 动态设置对话框在屏幕显示的位置

    }

    // 返回值
    private String[] results = new String[2];

    public String[] open() {

        new ShellTitleBar(
                foundPassWordFirstShell,
                PropertiesUtil
                        .getString("FoundPasswordFirstDialog.shellText")); // 标题栏
        foundPassWordFirstShell.setText(PropertiesUtil
                .getString("FoundPasswordFirstDialog.shellText"));

        this.createPartControl();
        Label label4 = new Label(foundPassWordFirstShell, SWT.NULL);
        // A zero-size label at (400, 250) makes pack size the shell to reach at least that corner,
        // so pack does not shrink the window to fit only the hand-placed controls.
        label4.setBounds(400, 250, 0, 0);
        foundPassWordFirstShell.pack();
        foundPassWordFirstShell.open();

        Display display = foundPassWordFirstShell.getDisplay();

        // Both button listeners call close, which disposes the shell and ends this loop.
        while (!foundPassWordFirstShell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep(); // 窗口不是自动关闭的，是等待用户关闭的，代码不会向下执行，如果不加这条语句，return
            // results，就会执行此代码，是空的。
        }

        // On cancel both entries are still null; after a successful confirm, index 0 holds the
        // server's contact value and index 1 the entered user name.
        return results;

    }

    /**
     * 创建控件
     */
    public void createPartControl() {

        // 第一行用户名
        Label label = new Label(foundPassWordFirstShell, SWT.NULL);
        label.setText(PropertiesUtil
                .getString("FoundPasswordFirstDialog.userName"));
        label.setAlignment(SWT.RIGHT);
        label.setBounds(30, 70, 90, 15);

        text = new Text(foundPassWordFirstShell, SWT.BORDER | SWT.LEFT);
        text.setBounds(130, 65, 180, 21);

        textCLabel = new CLabel(foundPassWordFirstShell, SWT.NULL);
        textCLabel.setBounds(320, 65, 150, 20);
        // The key "text" matches the input name in the field's validator annotation; the map is
        // static, and the second step later stores its own label under the same key, replacing
        // this one.
        QuickValidation.validatorLabels.put("text", textCLabel);

        // 确定按钮和取消按钮
        // 下一步按钮
        okButton = new ActionButton(foundPassWordFirstShell,
                "confirm");
        okButton.setBounds(100, 180, 72, 32);

        // 取消按钮
        cancelButton = new ActionButton(foundPassWordFirstShell,
                "cancle");
        cancelButton.setBounds(250, 180, 73, 32);

        okButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                // save returns null in three cases: validation failed, the call threw
                // (serviceFailed is true and the error is already shown), or the server returned
                // null.
                String num = save();
                if (num != null) {
                    setNum(num);
                    results[0] = getNum();
                    results[1] = text.getText();
                    foundPassWordFirstShell.close();
                }
                else if(!serviceFailed && !StringUtils.isBlank(text.getText())){
                    CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES,"警告",PropertiesUtil.getString("FoundPasswordFirstDialog.noUserName"));
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {

            }
        });

        cancelButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                foundPassWordFirstShell.close();
            }

            public void widgetDefaultSelected(SelectionEvent e) {

            }
        });
    }

    /**
     * 保存数据
     */
    public String save() {
        String num = null;
        // Cleared before anything else so that a failure from an earlier click does not suppress
        // the not-found warning.
        serviceFailed = false;
        try {
            boolean validator = CommonUtil.validate(this, null);
            if (!validator) {
                return null;
            }
            // The configured server URL is concatenated as-is with "mtbp/hessianService.hessian",
            // so its value has to end with a slash; a new proxy is built on every confirm.
            HessianService service = (HessianService) new HessianProxyFactory(
                    HessianService.class, PropertiesUtil
                            .getServerInfoValue("mtbp.server.url")
                            + "mtbp" + "/hessianService.hessian").create();
            // The result is the contact value that the later steps show; any exception here,
            // including a connection failure, goes to the catch below and leaves num null.
            num = service.doGetInformation(text.getText());
        } catch (Exception e) {
            e.printStackTrace();
            serviceFailed = true;
            CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.YES, "错误", PropertiesUtil.getString("mtbp.client.connect.error"));
        }

        return num;

    }

    private String Num; // 接收服务器端传过来的手机号码或邮箱号码

    public String getNum() {

        return Num;
    }

    public void setNum(String num) {

        this.Num = num;
    }

}
