/*
 * Runs a caller-supplied thread while a small centered shell with an indeterminate progress bar is
 * shown, then returns. doprocess builds the shell, starts the thread and pumps the SWT event loop
 * on the calling thread. On each pass it disposes the shell once the thread is no longer alive,
 * and that ends the loop. The thread must not have been started before, because Thread.start
 * throws IllegalThreadStateException on a second call.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.UiColors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class WaitTaskDialog {
    private Shell waitDialogShell;
    private Thread waitThread;
    private int heightShift;
    /**
     * heightShift moves the dialog up by that many pixels from the vertical center.
     */
    public WaitTaskDialog(Thread waitThread,int heightShift){
    	this.waitThread=waitThread;
    	this.heightShift=heightShift;
    }

    public void doprocess(){
        mainThread();
        waitDialogShell.open();
        waitDialogShell.layout();
        Display display = Display.getCurrent();
        while(!waitDialogShell.isDisposed()){
        	// Liveness is checked once per pass of the event loop, so the shell closes on the
        	// first pass after the thread ends.
        	if(!waitThread.isAlive()){	
        		waitDialogShell.dispose();
        	}
            if(!display.readAndDispatch())
                display.sleep();
        }
    }

    private void mainThread() {
        showDialog();
        start();
    }

    protected void showDialog() {
        waitDialogShell = new Shell(0x10000);
        waitDialogShell.setSize(245, 88);
        // With a 1920x1080 client area and heightShift 50, the position is ((1920-245)/2,
        // (1080-88)/2-50) = (837, 446).
        waitDialogShell.setLocation((waitDialogShell.getDisplay().getClientArea().width - waitDialogShell.getBounds().width) / 2, (waitDialogShell.getDisplay().getClientArea().height - waitDialogShell.getBounds().height) / 2-heightShift);
        waitDialogShell.setBackground(UiColors.background);
        waitDialogShell.setBackgroundMode(1);
        Label wImage = new Label(waitDialogShell, 0);
        wImage.setAlignment(SWT.CENTER);
        wImage.setFont(ImageLoader.createFont("宋体", 10, 0));
        wImage.setBounds(10, 33, 225, 13);
        wImage.setText("程序处理中，请稍候...");
        new ProgressBar(waitDialogShell, SWT.HORIZONTAL | SWT.INDETERMINATE).setBounds(0, 68, 245, 20);
    }

    protected void start() {
        waitThread.start();
    }


}
