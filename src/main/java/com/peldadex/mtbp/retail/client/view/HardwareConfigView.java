/*
 * Builds an SWT settings panel for four point-of-sale peripherals (receipt printer, customer
 * display, cash drawer and barcode scale) and saves their settings to a single database row
 * through MyBatis. The constructor creates every widget, attaches the listeners and then loads the
 * stored row into the widgets, with defaults used when no row exists. Each enable checkbox turns
 * its device's controls on or off. Save copies the widget state into a new record of "1"/"0" flags
 * and port names, then updates or inserts it inside a JDBC transaction along with an operate-log
 * entry. The test buttons drive the real devices through helper classes, using the port or printer
 * chosen on screen. Port lists come from the serial-port library's enumeration plus a final "USB"
 * item, and printer names come from the Java print services.
 */
package com.peldadex.mtbp.retail.client.view;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.CashboxOpen;
import com.peldadex.mtbp.retail.client.common.util.ClientDisplay;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MTPrinter;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBHardwareSettingMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBHardwareSetting;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.UnsupportedCommOperationException;

import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;

import javax.inject.Inject;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
 * Every widget field is assigned in createControl during construction, so the handlers and
 * initializeView can use them without null checks; only hardwareSetting can legitimately be null.
 */
public class HardwareConfigView {
	private Display display;
	private Shell shell;
	Composite parent;
	
	/**
	 * Checkbox that enables the receipt printer; its state switches the name, port, manual-print
	 * and test controls on or off, and save stores it as the "1"/"0" receipt-print-use flag.
	 */
	private Button buttonPrint;
	//小票机名称
	private Combo comboPrintName;
	//打印机连接口
	private Combo comboPrintPort;
	//手动打印
	private Button buttonPrintHand; 
	//小票机测试
	private ActionButton buttonPrintTest;
	
	//客显器启用
	private Button buttonCustomerDisp;
	//客显器连接口
	private Combo comboCustomerDispPort;
	//客显器类型
	private Combo comboCustomerDispType;
	//客显器测试
	private ActionButton buttonCustomerDispTest;
	
	//钱箱启用
	private Button buttonBox;
	//钱箱连接口
	private Combo comboBoxPort;
	//钱箱测试
	private ActionButton buttonBoxTest;
	
	//条码电子称使用
	private Button buttonBarCode;
	
	/**
	 * Save writes the whole form to the database; the return button only restores default
	 * selections on screen and writes nothing.
	 */
	private ActionButton saveButton;
	private ActionButton returnButton;
	
	/**
	 * Row read in initializeView, or the one inserted by save; null means no row exists yet, and
	 * save then inserts instead of updating.
	 */
	private MTRBHardwareSetting hardwareSetting;
	private String CusTomerPort;
	private String BoxPort;
	
	
	/**
	 * The order of steps matters: createControl must run first because createActions and
	 * initializeView dereference the widget fields, and initializeView runs last so the stored
	 * values override the empty widgets and the enable state is applied to match them.
	 */
	@Inject
	public HardwareConfigView(final Composite parent) {
		
		this.display = parent.getDisplay();
		this.shell = parent.getShell();
		// All widgets hang off this bordered container, which uses FormLayout so each child is
		// placed by its FormData attachments.
		final Composite container = new Composite(parent, SWT.BORDER);
		FormLayout fl_container = new FormLayout();
		container.setLayout(fl_container);
		container.setBackground(new Color(null, 224,238, 224));
		
		// 控件创建及配置
		createControl(container);
		// 事件处理
		createActions();
		// Any exception inside initializeView is caught and reported there, so construction still
		// finishes with the default-empty widgets.
		initializeView();
		
	}
	
