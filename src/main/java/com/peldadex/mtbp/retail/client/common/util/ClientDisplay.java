/*
 * Sends a number to a customer display over a serial port. The four-argument output reads the
 * hardware setting and, only when the display is enabled, passes the configured port to the
 * five-argument output. That method opens the port, sets the line parameters, writes one command
 * string and closes the port again.
 */
package com.peldadex.mtbp.retail.client.common.util;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.ibatis.session.SqlSession;

import com.peldadex.mtbp.retail.client.dao.mapping.MTRBHardwareSettingMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBHardwareSetting;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;

/**
 * 客显（顾客显示屏）：经串口把金额送到顾客显示屏。
 * 指令：ESC s n 设指示灯（"0" 全灭，"1" 单价，"2" 总计），ESC Q A 数字 CR 显示数字。
 */
public class ClientDisplay {

	/**
	 * 用硬件设置里的客显端口显示；客显未启用（customerDisplayUse 不是 "1"）时不做任何事。
	 */
	public void output(int baud, String lampBefore, String value, String lamp)
			throws NoSuchPortException, PortInUseException, UnsupportedCommOperationException, IOException {
		MTRBHardwareSetting setting;
		SqlSession session = SessionFactoryHolder.getSqlSessionFactory().openSession();
		try {
			setting = session.getMapper(MTRBHardwareSettingMapper.class).selectByPrimaryKey();
		} finally {
			// The session is closed before the port is opened, so no database session stays open
			// during serial I/O.
			session.close();
		}
		if (setting != null && "1".equals(setting.getCustomerDisplayUse())) {
			output(setting.getCustomerDisplayPort(), baud, lampBefore, value, lamp);
		}
	}

	/**
	 * @param port 串口名
	 * @param baud 波特率（8 位数据，1 位停止，无校验）
	 * @param lampBefore 显示前的指示灯状态
	 * @param value 要显示的数字
	 * @param lamp 显示后点亮的指示灯
	 */
	public void output(String port, int baud, String lampBefore, String value, String lamp)
			throws NoSuchPortException, PortInUseException, UnsupportedCommOperationException, IOException {
		// Waits up to 2000 ms for the port; if another program holds it, PortInUseException
		// reaches the caller.
		SerialPort serialPort = (SerialPort) CommPortIdentifier.getPortIdentifier(port).open(port, 2000);
		try {
			serialPort.setSerialPortParams(baud, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			OutputStream out = serialPort.getOutputStream();
			// Example: lampBefore "0", value "12.50", lamp "2" sends ESC s 0, ESC Q A 12.50 CR,
			// ESC s 2.
			out.write(("\u001Bs" + lampBefore + "\u001BQA" + value + "\r\u001Bs" + lamp).getBytes(StandardCharsets.US_ASCII));
			out.close();
		} finally {
			serialPort.close();
		}
	}
}
