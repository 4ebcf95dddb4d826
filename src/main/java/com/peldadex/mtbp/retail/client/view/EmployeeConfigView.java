/*
 * Builds an SWT screen for maintaining employee accounts: a search area with a login-name filter
 * and add, edit and delete buttons, placed above a paged check-box table. Every query goes through
 * searchResult, which reads one page through MyBatis mappers and caches it in employeeInfoList and
 * roleList; buildColumnText then turns that cache into table rows. Edit and delete look records up
 * only in that cached page, so they act on what was last loaded. A successful add, edit or delete
 * reloads page 1. The logged-in employee can be neither edited nor deleted here.
 */
package com.peldadex.mtbp.retail.client.view;

import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBEmployeeMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBEmployeeRoleMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBRoleMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBAuthority;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEmployee;
import com.peldadex.mtbp.retail.client.dao.model.MTRBRole;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.dialog.ManageUserDialog;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.PagedTableComposite;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 员工信息维护界面
 *
 */
public class EmployeeConfigView {

	private Display display;

	/**
	 * Owner shell for the add/edit dialogs and the delete confirmation box.
	 */
	private Shell shell;

	/** 列表 */
	private PagedTableComposite tabView;

	/** 多选列表check */
	private Button btnCheckAllButton;

	/** 搜索条件 登录名 */
	private Text LonginNameText;

	/** 员工信息List */
	private List<MTRBEmployee> employeeInfoList;

	/** 角色List */
	private List<MTRBRole> roleList;

	/**
	 * Builds an outer container that fills the parent with 10-pixel side margins, then the query
	 * area, then the table. The query area's listeners use tabView, which createTablePart assigns
	 * only afterwards. This works because those listeners run only on user events, after
	 * construction has finished.
	 */
	@Inject
	public EmployeeConfigView(Composite parent) {
		display = parent.getDisplay();
		shell = parent.getShell();

		// 员工信息Tab 界面Container
		Composite container = new Composite(parent, SWT.NONE);
		FormLayout fl_container = new FormLayout();
		container.setLayout(fl_container);
		FormData fd_container = new FormData();
		fd_container.right = new FormAttachment(100, -10);
		fd_container.bottom = new FormAttachment(100, 0);
		fd_container.top = new FormAttachment(0, 0);
		fd_container.left = new FormAttachment(0, 10);
		container.setLayoutData(fd_container);

		createQueryPart(container);

		createTablePart(container);

	}

