/*
 * Modal dialog in which the user enters how many units of one sold item are returned. The caller
 * sets saleDetail before open(); createContents shows its name, barcode and sold quantity and
 * prefills the return count, setting it to 0 and flagging the detail the first time. A verify
 * listener limits typing to digits. Both the OK button and the Escape key check that the text
 * parses and does not exceed the sold quantity. open() runs its own event loop and returns count:
 * OK sets it to the typed value, and Escape sets it to the return count stored on the detail.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSaleDetail;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 输入退货数量界面（只允许输数字，不允许退货数量大于销售数量）
 *
 */
public class ProductReturnCountDialog extends BaseDialog {

    private Shell shell;
    private Text shopBarText;
    private Text productName;
    private Label productNameLabel;
    private Text returnCountText;
    private Text salesCountText;
    private Label salesCountLabel;

    /**
     * Set in createContents: "0" when the detail is shown for the first time, "1" when it already
     * carried a return count.
     */
    private String enterCount;
    private Label shopBarLabel;
    private Label returnCountLabel;

    private ActionButton okButton;
    private ActionButton cancelButton;

    private Composite composite_1;

    /**
     * 输入的退货数量
     */
    private String count;

    /**
     * 选中的销售详细
     */
    private MTRBSaleDetail saleDetail;

    private Group productReturnInfoGroup;

    Composite parent;

    /**
     * Kept in a field; it is attached to returnCountText only after the prefilled value has been
     * set.
     */
    VerifyListener verifyListener;

    private Display display = Display.getCurrent();

