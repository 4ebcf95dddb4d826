/*
 * Runs the product-return screen. The cashier enters a receipt number and, optionally, a barcode.
 * The matching sale lines are loaded into a checkable table. A count dialog sets how many of each
 * line to return, and a confirmation dialog starts the save. The search path
 * (searchButtonListener, getSaleRecord, returnAlready) sets the shared fields sale and
 * salesDetailList. The count dialog fills saleDetailInfo, sunInfo and detailMap, and getSunText
 * turns sunInfo into the two total labels. operateReturn checks those totals before
 * openConfirmSaleReturnDialog calls insertAddInfo, which writes negative return lines, stock
 * entries and inventory changes on one connection, updates the member card remotely for card
 * sales, logs each returned product and may open the cash box.
 */
package com.peldadex.mtbp.retail.client.view;

import com.peldadex.mtbp.hessian.model.HessianMemberServiceBean;
import com.peldadex.mtbp.hessian.service.HessianMemberService;
import com.peldadex.mtbp.retail.client.rpc.HessianProxyFactory;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.business.CommonService;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.util.CashboxOpen;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.common.util.JacksonFactory;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.ShellListenerHandler;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBEnterStockMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBHardwareSettingMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBInventoryMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSaleDetailMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBSaleMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBEnterStock;
import com.peldadex.mtbp.retail.client.dao.model.MTRBHardwareSetting;
import com.peldadex.mtbp.retail.client.dao.model.MTRBInventory;
import com.peldadex.mtbp.retail.client.dao.model.MTRBMember;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSale;
import com.peldadex.mtbp.retail.client.dao.model.MTRBSaleDetail;
import com.peldadex.mtbp.retail.client.dao.model.MTRBShop;
import com.peldadex.mtbp.retail.client.dialog.ConfirmSalesReturnDialog;
import com.peldadex.mtbp.retail.client.dialog.InitialDialog;
import com.peldadex.mtbp.retail.client.dialog.ProductReturnCountDialog;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.CheckableTablePanel;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * #商品退货# 窗口
 * 
 * #商品管理# - 商品退货
 */

public class ProductsReturnView {
    
    /**
     * Default number of decimal places for the two-argument div. getEntity relies on it when it
     * turns a return amount into sale points.
     */
    public static final int DEF_DIV_SCALE = 2;
    
    /**
     * Request object for the remote member service. insertAddInfo builds a new one for each card
     * sale and fills it with the employee login, card code, point change, amount and receipt
     * number.
     */
    HessianMemberServiceBean bean = null;

    public static int mast=0;
    
    /**
     * Shell of the parent composite. The view sizes it, registers its key handler on it and closes
     * it to leave the screen.
     */
    private Shell productsReturnShell;
    
    private Display display;
    
    private Text receiptNoText;            // 票据NO
    
    private Text barCodeText;              // 条形码
    
    private Label totalCountText;             // 退货数量 
    
    private Label totalAmountText;            // 退货金额
    
    private ActionButton returnGoodButton;            // 退货按钮
    
    private ActionButton quitButton;                  // 退出按钮
    
    private Label returnCountLabel;                    // 退货数量
    
    private Label returnAmountLabel;                   // 退货金额
    
    private Label receiptNoLable;
    
    private Label barCodeLable;
    
    private CheckableTablePanel tableViewer;
    
    /**
     * Sale lines of the last search, as returned by the mapper. openProductReturnCountDialog finds
     * rows here by the id in table column 1, and operateReturn treats null or empty as nothing to
     * return.
     */
    private List<MTRBSaleDetail> salesDetailList;
    
    /**
     * Table index of the row last edited in the count dialog. It is restored as the selection when
     * the confirmation dialog is cancelled.
     */
    private int index;
    
    /**
     * Set to true by insertAddInfo once at least one return line was saved. After the save,
     * openConfirmSaleReturnDialog closes the shell only when this is true.
     */
    private boolean logflag =false; // 操作日志记录标志
    
    /**
     * Rows given a non-zero return count, keyed by the sale-detail id as a string. Setting a count
     * of 0 removes the entry, and after a successful save insertAddInfo writes one operate log per
     * entry.
     */
    private Map<String,MTRBSaleDetail> detailMap = new  HashMap<String,MTRBSaleDetail>(); // 写操作日志列表
    
    /**
     * Sale line chosen in the last count dialog, or null when the selected row's id matched no
     * loaded line.
     */
    private MTRBSaleDetail detail;
    Composite parent;
    /**
     * Ids of checked rows as read back from the table. insertAddInfo reloads it just before
     * saving, and addSaleDetail parses each entry as a sale-detail primary key.
     */
    List<String> checkedDetailIdList = new ArrayList<String>();
    private String flag = "true";
    /**
     * Return count entered per sale-detail id, with string key and string count. getEntity and
     * addSaleDetail read it; an id with no entry counts as 0, and addSaleDetail skips that line.
     */
    private Map<String,String> saleDetailInfo = new HashMap<String,String>();
    /**
     * Per sale-detail id, a two-element list of the entered count and its amount, which getSunText
     * sums. It is created in createTableViewer, so it already exists when the search key handler
     * clears it.
     */
    private Map<Long,List<String>> sunInfo;
    
    Composite mainComposite;
    
    /** 硬件设置 **/   
    private MTRBHardwareSetting hardwareSetting = null;
    
    /**
     * Serial port name taken from the hardware setting and passed to CashboxOpen after a
     * successful save.
     */
    private String cashPortName = null;
    
    //键盘监听器
    private Listener returnKeyListener;

    /**
     * Sale found for the current receipt number by getSaleRecord, or null when none matched.
     * openConfirmSaleReturnDialog reads its payment mode, and insertAddInfo reads its card id and
     * payment mode.
     */
    MTRBSale sale;

