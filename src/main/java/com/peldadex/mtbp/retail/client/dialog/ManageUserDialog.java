/*
 * Modal SWT dialog that adds a new employee account or edits an existing one, together with the
 * role and the set of authorities bound to that role. The caller sets the mode flag and, for
 * edits, the employee, then calls open. open builds and prefills the form, then blocks in the
 * event loop until the shell is disposed. Picking a known role in the combo ticks that role's
 * stored authorities. Confirming validates the form and writes role, role-authority, employee,
 * employee-role and log rows through one JDBC transaction, and open returns true only after that
 * transaction commits.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.Constants;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MD5Salt;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBEmployeeMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBEmployeeRoleMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBRoleAuthorityMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBRoleMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSRoleMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSellerMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBAuthority;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEmployee;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEmployeeRole;
import com.peldadex.mtbp.retail.client.dao.model.MTRBRole;
import com.peldadex.mtbp.retail.client.dao.model.MTRBRoleAuthority;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 用户信息管理对话窗口<br>
 * 
 */
public class ManageUserDialog extends BaseDialog {

    /**
     * Borderless application-modal shell created in the constructor; all widgets hang off it or
     * mainComposite, and disposing it ends the event loop in open.
     */
    private Shell shell;
    private Display display;

    //update用
    private MTRBEmployee employee;

    //用户管理flag
    // add：添加，edit：修改
    private String manageFlag;

    //对话框结果
    private boolean manageResult = false;

    //登录名
    @MTBPClientValidator(value = "loginNameText,登录名,required max_length-50 ", input = "loginNameText", display = "icon")
    private Text loginNameText;
    private Label loginNameLabel;
    private CLabel loginNameCLabel;

    //密码
    @MTBPClientValidator(value = "loginPasswordText,密码,required max_length-60 ", input = "loginPasswordText", display = "icon")
    private Text loginPasswordText;
    private Label loginPasswordLabel;
    private CLabel loginPasswordCLabel;

    //确认密码
    @MTBPClientValidator(value = "loginPasswordForCheckText,确认密码,required max_length-60 ", input = "loginPasswordForCheckText", display = "icon")
    private Text loginPasswordForCheckText;
    private Label loginPasswordForCheckLabel;
    private CLabel loginPasswordForCheckCLabel;

    //姓名
    @MTBPClientValidator(value = "userNameText,姓名,required max_length-50 ", input = "userNameText", display = "icon")
    private Text userNameText;
    private Label userNameLabel;
    private CLabel userNameCLabel;

    //性别
    private Label userSexLabel;
    private Combo userSexCombo;

    //电话
    @MTBPClientValidator(value = "mobileNoText,电话,validate_mobile ", input = "mobileNoText", display = "icon")
    private Text mobileNoText;
    private Label mobileNoLabel;
    private CLabel mobileNoCLabel;

    //地址
    @MTBPClientValidator(value = "addressText,地址 ,max_length-100 ", input = "addressText", display = "icon")
    private Text addressText;
    private Label addressLabel;
    private CLabel addressCLabel;

    //角色
    private Combo roleCombo;
    private Label roleLabel;

    //备注
    @MTBPClientValidator(value = "commentText,备注,max_length-256 ", input = "commentText", display = "icon")
    private Text commentText;
    private Label commentLabel;
    private CLabel commentCLabel;

    //权限CheckBox
    private Button authorityCheckButton;
    /**
     * One entry per function authority in list order, filled row by row in createTextWidgets; it
     * stays null when the operator holds no function authorities, which is why loops over it are
     * bounded by authorityFunctionListSize.
     */
    Control[] authorityCheckButtonControl;
    private Button authorityRadioButton;
    /**
     * One entry per data authority in list order; like the check-box array it stays null when
     * there are none, and authDataListSize then stays 0.
     */
    Control[] authorityRadioButtonControl;

    /**
     * Counts of created check and radio buttons; they stay 0 when the matching list is empty, so
     * okButtonListen and changeAuthority never index the unset arrays.
     */
    private int authorityFunctionListSize = 0;
    private int authDataListSize = 0;

    //角色信息保存
    private List<MTRBRole> roleList;

    private ActionButton okButton;
    //主Composite
    private Composite mainComposite;

