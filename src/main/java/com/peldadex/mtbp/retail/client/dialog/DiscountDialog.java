/*
 * Shows a modal discount editor for one sale line and returns the confirmed values as strings. The
 * caller sets totalAmount and, optionally, saleAmount, discountPrice and selectedZk. It then calls
 * open(), which builds the widgets from those fields and blocks in the SWT event loop until the
 * shell closes. While the dialog is open, modifyText keeps the percentage field, the price field
 * and the read-only amount field consistent with each other. OK validates the inputs and sets
 * okExit; cancel or ESC closes the dialog without setting it, so getValues returns null.
 */
package com.peldadex.mtbp.retail.client.dialog;

import com.peldadex.mtbp.retail.client.verify.DecimalVerifyListener;
import com.peldadex.mtbp.retail.client.verify.IntegerVerifyListener;
import com.peldadex.mtbp.retail.client.common.ImageLoader;
import com.peldadex.mtbp.retail.client.common.UiColors;
import com.peldadex.mtbp.retail.client.common.util.CommonUtil;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import com.peldadex.mtbp.retail.client.common.util.ShellListenerHandler;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.widgets.ActionButton;
import com.peldadex.mtbp.retail.client.widgets.ShellTitleBar;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 折扣对话框
 */
public class DiscountDialog extends BaseDialog implements ModifyListener{
    private Display display;
    private Shell shell;
    private ActionButton okButton;
    /** 选中的商品 */
    private MTRBProduct product;
    /** 当前库存数量*/
    private String inventoryCount;
    public TableItem item;
    public int columnCount;
    /** 值*/
    private String[] values;
    /** 折扣率*/
    private Text discountText;
    /**折扣率标签*/
    private Label discountRateLabel;
    /**原价*/
    private Text totalAmountText;
    /**原价标签*/
    private Label totalAmountLabel;
    /**优惠划转金额*/
    private Text discountAmountText;
    /**优惠划转金额标签*/
    private Label discountAmountLabel;
    /**
     * Discount amount, discounted price and rate that getValues returns in that order; modifyText
     * keeps them current and the OK handler overwrites them from the fields.
     */
    private String saleAmountStr;
    private String discountPriceStr;
    private String discountRateStr;
    private Label discountPriceLabel;
    private Text priceText;
    /**勾选后价格*/
    public BigDecimal selectedPrice = BigDecimal.ZERO;
    /**折扣率*/
    public String selectedZk = "";
    /**优惠金额*/
    public String saleAmount;
    /**折后价格*/
    public String discountPrice;
    /**原价*/
    public BigDecimal totalAmount = BigDecimal.ZERO;
    /**
     * Set to true only by the OK path; getValues treats false as cancelled.
     */
    private boolean okExit = false;
    /**
     * Kept as fields so that modifyText can detach and reattach these same listener instances
     * around its own text updates.
     */
    private IntegerVerifyListener discountRateTextListener;
    private DecimalVerifyListener discountPriceTextListener;
    /**
     * 构造函数.
     * 
     * @param parentShell
     *            父shell
     */
    public DiscountDialog(Shell parentShell) {
        super(parentShell);
        // Assumes construction happens on the UI thread; otherwise there is no current display.
        display = Display.getCurrent();
        shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.NO_TRIM);
        shell.setBackground(UiColors.BACKGROUND);
        shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
        shell.setSize(500, 400);
        shell.setText(PropertiesUtil.getString("DiscountDialog.shellText"));
        shell.setImage(ImageLoader.loadImage(InitialDialog.class, "/com/peldadex/mtbp/retail/client/icon/ic-app.png"));
        // Centres the 500x400 shell in the client area, e.g. a client area 1920 pixels wide gives
        // x = (1920 - 500) / 2 = 710.
        shell.setLocation((shell.getDisplay().getClientArea().width - shell.getBounds().width) / 2, (shell.getDisplay()
                .getClientArea().height - shell.getBounds().height) / 2);
        shell.setDefaultButton(okButton);
    }
    
    /**
     * 显示折扣对话框.
     * 
     * @return 确认时返回[0]优惠金额，[1]折后价格，[2]折扣率；否则返回null.
     */
    public String[] open() {
    	// Widgets are created here rather than in the constructor, so fields such as totalAmount
    	// and selectedZk that the caller sets after construction are read at this point.
    	new ShellTitleBar(shell,PropertiesUtil.getString("DiscountDialog.shellText"));
		shell.setText(PropertiesUtil.getString("DiscountDialog.shellText"));
		

		totalAmountLabel = new Label(shell, SWT.NONE);
		totalAmountLabel.setText("原价：");
		totalAmountLabel.setBounds(30, 70, 150, 30);
		totalAmountLabel.setAlignment(SWT.RIGHT);
		totalAmountLabel.setFont(ImageLoader.loadFont("宋体", 20, SWT.NORMAL));
        
        totalAmountText = new Text(shell, SWT.BORDER);
        totalAmountText.setBounds(180, 65, 220, 30);
        totalAmountText.setFont(ImageLoader.loadFont("宋体", 21, SWT.NORMAL));
        // totalAmount is the base of every calculation in modifyText and is shown read-only.
        totalAmountText.setText(totalAmount.toString());
        totalAmountText.setEnabled(false);
        
        discountAmountLabel = new Label(shell, SWT.NONE);
        discountAmountLabel.setText("优惠价：");
        discountAmountLabel.setBounds(30, 120, 150, 30);
        discountAmountLabel.setAlignment(SWT.RIGHT);
        discountAmountLabel.setFont(ImageLoader.loadFont("宋体", 20, SWT.NORMAL));
        
        discountAmountText = new Text(shell, SWT.BORDER);
        discountAmountText.setBounds(180, 115, 220, 30);
        discountAmountText.setFont(ImageLoader.loadFont("宋体", 21, SWT.NORMAL));
        discountAmountText.setEnabled(false);
        // With no preset discount amount, the read-only amount field starts at the full original
        // price.
        if(StringUtils.isBlank(saleAmount)){
            discountAmountText.setText(totalAmount.toString());
        }else{
            discountAmountText.setText(saleAmount);
        }
        
        discountRateLabel = new Label(shell, SWT.NONE);
        discountRateLabel.setText(PropertiesUtil.getString("DiscountDialog.discountRateLabel"));
        discountRateLabel.setBounds(30, 170, 150, 30);
        discountRateLabel.setAlignment(SWT.RIGHT);
        discountRateLabel.setFont(ImageLoader.loadFont("宋体", 20, SWT.NORMAL));
        
        discountText = new Text(shell, SWT.BORDER);
        discountText.setBounds(180, 165, 220, 30);
        // The rate field gets initial focus, and selecting all its text lets typing replace the
        // preset rate.
        discountText.setFocus();
        discountText.setFont(ImageLoader.loadFont("宋体", 21, SWT.NORMAL)); 
        discountText.setText(selectedZk);
        // Three characters allow rates up to "100"; the OK handler checks the numeric range.
        discountText.setTextLimit(3);
        discountText.setSelection(0, discountText.getText().length());
        // Both editable fields share this dialog as their modify listener, and modifyText tells
        // them apart by event.widget.
        discountText.addModifyListener(this);
        discountRateTextListener = new IntegerVerifyListener(1);
        discountText.addVerifyListener(discountRateTextListener);
        

        Label discountRateLabel2 = new Label(shell, SWT.NONE);
        discountRateLabel2.setText("%");
        discountRateLabel2.setBounds(405, 170, 20, 30);
        discountRateLabel2.setAlignment(SWT.LEFT);
        discountRateLabel2.setFont(ImageLoader.loadFont("宋体", 20, SWT.NORMAL));      
     
        discountPriceLabel = new Label(shell, SWT.NONE);
        discountPriceLabel.setText(PropertiesUtil.getString("DiscountDialog.discountPriceLabel"));
        discountPriceLabel.setBounds(30, 220, 150, 30);
        discountPriceLabel.setAlignment(SWT.RIGHT);
        discountPriceLabel.setFont(ImageLoader.loadFont("宋体", 20, SWT.NORMAL));
        
        priceText = new Text(shell, SWT.BORDER); 
        if(StringUtils.isBlank(discountPrice)){
            // An empty preset shows 0.00 in the price field.
            priceText.setText("0.00");
        }else{
            priceText.setText(discountPrice);
        }
        priceText.setTextLimit(8);
        priceText.setBounds(180, 215, 220, 30);
        priceText.setFont(ImageLoader.loadFont("宋体", 21, SWT.NORMAL));
        priceText.setSelection(0, priceText.getText().length());
        priceText.addModifyListener(this);
        
        discountPriceTextListener =  new DecimalVerifyListener(1);
        priceText.addVerifyListener(discountPriceTextListener);

        Label tab_discountAmountLabel = new Label(shell, SWT.NONE);
        tab_discountAmountLabel.setText("[↑、↓]键快速选中折扣率，折扣金额！");
        tab_discountAmountLabel.setBounds(30, 260, 400, 30);
        tab_discountAmountLabel.setAlignment(SWT.RIGHT);
        tab_discountAmountLabel.setFont(ImageLoader.loadFont("宋体", 15, SWT.NORMAL));
        tab_discountAmountLabel.setForeground(new Color(null, 250, 0, 0));
        
        createControlButtons();
        // The shell has no layout, so pack sizes it to enclose the children's bounds, which
        // replaces the 500x400 set in the constructor.
        shell.pack();
        shell.open();
        // Blocks here until the shell is disposed by OK, cancel or ESC, then reports the outcome.
        final Display display = shell.getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        
        return getValues();
    }
    
    
    public static boolean isDouble(String str) { 
        // Matches an optional sign followed by any run of digits and dots, so "12.5" matches, and
        // so do "", "-" and "1.2.3".
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$"); 
        return pattern.matcher(str).matches();        
     } 
    
    /**
     * 按钮区域.
     */
    private void createControlButtons() {
        Composite buttonComposite = new Composite(shell, SWT.NONE);
        buttonComposite.setBounds(80, 260, 400, 100);
        okButton = new ActionButton(buttonComposite, "define");
        okButton.setBounds(30, 40, 71, 31);
        // Any exception from the OK logic, such as a NumberFormatException from the rate or price
        // text, is printed and the dialog stays open.
        okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				try {
					okButtonListen();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

        ActionButton cancleButton = new ActionButton(buttonComposite, "cancle");
        cancleButton.setBounds(200, 40, 71, 31);
        cancleButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
            	// Clearing selectedZk and selectedPrice makes getValues return null even if okExit
            	// were true.
            	inventoryCount = null; 
            	selectedPrice =null;
            	selectedZk = null;
                shell.close();
            }
        });
        shell.setDefaultButton(okButton);
        
        // Because pack sizes the shell to its children, this 1x5 label extends the shell's bottom
        // edge to y 365, just below the button area.
        Label label= new Label(shell, SWT.NONE);
        label.setBounds(30, 360, 1, 5);
        
        // 快捷键监听
        ShellListenerHandler.addListener(SWT.KeyDown, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // ESC takes the same path as the cancel button, so the result is null.
                if (event.keyCode == SWT.ESC) {
                	inventoryCount = null; 
                    selectedPrice =null;
                	selectedZk = null;
                    shell.close();
                } else if (event.keyCode == SWT.ARROW_UP) {
                	if(discountText.isFocusControl()){
                		priceText.setFocus();
                    	priceText.setSelection(0, priceText.getText().length());
                	}else{
                		
                   	 discountText.setFocus();
                	 discountText.setSelection(0, discountText.getText().length());
                	}
                } else if (event.keyCode == SWT.ARROW_DOWN) {
                	if(discountText.isFocusControl()){
                		priceText.setFocus();
                    	priceText.setSelection(0, priceText.getText().length());
                	}else{
                		
                   	 discountText.setFocus();
                	 discountText.setSelection(0, discountText.getText().length());
                	}
                }
            }
        }, new Control[]{shell});

    }
    
    /**
     * 确定按钮监听.
     * 
     */
    private void okButtonListen() throws Exception {
            // Blankness is checked on trimmed text, but the values parsed below come from the raw
            // field text.
            String discount = StringUtils.trimToEmpty(discountText.getText());
            String price = StringUtils.trimToEmpty(priceText.getText());
            if (StringUtils.isBlank(discount)) {
                CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", "折扣率的值必须大于0小于等于100的数字");
                discountText.setFocus();
                discountText.setSelection(0, discountText.getText().length());

            } else if (StringUtils.isBlank(price)) {
                CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", "折扣金额的值必须大于0小于原价金额的值");
                priceText.setFocus();
                priceText.setSelection(0, priceText.getText().length());

            } else {
            	// Text that is not an integer throws here, and the exception reaches the button
            	// listener's catch.
            	Integer discount1 =  Integer.parseInt(discountText.getText());
            	 
            	// Rates of 0, below 0 or above 100 show a warning, refocus the rate field and
            	// return without closing, so valid rates are 1 to 100.
            	if(discount1 > 100 || discount1 <=0){
            		 if (discount1 == 100) {
            			 
            			 priceText.setText(product.getProductPrice().getLatestSalePrice() + "");
            		 }else if(discount1 == 0) {
            			 CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", "折扣率的值必须大于0小于等于100的数字");
            			 discountText.setFocus();
            			 discountText.setSelection(0, discountText.getText().length());
            			 return;
            		 }else if (discount1 > 100){
            			 CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", "折扣率的值必须大于0小于等于100的数字");
            			 discountText.setFocus();
            			 discountText.setSelection(0, discountText.getText().length());
            			 return;
            		 } else if (discount1 < 0) {
            			 CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", "折扣率的值必须大于0小于等于100的数字");
            			 discountText.setFocus();
            			 discountText.setSelection(0, discountText.getText().length());
            			 return;
            		 }
            	}
            	
            	// The price field's text is parsed as the confirmed price, so a non-numeric price
            	// also propagates an exception and keeps the dialog open.
            	selectedPrice = new BigDecimal(priceText.getText());
                selectedZk = discountText.getText();
                // The returned strings are read from the fields at this moment, so they match what
                // the user sees even if modifyText was interrupted.
                saleAmountStr = discountAmountText.getText();
                discountPriceStr = priceText.getText();
                discountRateStr = discountText.getText();
            	okExit = true;
               
               // Closing disposes the shell, which ends the loop in open() so that it returns
               // getValues().
               shell.close();
           }
    }
    public MTRBProduct getProduct() {
        return product;
    }

    public void setProduct(MTRBProduct product) {
        this.product = product;
    }

    /**
     * InventoryCount
     * @param inventoryCount the inventoryCount to set
     */
    public void setInventoryCount(String inventoryCount) {
        this.inventoryCount = inventoryCount;
    }

    /**
     * Getter method for inventoryCount.
     * 
     * @return the inventoryCount
     */
    
    public String getInventoryCount() {
        return inventoryCount;
    }

    /**
     * 确认时返回优惠金额、折后价格和折扣率，否则返回null.
     */
    public String[] getValues() {
        // Returns null unless OK set okExit and neither cancel nor ESC cleared the selected
        // values.
        if(!okExit || selectedZk == null || selectedPrice == null) {
            return null;
        }
    	// Joins the three strings and splits on commas, e.g. "20.00,60.00,25" becomes {"20.00",
    	// "60.00", "25"}.
    	String tmp = saleAmountStr +
				   ","+
				   discountPriceStr +
				   ","+
				   discountRateStr;
    	return tmp.split(",");
    }

    /**
     * Setter method for values.
     * 
     * @param values
     *            the values to set
     */
    
    public void setValues(String[] values) {
        this.values = values;
    }

	@Override
    public void modifyText(ModifyEvent event) {
		// All four listeners are removed before this handler writes into the other field.
		// Otherwise each setText would fire modifyText again and ping-pong between the two fields,
		// and the verify listeners would also see these programmatic updates.
		discountText.removeVerifyListener(discountRateTextListener);
        discountText.removeModifyListener(this);
        priceText.removeModifyListener(this);
        priceText.removeVerifyListener(discountPriceTextListener);
		Text widget = (Text) event.widget;
		try {
			if (widget == discountText) {
				// An emptied field leaves the other fields unchanged; the listeners are reattached
				// before returning, as on every exit path.
				if (StringUtils.isBlank(widget.getText())) {
					discountText.addVerifyListener(discountRateTextListener);
					discountText.addModifyListener(this);
					priceText.addModifyListener(this);
					priceText.addVerifyListener(discountPriceTextListener);
					return;
				} else {
					BigDecimal dis = new BigDecimal(widget.getText());
                    // The entered rate is the share taken off the original price. With totalAmount
                    // 80.00 and a rate of 25, 25/100 × 80.00 = 20.00 after rounding to two places
                    // half-up. Dividing by 100 always terminates, so divide needs no scale here.
                    BigDecimal dis2 = new BigDecimal(dis.divide(new BigDecimal(100)).multiply(totalAmount).toString()).setScale(2, BigDecimal.ROUND_HALF_UP);
					// The price becomes original minus discount, e.g. 80.00 - 20.00 = 60.00, and
					// the amount field shows 20.00.
					priceText.setText(totalAmount.subtract(dis2).toString());
					discountAmountText.setText(dis2.toString());
					saleAmountStr = dis2.toString();
					
					discountPriceStr = (totalAmount.subtract(dis2)).toString();
					discountRateStr = widget.getText();
				}
				
			} else {
				
				if (StringUtils.isBlank(widget.getText())) {
					discountText.addVerifyListener(discountRateTextListener);
					discountText.addModifyListener(this);
					priceText.addModifyListener(this);
					priceText.addVerifyListener(discountPriceTextListener);
					return;
				} else {
					BigDecimal p = new BigDecimal(widget.getText());
					// Only a price strictly below the original is converted back to a rate.
					if (totalAmount.compareTo(p) > 0) {
						// The rate is the share off rounded to two places and truncated to an
						// integer, e.g. a total of 3.00 and a price of 2.00 give 1/3 = 0.33, times
						// 100 = 33.00, so the rate is 33.
						discountText.setText(totalAmount
								.subtract(p)
								.divide(totalAmount, 2, BigDecimal.ROUND_HALF_UP)
								.multiply(new BigDecimal(100)).intValue() + "");
						saleAmountStr = totalAmount
								.subtract(p).toString();
						
						discountAmountText.setText(saleAmountStr);
						
						discountPriceStr = widget.getText();
						discountRateStr = discountText.getText();
					} else {
						// A price equal to or above the original is cleared, and a warning is
						// shown. Because the listeners are still detached, clearing the field does
						// not re-enter this handler.
						widget.setText("");
						CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", "折扣金额必须小于原价！");
						discountText.addVerifyListener(discountRateTextListener);
						discountText.addModifyListener(this);
						priceText.addModifyListener(this);
						priceText.addVerifyListener(discountPriceTextListener);
						return ;
					}
				}
			}
		} catch (NumberFormatException e) {
			// Unparseable text is cleared and a warning is shown; the listeners are restored
			// before returning.
			widget.setText("");
			CommonUtil.showWarnMessage(SWT.ICON_WARNING | SWT.YES, "警告", "请输入正确的金额！");
			discountText.addVerifyListener(discountRateTextListener);
            discountText.addModifyListener(this);
            priceText.addModifyListener(this);
            priceText.addVerifyListener(discountPriceTextListener);
			return;
		}
		// Normal exit: all four listeners are reattached so that the next user edit is handled and
		// verified again.
		discountText.addVerifyListener(discountRateTextListener);
        priceText.addVerifyListener(discountPriceTextListener);
        discountText.addModifyListener(this);
        priceText.addModifyListener(this);
		
	}
}
