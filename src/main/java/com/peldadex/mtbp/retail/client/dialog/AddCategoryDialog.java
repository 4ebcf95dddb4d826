/*
 * Shows a modal, borderless dialog that asks for one product category name and, on confirmation,
 * stores it as a new category row through a MyBatis mapper. The constructor creates, styles and
 * centres the shell. open() builds the input row and buttons, packs the shell and runs an event
 * loop until the shell is disposed, then returns the result flag. The confirm button calls save():
 * reflection-based validation, a duplicate-name check, then an insert and an operate log on one
 * session's connection, followed by a commit. Cancel sets the flag to false and closes the shell.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBCategoryMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBCategory;
import com.peldadex.mtbp.retail.client.dao.model.MTRBShop;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 商品类别追加画面
 */
public class AddCategoryDialog extends BaseDialog {

    /**
     * 商品类别画面
     */
    private Shell shell;
    /**
     * 动作按钮确定
     */
    private ActionButton okButton;
    /**
     * 是确定或取消确认事件的标志
     */
    private boolean result;
    /**
     * 商品类别名
     */
    @MTBPClientValidator(value = "categoryNameText,类别名称,required productName_max_length", input = "categoryNameText", display = "icon")
    private Text categoryNameText;
    /**
     * 验证标题label
     */
    private CLabel categoryNameCLabel;
    /**
     * 表格新增按钮
     */
    private ActionButton addButton;
    /**
     * 表格更新按钮
     */
    private ActionButton btnNewButton_1;
    /**
     * 表格删除按钮
     */
    private ActionButton deleteButton;
    /**
     * 商品类别编号
     */
    public Long selectedCategoryId = 0l;
    /**
     * 商品类别名称
     */
    public String selectedCategoryName = "";
    /**
     * 用于获取当前用户正在访问的显示器
     */
    private Display display = Display.getCurrent();