    /**
     * Creates the modal shell at a fixed 485 by 500 size and centres it in the display's client
     * area; on a 1280 by 800 area the origin is ((1280-485)/2, (800-500)/2) = (397, 150). No
     * widgets are built here, so the mode flag and employee can still be set between construction
     * and open, and shell.pack in open later resizes the shell from this origin.
     */
    public ManageUserDialog(Shell parent) {
        super(parent);
        display = Display.getCurrent();
        shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.NO_TRIM);
        shell.setSize(485, 500);
        shell.setImage(ImageLoader.getImage(InitialDialog.class,
                "/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
        shell.setLocation(
                (shell.getDisplay().getClientArea().width - shell.getBounds().width) / 2,
                (shell.getDisplay().getClientArea().height - shell.getBounds().height) / 2);

    }

    /**
     * 加载对话屏幕<br>
     * 
     */
    public boolean open() {

        // The title bar text depends on the mode; any flag other than add, including null, gets
        // the edit title.
        if ("add".equals(manageFlag)) {
            new ShellTitleBar(shell,
                    PropertiesUtil.getString("ManageUserDialog.shellTextAdd"));
        } else {
            new ShellTitleBar(shell,
                    PropertiesUtil.getString("ManageUserDialog.shellTextEdit"));
        }
        //Composite
        mainComposite = new Composite(shell, SWT.NONE);
        mainComposite.setBounds(10, 5, 500, 430);

        //Widgets
        createTextWidgets();

        //Buttons
        createControlButtons();

        // Runs after every widget exists, so the shell is sized from the widgets' bounds and
        // replaces the 485 by 500 size set in the constructor.
        shell.pack();

        shell.open();

        Display display = shell.getDisplay();

        // Blocks the caller until the shell is disposed by cancel, the title bar or a finished
        // save; manageResult is read only after that.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // True only when okButtonListen committed its transaction; cancelling, closing the shell
        // or a failed save all return false.
        return manageResult;
    }

    /**
     * 生成输入框集合<br>
     * 
     */
    private void createTextWidgets() {

        // Section heading; the data key gives the label a CSS id so a theme stylesheet can style
        // it as a separator.
        Label userInfoLabel = new Label(mainComposite, SWT.NONE);
        userInfoLabel.setText(PropertiesUtil
                .getString("ManageUserDialog.userInfoLabel"));
        userInfoLabel.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
        userInfoLabel.setBounds(5, 30, 80, 20);

        //登录名
        loginNameLabel = new Label(mainComposite, SWT.NONE);
        loginNameLabel.setText(PropertiesUtil
                .getString("ManageUserDialog.loginNameLabel"));
        loginNameLabel.setBounds(10, 64, 75, 20);
        loginNameLabel.setAlignment(SWT.RIGHT);

        loginNameText = new Text(mainComposite, SWT.BORDER);
        loginNameText.setTextLimit(50);
        loginNameText.setBounds(85, 60, 100, 20);
        // In add mode the login name gets focus; in edit mode it is disabled further down and
        // focus goes to the password field instead.
        if ("add".equals(manageFlag)) {
            loginNameText.setFocus();
        }

        loginNameCLabel = new CLabel(mainComposite, SWT.NONE);
        loginNameCLabel.setBounds(185, 60, 30, 20);
        // Registers the icon label in QuickValidation's shared map under the same key that the
        // field's validator annotation names as its input.
        QuickValidation.validationLabels.put("loginNameText", loginNameCLabel);

        //用户姓名
        userNameLabel = new Label(mainComposite, SWT.NONE);
        userNameLabel.setText(PropertiesUtil
                .getString("ManageUserDialog.userNameLabel"));
        userNameLabel.setBounds(245, 64, 60, 20);
        userNameLabel.setAlignment(SWT.RIGHT);

        userNameText = new Text(mainComposite, SWT.BORDER);
        userNameText.setTextLimit(50);
        userNameText.setBounds(305, 60, 100, 20);
        userNameLabel.setAlignment(SWT.RIGHT);

        userNameCLabel = new CLabel(mainComposite, SWT.NONE);
        userNameCLabel.setBounds(405, 60, 30, 20);
        QuickValidation.validationLabels.put("userNameText", userNameCLabel);

        //登陆密码
        loginPasswordLabel = new Label(mainComposite, SWT.NONE);
        loginPasswordLabel.setText(PropertiesUtil
                .getString("ManageUserDialog.loginPasswordLabel"));
        loginPasswordLabel.setBounds(10, 94, 75, 20);
        loginPasswordLabel.setAlignment(SWT.RIGHT);

        loginPasswordText = new Text(mainComposite, SWT.BORDER);
        loginPasswordText.setTextLimit(60);
        if ("edit".equals(manageFlag)) {
            loginPasswordText.setFocus();
        }
        loginPasswordText.setBounds(85, 90, 100, 20);
        // Both password fields are masked; edit mode leaves them empty, and an empty password
        // there keeps the stored one (see validate and okButtonListen).
        loginPasswordText.setEchoChar('*');
        loginPasswordLabel.setAlignment(SWT.RIGHT);

        loginPasswordCLabel = new CLabel(mainComposite, SWT.NONE);
        loginPasswordCLabel.setBounds(185, 90, 30, 20);
        QuickValidation.validationLabels.put("loginPasswordText", loginPasswordCLabel);

        //确认密码
        loginPasswordForCheckLabel = new Label(mainComposite, SWT.NONE);
        loginPasswordForCheckLabel.setText(PropertiesUtil
                .getString("ManageUserDialog.loginPasswordForCheckLabel"));
        loginPasswordForCheckLabel.setBounds(245, 94, 60, 20);
        loginPasswordForCheckLabel.setAlignment(SWT.RIGHT);

        loginPasswordForCheckText = new Text(mainComposite, SWT.BORDER);
        loginPasswordForCheckText.setTextLimit(60);
        loginPasswordForCheckText.setBounds(305, 90, 100, 20);
        loginPasswordForCheckText.setEchoChar('*');

        loginPasswordForCheckCLabel = new CLabel(mainComposite, SWT.NONE);
        loginPasswordForCheckCLabel.setBounds(405, 90, 30, 20);
        QuickValidation.validationLabels.put("loginPasswordForCheckText", loginPasswordForCheckCLabel);

        //用户性别
        userSexLabel = new Label(mainComposite, SWT.NONE);
        userSexLabel.setText(PropertiesUtil
                .getString("ManageUserDialog.userSexLabel"));
        userSexLabel.setBounds(10, 124, 75, 20);
        userSexLabel.setAlignment(SWT.RIGHT);

        //选择用户性别
        userSexCombo = new Combo(mainComposite, SWT.READ_ONLY | SWT.DROP_DOWN);

        // Read-only combo holding the two localized items; add mode later sets its default text
        // from another property, edit mode from the employee.
        String[] sexItems = new String[2];
        sexItems[0] = PropertiesUtil.getString("ManageUserDialog.male"); // 男;
        sexItems[1] = PropertiesUtil.getString("ManageUserDialog.famale"); // 女
        userSexCombo.setItems(sexItems);
        userSexCombo.setBounds(85, 120, 50, 20);

        //用户电话
        mobileNoLabel = new Label(mainComposite, SWT.NONE);
        mobileNoLabel.setText(PropertiesUtil
                .getString("ManageUserDialog.mobileNoLabel"));
        mobileNoLabel.setBounds(245, 124, 60, 20);
        mobileNoLabel.setAlignment(SWT.RIGHT);

        mobileNoText = new Text(mainComposite, SWT.BORDER);
        // The limit of 11 characters caps input at entry; the number format itself is checked by
        // the validate_mobile rule on this field.
        mobileNoText.setTextLimit(11);
        mobileNoText.setBounds(305, 120, 100, 20);

        mobileNoCLabel = new CLabel(mainComposite, SWT.NONE);
        mobileNoCLabel.setBounds(405, 120, 30, 20);
        QuickValidation.validationLabels.put("mobileNoText", mobileNoCLabel);

        //选择用户角色
        roleLabel = new Label(mainComposite, SWT.NONE);
        roleLabel.setText(PropertiesUtil.getString("ManageUserDialog.roleLabel"));
        roleLabel.setBounds(10, 154, 75, 20);
        roleLabel.setAlignment(SWT.RIGHT);

        //选择用户角色
        roleCombo = new Combo(mainComposite, SWT.DROP_DOWN);
        roleCombo.setBounds(85, 150, 100, 20);

        // Every text change, typed by the operator or set in code below, reloads the authority
        // ticks for the role named in the combo.
        roleCombo.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent arg0) {
                changeAuthority();
            }
        });

        //1 获取角色信息
        SqlSession sqlSession = SessionFactoryHolder.getInstance().openSession();
        MTRBRoleMapper roleMapper = sqlSession
                .getMapper(MTRBRoleMapper.class);
        roleList = roleMapper.selectEmployeeRoles();
        sqlSession.close();

        if (roleList != null && roleList.size() > 0) {
            for (MTRBRole role : roleList) {
                roleCombo.add(role.getRoleName());
                // Combo data is keyed by role name, so getData(getText()) yields a role id only
                // when the text equals a listed name exactly, and null otherwise. If two roles
                // share a name, the later one's id replaces the earlier.
                roleCombo.setData(role.getRoleName(), role.getRoleId());
            }
        }

        //新角色
        Label newRoleNameLabel = new Label(mainComposite, SWT.NONE);
        newRoleNameLabel.setText(PropertiesUtil
                .getString("ManageUserDialog.newRoleNameLabel"));
        newRoleNameLabel.setBounds(185, 154, 200, 20);

        // 页面样式修改所用

        new Label(mainComposite, SWT.NONE);

        // 获取权限列表
        List<MTRBAuthority> authorityList = InformationHelperUtil.getEmployee().getAuthorityList();

        // The logged-in employee's authorities are split, so the dialog offers only authorities
        // the operator holds. Those whose type equals DATA_AUTHORITY_TYPE become radio buttons and
        // all others become check boxes, each group keeping the list order.
        List<MTRBAuthority> authFunctionList = new ArrayList<MTRBAuthority>();
        List<MTRBAuthority> authDataList = new ArrayList<MTRBAuthority>();
        for (MTRBAuthority authority : authorityList) {
            if (Constants.DATA_AUTHORITY_TYPE
                    .equals(authority.getAuthorityType())) {
                authDataList.add(authority);
            } else {
                authFunctionList.add(authority);
            }
        }

        //选择用户权限
        Label authorityLabel = new Label(mainComposite, SWT.NONE);
        authorityLabel.setText(PropertiesUtil
                .getString("ManageUserDialog.authorityLable1"));
        authorityLabel.setBounds(10, 184, 75, 20);
        authorityLabel.setAlignment(SWT.RIGHT);

        if (authFunctionList != null && authFunctionList.size() > 0) {

            authorityFunctionListSize = authFunctionList.size();

            authorityCheckButtonControl = new Control[authorityFunctionListSize];

            // Buttons go in rows of four, so buttonCount is the size divided by four rounded up:
            // with 10 authorities, 10 / 4 = 2 and 10 > 8, giving 3 rows.
            int buttonCount = authorityFunctionListSize / 4;
            if (authorityFunctionListSize > buttonCount * 4) {
                buttonCount = buttonCount + 1;
            }
            for (int i = 0; i < buttonCount; i++) {
                int count = 0;
                // Only the last row can be short: with 10 authorities it holds 4 - (3 * 4 - 10) =
                // 2 buttons, while a size that is a multiple of four fills it with 4.
                if (i == buttonCount - 1) {
                    if (buttonCount * 4 == authorityFunctionListSize) {
                        count = 4;
                    } else {
                        count = 4 - (buttonCount * 4 - authorityFunctionListSize);
                    }
                } else {
                    count = 4;
                }

                for (int j = 0; j < count; j++) {

                    // num walks the list in order, so row i, column j shows item 4i + j at x 85 +
                    // 75j, y 180 + 30i; for example item 6 is row 1, column 2, placed at (235,
                    // 210).
                    int num = j + 4 * i;

                    authorityCheckButton = new Button(mainComposite, SWT.CHECK);
                    authorityCheckButton.setBackground(new Color(null, 240,
                            245, 245));

                    authorityCheckButton.setText(authFunctionList.get(num)
                            .getAuthorityDesc());
                    // Each button stores its authority id as a string under a key equal to its own
                    // label, which is how okButtonListen and changeAuthority read it back with
                    // getData(getText()).
                    authorityCheckButton.setData(authFunctionList.get(num)
                            .getAuthorityDesc(), authFunctionList.get(num)
                            .getAuthorityId().toString());
                    authorityCheckButton.setBounds(85 + 75 * j, 180 + 30 * i,
                            75, 20);
                    authorityCheckButton.setAlignment(SWT.LEFT);
                    authorityCheckButtonControl[num] = authorityCheckButton;
                }
            }
        }

        //添加权限数据独立的类别

        Label searchAuthDataLabel = new Label(mainComposite, SWT.NONE);
        searchAuthDataLabel.setText(PropertiesUtil
                .getString("ManageUserDialog.searchAuthDataLabel"));
        searchAuthDataLabel.setBounds(10, 244, 75, 20);
        searchAuthDataLabel.setAlignment(SWT.RIGHT);
        if (authDataList != null && authDataList.size() > 0) {

            authDataListSize = authDataList.size();

            authorityRadioButtonControl = new Control[authDataListSize];

            for (int i = 0; i < authDataListSize; i++) {

                // Radio buttons share mainComposite as parent, so SWT lets only one of them be
                // selected at a time; they sit in a single row at x 85 + 130i, y 240.
                authorityRadioButton = new Button(mainComposite, SWT.RADIO);
                authorityRadioButton.setBackground(new Color(null, 240,
                        245, 245));

                authorityRadioButton.setText(authDataList.get(i)
                        .getAuthorityDesc());
                authorityRadioButton.setData(authDataList.get(i)
                        .getAuthorityDesc(), authDataList.get(i)
                        .getAuthorityId().toString());
                authorityRadioButton.setBounds(85 + 130 * i, 240, 130, 20);
                authorityRadioButton.setAlignment(SWT.LEFT);
                authorityRadioButtonControl[i] = authorityRadioButton;
            }
        }

        //地址
        addressLabel = new Label(mainComposite, SWT.NONE);
        addressLabel.setText(PropertiesUtil
                .getString("ManageUserDialog.addressLabel"));
        addressLabel.setBounds(10, 270, 75, 20);
        addressLabel.setAlignment(SWT.RIGHT);

        addressText = new Text(mainComposite, SWT.BORDER);
        // The address limit of 100 matches the max_length in its validator annotation.
        addressText.setTextLimit(100);
        addressText.setBounds(85, 270, 300, 20);

        addressCLabel = new CLabel(mainComposite, SWT.NONE);
        addressCLabel.setAlignment(SWT.RIGHT);
        addressCLabel.setBounds(385, 270, 30, 20);
        QuickValidation.validationLabels.put("addressText", addressCLabel);

        //备注
        commentLabel = new Label(mainComposite, SWT.NONE);
        commentLabel.setText(PropertiesUtil
                .getString("ManageUserDialog.commentLabel"));
        commentLabel.setBounds(10, 306, 75, 20);
        commentLabel.setAlignment(SWT.RIGHT);

        commentText = new Text(mainComposite, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER
                | SWT.WRAP);
        commentText.setTextLimit(500);
        commentText.setBounds(85, 300, 300, 75);

        commentCLabel = new CLabel(mainComposite, SWT.NONE);
        commentCLabel.setAlignment(SWT.RIGHT);
        QuickValidation.validationLabels.put("commentText", commentCLabel);

        // Edit mode needs the employee set beforehand. It copies the stored values into the form
        // and disables login name and user name, so only sex, phone, address, role, comment and
        // password can change. Null values leave their fields empty, and the password fields are
        // never filled.
        if ("edit".equals(getManageFlag())) {
            loginNameText.setText(getEmployee().getLoginName());
            loginNameText.setEnabled(false);
            if (getEmployee().getUserName() != null) {
                userNameText.setText(getEmployee().getUserName());
            }
            userNameText.setEnabled(false);
            //choose sex
            if (getEmployee().getUserSex() != null) {
                userSexCombo.setText(getEmployee().getUserSex());
            }

            if (getEmployee().getMobileNo() != null) {
                mobileNoText.setText(getEmployee().getMobileNo());
            }

            if (getEmployee().getAddress() != null) {
                addressText.setText(getEmployee().getAddress());
            }

            if (StringUtils.isNotBlank(getEmployee().getRoleName())) {
                // Setting the role text fires the modify listener, which ticks that role's stored
                // authorities.
                roleCombo.setText(getEmployee().getRoleName());
            }

            if (StringUtils.isNotBlank(getEmployee().getComment())) {
                commentText.setText(getEmployee().getComment());
            }

        } else {
            //add
            userSexCombo.setText(PropertiesUtil
                    .getString("ManageUserDialog.userSexCombo"));
            // Add mode preselects the first listed role; as in edit mode, this fires
            // changeAuthority and ticks that role's authorities.
            if (roleList != null && roleList.size() > 0) {
                roleCombo.setText(roleList.get(0).getRoleName());
            }

        }

    }

    /**
     * 生成按钮集合<br>
     * 
     */
    private void createControlButtons() {

        // An exception escaping okButtonListen, for example from the annotation checks or id
        // parsing before its transaction starts, is shown as a generic system error and printed,
        // and the dialog stays open.
        okButton = new ActionButton(mainComposite, "confirm");
        okButton.setBounds(160, 390, 71, 31);
        okButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                try {
                    okButtonListen();
                } catch (Exception ex) {
                    CommonUtil
                            .showWarnMessage(SWT.ICON_ERROR, "错误", PropertiesUtil
                                    .getString("mtbp.client.syserror"));
                    ex.printStackTrace();
                }
            }
        });

        // Cancel only closes the shell; manageResult stays false and nothing is written.
        ActionButton cancelButton = new ActionButton(mainComposite, "cancle");
        cancelButton.setBounds(237, 390, 71, 31);
        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                shell.close();
            }
        });
        // Pressing Enter in the dialog runs the same confirm handler as clicking the button.
        shell.setDefaultButton(okButton);

        // Zero-width spacer below mainComposite; with no layout, pack sizes the shell from child
        // bounds, so this label stretches the shell down to y 455.
        new Label(shell, SWT.NONE).setBounds(110, 450, 0, 5);

    }

    /**
     * 确认按钮事件监听。<br>
     * 弹出提示监听屏幕<br>
     * 
     * @throws Exception 
     *             
     */
    private void okButtonListen() throws Exception {

        // Runs the field rules declared by this dialog's MTBPClientValidator annotations; on
        // failure nothing else happens and the dialog stays open.
        boolean bl = CommonUtil.validate(this, null);

        if (!bl) {
            return;
        }

        // Selected function check boxes are collected first, their ids parsed back from the string
        // stored under each button's label.
        List<Long> authIdList = new ArrayList<Long>();
        for (int i = 0; i < authorityFunctionListSize; i++) {
            authorityCheckButton = (Button) authorityCheckButtonControl[i];
            if (authorityCheckButton.getSelection()) {
                String authorityId = (String) authorityCheckButton
                        .getData(authorityCheckButton.getText());

                authIdList.add(CommonUtil.stringToLong(authorityId));
            }
        }

        // At least one function authority is required; the data radio selection is optional and
        // only added to the list afterwards.
        if (authIdList.size() < 1) {
            CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告",
                    "必须在权限设置里选择一个权限！");
            return;
        }

        for (int i = 0; i < authDataListSize; i++) {
            authorityRadioButton = (Button) authorityRadioButtonControl[i];
            if (authorityRadioButton.getSelection()) {
                String authorityId = (String) authorityRadioButton
                        .getData(authorityRadioButton.getText());

                authIdList.add(CommonUtil.stringToLong(authorityId));
            }
        }

        if (authIdList == null || authIdList.size() < 1) {
            CommonUtil
                    .showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil
                            .getString("ManageUserDialog.authority.selected"));
            return;
        }

        // 验证
        boolean validateResult = validate();
        // Password and role checks run after the authority checks, so an operator missing both
        // sees the authority warning first.
        if (!validateResult)
            return;

        // A JDBC transaction is wrapped around the session's own connection; commit and rollback
        // go through t, and every mapper below comes from the same session, so all writes share
        // that transaction.
        TransactionFactory tf = new JdbcTransactionFactory();
        SqlSession sqlSession = SessionFactoryHolder.getInstance().openSession();
        Transaction t = tf.newTransaction(sqlSession.getConnection());

        // Any return inside this try leaves manageResult false. The finally block then rolls back
        // whatever was already written, including role changes made before a later check fails,
        // and shell.close below is skipped, so the dialog stays open.
        try {

            MTRBEmployeeMapper empMapper = sqlSession
                    .getMapper(MTRBEmployeeMapper.class);
            MTRBEmployeeRoleMapper empRoleMapper = sqlSession
                    .getMapper(MTRBEmployeeRoleMapper.class);
            MTRBRoleMapper roleMapper = sqlSession
                    .getMapper(MTRBRoleMapper.class);
            MTRBRoleAuthorityMapper roleAuthorityMapper = sqlSession
                    .getMapper(MTRBRoleAuthorityMapper.class);

            List<MTRBAuthority> roleAuthorityList = null;
            //事务控制
            //判断是否存在用户信息，如果不存在则修改用户Id
            int countEmpTemp = empMapper.selectAllCount();
            //判断是否存在角色信息，如果不存在则修改角色Id
            int countRoleTemp = roleMapper.selectAllCount();

            Long userIdMax = null;
            Long roleIdMax = null;
            // When the employee table is empty, the new user id is the highest seller id plus one;
            // a max seller id of 7 gives user id 8. Role ids follow the same rule using the SRole
            // table.
            if (countEmpTemp == 0) {
                MTRBSellerMapper sellerMapper = sqlSession
                        .getMapper(MTRBSellerMapper.class);
                userIdMax = sellerMapper.selectMaxSellerId();
            }
            if (countRoleTemp == 0) {
                MTRBSRoleMapper sroleMapper = sqlSession
                        .getMapper(MTRBSRoleMapper.class);
                roleIdMax = sroleMapper.selectMaxSRoleId();
            }

            // A null id means the combo text is not one of the loaded role names, which sends
            // control to the new-role branch.
            Long roleId = (Long) roleCombo
                    .getData(roleCombo.getText());
            // 角色信息的保存初始化为不可以修改
            boolean roleNotChangFlag = false;

            if (roleId != null) {

                //查询角色信息
                MTRBRole roleTemp = roleMapper
                        .selectByPrimaryKey(roleId);
                // The role may have been removed from the database since the dialog loaded it.
                if (roleTemp == null) {
                    CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误",
                            PropertiesUtil
                                    .getString("ManageUserDialog.role.delete"));
                    return;
                }
                //查询角色保存的权限列表
                for (MTRBRole role : roleList) {
                    if (role.getRoleId() == (Long) roleCombo.getData(roleCombo
                                    .getText())) {
                        roleAuthorityList = role.getAuthorityList();
                        // If the database row is newer than the copy in roleList, the role changed
                        // after the dialog opened and the save is refused.
                        if (roleTemp.getUpdateTime().after(
                                role.getUpdateTime())) {
                            CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误",
                                    PropertiesUtil
                                            .getString("ManageUserDialog.role.changed"));
                            return;
                        }
                        break;
                    }

                }
                // The role counts as unchanged only if the selection has the same size as its
                // stored list and every selected id appears in that list. Stored {1,2,3} with
                // selected {1,2,3} leaves the flag true; selected {1,2,4} fails at 4 and sets it
                // false. A role with no stored authorities is always treated as changed.
                if (roleAuthorityList != null
                        && roleAuthorityList.size() > 0
                        && authIdList.size() == roleAuthorityList
                                .size()) {
                    for (Long authId : authIdList) {
                        roleNotChangFlag = false;
                        for (MTRBAuthority authority : roleAuthorityList) {
                            if (authId.equals(authority
                                    .getAuthorityId())) {
                                roleNotChangFlag = true;
                                break;
                            }

                        }
                        if (!roleNotChangFlag) {
                            break;
                        }
                    }
                }

                //判断权限是否修改
                if (!roleNotChangFlag) {
                    //权限失效处理
                    MTRBRoleAuthority roleAuthoritydelete = new MTRBRoleAuthority();
                    // When the selection differs, the role's existing authority rows are passed by
                    // role id to deleteByRoleId, with delete data set, before the new set is
                    // inserted below.
                    roleAuthoritydelete.setDeleteData();
                    roleAuthoritydelete.setRoleId((Long) roleCombo
                            .getData(roleCombo.getText()));
                    roleAuthorityMapper
                            .deleteByRoleId(roleAuthoritydelete);
                }

            } else {
                //新角色信息判断
                MTRBRole roleTemp = roleMapper.selectByRoleName(roleCombo
                        .getText());
                // A typed role name must be new; a name that already exists in the database but
                // did not match the combo's data is refused.
                if (roleTemp != null) {
                    CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误",
                            PropertiesUtil
                                    .getString("ManageUserDialog.role.existed"));
                    return;
                }

                // 角色信息保存表的插入
                MTRBRole role = new MTRBRole();

                role.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
                role.setShopId(InformationHelperUtil.getCurrentShop().getShopId());
                role.setRoleName(roleCombo.getText());
                role.setInsertData();
                // Only for an empty role table is the id set by hand; otherwise the id comes from
                // the insert, read through getAutoRoleId with getRoleId as fallback.
                if (countRoleTemp == 0) {
                    role.setRoleId(roleIdMax + 1);
                }
                roleMapper.insert(role);
                roleId = role.getAutoRoleId();
                if(roleId == null){
                    roleId = role.getRoleId();
                }
            }

            // Runs for new roles, whose flag is never set, and for existing roles whose
            // authorities changed. Each selected id gets one role-authority row with sync id 0.
            // The role's update time is then refreshed, so other dialogs holding an older copy
            // fail the time check above.
            if (!roleNotChangFlag) {
                //角色权限保存
                MTRBRoleAuthority roleAuthority = null;
                List<MTRBRoleAuthority> roleAuthoritiesTemp = new ArrayList<MTRBRoleAuthority>();
                for (Long authId : authIdList) {
                    roleAuthority = new MTRBRoleAuthority();
                    roleAuthority.setInsertData();
                    roleAuthority.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
                    roleAuthority.setShopId(InformationHelperUtil.getCurrentShop().getShopId());
                    roleAuthority.setRoleId(roleId);
                    roleAuthority.setAuthorityId(authId);
                    roleAuthority.setSyncId(0L);
                    roleAuthoritiesTemp.add(roleAuthority);

                }
                roleAuthorityMapper.insertBatch(roleAuthoritiesTemp);

                //角色信息的更新
                MTRBRole roleTemp = new MTRBRole();
                roleTemp.setUpdateData();
                roleTemp.setRoleId(roleId);

                //更新角色信息时间
                roleMapper.updateByPrimaryKeySelective(roleTemp);
            }

            // 员工信息更新
            MTRBEmployee empTemp = new MTRBEmployee();
            // Sex, phone, address and comment come from the form in both modes, and the manager
            // flag is set to 1. A salted MD5 hash is set as the password in add mode, and in edit
            // mode only when a new password was typed, so a blank edit keeps the stored password.
            empTemp.setUserSex(userSexCombo.getText());
            empTemp.setMobileNo(mobileNoText.getText());
            empTemp.setAddress(addressText.getText());
            empTemp.setComment(commentText.getText());
            empTemp.setManagerFlag("1");
            //管理义务的flag设置了1
            if ("add".equals(manageFlag) || ("edit".equals(manageFlag) && StringUtils
                    .isNotBlank(loginPasswordText.getText()))) {
                // 密码加密。
                empTemp.setLoginPassword(MD5Salt.getEncryptedPwd(loginPasswordText
                        .getText()));
            }

            // The login name uniqueness check runs inside the transaction after the role writes;
            // on a clash the early return lets the finally block roll those writes back.
            if ("add".equals(manageFlag)) {
                //添加时候，判断用户登录名是否已经存在
                MTRBEmployee empTempLoginName = empMapper
                        .selectByLoginName(loginNameText.getText());
                if (empTempLoginName != null) {
                    CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告",
                            PropertiesUtil
                                    .getString("ManageUserDialog.loginName.existed"));
                    return;

                }

                empTemp.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
                empTemp.setShopId(InformationHelperUtil.getCurrentShop().getShopId());
                empTemp.setLoginName(loginNameText.getText());
                empTemp.setUserName(userNameText.getText());
                empTemp.setInsertData();
                // The id rule matches the role insert: an explicit id only when the employee table
                // was empty, otherwise the generated id read through getAutoUserId.
                if (countEmpTemp == 0) {
                    empTemp.setUserId(userIdMax + 1);
                }
                empMapper.insert(empTemp);
                Long userId = empTemp.getAutoUserId();
                if(userId == null){
                    userId = empTemp.getUserId();
                }

                // Links the new user to the chosen or newly created role.
                MTRBEmployeeRole empRole = new MTRBEmployeeRole();
                empRole.setInsertData();
                empRole.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
                empRole.setShopId(InformationHelperUtil.getCurrentShop().getShopId());
                empRole.setUserId(userId);
                empRole.setRoleId(roleId);
                empRoleMapper.insertSelective(empRole);

                // The log row is written through the same session, so it commits or rolls back
                // with the rest.
                CommonService.getInstance().insertOperateLog(sqlSession, "新增用户（"
                        + loginNameText.getText() + ")信息",
                        Constants.MANAGE_USER);

            } else if ("edit".equals(manageFlag)) {
                // Re-reads the employee to detect deletion: no row, or a delete flag of 1, stops
                // the save.
                MTRBEmployee employeeTemp = empMapper
                        .selectByPrimaryKey(employee.getUserId());
                //如果数据库里已经没有改信息，或者数据删除，给出提示
                if (employeeTemp == null
                        || "1".equals(employeeTemp
                                .getDelFlag())) {
                    CommonUtil
                            .showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告",
                                    PropertiesUtil
                                            .getString("mtbp.client.existence.check"));
                    return;
                }

                //DB里面的更新时间晚于修改前取得的信息的更新时间
                if (employeeTemp.getUpdateTime().after(
                        employee.getUpdateTime())) {
                    // Reached when the stored row was updated after the dialog's copy was loaded;
                    // the save is refused instead of overwriting that change.
                    CommonUtil
                            .showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告",
                                    PropertiesUtil
                                            .getString("mtbp.client.exclusive.check"));
                    return;
                }

                // 更新用户信息
                empTemp.setUserId(employee.getUserId());
                // The update carries the original user id, fresh update data and the form fields
                // set above.
                empTemp.setUpdateData();
                empMapper.updateByPrimaryKeySelective(empTemp);

                //重新确定员工 角色关系表
                if (employee.getRoleId() != roleId) {
                    // Reached when the chosen role differs from the employee's current one. The
                    // employee's role link is then updated by user id to the new role and marked
                    // not deleted.
                    MTRBEmployeeRole empRoleTemp = new MTRBEmployeeRole();
                    empRoleTemp.setUpdateData();
                    empRoleTemp.setDelFlag("0");
                    empRoleTemp.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
                    empRoleTemp.setShopId(InformationHelperUtil.getCurrentShop().getShopId());
                    empRoleTemp.setUserId(employee.getUserId());
                    empRoleTemp.setRoleId(roleId);

                    empRoleMapper.updateByUserId(empRoleTemp);

                }
                CommonService.getInstance().insertOperateLog(sqlSession, "修改用户（"
                        + loginNameText.getText() + ")信息",
                        Constants.MANAGE_USER);

            } else {
                // Any mode flag other than add or edit stops here; the role writes already made
                // are rolled back by the finally block.
                CommonUtil
                        .showWarnMessage(SWT.ICON_ERROR, "错误", PropertiesUtil
                                .getString("mtbp.client.syserror"));
                return;
            }

            // manageResult turns true only after a successful commit, and the caller reads it as
            // the dialog's result.
            t.commit();
            manageResult = true;

        } catch (Exception e) {
            // On an exception the writes are rolled back and a system error is shown; the code
            // then falls through and closes the dialog with a false result.
            t.rollback();
            CommonUtil
                    .showWarnMessage(SWT.ICON_ERROR, "错误", PropertiesUtil
                            .getString("mtbp.client.syserror"));
            e.printStackTrace();

        } finally {
            // Rolls back on every path that did not commit, including the early returns above.
            if (!manageResult) t.rollback();
            t.close();
        }
        // Reached only after a commit or a caught exception; early returns skip it and keep the
        // dialog open for correction.
        shell.close();

    }

    /**
     * 验证方法<br>
     * 
     */
    private final boolean validate() throws Exception {

        // A password is required in add mode, and in edit mode when only the confirmation was
        // filled. In edit mode with both fields blank this check passes and the old password is
        // kept.
        if (("add".equals(manageFlag) && !StringUtils.isNotBlank(loginPasswordText.getText())) || ("edit"
                .equals(manageFlag) && StringUtils.isNotBlank(loginPasswordForCheckText.getText()) && !StringUtils
                .isNotBlank(loginPasswordText.getText()))) {
            CommonUtil.showWarnMessage(SWT.ICON_WARNING, "警告",
                    PropertiesUtil.getString("ManageUserDialog.password.missed"));
            return false;
        }

        // Whenever a new password is being set, the confirmation must be present and equal
        // character for character; for example abc1 and abc2 fail here.
        if ("add".equals(manageFlag)
                || ("edit".equals(manageFlag) && StringUtils
                        .isNotBlank(loginPasswordText.getText()))) {
            if (!StringUtils.isNotBlank(loginPasswordForCheckText.getText())) {
                CommonUtil.showWarnMessage(SWT.ICON_WARNING, "警告", PropertiesUtil
                        .getString("ManageUserDialog.passwordForCheck.missed"));
                return false;
            }
            if (!loginPasswordForCheckText.getText().equals(loginPasswordText.getText())) {
                CommonUtil.showWarnMessage(SWT.ICON_WARNING, "警告", PropertiesUtil
                        .getString("ManageUserDialog.password.different"));
                return false;
            }
        }

        // The role combo must hold non-blank text, either a listed role name or a new one.
        if (!StringUtils.isNotBlank(roleCombo.getText())) {
            CommonUtil.showWarnMessage(SWT.ICON_WARNING, "警告",
                    PropertiesUtil.getString("ManageUserDialog.role.missed"));
            return false;
        }

        return true;
    }

    /**
     * 角色改变控制 权限选择内容改变<br>
     * 
     */
    private void changeAuthority() {

        // Runs on every combo change; text that is not a loaded role name gives a null id and
        // leaves the current ticks as they are.
        Long roleId = (Long) roleCombo.getData(roleCombo.getText());

        if (roleId != null) {
            //查询角色保存的权限列表
            List<MTRBAuthority> authorityTemp = null;
            for (MTRBRole role : roleList) {
                if (role.getRoleId() == (Long) roleCombo.getData(roleCombo
                                .getText())) {
                    authorityTemp = role.getAuthorityList();
                    break;
                }

            }

            // A role without stored authorities also leaves the current ticks untouched.
            if (authorityTemp == null || authorityTemp.size() < 1) {
                return;
            }

            // For each button, the inner loop clears it on each non-matching authority and sets it
            // on the first match. It therefore ends selected exactly when its id is in the role's
            // list: with role list {2,5}, the button for 5 is cleared at 2, then set at 5.
            for (int i = 0; i < authorityFunctionListSize; i++) {
                authorityCheckButton = (Button) authorityCheckButtonControl[i];
                for (MTRBAuthority authority : authorityTemp) {

                    if (Integer.parseInt((String) authorityCheckButton
                            .getData(authorityCheckButton.getText())) == authority
                            .getAuthorityId().longValue()) {
                        authorityCheckButton.setSelection(true);
                        break;
                    } else {
                        authorityCheckButton.setSelection(false);
                    }

                }
            }

            // Radio buttons follow the same rule against the same list, so the role's data
            // authority, if it has one, becomes the selected radio.
            for (int i = 0; i < authDataListSize; i++) {
                authorityRadioButton = (Button) authorityRadioButtonControl[i];
                for (MTRBAuthority authority : authorityTemp) {

                    if (Integer.parseInt((String) authorityRadioButton
                            .getData(authorityRadioButton.getText())) == authority
                            .getAuthorityId().longValue()) {
                        authorityRadioButton.setSelection(true);
                        break;
                    } else {
                        authorityRadioButton.setSelection(false);
                    }

                }
            }

        }
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return shell.getText();
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        shell.setText(title);
    }

    /**
     * @return the employee
     */
    public MTRBEmployee getEmployee() {
        return employee;
    }

    /**
     * @param employee
     *            the employee to set
     */
    public void setEmployee(MTRBEmployee employee) {
        // Must be set before open in edit mode: createTextWidgets and okButtonListen read this
        // employee's fields, user id, role id and update time.
        this.employee = employee;
    }

    /**
     * @return the manageFlag
     */
    public String getManageFlag() {
        return manageFlag;
    }

    /**
     * @param manageFlag
     *            the manageFlag to set
     */
    public void setManageFlag(String manageFlag) {
        // Must be set before open, since title, focus, prefill, validation and the save branch all
        // depend on it; only add and edit are handled.
        this.manageFlag = manageFlag;
    }

}
