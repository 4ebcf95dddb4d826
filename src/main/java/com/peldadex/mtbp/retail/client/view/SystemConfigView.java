/*
 * Shows and edits one shop's system settings on an SWT screen: the profit-rate type, decimal
 * precision, rounding modes for money and for quantity, and auto-boot. The constructor builds the
 * widgets with createControl, which wires the two buttons through createActions, then
 * initializeView. initializeView reads the shop's row by shop id and copies its string codes into
 * the widgets, keeping the row in tempSetting. save turns the widget state back into codes. It
 * inserts a row when tempSetting is null, otherwise updates only if the row's update time still
 * matches the loaded one, then reloads the view. The reset button restores default selections
 * without touching the database.
 */
package com.peldadex.mtbp.retail.client.view;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.Constants;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSysSettingMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSysSetting;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;

import java.sql.SQLException;

import javax.inject.Inject;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * SystemConfigView
 * 系统参数设置画面
 *
 */
public class SystemConfigView {

	private Display dispaly;

	private Shell shell;

	private Group groupProfit; //利润率设置分组区域

	private Label profitRateTypeLabel; //利润率类型

	private Button saleRateButton; //销售毛利

	private Button costProfitRateButton; //成本利润率

	private Label precisionLabel; //精度

	private Combo comboDecimal; //精度选择区域

	private Label labelMoney; //金额

	private Combo comboZeroMoney; //金额去零方式选择区域

	private Label deleteZeroLabel; //数量

	private Combo comboZeroGoods; //数量去零方式选择区域

	private Group groupAutoBoot; //自动开机分组区域

	private Label labelAutoBoot; //自动开机

	private Button buttonYes; //是

	private Button buttonNo; //否

	private ActionButton saveButton;  //保存按钮

	private ActionButton returnButton;  //返回保存之前按钮

	/**
	 * Row read by the last initializeView. Null means the shop had no row, which makes save insert
	 * instead of update. Otherwise its update time is the stamp that save compares against a fresh
	 * read before it overwrites the row.
	 */
	private MTRBSysSetting tempSetting;  //系统设置中间实体

	/**
	 * The e4 injector supplies the parent Composite. createControl must run before initializeView,
	 * because initializeView writes selections into the widgets that createControl creates; in the
	 * other order those fields would still be null.
	 */
	@Inject
	public SystemConfigView(Composite parent) {
		//获得父窗体
		this.dispaly = parent.getDisplay();
		this.shell = parent.getShell();

		Composite composite = new Composite(parent, SWT.BORDER);
		composite.setLayout(new FormLayout());
		// Same light green RGB(224, 238, 224) as the groups and radio buttons below, so the form
		// shows one continuous background.
		composite.setBackground(new Color(null, 224, 238, 224));
		createControl(composite);
		initializeView();
	}