	// 控件创建及配置
	void createControl(final Composite container) {
		
		// 小票打印机分组
		Group groupComposite = new Group(container, SWT.NONE);
		// FormAttachment(0, n) places an edge n pixels from the parent's left or top edge, so this
		// group occupies x 5..380 and y 8..210, which is 375 by 202 pixels.
		FormData fd_groupComposite = new FormData();
		fd_groupComposite.top = new FormAttachment(0, 8);
		fd_groupComposite.right = new FormAttachment(0, 380);
		fd_groupComposite.left = new FormAttachment(0, 5);
		fd_groupComposite.bottom = new FormAttachment(0, 210);
		groupComposite.setLayoutData(fd_groupComposite);
		groupComposite.setBackground(new Color(null, 224, 238, 224));
		groupComposite.setFont(ImageLoader.getFont("宋体", 12, SWT.NORMAL));
		groupComposite.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
		groupComposite.setText(PropertiesUtil.getString("HardwareConfigView.receiptPrinter"));
		groupComposite.setLayout(new FormLayout());
		
		// 是否使用小票机复选框
		buttonPrint = new Button(groupComposite, SWT.CHECK);
		FormData fd_buttonPrint = new FormData();
		fd_buttonPrint.top = new FormAttachment(0, 15);
		fd_buttonPrint.right = new FormAttachment(0, 130);
		fd_buttonPrint.left = new FormAttachment(0, 10);
		fd_buttonPrint.bottom = new FormAttachment(0, 31);
		buttonPrint.setLayoutData(fd_buttonPrint);
		buttonPrint.setText(PropertiesUtil.getString("HardwareConfigView.buttonPrint"));
		buttonPrint.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));
		buttonPrint.setBackground(new Color(null, 224, 238, 224));
		
		// 小票机设备名
		Label labelDeviceName = new Label(groupComposite, SWT.NONE);
		FormData fd_labelDeviceName = new FormData();
		// Attaching to buttonPrint with SWT.BOTTOM measures the offset from the checkbox's bottom
		// edge, so the label sits 15 pixels below it and is 15 pixels tall (15..30).
		fd_labelDeviceName.top = new FormAttachment(buttonPrint, 15, SWT.BOTTOM);
		fd_labelDeviceName.right = new FormAttachment(0, 50);
		fd_labelDeviceName.left = new FormAttachment(0, 20);
		fd_labelDeviceName.bottom = new FormAttachment(buttonPrint, 30, SWT.BOTTOM);
		labelDeviceName.setLayoutData(fd_labelDeviceName);
		labelDeviceName.setText("名称");
		labelDeviceName.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));
		labelDeviceName.setBackground(new Color(null, 224, 238, 224));
		
		// 小票机名称下拉框
		comboPrintName = new Combo(groupComposite,SWT.READ_ONLY);
		FormData fd_comboPrintName = new FormData();
		fd_comboPrintName.top = new FormAttachment(buttonPrint, 12, SWT.BOTTOM);
		// FormAttachment(70, 0) puts the right edge at 70% of the group's width, so the combo
		// stretches or shrinks with the group.
		fd_comboPrintName.right = new FormAttachment(70, 0);
		fd_comboPrintName.left = new FormAttachment(labelDeviceName, 10,SWT.RIGHT);
		fd_comboPrintName.bottom = new FormAttachment(buttonPrint, 28, SWT.BOTTOM);
		comboPrintName.setLayoutData(fd_comboPrintName);
		// Item 0 becomes the "-请选择-" placeholder and the installed print services follow;
		// printTest treats index 0 as "no printer chosen".
		this.getPrintNameValue(comboPrintName);

		// 小票机连接口类型
		Label labelDeviceType = new Label(groupComposite, SWT.NONE);
		FormData fd_labelDeviceType = new FormData();
		fd_labelDeviceType.top = new FormAttachment(buttonPrint, 45, SWT.BOTTOM);
		fd_labelDeviceType.right = new FormAttachment(0, 50);
		fd_labelDeviceType.left = new FormAttachment(0, 20);
		fd_labelDeviceType.bottom = new FormAttachment(buttonPrint, 75, SWT.BOTTOM);
		labelDeviceType.setLayoutData(fd_labelDeviceType);
		labelDeviceType.setText(PropertiesUtil.getString("HardwareConfigView.portLabel"));
		labelDeviceType.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));
		labelDeviceType.setBackground(new Color(null, 224, 238, 224));
		
		// 小票机连接口下拉框
		comboPrintPort = new Combo(groupComposite,SWT.READ_ONLY);
		FormData fd_comboPrintPort = new FormData();
		fd_comboPrintPort.top = new FormAttachment(buttonPrint, 42, SWT.BOTTOM);
		fd_comboPrintPort.right = new FormAttachment(70, 0);
		fd_comboPrintPort.left = new FormAttachment(labelDeviceType, 10,SWT.RIGHT);
		fd_comboPrintPort.bottom = new FormAttachment(buttonPrint, 78, SWT.BOTTOM);
		comboPrintPort.setLayoutData(fd_comboPrintPort);
		// Only the printer-port fill is wrapped here; the same call for the display and drawer
		// combos further down is not caught, so an exception from port enumeration there leaves
		// the constructor.
		try {
			this.getPrintPortValue(comboPrintPort);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 成功信息
		Label labelSucText = new Label(groupComposite, SWT.NONE);
		FormData fd_labelSucText = new FormData();
		fd_labelSucText.top = new FormAttachment(buttonPrint, 78, SWT.BOTTOM);
		fd_labelSucText.right = new FormAttachment(0, 300);
		fd_labelSucText.left = new FormAttachment(0, 20);
		fd_labelSucText.bottom = new FormAttachment(buttonPrint, 93, SWT.BOTTOM);
		labelSucText.setLayoutData(fd_labelSucText);
		labelSucText.setText("如果小票机打印出内容则表示测试成功！");
		labelSucText.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));
		labelSucText.setForeground(new Color(null, 250, 0, 0));
		
		Label caozuoLabel = new Label(groupComposite, SWT.NONE);
		FormData fd_labelSucText1 = new FormData();
		fd_labelSucText1.top = new FormAttachment(buttonPrint, 93, SWT.BOTTOM);
		fd_labelSucText1.right = new FormAttachment(0, 300);
		fd_labelSucText1.left = new FormAttachment(0, 20);
		fd_labelSucText1.bottom = new FormAttachment(buttonPrint, 105, SWT.BOTTOM);
		caozuoLabel.setLayoutData(fd_labelSucText1);
		caozuoLabel.setText("请按确定保存设置");
		caozuoLabel.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));
		caozuoLabel.setForeground(new Color(null, 250, 0, 0));
		
		// 手动打印
		buttonPrintHand = new Button(groupComposite, SWT.CHECK);
		FormData fd_buttonPrintHand = new FormData();
		fd_buttonPrintHand.top = new FormAttachment(labelDeviceType, 16,SWT.BOTTOM);
		fd_buttonPrintHand.right = new FormAttachment(55, 0);
		fd_buttonPrintHand.left = new FormAttachment(0, 20);
		fd_buttonPrintHand.bottom = new FormAttachment(labelDeviceType, 32,SWT.BOTTOM);
		buttonPrintHand.setLayoutData(fd_buttonPrintHand);
		buttonPrintHand.setText(PropertiesUtil.getString("HardwareConfigView.buttonPrintHand"));
		buttonPrintHand.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));
		buttonPrintHand.setBackground(new Color(null, 224, 238, 224));
		// The checkbox stays hidden, but save still reads it and initializeView still sets it, so
		// its stored manual-print flag round-trips without the user seeing it.
		buttonPrintHand.setVisible(false);
		
		Label label = new Label(groupComposite, SWT.NONE);
		label.setForeground(ImageLoader.getColor(SWT.COLOR_RED));
		label.setText(PropertiesUtil.getString("HardwareConfigView.notAutoPrintLabel"));
		FormData fd_label = new FormData();
		fd_label.top = new FormAttachment(buttonPrintHand, 16,SWT.BOTTOM);
		fd_label.right = new FormAttachment(100, 0);
		fd_label.left = new FormAttachment(0, 40);
		fd_label.bottom = new FormAttachment(buttonPrintHand, 32,SWT.BOTTOM);
		label.setLayoutData(fd_label);
		label.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));
		// This hint label is hidden together with the manual-print checkbox it describes.
		label.setVisible(false);
		
		// 小票机测试
		buttonPrintTest = new ActionButton(groupComposite, "test");
		FormData fd_buttonPrintTest = new FormData();
		// The test button's bottom edge sits at 93% of the group's height and its top edge 22
		// pixels above that; horizontally it ends 12 pixels from the right edge and is 72 pixels
		// wide (100%-84 to 100%-12).
		fd_buttonPrintTest.top = new FormAttachment(93, -22);
		fd_buttonPrintTest.right = new FormAttachment(100, -12);
		fd_buttonPrintTest.left = new FormAttachment(100, -72 - 12);
		fd_buttonPrintTest.bottom = new FormAttachment(93, 0);
		buttonPrintTest.setLayoutData(fd_buttonPrintTest);
		
		// 客显设备分组
		Group disPlayGroupComposite = new Group(container, SWT.NONE);
		disPlayGroupComposite.setData("org.eclipse.e4.ui.css.id","SeparatorLabel");
		FormData fd_disPlayGroupComposite = new FormData();
		fd_disPlayGroupComposite.top = new FormAttachment(0, 8);
		// This group is placed relative to the printer group's right edge: its left edge is 10
		// pixels to the right of it and its right edge 385 pixels to the right, so it is 375
		// pixels wide, the same as the printer group.
		fd_disPlayGroupComposite.right = new FormAttachment(groupComposite,385, SWT.RIGHT);
		fd_disPlayGroupComposite.left = new FormAttachment(groupComposite, 10,SWT.RIGHT);
		fd_disPlayGroupComposite.bottom = new FormAttachment(0, 210);
		disPlayGroupComposite.setLayoutData(fd_disPlayGroupComposite);
		disPlayGroupComposite.setBackground(new Color(null, 224, 238, 224));
		disPlayGroupComposite.setFont(ImageLoader.getFont("宋体", 12, SWT.NORMAL));
		disPlayGroupComposite.setText("客显");
		disPlayGroupComposite.setLayout(new FormLayout());

		// 是否使用客显复选框
		buttonCustomerDisp = new Button(disPlayGroupComposite, SWT.CHECK);
		FormData fd_buttonCustomerDisp = new FormData();
		fd_buttonCustomerDisp.top = new FormAttachment(0, 15);
		fd_buttonCustomerDisp.right = new FormAttachment(0, 130);
		fd_buttonCustomerDisp.left = new FormAttachment(0, 10);
		fd_buttonCustomerDisp.bottom = new FormAttachment(0, 31);
		buttonCustomerDisp.setLayoutData(fd_buttonCustomerDisp);
		buttonCustomerDisp.setText(PropertiesUtil.getString("HardwareConfigView.buttonCustomerDisp"));
		buttonCustomerDisp.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));
		buttonCustomerDisp.setBackground(new Color(null, 224, 238, 224));

		// 客显设备连接口
		Label labelDisPlayPort = new Label(disPlayGroupComposite, SWT.NONE);
		FormData fd_labelDisPlayPort = new FormData();
		fd_labelDisPlayPort.top = new FormAttachment(buttonCustomerDisp, 15,SWT.BOTTOM);
		fd_labelDisPlayPort.right = new FormAttachment(0, 50);
		fd_labelDisPlayPort.left = new FormAttachment(0, 20);
		fd_labelDisPlayPort.bottom = new FormAttachment(buttonCustomerDisp, 30,SWT.BOTTOM);
		labelDisPlayPort.setLayoutData(fd_labelDisPlayPort);
		labelDisPlayPort.setText(PropertiesUtil.getString("HardwareConfigView.portLabel"));
		labelDisPlayPort.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));
		labelDisPlayPort.setBackground(new Color(null, 224, 238, 224));

		// 客显设备连接口下拉框
		comboCustomerDispPort = new Combo(disPlayGroupComposite,SWT.READ_ONLY);
		FormData fd_comboCustomerDispPort = new FormData();
		fd_comboCustomerDispPort.top = new FormAttachment(buttonCustomerDisp,12, SWT.BOTTOM);
		fd_comboCustomerDispPort.right = new FormAttachment(70, 0);
		fd_comboCustomerDispPort.left = new FormAttachment(labelDisPlayPort, 10,SWT.RIGHT);
		fd_comboCustomerDispPort.bottom = new FormAttachment(buttonCustomerDisp,28, SWT.BOTTOM);
		comboCustomerDispPort.setLayoutData(fd_comboCustomerDispPort);
		// The display port combo gets the same enumeration as the printer, so its indexes line up
		// with the other port combos.
		this.getPrintPortValue(comboCustomerDispPort);

		// 客显的类型选择
		Label labelDisplayType = new Label(disPlayGroupComposite, SWT.NONE);
		FormData fd_labelDisplayType = new FormData();
		fd_labelDisplayType.top = new FormAttachment(labelDisPlayPort, 20,SWT.BOTTOM);
		fd_labelDisplayType.right = new FormAttachment(0, 50);
		fd_labelDisplayType.left = new FormAttachment(0, 20);
		fd_labelDisplayType.bottom = new FormAttachment(labelDisPlayPort, 36,SWT.BOTTOM);
		labelDisplayType.setLayoutData(fd_labelDisplayType);
		labelDisplayType.setText(PropertiesUtil.getString("HardwareConfigView.disPlayTypeLabel"));
		labelDisplayType.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));
		labelDisplayType.setBackground(new Color(null, 224, 238, 224));

		// 客显的类型下拉框
		comboCustomerDispType = new Combo(disPlayGroupComposite,SWT.READ_ONLY);
		FormData fd_comboCustomerDispType = new FormData();
		fd_comboCustomerDispType.top = new FormAttachment(labelDisPlayPort, 16,SWT.BOTTOM);
		fd_comboCustomerDispType.right = new FormAttachment(70, 0);
		fd_comboCustomerDispType.left = new FormAttachment(labelDisplayType,10, SWT.RIGHT);
		fd_comboCustomerDispType.bottom = new FormAttachment(labelDisPlayPort,32, SWT.BOTTOM);
		comboCustomerDispType.setLayoutData(fd_comboCustomerDispType);
		//客显类型固定为两个
		comboCustomerDispType.setItems(new String[]{"8位LED","VFD串口"});

		// 客显测试
		buttonCustomerDispTest = new ActionButton(disPlayGroupComposite, "test");
		FormData fd_buttonCustomerDispTest = new FormData();
		fd_buttonCustomerDispTest.top = new FormAttachment(93, -22);
		fd_buttonCustomerDispTest.right = new FormAttachment(100, -12);
		fd_buttonCustomerDispTest.left = new FormAttachment(100, -72 - 12);
		fd_buttonCustomerDispTest.bottom = new FormAttachment(93, 0);
		buttonCustomerDispTest.setLayoutData(fd_buttonCustomerDispTest);

		// 钱箱设备分组
		Group boxGroupComposite = new Group(container, SWT.NONE);
		boxGroupComposite.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");		
		FormData fd_boxGroupComposite = new FormData();
		// The drawer group goes 5 pixels below the printer group and is 202 pixels tall (offset 5
		// to 207 from that group's bottom), with the same x range of 5..380.
		fd_boxGroupComposite.top = new FormAttachment(groupComposite, 5, SWT.BOTTOM);
		fd_boxGroupComposite.right = new FormAttachment(0, 380);
		fd_boxGroupComposite.left = new FormAttachment(0, 5);
		fd_boxGroupComposite.bottom = new FormAttachment(groupComposite, 207, SWT.BOTTOM);
		boxGroupComposite.setLayoutData(fd_boxGroupComposite);
		boxGroupComposite.setBackground(new Color(null, 224, 238, 224));
		boxGroupComposite.setFont(ImageLoader.getFont("宋体", 12, SWT.NORMAL));
		boxGroupComposite.setText("钱箱");
		boxGroupComposite.setLayout(new FormLayout());

		// 是否使用钱箱复选框
		buttonBox = new Button(boxGroupComposite, SWT.CHECK);
		FormData fd_buttonBox = new FormData();
		fd_buttonBox.top = new FormAttachment(0, 15);
		fd_buttonBox.right = new FormAttachment(0, 130);
		fd_buttonBox.left = new FormAttachment(0, 10);
		fd_buttonBox.bottom = new FormAttachment(0, 31);
		buttonBox.setLayoutData(fd_buttonBox);
		buttonBox.setText(PropertiesUtil.getString("HardwareConfigView.buttonBox"));
		buttonBox.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));
		buttonBox.setBackground(new Color(null, 224, 238, 224));

		// 钱箱设备连接口
		Label labelBoxPort = new Label(boxGroupComposite, SWT.NONE);
		FormData fd_labelBoxPort = new FormData();
		fd_labelBoxPort.top = new FormAttachment(buttonBox, 15, SWT.BOTTOM);
		fd_labelBoxPort.right = new FormAttachment(0, 50);
		fd_labelBoxPort.left = new FormAttachment(0, 20);
		fd_labelBoxPort.bottom = new FormAttachment(buttonBox, 30, SWT.BOTTOM);
		labelBoxPort.setLayoutData(fd_labelBoxPort);
		labelBoxPort.setText(PropertiesUtil.getString("HardwareConfigView.portLabel"));
		labelBoxPort.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));
		labelBoxPort.setBackground(new Color(null, 224, 238, 224));

		// 钱箱设备连接口下拉框
		comboBoxPort = new Combo(boxGroupComposite,SWT.READ_ONLY);
		FormData fd_comboBoxPort = new FormData();
		fd_comboBoxPort.top = new FormAttachment(buttonBox, 12, SWT.BOTTOM);
		fd_comboBoxPort.right = new FormAttachment(70, 0);
		fd_comboBoxPort.left = new FormAttachment(labelBoxPort, 10, SWT.RIGHT);
		fd_comboBoxPort.bottom = new FormAttachment(buttonBox, 28, SWT.BOTTOM);
		comboBoxPort.setLayoutData(fd_comboBoxPort);
		this.getPrintPortValue(comboBoxPort);

		// 钱箱测试
		buttonBoxTest = new ActionButton(boxGroupComposite, "test");
		FormData fd_BoxTest = new FormData();
		// This group has no port hint labels, so its test button is anchored at 70% of the height
		// rather than the 93% used in the groups above.
		fd_BoxTest.top = new FormAttachment(70, -22);
		fd_BoxTest.right = new FormAttachment(100, -12);
		fd_BoxTest.left = new FormAttachment(100, -72 - 12);
		fd_BoxTest.bottom = new FormAttachment(70, 0);
		buttonBoxTest.setLayoutData(fd_BoxTest);

		// 条码电子称分组
		Group barCodeGroupComposite = new Group(container, SWT.NONE);
		barCodeGroupComposite.setData("org.eclipse.e4.ui.css.id","SeparatorLabel");
		FormData fd_barCodeGroupComposite = new FormData();
		fd_barCodeGroupComposite.top = new FormAttachment(groupComposite, 5,SWT.BOTTOM);
		fd_barCodeGroupComposite.right = new FormAttachment(boxGroupComposite, 385, SWT.RIGHT);
		fd_barCodeGroupComposite.left = new FormAttachment(boxGroupComposite, 10, SWT.RIGHT);
		fd_barCodeGroupComposite.bottom = new FormAttachment(groupComposite, 207, SWT.BOTTOM);
		barCodeGroupComposite.setLayoutData(fd_barCodeGroupComposite);
		barCodeGroupComposite.setBackground(new Color(null, 224, 238, 224));
		barCodeGroupComposite.setFont(ImageLoader.getFont("宋体", 12, SWT.NORMAL));
		barCodeGroupComposite.setText("条码电子称");
		barCodeGroupComposite.setLayout(new FormLayout());

		// 是否使用条码电子称复选框
		buttonBarCode = new Button(barCodeGroupComposite, SWT.CHECK);
		FormData fd_buttonBarCode = new FormData();
		fd_buttonBarCode.top = new FormAttachment(0, 15);
		fd_buttonBarCode.right = new FormAttachment(0, 130);
		fd_buttonBarCode.left = new FormAttachment(0, 10);
		fd_buttonBarCode.bottom = new FormAttachment(0, 31);
		buttonBarCode.setLayoutData(fd_buttonBarCode);
		buttonBarCode.setText(PropertiesUtil.getString("HardwareConfigView.buttonBarCode"));
		buttonBarCode.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));
		buttonBarCode.setBackground(new Color(null, 224, 238, 224));

		// 条码电子称编码类型
		Label labelBarCodeFamate = new Label(barCodeGroupComposite, SWT.NONE);
		FormData fd_labelBarCodeFamate = new FormData();
		fd_labelBarCodeFamate.top = new FormAttachment(buttonBarCode, 15,SWT.BOTTOM);
		fd_labelBarCodeFamate.right = new FormAttachment(100, 0);
		fd_labelBarCodeFamate.left = new FormAttachment(0, 20);
		fd_labelBarCodeFamate.bottom = new FormAttachment(buttonBarCode, 31,SWT.BOTTOM);
		labelBarCodeFamate.setLayoutData(fd_labelBarCodeFamate);
		labelBarCodeFamate.setText(PropertiesUtil.getString("HardwareConfigView.barCodeFamateLabel"));
		labelBarCodeFamate.setFont(ImageLoader.getFont("宋体", 10, SWT.NORMAL));


		new Button(container, SWT.NONE).setVisible(false);
		
		// 保存按钮
		saveButton = new ActionButton(container, "smallDefine");
		FormData fd_saveButton = new FormData();
		// The save button is 72 pixels wide (x 308..380) and sits 12..34 pixels below the drawer
		// group; the return button is attached 5 pixels to its right with the same width.
		fd_saveButton.top = new FormAttachment(boxGroupComposite, 12, SWT.BOTTOM);
		fd_saveButton.right = new FormAttachment(0, 380);
		fd_saveButton.left = new FormAttachment(0, 308);
		fd_saveButton.bottom = new FormAttachment(boxGroupComposite, 34, SWT.BOTTOM);
		saveButton.setLayoutData(fd_saveButton);
		
		// 返回按钮
		returnButton = new ActionButton(container, "reset");
		FormData fd_returnButton = new FormData();
		fd_returnButton.top = new FormAttachment(boxGroupComposite, 12, SWT.BOTTOM);
		fd_returnButton.right = new FormAttachment(saveButton, 77, SWT.RIGHT);
		fd_returnButton.left = new FormAttachment(saveButton, 5, SWT.RIGHT);
		fd_returnButton.bottom = new FormAttachment(boxGroupComposite, 34, SWT.BOTTOM);
		returnButton.setLayoutData(fd_returnButton);
	}
	
	/**
	 * The ActionButton instances react to mouseDown, so save and the tests fire on press rather
	 * than on release; the plain checkboxes use selection events instead.
	 */
	private void createActions() {
		
		// 保存按钮
		saveButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				save();
			}
		});
		
		// 返回按钮
		returnButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				returnInitialSetting();			
			}
		});
		
		// 小票打印机选择复选框
		buttonPrint.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(final SelectionEvent e) {
				buttonPrintSelected();
			}
		});
		
		// 客显选择复选框
		buttonCustomerDisp.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(final SelectionEvent e) {
				buttonDisplaySelected();
			}
		});
		
		// 钱箱选择复选框
		buttonBox.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(final SelectionEvent e) {
				buttonBoxSelected();
			}
		});
		
		// 小票机测试按钮
		buttonPrintTest.addMouseListener(new MouseAdapter() {		
			@Override
			public void mouseDown(MouseEvent e) {
				printTest();
			}
		});
		
		// 客显测试按钮
		buttonCustomerDispTest.addMouseListener(new MouseAdapter() {			
			@Override
			public void mouseDown(MouseEvent e) {
				customerDispTest();			
			}
		});
		
		// 钱箱测试按钮
		buttonBoxTest.addMouseListener(new MouseAdapter() {			
			@Override
			public void mouseDown(MouseEvent e) {
				boxTest();				
			}
		});

	}
	
	// 按下保存按钮触发事件
	private void save() {
		// These are declared outside the try so that the catch can roll back and the finally can
		// close them.
		SqlSession session = null;
		Transaction transaction = null;
		try {
			
			// A false result stops the method here with the same-port warning, before any session
			// is opened.
			if (!validate()) {
				CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.hardwaresetting.sameport"));
				return;
			}
			// The JDBC transaction wraps the session's own connection, so the mapper and
			// operate-log statements run on that connection and are committed or rolled back
			// through this object rather than through the session.
			TransactionFactory transactionFactory = new JdbcTransactionFactory();
			
			SqlSessionFactory factory = SessionFactoryHolder.getSessionFactory();
			session = factory.openSession();
			transaction = transactionFactory.newTransaction(session.getConnection());
			
			
			MTRBHardwareSettingMapper mapper = session.getMapper(MTRBHardwareSettingMapper.class);
			CommonService commonService = CommonService.getInstance();
			// A fresh record is filled from every widget, whether or not the device is enabled, so
			// the port and name of a disabled device are saved as well.
			MTRBHardwareSetting mtrbHardwareSetting = new MTRBHardwareSetting();
			if(buttonPrint.getSelection()){
				mtrbHardwareSetting.setReceiptPrintUse("1");
			}else{
				mtrbHardwareSetting.setReceiptPrintUse("0");
			}
			// On a read-only combo getText returns the selected item, so this can be the "-请选择-"
			// placeholder, or an empty string when nothing is selected.
			mtrbHardwareSetting.setReceiptPrintPort(comboPrintPort.getText());
			mtrbHardwareSetting.setReceiptPrintName(comboPrintName.getText());
			
			if(buttonPrintHand.getSelection()){
				mtrbHardwareSetting.setManualPrint("1");
			}else{
				mtrbHardwareSetting.setManualPrint("0");
			}
			
			if(buttonCustomerDisp.getSelection()){
				mtrbHardwareSetting.setCustomerDisplayUse("1");
			}else{
				mtrbHardwareSetting.setCustomerDisplayUse("0");
			}
			
			mtrbHardwareSetting.setCustomerDisplayPort(comboCustomerDispPort.getText());
			// Any text other than "8位LED" maps to type "1", including an empty selection.
			if (comboCustomerDispType.getText().equals("8位LED")) {
				mtrbHardwareSetting.setCustomerDisplayType("0");
			} else {
				mtrbHardwareSetting.setCustomerDisplayType("1");
			}
			
			if(buttonBox.getSelection()){
				mtrbHardwareSetting.setMoneyBoxUse("1");
			}else{
				mtrbHardwareSetting.setMoneyBoxUse("0");
			}

			mtrbHardwareSetting.setMoneyBoxPort(comboBoxPort.getText());
			
			if(buttonBarCode.getSelection()){
				mtrbHardwareSetting.setBarCodeUse("1");
			}else{
				mtrbHardwareSetting.setBarCodeUse("0");
			}
			
			// Holds the affected-row count from the update or insert; exactly 1 is reported as
			// success.
			int i=0;
				
				// The branch is chosen from the record read when the view opened, or from the
				// record inserted by an earlier save in this view.
				if(hardwareSetting!=null){
					// The row is read again inside this session; if it has disappeared since the
					// view opened, the method warns, rolls back and returns without writing.
					MTRBHardwareSetting mc = mapper.selectByPrimaryKey();
					if(mc == null){
						CommonUtil.showWarnMessage(8, "警告", PropertiesUtil.getString("mtbp.client.existence.systemCheck"));
						transaction.rollback();
						return;
					}
					// Only the update path stamps the time and the current employee's user id
					// here; the insert path fills its own fields through setInsertData.
					mtrbHardwareSetting.setUpdateTime(new Date());
					mtrbHardwareSetting.setUpdateUserId(InformationHelperUtil.getEmployee().getUserId());
					// An exception from the update is printed and rethrown, so the outer catch rolls
					// back the transaction and shows the error message.
					try {
						i = mapper.updateByPrimaryKeySelective(mtrbHardwareSetting);
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}

					// The log entry uses the same session and connection, so it is committed
					// together with the setting change or rolled back with it.
					commonService.insertOperateLog(session, "修改硬件设置信息", OperateLogType.R);
					transaction.commit();
	
				}else{
					mtrbHardwareSetting.setInsertData();
					i = mapper.insert(mtrbHardwareSetting);
					commonService.insertOperateLog(session, "新增硬件设置信息", OperateLogType.R);
					transaction.commit();
					// After a successful insert the new record is kept, so a second save in the
					// same view takes the update branch instead of inserting again.
					hardwareSetting = mtrbHardwareSetting;
				}
			
			// This check runs after commit, so a count other than 1 shows the failure message even
			// though the operate-log entry has already been committed.
			if(i==1){
				CommonUtil.showWarnMessage(66, "成功", PropertiesUtil.getString("mtbp.client.syssetting.opOK"));
			}else{
				CommonUtil.showWarnMessage(66, "失败", PropertiesUtil.getString("mtbp.client.syssetting.opNG"));
			}
		} catch (Exception e) {
			// The transaction is null when the failure happened before it was created, for example
			// while opening the session, so there is nothing to roll back.
			if (transaction != null) {
				try {
					transaction.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		}finally{
			
			try {
				session.close();
				if (transaction != null) {
					transaction.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
			
	}
	
	// 还原初始设置
	@SuppressWarnings("unused")
	private void returnInitialSetting(){
		//小票机
		buttonPrint.setSelection(false);
		// Index 0 is the placeholder. With ports COM1 and COM3 enumerated, the items are
		// placeholder(0), COM1(1), COM3(2) and USB(3), so the display defaults to COM1 and the
		// drawer to COM3; with only one port, index 2 is USB.
		comboPrintPort.select(0);
		buttonPrintHand.setSelection(false);
		//客显器
		buttonCustomerDisp.setSelection(false);
		comboCustomerDispPort.select(1);
		comboCustomerDispType.select(0);  //8位LED
		//钱箱
		buttonBox.setSelection(false);
		comboBoxPort.select(2);
		//条码电子称
		buttonBarCode.setSelection(false);
		
		// Programmatic setSelection does not fire SWT selection events, so the enable handlers are
		// called directly to bring the dependent controls back in line with the cleared
		// checkboxes.
		this.buttonPrintSelected();
		this.buttonDisplaySelected();
		this.buttonBoxSelected();
	}
	
	// 小票机选择按钮触发时间
	private void buttonPrintSelected() {
		
		try {
			// The manual-print and test controls follow the printer checkbox, so testing is
			// possible only while the printer is enabled.
			if(buttonPrint.getSelection()){
				comboPrintPort.setEnabled(true);
				comboPrintName.setEnabled(true);
				buttonPrintHand.setEnabled(true);
				buttonPrintTest.setEnabled(true);
			}else{
				comboPrintPort.setEnabled(false);
				comboPrintName.setEnabled(false);
				buttonPrintHand.setEnabled(false);
				buttonPrintTest.setEnabled(false);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		}
		
	}
	
	// 客显选择按钮触发时间
	private void buttonDisplaySelected() {
		
		try {
			if(buttonCustomerDisp.getSelection()){
				comboCustomerDispPort.setEnabled(true);
				comboCustomerDispType.setEnabled(true);
			}else{
				comboCustomerDispPort.setEnabled(false);
				comboCustomerDispType.setEnabled(false);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		}
		
	}
	
	// 钱箱选择按钮触发时间
	private void buttonBoxSelected() {
		
		try {
			if(buttonBox.getSelection()){
				comboBoxPort.setEnabled(true);
			}else{
				comboBoxPort.setEnabled(false);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		}
		
	}
	
	// 小票机测试按钮触发事件
	private void printTest() {
		// Index 0 is the placeholder, so the test returns silently; index -1 (nothing selected)
		// gets past this check.
		if(comboPrintName.getSelectionIndex()== 0 ){
			return;
		}
		try {
			if(buttonPrint.getSelection()){
				CashboxOpen cashboxOpen = new CashboxOpen();
				// For the "USB" port, a fixed sample receipt is sent as text to the print service
				// named in the name combo; for any other port, the test goes to that port through
				// CashboxOpen and the chosen printer name plays no part.
				if ("USB".equals(comboPrintPort.getText())) {
					StringBuffer buffer = new StringBuffer();
					buffer.append("-----------以下为测试内容-----------\n");
					buffer.append("     \n");
					buffer.append("       欢迎使用示例收银系统\n");
					buffer.append("-------------------------------\n");
					buffer.append("单号：1234567890\n");
					buffer.append("日期：2013-01-01\n");
					buffer.append("会员卡号：1234567890\n");
					buffer.append("总积分：600\n");
					buffer.append("本次积分：10\n");
					buffer.append("===============================\n");
					buffer.append("品名    货号    数量*单价  金额\n");
					buffer.append("-------------------------------\n");
					buffer.append("示例收银系统会员版\n");
					buffer.append(" 001  1*700  700\n");
					buffer.append("-------------------------------\n");
					buffer.append("小计: 700 优惠: 0\n");
					buffer.append("应收: 700\n");
					buffer.append("实收: 700 找零: 0\n");
					buffer.append("-------------------------------\n");
					buffer.append("       欢迎使用示例收银系统\n");
					buffer.append("     \n");
					buffer.append("     \n");
					
					MTPrinter printer = new MTPrinter();
					printer.doPrint(buffer.toString(), comboPrintName.getText());
	
				}else{
					cashboxOpen.testPrint(comboPrintPort.getText());
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		}
		
	}
	
	// 客显测试按钮触发事件
	private void customerDispTest() {
		
		try {
			if(buttonCustomerDisp.getSelection()){
				
				ClientDisplay clientDisplay = new ClientDisplay();
				
				// Math.random()*99999999 rounded gives a whole number from 0 to 99999999, at most
				// 8 digits, so each test sends a different value to the display.
				String checkDate = Long.toString(Math.round(Math.random()*99999999));
				clientDisplay.output(comboCustomerDispPort.getText(), 2400, "0", checkDate, "1");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		}
		
	}
	
	
	// 钱箱测试按钮触发事件
	private void boxTest() {
		
		try {
			if(buttonBox.getSelection()){
				CashboxOpen cashboxOpen = new CashboxOpen();
				// Sends the open command to the drawer on the port currently selected, even if
				// that setting has not been saved yet.
				cashboxOpen.open(comboBoxPort.getText());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		}
		
	}
	
	// 初始化设定界面
	private void initializeView(){

		try {
			// The session is opened only for this single read and closed in the finally, so no
			// transaction is needed.
			SqlSessionFactory factory = SessionFactoryHolder.getSessionFactory();
			SqlSession session = factory.openSession();
			try {
				MTRBHardwareSettingMapper mapper = session.getMapper(MTRBHardwareSettingMapper.class);
				hardwareSetting = mapper.selectByPrimaryKey();
			} finally {
				session.close();
			}
			
			if(hardwareSetting != null ){
				
				// The flags are compared with equals on the stored values, so a null flag throws;
				// the catch below then shows the error and skips the enable-state calls at the
				// end.
				if(hardwareSetting.getReceiptPrintUse().equals("1")){
					buttonPrint.setSelection(true);
				}else{
					buttonPrint.setSelection(false);
				}
				// A read-only combo changes only when the text matches one of its items, so a
				// stored port that is no longer enumerated leaves the combo unchanged.
				comboPrintPort.setText(hardwareSetting.getReceiptPrintPort());
				// A blank stored printer name leaves the name combo as it is instead of trying to
				// set an empty text.
				if(StringUtils.isNotBlank(hardwareSetting.getReceiptPrintName())){
					comboPrintName.setText(hardwareSetting.getReceiptPrintName());
				}
				if(hardwareSetting.getManualPrint().equals("1")){
					buttonPrintHand.setSelection(true);
				}else{
					buttonPrintHand.setSelection(false);
				}
				if(hardwareSetting.getCustomerDisplayUse().equals("1")){
					buttonCustomerDisp.setSelection(true);
				}else{
					buttonCustomerDisp.setSelection(false);
				}
				comboCustomerDispPort.setText(hardwareSetting.getCustomerDisplayPort());
				// The stored type "0" or "1" becomes the combo index (8位LED or VFD); a non-numeric
				// value throws NumberFormatException, which the catch below reports.
				comboCustomerDispType.select(Integer.valueOf(hardwareSetting.getCustomerDisplayType().toString()));
				if(hardwareSetting.getMoneyBoxUse().equals("1")){
					buttonBox.setSelection(true);
				}else{
					buttonBox.setSelection(false);
				}
				comboBoxPort.setText(hardwareSetting.getMoneyBoxPort());
				if(hardwareSetting.getBarCodeUse().equals("1")){
					buttonBarCode.setSelection(true);
				}else{
					buttonBarCode.setSelection(false);
				}
				
				
			}else{
				// With no stored row, the same defaults as the return button are used, and the
				// printer name is also reset to the placeholder.
				buttonPrint.setSelection(false);
				comboPrintPort.select(0);
				comboPrintName.select(0);
				buttonPrintHand.setSelection(false);
				
				buttonCustomerDisp.setSelection(false);
				comboCustomerDispPort.select(1);
				comboCustomerDispType.select(0);  //8位LED
				
				buttonBox.setSelection(false);
				comboBoxPort.select(2);
				
				buttonBarCode.setSelection(false);
			}
			// These calls sync the enable state of the dependent controls with the checkboxes just
			// set, because setSelection fires no events.
			this.buttonPrintSelected();
			this.buttonDisplaySelected();
			this.buttonBoxSelected();
			
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
		}
		
	}
	
	// 收集已启用设备的连接口，目前始终返回true
	private final boolean validate() throws Exception{

		boolean result = true;
		// Slot 0 is the printer port, slot 1 the display port and slot 2 the drawer port; the slot
		// of an unchecked device stays null.
		String[] ports = new String[3];
		if(buttonPrint.getSelection()){
			ports[0] = comboPrintPort.getText();
		}
		if(buttonCustomerDisp.getSelection()){
			ports[1] = comboCustomerDispPort.getText();
		}
		if(buttonBox.getSelection()){
			ports[2] = comboBoxPort.getText();
		}
		for (int i = 0; i < ports.length; i++) {
			String port = ports[i];
		}
		
		return result;
	}
	
	//端口是否可用
	@SuppressWarnings("unchecked")
	private void execute(String comname)throws UnsupportedCommOperationException{
		try{
			// The port is looked up by name and opened with a 2000 ms timeout; a missing port and
			// a port held by another owner both show the generic system-error message.
			CommPortIdentifier cpi = CommPortIdentifier.getPortIdentifier(comname);
			 cpi.open("SimpleReadApp", 2000); 
			
			}catch (NoSuchPortException e) {
				e.printStackTrace();
				CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
			}catch (PortInUseException e) {
				e.printStackTrace();
				CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
			}
	}
	
	// 获取小票打印机名称列表
	private void getPrintNameValue(Combo combo) {
		// Counting starts at 1 because item 0 is the placeholder, so each data key equals its
		// item's index as a string; key "0" holds the Integer 0 rather than a name.
		int index = 1;
		// 默认"-请选择-"
		combo.add("-请选择-");
		combo.setData("0", 0); 
		// Null flavor and attributes ask for every installed print service; if none are installed,
		// the combo holds only the placeholder.
		PrintService[] pservices = PrintServiceLookup.lookupPrintServices(null, null);
		
		for (PrintService printService : pservices) {
			combo.add(printService.getName());
			combo.setData(String.valueOf(index), printService.getName());
			index ++;
		}
		
		
	}
	

	// 获取连接口下来框内容
	@SuppressWarnings("unchecked")
	private void getPrintPortValue(Combo combo) {
		// 获取全部端口
		Enumeration<CommPortIdentifier> portList = null;
		// The library's enumeration is not filtered by port type, so every identifier it reports
		// is listed, in the order it returns them.
		portList = CommPortIdentifier.getPortIdentifiers();
		CommPortIdentifier commPortIdentifier = null;
		int index = 1;
		// 默认"-请选择-"
		combo.add("-请选择-");
		combo.setData("0", 0);

		while (portList.hasMoreElements()) {

			commPortIdentifier = (CommPortIdentifier) portList.nextElement();

			// 端口号
			String name = commPortIdentifier.getName();

			combo.add(name);
			combo.setData(String.valueOf(index), name);
			index++;
		}

		// "USB" is always appended last, so its index is the number of enumerated ports plus one;
		// printTest compares this exact text to choose the print-service path.
		combo.add("USB");
		combo.setData(String.valueOf(index), "USB");
		index++;

	}
	
	
}
