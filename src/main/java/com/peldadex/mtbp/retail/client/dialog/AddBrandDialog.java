/*
 * Shows a modal, borderless dialog that asks for one brand name and, on confirmation, stores it as
 * a new brand row through a MyBatis mapper. The constructor styles, sizes and centres the shell.
 * open() then builds the input row and the buttons, packs the shell and runs its own event loop
 * until the shell is disposed, returning the result flag. The confirm button calls save(), which
 * runs the reflection-based validate(), rejects a duplicate name, then inserts the brand and an
 * operate log on one session's connection and commits. Cancel sets the flag to false and closes
 * the shell.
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
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBBrandMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBBrand;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 品牌名追加画面
 */
public class AddBrandDialog extends BaseDialog {
    /**
     * 动作按钮确定
     */
    private ActionButton okButton;
    /**
     * 是确定或取消确认事件的标志
     */
    private boolean result;
    /**
     * 品牌名输入框的布局数据
     */
    private GridData productGd;
    /**
     * 品牌名
     */
    @MTBPClientValidator(value = "brandNameText,品牌名称,required productName_max_length", input = "brandNameText", display = "icon")
    private Text brandNameText;
    /**
     * Icon label to the right of the input. createPartControl() registers it in
     * QuickValidation.validationLabels under "brandNameText", the same key the annotation above
     * names as its input.
     */
    private CLabel brandNameCLabel;
    /**
     * 类别编号
     */
    public Long selectedCategoryId = 0l;
    /**
     * 类别名称
     */
    public String selectedCategoryName = "";
    /**
     * 用于获取当前用户正在访问的显示器
     */
    private Display display = Display.getCurrent();

    /**
     * Field initializers run after super(parent) has returned, so getParent() is called only once
     * BaseDialog's constructor has run. NO_TRIM drops the native title bar, which is why open()
     * adds a ShellTitleBar.
     */
    private Shell brandShell = new Shell(this.getParent(), SWT.APPLICATION_MODAL
            | SWT.NO_TRIM);

