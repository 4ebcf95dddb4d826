/*
 * Builds the application's top toolbar in an 18-column grid and wires each button to its action.
 * The constructor first collects the client URLs of the current user's sub-resources into a map
 * used as a set. The till, stock-entry and product-browse buttons appear only when their part
 * descriptor id is in that set; otherwise a blank label takes the cell. The website,
 * customer-service and upgrade buttons are always added. Spacer labels, a role label sized with
 * isChinese, and an exit button follow; the exit button writes a logout entry and then terminates
 * the JVM.
 */
package com.peldadex.mtbp.retail.client.view;

import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.model.MTRBResource;
import com.peldadex.mtbp.retail.client.dao.model.MTRBRole;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.dialog.SystemUpgradeDialog;
import com.peldadex.mtbp.retail.client.dialog.SystemUpgradeSuccessDialog;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.EPartService.PartState;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings({ "restriction", "unused" })
public class ToolBarView {
	// These fields are injected by the e4 context after construction, so the click handlers can
	// use them but the constructor body cannot.
	@Inject
	private EPartService partService;
	@Inject
	private IWorkbench workbench;
	@Inject
	private IApplicationContext context;
	@Inject
	private MApplication application;
	@Inject
	private EModelService modelService;
	// Captured on the thread that builds the view; the click handlers pass it to BusyIndicator.
	private Display display = Display.getCurrent();;
	private Shell shell;
	private boolean mark;
	private ActionButton productTellerButton;
	private ActionButton productAddButton;
	private ActionButton productDetailButton;
	private Label rolLable;

	@Inject
	public ToolBarView(final Composite parent) {
		shell = parent.getShell();
		// Eighteen columns in one row; each control or placeholder label added takes the next
		// cell, left to right.
		final GridLayout gridLayout = new GridLayout(18, false);
		parent.setLayout(gridLayout);
		parent.setBackground(ImageLoader.getColor(255, 255, 255));
		// One GridData instance of 64 by 38 pixels is shared by the till, entry, browse, website,
		// customer-service and upgrade buttons.
		GridData data = new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1);
		data.widthHint = 64;
		data.heightHint = 38;
		final List<MTRBResource> resourceList = InformationHelperUtil
				.getResourceList();
		Map<String, String> resourceMap = new HashMap<String, String>();

