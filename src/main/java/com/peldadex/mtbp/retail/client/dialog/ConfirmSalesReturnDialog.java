/*
 * Shows a borderless application-modal confirmation for a sales return and reports whether the
 * user confirmed it. The caller supplies the count and amount through the setters before opening.
 * open stores the member flag, builds the controls, blocks in a nested event loop until the window
 * is disposed, and returns the mark field. The OK button asks again in a message box, and only a
 * confirmation there sets mark to true and closes the window; the Cancel button sets it false and
 * closes.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.io.UnsupportedEncodingException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ConfirmSalesReturnDialog extends BaseDialog{

	private Shell shell;

	private ActionButton okButton;

	private ActionButton cancelButton;

	private Label returnAmoumtLabel;

	private Text returnAmoumtText;

	private Label returnCountLabel;

	private Text returnCountText;

	private String totalCount;

	private String totalAmount;

	Composite parent;

	private boolean mark;

	private Display display = Display.getCurrent();

	private boolean isMember;

	public ConfirmSalesReturnDialog(Shell parent) {
		super(parent);
		this.shell = new Shell(getParent(), SWT.NO_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(UiColors.BACKGROUND);
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		shell.setSize(500, 500);
		shell.setText(PropertiesUtil.getString("ConfirmSalesReturnDialog.shellText"));
		shell.setImage(ImageLoader.loadImage(ConfirmSalesReturnDialog.class, "/com/peldadex/mtbp/retail/client/icon/ic-app.png") );
		// Centres using the 500x500 size set above; pack in open later resizes the shell to fit
		// its children without moving it.
		shell.setLocation((shell.getDisplay().getClientArea().width - shell.getBounds().width) / 2,
				(shell.getDisplay().getClientArea().height - shell.getBounds().height) / 2);
	}

	/**
	 * Stores isMember before createContents, because the warning label's text is chosen from it.
	 */
	public boolean open(boolean isMember) throws UnsupportedEncodingException {
		new ShellTitleBar(shell,PropertiesUtil.getString("ConfirmSalesReturnDialog.shellText"));
		this.isMember = isMember;
		createContents();
		shell.pack();
		shell.open();
		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// False unless the second confirmation was accepted, since mark starts false and only
		// okButtonListen sets it true.
		return mark;
	}

	/**
	 * setTotalCount and setTotalAmount must be called before open, because SWT's Text.setText
	 * rejects null with an IllegalArgumentException.
	 */
	protected void createContents() {
		returnCountLabel = new Label(shell, SWT.NONE);
		returnCountLabel.setFont(ImageLoader.getFont("微软雅黑", 25, SWT.NORMAL));
		returnCountLabel.setText(PropertiesUtil.getString("ConfirmSalesReturnDialog.returnCountLabel"));
		returnCountLabel.setBounds(40, 60, 180, 40);
		returnCountLabel.setAlignment(SWT.RIGHT);

		returnCountText = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		returnCountText.setTextLimit(6);
		returnCountText.setFont(ImageLoader.getFont("宋体", 25, SWT.NORMAL));
		returnCountText.setText(getTotalCount());
		returnCountText.setBounds(230, 60, 208, 40);
		returnCountText.setFocus();

		returnAmoumtLabel = new Label(shell, SWT.NONE);
		returnAmoumtLabel.setFont(ImageLoader.getFont("微软雅黑", 25, SWT.NORMAL));
		returnAmoumtLabel.setText(PropertiesUtil.getString("ConfirmSalesReturnDialog.returnAmoumtLabel"));
		returnAmoumtLabel.setBounds(40, 120, 180, 40);
		returnAmoumtLabel.setAlignment(SWT.RIGHT);

		returnAmoumtText = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		returnAmoumtText.setFont(ImageLoader.getFont("宋体", 25, SWT.NORMAL));
		returnAmoumtText.setText(getTotalAmount());
		returnAmoumtText.setBounds(230, 120, 208, 40);

		Label remind = new Label(shell, SWT.NONE);
		// The label is always created so the layout stays the same; only members see the warning
		// that the refund goes back onto the membership card.
		if(isMember){
			remind.setText("请注意！退款金额将退入会员卡内！");
		}else{
			remind.setText("");
		}
		remind.setBounds(30,170,420,40);
		remind.setAlignment(SWT.LEFT);
		remind.setFont(ImageLoader.getFont("微软雅黑", 20, SWT.NORMAL));
		remind.setForeground(UiColors.WARNING_FOREGROUND);

		createControlButtons();
	}

	private void createControlButtons() {
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setBounds(10 , 220, 450, 70);

		okButton = new  ActionButton (composite, "btn-pos-ok");
		okButton.setBounds(40, 0, 195, 51);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				okButtonListen();
			}
		});

		cancelButton = new ActionButton (composite, "btn-pos-cancel");
		cancelButton.setBounds(245, 0, 195, 51);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				mark = false;
				shell.close();
			}
		});
		// Makes Enter trigger the OK button, which still goes through the message-box
		// confirmation.
		shell.setDefaultButton(okButton);

		Label label = new Label(shell, SWT.NONE);	// zero-width spacer that leaves room below the buttons after pack()
		label.setBounds(10,300,0,5);
	}

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	private void okButtonListen() {
		MessageBox messageBox = new MessageBox(shell,	SWT.ICON_QUESTION | SWT.OK  | SWT.CANCEL);;
		messageBox.setText(PropertiesUtil.getString("ProductsOfSupplierView.remind"));
		messageBox.setMessage(PropertiesUtil.getString("ConfirmSalesReturnDialog.confirmReturnProduct"));
		// Choosing Cancel in the message box leaves this dialog open with mark false, so the user
		// can press OK or Cancel again. Any other answer sets mark true, and closing the shell
		// ends the loop in open.
		if ((messageBox.open()) == SWT.CANCEL) {
			mark = false;
		} else {
			mark = true;
			shell.close();
		}
	}
}