	/**
	 * 创建查询按钮区域
	 */
	private void createButtonPart(Composite parent) {

		// 多选List check
		btnCheckAllButton = new Button(parent, SWT.CHECK);
		// Layout: the check box spans x 20–70 and y 70–91. Each following button starts 5 pixels
		// right of the previous control and ends 77 pixels past that control's right edge, so
		// every button is 72 pixels wide.
		FormData fd_btnCheckAllButton = new FormData();
		fd_btnCheckAllButton.top = new FormAttachment(0, 70);
		fd_btnCheckAllButton.left = new FormAttachment(0, 20);
		fd_btnCheckAllButton.right = new FormAttachment(0, 70);
		fd_btnCheckAllButton.bottom = new FormAttachment(0, 91);
		btnCheckAllButton.setLayoutData(fd_btnCheckAllButton);
		btnCheckAllButton.setText(PropertiesUtil
				.getString("EmployeeConfigView.btnCheckAllButton"));
		// 全选按钮的动作
		btnCheckAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checking the box checks every row through allCheck; unchecking it calls
				// rickCheck instead.
				if (btnCheckAllButton.getSelection()) {
					tabView.allCheck();
				} else {
					tabView.rickCheck();
				}
			}
		});
		// 添加按钮
		ActionButton btnNewbtn = new ActionButton(parent, "newAdd");
		FormData fd_btnNewbtn = new FormData();
		fd_btnNewbtn.bottom = new FormAttachment(0, 91);
		fd_btnNewbtn.right = new FormAttachment(btnCheckAllButton, 77,
				SWT.RIGHT);
		fd_btnNewbtn.top = new FormAttachment(0, 70);
		fd_btnNewbtn.left = new FormAttachment(btnCheckAllButton, 5, SWT.RIGHT);
		btnNewbtn.setLayoutData(fd_btnNewbtn);

		// 编辑按钮
		ActionButton btnNewEditbtn = new ActionButton(parent, "modify");
		FormData fd_btnNewEditbtn = new FormData();
		fd_btnNewEditbtn.bottom = new FormAttachment(0, 91);
		fd_btnNewEditbtn.right = new FormAttachment(btnNewbtn, 77, SWT.RIGHT);
		fd_btnNewEditbtn.top = new FormAttachment(0, 70);
		fd_btnNewEditbtn.left = new FormAttachment(btnNewbtn, 5, SWT.RIGHT);
		btnNewEditbtn.setLayoutData(fd_btnNewEditbtn);

		// 删除按钮
		ActionButton btnNewDeletebtn = new ActionButton(parent, "deleteAll");
		FormData fd_btnNewDeletebtn = new FormData();
		fd_btnNewDeletebtn.bottom = new FormAttachment(0, 91);
		fd_btnNewDeletebtn.right = new FormAttachment(btnNewEditbtn, 77,
				SWT.RIGHT);
		fd_btnNewDeletebtn.top = new FormAttachment(0, 70);
		fd_btnNewDeletebtn.left = new FormAttachment(btnNewEditbtn, 5,
				SWT.RIGHT);
		btnNewDeletebtn.setLayoutData(fd_btnNewDeletebtn);

		// 添加按钮的动作
		btnNewbtn.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(org.eclipse.swt.events.MouseEvent arg0) {
				// Only a true result from the add dialog reloads page 1, so cancelling leaves the
				// table as it is.
				if (addUser()) {
					searchResult(1);
				}
			}

		});

		// 编辑按钮的动作
		btnNewEditbtn.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(org.eclipse.swt.events.MouseEvent event) {
				// Mode 1 edits the single checked row, not the highlighted one.
				if (editUser(1)) {
					searchResult(1);
				}
			}
		});
		// 删除按钮的动作
		btnNewDeletebtn.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(org.eclipse.swt.events.MouseEvent event) {
				// deleteUser returns true only after the batch delete has committed, so a
				// cancelled or failed delete does not reload.
				if (deleteUser()) {
					searchResult(1);
				}
			}
		});
	}

	/**
	 * 创建列表
	 */
	private void createTablePart(Composite parent) {
		// The anonymous subclass wires the table's hooks. Page navigation reloads the requested
		// page through searchResult, and a double click edits the highlighted row through
		// editUser(2).
		tabView = new PagedTableComposite(parent, SWT.NONE, getLayoutDataFieldNames(),
				getLayoutDataFieldWidths(), true) {

			@Override
			public void doSplitPageQuery(Integer pageIndex) {
				searchResult(pageIndex);
			}

			@Override
			public void doubleClickTable() {
				if (editUser(2)) {
					searchResult(1);
				}
			}

			// Single clicks have no action on this screen.
			@Override
			public void clickTable() {

			}
		};

		FormData fd_tabView = new FormData();
		fd_tabView.top = new FormAttachment(0, 101);
		fd_tabView.bottom = new FormAttachment(100, -5);
		fd_tabView.left = new FormAttachment(0, 3);
		fd_tabView.right = new FormAttachment(100, -3);
		tabView.setLayoutData(fd_tabView);
	}

	/**
	 * 设置列表表头
	 */
	private String[] getLayoutDataFieldNames() {
		// The column order must match the row arrays built in buildColumnText. Index 1 holds the
		// user ID, which editUser reads back with getText(1).
		return new String[] { "", "ID", "updateTime", "姓名", "用户名", "权限", "角色" };
	}

	/**
	 * 设置列表列宽
	 */
	public int[] getLayoutDataFieldWidths() {
		// Columns 0–2 keep Java's default int value of 0. Only name, login name, permissions and
		// role get explicit widths.
		int[] ints = new int[7];
		ints[3] = 110;
		ints[4] = 110;
		ints[5] = 350;
		ints[6] = 115;
		return ints;
	}

	/**
	 * 显示员工信息(表格)
	 */
	public List<String[]> buildColumnText() {

		// Returns null rather than an empty list when nothing was loaded; searchResult passes that
		// straight to initItems.
		if (employeeInfoList == null || employeeInfoList.size() == 0) {

			return null;
		}

		List<String[]> data = new ArrayList<String[]>();
		for (int i = 0; i < employeeInfoList.size(); i++) {

			String rolePermission = "";
			String roleName = "";
			MTRBEmployee employee = employeeInfoList.get(i);
			// roleList is non-null here, because searchResult loads it in the same branch as
			// employeeInfoList. The first role whose ID matches supplies the permissions.
			for (MTRBRole role : roleList) {
				if (role != null
						&& employee.getRoleId() == role.getRoleId()) {

					for (MTRBAuthority authority : role.getAuthorityList()) {
						// Each authority description is added with a leading semicolon. For
						// example, authorities "A" and "B" build ";A;B".
						rolePermission += ";" + authority.getAuthorityDesc();
					}
					break;
				}
			}

			// substring(1) drops the leading separator, turning ";A;B" into "A;B". A role with no
			// authorities, or no matching role, leaves the column empty.
			if (rolePermission != null && !"".equals(rolePermission)) {
				roleName = rolePermission.substring(1);
			}

			// The permission text fills the "权限" column, and the employee's own role name fills
			// the last column. The first cell stays empty.
			data.add(new String[] {
					"",
					CommonUtil.digitalToString(employee.getUserId()),
					employee.getUpdateTime() + "",
					employee.getUserName(),
					employee.getLoginName(),
					roleName,
					employee.getRoleName() });

		}

		return data;

	}

	/**
	 *  创建查询区域
	 */
	private void createQueryPart(Composite parent) {
		// 查询条件 label
		final CLabel cLabel_searchInfo = new CLabel(parent, SWT.WRAP);

		FormData fd_cLabel_searchInfo = new FormData();
		fd_cLabel_searchInfo.top = new FormAttachment(0, 5);
		fd_cLabel_searchInfo.bottom = new FormAttachment(0, 20);
		fd_cLabel_searchInfo.left = new FormAttachment(0, 8);
		fd_cLabel_searchInfo.right = new FormAttachment(100, -8);
		cLabel_searchInfo.setLayoutData(fd_cLabel_searchInfo);
		cLabel_searchInfo
				.setText(PropertiesUtil
						.getString("EmployeeConfigView.searchcConditionLabel"));
		// 设置Label样式ID
		cLabel_searchInfo
				.setData("org.eclipse.e4.ui.css.id", "TableLabel");

		// 查询条件
		final Composite cmpt_search = new Composite(parent, SWT.BORDER);
		// The same RGB colour is applied to the check box below so that it blends with this panel.
		Color tableBgColor = new Color(null, 224, 238, 224);
		cmpt_search.setBackground(tableBgColor);
		cmpt_search.setLayout(new FormLayout());
		FormData fd_cmpt_search = new FormData();
		fd_cmpt_search.right = new FormAttachment(100, -8);
		fd_cmpt_search.bottom = new FormAttachment(cLabel_searchInfo, 87,
				SWT.BOTTOM);
		fd_cmpt_search.top = new FormAttachment(cLabel_searchInfo, 0, SWT.TOP);
		fd_cmpt_search.left = new FormAttachment(0, 8);
		cmpt_search.setLayoutData(fd_cmpt_search);

		// 登录名  label
		final Label labelLonginName = new Label(cmpt_search, SWT.NONE);
		labelLonginName.setText(PropertiesUtil
				.getString("EmployeeConfigView.loginNameLabel"));
		FormData fd_label_2 = new FormData();
		fd_label_2.top = new FormAttachment(0, 35);
		fd_label_2.right = new FormAttachment(0, 70);
		fd_label_2.left = new FormAttachment(0, 20);
		labelLonginName.setLayoutData(fd_label_2);

		// 登录名   输入框
		LonginNameText = new Text(cmpt_search, SWT.BORDER);
		FormData fd_text = new FormData();
		fd_text.bottom = new FormAttachment(0, 51);
		fd_text.right = new FormAttachment(30, 0);
		fd_text.top = new FormAttachment(0, 30);
		fd_text.left = new FormAttachment(labelLonginName, 10, SWT.RIGHT);
		LonginNameText.setLayoutData(fd_text);
		// The login-name field gets initial focus; the @Focus method at the end of the class does
		// nothing.
		LonginNameText.setFocus();

		// 搜索按钮
		ActionButton btnSearch = new ActionButton(cmpt_search, "search");
		FormData fd_button_1 = new FormData();
		fd_button_1.bottom = new FormAttachment(0, 52);
		fd_button_1.right = new FormAttachment(LonginNameText, 90, SWT.RIGHT);
		fd_button_1.top = new FormAttachment(0, 30);
		fd_button_1.left = new FormAttachment(LonginNameText, 18, SWT.RIGHT);
		btnSearch.setLayoutData(fd_button_1);
		btnSearch.addMouseListener(new MouseAdapter() {

			// 搜索按钮动作
			@Override
			public void mouseDown(org.eclipse.swt.events.MouseEvent arg0) {
				searchResult(1);
			}

		});

		// 多选List check
		btnCheckAllButton = new Button(cmpt_search, SWT.CHECK);
		btnCheckAllButton.setBackground(new Color(null, 224, 238, 224));
		FormData fd_btnCheckAllButton = new FormData();
		fd_btnCheckAllButton.top = new FormAttachment(0, 70);
		fd_btnCheckAllButton.left = new FormAttachment(0, 20);
		fd_btnCheckAllButton.right = new FormAttachment(0, 70);
		fd_btnCheckAllButton.bottom = new FormAttachment(0, 91);
		btnCheckAllButton.setLayoutData(fd_btnCheckAllButton);
		btnCheckAllButton.setText(PropertiesUtil
				.getString("EmployeeConfigView.btnCheckAllButton"));
		// 全选按钮的动作
		btnCheckAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnCheckAllButton.getSelection()) {
					tabView.allCheck();
				} else {
					tabView.rickCheck();
				}
			}
		});

		// 添加按钮
		ActionButton btnNewbtn = new ActionButton(cmpt_search, "newAdd");
		FormData fd_btnNewbtn = new FormData();
		fd_btnNewbtn.bottom = new FormAttachment(0, 91);
		fd_btnNewbtn.right = new FormAttachment(btnCheckAllButton, 77,
				SWT.RIGHT);
		fd_btnNewbtn.top = new FormAttachment(0, 70);
		fd_btnNewbtn.left = new FormAttachment(btnCheckAllButton, 5, SWT.RIGHT);
		btnNewbtn.setLayoutData(fd_btnNewbtn);

		// 编辑按钮
		ActionButton btnNewEditbtn = new ActionButton(cmpt_search, "modify");
		FormData fd_btnNewEditbtn = new FormData();
		fd_btnNewEditbtn.bottom = new FormAttachment(0, 91);
		fd_btnNewEditbtn.right = new FormAttachment(btnNewbtn, 77, SWT.RIGHT);
		fd_btnNewEditbtn.top = new FormAttachment(0, 70);
		fd_btnNewEditbtn.left = new FormAttachment(btnNewbtn, 5, SWT.RIGHT);
		btnNewEditbtn.setLayoutData(fd_btnNewEditbtn);

		// 删除按钮
		ActionButton btnNewDeletebtn = new ActionButton(cmpt_search,
				"deleteAll");
		FormData fd_btnNewDeletebtn = new FormData();
		fd_btnNewDeletebtn.bottom = new FormAttachment(0, 91);
		fd_btnNewDeletebtn.right = new FormAttachment(btnNewEditbtn, 77,
				SWT.RIGHT);
		fd_btnNewDeletebtn.top = new FormAttachment(0, 70);
		fd_btnNewDeletebtn.left = new FormAttachment(btnNewEditbtn, 5,
				SWT.RIGHT);
		btnNewDeletebtn.setLayoutData(fd_btnNewDeletebtn);

		// 添加按钮的动作
		btnNewbtn.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(org.eclipse.swt.events.MouseEvent arg0) {
				if (addUser()) {
					searchResult(1);
				}
			}

		});

		// 编辑按钮的动作
		btnNewEditbtn.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(org.eclipse.swt.events.MouseEvent event) {
				if (editUser(1)) {
					searchResult(1);
				}
			}
		});

		// 删除按钮的动作
		btnNewDeletebtn.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(org.eclipse.swt.events.MouseEvent event) {
				if (deleteUser()) {
					searchResult(1);
				}
			}
		});

	}

	/**
	 * 搜索
	 */
	private void searchResult(Integer pageIndex) {
		// 清空列表
		tabView.initTableView(tabView);

		// 打开Connection
		SqlSession sqlSession = SessionFactoryHolder.getSessionFactory().openSession();

		try {

			MTRBEmployeeMapper employeeMapper = sqlSession.getMapper(MTRBEmployeeMapper.class);
			MTRBRoleMapper roleMapper = sqlSession.getMapper(MTRBRoleMapper.class);

			MTRBEmployee employee = new MTRBEmployee();

			// A blank filter adds no login-name condition. A non-blank one is passed through
			// CommonUtil.transfer before it is set.
			if (StringUtils.isNotBlank(LonginNameText.getText())) {
				employee.setLoginName(CommonUtil.transfer(LonginNameText.getText()));
			}
			// The seller's login name is always sent as the name to reject, whether or not a
			// filter was typed.
			employee.setRejectLoginName(InformationHelperUtil.getSeller().getLoginName());
			Integer counts = employeeMapper.selectEmployeeCount(employee);
			// initPageItems receives the total count and the page index before getStartRownum is
			// read, so the start row reflects this page.
			tabView.initPageItems(counts,pageIndex);

			// Both caches are reset. A zero count therefore leaves them null, buildColumnText
			// returns null, and edit and delete cannot match rows from an earlier search.
			employeeInfoList = null;
			roleList = null;
			if (counts != 0) {

				Map<String, Object> paramMap = new HashMap<String, Object>();
				// Each page is fixed at 50 rows, starting at the row offset the table computed.
				paramMap.put("pageRow", 50);
				paramMap.put("startIndex", tabView.getStartRownum());
				paramMap.put("employee", employee);
				employeeInfoList = employeeMapper.selectEmployeeInfo(paramMap);
				roleList = roleMapper.selectAllRoles();
			}

			// 显示员工信息(表格)
			List<String[]> table = buildColumnText();
			tabView.initItems(table);
			tabView.fillTable(tabView);
			tabView.getTable().setFocus();

		} catch (Exception e) {
			// Any failure, including in the mappers or in table filling, shows the generic
			// system-error message. The finally block always closes the session.
			e.printStackTrace();
			CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.YES, "错误",
					PropertiesUtil.getString("mtbp.client.syserror"));
		} finally {
			sqlSession.close();
		}
	}

	/**
	 * 添加员工
	 */
	private boolean addUser() {
		// The "add" flag is set before open; the dialog's boolean result decides whether the
		// caller reloads.
		ManageUserDialog manageUserDialog = new ManageUserDialog(shell);
		manageUserDialog.setManageFlag("add");
		return manageUserDialog.open();
	}

	/**
	 * 修改员工信息
	 * type:1选中多行点击此按钮，type:2双击list
	 */
	private boolean editUser(int type) {
		// 用户ID
		long userId = 0;

		// Type 1 uses the checked rows, whose IDs come back from showIDCheck(1) as strings.
		if (1 == type) {
			List<String> list = new ArrayList<String>();
			list = tabView.showIDCheck(1);

			if (list == null || list.size() == 0) {
				return false;
			}

			// Exactly one checked row is required. None returns false silently, and several show a
			// warning and return false.
			if (list.size() > 1) {
				CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告",
						PropertiesUtil.getString("EmployeeConfigView.selectedOne"));
				return false;
			}

			userId = CommonUtil.stringToLong(list.get(0));
		} else {
			TableItem[] items = tabView.getSelection();
			if (items.length == 0) {
				// 请选择一条记录
				CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告",
						PropertiesUtil.getString("EmployeeConfigView.selected"));
				return false;
			}
			// Type 2 uses the first highlighted row and reads its ID from column 1.
			userId = CommonUtil.stringToLong(items[0].getText(1));
		}

		// 判断当前用户信息是否被改变
		if (InformationHelperUtil.getEmployee().getUserId().equals(userId)) {
			CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告",
					"不能修改当前登录用户");
			return false;
		}

		ManageUserDialog manageUserDialog = new ManageUserDialog(shell);
		manageUserDialog.setManageFlag("edit");

		// If the ID is not in the cached page, the dialog receives this new, empty MTRBEmployee.
		MTRBEmployee employee = new MTRBEmployee();
		// 在查询的ARRAYLIST里匹配该ＩＤ的记录。
		for (MTRBEmployee tmp : employeeInfoList) {
			if (userId == tmp.getUserId()) {
				employee = tmp;
				break;
			};
		}
		manageUserDialog.setEmployee(employee);
		return manageUserDialog.open();
	}

	/**
	 * 删除用户
	 */
	private boolean deleteUser() {

		// Deletes every checked row in one transaction after the user confirms. Returns true only
		// when the commit succeeds.
		List<String> list = new ArrayList<String>();

		list = tabView.showIDCheck(1);

		if (list == null || list.size() == 0) {
			return false;
		}

		// 判断当前用户信息是否被删除
		if (list.contains(String.valueOf(InformationHelperUtil.getEmployee().getUserId()))) {
			CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告",
					PropertiesUtil.getString("EmployeeConfigView.deleteSelf"));
			return false;
		}

		String userNames = "";
		// Login names are collected only for checked IDs found in the cached page; they are used
		// only in the operation log text.
		for (MTRBEmployee employee : employeeInfoList) {
			if (list.contains((String.valueOf(employee.getUserId())))) {
				userNames += "," + employee.getLoginName();
			}
		}

		// For login names "a" and "b", ",a,b" becomes "a,b". If no checked ID matches the cached
		// page, the method returns false without deleting.
		if (userNames != null && !"".equals(userNames)) {
			userNames = userNames.substring(1);
		} else {
			return false;
		}

		// The same map, holding the time, the acting user's ID and the ID list, is passed to both
		// delete statements.
		Map<String, Object> parameter = new HashMap<String, Object>();

		parameter.put("updateTime", new Date());
		parameter.put("updateUserId", InformationHelperUtil.getEmployee().getUserId());
		parameter.put("list", list);

		// 确认删除
		MessageBox messageBox = new MessageBox(shell,
				SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
		messageBox.setText(PropertiesUtil.getString("EmployeeConfigView.messageBox"));
		messageBox.setMessage(PropertiesUtil
				.getString("mtbp.client.delete"));
		int select = messageBox.open();

		// Any answer other than Cancel, including OK, goes ahead with the deletion.
		if (select != SWT.CANCEL) {

			// 打开Connection
			SqlSession sqlSession = SessionFactoryHolder.getSessionFactory().openSession();
			MTRBEmployeeMapper userInfoMapper = sqlSession.getMapper(MTRBEmployeeMapper.class);

			Transaction transaction = null;
			try {

				//使用事务处理
				transaction = new JdbcTransactionFactory().newTransaction(sqlSession.getConnection());

				// Employee rows are deleted by primary key first, then their employee-role links
				// by user ID, then the operation log is written, and commit comes last.
				userInfoMapper.deleteBatchByPrimaryKey(parameter);

				MTRBEmployeeRoleMapper employeeRoleMapper = sqlSession.getMapper(MTRBEmployeeRoleMapper.class);
				employeeRoleMapper.deleteBatchByUserId(parameter);

				//操作日志
				CommonService.getInstance().insertOperateLog(sqlSession, "批量删除用户（" + userNames + "）信息", OperateLogType.DELETE_USER);

				transaction.commit();
			} catch (Exception e) {
				// The transaction is null if creating it failed, in which case there is nothing to
				// roll back. A rollback failure is only printed.
				if (transaction != null) {
					try {
						transaction.rollback();
					} catch (SQLException e2) {
						e2.printStackTrace();
					}
				}
				e.printStackTrace();
				CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.YES, "错误",
						PropertiesUtil.getString("mtbp.client.syserror"));
				return false;
			} finally {
				// The session is closed first, then the transaction; a failure while closing the
				// transaction is only printed.
				sqlSession.close();
				try {
					if (transaction != null) {
						transaction.close();
					}
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		} else {
			return false;
		}

		// Reached only after a successful commit, which tells the caller to reload page 1.
		return true;
	}

    @Focus
    void setFocus() {
    }
}