    public AddBrandDialog(Shell parent) {
        super(parent);

        brandShell.setBackground(UiColors.DIALOG_BACKGROUND);
        brandShell.setBackgroundMode(SWT.INHERIT_DEFAULT);
        brandShell.setSize(300, 300);
        brandShell.setImage(ImageLoader.getImage(
                InitialDialog.class, "/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
        // Centres the 300x300 shell in the display's client area. For example, a 1920x1080 area
        // gives x = (1920-300)/2 = 810 and y = (1080-300)/2 = 390. pack() in open() later changes
        // the size but keeps this location.
        brandShell.setLocation((brandShell.getDisplay().getClientArea().width - brandShell
                .getBounds().width) / 2,
                (brandShell.getDisplay().getClientArea().height - brandShell
                        .getBounds().height) / 2);
    }

    /**
     * 打开画面，返回是否已保存
     * 
     * @return
     */
    public boolean open() {
        // Widgets are built here rather than in the constructor. The shell is disposed when it
        // closes, so each instance supports one open() call.
        new ShellTitleBar(brandShell, "添加品牌名");
        brandShell.setText(PropertiesUtil.getString("BrandDialog.shellText"));
        createPartControl();
        this.createControlButtons();
        // pack() replaces the 300x300 size with the size the children need.
        brandShell.pack();
        brandShell.open();
        Display display = brandShell.getDisplay();
        // Blocks the caller until either button closes the shell. result is false unless save()
        // reached its commit.
        while (!brandShell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        return this.result;
    }

    /**
     * 创建保存和取消按钮
     */
    private void createControlButtons() {
        // The shell has no layout, so every position comes from setBounds. The buttons sit at x 0
        // and 77 inside this container at (80,80).
        final Composite container = new Composite(brandShell, SWT.NONE);
        container.setBounds(80, 80, 200, 40);
        okButton = new ActionButton(container, "define");
        okButton.setBounds(0, 0, 71, 31);
        okButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // save() decides whether the dialog closes. A failed validation, a duplicate name
                // or an error leaves it open.
                save();
            }
        });
        ActionButton cancelButton = new ActionButton(container, "cancle");
        cancelButton.setBounds(77, 0, 71, 31);
        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                result = false;
                brandShell.close();
            }
        });
        // Enter anywhere in the shell triggers okButton and therefore save().
        brandShell.setDefaultButton(okButton);
        // With no layout, pack() sizes the shell to enclose its children's bounds, so this empty
        // label extends the bottom edge to y = 135.
        Label categoryAddDialog = new Label(brandShell, SWT.NONE);
        categoryAddDialog.setBounds(120, 130, 0, 5);
    }

    /**
     * 创建品牌名框
     */
    public void createPartControl() {
        Label brandNameLabel = new Label(brandShell, SWT.NONE);
        brandNameLabel.setText(PropertiesUtil
                .getString("BrandDialog.brandNameLabel"));
        brandNameLabel.setAlignment(SWT.RIGHT);
        brandNameLabel.setBounds(10, 50, 80, 20);

        brandNameText = new Text(brandShell, SWT.BORDER);
        brandNameText.setLayoutData(productGd);
        brandNameText.setBounds(100, 45, 140, 21);
        brandNameText.setFocus();
        // Caps typing at 25 characters in the widget itself. The annotation's max-length rule is
        // checked separately in validate().
        brandNameText.setTextLimit(25);
        brandNameCLabel = new CLabel(brandShell, 0);
        brandNameCLabel.setBounds(245, 45, 40, 20);
        // validationLabels is static, so this entry is replaced each time the dialog opens.
        QuickValidation.validationLabels.put("brandNameText", brandNameCLabel);

    }

    /**
     * 保存品牌
     */
    private void save() {
        SqlSession sqlSession = null;

        Transaction transaction = null;
        try {

            // On a validation failure, focus returns to the input and no database work starts.
            // transaction stays null, so the finally block does nothing.
            if (!validate()) {
                brandNameText.setFocus();
                return;
            }
            TransactionFactory transactionFactory = new JdbcTransactionFactory();
            // 通过sqlSessionFactory创建SqlSession
            sqlSession = SessionFactoryHolder.getSessionFactory().openSession();
            // The transaction wraps the session's own connection. The mapper insert and the
            // operate log, both written through sqlSession, therefore commit or roll back
            // together.
            transaction = transactionFactory.newTransaction(sqlSession
                    .getConnection());
            MTRBBrand mtrbBrand = new MTRBBrand();
            MTRBBrandMapper MTRBBrandMapper = sqlSession
                    .getMapper(MTRBBrandMapper.class);

            mtrbBrand.setBrandName(brandNameText.getText());
            // The business id is set before the duplicate check, so it is part of the "brand"
            // parameter the count query receives.
            mtrbBrand.setBusinessId(InformationHelperUtil.getEmployee()
                    .getBusinessId());
            Map<String, Object> mapParam = new HashMap<String, Object>();
            mapParam.put("brand", mtrbBrand);
            // 重复品牌名
            if (MTRBBrandMapper.selectBrandInfoByName(mapParam) > 0) {
                CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_WARNING,
                        "警告",
                        PropertiesUtil
                                .getString("BrandDialog.brandAlreadyExist"));
                return;
            }

            // 开始执行插入操作
            // 设定删除标记为0：有效
            mtrbBrand.setDelFlag("0");
            mtrbBrand.setInsertData();
            // Uses the first shop in the logged-in employee's list. The id is turned into a string
            // and parsed back, so an id of 12 becomes "12" and then 12. Any exception from here to
            // the commit is handled by the catch block.
            mtrbBrand.setShopId(Integer.parseInt(((MTRBShop) InformationHelperUtil
                    .getEmployee().getShopList().get(0)).getShopId() + ""));
            MTRBBrandMapper.insert(mtrbBrand);
            CommonService.getInstance().insertOperateLog(sqlSession,
                    "新增品牌（" + mtrbBrand.getBrandName() + "）信息",
                    OperateLogType.INSERT);
            // Commits before the text is cleared and the shell closed, so result becomes true only
            // after the data is stored.
            transaction.commit();
            brandNameText.setText("");
            sqlSession.close();
            result = true;
            brandShell.close();
        } catch (Exception e) {
            // Rolls back whatever part of the insert and log had run. The user then sees the
            // generic system error and the dialog stays open with result false.
            if (transaction != null) {
                try {
                    transaction.rollback();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            result = false;
            e.printStackTrace();
            CommonUtil.showWarnMessage(SWT.YES | SWT.ICON_ERROR,
                    "错误",
                    PropertiesUtil.getString("mtbp.client.syserror"));

        } finally {
            // Runs on every exit, including the early returns for invalid input and duplicate
            // names.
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
     * 验证
     * 
     * @return
     * @throws Exception
     */
    private final boolean validate() throws Exception {
        // Checks every declared field that carries @MTBPClientValidator. Each field's current text
        // is passed to QuickValidation under the field's name.
        QuickValidation quickValidation = new QuickValidation();
        quickValidation.createLocal();
        // 获得本类的实例对象
        AddBrandDialog entity = this;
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
                // 获取key 如：brandNameText
                String fieldKey = itemFadFs[i].getName();
                // A new map holds only this field. A non-Text field leaves it empty when it is
                // passed to validate.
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
                // A failure makes the overall result false, but the loop goes on so every
                // annotated field is still checked.
                if (!validated) {
                    isValidated = false;
                    if (isFirst) {
                        isFirst = false;

                    }
                }
            }
        }
        // Releases the thread-local state set up by createLocal() before the verdict is returned.
        quickValidation.clearThreadLocal();
        return isValidated;
    }
}
