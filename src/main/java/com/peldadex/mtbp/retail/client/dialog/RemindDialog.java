/*
 * Shows a modal SWT dialog that lists reminder messages built from two lists the caller sets
 * before open: expiry reminders and low-stock reminders. open builds a scrolled area holding a
 * CheckableTablePanel, packs and opens the shell, fills the table through searchResult, then runs
 * the event loop until the shell is disposed. buildColumnText turns each reminder into a
 * four-string row matching the column names and widths. Expiry rows come first and all rows share
 * one running sequence number.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.LayoutUtil;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.model.MTRBRemindSetting;
import com.peldadex.mtbp.retail.client.widgets.CheckableTablePanel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * <p>
 * 商品提醒类
 */
public class RemindDialog extends BaseDialog{

	/**
	 * 商品显示
	 */
	private CheckableTablePanel tableViewer;

	/**
	 * 对话框窗体
	 */
	private Shell shell;

	/**
	 * 主界面
	 */
	private Composite mainComposite;

	/**
	 * 默认Display
	 */
	private Display display = Display.getCurrent();

	/**
	 * 库存提醒的数据集合
	 */
	private List<MTRBRemindSetting> allStockRemind ;

	/**
	 * 保质期提醒的数据集合
	 */
	private List<MTRBRemindSetting> allExpiredRemind ;

	/**
	 * 构造函数。
	 * 
	 * @param parent 父窗体
	 */
	public RemindDialog(Shell parent) {
		super(parent);
		// 创建dialog
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.NO_TRIM);
		shell.setText(PropertiesUtil.getString("RemindDialog.shellText"));
		shell.setLayout(new RowLayout(SWT.VERTICAL) );
		LayoutUtil.centerDialogShell(display, shell);
	}

	/**
	 * 打开消息提醒窗口
	 */
	public void open() {
		Composite parent = new Composite(shell,SWT.NONE);
		parent.setLayout( new GridLayout(1, false)  );

		this.mainComposite = new Composite(parent, SWT.NONE);
		//### 设置显示区域的布局
		FillLayout fillLayout = new FillLayout();
		mainComposite.setLayout(fillLayout);

		//### 设置显示区域的数据显示布局
		GridData gridData_1 = new GridData(GridData.FILL_BOTH);
		mainComposite.setLayoutData(gridData_1);

		final ScrolledComposite scrollContainer = new ScrolledComposite(mainComposite, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite parentComposite = new Composite(scrollContainer, SWT.NONE);
		scrollContainer.setContent(parentComposite);
		parentComposite.setLayout(new GridLayout());
		Composite headerComposite = new Composite(parentComposite,SWT.NONE);
		headerComposite.setLayoutData(new GridData(1));
		headerComposite.setLayout(new GridLayout(3,false));

		createTableViewer(parentComposite);
		// Measured after the table is created, so scroll bars appear once the content is larger
		// than the visible area.
		scrollContainer.setMinSize(parentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrollContainer.setExpandHorizontal(true);
		scrollContainer.setExpandVertical(true);
		shell.pack();
		shell.open();
		// The table is filled only after the shell is open.
		searchResult();
		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * 在列表中显示所有消息
	 */
	private void searchResult(){

		// The panel is initialized, given the rows and filled; paging is then set to the full row
		// count starting at page 1, even if filling failed and only the warning was shown.
		tableViewer.initTableView(tableViewer);
		List<String[]> list = buildColumnText();
		tableViewer.initItems(list);
		try {
			tableViewer.fillTable(tableViewer);
		} catch (Exception e1) {
			e1.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", 
					PropertiesUtil.getString("mtbp.client.syserror"));
		}
		tableViewer.initPageItems(list.size(), 1);
	}

	/**
	 * 为表格各列赋值。
	 */
	public List<String[]> buildColumnText( ){
		// Each row is id, sequence number, product name and message, in the order of
		// getLayoutDataFieldNames.
		List<String[]> resultList = new ArrayList<String[]>();
		if(allExpiredRemind != null && allExpiredRemind.size()>0){
			// Expiry dates are shown as year-month-day.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			for(int i=0;i<allExpiredRemind.size();i++){
				resultList.add(new String[]{
						allExpiredRemind.get(i).getRemindSettingId()+"",
						(i+1)+"",
						allExpiredRemind.get(i).getProductName(),
						"将于 "+format.format(allExpiredRemind.get(i).getExpiredDate())+" 到期，请尽快处理"
						});
			}
		}
		if(allStockRemind != null && allStockRemind.size()>0){
			for(int i=0;i<allStockRemind.size();i++){
				resultList.add(new String[]{
						allStockRemind.get(i).getRemindSettingId()+"",
						(allExpiredRemind != null ? i + 1 + allExpiredRemind.size():i+1)+"",
						allStockRemind.get(i).getProductName(),
						"剩余库存数量为"+allStockRemind.get(i).getStockNumber()+"。请尽快补货"
						});
			}
		}
		return resultList;
	}

	/**
	 * 创建数据显示区域
	 */
	private void createTableViewer(Composite parent){
		// Double-clicking is overridden to do nothing.
		tableViewer = new CheckableTablePanel(parent, SWT.NONE, getLayoutDataFieldNames(), getLayoutDataFieldWidths(), true){
			@Override
			public void doubleClickTable(){

			}
		};
		GridData gridData = new GridData(560, 360);
		//### 设置组件跨列
		gridData.horizontalSpan = 3;
		tableViewer.setLayoutData(gridData);

	}

	/**
	 * 设置一览表中的显示列
	 * 
	 * @return 一览表的表头
	 */
	private String[] getLayoutDataFieldNames() {
		// The four names line up with the four widths and the four strings of each row.
		String[] columnNames = {"ID","编号",
				"商品名","提醒内容"};
		return columnNames;
	}

	/**
	 * 设置一览表中各列宽度。
	 * 
	 * @return 一览表的各列宽度
	 */
	public  int[] getLayoutDataFieldWidths() {
		int[] columnWidths = new int[4
		                             ];
		// A width of 0 hides the ID column while each row still carries the reminder setting id.
		columnWidths[0] = 0;
		columnWidths[1] = 50;
		columnWidths[2] = 160;
		columnWidths[3] = 330;

		return columnWidths;
	}

	public List<MTRBRemindSetting> getAllStockRemind() {
		return allStockRemind;
	}

	/**
	 * Must be set before open; a null or empty list adds no stock rows.
	 */
	public void setAllStockRemind(List<MTRBRemindSetting> allStockRemind) {
		this.allStockRemind = allStockRemind;
	}


	public List<MTRBRemindSetting> getAllExpiredRemind() {
		return allExpiredRemind;
	}


	/**
	 * Must be set before open; a null or empty list adds no expiry rows, and stock rows are then
	 * numbered from 1.
	 */
	public void setAllExpiredRemind(List<MTRBRemindSetting> allExpiredRemind) {
		this.allExpiredRemind = allExpiredRemind;
	}
}
