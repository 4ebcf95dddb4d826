/*
 * Lets the user pick one or more gifts that can be redeemed in the current shop, and returns them
 * as service beans once the modal shell closes. searchResult fetches the gift list from the remote
 * member service and keeps only gifts whose product has positive stock in the local inventory
 * database. It then fills a checkable table through buildColumnText. Confirming checked rows or
 * double-clicking a row rebuilds giftSetviceList from the row texts and closes the shell; open
 * then returns that list through getValues, and the search button reruns searchResult with the
 * name typed in giftNameText.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.hessian.model.HessianGiftServiceBean;
import com.peldadex.mtbp.hessian.service.HessianMemberService;
import com.peldadex.mtbp.retail.client.rpc.HessianProxyFactory;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBInventoryMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBInventory;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.CheckableTablePanel;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class SelectGiftDialog extends BaseDialog {
	private Shell shell;
	private ActionButton okButton;
	private Text giftNameText;
	private ActionButton btnNewButton_1;
	private CheckableTablePanel tableViewer;	// 表格展示
	private Display display;
	/**
	 * Query sent by the last search; replaced with a fresh empty bean when the remote call fails.
	 */
	HessianGiftServiceBean bean = null;
	/**
	 * Result of the dialog; it starts as an empty list and is replaced only by a confirm or a
	 * double-click, so cancelling returns an empty list.
	 */
	private List<HessianGiftServiceBean> giftSetviceList = new ArrayList<HessianGiftServiceBean>();

	public SelectGiftDialog(Shell parent) {
		super(parent);
		display = Display.getCurrent();
		shell = new Shell(this.getParent(), SWT.NO_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(UiColors.dialogBackground);
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		shell.setSize(540, 500);
		shell.setText(PropertiesUtil.getString("SelectGiftDialog.shellText"));
		shell.setDefaultButton(okButton);
		shell.setImage(ImageLoader.getImage(InitialDialog.class, "/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
		shell.setLocation((shell.getDisplay().getClientArea().width - shell.getBounds().width) / 2,
				(shell.getDisplay().getClientArea().height - shell.getBounds().height) / 2);
	}

	/**
	 * Controls must exist before searchResult runs, since it reads giftNameText and fills
	 * tableViewer; the first search happens right after the shell is shown, on page 1.
	 */
	public List<HessianGiftServiceBean> open() {
		new ShellTitleBar(shell, PropertiesUtil.getString("SelectGiftDialog.shellText"));
		createPartControl();
		createTableViewer();
		createControlButtons();
		shell.pack();
		shell.open();
		this.searchResult(1);
		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return getValues();
	}

	private void createControlButtons() {
		Composite butn = new Composite(shell, SWT.NONE);
		butn.setBounds(150, 300, 200, 40);
		okButton = new ActionButton(butn, "confirm");
		okButton.setBounds(25, 0, 71, 31);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Columns 1 to 5 of each checked row hold gift id, name, points, stock and product
				// id, in the order buildColumnText writes them; column 0 is only the row number.
				List<String[]> checkedItems=new ArrayList<String[]>();
				checkedItems=tableViewer.getCheckedItem();
				// With nothing checked the click does nothing and the dialog stays open.
				if(checkedItems!=null&&checkedItems.size()>0){
					giftSetviceList=new ArrayList<HessianGiftServiceBean>();
					for(String []checkedItem: checkedItems){
						HessianGiftServiceBean hessianGiftServiceBean=new HessianGiftServiceBean();
						hessianGiftServiceBean.setGiftId(CommonUtil.stringToLong(checkedItem[1]));
						hessianGiftServiceBean.setGiftName(checkedItem[2]);
						hessianGiftServiceBean.setConsumePoint(CommonUtil.stringToInteger(checkedItem[3]));
						hessianGiftServiceBean.setInventoryCount(CommonUtil.stringToInteger(checkedItem[4]));
						hessianGiftServiceBean.setProductId(CommonUtil.stringToLong(checkedItem[5]));
						giftSetviceList.add(hessianGiftServiceBean);
					}
					shell.close();
				}
				
			}
		});
		// This local shadows the btnNewButton_1 field, which holds the search button; cancel
		// leaves giftSetviceList untouched.
		ActionButton btnNewButton_1 = new ActionButton(butn, "cancle");
		btnNewButton_1.setBounds(102, 0, 71, 31);
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		shell.setDefaultButton(okButton);
		// Empty label reaching to y 355, so pack, which encloses the children's bounds on a shell
		// without a layout, leaves space below the buttons.
		Label lblNewLabel_2 = new Label(shell, SWT.NONE);
		lblNewLabel_2.setBounds(120, 350, 0, 5);
	}

	private void createTableViewer() {

		tableViewer = new CheckableTablePanel(shell, SWT.NONE, getLayoutDataFieldNames(), getLayoutDataFieldWidths(),
				true) {
			@Override
			public void doubleClickTable() {
				// Builds a one-element list from the first selected row, reading the same columns
				// as the confirm button.
				TableItem[] tableItem=	tableViewer.getTable().getSelection();
				giftSetviceList=new ArrayList<HessianGiftServiceBean>();
				HessianGiftServiceBean hessianGiftServiceBean=new HessianGiftServiceBean();
				hessianGiftServiceBean.setGiftId(CommonUtil.stringToLong(tableItem[0].getText(1)));
				hessianGiftServiceBean.setGiftName(tableItem[0].getText(2));
				hessianGiftServiceBean.setConsumePoint(CommonUtil.stringToInteger(tableItem[0].getText(3)));
				hessianGiftServiceBean.setInventoryCount(CommonUtil.stringToInteger(tableItem[0].getText(4)));
				hessianGiftServiceBean.setProductId(CommonUtil.stringToLong(tableItem[0].getText(5)));
				giftSetviceList.add(hessianGiftServiceBean);
				shell.close();
			}
		};
		tableViewer.setBounds(10, 90, 520, 200);
		List<String> hiddenColumns = new ArrayList<String>();
		hiddenColumns.add("supplierId");
		tableViewer.setHiddenColumns(hiddenColumns);

	}

	/**
	 * pageCount is passed to initPageItems as the page to show; both callers ask for page 1.
	 */
	private void searchResult(Integer pageCount) {
		tableViewer.initTableView(tableViewer);
		// One local database session serves every inventory lookup of this search and is closed in
		// the finally block whatever happens.
		SqlSession sqlSession = SessionFactoryHolder.getSessionFactory().openSession();
		try{
			// The proxy URL is the configured server URL followed by
			// mtbp/hessianMemberService.hessian.
			HessianMemberService hessianMemberService =(HessianMemberService) new HessianProxyFactory(
					HessianMemberService.class, PropertiesUtil.getServerInfoValue(
							"mtbp.server.url")+ "mtbp"+ "/hessianMemberService"+ ".hessian").create();
			bean = new HessianGiftServiceBean();
			// Gifts are requested for the employee's shop and business, filtered by whatever the
			// name box currently holds.
			bean.setShopId(InformationHelperUtil.getEmployee().getShopId());
			bean.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
			if (giftNameText.getText() != null) {
				bean.setGiftName(giftNameText.getText());
			}

			List<HessianGiftServiceBean> list = new ArrayList<HessianGiftServiceBean>();
			List<String[]> valueList = new ArrayList<String[]>();
			try {
				list = hessianMemberService.doGetGiftInfo(bean);
				if (list != null) {
					List<HessianGiftServiceBean> giftBeans = new ArrayList<HessianGiftServiceBean>();
					for (HessianGiftServiceBean giftBean : list) {
						MTRBProduct recProduct = new MTRBProduct();// 库存商品信息
						MTRBInventoryMapper invMapper = sqlSession.getMapper(MTRBInventoryMapper.class);
						recProduct.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
						recProduct.setShopId(InformationHelperUtil.getEmployee().getShopId());
						recProduct.setProductId(giftBean.getProductId());
						// Local stock for the gift's product in the employee's business and shop;
						// the remote inventory count is replaced by this one.
						MTRBInventory inventory = invMapper.selectInventoryInfo(recProduct);
						if (inventory != null) {// 表商品库存信息
							// Gifts with no inventory record or a count of zero or less are
							// dropped, so three remote gifts with local counts 5, 0 and no record
							// yield one row.
							if(inventory.getInventoryCount()>0){
								giftBean.setInventoryCount(inventory.getInventoryCount());
								giftBeans.add(giftBean);
							}
						}
					}
					tableViewer.initPageItems(giftBeans.size(), pageCount);
					valueList = buildColumnText(giftBeans);
				} else {
					tableViewer.initPageItems(0, pageCount);
				}
				tableViewer.initItems(valueList);
				tableViewer.fillTable(tableViewer);
				tableViewer.getTable().setFocus();
			} catch (Exception e) {
				// A failure of the remote call, an inventory lookup or the table fill lands here
				// and shows a warning rather than the system error of the outer handler, which
				// catches earlier failures such as building the proxy.
				bean = new HessianGiftServiceBean();
				CommonUtil.showWarnMessage(SWT.ICON_WARNING|SWT.YES,"警告",
							PropertiesUtil.getString("ProductsTellerView.errMsg"));
			}
		}catch(Exception e){
			CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误",
					PropertiesUtil.getString("mtbp.client.syserror"));
			e.printStackTrace();
		}finally{
			sqlSession.close();
		}
	}

	/**
	 * Turns each gift into a six-cell row whose first cell is its 1-based position, so the third
	 * gift gets "3". Returns null, not an empty list, for null or empty input.
	 */
	public List<String[]> buildColumnText(List<HessianGiftServiceBean> giftBeans) {
		List<String[]> lst = new ArrayList<String[]>();
		if (giftBeans != null && giftBeans.size() != 0) {
			for (int i = 0; i < giftBeans.size(); i++) {
				HessianGiftServiceBean bean = giftBeans.get(i);
				String[] values = null;
				values = new String[] { String.valueOf(i + 1), bean.getGiftId()+"", bean.getGiftName(), bean.getConsumePoint()+"",bean.getInventoryCount()+"",  bean.getProductId()+""};
				lst.add(values);
			}
			return lst;
		}
		return null;
	}

	private String[] getLayoutDataFieldNames() {
		return new String[] { "编号", "ID", "礼品名称", "所需积分", "库存数量","商品编号" };
	}

	public int[] getLayoutDataFieldWidths() {
		// The product id column has width 0, so each row still carries the id for reading back
		// while the column stays out of view.
		return new int[] { 130, 150, 150, 150, 150, 0 };
	}

	public void createPartControl() {
	
		Label giftNameLable = new Label(shell, SWT.NONE);
		giftNameLable.setText(PropertiesUtil.getString("SelectGiftDialog.giftName"));
		giftNameLable.setBounds(10, 50, 80, 20);
		giftNameLable.setAlignment(SWT.RIGHT);
		giftNameText = new Text(shell, SWT.BORDER);
		giftNameText.setBounds(100, 45, 120, 22);
		giftNameText.setFocus();
		Composite butn3=new Composite(shell, SWT.NONE);
		butn3.setBounds(240, 45, 250, 30);
		btnNewButton_1 = new ActionButton(butn3, "search");
		btnNewButton_1.setBounds(0, 0, 72, 22);
		// The search listens for mouse presses rather than selection and always restarts from page
		// 1.
		btnNewButton_1.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				searchResult(1);
			}
		});
	
	}
	public List<HessianGiftServiceBean> getValues(){
       return giftSetviceList;
	}
}