	/**
	 * Builds the widget tree: outer composite, then groupProfit filling it, then a left column of
	 * right-aligned labels (x 0 to 150) and the controls starting at x 150. Apart from
	 * groupProfit, every FormAttachment uses numerator 0, so controls sit at fixed pixel offsets
	 * from the group's top-left and do not stretch.
	 */
	void createControl(Composite parentComposite) {

		//利润率设置分组区域Group的设置
		groupProfit = new Group(parentComposite, SWT.NONE);

		FormData groupProfitfd = new FormData();
		// Numerator 0 measures from the top or left edge and numerator 100 from the bottom or
		// right edge. With offsets 6, -5, 5 and -6 the group keeps a margin of 5 to 6 pixels and
		// resizes with the composite.
		groupProfitfd.top = new FormAttachment(0, 6);
		groupProfitfd.right = new FormAttachment(100, -5);
		groupProfitfd.left = new FormAttachment(0, 5);
		groupProfitfd.bottom = new FormAttachment(100, -6);
		groupProfit.setLayoutData(groupProfitfd);
		groupProfit.setBackground(new Color(null, 224, 238, 224));
		groupProfit.setFont(ImageLoader.getFont("宋体",
				12, SWT.NORMAL));
		// The e4 CSS engine reads this data key as the widget's CSS id, so rules written for
		// #SeparatorLabel style this group.
		groupProfit.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
		groupProfit.setText("系统设置信息");
		groupProfit.setLayout(new FormLayout());

		//利润率类型Label设置
		profitRateTypeLabel = new Label(groupProfit, SWT.LEFT);
		FormData profitRateTypefd = new FormData();
		profitRateTypefd.top = new FormAttachment(0, 55);
		profitRateTypefd.right = new FormAttachment(0, 150);
		profitRateTypefd.left = new FormAttachment(0, 0);
		profitRateTypefd.bottom = new FormAttachment(0, 110);
		profitRateTypeLabel.setLayoutData(profitRateTypefd);
		profitRateTypeLabel.setAlignment(SWT.RIGHT);
		profitRateTypeLabel.setFont(ImageLoader.getFont("宋体", 10,
				SWT.NORMAL));
		profitRateTypeLabel.setText(PropertiesUtil
				.getString("SystemConfigView.profitRateTypeLabel"));
		//利润率Group设置
		Group profitRateGroup = new Group(groupProfit, SWT.NONE);
		// Both profit-type radio buttons share this group as parent, so a user click on one clears
		// the other. The box spans x 150 to 510, beside the label placed at y 55 to 110.
		FormData groupProfitRatefd = new FormData();
		groupProfitRatefd.top = new FormAttachment(0, 10);
		groupProfitRatefd.left = new FormAttachment(0, 150);
		groupProfitRatefd.right = new FormAttachment(0, 510);
		groupProfitRatefd.bottom = new FormAttachment(0, 110);
		profitRateGroup.setLayoutData(groupProfitRatefd);
		profitRateGroup.setBackground(new Color(null, 224, 238, 224));
		profitRateGroup.setFont(ImageLoader.getFont("宋体",
				10, SWT.NORMAL));
		profitRateGroup.setLayout(new FormLayout());
		//销售毛利Button设置
		saleRateButton = new Button(profitRateGroup, SWT.RADIO);
		saleRateButton.setBackground(new Color(null, 224, 238, 224));
		FormData saleRateButtonfd = new FormData();
		saleRateButtonfd.top = new FormAttachment(0, 5);
		saleRateButtonfd.right = new FormAttachment(0, 90);
		saleRateButtonfd.left = new FormAttachment(0, 3);
		saleRateButtonfd.bottom = new FormAttachment(0, 29);
		saleRateButton.setLayoutData(saleRateButtonfd);
		saleRateButton.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));
		saleRateButton.setText(PropertiesUtil
				.getString("SystemConfigView.saleRateButton"));
		//销售毛利注释Label
		Label saleRateCommentLabel = new Label(profitRateGroup, SWT.NONE);
		FormData saleRateCommentfd = new FormData();
		saleRateCommentfd.top = new FormAttachment(0, 10);
		saleRateCommentfd.right = new FormAttachment(0, 350);
		saleRateCommentfd.left = new FormAttachment(0, 100);
		saleRateCommentfd.bottom = new FormAttachment(0, 32);
		saleRateCommentLabel.setForeground(ImageLoader.getColor(SWT.COLOR_RED));
		saleRateCommentLabel.setLayoutData(saleRateCommentfd);
		saleRateCommentLabel.setFont(ImageLoader.getFont("宋体", 10,
				SWT.NORMAL));
		saleRateCommentLabel.setText(PropertiesUtil.getString("SystemConfigView.saleProfitRateTypeCommentLabel"));
		//成本利润率Button设置
		costProfitRateButton = new Button(profitRateGroup, SWT.RADIO);
		costProfitRateButton.setBackground(new Color(null, 224, 238, 224));
		FormData costProfitRateButtonfd = new FormData();
		costProfitRateButtonfd.top = new FormAttachment(0, 43);
		costProfitRateButtonfd.right = new FormAttachment(0, 90);
		costProfitRateButtonfd.left = new FormAttachment(0, 3);
		costProfitRateButtonfd.bottom = new FormAttachment(0, 67);
		costProfitRateButton.setLayoutData(costProfitRateButtonfd);
		costProfitRateButton.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));
		costProfitRateButton.setText(PropertiesUtil
				.getString("SystemConfigView.costProfitRateButton"));
		//成本利润率注释Label
		Label costProfitRateCommentLabel = new Label(profitRateGroup, SWT.NONE);
		FormData costProfitRateCommentfd = new FormData();
		costProfitRateCommentfd.top = new FormAttachment(0, 50);
		costProfitRateCommentfd.right = new FormAttachment(0, 350);
		costProfitRateCommentfd.left = new FormAttachment(0, 100);
		costProfitRateCommentfd.bottom = new FormAttachment(0, 74);
		costProfitRateCommentLabel.setForeground(ImageLoader.getColor(SWT.COLOR_RED));
		costProfitRateCommentLabel.setLayoutData(costProfitRateCommentfd);
		costProfitRateCommentLabel.setFont(ImageLoader.getFont("宋体", 10,
				SWT.NORMAL));
		costProfitRateCommentLabel.setText(PropertiesUtil
				.getString("SystemConfigView.costProfitRateTypeComment"));

		//精度描述Label
		precisionLabel = new Label(groupProfit, SWT.NONE);
		FormData precisionLabelfd = new FormData();
		precisionLabelfd.top = new FormAttachment(0, 120);
		precisionLabelfd.left = new FormAttachment(0, 0);
		precisionLabelfd.right = new FormAttachment(0, 150);
		precisionLabelfd.bottom = new FormAttachment(0, 140);
		precisionLabel.setLayoutData(precisionLabelfd);
		precisionLabel.setAlignment(SWT.RIGHT);
		precisionLabel.setFont(ImageLoader.getFont("宋体", 10,
				SWT.NORMAL));
		precisionLabel.setText(PropertiesUtil
				.getString("SystemConfigView.precisionLabel"));
		// 精度选择区域
		comboDecimal = new Combo(groupProfit, SWT.READ_ONLY);
		FormData comboDecimalfd = new FormData();
		comboDecimalfd.top = new FormAttachment(0, 120);
		comboDecimalfd.left = new FormAttachment(0, 150);
		comboDecimalfd.right = new FormAttachment(0, 241);
		comboDecimalfd.bottom = new FormAttachment(0, 140);
		comboDecimal.setLayoutData(comboDecimalfd);
		// Item index equals the stored decimal-place code (0, 1, 2). initializeView selects by
		// that index and save maps the text back, so the order of these items must not change.
		comboDecimal.setItems(new String[] { "零位", "1位", "2位"});
		//预留空间的Label
		new Label(groupProfit,SWT.NONE);
		new Label(groupProfit,SWT.NONE);
		new Label(groupProfit,SWT.NONE);
		new Label(groupProfit,SWT.NONE);
		//金额Label
		labelMoney = new Label(groupProfit, SWT.NONE);
		FormData labelMoneyfd = new FormData();
		labelMoneyfd.top = new FormAttachment(0, 150);
		labelMoneyfd.left = new FormAttachment(0, 0);
		labelMoneyfd.right = new FormAttachment(0, 150);
		labelMoneyfd.bottom = new FormAttachment(0, 170);
		labelMoney.setLayoutData(labelMoneyfd);
		labelMoney.setAlignment(SWT.RIGHT);
		labelMoney.setFont(ImageLoader.getFont("宋体", 10,
				SWT.NORMAL));
		labelMoney.setText(PropertiesUtil
				.getString("SystemConfigView.labelMoney"));
		//四舍五入选择区域
		comboZeroMoney = new Combo(groupProfit, SWT.READ_ONLY);
		FormData comboZeroMoneyfd = new FormData();
		comboZeroMoneyfd.top = new FormAttachment(0, 150);
		comboZeroMoneyfd.left = new FormAttachment(0, 150);
		comboZeroMoneyfd.right = new FormAttachment(0, 241);
		comboZeroMoneyfd.bottom = new FormAttachment(0, 170);
		comboZeroMoney.setLayoutData(comboZeroMoneyfd);
		// Index order is the stored money rounding code: 0 round half up, 1 drop all, 2 carry up.
		// Both save and initializeView rely on this order.
		comboZeroMoney.setItems(new String[] { "四舍五入", "全舍弃", "全进位"});
		//预留空间的Label
		new Label(groupProfit,SWT.NONE);
		new Label(groupProfit,SWT.NONE);
		new Label(groupProfit,SWT.NONE);
		new Label(groupProfit,SWT.NONE);
		//去零Label
		deleteZeroLabel = new Label(groupProfit, SWT.NONE);
		FormData deleteZeroLabelfd = new FormData();
		deleteZeroLabelfd.top = new FormAttachment(0, 180);
		deleteZeroLabelfd.left = new FormAttachment(0, 0);
		deleteZeroLabelfd.right = new FormAttachment(0, 150);
		deleteZeroLabelfd.bottom = new FormAttachment(0, 200);
		deleteZeroLabel.setLayoutData(deleteZeroLabelfd);
		deleteZeroLabel.setAlignment(SWT.RIGHT);
		deleteZeroLabel.setFont(ImageLoader.getFont("宋体", 10,
				SWT.NORMAL));
		deleteZeroLabel.setText(PropertiesUtil
				.getString("SystemConfigView.deleteZeroLabel"));
		//四舍五入选择区域
		comboZeroGoods = new Combo(groupProfit, SWT.READ_ONLY);
		FormData comboZeroGoodsfd = new FormData();
		comboZeroGoodsfd.top = new FormAttachment(0, 180);
		comboZeroGoodsfd.left = new FormAttachment(0, 150);
		comboZeroGoodsfd.right = new FormAttachment(0, 241);
		comboZeroGoodsfd.bottom = new FormAttachment(0, 200);
		comboZeroGoods.setLayoutData(comboZeroGoodsfd);
		// Same item order, and so the same codes 0 to 2, as the money combo. Quantity rounding is
		// stored separately as WipeZeroWayGoods.
		comboZeroGoods.setItems(new String[] { "四舍五入", "全舍弃", "全进位"});
		//预留空间的Label
		new Label(groupProfit,SWT.NONE);
		new Label(groupProfit,SWT.NONE);
		new Label(groupProfit,SWT.NONE);
		new Label(groupProfit,SWT.NONE);
		//自动开机选择区域
		labelAutoBoot=new Label(groupProfit,SWT.RIGHT);
		FormData labelAutoBootfd = new FormData();
		labelAutoBootfd.top = new FormAttachment(0, 220);
		labelAutoBootfd.left = new FormAttachment(0, 0);
		labelAutoBootfd.right = new FormAttachment(0, 150);
		labelAutoBootfd.bottom = new FormAttachment(0, 240);
		labelAutoBoot.setLayoutData(labelAutoBootfd);
		labelAutoBoot.setAlignment(SWT.RIGHT);
		labelAutoBoot.setFont(ImageLoader.getFont("宋体", 10,
				SWT.NORMAL));
		labelAutoBoot.setText(PropertiesUtil
				.getString("SystemConfigView.labelAutoBoot"));
		//自动开机Group设置
		groupAutoBoot = new Group(groupProfit, SWT.NONE);
		FormData groupAutoBootfd = new FormData();
		groupAutoBootfd.top = new FormAttachment(0,210);
		groupAutoBootfd.left = new FormAttachment(0,150);
		groupAutoBootfd.right = new FormAttachment(0,241);
		groupAutoBootfd.bottom = new FormAttachment(0,250);
		groupAutoBoot.setLayoutData(groupAutoBootfd);
		groupAutoBoot.setBackground(new Color(null, 224, 238, 224));
		groupAutoBoot.setFont(ImageLoader.getFont("宋体",
				10, SWT.NORMAL));
		groupAutoBoot.setLayout(new FormLayout());
		//是Button设置
		buttonYes = new Button(groupAutoBoot, SWT.RADIO);
		buttonYes.setBackground(new Color(null, 224, 238, 224));
		FormData buttonYesfd = new FormData();
		// Negative offsets are relative to the group's client area. They pull the buttons up 7
		// pixels and left 2 pixels so the 30-pixel-tall buttons (-7 to 23) fit inside the 40-pixel
		// group.
		buttonYesfd.top = new FormAttachment(0, -7);
		buttonYesfd.right = new FormAttachment(0, 43);
		buttonYesfd.left = new FormAttachment(0, -2);
		buttonYesfd.bottom = new FormAttachment(0, 23);
		buttonYes.setLayoutData(buttonYesfd);
		buttonYes.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));
		buttonYes.setText(PropertiesUtil
				.getString("SystemConfigView.buttonYes"));
		//否Button设置
		buttonNo = new Button(groupAutoBoot, SWT.RADIO);
		buttonNo.setBackground(new Color(null, 224, 238, 224));
		FormData buttonNofd = new FormData();
		buttonNofd.top = new FormAttachment(0, -7);
		buttonNofd.right = new FormAttachment(0, 86);
		buttonNofd.left = new FormAttachment(0, 43);
		buttonNofd.bottom = new FormAttachment(0, 23);
		buttonNo.setLayoutData(buttonNofd);
		buttonNo.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));
		buttonNo.setText(PropertiesUtil
				.getString("SystemConfigView.buttonNo"));
		//预留空间的Label
		new Label(parentComposite,SWT.NONE);
		new Label(parentComposite,SWT.NONE);
		new Label(parentComposite,SWT.NONE);
		new Label(parentComposite,SWT.NONE);
		new Label(parentComposite,SWT.NONE);
		new Label(parentComposite,SWT.NONE);

		//保存按钮
		saveButton = new ActionButton(groupProfit, "smallDefine");
		saveButton.setBounds(0, 0, 73, 22);
		FormData saveButtonfd = new FormData();
		saveButtonfd.top = new FormAttachment(0, 270);
		saveButtonfd.right = new FormAttachment(0, 272);
		saveButtonfd.left = new FormAttachment(0, 200);
		saveButtonfd.bottom = new FormAttachment(0, 293);
		saveButton.setLayoutData(saveButtonfd);
		//返回之前按钮
		returnButton = new ActionButton(groupProfit, "reset");
		returnButton.setBounds(0, 0, 73, 22);
		FormData returnButtonfd = new FormData();
		returnButtonfd.top = new FormAttachment(0, 270);
		returnButtonfd.right = new FormAttachment(0, 362);
		returnButtonfd.left = new FormAttachment(0, 290);
		returnButtonfd.bottom = new FormAttachment(0, 293);
		returnButton.setLayoutData(returnButtonfd);

		// Runs last because the listeners attach to saveButton and returnButton, which exist only
		// from this point on.
		createActions();
	}

	private void createActions() {
		// Acts on mouseDown, so it fires on the press of any mouse button; e.button is not
		// checked.
		saveButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				save();
			}
		});

		returnButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				returnInitialSetting();
			}
		});
	}

	/**
	 * 保存系统设置信息
	 */
	private void save() {

		SqlSession sqlsession = null;
		Transaction transaction = null;

		try {
			// The transaction wraps the session's own connection, so the mapper calls and the
			// operation log written through sqlsession commit or roll back together through this
			// object rather than through sqlsession.
			TransactionFactory factory = new JdbcTransactionFactory();
			sqlsession = SessionFactoryHolder.getSessionFactory()
					.openSession();
			transaction = factory.newTransaction(sqlsession.getConnection());
			// 系统设置表的Mapper文件
			MTRBSysSettingMapper sysSettingMapper = sqlsession
					.getMapper(MTRBSysSettingMapper.class);
			// 公共函数的实例对象
			CommonService commonService = CommonService.getInstance();

			//保存成功标志
			boolean resultFlag = false;
			//新建系统设置表Model
			MTRBSysSetting mtrbSysSetting = new MTRBSysSetting();
			//利润率设置（销售毛利或成本利润率）
			if(saleRateButton.getSelection()){
				// Profit type code "0" is sales gross margin and "1" is cost profit rate. If
				// neither radio is selected, "1" is stored.
				mtrbSysSetting.setProfitType("0");
			}else{
				mtrbSysSetting.setProfitType("1");
			}
			//精度设置
			if (comboDecimal.getText().equals("零位")) {
				// The combos are read-only, so their text is one of the items or empty. Any text
				// other than the first two items, including empty, falls through to code "2".
				mtrbSysSetting.setDecimalPlace("0");
			}else if(comboDecimal.getText().equals("1位")){
				mtrbSysSetting.setDecimalPlace("1");
			}else{
				mtrbSysSetting.setDecimalPlace("2");
			}
			//金额去零方式选择
			if (comboZeroMoney.getText().equals("四舍五入")) {
				// Same fall-through as precision: an empty selection stores "2" (carry up).
				mtrbSysSetting.setWipeZeroWayMoney("0");
			}else if(comboZeroMoney.getText().equals("全舍弃")){
				mtrbSysSetting.setWipeZeroWayMoney("1");
			}else{
				mtrbSysSetting.setWipeZeroWayMoney("2");
			}
			//数量去零方式选择
			if (comboZeroGoods.getText().equals("四舍五入")) {
				mtrbSysSetting.setWipeZeroWayGoods("0");
			}else if(comboZeroGoods.getText().equals("全舍弃")){
				mtrbSysSetting.setWipeZeroWayGoods("1");
			}else{
				mtrbSysSetting.setWipeZeroWayGoods("2");
			}

			//自动开机设置
			if(buttonYes.getSelection()){
				// Auto-boot code "0" means yes and "1" means no. initializeView reads the same
				// mapping back.
				mtrbSysSetting.setAutoBoot("0");
			}else{
				mtrbSysSetting.setAutoBoot("1");
			}

			//插入公共字段数据
			mtrbSysSetting.setInsertData();
			// The shop id is the primary key that selectByPrimaryKey and updateByPrimaryKey use,
			// so it ties the row to the current shop.
			mtrbSysSetting.setShopId(InformationHelperUtil.getCurrentShop().getShopId());
			mtrbSysSetting.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
			//系统设置表有数据的情况
			if (tempSetting != null) {
				//获得店舗的id
				Long shopid = InformationHelperUtil
						.getCurrentShop().getShopId();
				//查询数据库中是否还有记录
				MTRBSysSetting targetSetting = sysSettingMapper
						.selectByPrimaryKey(shopid);
				//如果不存在
				if (targetSetting == null) {
					// The row existed when the view was loaded but has since been deleted. The
					// method warns, rolls back and returns before initializeView, so the user's
					// edits stay on screen and tempSetting is not refreshed.
					CommonUtil.showWarnMessage(8, "警告",
							PropertiesUtil.getString("mtbp.client.existence.systemCheck"));
					transaction.rollback();
					return;

				//如果存在并且更新时间不相同，说明已经有用户修改了该信息
				}else if (!targetSetting.getUpdateTime().equals(
						tempSetting.getUpdateTime())) {
					// A different update time means the row was saved again after this view loaded
					// it, so the update is refused. A fresh reload through initializeView is
					// needed to get the new stamp.
					CommonUtil.showWarnMessage(8, "警告",
							PropertiesUtil.getString("mtbp.client.exclusive.systemCheck"));
					transaction.rollback();
					return;
				}else{
					// Overwrites the row with the newly built object, not with targetSetting, so
					// the shop id set above chooses the row. The log entry goes through the same
					// sqlsession and commits with it.
					sysSettingMapper.updateByPrimaryKey(mtrbSysSetting);
					//记录修改操作日志
					commonService.insertOperateLog(sqlsession,
							"修改系统配置信息", Constants.SYSTEM);
					//事务提交
					transaction.commit();
				}

			} else {
				// Insert path, taken when no row existed at load time. After the reload,
				// tempSetting holds the new row, so the next save takes the update path.
				sysSettingMapper.insert(mtrbSysSetting);
				// 记录新增操作日志
				commonService.insertOperateLog(sqlsession, "新增系统配置信息", Constants.SYSTEM);
				//事务提交
				transaction.commit();
			}
			resultFlag = true;

			if (resultFlag == true) {
				CommonUtil.showWarnMessage(66, "成功",
						PropertiesUtil.getString("mtbp.client.syssetting.opOK"));
			} else {
				CommonUtil.showWarnMessage(66, "失败",
						PropertiesUtil.getString("mtbp.client.syssetting.opNG"));
			}
			//初始化界面内容
			initializeView();
		} catch (Exception e) {
			// Any failure after the connection opened is rolled back. If the failure came before
			// newTransaction, transaction is still null and there is nothing to undo.
			try {
				if (transaction != null) {
					transaction.rollback();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误",
					PropertiesUtil.getString("mtbp.client.syserror"));
		} finally {
			// The finally block also runs on the early returns above, so the transaction and the
			// connection it wraps are closed on every path.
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
	 * 返回保存之前数据操作
	 */
	private void returnInitialSetting(){
		//默认销售毛利选中
		saleRateButton.setSelection(true);
		// setSelection does not clear sibling radio buttons, so both buttons of each pair are set
		// explicitly. These defaults match the no-row branch of initializeView, and neither
		// tempSetting nor the database is touched. A later save therefore still compares against
		// the stamp that was loaded.
		costProfitRateButton.setSelection(false);
		//默认精度选择下拉框一位
		comboDecimal.select(1);
		//金额和数量去零方式下拉框默认四舍五入选中
		comboZeroMoney.select(0);
		// Index 0 is round half up in both rounding combos.
		comboZeroGoods.select(0);
		//默认自动开机选中是
		buttonYes.setSelection(true);
		buttonNo.setSelection(false);
	}

	/**
	 * 初始化界面内容
	 */
	private void initializeView() {
		// Read-only session with no explicit transaction. The finally block closes it.
		SqlSession session = null;
		try {
			//获得系统设置信息表Model的Mapper文件
			session = SessionFactoryHolder.getSessionFactory().openSession();
			MTRBSysSettingMapper sysSettingMapper = session.getMapper(MTRBSysSettingMapper.class);
			//获得店舗的id
			Long shopid = InformationHelperUtil
					.getCurrentShop().getShopId();
			//查询该店舗的系统设置信息
			tempSetting = sysSettingMapper.selectByPrimaryKey(shopid);
			//系统设置表中有值的情况
			if (tempSetting != null) {
				//设置利润率
				if (tempSetting.getProfitType().equals("0")) {
					// Any profit code other than "0" selects cost profit rate. The numeric codes
					// below become combo indices directly: DecimalPlace "2" selects index 2, "2位".
					// A non-numeric or null code throws NumberFormatException, which leads to the
					// error message, and Combo.select ignores an index outside 0 to 2.
					saleRateButton.setSelection(true);
					costProfitRateButton.setSelection(false);
				}else{
					saleRateButton.setSelection(false);
					costProfitRateButton.setSelection(true);
				}
				//设置精度区域
				comboDecimal.select(Integer.valueOf(tempSetting.getDecimalPlace()));
				//金额去零方式选择
				comboZeroMoney.select(Integer.valueOf(tempSetting.getWipeZeroWayMoney()));
				//数量去零方式选择
				comboZeroGoods.select(Integer.valueOf(tempSetting.getWipeZeroWayGoods()));
				//自动开机
				if(tempSetting.getAutoBoot().equals("0")){
					// Only "0" selects yes; any other auto-boot code selects no.
					buttonYes.setSelection(true);
					buttonNo.setSelection(false);
				}else{
					buttonNo.setSelection(true);
					buttonYes.setSelection(false);
				}

			} else {
				//设置利润率
				saleRateButton.setSelection(true);
				// No row for this shop: show the defaults. tempSetting stays null, so the next
				// save inserts.
				costProfitRateButton.setSelection(false);
				//默认精度选择下拉框一位
				comboDecimal.select(1);
				//金额和数量去零方式下拉框默认四舍五入选中
				comboZeroMoney.select(0);
				comboZeroGoods.select(0);
				//默认自动开机选中是
				buttonYes.setSelection(true);
				buttonNo.setSelection(false);
			}

		} catch (Exception e) {
			// If the query itself failed, tempSetting keeps its earlier value and the widgets keep
			// their current selections.
			e.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误",
					PropertiesUtil.getString("mtbp.client.syserror"));
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	/**
	 * The e4 framework calls this when the part is activated. The empty body moves focus to no
	 * particular control.
	 */
	@Focus
	public void setFocus() {
	}
}
