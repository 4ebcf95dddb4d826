/*
 * Modal dialog that edits the counted stock of one row of an inventory table. The caller sets item
 * and columnCount and then calls open(), which builds the widgets, registers the validation marker
 * with QuickValidation and runs its own event loop until the shell is disposed. OK validates the
 * entry, then rewrites column 8 with the new count and column 9 with its difference from column 7.
 * Resume resets both columns to "0", and cancel leaves the row alone. open() returns the row array
 * written to the item, or whatever values held before if no button wrote one.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 修改盘点库存对话框 ModifyInventoryDialog
 */
public class ModifyInventoryDialog extends BaseDialog {

    private Display display = Display.getCurrent();

    /**
     * Application-modal and without native trim; every widget of the dialog is created as a child
     * of this shell.
     */
    private Shell shell = new Shell(getParent(), SWT.NO_TRIM | SWT.APPLICATION_MODAL);

    /**
     * 确定按钮
     */
    private ActionButton okButton;

    private MTRBProduct product;

    /**
     * 新库存数量
     */
    private String inventoryCount;

    /**
     * 当前行
     */
    public TableItem item;

    /**
     * 当前表格列数
     */
    public int columnCount;

    /**
     * Row data built by the OK or resume button and returned by open(); it has columnCount entries
     * and keeps its previous content when the dialog is cancelled.
     */
    private String[] values;

    /**
     * The input key names the same key under which open() registers inventoryCountCLabel in
     * QuickValidation.labels.
     */
    @MTBPClientValidator(value = "inventoryCountText,库存数量,required validate_digits ",
                             input = "inventoryCountText", display = "icon")
    private Text inventoryCountText;

    private Label inventoryCountLabel;

    private CLabel inventoryCountCLabel;

    public ModifyInventoryDialog(Shell parent) {
        super(parent);
        shell.setBackground(UiColors.BACKGROUND);
        shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
        // The centring below uses this 300x200 size; pack() in open() later resizes the shell
        // without moving it.
        this.shell.setSize(300, 200);
        this.shell.setText(PropertiesUtil.getString("ModifyInventoryDialog.shellText"));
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
     * 打开修改库存对话框
     * @return String[] 修改后的行数据
     */
    public String[] open() {
        new ShellTitleBar(shell, PropertiesUtil.getString("ModifyInventoryDialog.shellText"));

        Label chaPandInfoGroup = new Label(shell, SWT.NONE);
        chaPandInfoGroup.setText(PropertiesUtil.getString("ModifyInventoryDialog.inventoryInfoLabel"));
        chaPandInfoGroup.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
        chaPandInfoGroup.setBounds(10, 40, 80, 20);

        // 现有库存数量
        inventoryCountLabel = new Label(shell, SWT.NONE);
        inventoryCountLabel.setText(PropertiesUtil.getString("ModifyInventoryDialog.inventoryCountLabel"));
        inventoryCountLabel.setBounds(20, 70, 60, 20);
        inventoryCountLabel.setAlignment(SWT.RIGHT);

        // 库存数量
        inventoryCountText = new Text(shell, SWT.BORDER);
        // Nine digits at most, so the count stays far inside the range of a long when
        // okButtonListen subtracts from it.
        inventoryCountText.setTextLimit(9);
        inventoryCountText.setBounds(80, 65, 160, 20);
        inventoryCountText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {

                // Mirrors the text on every edit; cancel resets it to null afterwards, so after a
                // cancel getInventoryCount() returns null.
                inventoryCount = inventoryCountText.getText();
            }
        });

        inventoryCountText.setFocus();
        inventoryCountCLabel = new CLabel(shell, SWT.NONE);
        inventoryCountCLabel.setBounds(240, 70, 50, 20);

        // Both members are reached through the class, so they are static and this registration is
        // shared with any other code that reads them.
        QuickValidation.labels.put("inventoryCountText", inventoryCountCLabel);
        QuickValidation.display = display;

        /* 创建控制按钮 */
        createControlButtons();

        // layout the dialog
        shell.pack();

        // open dialog
        shell.open();

        // 主循环
        Display dis = shell.getDisplay();
        // Blocks here, still dispatching SWT events, until one of the button handlers or the
        // window itself disposes the shell.
        while (!shell.isDisposed()) {
            if (!dis.readAndDispatch()) {
                dis.sleep();
            }
        }
        // Null if no button built a row and setValues was never called.
        return getValues();
    }

    // 创建按钮
    private void createControlButtons() {
        Composite composite = new Composite(shell, SWT.NONE);
        composite.setBounds(25, 120, 255, 40);
        okButton = new ActionButton(composite, "smallDefine");
        okButton.setBounds(0, 0, 72, 22);
        okButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                try {
                    // Any exception from validation or number conversion is reported as a generic
                    // system error, and the dialog stays open because close is never reached.
                    okButtonListen();
                } catch (Exception e1) {
                    CommonUtil.showWarnMessage(1, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
                    e1.printStackTrace();
                }
            }
        });
        ActionButton button_1 = new ActionButton(composite, "smallCancle");
        button_1.setBounds(76, 0, 72, 22);
        button_1.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // Clears the entered count and closes without touching item or values.
                inventoryCount = null;
                shell.close();
            }
        });
        ActionButton btnNewButton = new ActionButton(composite, "resume");
        btnNewButton.setBounds(152, 0, 100, 22);
        btnNewButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // Sets the counted quantity and its difference (columns 8 and 9) to "0" and copies
                // every other column unchanged, without validation; item and columnCount must
                // already be set by the caller.
                values = new String[columnCount];
                for (int i=0;i< values.length;i++) {
                    if (i == 8) {
                        values[i] = "0";
                    } else if (i == 9) {
                        values[i] = "0";
                    } else {
                        values[i] = item.getText(i);
                    }
                }
                item.setText(values);
                shell.close();
            }
        });

        // Enter triggers OK only from this call on, since okButton is first created in this
        // method.
        shell.setDefaultButton(okButton);
        // A 1x5 spacer at y 180, so pack() sizes the shell tall enough to leave room below the
        // button row.
        Label hLabel = new Label(shell, SWT.NONE);
        hLabel.setBounds(30, 180, 1, 5);
    }

    private void okButtonListen() throws Exception {

        // Returns without changing the row when CommonUtil.validate rejects this dialog, which
        // leaves it open for correction.
        if (!CommonUtil.validate(this, null)) {
            return;
        }

        values = new String[columnCount];
        for (int i=0;i< values.length;i++) {
            if (i == 8) {
                values[i] = inventoryCountText.getText();
            } else if (i == 9) {
                // Column 9 is the new count minus the count in column 7. For example, column 7
                // "10" and input "7" give -3, which CommonUtil.digitalToString formats.
                values[i] = CommonUtil.digitalToString(CommonUtil.stringToLong(inventoryCountText.getText())
                                                       - CommonUtil.stringToLong(item.getText(7)));
            } else {
                values[i] = item.getText(i);
            }
        }

        // Writes the whole row at once; open() returns this same array to the caller.
        item.setText(values);
        shell.close();
    }

    public MTRBProduct getProduct() {
        return product;
    }

    public void setProduct(MTRBProduct product) {
        this.product = product;
    }

    public void setInventoryCount(String inventoryCount) {
        this.inventoryCount = inventoryCount;
    }

    public String getInventoryCount() {
        return inventoryCount;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }
}