    /**
     * Builds the screen inside the parent's shell, then registers a key handler for the function
     * and arrow keys.
     */
    @Inject
    public ProductsReturnView(Composite parent) {
        this.productsReturnShell= parent.getShell();
        this.productsReturnShell.setImage(ImageLoader.loadImage(InitialDialog.class,
                "/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
        // Sizes the shell to the whole client area of the default display before maximizing it.
        Rectangle bond = Display.getDefault().getClientArea();
        productsReturnShell.setSize(new Point(bond.width, bond.height));
        productsReturnShell.setMaximized(true);
        display = parent.getDisplay();
        
        /** 主容器面板 **/
        Composite viewForm = new Composite(parent, SWT.BORDER);
        viewForm.setLayout(new FormLayout());
        viewForm.setData("org.eclipse.e4.ui.css.id", "viewStyle");
        
        /** 内容面板 **/
        mainComposite = new Composite(viewForm, SWT.BORDER);
        mainComposite.setLayout(new FormLayout());
        FormData fd_ScrolledFormComposite = new FormData();
        fd_ScrolledFormComposite.right = new FormAttachment(100, -1);
        fd_ScrolledFormComposite.bottom = new FormAttachment(100, -15);
        fd_ScrolledFormComposite.top = new FormAttachment(0, 5);
        fd_ScrolledFormComposite.left = new FormAttachment(0, 1);
        // After this, the three areas are created in the order search, table, operate. The operate
        // area attaches its controls to tableViewer, so it has to come after createTableViewer has
        // set that field.
        mainComposite.setLayoutData(fd_ScrolledFormComposite);
 
        /** 创建#查询# 组 **/
        createSearchControlable(mainComposite);
 
        /** table list **/
        createTableViewer(mainComposite);
        
        /** 创建#操作# 组 **/
        createOpreateControlable(mainComposite);
                
        // F2 focuses the receipt field, F3 the barcode field, F4 starts the return and ESC leaves
        // through exitView. For the focus and arrow keys, doit is cleared so the focused widget
        // does not also act on the key.
        returnKeyListener = new Listener() {
            public void handleEvent(Event event) {
                if (event.keyCode ==  SWT.F2) {
                    event.doit = false;
                    receiptNoText.setFocus();
                } else if (event.keyCode ==  SWT.F3) {
                    event.doit = false;
                    barCodeText.setFocus();        
                } else if (event.keyCode ==  SWT.F4) {
                   operateReturn();             
                } else if (event.keyCode ==  SWT.ARROW_UP) {
                    event.doit = false;
                    tableViewer.getTable().setFocus();
                    //当表格没有商品时，点击上下翻动失效
                    if(tableViewer.getTable().getItemCount()==0){
                        return;
                    }
                    // The up arrow wraps around: from row 0 it jumps to the last row, so with 5
                    // rows index 0 becomes 4; otherwise it moves up one row.
                    int i = tableViewer.getTable().getSelectionIndex();
                    tableViewer.getTable().setSelection(i==0?tableViewer.getTable().getItemCount()-1:i-1);
                } else if (event.keyCode == SWT.ARROW_DOWN) {
                    event.doit = false;
                    tableViewer.getTable().setFocus();
                    //当表格没有商品时，点击上下翻动失效
                    if(tableViewer.getTable().getItemCount()==0){
                        return;
                    }
                    // The down arrow wraps from the last row back to 0. With no selection,
                    // getSelectionIndex returns -1, so the first row gets selected.
                    int i = tableViewer.getTable().getSelectionIndex();
                    tableViewer.getTable().setSelection(i==tableViewer.getTable().getItemCount()-1?0:i+1); 
                } else if (event.keyCode == SWT.ESC) {
                    exitView();
                }
            }
        };
        ShellListenerHandler.addListener(SWT.KeyDown, returnKeyListener, new Control[]{productsReturnShell});
    }
    
   /**
    * create Search area control
    * @wbp.parser.entryPoint
    */
   private void createSearchControlable(Composite maibComposite) {  
       /** 查询 **/   
       CLabel baseInfoLabel = new CLabel(maibComposite, SWT.WRAP);
       FormData fd_baseInfoLabel = new FormData();
       fd_baseInfoLabel.bottom = new FormAttachment(0, 20);
       fd_baseInfoLabel.right = new FormAttachment(100, -8);
       fd_baseInfoLabel.top = new FormAttachment(0, 5);
       fd_baseInfoLabel.left = new FormAttachment(0, 8);
       baseInfoLabel.setLayoutData(fd_baseInfoLabel);
       baseInfoLabel.setData("org.eclipse.e4.ui.css.id", "TableLabel");
       baseInfoLabel.setText(PropertiesUtil.getString("ProductReturnWindow.baseInfoLabel"));  
       
       // The search band spans from the heading's top edge to 80 pixels below its bottom edge. Its
       // children are placed by fixed pixel offsets from the band's top-left corner.
       Composite searchComposite = new Composite(maibComposite, SWT.BORDER);
       searchComposite.setBackground(new Color(null,224,238,224));
       searchComposite.setLayout(new FormLayout());
       FormData fd_SearchComposite = new FormData();
       fd_SearchComposite.right = new FormAttachment(100, -8);
       fd_SearchComposite.bottom = new FormAttachment(baseInfoLabel, 80, SWT.BOTTOM);
       fd_SearchComposite.top = new FormAttachment(baseInfoLabel, 0, SWT.TOP);
       fd_SearchComposite.left = new FormAttachment(0, 8);
       searchComposite.setLayoutData(fd_SearchComposite);
       
       receiptNoLable = new Label(searchComposite, SWT.NONE);
       receiptNoLable.setBackground(new Color(null,224,238,224));
       receiptNoLable.setFont(ImageLoader.getFont("微软雅黑",15, SWT.NORMAL));
       receiptNoLable.setText(PropertiesUtil.getString("ProductReturnWindow.receiptNoLable"));
       FormData fd_67 = new FormData();
       fd_67.top = new FormAttachment(0, 32);
       fd_67.left = new FormAttachment(0, 30);
       fd_67.right = new FormAttachment(0, 120);
       receiptNoLable.setLayoutData(fd_67);       
       
       // Enter or keypad Enter in either search field runs a new search. It then empties sunInfo
       // and detailMap and blanks both total labels, so the totals and pending log entries start
       // empty for the new result.
       KeyListener interactionListener = new KeyListener() {        
           public void keyReleased(KeyEvent e) {
               if(e.keyCode == SWT.CR) {
                   try {
                   } catch(Exception ex) {
                       ex.printStackTrace();
                   }
               }else if(e.keyCode == SWT.ARROW_LEFT){
               }
           }           
           public void keyPressed(KeyEvent e) {
               try{
                   if(e.keyCode == SWT.CR||e.keyCode == SWT.KEYPAD_CR){
                       searchButtonListener();
                       // 清空退货明细表
                       sunInfo.clear();
                       detailMap.clear();
                       // 清空退货合计
                       totalCountText.setText("");
                       totalAmountText.setText("");
                   }                   
               }
               catch (Exception ex) {
                   ex.printStackTrace();
               }
           }
       };
       
       receiptNoText = new Text(searchComposite, SWT.BORDER);
       receiptNoText.setTextLimit(20);
       // Copies the field's font data with the height changed to 15 to make a larger font.
       // barCodeText reuses the same Font below. Because SWT fonts hold native resources, the
       // dispose listener on searchComposite frees it once, when the band that contains both
       // fields is disposed.
       FontData fontData[] = receiptNoText.getFont().getFontData();
       for (int i = 0; i < fontData.length; i++) {
           fontData[i].setHeight(15);
       }  final Font font = new Font(display,fontData);
       receiptNoText .setFont(font);
       searchComposite.addListener(SWT.Dispose, new Listener() {
           public void handleEvent(Event event) {
               font.dispose();
           }
       });
       // Gives the receipt field initial focus so the cashier can type the receipt number straight
       // away.
       receiptNoText .setFocus();
       receiptNoText.addKeyListener(interactionListener);

       // The hint text names the F2 shortcut that the shell key handler maps to this field.
       receiptNoText.setMessage("请输入小票单号[F2]");
       FormData fd_receiptNoText4 = new FormData();
       fd_receiptNoText4.right = new FormAttachment(45, 0);
       fd_receiptNoText4.top = new FormAttachment(0, 30);
       fd_receiptNoText4.left = new FormAttachment(receiptNoLable, 5, SWT.DEFAULT);
       receiptNoText.setLayoutData(fd_receiptNoText4);
       
       barCodeLable = new Label(searchComposite, SWT.NONE);
       barCodeLable.setBackground(new Color(null,224,238,224));
       barCodeLable.setFont(ImageLoader.getFont("微软雅黑",15, SWT.NORMAL));
       barCodeLable.setText(PropertiesUtil.getString("ProductReturnWindow.barCodeLable"));
       FormData fd_12 = new FormData();
       fd_12.top = new FormAttachment(0,32);
       fd_12.bottom = new FormAttachment(0, 58);
       fd_12.left = new FormAttachment(receiptNoText, 10, SWT.RIGHT);
       fd_12.right = new FormAttachment(receiptNoText, 130, SWT.RIGHT);
       barCodeLable.setLayoutData(fd_12);
      
       //条码/店内码
       barCodeText = new Text(searchComposite, SWT.BORDER);
       // The barcode field accepts up to 15 characters, against 20 for the receipt number.
       // searchButtonListener uses it only as an extra filter on the sale lines, and only when it
       // is not blank.
       barCodeText.setTextLimit(15);
       barCodeText.setFont(font);
       FormData fd_Button4 = new FormData();
       fd_Button4.right = new FormAttachment(95,0);
       fd_Button4.top = new FormAttachment(0,30);
       fd_Button4.bottom = new FormAttachment(0, 55);
       fd_Button4.left = new FormAttachment(barCodeLable, 5, SWT.RIGHT);
       barCodeText.setLayoutData(fd_Button4);
       barCodeText.addKeyListener(interactionListener);
       barCodeText.setMessage("请输入条码/店内码[F3]");
         
       Label spaceLabel = new Label(searchComposite, SWT.NONE);
       spaceLabel.setBackground(new Color(null,224,238,224));
       spaceLabel.setFont(ImageLoader.getFont("微软雅黑",10, SWT.NORMAL));
       spaceLabel.setText("选中商品按【回车键】可修改退货数量！");
       spaceLabel.setForeground(new Color(null,250,0,0));
       FormData fd_spaceLabel = new FormData();
       fd_spaceLabel.top = new FormAttachment(0, 65);
       fd_spaceLabel.bottom = new FormAttachment(0, 85);
       fd_spaceLabel.left = new FormAttachment(0, 30);
       fd_spaceLabel.right = new FormAttachment(0, 300);
       spaceLabel.setLayoutData(fd_spaceLabel);
   }
 
   /**
    * create Opreate area control
    */
   private void createOpreateControlable(Composite parentComposite) {   
       /** 退货合计显示区域 **/
       Composite totalComposite = new Composite(parentComposite, SWT.BORDER);
       // Black totals band placed left of the buttons. It runs from the table's bottom edge to 5
       // pixels above the bottom and out to 72% of the width.
       totalComposite.setBackground(new Color(null, 0,0,0));
       totalComposite.setLayout(new FormLayout());
       FormData fd_TotalComposite = new FormData();
       fd_TotalComposite.right=new FormAttachment(72,0);
       fd_TotalComposite.bottom = new FormAttachment(100,-5);
       // This attachment needs tableViewer to be built already, because the band's top is tied to
       // the table's bottom edge.
       fd_TotalComposite.top=new FormAttachment(tableViewer, 0,SWT.BOTTOM);
       fd_TotalComposite.left = new FormAttachment(0, 8);
       totalComposite.setLayoutData(fd_TotalComposite);
       
       returnCountLabel = new Label(totalComposite,SWT.WRAP);
       returnCountLabel.setFont(ImageLoader.getFont("宋体",20,SWT.NORMAL));
       FormData fd_returnCountLabel = new FormData();
       fd_returnCountLabel.top=new FormAttachment(tableViewer,45,SWT.BOTTOM);
       fd_returnCountLabel.left = new FormAttachment(0, 30);
       fd_returnCountLabel.right = new FormAttachment(0, 165);
       returnCountLabel.setLayoutData(fd_returnCountLabel);
       returnCountLabel.setForeground(new Color(null,250,250,250));
       returnCountLabel.setBackground(new Color(null, 0,0,0));
       returnCountLabel.setText(PropertiesUtil.getString("ProductReturnWindow.returnCountLabel"));     
       
       //总退货数量
       totalCountText = new Label(totalComposite,SWT.WRAP);
       totalCountText.setFont(ImageLoader.getFont("宋体",20,SWT.NORMAL));
       FormData fd_TotalCountText = new FormData();
       fd_TotalCountText.top=new FormAttachment(tableViewer,45,SWT.BOTTOM);
       fd_TotalCountText.right=new FormAttachment(40,0);
       fd_TotalCountText.left = new FormAttachment(returnCountLabel, 5, SWT.RIGHT);
       totalCountText.setLayoutData(fd_TotalCountText);
       totalCountText.setForeground(new Color(null,250,250,250));
       totalCountText.setBackground(new Color(null, 0,0,0));

       returnAmountLabel = new Label(totalComposite, SWT.NONE);
       returnAmountLabel.setForeground(new Color(null,255,255,0));
       returnAmountLabel.setBackground(new Color(null, 0,0,0));
       returnAmountLabel.setFont(ImageLoader.getFont("宋体",20,SWT.NORMAL));
       returnAmountLabel.setText(PropertiesUtil.getString("ProductReturnWindow.returnAmountLabel"));
       FormData fd_returnAmountLabel = new FormData();
       fd_returnAmountLabel.top=new FormAttachment(tableViewer,45,SWT.BOTTOM);
       fd_returnAmountLabel.left = new FormAttachment(totalCountText, 35, SWT.RIGHT);
       fd_returnAmountLabel.right = new FormAttachment(totalCountText, 155, SWT.RIGHT);
       returnAmountLabel.setLayoutData(fd_returnAmountLabel);
       
       //总退货金额
       totalAmountText = new Label(totalComposite,SWT.SHADOW_OUT);
       totalAmountText.setForeground(new Color(null,250,250,250));
       totalAmountText.setBackground(new Color(null, 0,0,0));
       FormData fd_TotalAmountText = new FormData();
       fd_TotalAmountText.right=new FormAttachment(82,0);
       fd_TotalAmountText.top=new FormAttachment(tableViewer,45,SWT.BOTTOM);
       fd_TotalAmountText.left = new FormAttachment(returnAmountLabel, 5, SWT.RIGHT);
       totalAmountText.setLayoutData(fd_TotalAmountText);
       totalAmountText.setFont(ImageLoader.getFont("宋体",20,SWT.NORMAL));
       
       /** 操作按钮区域 **/
       Composite operateComposite = new Composite(parentComposite, SWT.BORDER);
       operateComposite.setBackground(new Color(null,224,238,224));
       operateComposite.setLayout(new FormLayout());
       FormData fd_OperateComposite = new FormData();
       fd_OperateComposite.right = new FormAttachment(100, -5);
       fd_OperateComposite.bottom = new FormAttachment(100, 0);
       fd_OperateComposite.top = new FormAttachment(tableViewer, 0, SWT.BOTTOM);
       fd_OperateComposite.left = new FormAttachment(totalComposite, 5, SWT.RIGHT);
       operateComposite.setLayoutData(fd_OperateComposite);

       /** 退货 **/
       returnGoodButton = new ActionButton(operateComposite, "quickReturnProduct");
       returnGoodButton.setFont(ImageLoader.getFont("宋体",15, SWT.NORMAL));
       FormData fc_orderQuantityButton = new FormData();
       fc_orderQuantityButton.top = new FormAttachment(tableViewer, 25, SWT.BOTTOM);
       fc_orderQuantityButton.bottom = new FormAttachment(tableViewer, 55, SWT.BOTTOM);
       fc_orderQuantityButton.left = new FormAttachment(31, 0);
       fc_orderQuantityButton.right = new FormAttachment(31, 100);
       returnGoodButton.setLayoutData(fc_orderQuantityButton);
       returnGoodButton.addMouseListener(new MouseAdapter() {
           @Override
           public void mouseDown(MouseEvent arg0) {
               operateReturn();
           }
       });
       
       // Enter or keypad Enter on the focused quit button closes the shell, the same as clicking
       // it.
       KeyListener listener = new KeyListener() {        
           public void keyReleased(KeyEvent e) {
               
           }          
           public void keyPressed(KeyEvent e) {
               if(e.keyCode == SWT.CR||e.keyCode == SWT.KEYPAD_CR){
                  productsReturnShell.close();
               }
           }
       };
       /** 退出 **/
       quitButton = new ActionButton(operateComposite, "quit");
       quitButton.setFont(ImageLoader.getFont("宋体",15, SWT.NORMAL));
       FormData fd_quitButton =new FormData();
       fd_quitButton.top = new FormAttachment(returnGoodButton, 5, SWT.BOTTOM);
       fd_quitButton.bottom = new FormAttachment(returnGoodButton, 35, SWT.BOTTOM);
       fd_quitButton.left = new FormAttachment(31, 0);
       fd_quitButton.right = new FormAttachment(31, 100);
       quitButton.setLayoutData(fd_quitButton);
       // Quit closes the shell at once, without the confirmation that ESC asks for when rows are
       // loaded.
       quitButton.addSelectionListener(new SelectionAdapter() {
           @Override
           public void widgetSelected(SelectionEvent e) {
              productsReturnShell.close();
           }           
       });
       quitButton.addKeyListener(listener);
   }
   
   /**
    * 退货页面退出按钮功能实现
    */
   private void exitView() {
       // With an empty table the shell closes immediately. Otherwise a confirm box appears, and
       // Cancel keeps the screen open.
       if(tableViewer.getTable().getItems().length == 0) {
           productsReturnShell.close();
       } else {
           MessageBox messageBox = new MessageBox(productsReturnShell, SWT.CANCEL | SWT.OK | SWT.ICON_QUESTION);
           messageBox.setText("提示");
           messageBox.setMessage("还有商品没有退货，是否要退出？");

           if (messageBox.open() == SWT.CANCEL) {
               return;
           }
           productsReturnShell.close();
       }
   }
   
   private void operateReturn() {
       // There are three outcomes. With nothing loaded and nothing checked, a warning appears and
       // focus goes to the receipt field. With loaded lines, the checks below run. In any other
       // state, such as no loaded lines but a non-empty checked list from an earlier run, nothing
       // happens.
       if ((salesDetailList == null || salesDetailList.size() == 0) && (checkedDetailIdList == null || checkedDetailIdList.size() == 0)) {
           CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("ProductReturnWindow.return.record"));
           receiptNoText.setFocus();
       } else if (salesDetailList != null && salesDetailList.size() != 0){
          // Re-reads the checked row ids. With none checked, focus moves to the table and the
          // method ends without a message.
          checkedDetailIdList= tableViewer.showIDChecked(1);
          if(checkedDetailIdList==null||(checkedDetailIdList!=null&& checkedDetailIdList.size()==0) ){
              tableViewer.getTable().forceFocus();
              return;
          }
           
           // A blank total means no count has been entered yet, and the method ends silently. A
           // total of 0, for example when every chosen row was reset to 0, shows a warning and
           // blanks both totals. Only a positive total opens the confirmation dialog.
           if (StringUtils.isNotBlank(totalCountText.getText())) {
               if (Integer.parseInt(totalCountText.getText()) > 0) {
                   openConfirmSaleReturnDialog();
               } else {
                   CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告",PropertiesUtil.getString("ProductReturnWindow.selectReturnCount"));
                   tableViewer.getTable().forceFocus();
                   totalCountText.setText("");
                   totalAmountText.setText("");
                   return;
               }
           }
       }
   }
   
   /**
    * 创建销售明细列表
    */
   private void createTableViewer(Composite maibComposite) {
       // Single-selection table with a leading check column. Double-clicking a row opens the count
       // dialog for the selected line.
       tableViewer = new CheckableTablePanel(maibComposite,SWT.SINGLE, getLayoutDataFieldNames(),getColumnWidth(),false) {
       
            //双击表格事件
            @Override
            public void doubleClickTable() {
                openProductReturnCountDialog();
            }
       };  
       // Created here, before any search can run, because the search key handler and getSunText
       // both use it.
       sunInfo = new HashMap<Long, List<String>>();
       FontData fontData[] = tableViewer.getTable().getFont().getFontData();
       
        for (int i = 0; i < fontData.length; i++) {
            fontData[i].setHeight(15);
        }
       // Same larger-font pattern as the search fields. The font is disposed together with the
       // table.
       final Font font = new Font(display,fontData);
       tableViewer.getTable().setFont(font);
       tableViewer.getTable().addListener(SWT.Dispose, new Listener() {
           public void handleEvent(Event event) {
               font.dispose();
           }
       });
       
       FormData fd_tableViewer = new FormData();
       fd_tableViewer.top = new FormAttachment(0, 95);
       fd_tableViewer.bottom = new FormAttachment(100, -120);
       fd_tableViewer.left = new FormAttachment(0, 3);
       fd_tableViewer.right = new FormAttachment(100, -3);
       tableViewer.setLayoutData(fd_tableViewer);
       
       // The ID column, which already has width 0, is also hidden by field name. Its text still
       // feeds openProductReturnCountDialog, which reads the sale-detail id from column 1.
       List<String> hiddenColumns = new ArrayList<String>();
       hiddenColumns.add("salesDetailId");
       tableViewer.setHiddenColumns(hiddenColumns);
      
   }
   
   /**
    * 获取列名
    * @return 
    */
   private String[] getLayoutDataFieldNames(){
       // Nine headers, matching the nine widths of getColumnWidth and the nine cells built by
       // buildColumnText. Column 1 is the id, 4 the sale price, 7 the return count and 8 the
       // subtotal.
       String[] layoutDataFields=new String[]{"","ID","条码/店内码","商品名","销售价格","折扣率","销售数量","退货数量","小计"}; 
       return layoutDataFields;
   }
   
   /**
    * 获取列宽
    * @return 
    */
   public int[] getColumnWidth(){
       // Width in pixels for each of the nine columns; the 0 keeps the ID column out of view.
       int[] layoutDataWidths =new int[]{
               90,0,190,260,110,90,80,100,100
               };
       return layoutDataWidths;
   }
   
   /**
    * Turns each sale line into a row of nine strings. The return-count and subtotal cells start
    * empty and are filled by the count dialog. Values are joined with "", so a null price shows as
    * "null". Null or empty input returns null rather than an empty list.
    */
   public List<String[]> buildColumnText(List<MTRBSaleDetail> dateArray){
       if(dateArray!=null&&dateArray.size()!=0){
           List<String[]> outList=new ArrayList<String[]>();
           for (int i = 0; i < dateArray.size(); i++) {
               MTRBSaleDetail row=dateArray.get(i);
               String record[] = new String[]{"",
                                                                    row.getSaleDetailId() + "",
                                                                    row.getBarcode(),
                                                                    row.getProductName(),
                                                                    row.getSalePrice() + "",
                                                                    row.getDiscount()+"",
                                                                    row.getSaleCount()+"",
                                                                    "",
                                                                    "" ,  
                                                                    };
               outList.add(record);
           }
           return outList;
       }
       return null;
   }
        
   private void searchButtonListener() {
       // Resets the table and paging to zero rows before querying, so a failed, blocked or empty
       // search leaves an empty table.
       tableViewer.initTableView(tableViewer);
       // 初始化第一页，总数为0的场合
       tableViewer.initPageItems(0,1);
       
       SqlSession session= SessionFactoryHolder.getSessionFactory().openSession();
       MTRBSaleDetailMapper saleDetailMapper = session.getMapper(MTRBSaleDetailMapper.class);
       MTRBSaleDetail product = new MTRBSaleDetail();
       MTRBSale sales=new MTRBSale();
       Map<String, Object> map = new HashMap<String, Object>();

       // A blank receipt number shows a warning and leaves sales without a receipt number. The
       // lookups below still run with the field's text.
       if(StringUtils.isBlank(receiptNoText.getText())) {
           CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("ProductReturnWindow.receiptNo.isEmpty"));
       } else {
           sales.setReceiptNo(receiptNoText.getText());
       }
       
        if (StringUtils.isNotBlank(barCodeText.getText())) {
            product.setBarcode(barCodeText.getText());
        }
        // Restricts the line query to the logged-in employee's business and shop ids.
        sales.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
        sales.setShopId(InformationHelperUtil.getEmployee().getShopId());
        try {
            // getSaleRecord runs on this session, and its result is kept in the sale field for the
            // later confirm and save steps. returnAlready uses its own session; if it reports
            // earlier returns or a failed check, the search ends with the table still empty.
            sale=getSaleRecord(session,receiptNoText.getText());
            boolean salesDetailflag=returnAlready(sale);
            if(!salesDetailflag) {
                return;
            }
            Long constantId = OperateLogType.CONSTANT_ID;     
            map.put("product", product);  
            map.put("sales", sales);  
            map.put("constantId", constantId); 
            // Counts the matching lines first. Only when the count is positive does it set paging
            // to that total and load the lines with a second, identical parameter map.
            int totalCount = saleDetailMapper.selectSaleDetailCount(map);
            if(totalCount>0) {
                tableViewer.initPageItems(totalCount,1);
                Map<String, Object> map2 = new HashMap<String, Object>();
                map2.put("product", product);  
                map2.put("sales", sales);  
                map2.put("constantId", constantId); 
                salesDetailList=saleDetailMapper.selectSaleDetailInfo(map2);
                // After the table is filled, focus goes to it with row 0 selected, so the arrow
                // keys and the double-click dialog act on real rows at once.
                if(salesDetailList != null && salesDetailList.size() != 0){
                    List<String[]> rowList=buildColumnText(salesDetailList); 
                    tableViewer.initItems(rowList);
                    tableViewer.fillTable(tableViewer);
                    tableViewer.getTable().forceFocus();
                    tableViewer.getTable().setSelection(0);
                } else {
                    // The count query found lines but the list query returned none, so an error is
                    // shown and the table stays empty.
                    CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.YES, "错误", PropertiesUtil.getString("ProductReturnWindow.salesDetailList.record"));
                }
            } else {
                tableViewer.initPageItems(totalCount, 1);
            }
        } catch(Exception e) {
            e.printStackTrace();
            CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.YES, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
        } finally {
            if (session != null) {
              session.close();
              session = null;
            }
        }
    }
   
   /**
    * 确认退货数量
    */
   public void openConfirmSaleReturnDialog() {
        // The dialog shows the totals exactly as the two labels currently display them.
        ConfirmSalesReturnDialog confirmSalesReturnDialog = new ConfirmSalesReturnDialog(productsReturnShell);
        confirmSalesReturnDialog.setTotalCount(getTotalCountText().getText());
        confirmSalesReturnDialog.setTotalAmount(getTotalAmountText().getText());
        try { 
        	boolean isStatus = false;
        	// A payment mode of 11 is passed to the dialog as a flag. insertAddInfo checks the
        	// same value to decide whether a negative amount goes to the member card.
        	if(sale != null && sale.getPaymentMode() != null && sale.getPaymentMode() == 11){
        		isStatus = true;
        	}
            if(confirmSalesReturnDialog.open(isStatus)) {
                // The save runs under a busy cursor. Exceptions from insertAddInfo are caught here
                // and shown as a system error instead of leaving the UI event. The shell closes
                // only when logflag shows that a line was saved.
                BusyIndicator.showWhile(display, new Runnable() {   
                    public void run(){
                        try {
                            //保存退货信息
                            insertAddInfo();
                            if (logflag) {
                               productsReturnShell.close();
                            } 
                        }catch (Exception e) {
                            e.printStackTrace();
                            CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.YES, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
                        }
                    }
                });
            } else {
                // Cancelling returns focus to the table and reselects the row last edited in the
                // count dialog.
                tableViewer.getTable().forceFocus();
                tableViewer.getTable().setSelection(index);
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
   }

    /**
     * 选择退货商品
     */
    public void openProductReturnCountDialog() {
        // Works on the first selected row. With nothing selected, it only shows a warning.
        TableItem item[]=tableViewer.getTable().getSelection();
        MTRBSaleDetail product=null;
        if(item==null||item.length==0){
            CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("ProductReturnWindow.checkedDetailIdList.record"));
        }else{
            Long detailId=0L;
            // Reads the id from hidden column 1 and matches it against salesDetailList by
            // equality. The row is also ticked so its id shows up in the checked list used at save
            // time.
            detailId=CommonUtil.stringToLong(item[0].getText(1));
            item[0].setChecked(true);
            index =tableViewer.getTable().indexOf(item[0]);
            for(MTRBSaleDetail detail:salesDetailList){                                     
                if(detail.getSaleDetailId().equals(detailId)){
                    product = detail;  
                    break ;
                }
            }
            detail =product;
            
            // An id that matches no loaded line shows an error before any dialog opens. By then
            // detail has already been set to null.
            if(product == null) { 
                CommonUtil.showWarnMessage(SWT.ICON_ERROR, "错误", PropertiesUtil.getString("ProductReturnWindow.selectedDetail.isEmpty"));
                return;
            }
            ProductReturnCountDialog productReturnCountDialog = new ProductReturnCountDialog(productsReturnShell);
            productReturnCountDialog.setSaleDetail(product);
            
            // A null result means the dialog closed without a count. Every such path returns with
            // saleDetailInfo, sunInfo, detailMap and the totals unchanged.
            String returnCount = productReturnCountDialog.open();
            Integer saleReturnCount=0;
            if(returnCount == null) {
                if("0".equals(productReturnCountDialog.getEnterCount())) {
                    return;
                }
                if (product.getReturnCount() == product.getSaleCount()) {
                    return;
                }
                return;
            } 
            
            // The dialog returns the count as a string of digits. 0 means clear a count chosen
            // earlier for this row.
            int left = Integer.parseInt(returnCount);
            /*取消选择的明细信息，如果已经选择了，再点击退货数量清空，则记录为0*/
            if(left==0){
                item[0].setText(7,"");
                item[0].setText(8,"");
                item[0].setForeground(new Color(display, 0, 0, 0));
                product.setFlag("false");
                detailMap.remove(detailId + "");
            }else{
                item[0].setText(7,String.valueOf(left));
                // The subtotal is the price from column 4 times the count, formatted to two
                // decimals. For example, 9.9 × 2 = 19.8 shows "19.80". A value below 1 such as 0.5
                // formats as ".50", so a leading "0" is added to give "0.50".
                Double d1=Double.parseDouble(item[0].getText(4));
                double multply = d1*left;
                BigDecimal   bb   =   new   BigDecimal(multply);
                DecimalFormat df = new DecimalFormat("########.00");  //设置保留位数  
                String thirdRegion = df.format(bb);
                if(thirdRegion.startsWith("."))
                    thirdRegion = "0" + thirdRegion;
                item[0].setText(8, thirdRegion );
                item[0].setForeground(new Color(display, 40, 200, 80));
                // Green text marks rows with a pending return. Only these rows are logged after a
                // successful save.
                detailMap.put(detailId + "" ,product); // 加入日志记录表,在确定保存后，写操作记录
            }
            
            
            // Stores the count on the loaded line as well, which the operate log text reads later.
            product.setReturnCount(left);
            List<String> list = new ArrayList<String>();          
            // The [count, amount] pair put into sunInfo replaces any earlier pair for this id, so
            // editing a row again changes the total instead of adding to it. For example, price
            // 9.9 and count 2 store ["2","19.8"]. A count of 0 still stores ["0","0.0"], which
            // adds nothing.
            Double amount = product.getSalePrice().doubleValue() * left;
            
            list.add(returnCount);
            list.add(amount+"");
            //在saleDetailInfo中设置 商品的 新的 退货数量
            if (returnCount != null) {
                // saleDetailInfo keeps the same count by id, because getEntity and addSaleDetail
                // read counts from it at save time.
                saleDetailInfo.put(String.valueOf(detailId), returnCount);
            }           
            this.sunInfo.put(detailId,list);
            if(!returnCount.equals("0")){
                item[0].setText(7,returnCount);
            }
            // Recomputes both total labels from every entry in sunInfo.
            getSunText();
        }
    }
            
   /**
    * Saves the checked rows as return rows, updating the member card remotely after them for card
    * sales. It then writes operate logs and may open the cash box. Any exception rolls back the
    * transaction on the session connection and is rethrown to the caller.
    */
   public void insertAddInfo() throws Exception {
       // Stays false unless addSaleDetail writes at least one line. It gates the remote card
       // update, the operate logs and the cash box.
       boolean isSaveSuccess = false;
       // Reads the checked ids again at save time, so rows ticked by the count dialog are
       // included.
       checkedDetailIdList= tableViewer.showIDCheck(1);
       
       String receiptNo = receiptNoText.getText();
      
       String saleCd ="";
       String cashier="";
       
       // The JDBC transaction wraps this session's connection. Any exception below rolls it back,
       // and finally closes it, including on the early returns for warnings.
       SqlSession session= SessionFactoryHolder.getSessionFactory().openSession();         
       TransactionFactory tf = new JdbcTransactionFactory();
       Transaction t = tf.newTransaction(session.getConnection());
       try{
           // With no sale for the receipt number, a warning appears and nothing is written.
           if(sale == null){
               CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("ProductReturnWindow.saleRecord.isEmpty"));
               return;
           }else if(sale.getCardId() == null || sale.getCardId().equals("0")){
               isSaveSuccess = addSaleDetail(session,checkedDetailIdList,0);
           }else {
               // The member service URL is the configured server url followed by "mtbp" and
               // "/hessianMemberService.hessian".
               HessianProxyFactory  factory = new HessianProxyFactory(HessianMemberService.class,PropertiesUtil.getServerInfoValue("mtbp.server.url")+"mtbp"+"/hessianMemberService.hessian");       
               HessianMemberService memberService = (HessianMemberService) factory.create();
               
               bean = new HessianMemberServiceBean();
               bean.setLoginName(InformationHelperUtil.getEmployee().getLoginName());
               bean.setLoginPassword(InformationHelperUtil.getEmployee().getLoginPassword());
               bean.setShopId(InformationHelperUtil.getEmployee().getShopId());
               bean.setCardCode(sale.getCardId());
               bean.setHardSerial(InformationHelperUtil.getHardSerial());
               String json = "";
               String status = "";
               int currentPoint = 0;
               int pointProportion = 0;
               try{
                   // The card info arrives as JSON. An empty string skips every branch, so nothing
                   // is saved. Status "11" is the only status that saves. Statuses "10" and "12"
                   // through "20" show their own warning and return. Any other status saves
                   // nothing.
                   json = memberService.doGetCardInfo(bean);
                   if(json.length()>0){
                       MTRBMember list= JacksonFactory.fromJson(json, MTRBMember.class);
                       status = list.getStatus();
                       if("10".equals(status)){
                           CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("ProductsTellerView.states_10"));
                           return;
                       }else if("11".equals(status)){
                           list.getCustomerName();
                           currentPoint = list.getCurrentPoint();
                           list.getBalance();
                           pointProportion = list.getPointProportion();
                           list.getDiscount();

                           // Points to take back are the returned amount divided by the point
                           // proportion, rounded up to a whole number. For example, 24.80 / 10 =
                           // 2.48 gives 3, so the point change is -3 and a current point of 120
                           // becomes 117. A proportion of 0 makes the division throw, and the
                           // catch below handles it.
                           BigDecimal pointPro = new BigDecimal(pointProportion);
                           BigDecimal payAmount = new BigDecimal(totalAmountText.getText());
                           String usePoint= payAmount.divide(pointPro, 0, BigDecimal.ROUND_UP).toString();  
                           
                           bean.setPoint(-Integer.parseInt(usePoint));
                           // For payment mode 11 the card amount is the negated total, so "24.80"
                           // becomes -24.80. For other modes no amount is sent.
                           if (sale.getPaymentMode() != null && sale.getPaymentMode() == 11) {
                               bean.setAmount(new BigDecimal("-" + totalAmountText.getText()));
                           } else {
                               bean.setAmount(null);
                           }
                           bean.setCurrentPoint(currentPoint-Integer.parseInt(usePoint));
                           bean.setChangeType("5");
                           bean.setReceiptNo(receiptNoText.getText());
                           isSaveSuccess  = addSaleDetail(session,checkedDetailIdList,pointProportion);        
                           // The remote card update happens after the local rows are written, and
                           // only when a row was saved, so a local failure leaves the card
                           // untouched and a remote failure rolls back the local transaction
                           // opened on this session's connection.
                           if (isSaveSuccess) {
                               memberService.doUpdateCardInfo(bean);
                           }
                       }else{
                           if("12".equals(status)){
                               CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("ProductsTellerView.states_12"));
                               return;
                           }else if("13".equals(status)){
                               CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("ProductsTellerView.states_13"));
                               return;
                           }else if("14".equals(status)){
                               CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("ProductsTellerView.states_14"));
                               return;
                           }else if("15".equals(status)){
                               CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("ProductsTellerView.states_15"));
                               return;
                           }else if("16".equals(status)){
                               CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("ProductsTellerView.states_16"));
                               return;
                           }else if("17".equals(status)){
                               CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("ProductsTellerView.states_17"));
                               return;
                           }else if("18".equals(status)){
                               CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("ProductsTellerView.states_18"));
                               return;
                           }else if("19".equals(status)){
                               CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("ProductsTellerView.states_19"));
                               return;
                           }else if("20".equals(status)){
                               CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("ProductsTellerView.states_20"));
                               return;
                           }
                       }
                   }
               }catch(Exception e){
                   CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("ProductsTellerView.errMsg"));
                   throw e;
               }
           }
                
           // Writes one operate log per detailMap entry through the same session. Each entry's
           // text is the product name, "退货", the return count and the unit name.
           if(isSaveSuccess){
               logflag = true;
               CommonService commonService = CommonService.getInstance();
               String unitName="";
               for (Map.Entry<String, MTRBSaleDetail> entry : detailMap.entrySet()) {
                   MTRBSaleDetail saleDetail = (MTRBSaleDetail) entry.getValue();
                   if ( saleDetail.getUnits() != null) {
                       unitName = saleDetail.getUnits().getUnitName();
                   }
                   commonService.insertOperateLog(session,"商品:" + saleDetail.getProductName() + "退货" + saleDetail.getReturnCount() + unitName,
                                                                         OperateLogType.LOG_TYPE_RETURN);
               }
           }
           
           // Reads the hardware setting on every call, even when nothing was saved. The cash box
           // opens only after a save and when moneyBoxUse is "1".
           hardwareSetting = session.getMapper(MTRBHardwareSettingMapper.class)
                   .selectByPrimaryKey();
           if (hardwareSetting != null) {
               cashPortName = hardwareSetting.getMoneyBoxPort();
           }
           //打开钱箱。
           if (isSaveSuccess && hardwareSetting != null && hardwareSetting.getMoneyBoxUse().equals("1")) {
               new CashboxOpen().open(cashPortName);
           }
       }catch(Exception e){
           t.rollback();
           e.printStackTrace();
           throw e;
       }finally{
           t.close();
       }
   }
   
   /**
    * check if this receiptNo is already return
    * @param sale
    * @return boolean
    */
   public Boolean returnAlready(MTRBSale sale) {
       // Counts return lines already recorded for this sale, filtered by the return sale code, on
       // a session of its own.
       final Map<String, Object> map = new HashMap<String, Object>();
       map.put("sales", sale); 
       map.put("saleCd", OperateLogType.SALE_CD_RETURN);
       SqlSession session= SessionFactoryHolder.getSessionFactory().openSession();   
       MTRBSaleDetailMapper saleDetailMapper = session.getMapper(MTRBSaleDetailMapper.class);
       
       int saleReturnCount = 0;

       // A query failure is treated like an earlier return: an error is shown and false is
       // returned, so the search stops.
       try {   
           saleReturnCount = saleDetailMapper.selectAlreadyReturnCount(map);
       } catch (Exception e) {
           e.printStackTrace(); 
           CommonUtil.showWarnMessage(SWT.ICON_ERROR | SWT.YES, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
           return false;
       } finally {
           if (session != null) {
             session.close();
             session = null;
           }
       } 
       // Any existing return line blocks the whole receipt, even if some lines were never
       // returned.
       if (saleReturnCount > 0) {
           CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", PropertiesUtil.getString("ProductReturnWindow.receiptNoReturnAlready"));
           return false;
       }
       return true;
   }
   
   /**
    * Looks up the sale by receipt number within the employee's business and the first shop in the
    * employee's shop list. Query errors are printed and give null, the same as no match. The
    * caller's session is used and is not closed here.
    */
   public  MTRBSale getSaleRecord(SqlSession session,String receiptNo) {
       MTRBSale sale=new MTRBSale();
       sale.setReceiptNo(receiptNo);
       sale.setShopId(((MTRBShop)(InformationHelperUtil.getEmployee().getShopList().get(0))).getShopId());
       sale.setBusinessId(InformationHelperUtil.getEmployee().getBusinessId());
       MTRBSaleMapper saleMapper =session.getMapper(MTRBSaleMapper.class);
       MTRBSale returnSale =null;
       try{
           returnSale=saleMapper.selectBYReceiptno(sale);
       } catch (Exception e) {
         e.printStackTrace();
       } 
       return returnSale;
   }
       
   /**
    * For each checked id, reloads the stored line, builds a return copy through getEntity and,
    * when its count is not 0, inserts it along with a stock entry and an inventory update. Returns
    * false when every id was skipped, including an empty list (0 skipped of 0), and true once any
    * line was written.
    */
   public boolean  addSaleDetail(SqlSession session,List<String> saleDetailIdList ,int pointProportion) {
       int i = 0;
       int skipCount = 0;
       MTRBSaleDetail detail = null;
       MTRBSaleDetailMapper saleDetailMapper =session.getMapper(MTRBSaleDetailMapper.class);
       for(i = 0;i<saleDetailIdList.size(); i++) {
           boolean returnCountEnough = true;
           String saleDetailId = "";
           saleDetailId = saleDetailIdList.get(i);
           // The id is parsed as a Long. A non-numeric id throws, and insertAddInfo rolls back.
           detail= saleDetailMapper.selectByPrimaryKey(new Long(saleDetailId));
           
           detail = getEntity(detail, pointProportion);
           String returnCount = "0";
           if (this.saleDetailInfo.get(saleDetailId) != null) {
               returnCount = this.saleDetailInfo.get(saleDetailId);
           }
           int quantity = Integer.parseInt(returnCount);
           if (quantity != 0) {
               detail.setReturnCount(quantity);
           } else {// 退货数量为0的明细不保存
               returnCountEnough = false;
               skipCount++;
           }
           if (returnCountEnough) {
               saleDetailMapper.insert(detail);
               // Because of short-circuit evaluation, the inventory update is not tried when the
               // stock entry failed. Either failure throws, so insertAddInfo rolls back every line
               // already inserted.
               if (!addInventoryRecord(session, detail) || !updateInventoryCount(session, detail)) {
                   throw new IllegalStateException("inventory update failed: " + detail.getProductId());
               }
           } 
       }  
       if (skipCount == saleDetailIdList.size()) {
           return false;
       }
       return true;
   }
   
   
   /**
    * Records a stock entry for the returned quantity at the line's purchase price, with enter mode
    * 3, stamped with the current user. An insert error is printed and returns false.
    */
   public boolean addInventoryRecord( SqlSession session,MTRBSaleDetail detail) {
       int flag=0;
       MTRBEnterStockMapper enterStockMapper= session.getMapper(MTRBEnterStockMapper.class);  
       MTRBEnterStock inventory= new MTRBEnterStock();
       inventory.setBusinessId(detail.getBusinessId());
       inventory.setShopId(detail.getShopId());
       inventory.setProductId(new Long(detail.getProductId().longValue()));
       inventory.setEnterCount(detail.getReturnCount());
       inventory.setEnterMode(3);
       inventory.setEnterPrice(detail.getEnterPrice());
       inventory.setUpdateTime(new Date());
       inventory.setUpdateUserId(InformationHelperUtil.getEmployee().getUserId());
       inventory.setCreateTime(new Date());
       inventory.setCreateUserId(InformationHelperUtil.getEmployee().getUserId());
       try{
           flag= enterStockMapper.insert(inventory);
       }catch(Exception e) {
           e.printStackTrace();
           return false;
       }
       return true;
   }
   
   /**
    * update inventory number in Inventory 
    * @param detail
    * @return   boolean
    */
   public boolean updateInventoryCount(SqlSession session, MTRBSaleDetail detail) {
       int flag=0;
       // detail here is the return copy from getEntity, whose sale count is negative. Subtracting
       // it therefore raises stock: a count of 50 with 2 returned gives 50 - (-2) = 52.
       Integer returnCount = detail.getSaleCount();  
       MTRBInventory inventory = new MTRBInventory();
       MTRBInventoryMapper inventoryMapper= session.getMapper(MTRBInventoryMapper.class);
       Long productId = detail.getProductId();
       Long shopId =detail.getShopId();
       Long businessId = detail.getBusinessId();
       String delFlag = detail.getDelFlag();
       
       MTRBProduct product=new MTRBProduct();
       product.setShopId(shopId);
       product.setProductId(productId);
       product.setBusinessId(businessId);
       product.setDelFlag(delFlag);
       try{
           // Finds the inventory row by shop, product, business and delete flag. If no row is
           // found, a NullPointerException is caught and false is returned, which makes
           // addSaleDetail throw.
           inventory = inventoryMapper.selectInventoryInfo(product);
           inventory.setInventoryCount(inventory.getInventoryCount()-returnCount);
           inventory.setUpdateTime(new Date());
           inventory.setUpdateUserId(InformationHelperUtil.getEmployee().getUserId());
           flag=inventoryMapper.updateByPrimaryKeySelective(inventory);
       } catch(Exception e) {
           e.printStackTrace(); 
           return false;
       }
       return true;
   }

    /**
     * 设置合计结果
     */
   public void getSunText() {
       // Sums the counts and amounts of every sunInfo entry. Each list holds [count, amount], and
       // the inner loop reads indexes 0 and 1 on every pass, so it gives the same result as one
       // read. For example, {5:["2","19.8"], 7:["1","5.0"]} gives a count of 3 and an amount of
       // "24.80".
       int totalCount = 0;
       float totalAmount = 0;
       int  quantitySun = 0;
       float  amountSun = 0;
       if(sunInfo != null && !sunInfo.isEmpty()){
           for (Map.Entry<Long, List<String>> entry : sunInfo.entrySet()) {
               quantitySun = 0;
               amountSun = 0;
               List<String> value = entry.getValue();
               for (int j = 0; j < value.size(); j++) {
                   // Counts are parsed as float and truncated to int. Amounts add up as float
                   // before they are formatted.
                   quantitySun = (int) Float.parseFloat(value.get(0));
                   amountSun = Float.parseFloat(value.get(1));
               }
               totalCount = totalCount + quantitySun;
               totalAmount =totalAmount + amountSun;
           }
           
           // Uses the same two-decimal format as the subtotal cells. A total below 1, such as 0.5,
           // becomes ".50" and then "0.50".
           String thirdRegion = "0.00";
           DecimalFormat df = new DecimalFormat("########.00");
           thirdRegion = df.format(totalAmount);
           if (thirdRegion.startsWith("."))
               thirdRegion = "0" + thirdRegion;

           
           getTotalCountText().setText(totalCount + "");
           getTotalAmountText().setText(thirdRegion);
       } else {
           getTotalCountText().setText("");
           getTotalAmountText().setText("");
       }
   }
   
   /**
    * Builds a new return line from the stored sale line. It copies the ids, product, prices and
    * discount, stamps the current time and user, and sets the sale code to the return code. The
    * entered count taken from saleDetailInfo sets the quantity, amount and points.
    */
   private MTRBSaleDetail getEntity(MTRBSaleDetail detail,int  pointPro) {
       MTRBSaleDetail saleDetail=new  MTRBSaleDetail();

       saleDetail.setSaleId(detail.getSaleId());//销售ID
       saleDetail.setShopId(detail.getShopId());//店铺ID
       saleDetail.setBusinessId(detail.getBusinessId());//企业ID
       saleDetail.setProductId(detail.getProductId());//商品ID
       saleDetail.setProductName(detail.getProductName());//商品名称
       saleDetail.setEnterPrice(detail.getEnterPrice());//进货单价
       saleDetail.setOriginalPrice(detail.getOriginalPrice());//商品原价格
       saleDetail.setBarcode(detail.getBarcode());//商品条码
       saleDetail.setStoreBarcode(detail.getStoreBarcode());//商品店内码
       saleDetail.setSpecificationId(detail.getSpecificationId());//规格ID
       saleDetail.setUnitId(detail.getUnitId());//单位ID
       saleDetail.setDiscount(detail.getDiscount());//折扣
       saleDetail.setSaleTime(new Date());//销售时间
       saleDetail.setCategoryName(detail.getCategoryName());//大品类名称
       saleDetail.setSaleCd(Integer.valueOf(OperateLogType.SALE_CD_RETURN.toString()));//销售代码
       saleDetail.setSalePrice(detail.getSalePrice());//销售价格
       
       Long saleDetailId = detail.getSaleDetailId();
       // A missing count becomes 0, giving a sale count and an amount of 0; addSaleDetail skips
       // such lines.
       String returnCount = (String) this.saleDetailInfo.get(String.valueOf(saleDetailId));
       Integer saleCount = Integer.valueOf(0);
       if (returnCount != null) {
           saleCount = Integer.valueOf(Integer.parseInt(returnCount));
       }
       // The sale count is negative (2 returned gives -2), while the amount stays positive (2 ×
       // 9.90 = 19.80).
       saleDetail.setSaleCount(-saleCount.intValue());//销售数量
       BigDecimal  returnCountNumber = new  BigDecimal(saleCount.intValue());
       saleDetail.setSaleAmount(returnCountNumber.multiply(detail.getSalePrice()));//销售总金额
       double totalPrice = saleDetail.getSaleAmount().doubleValue();//销售总金额
       // Points are set only for a non-zero proportion. The amount is divided by the proportion at
       // two decimals and the result is truncated: 19.80 / 10 = 1.98 gives 1.
       if(pointPro!=0){
           saleDetail.setSalePoints((int) div(totalPrice, pointPro));
       }
       saleDetail.setCreateTime(new Date());
       saleDetail.setCreateUserId(InformationHelperUtil.getEmployee().getUserId());
       saleDetail.setUpdateTime(new Date());
       saleDetail.setUpdateUserId(InformationHelperUtil.getEmployee().getUserId());

       saleDetail.setDelFlag(detail.getDelFlag());//删除标识
       
       return saleDetail;
   }
   
   public CheckableTablePanel getTableViewer() {
       return tableViewer;
   }

   public void setTableViewer(CheckableTablePanel tableViewer) {
       this.tableViewer = tableViewer;
   }

   public int getIndex() {
       return index;
   }
   
   public Label getTotalCountText() {
       return totalCountText;
   }

   public void setTotalCountText(Label totalCountText) {
       this.totalCountText = totalCountText;
   }

   public Label getTotalAmountText() {
       return totalAmountText;
   }

   public void setTotalAmountText(Label totalAmountText) {
       this.totalAmountText = totalAmountText;
   }
   public Map<Long, List<String>> getSunInfo() {
       return sunInfo;
   }
   public void setSunInfo(Map<Long, List<String>> sunInfo) {
       this.sunInfo = sunInfo;
   }
   /**
    * Divides using DEF_DIV_SCALE decimal places.
    */
   public static double div(double v1, double v2) {
       return div(v1, v2, DEF_DIV_SCALE);
   }


   /**
    * Divides BigDecimals built from the decimal string forms of the doubles, rounding half-up at
    * the given scale. So div(1, 3) = 0.33 and div(2.675, 1) = 2.68. A negative scale throws
    * IllegalArgumentException, and a zero divisor makes BigDecimal throw ArithmeticException.
    */
   public static double div(double v1, double v2, int scale) {
       if (scale < 0) {
           throw new IllegalArgumentException(
                   "The scale must be a positive integer or zero");
       }
       BigDecimal b1 = new BigDecimal(Double.toString(v1));
       BigDecimal b2 = new BigDecimal(Double.toString(v2));
       return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
   } 
   public MTRBSaleDetail getDetail() {
       return detail;
   }
   public void setDetail(MTRBSaleDetail detail) {
       this.detail = detail;
   }
   /**
    * Empties both search fields and the table and drops the loaded lines, so operateReturn warns
    * until a new search. The count maps and the total labels are left as they are.
    */
   public void clear(){
       this.receiptNoText.setText("");
        this.barCodeText.setText("");
        tableViewer.initTableView(tableViewer);
        this.salesDetailList =null;
   } 
}
