/*
 * Shows a small wait shell while a worker thread first launches an external updater executable and
 * then steps a counter from 1 to executeTime. At each step the worker calls process, which sleeps
 * a random time and returns a message, and then pushes the step into the progress bar on the UI
 * thread through syncExec. At the last step, or when isClosed is set, the shell is closed, which
 * ends the event loop in doprocess. initGuage must run before doprocess, because process indexes
 * the info array and ProcessThread copies executeTime when it is constructed.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class WaitUpdateTaskDialog {
	private Shell waitDialogShell;
	private ProcessThread waitThread;
	private int heightShift;
	private Display display = null;
	/**
	 * 进度条
	 */
	private ProgressBar progressBar = null;
	private String[] info = null;
	/**
	 * 对话框关闭标识，true 关闭，false 打开(默认)
	 */
	protected volatile boolean isClosed = false;
	/**
	 * 执行步数上限，默认1000，可调用{@link #setExecuteTime(int)}修改
	 */
	protected int executeTime = 1000;
	/**
	 * 进度条显示信息
	 */
	protected String processMessage = "启动更新程序中，请稍候...";

	protected boolean mayCancel = true;

	public WaitUpdateTaskDialog() {
	}

	/**
	 * Blocks until the shell is disposed, either by the worker's close or by this loop once the
	 * worker is no longer alive.
	 */
	public void doprocess()  {
		mainThread();
		waitDialogShell.open();
		waitDialogShell.layout();
		display = Display.getCurrent();
		while (!waitDialogShell.isDisposed()) {
			if (!waitThread.isAlive()) {
				waitDialogShell.dispose();
			}
			if (!display.readAndDispatch())
				display.sleep();
		}

	}

	private void mainThread() {
		showDialog();
		// A new thread is made on each call and copies executeTime now, so setExecuteTime has no
		// effect on a run already started.
		waitThread = new ProcessThread();
		waitThread.start();
	}

	protected void showDialog() {
		waitDialogShell = new Shell(0x10000);
		waitDialogShell.setSize(245, 88);
		waitDialogShell.setLocation((waitDialogShell.getDisplay().getClientArea().width - waitDialogShell.getBounds().width) / 2,
				(waitDialogShell.getDisplay().getClientArea().height - waitDialogShell.getBounds().height) / 2
						- heightShift);
		waitDialogShell.setBackground(UiColors.background);
		waitDialogShell.setBackgroundMode(1);
		Label wImage = new Label(waitDialogShell, 0);
		wImage.setAlignment(SWT.CENTER);
		wImage.setFont(ImageLoader.createFont("宋体", 10, 0));
		wImage.setBounds(10, 33, 225, 13);
		wImage.setText("启动更新程序中，请稍候...");
		progressBar = new ProgressBar(waitDialogShell, SWT.HORIZONTAL
				| SWT.INDETERMINATE);
		progressBar.setBounds(0, 68, 245, 20);
		progressBar.setMaximum(1000);
	}

	public void setExecuteTime(int executeTime) {
		this.executeTime = executeTime;
	}

	public void setMayCancel(boolean mayCancel) {
		this.mayCancel = mayCancel;
	}

	public void setProcessMessage(String processMessage) {
		this.processMessage = processMessage;
	}

	/**
	 * 执行线程前
	 * 
	 */
	protected void doBefore() {
		// A failed launch is only printed; the step loop still runs afterwards.
		Runtime run = Runtime.getRuntime();
		Process process = null;
		try {
			process = run.exec(new String[] { CommonUtil.getSetUpPath() + "/.install4j/jinxiziUpdate.exe" });
		} catch (Exception e) {
			System.out.println("Error exec!");
		}

	}

	/**
	 * 执行线程后
	 * 
	 */
	protected void doAfter() {
	}

	/**
	 * 终止释放资源
	 * 
	 */
	protected void cleanUp() {
	}

	public class ProcessThread extends Thread {
		private int max = 0;
		/**
		 * Volatile because it is set on the UI thread inside syncExec and read by the worker
		 * thread.
		 */
		private volatile boolean shouldStop = false;

		ProcessThread() {
			this.max = executeTime;
		}

		@Override
		public void run() {
			doBefore();

			// A one-element array lets the anonymous Runnable read the current step while the
			// worker increments it.
			int[] step = new int[] { 1 };
			while (step[0] <= max) {
				process(step[0]);
				// Stops before calling syncExec once the display is disposed.
				if (display.isDisposed()) {
					return;
				}
				// syncExec blocks the worker until the UI thread has run the block, so the
				// shouldStop check that follows sees its result.
				display.syncExec(new Runnable() {
					@Override
					public void run() {
						if (progressBar.isDisposed()) {
							return;
						}
						progressBar.setSelection(step[0]);

						// Cleanup and stopping happen only on isClosed; at the final step the
						// shell is just closed and the loop ends by its own bound.
						if (step[0] == max || isClosed) {
							if (isClosed) {
								shouldStop = true;
								cleanUp();
							}
							waitDialogShell.close();
						}
					}
				});
				if (shouldStop) {
					break;
				}
				step[0]++;
			}

			doAfter();
		}
	}

	protected void start() {
		waitThread.start();
	}

	/**
	 * 初始化任务
	 */
	public void initGuage() {
		// Fills the step messages and raises the step limit to 5000.
		info = new String[100];

		for (int i = 0; i < info.length; i++) {

			info[i] = "process task " + i + ".";
		}

		setExecuteTime(5000);
		setMayCancel(true);
		setProcessMessage("启动更新程序中，请稍候...");

	}

	/**
	 * 模拟执行任务
	 *            执行task下标
	 */
	protected String process(int step) {
		// 模拟执行任务
		try {
			// Each step waits a random 0 to 300 ms, which paces how fast the bar advances.
			Thread.sleep((long) (Math.random() * 300));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 返回执行结果消息
		return info[step - 1];
	}

}
