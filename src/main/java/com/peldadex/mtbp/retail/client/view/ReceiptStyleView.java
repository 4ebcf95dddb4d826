/*
 * Provides the receipt-style settings screen. The left panel edits the receipt title, the bottom
 * welcome words, the template choice and the font settings, and the right panel holds a browser
 * that previews and prints the rendered receipt. The constructor builds both panels and wires the
 * listeners, then calls initializeView, which loads the business's stored style through MyBatis
 * (or property defaults) and renders the first preview. createSyleShow fills placeholders in the
 * chosen template's HTML with the current widget values. save validates the same widgets and, in
 * one JDBC transaction, inserts or updates the style row and writes an operate-log entry. The
 * widgets are shared fields, so createControl must run before any code that attaches listeners to
 * them or reads them.
 */
package com.peldadex.mtbp.retail.client.view;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.MTBPClientValidator;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.QuickValidation;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBOperateLogMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBReceiptStyleMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBTemplateMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBOperateLog;
import com.peldadex.mtbp.retail.client.dao.model.MTRBReceiptStyle;
import com.peldadex.mtbp.retail.client.dao.model.MTRBTemplate;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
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
import org.eclipse.swt.widgets.Text;

/**
 * One instance backs one injected part. Every widget it creates is kept in a field so that
 * listeners, validate, createSyleShow and save can read it later.
 */
public class ReceiptStyleView {

	/**
	 * Shell of the parent part; close() closes it when the hidden cancel button is pressed.
	 */
	private Shell shell;
	private Group panelGroup;
	private Group receiptPreviewGroup;
	private Display display;
	Composite parent;

	/**
	 * validate() finds this annotation by reflection. Its input value must equal the field name
	 * and the key under which msg1 is put in QuickValidation.labels, because validate keys its
	 * input map by field name. The value string holds the field name, a caption and the word
	 * required.
	 */
	@MTBPClientValidator(value = "txtAreaTitle,小票标题,required", input = "txtAreaTitle", display = "icon")
	private Text txtAreaTitle;// 小票标题

	/**
	 * Message label for txtAreaTitle. It is placed over the top edge of that text area and
	 * registered in QuickValidation.labels under "txtAreaTitle".
	 */
	private CLabel msg1;

	/**
	 * Checked through the same reflective path as txtAreaTitle; msg2 is the label registered for
	 * it.
	 */
	@MTBPClientValidator(value = "txtAreaWelcomeWords,底部欢迎词,required", input = "txtAreaWelcomeWords", display = "icon")
	private Text txtAreaWelcomeWords;//底部欢迎词

	private CLabel msg2;

	/**
	 * When checked, every section uses the one size from textDefaultFontSize, font 宋体 and normal
	 * weight. The two selection handlers keep it mutually exclusive with buttonNotDefault.
	 */
	private Button defaultFontButton;//默认字体
	/**
	 * Single size list shared by all three sections in default-font mode. It is read-only, so its
	 * text can only be one of the listed sizes or empty.
	 */
	private Combo textDefaultFontSize;
	private ActionButton printTemplateButton;//打印按钮
	/**
	 * Template choice. The selection index plus one is the template id used for the lookup and for
	 * storage, so the three fixed items map to ids 1, 2 and 3.
	 */
	private Combo textTemplate;

	/**
	 * When checked, the title, content and end sections each take their own font, size and bold
	 * flag.
	 */
	private Button buttonNotDefault;//非默认字体

	/**
	 * Title section font. save stores it as the selection index in string form, not as the font
	 * name.
	 */
	private Combo comboTitleFont;//标题字体
	private Combo textTitleFontSize;
	private Button buttonTitleFontStyle;


	private Combo comboContentFont;//正文字体
	private Combo textContentFontSize;
	private Button buttonContentFontStyle;


	private Combo comboEndFont;//末尾字体
	private Combo textEndFontSize;
	private Button buttonEndFontStyle;

	/**
	 * Re-renders the preview when pressed; its listener is attached in createPartShow, not in
	 * createActions.
	 */
	private ActionButton templateButton;// 小票模板浏览

	private ActionButton saveButton;// save 按钮
	private ActionButton cancelButton;// cancel 按钮
	/**
	 * Shows the filled template HTML, and the print button runs the page's print on it.
	 */
	private Browser browser;								//浏览器 
	/**
	 * Left settings panel. initializeView passes it to createSyleShow, which does not read its
	 * argument.
	 */
	private Composite leftComposite;//左侧填充面板

	/**
	 * Create the composite
	 * 
	 * @param parent
	 */
	@SuppressWarnings("restriction")
	@Inject
	public ReceiptStyleView(Composite parent) {
		shell = parent.getShell();
		display = parent.getDisplay();
		// The outer composite is inset 5 pixels at the top and right and 8 at the left, and leaves
		// 45 pixels free at the bottom of the parent.
		Composite composite = new Composite(parent, SWT.BORDER);
		composite.setLayout(new FormLayout());
		FormData formData_1 = new FormData();
		formData_1.right = new FormAttachment(100, -5);
		formData_1.bottom = new FormAttachment(100, -45);
		formData_1.top = new FormAttachment(0, 5);
		formData_1.left = new FormAttachment(0, 8);
		composite.setLayoutData(formData_1);
		leftComposite = new Composite(composite, SWT.BORDER);
		// The same RGB 224, 238, 224 background is set on both panels and on each checkbox, so the
		// controls share one colour.
		leftComposite.setBackground(new Color(null, 224, 238, 224));
		leftComposite.setLayout(new FormLayout());
		FormData formData_2 = new FormData();
		// FormAttachment(50, -1) puts the right edge at half the width minus one pixel, and the
		// right panel starts at half plus one. On a 600-pixel-wide composite the panels end at 299
		// and start at 301, leaving a 2-pixel gap.
		formData_2.right = new FormAttachment(50, -1);
		formData_2.bottom = new FormAttachment(100, -1);
		formData_2.top = new FormAttachment(0, 1);
		formData_2.left = new FormAttachment(0, 1);
		leftComposite.setLayoutData(formData_2);
		Label panelLabel = new Label(leftComposite, SWT.NONE);
		FormData formData = new FormData();
		formData.bottom = new FormAttachment(             0, 30);
		formData.right = new FormAttachment(             0, 95);
		formData.top = new FormAttachment(             0, 10);
		formData.left = new FormAttachment(             0, 5);
		panelLabel.setLayoutData(formData);
		// Tags the label with the CSS id SeparatorLabel, which the e4 CSS engine uses to style it
		// as a heading.
		panelLabel.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
		panelLabel.setFont(ImageLoader.createFont("宋体",
				10,
				SWT.NORMAL));
		panelLabel.setText(PropertiesUtil
				.getString("ReceiptStyleView.panelGroup"));
		// This call must come first. createActions and createPartShow attach listeners to
		// saveButton, cancelButton, the font checkboxes, templateButton and textTemplate, and
		// those widgets exist only after createControl returns.
		createControl(leftComposite);
		Composite rightComposite = new Composite(composite, SWT.BORDER);
		rightComposite.setLayout(new FormLayout());
		FormData formData_3 = new FormData();
		formData_3.right = new FormAttachment(100, -1);
		formData_3.bottom = new FormAttachment(100, -1);
		formData_3.top = new FormAttachment(0, 1);
		formData_3.left = new FormAttachment(50, 1);
		rightComposite.setLayoutData(formData_3);
		rightComposite.setBackground(new Color(null, 224, 238, 224));
		// The handlers are registered before initializeView fills the widgets. initializeView then
		// calls the font handlers directly, because programmatic selection raises no events.
		createActions();
		// Builds the preview side and hooks templateButton and textTemplate to it, so it must run
		// after createControl.
		createPartShow(rightComposite);
		// Runs last because it fills every widget and renders the first preview into browser, and
		// browser is created only in createPartShow.
		initializeView();
	}

