/*
 * Formats a sales receipt from a ReceiptStyleBean and sends it either to a named printer through
 * MTPrinter or straight to a serial port, then opens the cash drawer when that is enabled. The
 * entry method first reads the business's receipt style and the hardware setting in one
 * short-lived MyBatis session. It then picks one of three layouts by the style's template id, and
 * one of two outputs by the configured port name. The port, stream and setting objects live in
 * static fields, so every instance and every call shares them; closeReceiptPort resets the port
 * field after each print attempt. Port and I/O failures during printing are shown as warning
 * dialogs rather than thrown to the caller.
 */
package com.peldadex.mtbp.retail.client.common.util;

import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBHardwareSettingMapper;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBReceiptStyleMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBHardwareSetting;
import com.peldadex.mtbp.retail.client.dao.model.MTRBReceiptStyle;
import com.peldadex.mtbp.retail.client.dao.model.ReceiotItemsBean;
import com.peldadex.mtbp.retail.client.dao.model.ReceiptStyleBean;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.apache.ibatis.session.SqlSession;

public class PrintReceipt {

	/**
	 * These fields are static, so every instance shares them and they keep the values left by the
	 * most recent call.
	 */
	static	String cachedText = null;
	/**
	 * Set from the hardware setting on each call. The value USB sends the text to
	 * receiptPrinterName through MTPrinter; any other value is used as a serial port name.
	 */
	static String receiptPortName = null;
	static String receiptPrinterName = null;
	/**
	 * Passed to CashboxOpen after the print step when the cash drawer is enabled.
	 */
	static String moneyBoxPort = null;
	static PrintWriter printWriter;
	static SqlSession sqlSession = null;
	/**
	 * Loaded fresh at the start of each call and left in place afterwards.
	 */
	static MTRBReceiptStyle receiptStyle = null;
	static MTRBHardwareSetting hardwareSetting = null;
	static  CommPortIdentifier portIdentifier;
	static  SerialPort serialPort;
	/**
	 * Non-null only while a serial receipt is being written; closeReceiptPort closes it and sets
	 * it back to null.
	 */
	static  CommPort commPort;
	static  OutputStream outputStream;
	static	String emptyString = "";