    /**
     * Create the dialog.
     * @param parent
     */
    public ProductReturnCountDialog(Shell parent) {
        super(parent);
        shell = new Shell(getParent(), SWT.NO_TRIM | SWT.APPLICATION_MODAL);
        shell.setBackground(UiColors.BACKGROUND);
        shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
        // The centring below uses this 410x460 size; pack() in open() later resizes the shell
        // without moving it.
        this.shell.setSize(410, 460);
        this.shell.setText(PropertiesUtil.getString("ProductReturnCountDialog.shellText"));
        this.shell.setImage(ImageLoader.loadImage(
            InitialDialog.class,
            "/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
        // 获得屏幕的大小:
        Rectangle screenSize = this.shell.getDisplay().getClientArea();
        // 设置窗口居中：
        this.shell.setLocation((screenSize.width - this.shell.getBounds().width) / 2,
            (screenSize.height - this.shell.getBounds().height) / 2);
        shell.setDefaultButton(okButton);
    }

    /**
     * @return String 输入的退货数量
     */
    public String open() {

        new ShellTitleBar(shell, PropertiesUtil.getString("ProductReturnCountDialog.shellText"));

        // Requires saleDetail to be set, since every field is filled from it.
        createContents();
        // layout the dialog
        shell.pack();

        // open dialog
        shell.open();

        // 主循环
        Display dis = shell.getDisplay();
        while (!shell.isDisposed()) {
            if (!dis.readAndDispatch()) {
                dis.sleep();
            }
        }
        // Null unless OK or Escape assigned it or setCount was called; cancel leaves it untouched.
        return count;
    }

    protected void createContents() {

        Label returnINfoLabel = new Label(shell, SWT.NONE);
        returnINfoLabel.setText(PropertiesUtil.getString("ProductReturnCountDialog.productReturnInfoGroup"));
        returnINfoLabel.setFont(ImageLoader.createFont("宋体", 12, SWT.NORMAL));
        returnINfoLabel.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
        returnINfoLabel.setBounds(10, 40, 280, 30);

        // 商品名称
        productNameLabel = new Label(shell, SWT.NONE);
        productNameLabel.setText(PropertiesUtil.getString("ProductReturnCountDialog.productNameLabel"));
        productNameLabel.setBounds(20, 80, 100, 30);
        productNameLabel.setFont(ImageLoader.createFont("宋体", 11, SWT.NORMAL));
        productNameLabel.setAlignment(SWT.RIGHT);

        productName = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
        productName.setFont(ImageLoader.createFont("宋体", 11, SWT.NORMAL));
        // getSaleDetail() must not be null here; name, barcode and sale count are read without any
        // null check.
        productName.setText(getSaleDetail().getProductName());
        productName.setBounds(120, 75, 230, 23);

        // 商品条码
        shopBarLabel = new Label(shell, SWT.NONE);
        shopBarLabel.setFont(ImageLoader.createFont("宋体", 11, SWT.NORMAL));

        shopBarLabel.setText(PropertiesUtil.getString("ProductReturnCountDialog.shopBarLabel"));
        shopBarLabel.setBounds(20, 120, 100, 30);
        shopBarLabel.setAlignment(SWT.RIGHT);

        shopBarText = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
        shopBarText.setEditable(false);
        shopBarText.setFont(ImageLoader.createFont("宋体", 11, SWT.NORMAL));
        shopBarText.setText(getSaleDetail().getBarcode());
        shopBarText.setBounds(120, 115, 230, 23);

        // 销售单数量
        salesCountLabel = new Label(shell, SWT.NONE);
        salesCountLabel.setFont(ImageLoader.createFont("宋体", 11, SWT.NORMAL));
        salesCountLabel.setText(PropertiesUtil.getString("ProductReturnCountDialog.salesCountLabel"));
        salesCountLabel.setBounds(20, 160, 100, 30);
        salesCountLabel.setAlignment(SWT.RIGHT);

        salesCountText = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
        salesCountText.setEditable(false);
        salesCountText.setFont(ImageLoader.createFont("宋体", 11, SWT.NORMAL));
        salesCountText.setText(getSaleDetail().getSaleCount().toString());
        salesCountText.setBounds(120, 155, 230, 23);

        returnCountLabel = new Label(shell, SWT.NONE);
        returnCountLabel.setFont(ImageLoader.createFont("宋体", 11, SWT.NORMAL));
        returnCountLabel.setText(PropertiesUtil.getString("ProductReturnCountDialog.returnCountLabel"));
        returnCountLabel.setBounds(20, 200, 100, 30);
        returnCountLabel.setAlignment(SWT.RIGHT);

        // 退货数量
        String st = null;
        // "false" means no return count has been entered for this detail yet. The count then
        // starts at 0 and the flag switches to "true", so a later open takes the other branch.
        // getFlag() must not return null.
        if (getSaleDetail().getFlag().equals("false")) {
            st = String.valueOf(0);
            getSaleDetail().setReturnCount(Integer.parseInt(st));
            getSaleDetail().setFlag("true");
            enterCount = "0";
        } else {
            // Shows the previously stored return count; writing it back leaves the detail's value
            // unchanged.
            int count = getSaleDetail().getReturnCount();
            enterCount = "1";
            st = String.valueOf(count);
            getSaleDetail().setReturnCount(Integer.parseInt(st));
        }
        returnCountText = new Text(shell, SWT.BORDER);
        // Eight digits keep every digit-only entry below Integer.MAX_VALUE, so the parseInt calls
        // in the OK and Escape checks cannot overflow.
        returnCountText.setTextLimit(8);
        returnCountText.setFocus();

        returnCountText.setFont(ImageLoader.getFont("微软雅黑", 10, SWT.NORMAL));
        returnCountText.setText(st);
        // Selecting the prefilled value lets the first keystroke replace it.
        returnCountText.setSelection(0, st.length());
        returnCountText.setBounds(120, 195, 230, 23);
        // 设置该文本域仅仅允许输入数字
        verifyListener = new VerifyListener() {

            // Rejects the change by default and re-enables it only for a digit or backspace; any
            // other character shows a warning and is dropped.
            public void verifyText(VerifyEvent e) {
                // 设置方法调用完毕之后，不会把新输入的字符放到内容中
                e.doit = false;
                // 键盘输入的字符
                char myChar = e.character;
                // 如果不是数字也不是删除键就不让输入
                if (myChar != '\b' && !Character.isDigit(myChar)) {
                    CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告",
                        PropertiesUtil.getString("ProductReturnCountDialog.inputFormat"));
                    return;
                } else {
                    // 方法调用完毕后，接受内容
                    e.doit = true;
                }
            }
        };

        // Added after setText, so the prefilled value never goes through this check.
        returnCountText.addVerifyListener(verifyListener);
        returnCountText.addKeyListener(new KeyListener() {

            public void keyReleased(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
                // Escape first runs the range check in createEscClose, then closes the shell
                // through okButtonListen whatever that check found; after a failed check count
                // keeps its earlier value.
                if (e.keyCode == SWT.ESC) {
                    createEscClose();
                    try {
                        okButtonListen();
                    } catch (Exception e1) {
                        CommonUtil.showWarnMessage(1, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
                        e1.printStackTrace();
                    }
                }
            }
        });
        // 创建控制按钮
        createControlButtons();
    }

    // 创建按钮
    private void createControlButtons() {
        Composite composite = new Composite(shell, SWT.NONE);
        composite.setBounds(130, 265, 200, 40);
        okButton = new ActionButton(composite, "define");

        okButton.setBounds(0, 0, 71, 31);
        // 确定按钮
        okButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // Checks run in this order: empty, not an integer, larger than the sold quantity.
                // Each failure shows a warning, refocuses the field and keeps the dialog open.
                if (returnCountText.getText() == null || returnCountText.getText().isEmpty()) {
                    CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告",
                        PropertiesUtil.getString("ProductReturnCountDialog.returnCountText.isEmpty"));
                    returnCountText.setFocus();
                } else {
                    Integer returnCount = null;
                    try {
                        returnCount = Integer.parseInt(returnCountText.getText());
                    } catch (NumberFormatException numE) {
                        numE.printStackTrace();
                        CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告",
                            PropertiesUtil.getString("ProductReturnCountDialog.inputFormat"));
                        returnCountText.setFocus();
                        return;
                    }
                    // For example, with 5 sold an input of 7 is rejected and the whole text is
                    // selected for retyping, while 5 is accepted.
                    if (returnCount > Integer.parseInt(salesCountText.getText())) {
                        CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告",
                            PropertiesUtil.getString("ProductReturnCountDialog.returnNum.tooBig"));
                        returnCountText.setFocus();
                        returnCountText.setSelection(0, returnCountText.getText().length());
                        return;
                    }
                    // String.valueOf of the parsed number normalises the text, so "03" becomes
                    // "3"; this path leaves the return count stored on saleDetail unchanged.
                    count = String.valueOf(returnCount);
                    try {
                        okButtonListen();
                    } catch (Exception e1) {
                        CommonUtil.showWarnMessage(1, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
                        e1.printStackTrace();
                    }
                }
            }
        });

        cancelButton = new ActionButton(composite, "cancle");
        cancelButton.setBounds(77, 0, 71, 31);
        // 取消按钮
        cancelButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // Closes without changing count, so open() returns whatever count held before.
                shell.close();
            }
        });

        // Enter triggers OK only from this call on; okButton did not yet exist when the
        // constructor made the same call.
        shell.setDefaultButton(okButton);
        // A zero-width spacer at y 340 with height 5, so pack() makes the shell tall enough to
        // leave a margin below the buttons.
        Label asas = new Label(shell, SWT.NONE);
        asas.setBounds(20, 340, 0, 5);
    }

    // 确定按钮监听
    private void okButtonListen() throws Exception {
        // Only closes the shell. OK assigns count before calling it, while on Escape count may
        // keep its earlier value.
        shell.close();
    }

    // esc监听
    public void createEscClose() {
        // Runs the same empty, format and upper-bound checks as OK. On success, though, count
        // takes the return count stored on saleDetail rather than the typed text: with stored 2,
        // typed 4 and 5 sold, count becomes "2".
        if (returnCountText.getText() != null && !returnCountText.getText().isEmpty()) {
            // 退货的值不能大于原来的销售值
            Integer returnCount = null;
            try {
                returnCount = Integer.parseInt(returnCountText.getText());
            } catch (NumberFormatException numE) {
                numE.printStackTrace();
                CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告",
                    PropertiesUtil.getString("ProductReturnCountDialog.inputFormat"));
                returnCountText.setFocus();
                return;
            }
            if (returnCount > Integer.parseInt(salesCountText.getText())) {
                CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告",
                    PropertiesUtil.getString("ProductReturnCountDialog.returnNum.tooBig"));
                returnCountText.setFocus();
                returnCountText.setSelection(0, returnCountText.getText().length());
                return;
            }
            // The typed number is only validated here, while the stored value was written to
            // saleDetail in createContents, so Escape keeps the count the dialog opened with.
            count = String.valueOf(getSaleDetail().getReturnCount());
        } else {
            // Empty text leaves count as it was; the key listener still closes the shell after
            // this returns.
            CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告",
                PropertiesUtil.getString("ProductReturnCountDialog.returnCountText.isEmpty"));
            returnCountText.setFocus();
            return;
        }
    }

    // getter/setter方法
    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getEnterCount() {
        return enterCount;
    }

    public void setEnterCount(String enterCount) {
        this.enterCount = enterCount;
    }

    public MTRBSaleDetail getSaleDetail() {
        return saleDetail;
    }

    public void setSaleDetail(MTRBSaleDetail saleDetail) {
        this.saleDetail = saleDetail;
    }
}