	/**
	 * Builds the right panel: a heading, a preview browser that fills the space down to 40 pixels
	 * above the bottom, and a print button. It also registers the two triggers that redraw the
	 * preview.
	 */
	void createPartShow(final Composite rightComposite) {//创建右侧打印样式
		Label panelLabel = new Label(rightComposite, SWT.NONE);
		FormData formData = new FormData();
		formData.bottom = new FormAttachment(             0, 30);
		formData.right = new FormAttachment(             0, 95);
		formData.top = new FormAttachment(             0, 10);
		formData.left = new FormAttachment(             0, 5);
		panelLabel.setLayoutData(formData);
		panelLabel.setData("org.eclipse.e4.ui.css.id", "SeparatorLabel");
		panelLabel.setFont(ImageLoader.createFont("宋体",
				10,
				SWT.NORMAL));
		panelLabel.setText(PropertiesUtil
				.getString("ReceiptStyleView.receiptPreviewGroup"));
		browser = new Browser(rightComposite, SWT.NONE);// 打印预览
		FormData formData_1 = new FormData();
		formData_1.bottom = new FormAttachment(             100, -40);
		formData_1.right = new FormAttachment(             100, -5);
		// The browser's top follows the heading's bottom plus 5 pixels, so it always starts just
		// below the label.
		formData_1.top = new FormAttachment(             panelLabel, 5, SWT.BOTTOM);
		formData_1.left = new FormAttachment(             0, 5);
		browser.setLayoutData(formData_1);
		printTemplateButton = new ActionButton(rightComposite, "print");
		FormData formData_2 = new FormData();
		// With the left edge at 42% and the right edge at 42% plus 72 pixels, the button keeps a
		// fixed width of 72 pixels while its position moves with the panel width.
		formData_2.right = new FormAttachment(             42, 72);
		formData_2.bottom = new FormAttachment(             100, -8);
		formData_2.top = new FormAttachment(             100, -30);
		formData_2.left = new FormAttachment(             42, 0);
		printTemplateButton.setLayoutData(formData_2);
		printTemplateButton.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				// Prints whatever HTML the browser currently shows. That is the last rendered
				// preview, which may differ from the current widget values if no re-render
				// happened since they changed.
				browser.execute("javascript:window.print()");
			}

		});
		// Pressing the browse button rebuilds the preview from the current widget values;
		// rightComposite is captured only to be passed along.
		templateButton.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				createSyleShow(rightComposite);
			}

		});
		// Choosing another item in the read-only template combo redraws the preview with that
		// template at once.
		textTemplate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				createSyleShow(rightComposite);
			}

		});
	}

	/**
	 * 
	 * 创建控件
	 * 
	 * @param parent
	 */

	void createControl(Composite parent) {
		// The title area spans from 50 pixels below the top down to 30% of the panel height. The
		// welcome area below it ends at 55%, so both areas grow with the panel.
		Label smallReceiptLabel = new Label(parent, SWT.WRAP);// 小票标题
		FormData formData = new FormData();
		formData.bottom = new FormAttachment(             0, 50);
		formData.right = new FormAttachment(             0, 80);
		formData.top = new FormAttachment(             0, 30);
		formData.left = new FormAttachment(             0, 5);
		smallReceiptLabel.setLayoutData(formData);
		smallReceiptLabel.setFont(ImageLoader.createFont("宋体",
				10,
				SWT.NORMAL));
		smallReceiptLabel.setText(PropertiesUtil
				.getString("ReceiptStyleView.receiptLabel"));
		smallReceiptLabel.setAlignment(SWT.LEFT);
		txtAreaTitle = new Text(parent, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		FormData formData_1 = new FormData();
		formData_1.bottom = new FormAttachment(             30, 0);
		formData_1.right = new FormAttachment(             90, 0);
		formData_1.top = new FormAttachment(             0, 50);
		formData_1.left = new FormAttachment(             0, 5);
		txtAreaTitle.setLayoutData(formData_1);
		txtAreaTitle.setFont(ImageLoader.createFont("宋体",
				10,
				SWT.NORMAL));
		// msg1 overlaps the title area's top edge and has no bottom attachment, so it takes only
		// its natural height there.
		msg1=new CLabel(parent,SWT.LEFT);
		FormData formData_=new FormData();
		formData_.right=new FormAttachment(90,-1);
		formData_.top=new FormAttachment(0,50);
		formData_.left=new FormAttachment(0,6);
		msg1.setLayoutData(formData_);
		// Registered under the field name so that the validation result for txtAreaTitle can be
		// shown on this label. The key must match the annotation's input value.
		QuickValidation.labels.put("txtAreaTitle", msg1);
		Label welcomeLabel = new Label(parent, SWT.NONE);// 底部欢迎词
		welcomeLabel.setText(PropertiesUtil
				.getString("ReceiptStyleView.welcomeLabel"));
		FormData formData_2 = new FormData();
		// The caption sits between 5 and 18 pixels below the bottom of the title area.
		formData_2.bottom = new FormAttachment(txtAreaTitle, 18, SWT.BOTTOM);
		formData_2.right = new FormAttachment(             90, 0);
		formData_2.top = new FormAttachment(txtAreaTitle, 5, SWT.BOTTOM);
		formData_2.left = new FormAttachment(             0, 5);
		welcomeLabel.setLayoutData(formData_2);
		welcomeLabel.setFont(ImageLoader.createFont("宋体",
				10,
				SWT.NORMAL));

		txtAreaWelcomeWords = new Text(parent, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		FormData formData_3 = new FormData();
		formData_3.bottom = new FormAttachment(             55, 0);
		formData_3.right = new FormAttachment(             90, 0);
		formData_3.top = new FormAttachment(welcomeLabel, 5, SWT.BOTTOM);
		formData_3.left = new FormAttachment(             0, 5);
		txtAreaWelcomeWords.setLayoutData(formData_3);
		txtAreaWelcomeWords.setFont(ImageLoader.createFont("宋体",
				10,
				SWT.NORMAL));
		   msg2= new CLabel(parent, SWT.LEFT);
		FormData formdata_4=new FormData();
		formdata_4.right=new FormAttachment(90,-1);
		formdata_4.top=new FormAttachment(welcomeLabel, 5, SWT.BOTTOM);
		formdata_4.left=new FormAttachment(0,6);
		msg2.setLayoutData(formdata_4);
		msg2.setFont(ImageLoader.createFont("宋体",
				10,
				SWT.NORMAL));
		// Registered under "txtAreaWelcomeWords", the field and input name used by the
		// welcome-words annotation.
		QuickValidation.labels.put("txtAreaWelcomeWords", msg2);
			Label selectTegulaLabel = new Label(parent, SWT.NONE);// 选择模板
		FormData formData_7 = new FormData();
		formData_7.bottom = new FormAttachment(txtAreaWelcomeWords, 28, SWT.BOTTOM);
		formData_7.right = new FormAttachment(             0, 75);
		formData_7.top = new FormAttachment(txtAreaWelcomeWords, 8, SWT.BOTTOM);
		formData_7.left = new FormAttachment(             0, 5);
		selectTegulaLabel.setLayoutData(formData_7);
		selectTegulaLabel.setFont(ImageLoader.createFont("宋体",
				10,
				SWT.NORMAL));
		selectTegulaLabel.setText(PropertiesUtil
				.getString("ReceiptStyleView.selectTempleteLabel"));
		selectTegulaLabel.setAlignment(SWT.LEFT);
		// Read-only, and no item is selected here. initializeView selects one only when a stored
		// style exists; otherwise nothing is selected until the user picks an item.
		textTemplate = new Combo(parent, SWT.READ_ONLY);
		FormData formData_8 = new FormData();
		formData_8.bottom = new FormAttachment(txtAreaWelcomeWords, 25, SWT.BOTTOM);
		formData_8.right = new FormAttachment(             90, 0);
		formData_8.top = new FormAttachment(txtAreaWelcomeWords, 6, SWT.BOTTOM);
		formData_8.left = new FormAttachment(             selectTegulaLabel, 2, SWT.RIGHT);
		textTemplate.setLayoutData(formData_8);
		textTemplate.setItems(new String[] { "便利店小票模板", "便利店小票模板(带会员功能)",
				"超市小票模板(带优惠)" });
		// This checkbox and every font control created below start hidden. Their selection and
		// enabled states are still set and read by the handlers, validate, createSyleShow and
		// save.
		defaultFontButton = new Button(parent, SWT.CHECK);// 默认字体
		FormData formData_10 = new FormData();
		formData_10.bottom = new FormAttachment(selectTegulaLabel, 22, SWT.BOTTOM);
		formData_10.right = new FormAttachment(             0, 140);
		formData_10.top = new FormAttachment(selectTegulaLabel, 8, SWT.BOTTOM);
		formData_10.left = new FormAttachment(             0, 5);
		defaultFontButton.setLayoutData(formData_10);
		defaultFontButton.setText(PropertiesUtil
				.getString("ReceiptStyleView.defaultFontButton"));
		defaultFontButton.setFont(ImageLoader.createFont("宋体",
				10,
				SWT.NORMAL));
		defaultFontButton.setBackground(new Color(null, 224, 238, 224));
		defaultFontButton.setVisible(false);

		// The same 17 sizes, from 6 to 72, as the per-section lists. save parses the chosen text
		// with Integer.valueOf, so an empty text makes it throw.
		textDefaultFontSize = new Combo(parent, SWT.READ_ONLY);
		FormData formData_11 = new FormData();
		formData_11.bottom = new FormAttachment(textTemplate, 25, SWT.BOTTOM);
		formData_11.right = new FormAttachment(             80, 0);
		formData_11.top = new FormAttachment(textTemplate, 6, SWT.BOTTOM);
		formData_11.left = new FormAttachment(             80, -50);
		textDefaultFontSize.setLayoutData(formData_11);
		textDefaultFontSize.setItems(new String[] { "6", "8", "9", "10", "11",
				"12", "14", "16", "18", "20", "22", "24", "26", "28", "36",
				"48", "72" });
		textDefaultFontSize.setVisible(false);
		Label markLabel = new Label(parent, SWT.NONE);// 标记字号
		FormData formData_12 = new FormData();
		formData_12.bottom = new FormAttachment(textTemplate, 23, SWT.BOTTOM);
		formData_12.right = new FormAttachment(textDefaultFontSize, 20, SWT.RIGHT);
		formData_12.top = new FormAttachment(textTemplate, 9, SWT.BOTTOM);
		formData_12.left = new FormAttachment(textDefaultFontSize, 5, SWT.RIGHT);
		markLabel.setLayoutData(formData_12);
		markLabel.setFont(ImageLoader.createFont("宋体",
				10,
				SWT.NORMAL));
		markLabel.setText(PropertiesUtil
				.getString("ReceiptStyleView.markLabel"));
		markLabel.setAlignment(SWT.LEFT);
		markLabel.setVisible(false);

		// Each section row below is attached to the row above it, starting from this checkbox, so
		// moving one row shifts all the rows beneath it.
		buttonNotDefault = new Button(parent, SWT.CHECK);// 非默认字体
		FormData formData_13 = new FormData();
		formData_13.bottom = new FormAttachment(defaultFontButton, 22, SWT.BOTTOM);
		formData_13.right = new FormAttachment(             0, 115);
		formData_13.top = new FormAttachment(defaultFontButton, 8, SWT.BOTTOM);
		formData_13.left = new FormAttachment(             0, 5);
		buttonNotDefault.setLayoutData(formData_13);
		buttonNotDefault.setFont(ImageLoader.createFont("宋体",
				10,
				SWT.NORMAL));
		buttonNotDefault.setText(PropertiesUtil
				.getString("ReceiptStyleView.buttonNotDefault"));
		buttonNotDefault.setBackground(new Color(null, 224, 238, 224));
		buttonNotDefault.setVisible(false);
		Label titleLabel = new Label(parent, SWT.NONE);// 标题字体
		FormData formData_14 = new FormData();
		formData_14.bottom = new FormAttachment(buttonNotDefault, 25, SWT.BOTTOM);
		formData_14.right = new FormAttachment(             0, 55);
		formData_14.top = new FormAttachment(buttonNotDefault, 12, SWT.BOTTOM);
		formData_14.left = new FormAttachment(             0, 25);
		titleLabel.setLayoutData(formData_14);
		titleLabel.setFont(ImageLoader.createFont("宋体",
				10,
				SWT.NORMAL));
		titleLabel.setText(PropertiesUtil
				.getString("ReceiptStyleView.titleLabel"));
		titleLabel.setAlignment(SWT.LEFT);
		titleLabel.setVisible(false);
		// Four font names. Their index, not the name, is what save stores and what initializeView
		// reselects.
		comboTitleFont = new Combo(parent, SWT.READ_ONLY);
		FormData formData_15 = new FormData();
		formData_15.bottom = new FormAttachment(buttonNotDefault, 22, SWT.BOTTOM);
		formData_15.right = new FormAttachment(titleLabel, 75, SWT.RIGHT);
		formData_15.top = new FormAttachment(buttonNotDefault, 7, SWT.BOTTOM);
		formData_15.left = new FormAttachment(titleLabel, 5, SWT.RIGHT);
		comboTitleFont.setLayoutData(formData_15);
		comboTitleFont.setFont(ImageLoader.createFont("宋体",
				10,
				SWT.NORMAL));
		comboTitleFont
				.setItems(new String[] { "宋体", "新宋体", "隶书", "楷体" });
		comboTitleFont.setVisible(false);
		textTitleFontSize = new Combo(parent, SWT.READ_ONLY);
		FormData formData_16 = new FormData();
		formData_16.bottom = new FormAttachment(buttonNotDefault, 22, SWT.BOTTOM);
		formData_16.right = new FormAttachment(comboTitleFont, 75, SWT.RIGHT);
		formData_16.top = new FormAttachment(buttonNotDefault, 7, SWT.BOTTOM);
		formData_16.left = new FormAttachment(comboTitleFont, 5, SWT.RIGHT);
		textTitleFontSize.setLayoutData(formData_16);
		textTitleFontSize.setItems(new String[] { "6", "8", "9", "10", "11",
				"12", "14", "16", "18", "20", "22", "24", "26", "28", "36",
				"48", "72" });
		textTitleFontSize.setVisible(false);
		Label markLabelT = new Label(parent, SWT.NONE);// 标记字号
		FormData formData_17 = new FormData();
		formData_17.bottom = new FormAttachment(buttonNotDefault, 25, SWT.BOTTOM);
		formData_17.right = new FormAttachment(textTitleFontSize, 20, SWT.RIGHT);
		formData_17.top = new FormAttachment(buttonNotDefault, 12, SWT.BOTTOM);
		formData_17.left = new FormAttachment(textTitleFontSize, 5, SWT.RIGHT);
		markLabelT.setLayoutData(formData_17);
		markLabelT.setFont(ImageLoader.createFont("宋体",
				10,
				SWT.NORMAL));
		markLabelT.setText(PropertiesUtil
				.getString("ReceiptStyleView.markLabel"));
		markLabelT.setAlignment(SWT.LEFT);
		markLabelT.setVisible(false);
		// When checked the section is bold: createSyleShow writes bold into the template and save
		// stores 1. Otherwise they use normal and 0.
		buttonTitleFontStyle = new Button(parent, SWT.CHECK);// 标题字体样式
		FormData formData_18 = new FormData();
		formData_18.bottom = new FormAttachment(buttonNotDefault, 25, SWT.BOTTOM);
		formData_18.right = new FormAttachment(markLabelT, 60, SWT.RIGHT);
		formData_18.top = new FormAttachment(buttonNotDefault, 12, SWT.BOTTOM);
		formData_18.left = new FormAttachment(markLabelT, 10, SWT.RIGHT);
		buttonTitleFontStyle.setLayoutData(formData_18);
		buttonTitleFontStyle.setText(PropertiesUtil
				.getString("ReceiptStyleView.buttonTitleFontStyle"));
		buttonTitleFontStyle.setBackground(new Color(null, 224, 238, 224));
		buttonTitleFontStyle.setFont(ImageLoader.createFont("宋体",
				10,
				SWT.NORMAL));
		buttonTitleFontStyle.setVisible(false);
		Label commentLabel = new Label(parent, SWT.NONE);// 正文字体
		FormData formData_19 = new FormData();
		formData_19.bottom = new FormAttachment(titleLabel, 26, SWT.BOTTOM);
		formData_19.right = new FormAttachment(             0, 55);
		formData_19.top = new FormAttachment(titleLabel, 14, SWT.BOTTOM);
		formData_19.left = new FormAttachment(             0, 25);
		commentLabel.setLayoutData(formData_19);
		commentLabel.setFont(ImageLoader.createFont("宋体",
				10,
				SWT.NORMAL));

		commentLabel.setText(PropertiesUtil
				.getString("ReceiptStyleView.commentLabel"));
		commentLabel.setAlignment(SWT.LEFT);
		commentLabel.setVisible(false);
		comboContentFont = new Combo(parent, SWT.READ_ONLY);
		FormData formData_20 = new FormData();
		formData_20.bottom = new FormAttachment(comboTitleFont, 25, SWT.BOTTOM);
		formData_20.right = new FormAttachment(commentLabel, 75, SWT.RIGHT);
		formData_20.top = new FormAttachment(comboTitleFont, 12, SWT.BOTTOM);
		formData_20.left = new FormAttachment(commentLabel, 5, SWT.RIGHT);
		comboContentFont.setLayoutData(formData_20);
		comboContentFont.setFont(ImageLoader.createFont("宋体",
				10,
				SWT.NORMAL));

		comboContentFont
				.setItems(new String[] { "宋体", "新宋体", "隶书", "楷体" });
		comboContentFont.setVisible(false);
		textContentFontSize = new Combo(parent, SWT.READ_ONLY);
		FormData formData_21 = new FormData();
		formData_21.bottom = new FormAttachment(textTitleFontSize, 25, SWT.BOTTOM);
		formData_21.right = new FormAttachment(comboContentFont, 75, SWT.RIGHT);
		formData_21.top = new FormAttachment(textTitleFontSize, 12, SWT.BOTTOM);
		formData_21.left = new FormAttachment(comboContentFont, 5, SWT.RIGHT);
		textContentFontSize.setLayoutData(formData_21);
		textContentFontSize.setItems(new String[] { "6", "8", "9", "10", "11",
				"12", "14", "16", "18", "20", "22", "24", "26", "28", "36",
				"48", "72" });
		textContentFontSize.setVisible(false);
		Label markLabelC = new Label(parent, SWT.NONE);// 标记字号
		FormData formData_22 = new FormData();
		formData_22.bottom = new FormAttachment(markLabelT, 25, SWT.BOTTOM);
		formData_22.right = new FormAttachment(textContentFontSize, 20, SWT.RIGHT);
		formData_22.top = new FormAttachment(markLabelT, 12, SWT.BOTTOM);
		formData_22.left = new FormAttachment(textContentFontSize, 5, SWT.RIGHT);
		markLabelC.setLayoutData(formData_22);
		markLabelC.setFont(ImageLoader.createFont("宋体",
				10,
				SWT.NORMAL));
		markLabelC.setText(PropertiesUtil
				.getString("ReceiptStyleView.markLabel"));
		markLabelC.setAlignment(SWT.LEFT);
		markLabelC.setVisible(false);
		buttonContentFontStyle = new Button(parent, SWT.CHECK);// 正文字体样式
		FormData formData_23 = new FormData();
		formData_23.bottom = new FormAttachment(buttonTitleFontStyle, 25, SWT.BOTTOM);
		formData_23.right = new FormAttachment(markLabelC, 60, SWT.RIGHT);
		formData_23.top = new FormAttachment(buttonTitleFontStyle, 12, SWT.BOTTOM);
		formData_23.left = new FormAttachment(markLabelC, 10, SWT.RIGHT);
		buttonContentFontStyle.setLayoutData(formData_23);
		// The content and end bold checkboxes reuse the title style's text key, so all three show
		// the same caption.
		buttonContentFontStyle.setText(PropertiesUtil
				.getString("ReceiptStyleView.buttonTitleFontStyle"));
		buttonContentFontStyle.setBackground(new Color(null, 224, 238, 224));
		buttonContentFontStyle.setFont(ImageLoader.createFont("宋体",
				10,
				SWT.NORMAL));
		buttonContentFontStyle.setVisible(false);
		Label endLabel = new Label(parent, SWT.NONE);// 末尾字体
		FormData formData_24 = new FormData();
		formData_24.bottom = new FormAttachment(commentLabel, 26, SWT.BOTTOM);
		formData_24.right = new FormAttachment(             0, 55);
		formData_24.top = new FormAttachment(commentLabel, 14, SWT.BOTTOM);
		formData_24.left = new FormAttachment(             0, 25);
		endLabel.setLayoutData(formData_24);
		endLabel.setFont(ImageLoader.createFont("宋体", 10, SWT.NORMAL));
		endLabel.setText(PropertiesUtil.getString("ReceiptStyleView.endLabel"));
		endLabel.setAlignment(SWT.LEFT);
		endLabel.setVisible(false);
		comboEndFont = new Combo(parent, SWT.READ_ONLY);
		FormData formData_25 = new FormData();
		formData_25.bottom = new FormAttachment(comboContentFont, 25, SWT.BOTTOM);
		formData_25.right = new FormAttachment(endLabel, 75, SWT.RIGHT);
		formData_25.top = new FormAttachment(comboContentFont, 12, SWT.BOTTOM);
		formData_25.left = new FormAttachment(endLabel, 5, SWT.RIGHT);
		comboEndFont.setLayoutData(formData_25);
		comboEndFont.setFont(ImageLoader.createFont("宋体",
				10,
				SWT.NORMAL));
		comboEndFont.setItems(new String[] { "宋体", "新宋体", "隶书", "楷体" });
		comboEndFont.setVisible(false);
		textEndFontSize = new Combo(parent, SWT.READ_ONLY);
		FormData formData_26 = new FormData();
		formData_26.bottom = new FormAttachment(textContentFontSize, 25, SWT.BOTTOM);
		formData_26.right = new FormAttachment(comboEndFont, 75, SWT.RIGHT);
		formData_26.top = new FormAttachment(textContentFontSize, 12, SWT.BOTTOM);
		formData_26.left = new FormAttachment(comboEndFont, 5, SWT.RIGHT);
		textEndFontSize.setLayoutData(formData_26);
		textEndFontSize.setItems(new String[] { "6", "8", "9", "10", "11",
				"12", "14", "16", "18", "20", "22", "24", "26", "28", "36",
				"48", "72" });
		textEndFontSize.setVisible(false);
		Label markLabelE = new Label(parent, SWT.NONE);// 标记字号
		FormData formData_27 = new FormData();
		formData_27.bottom = new FormAttachment(markLabelC, 25, SWT.BOTTOM);
		formData_27.right = new FormAttachment(textEndFontSize, 20, SWT.RIGHT);
		formData_27.top = new FormAttachment(markLabelC, 12, SWT.BOTTOM);
		formData_27.left = new FormAttachment(textEndFontSize, 5, SWT.RIGHT);
		markLabelE.setLayoutData(formData_27);
		markLabelE.setFont(ImageLoader.createFont("宋体",
				10,
				SWT.NORMAL));
		markLabelE.setText(PropertiesUtil
				.getString("ReceiptStyleView.markLabel"));
		markLabelE.setAlignment(SWT.LEFT);
		markLabelE.setVisible(false);
		buttonEndFontStyle = new Button(parent, SWT.CHECK);
		FormData formData_28 = new FormData();
		formData_28.bottom = new FormAttachment(buttonContentFontStyle, 25, SWT.BOTTOM);
		formData_28.right = new FormAttachment(markLabelE, 60, SWT.RIGHT);
		formData_28.top = new FormAttachment(buttonContentFontStyle, 12, SWT.BOTTOM);
		formData_28.left = new FormAttachment(markLabelE, 10, SWT.RIGHT);
		buttonEndFontStyle.setLayoutData(formData_28);
		buttonEndFontStyle.setText(PropertiesUtil
				.getString("ReceiptStyleView.buttonTitleFontStyle"));
		buttonEndFontStyle.setBackground(new Color(null, 224, 238, 224));
		buttonEndFontStyle.setFont(ImageLoader.createFont("宋体",
				10,
				SWT.NORMAL));
		buttonEndFontStyle.setVisible(false);
		// The three action buttons sit 20 to 42 pixels below the end-section bold checkbox, left
		// to right. Each is 72 pixels wide with 6 pixels between them, e.g. templateButton spans
		// 45 to 117.
		templateButton = new ActionButton(parent, "modelBrowse");//模板浏览   
		FormData formData_29 = new FormData();
		formData_29.bottom = new FormAttachment(buttonEndFontStyle, 42, SWT.BOTTOM);
		formData_29.right = new FormAttachment(             0, 117);
		formData_29.top = new FormAttachment(buttonEndFontStyle, 20, SWT.BOTTOM);
		formData_29.left = new FormAttachment(             0, 45);
		templateButton.setLayoutData(formData_29);
		saveButton = new ActionButton(parent, "keep");// save 按钮
		FormData formData_30 = new FormData();
		formData_30.bottom = new FormAttachment(buttonEndFontStyle, 42, SWT.BOTTOM);
		formData_30.right = new FormAttachment(templateButton, 78, SWT.RIGHT);
		formData_30.top = new FormAttachment(buttonEndFontStyle, 20, SWT.BOTTOM);
		formData_30.left = new FormAttachment(templateButton, 6, SWT.RIGHT);
		saveButton.setLayoutData(formData_30);
		cancelButton = new ActionButton(parent, "cancle");// cancel 按钮
		FormData formData_31 = new FormData();
		formData_31.bottom = new FormAttachment(buttonEndFontStyle, 42, SWT.BOTTOM);
		formData_31.right = new FormAttachment(saveButton, 78, SWT.RIGHT);
		formData_31.top = new FormAttachment(buttonEndFontStyle, 20, SWT.BOTTOM);
		formData_31.left = new FormAttachment(saveButton, 6, SWT.RIGHT);
		cancelButton.setLayoutData(formData_31);
		// Cancel is hidden, but createActions still attaches its close listener.
		cancelButton.setVisible(false);

	}

	/**
	 * Renders the preview. It validates the text areas, gathers nine font values, loads the
	 * template row for the selected id, fills the placeholders and sets the result as the
	 * browser's HTML. A failed validation returns without touching the browser, any exception is
	 * printed and swallowed, and the session is closed either way.
	 */
	void createSyleShow(Composite rightComposite) {//页面打印样式
		// Once validation passes, both branches below overwrite all nine of these starting values,
		// so none of them reaches the template.
		String titleFontSize = "20";
		String titleFontName = "宋体";
		String titleFontShape = "normal";
		String contentFontSize = "20";
		String contentFontName = "宋体";
		String contentFontShape = "normal";
		String endFontSize = "20";
		String endFontName = "宋体";
		String endFontShape = "normal";
		SqlSession session = null;
		try {
			if(!validate())
				return;
			// Default mode ignores the per-section widgets completely: each size comes from
			// textDefaultFontSize, each name is 宋体 and each shape is normal.
			if (defaultFontButton.getSelection()) {
				titleFontSize = textDefaultFontSize.getText();
				titleFontName = "宋体";
				titleFontShape = "normal";
				contentFontSize = textDefaultFontSize.getText();
				contentFontName = "宋体";
				contentFontShape = "normal";
				endFontSize = textDefaultFontSize.getText();
				endFontName = "宋体";
				endFontShape = "normal";
			} else {
				// Font names go into the HTML as their display text, whereas save stores the combo
				// index instead.
				titleFontSize = textTitleFontSize.getText();
				titleFontName = comboTitleFont.getText();
				contentFontSize = textContentFontSize.getText();
				contentFontName = comboContentFont.getText();
				endFontSize = textEndFontSize.getText();
				endFontName = comboEndFont.getText();
				if (buttonTitleFontStyle.getSelection()) {
					titleFontShape = "bold";
				} else {
					titleFontShape = "normal";
				}
				if (buttonContentFontStyle.getSelection()) {
					contentFontShape = "bold";
				} else {
					contentFontShape = "normal";
				}
				if (buttonEndFontStyle.getSelection()) {
					endFontShape = "bold";
				} else {
					endFontShape = "normal";
				}
			}
			// Index plus one gives the template id: the third item, index 2, looks up id 3. With
			// nothing selected, getSelectionIndex returns -1, so the id looked up is 0.
			Integer templateId = textTemplate.getSelectionIndex() + 1;

			if (templateId.equals(null))
				templateId = 1;
			// A plain read session with no transaction, since only one select is issued.
			session = SessionFactoryHolder.getSessionFactory()
					.openSession();
			MTRBTemplateMapper mtrbtMapper = session
					.getMapper(MTRBTemplateMapper.class);
			MTRBTemplate mtrbTemplate = mtrbtMapper
					.selectByPrimaryKey(templateId);
			String modifyStr = "";
			if (mtrbTemplate != null) {
				// Each placeholder word in the stored HTML is replaced wherever it occurs. The
				// user's title and welcome text go in last, after all font tokens, so a font token
				// typed into them is inserted as typed. Newlines become <br>, so "Thanks\nCome
				// again" shows on two lines.
				modifyStr = mtrbTemplate.getTemplateContents()
						.replace("titleFontSize", titleFontSize)
						.replace("titleFontType", titleFontName)
						.replace("titleFontShape", titleFontShape)
						.replace("contentFontSize", contentFontSize)
						.replace("contentFontType", contentFontName)
						.replace("contentFontShape", contentFontShape)
						.replace("endFontSize", endFontSize)
						.replace("endFontType", endFontName)
						.replace("endFontShape", endFontShape)
						.replace("txtAreaTitle"
								,
								txtAreaTitle.getText().replace("\n", "<br>"))
						.replace(
								"txtAreaWelcomeWords",
								txtAreaWelcomeWords.getText().replace("\n",
										"<br>"));
			} else {
				// When no template row exists for the id, a fixed notice page replaces the browser
				// content instead of the previous preview.
				modifyStr = "<html><body><table width='100%' height='100%' border=0><tr><td  align='center' style='font-size:18px'>没有对应的小票模板！<br>请联系管理员...</td></tr></table></body></html>";
			}
			browser.setText(modifyStr);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			// Closing here releases the session whether rendering succeeded, returned early after
			// validation, or failed.
			if (session != null)
				session.close();
		}
	}

	/**
	 * Registers the save, cancel and font-mode handlers. It needs createControl to have run,
	 * because all four widgets are created there.
	 */
	private void createActions() {
		// Save acts on mouse press, through a mouse listener rather than a selection listener.
		saveButton.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				save();
			}

		});
		cancelButton.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				close();
			}

		});
		// Selection listeners run only on user clicks. Programmatic setSelection does not fire
		// them, which is why initializeView calls the handlers itself.
		defaultFontButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				buttonDefaultSelected();
			}
		});
		buttonNotDefault.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				buttonNotDefaultSelected();
			}
		});
	}

	/**
	 * Writes the current settings as this business's receipt style. After validation it opens a
	 * session and wraps the session's connection in a JDBC transaction. It then logs the operation
	 * through CommonService, updates the existing row or inserts a new one, and commits. The count
	 * of affected rows decides between the success and failure messages.
	 */
	private void save() {
		Transaction transaction = null;
		SqlSession session = null;
		TransactionFactory factory = null;
		try {
			if(!validate())
				return;
			// Commit and rollback go through this wrapper around the session's connection. As a
			// result, the log insert and the style write are committed or rolled back together.
			factory = new JdbcTransactionFactory();
			session = SessionFactoryHolder.getSessionFactory()
					.openSession();
			transaction = factory.newTransaction(session.getConnection());
			MTRBReceiptStyleMapper mtrbrsMapper = session
					.getMapper(MTRBReceiptStyleMapper.class);
			MTRBOperateLogMapper mtrboMapper=session.getMapper(MTRBOperateLogMapper.class);
			MTRBReceiptStyle mtrbrs = new MTRBReceiptStyle();
			// The logged-in employee's business id is placed on the object and is also the key
			// used below to find an existing row.
			mtrbrs.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
			mtrbrs.setReceiptTitle(txtAreaTitle.getText());
			mtrbrs.setBottomWelcomeWords(txtAreaWelcomeWords.getText());
			// The stored id is the index plus one, matching createSyleShow and the minus one in
			// initializeView. With no template chosen, it stores 0.
			mtrbrs.setTemplateId(textTemplate.getSelectionIndex() + 1);
			// Default mode sets only the flag 1 and the shared size. The per-section font, size
			// and shape properties are left unset on the object.
			if (defaultFontButton.getSelection()) {
				mtrbrs.setDefalutFontUse("1");
				// Integer.valueOf on the combo text: an empty selection throws
				// NumberFormatException, which lands in the catch block, rolls back and shows the
				// system error message.
				mtrbrs.setDefalutFontSize(Integer
						.valueOf(textDefaultFontSize.getText()));
			} else {
				mtrbrs.setDefalutFontUse("0");
				// The font is stored as the combo index in string form, e.g. 隶书 at index 2 is
				// stored as "2". With nothing selected it stores "-1".
				mtrbrs.setTitleFont(String
						.valueOf(comboTitleFont.getSelectionIndex()));
				mtrbrs.setTitleFontSize(Integer
						.valueOf(textTitleFontSize.getText()));
				// Bold flags are stored as 1 or 0, and initializeView treats only "1" as bold when
				// it reloads them.
				if (buttonTitleFontStyle.getSelection()) {
					mtrbrs.setTitleFontShape("1");
				} else {
					mtrbrs.setTitleFontShape("0");
				}
				mtrbrs.setContentFont(String
						.valueOf(comboContentFont.getSelectionIndex()));
				mtrbrs.setContentFontSize(Integer
						.valueOf(textContentFontSize.getText()));
				if (buttonContentFontStyle.getSelection()) {
					mtrbrs.setContentFontShape("1");
				} else {
					mtrbrs.setContentFontShape("0");
				}
				mtrbrs
						.setEndFont(String.valueOf(comboEndFont
								.getSelectionIndex()));
				mtrbrs.setEndFontSize(Integer.valueOf(textEndFontSize
						.getText()));
				if (buttonEndFontStyle.getSelection()) {
					mtrbrs.setEndFontShape("1");
				} else {
					mtrbrs.setEndFontShape("0");
				}
			}
			mtrbrs.setUpdateTime(new Date());
			mtrbrs.setUpdateUserId(InformationHelperUtil.getEmployee().getBusinessId());
			mtrbrs.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
			// The delete flag is set to 1 on every write, on both the insert path and the update
			// path.
			mtrbrs.setDelFlag("1");
			mtrbrs.setUpdateUserId(InformationHelperUtil.getEmployee().getBusinessId());
			// The shop id comes from the current shop; the business id and the update user id come
			// from the logged-in employee.
			mtrbrs.setShopId(InformationHelperUtil.getCurrentShop().getShopId());
			// The log insert runs before the style write and on the same session, so it shares the
			// commit or rollback below.
			CommonService.getInstance().insertOperateLog(session, "小票样式信息修改/添加",OperateLogType.RECEIPT_STYLE);
			// The existing row is looked up by business id to choose between update and insert.
			// Create time and creator are set only on the insert path.
			MTRBReceiptStyle param = mtrbrsMapper
					.selectByPrimaryKey(InformationHelperUtil.getEmployee()
							.getBusinessId());
			int opNum = 0;
			if (param != null) {
				opNum = mtrbrsMapper.updateByPrimaryKeySelective(mtrbrs);
				transaction.commit();
			} else {
				mtrbrs.setCreateTime(new Date());
				mtrbrs.setCreateUserId(InformationHelperUtil.getEmployee().getBusinessId());
				opNum = mtrbrsMapper.insertSelective(mtrbrs);
				transaction.commit();
			}
			// This check runs after the commit; exactly one affected row shows success, and any
			// other count shows the failure message.
			if (opNum == 1) {
				CommonUtil.showWarnMessage(66,
						"成功",
						PropertiesUtil.getString("mtbp.client.syssetting.opOK"));
			} else {
				CommonUtil.showWarnMessage(66,
						"失败",
						PropertiesUtil.getString("mtbp.client.syssetting.opNG"));
			}
		} catch (Exception e) {
			// A failed rollback is only printed, so the system error message below is still shown
			// to the user.
			if (transaction != null)
				try {
					transaction.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			e.printStackTrace();
			CommonUtil.showWarnMessage(65,
					"错误",
					PropertiesUtil.getString("mtbp.client.syserror"));
			return;
		} finally {
			// The wrapper is closed on every path. On the early validation return it is still null
			// and the close is skipped.
			try {
				if (transaction != null)
					transaction.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes the part's shell. Any exception is printed and reported with the generic system error
	 * message.
	 */
	private void close() {

		try {
			shell.close();
		} catch (Exception e1) {
			e1.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误",
					PropertiesUtil.getString("mtbp.client.syserror"));
		}
	}

	/**
	 * Applies default-font mode. When checked, it clears buttonNotDefault, enables the shared size
	 * and disables all nine per-section controls. When unchecked, it only disables the shared size
	 * and leaves the section controls as they were, so both checkboxes can end up off, which
	 * validate rejects.
	 */
	private void buttonDefaultSelected() {//选默认字体按钮
		try {
			if (defaultFontButton.getSelection()) {
				buttonNotDefault.setSelection(false);
				textDefaultFontSize.setEnabled(true);
				comboTitleFont.setEnabled(false);
				textTitleFontSize.setEnabled(false);
				buttonTitleFontStyle.setEnabled(false);
				comboContentFont.setEnabled(false);
				textContentFontSize.setEnabled(false);
				buttonContentFontStyle.setEnabled(false);
				comboEndFont.setEnabled(false);
				textEndFontSize.setEnabled(false);
				buttonEndFontStyle.setEnabled(false);
			} else {
				textDefaultFontSize.setEnabled(false);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误",
					PropertiesUtil.getString("mtbp.client.syserror"));
		}
	}

	/**
	 * The per-section counterpart of buttonDefaultSelected. Checking it clears the default
	 * checkbox, disables the shared size and enables all nine section controls; unchecking it
	 * disables those nine.
	 */
	private void buttonNotDefaultSelected() {//选择非默认字体按钮
		try {
			if (buttonNotDefault.getSelection()) {
				defaultFontButton.setSelection(false);
				textDefaultFontSize.setEnabled(false);
				comboTitleFont.setEnabled(true);
				textTitleFontSize.setEnabled(true);
				buttonTitleFontStyle.setEnabled(true);
				comboContentFont.setEnabled(true);
				textContentFontSize.setEnabled(true);
				buttonContentFontStyle.setEnabled(true);
				comboEndFont.setEnabled(true);
				textEndFontSize.setEnabled(true);
				buttonEndFontStyle.setEnabled(true);
			} else {
				comboTitleFont.setEnabled(false);
				textTitleFontSize.setEnabled(false);
				buttonTitleFontStyle.setEnabled(false);
				comboContentFont.setEnabled(false);
				textContentFontSize.setEnabled(false);
				buttonContentFontStyle.setEnabled(false);
				comboEndFont.setEnabled(false);
				textEndFontSize.setEnabled(false);
				buttonEndFontStyle.setEnabled(false);
			}
		} catch (Exception e1) {

			e1.printStackTrace();
			CommonUtil.showWarnMessage(65, "错误",
					PropertiesUtil.getString("mtbp.client.syserror"));
		}
	}

	/**
	 * Writes the style the same way as save, with these differences: the text is trimmed, no
	 * template id is set, the log row is built and inserted here with operate type 3, and the
	 * update user comes from the employee's update user id.
	 */
	private void openTemplate() {//打开小票模板
		Transaction transaction = null;
		SqlSession session = null;
		TransactionFactory factory = null;
		try {
			if(!validate())
				return;
			factory = new JdbcTransactionFactory();
			session = SessionFactoryHolder.getSessionFactory()
					.openSession();
			transaction = factory.newTransaction(session.getConnection());
			MTRBReceiptStyleMapper mtbprsMapper = session
					.getMapper(MTRBReceiptStyleMapper.class);
			MTRBOperateLogMapper mtrboMapper=session.getMapper(MTRBOperateLogMapper.class);
			MTRBReceiptStyle mtrbrs = new MTRBReceiptStyle();
			mtrbrs.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
			mtrbrs.setReceiptTitle(txtAreaTitle.getText().trim());
			mtrbrs.setBottomWelcomeWords(txtAreaWelcomeWords.getText().trim());
			if (defaultFontButton.getSelection()) {
				mtrbrs.setDefalutFontUse("1");
				mtrbrs.setDefalutFontSize(Integer
						.valueOf(textDefaultFontSize.getText()));
			} else {
				mtrbrs.setDefalutFontUse("0");
				mtrbrs.setTitleFont(String
						.valueOf(comboTitleFont.getSelectionIndex()));
				mtrbrs.setTitleFontSize(Integer
						.valueOf(textTitleFontSize.getText()));
				if (buttonTitleFontStyle.getSelection()) {
					mtrbrs.setTitleFontShape("1");
				} else {
					mtrbrs.setTitleFontShape("0");
				}
				mtrbrs
						.setContentFont(String.valueOf(comboContentFont
								.getSelectionIndex()));
				mtrbrs.setContentFontSize(Integer
						.valueOf(textContentFontSize.getText()));
				if (buttonContentFontStyle.getSelection()) {
					mtrbrs.setContentFontShape("1");
				} else {
					mtrbrs.setContentFontShape("0");
				}
				mtrbrs
						.setEndFont(String.valueOf(comboEndFont
								.getSelectionIndex()));
				mtrbrs.setEndFontSize(Integer.valueOf(textEndFontSize
						.getText()));
				if (buttonEndFontStyle.getSelection()) {
					mtrbrs.setEndFontShape("1");
				} else {
					mtrbrs.setEndFontShape("0");
				}
			}
			mtrbrs.setUpdateTime(new Date());
			mtrbrs.setUpdateUserId(InformationHelperUtil.getEmployee().getUpdateUserId());
			//小票样式操作日志记录
			MTRBOperateLog operateLog=new MTRBOperateLog();
			operateLog.setBusinessId(mtrbrs.getBusinessId());
			operateLog.setUserId(mtrbrs.getBusinessId());
			operateLog.setOperateTime(new Date());
			operateLog.setOperateTypeId(3L);
			operateLog.setOperateContent("小票样式信息修改/添加");
			mtrboMapper.insert(operateLog);
			MTRBReceiptStyle param = mtbprsMapper
					.selectByPrimaryKey(mtrbrs.getBusinessId());
			int opNum = 0;
			// The same update-or-insert choice as save, keyed by the business id set on mtrbrs
			// above.
			if (param != null) {
				opNum = mtbprsMapper.updateByPrimaryKeySelective(mtrbrs);
				transaction.commit();
			} else {
				mtrbrs.setCreateTime(new Date());
				mtrbrs.setCreateUserId(InformationHelperUtil.getEmployee().getBusinessId());
				opNum = mtbprsMapper.insertSelective(mtrbrs);
				transaction.commit();
			}
			if (opNum == 1) {
				CommonUtil.showWarnMessage(66,
						"成功",
						PropertiesUtil.getString("mtbp.client.syssetting.opOK"));
			} else {
				CommonUtil.showWarnMessage(66,
						"失败",
						PropertiesUtil.getString("mtbp.client.syssetting.opNG"));
			}
		} catch (Exception e) {
			if (transaction != null)
				try {
					transaction.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			e.printStackTrace();
			CommonUtil.showWarnMessage(65,
					"错误",
					PropertiesUtil.getString("mtbp.client.syserror"));
			return;
		} finally {
			try {
				if (transaction != null)
					transaction.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills the widgets from this business's stored style, or from property defaults when no row
	 * exists, then syncs the enabled states and renders the first preview. Any exception, such as
	 * a null default-font flag reaching equals, is printed and shown as the generic error.
	 */
	private void initializeView() {//样式界面初始化
		SqlSession session = null;
		try {
			session = SessionFactoryHolder.getSessionFactory()
					.openSession();
			MTRBReceiptStyleMapper mtbprsMapper = session
					.getMapper(MTRBReceiptStyleMapper.class);
			MTRBReceiptStyle param = mtbprsMapper
					.selectByPrimaryKey(InformationHelperUtil.getEmployee()
							.getBusinessId());
			if (param != null) {
				txtAreaTitle.setText(param.getReceiptTitle());
				txtAreaWelcomeWords.setText(param.getBottomWelcomeWords());
				// 模板编号从1开始保存，下拉框索引从0开始
				textTemplate.select(param.getTemplateId() - 1);
				if (param.getDefalutFontUse().equals("1"))//是否使用默认字体
				{
					defaultFontButton.setSelection(true);
					buttonNotDefault.setSelection(false);
				} else {
					defaultFontButton.setSelection(false);
					buttonNotDefault.setSelection(true);
				}
				// On a read-only combo, setText selects the matching item, e.g. "12" selects index
				// 5. A null size becomes the string "null", which matches no item and leaves the
				// selection unchanged.
				textDefaultFontSize.setText(String.valueOf(param.getDefalutFontSize()));//默认字体大小
				// Stored font strings are combo indexes; a null value falls back to index 0, the
				// first font, 宋体.
				comboTitleFont.select(param.getTitleFont() == null ? 0 : Integer.valueOf(param.getTitleFont()));
				textTitleFontSize.setText(String.valueOf(param
						.getTitleFontSize()));
				if ("1".equals(param.getTitleFontShape())) {
					buttonTitleFontStyle.setSelection(true);
				} else {
					buttonTitleFontStyle.setSelection(false);
				}
				comboContentFont
						.select(param.getContentFont() == null ? 0 : Integer.valueOf(param.getContentFont()));
				textContentFontSize.setText(String.valueOf(param
						.getContentFontSize()));
				if ("1".equals(param.getContentFontShape())) {
					buttonContentFontStyle.setSelection(true);
				} else {
					buttonContentFontStyle.setSelection(false);
				}
				comboEndFont.select(param.getEndFont() == null ? 0 : Integer.valueOf(param.getEndFont()));
				textEndFontSize.setText(String.valueOf(param.getEndFontSize()));
				if ("1".equals(param.getEndFontShape())) {
					buttonEndFontStyle.setSelection(true);
				} else {
					buttonEndFontStyle.setSelection(false);
				}
			} else {
				// With no stored row, the title and welcome text come from the properties file,
				// and default-font mode is on at size 12. Each section shows 宋体, size 12, not
				// bold, and is disabled.
				txtAreaTitle.setText(PropertiesUtil
						.getString("ReceiptStyleView.txtAreaTitle"));
				txtAreaWelcomeWords.setText(PropertiesUtil
						.getString("ReceiptStyleView.txtAreaWelcomeWords"));
				defaultFontButton.setSelection(true);
				textDefaultFontSize.setText("12");
				buttonNotDefault.setSelection(false);
				comboTitleFont.select(0);
				textTitleFontSize.setText("12");
				buttonTitleFontStyle.setSelection(false);
				comboTitleFont.setEnabled(false);
				textTitleFontSize.setEnabled(false);
				buttonTitleFontStyle.setEnabled(false);
				comboContentFont.select(0);
				textContentFontSize.setText("12");
				buttonContentFontStyle.setSelection(false);
				comboContentFont.setEnabled(false);
				textContentFontSize.setEnabled(false);
				buttonContentFontStyle.setEnabled(false);
				comboEndFont.select(0);
				textEndFontSize.setText("12");
				buttonEndFontStyle.setSelection(false);
				comboEndFont.setEnabled(false);
				textEndFontSize.setEnabled(false);
				buttonEndFontStyle.setEnabled(false);
			}
			// setSelection fires no events, so both handlers are called directly to set the
			// enabled states. In default mode the second call's else branch disables the section
			// controls again. In per-section mode the first call disables only the shared size,
			// and the second then enables the sections.
			buttonDefaultSelected();
			buttonNotDefaultSelected();
			// Renders the first preview. It runs validate on the loaded text, so an empty stored
			// title or welcome text leaves the browser without a preview.
			createSyleShow(leftComposite);
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showWarnMessage(65,
					"错误",
					PropertiesUtil.getString("mtbp.client.syserror"));
			return;
		} finally {
			if (session != null)
				session.close();
		}
	}
	/**
	 * 运行前变量规则检验
	 * 
	 * @return boolean 检验通过或者失败
	 * @throws Exception
	 */
	private final boolean validate() throws  Exception{
		// result becomes false when any annotated field fails. The loop keeps going after a
		// failure, so every annotated field is checked.
		boolean result=true;
		boolean firstError=false;
		QuickValidation quickVal=new QuickValidation();
		// createLocal before the field loop and clearThreadLocal after it bracket the per-field
		// checks.
		quickVal.createLocal();
		// getDeclaredFields lists the fields of this.getClass(). In this class, the annotated ones
		// are txtAreaTitle and txtAreaWelcomeWords.
		Field[] fields = this.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			MTBPClientValidator valid=fields[i].getAnnotation(MTBPClientValidator.class);
			if(valid==null)
				continue;
			String fieldName =fields[i].getName();
			//获取成员变量的value根据字段的名称
			//跟绑定图片的key一致
			Map<String, String[]> inputs = new HashMap<String, String[]>();
			Field f = fields[i];
			// setAccessible is needed because the fields are private. Only Text values are put
			// into the map, so an annotated non-Text field is checked with an empty map.
			f.setAccessible(true);
			if(f.get(this) instanceof Text)
				inputs.put(fieldName, new String[] { ((Text) f.get(this)).getText() });
			boolean finish = quickVal.validate(inputs, valid);
			if (!finish) {// 检验不合格
				result = false;
				if (!firstError) {
					firstError = true;
				}
			}

		}
		// 成员变量验证完成
		quickVal.clearThreadLocal();
		// The font-mode rule runs only when every field check passed. With both checkboxes off, it
		// shows the nofontchecked message and returns false.
		if(result)
			if(!defaultFontButton.getSelection()&&!buttonNotDefault.getSelection())
			{
				result=false;
				CommonUtil.showWarnMessage(65,
						"错误",
						PropertiesUtil.getString("mtbp.client.receiptstyle.nofontchecked"));
			}
		return result;
	}

	/**
	 * Does nothing when the part gains focus, so no widget is focused explicitly.
	 */
	@Focus
	public void setFocus() {
	}

}