	/**
	 * Closes the serial port opened for a receipt, if there is one, and clears the field so a
	 * second call does nothing. On the USB path commPort stays null, so there this is a no-op.
	 */
	private static void closeReceiptPort() {
		if (commPort != null) {
			commPort.close();
			commPort = null;
		}
	}

	
	/**
	 * Looks up the style and the hardware setting, prints the receipt in the layout chosen by the
	 * template id, then opens the cash drawer when enabled. The current employee supplies both the
	 * business id for the style lookup and the login name that templates 1 and 3 print as cashier.
	 */
	public void PrintReceipt(final ReceiptStyleBean receiptStyleBean) throws IOException, PortInUseException {
		sqlSession = SessionFactoryHolder.getSqlSessionFactory().openSession();
		receiptStyle = sqlSession.getMapper(MTRBReceiptStyleMapper.class).selectByPrimaryKey(InformationHelperUtil.getEmployee().getBusinessId());
		String userName = InformationHelperUtil.getEmployee().getLoginName();
		// Takes no key, so the same hardware setting is read whichever employee is logged in.
		hardwareSetting = sqlSession.getMapper(MTRBHardwareSettingMapper.class).selectByPrimaryKey();
		// The session is closed right after the two lookups and before any printing, so the
		// database connection is not held during the port I/O.
		sqlSession.close();
		// Without a hardware setting nothing is printed and the drawer is not opened; the final
		// else shows the warning instead.
		if (hardwareSetting != null) {
			receiptPortName = hardwareSetting.getReceiptPrintPort();
			moneyBoxPort = hardwareSetting.getMoneyBoxPort();
			receiptPrinterName = hardwareSetting.getReceiptPrintName();
			// A missing receipt style for the business also stops both the printing and the cash
			// drawer.
			if(null != receiptStyle) {
				// Only the exact text 1 enables printing, and the value must not be null or equals
				// throws. When printing is off, the drawer check below still runs.
				if (hardwareSetting.getReceiptPrintUse().equals("1")) {
					// Templates 1, 2 and 3 are tested in separate ifs. Any other id prints nothing
					// but still reaches the cash drawer step.
					int id = receiptStyle.getTemplateId();
					// Template 2 puts the member card number and the total and current points
					// above the item list, and does not show the cashier.
					if (id == 2) {
						try {
							// The literal is on the left so that a null port name skips this
							// branch instead of throwing.
							if ("USB".equals(receiptPortName)) {
								// Builds the whole receipt in memory for the system printer,
								// whereas the serial branch writes it line by line.
								StringBuffer content = new StringBuffer();
								content.append("     \n");
								content.append("       "+receiptStyle.getReceiptTitle()+"\n");
								content.append("-------------------------------\n");
								content.append("单号："+receiptStyleBean.getSerialNumber()+"\n");
								// Formats the sale date with seconds, in 24-hour time.
								content.append("日期："+CommonUtil.getDateTime(receiptStyleBean.getDate(),"yyyy-MM-dd HH:mm:ss")+"\n");
								content.append("会员卡号："+receiptStyleBean.getCardno()+"\n");
								content.append("总积分："+receiptStyleBean.getCredits()+"\n");
								content.append("本次积分："+receiptStyleBean.getTheIntegeral()+"\n");
								content.append("===============================\n");
								content.append("品名    货号    数量*单价  金额\n");
								content.append("-------------------------------\n");
								// getItems must return a non-null ArrayList, or this line throws.
								// An empty list leaves only the column header, with no item rows.
								ArrayList<ReceiotItemsBean> receiotItemsBeans = (ArrayList<ReceiotItemsBean>) receiptStyleBean.getItems();
								if (receiotItemsBeans.size() > 0) {
									for (int i = 0; i < receiotItemsBeans.size(); i++) {
										ReceiotItemsBean rb = receiotItemsBeans.get(i);
										content.append(rb.getProductName()+"\n");
										// Each item takes two lines: the name, then barcode,
										// quantity*price and subtotal. If the getters give 690123,
										// 2, 3.5 and 7.0, the second line reads " 690123  2*3.5
										// 7.0".
										content.append(" " + rb.getBarCode() + "  " + rb.getNumber() + "*" + rb.getUnitPrice() + "  " + rb.getSubtotal() + "\n");
									}
								}
								content.append("-------------------------------\n");
								// Subtotal and discount share one line, as do the amount paid and
								// the change; the amount due has a line of its own.
								content.append("小计: " + receiptStyleBean.getXiaoReceived() + 
													" 优惠: " + receiptStyleBean.getPrefernetialPrice() + "\n");
								content.append("应收: " + receiptStyleBean.getAmountReceived() + "\n");
								content.append("实收: " + receiptStyleBean.getReceived() + 
													" 找零: " + receiptStyleBean.getChange() + "\n");
								content.append("-------------------------------\n");
								content.append("       "+receiptStyle.getBottomWelcomeWords()+"\n");
								content.append("     \n");
								content.append("     \n");
								// Hands the text and the configured printer name to MTPrinter; no
								// serial port is opened on this path.
								MTPrinter printer = new MTPrinter();
								printer.doPrint(content.toString(), receiptPrinterName);
							} else {
								// Looks the port up by name, which throws NoSuchPortException if
								// it is unknown. It then opens the port, waiting up to 2000 ms for
								// another owner to release it before throwing PortInUseException.
								portIdentifier = CommPortIdentifier.getPortIdentifier(receiptPortName);
								commPort = portIdentifier.open(receiptPortName, 2000);
								outputStream = commPort.getOutputStream();
								OutputStreamWriter writer;
								// Encodes the text as GBK, so the Chinese labels reach the serial
								// printer as GBK bytes.
								writer = new OutputStreamWriter(outputStream, "GBK");
								writer.write("     \n");
								writer.write("       "+receiptStyle.getReceiptTitle()+"\n");
								writer.write("-------------------------------\n");
								writer.write("单号："+receiptStyleBean.getSerialNumber()+"\n");
								writer.write("日期："+CommonUtil.getDateTime(receiptStyleBean.getDate(),"yyyy-MM-dd HH:mm:ss")+"\n");
								writer.write("会员卡号："+receiptStyleBean.getCardno()+"\n");
								writer.write("总积分："+receiptStyleBean.getCredits()+"\n");
								writer.write("本次积分："+receiptStyleBean.getTheIntegeral()+"\n");
								writer.write("===============================\n");
								writer.write("品名    货号    数量*单价  金额\n");
								writer.write("-------------------------------\n");
								ArrayList<ReceiotItemsBean> receiotItemsBeans = (ArrayList<ReceiotItemsBean>) receiptStyleBean.getItems();
								if (receiotItemsBeans.size() > 0) {
									for (int i = 0; i < receiotItemsBeans.size(); i++) {
										ReceiotItemsBean rb = receiotItemsBeans.get(i);
										writer.write(rb.getProductName()+"\n");
										writer.write(" " + rb.getBarCode() + "  " +rb.getNumber()+ "*" + rb.getUnitPrice()+"  "+rb.getSubtotal() + "\n");
									}
								}
								writer.write("-------------------------------\n");
								writer.write("小计: " + receiptStyleBean.getXiaoReceived()+ 
													" 优惠: " + receiptStyleBean.getPrefernetialPrice() + "\n");
								writer.write("应收: " + receiptStyleBean.getAmountReceived() + "\n");
								writer.write("实收: " + receiptStyleBean.getReceived() + 
												    " 找零: " + receiptStyleBean.getChange() + "\n");
								writer.write("-------------------------------\n");
								writer.write("       "+receiptStyle.getBottomWelcomeWords()+"\n");
								writer.write("     \n");
								writer.write("     \n");
								// Flush before closing so the buffered text reaches the port. The
								// finally below closes the port last so the next receipt or another
								// program can open it.
								writer.flush();
								writer.close();
								outputStream.close();
							}
						} catch (NoSuchPortException e1) {
							CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("ProductsPrint.NoSuchPort"));
						} catch (PortInUseException e) {
							CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("ProductsPrint.PortInUse"));
						} catch (IOException e) {
							CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("ProductsPrint.IOException"));
						} finally {
							// Runs on success and on failure alike, so the port is released even
							// if writing stopped halfway.
							closeReceiptPort();
						}
					} 
					// Template 1 shows the cashier's login name next to the order number and has
					// no member or points lines.
					if (id == 1) {
						try {
							if ("USB".equals(receiptPortName)) {
								StringBuffer content = new StringBuffer();
								content.append("     \n");
								content.append("       "+receiptStyle.getReceiptTitle()+"\n");
								content.append("-------------------------------\n");
								content.append("日期:"+CommonUtil.getDateTime(receiptStyleBean.getDate(),"yyyy-MM-dd HH:mm:ss")+"\n");
								content.append("单号:"+receiptStyleBean.getSerialNumber()+" 收银员:"+userName+"\n");
								content.append("===============================\n");
								content.append("品名    货号   数量*单价  金额\n");
								content.append("-------------------------------\n");
								ArrayList<ReceiotItemsBean> receiotItemsBeans = (ArrayList<ReceiotItemsBean>) receiptStyleBean.getItems();
								if (receiotItemsBeans.size() > 0) {
									for (int i = 0; i < receiotItemsBeans.size(); i++) {
										ReceiotItemsBean rb = receiotItemsBeans.get(i);
										content.append(rb.getProductName()+"\n");
										content.append(" " + rb.getBarCode() + "  " + rb.getNumber() + "*" + rb.getUnitPrice() + "  " + rb.getSubtotal() + "\n");
									}
								}
								content.append("-------------------------------\n");
								content.append("小计: " + receiptStyleBean.getXiaoReceived() + 
													" 优惠: " + receiptStyleBean.getPrefernetialPrice() + "\n");
								content.append("应收: " + receiptStyleBean.getAmountReceived() + "\n");
								content.append("实收: " + receiptStyleBean.getReceived() + 
													" 找零: " + receiptStyleBean.getChange() + "\n");
								content.append("-------------------------------\n");
								content.append("       "+receiptStyle.getBottomWelcomeWords()+"\n");
								content.append("     \n");
								content.append("     \n");
								MTPrinter printer = new MTPrinter();
								printer.doPrint(content.toString(), receiptPrinterName);
								
							} else {
								portIdentifier = CommPortIdentifier.getPortIdentifier(receiptPortName);
								commPort = portIdentifier.open(receiptPortName, 2000);
								outputStream = commPort.getOutputStream();
								OutputStreamWriter writer;
								writer = new OutputStreamWriter(outputStream, "GBK");
								writer.write("     \n");
								writer.write("       "+receiptStyle.getReceiptTitle()+"\n");
								writer.write("-------------------------------\n");
								writer.write("日期:"+CommonUtil.getDateTime(receiptStyleBean.getDate(),"yyyy-MM-dd HH:mm:ss")+"\n");
								writer.write("单号:"+receiptStyleBean.getSerialNumber()+" 收银员:"+userName+"\n");
								writer.write("===============================\n");
								writer.write("品名    货号   数量*单价  金额\n");
								writer.write("-------------------------------\n");
								ArrayList<ReceiotItemsBean> receiotItemsBeans = (ArrayList<ReceiotItemsBean>) receiptStyleBean.getItems();
								if (receiotItemsBeans.size() > 0) {
									for (int i = 0; i < receiotItemsBeans.size(); i++) {
										ReceiotItemsBean rb = receiotItemsBeans.get(i);
										writer.write(rb.getProductName()+"\n");
										writer.write(" " + rb.getBarCode() + "  " +rb.getNumber()+ "*" + rb.getUnitPrice()+"  "+rb.getSubtotal() + "\n");
									}
								}
								writer.write("-------------------------------\n");
								writer.write("小计: " + receiptStyleBean.getXiaoReceived() + 
													" 优惠: " + receiptStyleBean.getPrefernetialPrice() + "\n");
							    writer.write("应收: " + receiptStyleBean.getAmountReceived() + "\n");
							    writer.write("实收: " + receiptStyleBean.getReceived() + 
												    " 找零: " + receiptStyleBean.getChange() + "\n");
								writer.write("-------------------------------\n");
								writer.write("       "+receiptStyle.getBottomWelcomeWords()+"\n");
								writer.write("     \n");
								writer.write("     \n");
								
								writer.flush();
								writer.close();
								outputStream.close();
							}
						} catch (NoSuchPortException e1) {
							CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("ProductsPrint.NoSuchPort"));
						} catch (PortInUseException e) {
							CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("ProductsPrint.PortInUse"));
						} catch (IOException e) {
							CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("ProductsPrint.IOException"));
						} finally {
							closeReceiptPort();
						}
					} if (id ==3 ) {
						try {
							if ("USB".equals(receiptPortName)) {
								StringBuffer content = new StringBuffer();
								content.append("     \n");
								content.append("       "+receiptStyle.getReceiptTitle()+"\n");
								content.append("-------------------------------\n");
								content.append("日期:"+CommonUtil.getDateTime(receiptStyleBean.getDate(),"yyyy-MM-dd HH:mm:ss")+"\n");
								content.append("单号:"+receiptStyleBean.getSerialNumber()+" 收银员:"+userName+"\n");
								content.append("===============================\n");
								content.append("品名    货号   数量*单价  金额\n");
								content.append("-------------------------------\n");
								ArrayList<ReceiotItemsBean> receiotItemsBeans = (ArrayList<ReceiotItemsBean>) receiptStyleBean.getItems();
								if (receiotItemsBeans.size() > 0) {
									for (int i = 0; i < receiotItemsBeans.size(); i++) {
										ReceiotItemsBean rb = receiotItemsBeans.get(i);
										content.append(rb.getProductName()+"\n");
										content.append(" " + rb.getBarCode() + "  " + rb.getNumber() + "*" + rb.getUnitPrice() + "  " + rb.getSubtotal() + "\n");
									}
								}
								// The dividers in this template are one character longer than in
								// the other two.
								content.append("--------------------------------\n");
								content.append("优惠名: " + receiptStyleBean.getPrefernetialName() + 
													" 优惠: " + receiptStyleBean.getPrefernetialPrice() + "\n");
								content.append("购买件数: " + receiptStyleBean.getTotlePackage() + 
													" 应付: " + receiptStyleBean.getAmountReceived() + "\n");
								content.append("实收金额: " + receiptStyleBean.getReceived() + " 找零: " + receiptStyleBean.getChange() + "\n");
								content.append("--------------------------------\n");
								content.append("会员卡号: " + receiptStyleBean.getCardno() + "\n");
								content.append("本次积分: " + receiptStyleBean.getTheIntegeral() + "\n");
								content.append("往日积分: " + receiptStyleBean.getPointHistory() +"\n");
								content.append("总积分: " + receiptStyleBean.getCredits() +"\n");
								content.append("--------------------------------\n");
								content.append("       "+receiptStyle.getBottomWelcomeWords()+"\n");
								content.append("     \n");
								content.append("     \n");
								MTPrinter printer = new MTPrinter();
								printer.doPrint(content.toString(), receiptPrinterName);
							} else {
								// Same serial path as in the other templates; only the text
								// written differs.
								portIdentifier = CommPortIdentifier.getPortIdentifier(receiptPortName);
								commPort = portIdentifier.open(receiptPortName, 2000);
								outputStream = commPort.getOutputStream();
								OutputStreamWriter writer;
								writer = new OutputStreamWriter(outputStream, "GBK");
								writer.write("     \n");
								writer.write("       "+receiptStyle.getReceiptTitle()+"\n");
								writer.write("-------------------------------\n");
								writer.write("日期:"+CommonUtil.getDateTime(receiptStyleBean.getDate(),"yyyy-MM-dd HH:mm:ss")+"\n");
								writer.write("单号:"+receiptStyleBean.getSerialNumber()+" 收银员:"+userName+"\n");
								writer.write("===============================\n");
								writer.write("品名    货号   数量*单价  金额\n");
								writer.write("-------------------------------\n");
								ArrayList<ReceiotItemsBean> receiotItemsBeans = (ArrayList<ReceiotItemsBean>) receiptStyleBean.getItems();
								if (receiotItemsBeans.size() > 0) {
									for (int i = 0; i < receiotItemsBeans.size(); i++) {
										ReceiotItemsBean rb = receiotItemsBeans.get(i);
										writer.write(rb.getProductName()+"\n");
										writer.write(" " + rb.getBarCode() + "  " +rb.getNumber()+ "*" + rb.getUnitPrice()+"  "+rb.getSubtotal() + "\n");
									}
								}
								writer.write("--------------------------------\n");
								writer.write("优惠名: " + receiptStyleBean.getPrefernetialName()+ 
													" 优惠: " + receiptStyleBean.getPrefernetialPrice() + "\n");
								writer.write("购买件数: " + receiptStyleBean.getTotlePackage() + 
													" 应付: " + receiptStyleBean.getAmountReceived() + "\n");					
								writer.write("实收金额: " + receiptStyleBean.getReceived() + 
													" 找零: " + receiptStyleBean.getChange() + "\n");
								writer.write("--------------------------------\n");
								writer.write("会员卡号: " + receiptStyleBean.getCardno() + "\n");
								writer.write("本次积分: " + receiptStyleBean.getTheIntegeral() + "\n");
								writer.write("往日积分: " + receiptStyleBean.getPointHistory() +"\n");
								writer.write("总积分: " + receiptStyleBean.getCredits() +"\n");
								writer.write("--------------------------------\n");
								writer.write("       "+receiptStyle.getBottomWelcomeWords()+"\n");
								writer.write("     \n");
								writer.write("     \n");
								writer.flush();
								writer.close();
								outputStream.close();
							}
						} catch (NoSuchPortException e1) {
							CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("ProductsPrint.NoSuchPort"));
						} catch (PortInUseException e) {
							CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("ProductsPrint.PortInUse"));
						} catch (IOException e) {
							CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("ProductsPrint.IOException"));
						} finally {
							closeReceiptPort();
						}
					}
				}
				// Runs after any print attempt, successful or not, as long as a receipt style
				// exists. The drawer is opened through CashboxOpen on its own configured port.
				if (hardwareSetting.getMoneyBoxUse().equals("1")) {
					CashboxOpen MoneyBoxOpen = new CashboxOpen();
					MoneyBoxOpen.open(moneyBoxPort);
				}
			} else {
				// Shown when the business has no receipt style row.
				CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.receiptstyle.isEmpty"));
			}
		} else {
			CommonUtil.showWarnMessage(65, "错误", "没有设置打印端口值,请设置....");
		}
		
	}
	
}
