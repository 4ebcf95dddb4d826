/*
 * Drives a serial-port device through RXTX. Each call opens the named port with a 2000 ms wait,
 * writes to it, then closes the writer, the stream and the port. testPrint sends a configured
 * welcome line encoded as GBK, and open sends a fixed five-byte command to the cash drawer. Both
 * methods store the port handle and stream in shared static fields, and report port errors as
 * warning dialogs instead of throwing them.
 */
package com.peldadex.mtbp.retail.client.common.util;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class CashboxOpen {

    static CommPortIdentifier portIdentifier;
    static CommPort port;
    static OutputStream outputStream;

    /**
     * 向指定串口打印欢迎语,用于测试打印机
     */

    public void testPrint(String com) throws IOException {
        OutputStreamWriter output = null;
        try {
            // open takes an owner name and a timeout in milliseconds, and it fails with
            // PortInUseException if the port is held elsewhere.
            port = CommPortIdentifier.getPortIdentifier(com).open(com, 2000);

            outputStream = port.getOutputStream();

            output = new OutputStreamWriter(outputStream, "GBK");
            output.write(PropertiesUtil.getString("mtbp.client.printWelcome"));
            output.write("\n");

            // Flushing pushes the encoded text out before the writer, the stream and the port are
            // closed in that order.
            output.flush();
            output.close();
            outputStream.close();
            port.close();
        } catch (NoSuchPortException e) {
            CommonUtil.showWarnMessage(65, "错误", "端口不存在!");

        } catch (PortInUseException e) {

            CommonUtil.showWarnMessage(65, "错误", "端口已经被占用!");

        } catch (IOException e) {
            // After a write or encoding failure, the port opened above is closed before the error
            // is reported.
            port.close();
            CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));
            e.printStackTrace();
        }
    }

    public void open(String com) throws IOException {
        OutputStreamWriter output = null;
        try {
            port = CommPortIdentifier.getPortIdentifier(com).open(com, 2000);

            outputStream = port.getOutputStream();

            output = new OutputStreamWriter(outputStream, "GBK");

            // 钱箱开启指令 (ESC p)
            byte[] hex = new byte[5];
            hex[0] = (byte) 27;
            hex[1] = (byte) 112;
            hex[2] = (byte) 48;
            hex[3] = (byte) 20;
            hex[4] = (byte) 25;

            // The command bytes go straight to the raw stream, bypassing the GBK writer, so no
            // character encoding touches them.
            outputStream.write(hex);

            // The writer has nothing buffered here, and closing it also closes the underlying
            // stream.
            output.flush();
            output.close();

            outputStream.close();
            port.close();
        } catch (NoSuchPortException e) {

            CommonUtil.showWarnMessage(65, "错误", "钱箱端口设置有误!");

        } catch (PortInUseException e) {

            CommonUtil.showWarnMessage(65, "错误", "端口已经被占用!");

        } catch (IOException e) {

            port.close();
            CommonUtil.showWarnMessage(65, "错误", PropertiesUtil.getString("mtbp.client.syserror"));

            e.printStackTrace();
        }
    }
}