		// Only second-level resources are collected; top-level entries, and those with a null
		// sub-list, add nothing. Keys and values are the same URL, so the map works as a lookup
		// set.
		for (Iterator<MTRBResource> iterator = resourceList.iterator(); iterator
				.hasNext();) {
			MTRBResource resource = iterator.next();
			if (resource.getSubResourceList() != null) {
				for (Iterator<MTRBResource> iterator2 = resource
						.getSubResourceList().iterator(); iterator2.hasNext();) {
					MTRBResource subResource = iterator2.next();
					resourceMap.put(subResource.getResourceClientUrl(),
							subResource.getResourceClientUrl());
				}
			}
		}
		// Each permission check adds either the button or an empty label, so it always uses one
		// cell and later controls keep their grid positions.
		if (resourceMap.get("mtbp.client.e4.partdescriptor.productstellerview") != null) {
			ActionButton tellerButton = new ActionButton(parent, "teller");
			tellerButton.setToolTipText("收银");
			tellerButton.setLayoutData(data);

			tellerButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					BusyIndicator.showWhile(display, new Runnable() {
						@Override
						public void run() {
							// 取得收银window
							List<MWindow> windows = modelService
									.findElements(application,
											"productstellerwindow",
											MWindow.class, null);
							MWindow win = null;
							// An existing till window is reused: hiding and then showing it brings
							// it back up instead of adding a second one.
							if (windows.size() > 0) {
								win = (MWindow) windows.get(0);
								win.setVisible(false);
								win.setVisible(true);
							} else {// 窗口没有创建，需要重新创建
								// The new window gets the element id searched for above, so later
								// clicks find and reuse it; adding it to the application's
								// children puts it into the model.
								win = MBasicFactory.INSTANCE
										.createTrimmedWindow();
								win.setLabel("祥和收银台");
								MPart part = partService
										.createPart("mtbp.client.e4.partdescriptor.productstellerview");
								win.getChildren().add(part);
								win.setElementId("productstellerwindow");
								application.getChildren().add(win);
							}
						}
					});

				}
			});
		} else {
			new Label(parent, SWT.NONE);
		}

		if (resourceMap.get("mtbp.client.e4.partdescriptor.productsaddview") != null) {
			productAddButton = new ActionButton(parent, "enter");
			productAddButton.setToolTipText("商品入库");
			productAddButton.setLayoutData(data);
			productAddButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					BusyIndicator.showWhile(display, new Runnable() {
						@Override
						public void run() {
							// Each click creates a part from the descriptor and shows it activated
							// through the part service.
							MPart part = partService
									.createPart("mtbp.client.e4.partdescriptor.productsaddview");
							partService.showPart(part,
									PartState.ACTIVATE);
						}
					});
				}
			});
		} else {
			new Label(parent, SWT.NONE);
		}

		if (resourceMap.get("mtbp.client.e4.partdescriptor.productsdetailview") != null) {
			productDetailButton = new ActionButton(parent, "detail");
			productDetailButton.setToolTipText("商品浏览");
			productDetailButton.setLayoutData(data);
			productDetailButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					BusyIndicator.showWhile(display, new Runnable() {
						@Override
						public void run() {
							// Same pattern as the entry button, for the browse part descriptor.
							MPart part = partService
									.createPart("mtbp.client.e4.partdescriptor.productsdetailview");
							partService.showPart(part,
									PartState.ACTIVATE);
						}
					});
				}
			});
		} else {
			new Label(parent, SWT.NONE);
		}

		final ActionButton websiteButton = new ActionButton(parent, "website");
		websiteButton.setToolTipText("官方网站");
		websiteButton.setLayoutData(data);
		websiteButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Program.launch hands the configured value to the operating system's associated
				// program, for example a browser for a web address.
				Program.launch(PropertiesUtil.getServerInfoValue("mtbp.website"));
			}
		});

		final ActionButton serviceQQButton = new ActionButton(parent, "serviceQQ");
		serviceQQButton.setToolTipText("客服QQ");
		serviceQQButton.setLayoutData(data);
		serviceQQButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// The customer-service value comes from the message properties, while the website
				// address comes from the server info.
				Program.launch(PropertiesUtil.getString("mtbp.client.serviceQQ"));
			}
		});


		
		final ActionButton payUpGreadButton = new ActionButton(parent, "payUpGread");
		payUpGreadButton.setToolTipText("系统升级");
		payUpGreadButton.setLayoutData(data);
		payUpGreadButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				SystemUpgradeDialog systemUpgradeDialog = new SystemUpgradeDialog(shell);
				int returnCode = systemUpgradeDialog.open();
				// The success dialog opens only when the upgrade dialog returns 1.
				if(returnCode == 1){
					SystemUpgradeSuccessDialog systemUpgradeSuccessDialog 
						= new SystemUpgradeSuccessDialog(shell);
					systemUpgradeSuccessDialog.open();
				}
			}
		});

		
		// Five empty labels fill spacer cells; the next label grabs extra horizontal space,
		// pushing the role label and exit button to the right.
		new Label(parent, SWT.NONE);
		new Label(parent, SWT.NONE);
		new Label(parent, SWT.NONE);
		new Label(parent, SWT.NONE);
		new Label(parent, SWT.NONE);
		
		Label label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1,
				1));
		rolLable = new Label(parent, SWT.NONE);
		rolLable.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));
		// The employee must have at least one role, since get(0) throws on an empty role list;
		// only the first role's name is shown.
		rolLable.setText(InformationHelperUtil.getEmployee().getRoleList()
				.get(0).getRoleName()
				+ ":"
				+ InformationHelperUtil.getEmployee().getLoginName());
		String roleText = InformationHelperUtil.getEmployee().getRoleList()
				.get(0).getRoleName()
				+ ":"
				+ InformationHelperUtil.getEmployee().getLoginName();
		// The width estimate counts each CJK character twice, at 7 pixels per unit; e.g. three
		// Chinese characters plus ":admin" gives 9 characters + 3 = 12 units, so 84 pixels.
		int length = roleText.length() + isChinese(roleText);
		GridData rolLableData = new GridData(SWT.CENTER, SWT.CENTER, false,
				true, 1, 1);
		rolLableData.widthHint = length * 7;
		rolLable.setLayoutData(rolLableData);

		data = new GridData(SWT.CENTER, SWT.CENTER, false, true, 1, 1);
		data.widthHint = 72;
		data.heightHint = 22;
		final ActionButton exitButton = new ActionButton(parent, "exit");
		exitButton.setToolTipText("退出系统");
		exitButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true,
				false, 1, 1));
		// This call replaces the layout data set just before, so the exit button uses the 72 by 22
		// hint.
		exitButton.setLayoutData(data);
		exitButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				MessageBox messageBox = new MessageBox(shell, SWT.OK | SWT.CANCEL
						| SWT.ICON_QUESTION);
				messageBox
						.setText(PropertiesUtil.getString("ProductsOfSupplierView.remind"));
				messageBox.setMessage("确定退出此系统吗？");
				// Any result other than CANCEL counts as confirmation.
				if (messageBox.open() == SWT.CANCEL) {
					mark = false;
				} else {
					mark = true;
					SqlSession sqlSession = SessionFactoryHolder.getSessionFactory().openSession();
					CommonService commonService = CommonService.getInstance();
					TransactionFactory factory = new JdbcTransactionFactory();
					// The transaction wraps the session's own JDBC connection, so a failed log
					// insert can be rolled back and the connection closed in finally.
					Transaction transaction = factory.newTransaction(sqlSession.getConnection());
					try {
						commonService.insertOperateLog(
								sqlSession, 
								InformationHelperUtil.getEmployee().getLoginName()
									+ "用户退出系统",
								OperateLogType.LOGOUT);
					} catch (Exception e1) {
						try {
							if(transaction != null){
								transaction.rollback();
							}
						} catch (SQLException e2) {
							e1.printStackTrace();
						}
						e1.printStackTrace();
						CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.CLOSE, "错误",
								PropertiesUtil.getString("mtbp.client.syserror"));
					}finally{
						try {
							if(transaction != null){
								transaction.close();
							}
						} catch (SQLException e1) {
							e1.printStackTrace();
						}
					}
					// The process ends whether or not the logout entry was written; an insert
					// failure only shows the error dialog first.
					System.exit(0);
				}
			}
		});
	}

	/** 统计字符串中汉字的个数，用于计算rolLable宽度 */
	public int isChinese(String name) {
		// Matches one character from U+4E00 to U+9FA5. The pattern has no capturing groups, so
		// groupCount is 0 and the inner loop adds exactly 1 per match; the result is the number of
		// such characters.
		String regex = "[\\u4e00-\\u9fa5]";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(name);
		int count = 0;
		while (m.find()) {
			for (int i = 0; i <= m.groupCount(); i++) {
				count = count + 1;
			}
		}
		return count;
	}
}