    /**
     * 构造方法
     * 
     * @param parent
     */
    public AddCategoryDialog(Shell parent) {
        super(parent);
        // APPLICATION_MODAL blocks input to the application's other windows while this dialog is
        // open. NO_TRIM removes the native title bar, so open() adds a ShellTitleBar.
        shell = new Shell(this.getParent(), SWT.APPLICATION_MODAL | SWT.NO_TRIM);
        shell.setBackground(UiColors.DIALOG_BACKGROUND);
        shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
        shell.setSize(300, 300);
        shell.setDefaultButton(okButton);
        shell.setImage(ImageLoader.getImage(
                InitialDialog.class, "/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
        // Centres the 300x300 shell in the client area. For example, 1366x768 gives x =
        // (1366-300)/2 = 533 and y = (768-300)/2 = 234. pack() later changes the size but not this
        // location.
        shell.setLocation((shell.getDisplay().getClientArea().width - shell
                .getBounds().width) / 2, (shell.getDisplay().getClientArea().height - shell
                .getBounds().height) / 2);
    }

    /**
     * 打开
     * 
     * @return
     */
    public boolean open() {
        // The title bar and the shell text use the same property key, so both show the same title.
        new ShellTitleBar(shell,
                PropertiesUtil.getString("CategoryDialog.shellText"));
        shell.setText(PropertiesUtil.getString("CategoryDialog.shellText"));
        // Widgets are created on open rather than in the constructor. The shell is disposed on
        // close, so an instance is opened once.
        createPartControl();
        this.createControlButtons();
        shell.pack();
        shell.open();
        Display display = shell.getDisplay();
        // Returns only after a button has closed the shell. result is true only after a committed
        // save.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        return this.result;
    }

    /**
     * 创建保存和取消按钮
     */
    private void createControlButtons() {
        // The shell has no layout, so positions come from setBounds. The buttons sit at x 25 and
        // 102 inside this container at (80,80).
        final Composite container = new Composite(shell, SWT.NONE);
        container.setBounds(80, 80, 200, 40);
        okButton = new ActionButton(container, "define");
        okButton.setBounds(25, 0, 71, 31);
        okButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                save();
            }
        });
        ActionButton cancelButton = new ActionButton(container, "cancle");
        cancelButton.setBounds(102, 0, 71, 31);
        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                result = false;
                shell.close();
            }
        });
        // Called once okButton exists, so pressing Enter runs save().
        shell.setDefaultButton(okButton);
        // With no layout, pack() fits the shell around its children's bounds, so this empty label
        // stretches the shell down to y = 135.
        Label categoryAddDialog = new Label(shell, SWT.NONE);
        categoryAddDialog.setBounds(120, 130, 0, 5);
    }

    /**
     * 创建类别属性部分内容
     */
    public void createPartControl() {
        Label categoryNameLabel = new Label(shell, SWT.NONE);
        categoryNameLabel.setText(PropertiesUtil
                .getString("CategoryDialog.categoryNameLabel"));
        categoryNameLabel.setAlignment(SWT.RIGHT);
        categoryNameLabel.setBounds(10, 50, 90, 20);

        // No text limit is set on the widget. Length is checked by the annotation's
        // productName_max_length rule during validate().
        categoryNameText = new Text(shell, SWT.BORDER);
        categoryNameText.setBounds(100, 45, 140, 21);
        categoryNameText.setFocus();
        categoryNameCLabel = new CLabel(shell, 0);
        categoryNameCLabel.setBounds(245, 45, 40, 20);

        // The key matches the annotation's input "categoryNameText". validationLabels is static,
        // so reopening the dialog replaces the entry.
        QuickValidation.validationLabels.put("categoryNameText", categoryNameCLabel);

    }

    /**
     * 保存类别
     */
    private void save() {
        SqlSession sqlSession = null;

        Transaction transaction = null;
        try {
            // When validation fails, the method returns before any session is opened. Both
            // sqlSession and transaction stay null, so the finally block skips them.
            if (!validate()) {
                categoryNameText.setFocus();
                return;
            }
            TransactionFactory transactionFactory = new JdbcTransactionFactory();
            // 通过sqlSessionFactory创建SqlSession
            sqlSession = SessionFactoryHolder.getSessionFactory().openSession();
            // Wrapping the session's connection means the category insert and the operate log
            // written through sqlSession share one commit or rollback.
            transaction = transactionFactory.newTransaction(sqlSession
                    .getConnection());
            MTRBCategory categoryBean = new MTRBCategory();
            MTRBCategoryMapper MTRBCategoryMapper = sqlSession
                    .getMapper(MTRBCategoryMapper.class);

            categoryBean.setCategoryName(categoryNameText.getText());
            // The business id is set before the duplicate check, so the "category" parameter
            // carries both the name and the business id.
            categoryBean.setBusinessId(InformationHelperUtil.getEmployee()
                    .getBusinessId());
            Map<String, Object> mapParam = new HashMap<String, Object>();
            mapParam.put("category", categoryBean);
            // 重复商品类型
            if (MTRBCategoryMapper.selectCategoryInfoByName(mapParam) > 0) {
                CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING,
                        "警告",
                        PropertiesUtil
                                .getString("CategoryDialog.categoryAlreadyExist"));
                return;
            }

            // 开始执行插入操作
            // 设定删除标记为0：有效
            categoryBean.setDelFlag("0");
            categoryBean.setInsertData();
            // Takes the first shop of the logged-in employee and converts its id via a string, so
            // 7 becomes "7" and then 7. Any exception up to the commit goes to the catch block.
            categoryBean.setShopId(Integer.parseInt(((MTRBShop) InformationHelperUtil
                    .getEmployee().getShopList().get(0)).getShopId() + ""));
            MTRBCategoryMapper.insert(categoryBean);
            CommonService.getInstance().insertOperateLog(
                    sqlSession,
                    "新增商品类别（" + categoryBean.getCategoryName() + "）信息",
                    OperateLogType.INSERT);
            // The commit comes before the field is cleared and the shell closed, so result is set
            // to true only for stored data.
            transaction.commit();
            categoryNameText.setText("");
            result = true;
            shell.close();
        } catch (Exception e) {
            if (transaction != null) {
                try {
                    // Undoes whichever of the insert and the log had already run on the shared
                    // connection.
                    transaction.rollback();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            // The stack trace is printed and the system error is shown. result keeps its current
            // value and the dialog stays open.
            e.printStackTrace();
            // The error dialog uses SWT.ICON_ERROR alone as its style.
            CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
        } finally {
            // Runs on every path, including the duplicate-name return and the successful close, so
            // the session opened in try is always released.
            if (sqlSession != null) {
                sqlSession.close();
            }
            try {
                if (transaction != null) {
                    transaction.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 验证数据
     * 
     * @return
     * @throws Exception
     */
    private final boolean validate() throws Exception {
        // Validates each declared field annotated with @MTBPClientValidator, passing the field's
        // text under the field's name.
        QuickValidation quickValidation = new QuickValidation();
        // Paired with clearThreadLocal() at the end of the method, so the thread-local state lives
        // for one validation pass.
        quickValidation.createLocal();
        // 获得本类的实例对象
        AddCategoryDialog entity = this;
        // 获得类所有属性
        Field[] itemFadFs = entity.getClass().getDeclaredFields();
        // 是否验证通过的结果
        boolean isValidated = true;
        // 验证错误提示信息中第一个控件
        boolean isFirst = true;
        // 循环调用所有属性的验证
        for (int i = 0; i < itemFadFs.length; i++) {
            // 获取属性的注解
            MTBPClientValidator mtbpClientValidator = itemFadFs[i]
                    .getAnnotation(MTBPClientValidator.class);
            // 只验证带有验证注解的属性
            if (null != mtbpClientValidator) {
                // 获取key 如：categoryNameText
                String fieldKey = itemFadFs[i].getName();
                // The map holds only the current field. A non-Text field leaves it empty.
                Map<String, String[]> fieldMap = new HashMap<String, String[]>();
                // 设置可以访问属性
                itemFadFs[i].setAccessible(true);
                // 获取属性值
                Object val = itemFadFs[i].get(entity);
                // 如果是Text
                if (val instanceof Text) {
                    // 获取当前选中的对象中的属性值
                    fieldMap.put(fieldKey,
                            new String[] { ((Text) itemFadFs[i].get(entity))
                                    .getText() });
                }
                // 调用验证
                boolean validated = quickValidation.validate(fieldMap,
                        mtbpClientValidator);
                // One failing field makes the result false, but the loop keeps going, so every
                // annotated field is still checked.
                if (!validated) {
                    isValidated = false;
                    if (isFirst) {

                        isFirst = false;

                    }
                }
            }
        }
        // Clears the thread-local state from createLocal() before the combined verdict is
        // returned.
        quickValidation.clearThreadLocal();
        return isValidated;
    }

}
