/*
 * Static helpers for a retail SWT client: date formatting and arithmetic, padding and truncation
 * by GBK byte width, number parsing that tolerates bad input, SQL literal building for insert and
 * update statements, dialog and field-decoration helpers, annotation-driven form validation, and a
 * product lookup by barcode from a cloud service. The getDateTime overloads are the shared date
 * core: the SQL builders, validateDate and getBetweenDays call them. formatString relies on
 * length, getReceiptNo relies on addZero, and every findProductInfo call goes through the single
 * static cloudClient. Most parsing helpers catch their failures and return 0, null or an empty
 * result. The SWT helpers touch widgets and so must run on the display thread.
 */
package com.peldadex.mtbp.retail.client.common.util;

import com.peldadex.mtbp.hessian.model.ColumnType;
import com.peldadex.mtbp.retail.client.common.exception.CloudLookupException;
import com.peldadex.mtbp.retail.client.common.OperateLogType;
import com.peldadex.mtbp.retail.client.common.business.CloudProductRequest;
import com.peldadex.mtbp.retail.client.common.business.CloudProductResponse;
import com.peldadex.mtbp.retail.client.common.PriceFormatter;
import com.peldadex.mtbp.retail.client.common.CloudProductClient;
import com.peldadex.mtbp.retail.client.widgets.ErrorMessageLabel;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 常用工具类
 */
public class CommonUtil {
	/**
	 * Lower bound for moneyCheck, and it is excluded, so "0.00" itself fails the check.
	 */
	private static final BigDecimal ZERO_AMOUNT = new BigDecimal("0.00");
	/**
	 * Upper bound for moneyCheck, also excluded, so the largest two-decimal amount accepted is
	 * 9999999.98.
	 */
	private static final BigDecimal MAX_AMOUNT = new BigDecimal("9999999.99");

	/**
	 * 根据传入的年、月、日以及间隔的天数返回实时的日期,月和日，如果为个位数，在前面加零
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @param day
	 *            日
	 * @param date
	 *            间隔的天数
	 * @return
	 */
	public static String getCurrentDate(int year, int month, int day, int date) {
		// The month argument is zero-based as in GregorianCalendar, so 0 means January, while the
		// returned month is one-based. The date argument counts days to go back: 1 gives the
		// previous day and a negative value moves forward.
		long currentMillis = new GregorianCalendar(year, month, day)
				.getTimeInMillis();
		// The 24L literal makes the product a long, so large day counts are multiplied without int
		// overflow.
		long interval = date * 24L * 3600 * 1000;
		currentMillis -= interval;
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(currentMillis);
		int nowYear = calendar.get(Calendar.YEAR);
		int nowMonth = calendar.get(Calendar.MONTH) + 1;
		int nowDay = calendar.get(Calendar.DATE);
		String snowYear = Integer.valueOf(nowYear).toString();
		String snowMonth = Integer.valueOf(nowMonth).toString();
		String snowDay = Integer.valueOf(nowDay).toString();
		// Single digits get a leading zero, so month 3 becomes "03" and day 7 becomes "07", which
		// keeps the result in fixed yyyy-MM-dd form.
		if (snowMonth.length() == 1) {
			snowMonth = "0" + snowMonth;
		}
		if (snowDay.length() == 1) {
			snowDay = "0" + snowDay;
		}
		return snowYear + "-" + snowMonth + "-" + snowDay;
	}

	/**
	 * 用指定字符在字符串两侧补齐到指定的字节长度（按GBK计算），使原字符串居中
	 */
	public static String fillStr(String source, String character, int lengths) {
		// When lengths is not larger than the byte length, source comes back unpadded: for 5 bytes
		// and lengths 3, frontGap is -1 and backGap is -1, so neither loop runs.
		String back = source;
		try {
			// Width is measured in GBK bytes, so each Chinese character counts as two. The pad
			// string is added once per unit of gap, whatever its own width.
			int length = source.getBytes("GBK").length;
			// Integer division puts the odd extra unit at the end: 5 bytes padded to 30 gives 12
			// pad characters in front and 13 behind.
			int frontGap = (lengths - length) / 2;
			for (int i = 0; i < frontGap; i++) {
				back = character + back;
			}
			int backGap = lengths - frontGap - length;
			for (int i = 0; i < backGap; i++) {
				back += character;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// If the GBK charset is unsupported, the result is an empty string rather than the
			// unpadded source.
			return "";
		}
		return back;
	}

	public static void main(String[] args) {
		// Demo run: prints the five dashes centred in a 30-wide line, with 12 spaces before them
		// and 13 after.
		System.out.println(fillStr("-----", " ", 30));
	}

	/**
	 * 处理过长产品名称的截取方法
	 * 
	 * @param str
	 * @param en_cont
	 * @return
	 */
	public static String subStr(String str, int en_cont) {
		try {
			if (str == null) {
				return "";
			}
			// Text within en_cont GBK bytes is returned unchanged. Longer text is cut so that the
			// kept prefix plus "..." fits in en_cont bytes.
			if (str.getBytes("GBK").length > en_cont) {
				// Three bytes are reserved for the ellipsis. en_length stays fixed as the byte
				// budget, while en_cont becomes a character count that shrinks. An en_cont below 3
				// gives a negative count, and substring then throws.
				en_cont = en_cont - 3;
				int en_length = en_cont;
				String temp = "";
				int cont_length = str.length();
				cont_length = cont_length < en_cont ? cont_length : en_cont;
				temp = str.substring(0, cont_length);
				int temp_length = temp.getBytes("GBK").length;
				// One character is dropped per pass until the prefix fits. For eight Chinese
				// characters (16 bytes) and en_cont 10, the budget is 7 and the prefix shrinks
				// through 7, 6, 5, 4 and 3 characters (14, 12, 10, 8 and 6 bytes), giving three
				// characters plus "..." for 9 bytes.
				while (temp_length > en_length) {
					en_cont--;
					int t_cont = en_cont;
					cont_length = str.length();
					cont_length = cont_length < t_cont ? cont_length : t_cont;
					temp = str.substring(0, cont_length);
					temp_length = temp.getBytes("GBK").length;
				}
				temp += "...";
				return temp;
			} else {
				return str;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only when the GBK charset is unsupported.
		return "";
	}

	/**
	 * 获得系统安装路径
	 * 
	 * @return
	 */
	public static String getSetUpPath() {
		// 可以通过配置项mtbp.install.path指定安装路径。如果没有则返回系统安装路径
		String value = PropertiesUtil.getString("mtbp.install.path");
		String ret = value;
		if (StringUtils.isBlank(ret)) {
			Location insPath = Platform.getInstallLocation();
			// With no install location available, ret stays blank and is returned as it is.
			if (insPath != null) {
				ret = insPath.getURL().getPath();
			}
			if (StringUtils.isNotBlank(ret)) {
				// This strips the trailing slash, and the leading one only before a drive letter,
				// so "/C:/dir/" becomes "C:/dir" and "/opt/dir/" becomes "/opt/dir". A configured
				// mtbp.install.path is returned without this trimming.
				ret = ret.substring(ret.matches("/[A-Za-z]:.*") ? 1 : 0, ret.length() - 1);
			}
		}
		return ret;
	}

	/**
	 * 将一个字符串转换成小写
	 * 
	 * @param str
	 * @return
	 */
	public static String changeToLowcase(String str) {
		// Blank input, including text that is only whitespace, returns null rather than the input.
		if (StringUtils.isBlank(str)) {
			return null;
		}
		char[] array = new char[str.length()];
		for (int i = 0; i < str.length(); i++) {
			char temp = str.charAt(i);
			// Only ASCII A to Z change, by adding 32, the gap between 'A' and 'a'. Accented and
			// other letters keep their case, unlike String.toLowerCase.
			if ((temp <= 'Z') && (temp >= 'A')) {
				array[i] = (char) (temp + 32);
			} else {
				array[i] = temp;
			}
		}
		return (new String(array));
	}

	/**
	 * 判断控件是否可用
	 * 
	 * @param button
	 * @return
	 */
	public static boolean isAvailable(CLabel button) {
		try {
			// SWT widget methods throw SWTException once the widget is disposed or when called off
			// its UI thread, so a throw here is read as unavailable. A null button also ends up
			// false through the NullPointerException.
			button.getAccessible();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * 检测钱的大小
	 * 
	 * @param moneyValue
	 * @return
	 */
	public static boolean moneyCheck(String moneyValue) {
		BigDecimal money = null;
		try {
			// Unparseable or null text gives false instead of throwing.
			money = new BigDecimal(moneyValue);
		} catch (Exception e) {
			return false;
		}
		// Both bounds are exclusive: "0.01" passes, while "0", "-1" and "9999999.99" fail.
		if (money.compareTo(MAX_AMOUNT) < 0 && money.compareTo(ZERO_AMOUNT) > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @param o
	 *            插入字段的类
	 * @param type
	 *            字段类型
	 * @return
	 */
	public static String generateInsertColumnValueSql(Object o, ColumnType type) {
		// Returns a literal for a VALUES list, or Java null (not the text "null") when the value
		// is absent, so callers must render the null themselves.
		String columnValueSql = null;
		if (type == ColumnType.STRING) {
			if (o != null && StringUtils.isNotBlank((String) o)) {
				// Doubling single quotes keeps the value inside one SQL string literal, so it's
				// becomes 'it''s'. Blank strings are stored as null.
				columnValueSql = "'" + ((String) o).replace("'", "''") + "'";
			} else {
				columnValueSql = null;
			}
		} else if (type == ColumnType.BOOLEAN) {
			// BOOLEAN has no null check, so o must be non-null here.
			columnValueSql = o.toString();
		} else if (type == ColumnType.CHAR) {
			if (o != null && StringUtils.isNotBlank((String) o)) {
				columnValueSql = "'" + ((String) o).replace("'", "''") + "'";
			} else {
				columnValueSql = null;
			}
		} else if (type == ColumnType.TIME) {
			if (o != null) {
				// TIME values must be Long epoch milliseconds. They are formatted through
				// getDateTime into a quoted timestamp.
				columnValueSql = "'"
						+ getDateTime(new Date((Long) o),
								"yyyy-MM-dd HH:mm:ss") + "'";
			} else {
				columnValueSql = null;
			}
		} else if (type == ColumnType.DATE) {
			if (o != null) {
				// DATE quotes the toString of any object, so that text must already be in a form
				// the database accepts.
				columnValueSql = "'" + o.toString().replace("'", "''") + "'";
			} else {
				columnValueSql = null;
			}
		} else if (type == ColumnType.DOUBLE) {
			if (o == null) {
				columnValueSql = null;
			} else {
				columnValueSql = o.toString();
			}
		} else if (type == ColumnType.BIGDECIMAL) {
			if (o == null) {
				columnValueSql = null;
			} else {
				columnValueSql = o.toString();
			}
		} else if (type == ColumnType.INT) {
			if (o == null) {
				columnValueSql = null;
			} else {
				columnValueSql = o.toString();
			}
		} else if (type == ColumnType.LONG) {
			if (o == null) {
				columnValueSql = null;
			} else {
				columnValueSql = o.toString();
			}
		}
		// 默认值为String
		else {
			if (o == null) {
				columnValueSql = null;
			} else {
				// Other column types pass the value through unquoted and unescaped, and o must be
				// a String or the cast throws ClassCastException.
				columnValueSql = (String) o;
			}
		}
		return columnValueSql;
	}

	/**
	 * @param o
	 *            字段对应的值
	 * @param type
	 *            字段类型
	 * @param columnLabel
	 *            字段
	 * @return
	 */
	public static String generateUpdateColumnValueSql(Object o,
			ColumnType type, String columnLabel) {
		// The type rules match generateInsertColumnValueSql, but the result is a "column = value"
		// fragment, and an absent value usually becomes "column = null".
		String columnValueSql = null;
		if (type == ColumnType.STRING) {
			if (o != null && StringUtils.isNotBlank((String) o)) {
				columnValueSql = columnLabel + " = '" + ((String) o).replace("'", "''") + "'";
			} else {
				columnValueSql = columnLabel + " = null";
			}
		} else if (type == ColumnType.BOOLEAN) {
			columnValueSql = columnLabel + " = " + o.toString();
		} else if (type == ColumnType.CHAR) {
			if (o != null && StringUtils.isNotBlank((String) o)) {
				columnValueSql = columnLabel + " = '" + ((String) o).replace("'", "''") + "'";
			} else {
				columnValueSql = columnLabel + " = null";
			}
		} else if (type == ColumnType.DATE) {
			if (o != null) {
				columnValueSql = columnLabel + " = " + "'"
						+ o.toString().replace("'", "''") + "'";
			} else {
				// A null DATE returns Java null instead of an assignment, unlike the other types
				// here.
				columnValueSql = null;
			}
		} else if (type == ColumnType.TIME) {
			if (o != null) {
				columnValueSql = columnLabel
						+ " = '"
						+ getDateTime(new Date((Long) o),
								"yyyy-MM-dd HH:mm:ss") + "'";
			} else {
				columnValueSql = columnLabel + " = null";
			}
		} else if (type == ColumnType.BIGDECIMAL) {
			if (o == null) {
				columnValueSql = columnLabel + " = null";
			} else {
				columnValueSql = columnLabel + " = " + o.toString();
			}
		} else if (type == ColumnType.DOUBLE) {
			if (o == null) {
				columnValueSql = columnLabel + " = null";
			} else {
				columnValueSql = columnLabel + " = " + o.toString();
			}
		} else if (type == ColumnType.INT) {
			if (o == null) {
				columnValueSql = columnLabel + " = null";
			} else {
				columnValueSql = columnLabel + " = " + o.toString();
			}
		} else if (type == ColumnType.LONG) {
			if (o == null) {
				columnValueSql = columnLabel + " = null";
			} else {
				columnValueSql = columnLabel + " = " + o.toString();
			}
		}
		// 默认为String
		else {
			if (o == null) {
				columnValueSql = columnLabel + " = null";
			} else {
				// Unlike the insert default, this branch uses toString, so a value that is not a
				// String does not throw.
				columnValueSql = columnLabel + " = " + o.toString();
			}
		}
		return columnValueSql;
	}
	
	/**
	 * 获取本机的ip地址
	 * @return
	 */
	public static String getLocalIP(){
		InetAddress ia=null;
		try {
			ia=InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return null;
		}
		//获取本地IP字节数组
		byte[] ip=ia.getAddress();
		String ipStr="";
		for(int i=0;i<ip.length;i++){
			if(i>0){
				ipStr+=".";
			}
			// Masking with 0xFF turns the signed byte into 0..255; without it, 192 would print as
			// -64. The address is that of whatever host name getLocalHost resolves.
			ipStr+=ip[i]&0xFF;
		}
		return ipStr;
	}
	
	/**
	 * 将数字类型转换成String，防止抛出异常
	 * @param obj
	 * @return
	 */
	public static String digitalToString(Object obj){
		// Null gives "0", so callers can print or parse the result as a number.
		if(obj==null){
			return "0";
		}else{
			try{
				return obj.toString();
			}catch (Exception e) {
				e.printStackTrace();
				return "0";
			}
		}
	}
	
	/**
	 * 计算字符串的长度，汉字按两个字符计算
	 * @param str
	 * @return
	 */
	public static int length(String str) {
		int nCount = 0;
		// The range covers the common CJK unified ideographs. Full-width punctuation and other
		// symbols count as one, so "ab中" gives 4. str must not be null.
		String reg = "[\u4e00-\u9fa5]";
		for (int i = 0; i < str.length(); i++) { 
			if(str.substring(i,i+1).matches(reg)) { 
				nCount+=2; 
			} else { 
				nCount+=1; 
			} 
		} 
		return nCount; 
	} 
	
	/**
	 * 用指定字符在字符串后面补齐到指定的长度
	 * @param str
	 * @param lenth
	 * @param space
	 * @return
	 */
	public static String formatString(String str, int lenth, String space){
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(str);		
		// Padding is counted in display width through length, so "ab中" (width 4) padded to 6 with
		// " " gets two spaces. Text already wider than lenth gets nothing appended and is not cut.
		int len = length(str);
		for (int i = len; i < lenth; i++) {
			strBuff.append(space);
		}
		return strBuff.toString();
	}

	/**
	 * 将BIGDECIMAL类型转换为字符串防止，转换错误
	 * 
	 * @param obj
	 * @return
	 */
	public static String BigDecimalToString(Object obj) {
		// Null yields "0.00", but unparseable text yields "0". Parsed values keep their own scale,
		// so "1.5" stays "1.5" rather than "1.50".
		String ret = "0.00";
		try {
			if (obj != null) {
				BigDecimal decimal = new BigDecimal(obj.toString());
				ret = decimal.toString();
			} else {
				ret = "0.00";
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = "0";
		}
		return ret;
	}

	/**
	 * 将String 转换为BigDecimal类型防止，转换错误
	 * 
	 * @param obj
	 * @return
	 */
	public static BigDecimal StringToBigDecimal(Object obj) {
		BigDecimal decimal = BigDecimal.ZERO;
		try {
			if (obj == null) {
				decimal = BigDecimal.ZERO;
			} else {
				// The literal text "null", as produced by concatenating a null, maps to zero like
				// a real null.
				if (obj.equals("null")) {
					return decimal;
				} else {
					decimal = new BigDecimal(obj.toString());
				}
			}
		} catch (Exception e) {
			decimal = BigDecimal.ZERO;
			e.printStackTrace();
		}
		return decimal;
	}

	/**
	 * 将字符串转换为Integer，转换失败时返回0
	 * 
	 * @param str
	 * @return Integer
	 */
	public static Integer stringToInteger(String str) {
		Integer numIn = 0;
		// Blank input and unparseable or out-of-range text such as "3000000000" both give 0, so 0
		// cannot tell a real zero from a failure.
		if (StringUtils.isBlank(str)) {
			return numIn;
		}
		try {
			numIn = Integer.parseInt(str);
		} catch (Exception e) {
			numIn = 0;
			e.printStackTrace();
		}
		return numIn;
	}

	/**
	 * 将字符串转换为Long，转换失败时返回0
	 * 
	 * @return
	 */
	public static Long stringToLong(String text) {
		Long the_long = 0L;
		// Empty text that is not this same "" instance still reaches parseLong, fails and is
		// caught, so every empty input ends as 0 either way.
		if (text == null || text == "") {
			return the_long;
		}
		try {
			the_long = Long.parseLong(text);
		} catch (Exception e) {
			the_long = 0L;
			e.printStackTrace();
		}
		return the_long;
	}

	/**
	 * 弹出提示对话框
	 * 
	 * @param style
	 * @param title
	 * @param msg
	 * @return
	 */
	public static int showWarnMessage(int style, String title, String msg) {
		Shell shell = Display.getDefault().getActiveShell();
		// This returns the SWT id of the button pressed, such as SWT.OK. It must run on the UI
		// thread.
		// With no active shell (GTK activates the next window only once its events are handled),
		// the box gets a shell of its own.
		Shell own = shell != null ? null : new Shell(Display.getDefault());
		MessageBox messageBox = new MessageBox(shell != null ? shell : own, style);
		messageBox.setText(title);
		messageBox.setMessage(msg);
		try {
			return messageBox.open();
		} finally {
			// Only the shell created here is disposed; a borrowed active shell stays open.
			if (own != null) {
				own.dispose();
			}
		}
	}

	public void postContextCreate() {
		// asyncExec queues the runnable on the UI thread and returns at once.
		final Display display = Display.getDefault();
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The shell has no title bar or border, and APPLICATION_MODAL blocks input to the
				// application's other windows. The nested event loop keeps the runnable running
				// until other code disposes this shell.
				Shell shell = new Shell(SWT.NO_TRIM | SWT.APPLICATION_MODAL);
				shell.open();
				while (!shell.isDisposed()) {
					if (!display.readAndDispatch()) {
						display.sleep();
					}
				}
			}
		});
	}

	/**
	 * 
	 * @param date
	 *            日期
	 * @return 返回短时间格式 yyyy-MM-dd 格式化后的日期
	 */
	public static String getDateTime(java.util.Date date) {
		// A null date gives null. A new formatter is made on each call, which avoids sharing a
		// SimpleDateFormat across threads, since it is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		if (date == null) {
			return null;
		} else {
			return sdf.format(date);
		}
	}

	/**
	 * 按照格式化的日期 formatString 指定的方式格式的日期
	 * 
	 * @param date
	 *            日期
	 * @param 格式化的日期格式 formatString"yyyy-MM-dd"；"yyyy-MM-dd HH:mm:ss"
	 * @return 返回格式化后的日期
	 */
	public static String getDateTime(java.util.Date date, String formatString) {
		// A blank pattern falls back to date plus time. date must not be null, because format
		// throws on null.
		if (StringUtils.isBlank(formatString)) {
			formatString = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(formatString);
		return sdf.format(date);
	}

	/**
	 * @param 要进行计算的日期
	 * @param 需要增加的天数
	 * @return 增加天数后的日期
	 */
	public static java.util.Date addDays(java.util.Date date, int days) {
		// The pattern ends in a space and is used for both format and parse, so the round trip
		// keeps only the day and returns midnight in the default time zone. Adding 1 day to an
		// afternoon time gives the next day at 00:00.
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Calendar.add rolls over month and year boundaries, so adding 1 to the last day of a
			// month gives the first day of the next month.
			calendar.add(Calendar.DATE, days);
			date = sdf.parse(sdf.format(calendar.getTime()));
		} catch (ParseException e) {
			return null;
		}
		return date;
	}

	/**
	 * 使用默认的格式”yyyy-MM-dd”将String类型转换成Date类型
	 * 
	 * @param strDate
	 *            要转换的String类型的时间
	 * @return strDate按照yyyy-MM-dd的格式，转换为Date
	 */
	public static Date getDateTime(String strDate) {
		// Blank text gives null before any parsing happens.
		if (StringUtils.isBlank(strDate)) {
			return null;
		}
		return getDateTime(strDate, "yyyy-MM-dd");
	}

	/**
	 * @param 日期
	 *            strDate
	 * @param 格式化的日期格式
	 *            formatString
	 * @return 将字符串格式化后的日期
	 */
	public static java.util.Date getDateTime(String strDate, String formatString) {
		// Parsing uses the default lenient mode, so out-of-range fields roll over instead of
		// failing. Only text that does not fit the pattern gives null.
		if (StringUtils.isBlank(formatString)) {
			formatString = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(formatString);
		java.util.Date date = null;
		try {
			date = sdf.parse(strDate);
		} catch (ParseException e) {
			return null;
		}

		return date;
	}

	/**
	 * 获得当前时间,按照formatString指定的格式
	 * 
	 * @param formatString
	 *            格式化的日期格式 formatString"yyyy-MM-dd"；"yyyy-MM-dd HH:mm:ss"
	 * @return 返回格式化后的当前日期
	 */
	public static String getNowTimeStr(String formatString) {
		if (StringUtils.isBlank(formatString)) {
			formatString = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(formatString);
		java.util.Date nowDate = new java.util.Date();
		return sdf.format(nowDate);
	}

	/**
	 * 转义模糊查询字符串中的%和_，并在两端加上%
	 * 
	 * @param codeLike
	 * @return
	 */
	public static String transfer(String codeLike) {
		// Escaping happens only when a wildcard is present: "a_b" becomes "%a\_b%", while "a\b"
		// with no wildcard is only wrapped, as "%a\b%". The backslash is doubled first, so the
		// escapes added next are not doubled again.
		if (codeLike.contains("%") || codeLike.contains("_")) {
			codeLike = codeLike.replaceAll("\\\\", "\\\\\\\\")
					.replaceAll("\\%", "\\\\%").replaceAll("\\_", "\\\\_");
		}
		return "%" + codeLike + "%";
	}

	/**
	 * 根据传入的时间，加上一定的年月日，得到期望的时间
	 * 
	 * @param date
	 * @param arg
	 * @param date_unit
	 * @return
	 */
	public static Date calculate(Date date, String arg, String date_unit) {
		// The units are the Chinese words for year, month and day. Any other unit returns the same
		// instant unchanged. arg must be an integer string, or parseInt throws
		// NumberFormatException.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		if ("年".equals(date_unit)) {
			calendar.add(Calendar.YEAR, Integer.parseInt(arg));
		} else if ("月".equals(date_unit)) {
			// Adding months clamps to the last valid day, so one month after the 31st of a month
			// that is followed by a 30-day month lands on the 30th.
			calendar.add(Calendar.MONTH, Integer.parseInt(arg));
		} else if ("日".equals(date_unit)) {
			calendar.add(Calendar.DATE, Integer.parseInt(arg));
		}
		Date date1 = calendar.getTime();
		return date1;
	}

	/**
	 * 验证日期
	 * 
	 * @param product_date
	 * @param quality_date
	 * @param date_unit
	 * @param expire_date
	 * @return
	 */
	public static boolean validateDate(Date product_date, String quality_date,
			String date_unit, Date expire_date, ErrorMessageLabel errorLabel) {

		boolean ret = false;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		// Both dates are turned into yyyy-MM-dd text, with null staying null, and checked by the
		// string overload. A non-blank message is shown on errorLabel and gives false.
		String pt_date = getDateTime(product_date);
		String vl_date = quality_date;
		String du_date = date_unit;
		String ed_date = getDateTime(expire_date);
		String message = validateDate(pt_date, vl_date, du_date, ed_date);
		if (StringUtils.isBlank(message)) {
			ret = true;
		} else {
			errorLabel.showMessage(message);
			ret = false;
		}
		return ret;
	}

	/**
	 * 验证日期数据的合平性
	 * 
	 * @param pt_date
	 * @param vl_date
	 * @param du_date
	 * @param ed_date
	 * @return
	 */
	public static String validateDate(String pt_date, String vl_date,
			String du_date, String ed_date) {
		String error_string = "";
		String message = "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		// Blank or unparseable dates become null and are treated as missing.
		Date product_date = getDateTime(pt_date);
		Date expire_date = getDateTime(ed_date);
		// The text "null" for the period or the unit counts as empty.
		if ("null".equals(vl_date)) {
			vl_date = "";
		}
		if ("null".equals(du_date)) {
			du_date = "";
		}
		boolean flagone = false;
		boolean flagtwo = false;
		boolean isB = false;
		if (du_date == null || du_date == "" || du_date.equals("--请选择--")) {
			isB = true;
		}
		if (product_date != null) {
			flagone = true;
		}
		if (expire_date != null) {
			flagtwo = true;
		}
		// A unit other than the three Chinese words fails first, before any date check. This
		// includes the "--请选择--" placeholder, which is not blank.
		if (StringUtils.isNotBlank(du_date) && !"年".equals(du_date)
				&& !"月".equals(du_date) && !"日".equals(du_date)) {
			message = "保质期单位错误！";
			return message;
		}
		// With both dates present, an expiry before production sets the comparison message from
		// PropertiesUtil. No later branch matches both dates present, so that message is what gets
		// returned.
		if (flagone && flagtwo) {
			if (expire_date.before(product_date)) {
				error_string = "生产日期";
				message = PropertiesUtil.getReplaceString(
						"mtbp.client.data.compare", error_string, "到期日期");
			}
		}
		// With neither date, a period plus a unit asks for a production date, and a period without
		// a unit asks for the unit. No period at all passes and returns "".
		if (!flagone && !flagtwo) {
			if (!StringUtils.isBlank(vl_date) && !StringUtils.isBlank(du_date)) {
				error_string = "请输入生产日期！";
				message = error_string;
				return message;
			} else if (StringUtils.isNotBlank(vl_date) && StringUtils.isBlank(du_date)) {
				error_string = "请输入保质期单位！";
				message = error_string;
				return message;
			}
		}
		// With only a production date, a period is required and it needs a unit; with both the
		// result is "".
		if (flagone && !flagtwo) {
			if (StringUtils.isBlank(vl_date)) {
				error_string = "请输入保质期或者到期日期！";
				message = error_string;
				return message;
			} else if (StringUtils.isNotBlank(vl_date) && StringUtils.isBlank(du_date)) {
				error_string = "请输入保质期单位！";
				message = error_string;
				return message;
			} else {
				return message;
			}
		}
		// With only an expiry date, a missing period asks for a production date or a period, and a
		// period without a unit asks for the unit.
		if (!flagone && flagtwo) {
			if (StringUtils.isBlank(vl_date)) {
				error_string = "请输入生产日期或者保质期！";
				message = error_string;
				return message;
			} else if (StringUtils.isNotBlank(vl_date) && StringUtils.isBlank(du_date)) {
				error_string = "请输入保质期单位！";
				message = error_string;
				return message;
			} else {
				return message;
			}
		}
		return message;
	}

	/**
	 * 根据传入的日期，计算他们间的天数
	 * 
	 * @param now
	 * @param return_date
	 * @return
	 */
	public static int getBetweenDays(String now, String return_date) {
		int days = 0;
		Calendar cal = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal.setTime(getDateTime(now));
		cal2.setTime(getDateTime(return_date));
		// This returns 0 when now is after return_date. Both strings must be in yyyy-MM-dd form.
		// The division rounds to whole days, so dates one day apart give 1.
		if (cal.after(cal2)) {
			return 0;
		}
		// 格式转换器
		String pattern = "yyyy-MM-dd";
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		try {
			// 得到Date时间
			java.util.Date d1 = df.parse(return_date);
			java.util.Date d2 = df.parse(now);
			// 毫秒差
			long diff = d1.getTime() - d2.getTime();
			// Dividing as a double and rounding absorbs the 23- or 25-hour days at daylight-saving
			// changes, so two dates one calendar day apart still give 1 instead of 0.
			long diffDays = Math.round(diff / (24d * 60 * 60 * 1000));

			days = new Long(diffDays).intValue();
		} catch (ParseException e) {
			// A ParseException leaves days at 0.
			e.printStackTrace();
		}
		return days;
	}

	/**
	 * 创建文本框输入控件的提示控件
	 * 
	 * @param control
	 * @param des
	 * @return
	 */
	public static ControlDecoration createControlDecoration(Control control,
			String des) {
		// The icon sits at the control's top right, and des is shown as the decoration's hover
		// description.
		ControlDecoration fieldDecoration = new ControlDecoration(control,
				SWT.TOP | SWT.RIGHT);
		fieldDecoration.setDescriptionText(des);
		// The standard error image comes from the default registry, so every decoration made here
		// shows the same icon.
		fieldDecoration.setImage(FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
				.getImage());
		return fieldDecoration;
	}

	/**
	 * 分层验证
	 * 
	 * @param o
	 *            验证的对象
	 * @param textFieldsMap
	 *            验证的对象的所有控件，key=控件名，value=控件
	 * @return
	 */
	public static boolean validate(Object o, Map<String, Text> textFieldsMap)
			throws Exception {
		// createLocal sets up QuickValidation's thread-local state before any validate call, and
		// clearThreadLocal releases it at the end. An exception from reflection or validation
		// leaves through the throws clause before the clear runs.
		QuickValidation quickValidation = new QuickValidation();
		quickValidation.createLocal();
		// getDeclaredFields covers only the fields declared in o's own class, private ones
		// included, and not inherited fields.
		Field[] fields = o.getClass().getDeclaredFields();
		boolean validFlag = true;
		boolean firsFlag = true;
		for (int i = 0; i < fields.length; i++) {
			MTBPClientValidator mtbpClientValidater = fields[i]
					.getAnnotation(MTBPClientValidator.class);
			if (mtbpClientValidater == null) {
				continue;
			}
			String fieldName = fields[i].getName();
			Text textControl = null;
			Map<String, String[]> map = new HashMap<String, String[]>();
			Field field = fields[i];
			field.setAccessible(true);
			// A field that itself holds a Text wins over textFieldsMap. Otherwise the map supplies
			// the control by field name, and fields with neither are skipped.
			if (field.get(o) instanceof Text) {
				textControl = (Text) field.get(o);
				// Each field gets its own map, keyed by field name, holding a one-element array
				// with the control's current text.
				map.put(fieldName, new String[] { textControl.getText() });
			} else if (textFieldsMap != null && textFieldsMap.get(fieldName) != null) {
				textControl = textFieldsMap.get(fieldName);
				map.put(fieldName, new String[] { textControl.getText() });
			} else {
				continue;
			}
			// Every annotated field is validated, even after a failure, and the result is false if
			// any field fails.
			if (!quickValidation.validate(map, mtbpClientValidater)) {
				validFlag = false;
				if (firsFlag) {
					firsFlag = false;
				}
			}
		}
		quickValidation.clearThreadLocal();
		return validFlag;
	}

	/**
	 * 获取本机名称
	 * 
	 * @return
	 */
	public static String getComputeName() {
		String returnComputerName = "";
		try {
			// If the local host cannot be resolved, the name falls back to "UnknownName".
			returnComputerName = InetAddress.getLocalHost().getHostName()
					.toString();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			returnComputerName = "UnknownName";
		}
		return returnComputerName;
	}

	/**
	 * 获得RECEIPT_NO 交易单号
	 * 
	 * @return
	 */
	public static String getReceiptNo() {
		String receiptNo = null;
		// Builds a 14-digit yyyyMMddHHmmss string from the current local time, with the month made
		// one-based by the +1. Two calls within the same second return the same number.
		Calendar cl = Calendar.getInstance();
		String cyear = cl.get(Calendar.YEAR) + "";
		String cmonth = cl.get(Calendar.MONTH) + 1 + "";
		String cdate = cl.get(Calendar.DATE) + "";
		String chou = cl.get(Calendar.HOUR_OF_DAY) + "";
		String cmin = cl.get(Calendar.MINUTE) + "";
		String csec = cl.get(Calendar.SECOND) + "";
		cmonth = addZero(cmonth);
		cdate = addZero(cdate);
		chou = addZero(chou);
		cmin = addZero(cmin);
		csec = addZero(csec);
		receiptNo = cyear + cmonth + cdate + chou + cmin + csec;
		return receiptNo;
	}

	private static String addZero(String valueStr) {
		// Adds at most one zero, which is enough for the two-digit fields from getReceiptNo.
		if (valueStr.length() < 2) {
			valueStr = "0" + valueStr;
		}
		return valueStr;
	}

	/**
	 * One client instance shared by all findProductInfo calls.
	 */
	private static CloudProductClient cloudClient = new CloudProductClient();

	/**
	 * 根据条码从云中获取产品信息
	 * 
	 * @param productCode
	 * @return
	 */
	public static Map<String, String> findProductInfo(String productCode) {
		HttpClient httpclient = new DefaultHttpClient();
		Map<String, String> map = new HashMap<String, String>();
		try {
			// nextInt(9) gives 0 to 8, and the same index picks from both APP_KEYS and
			// APP_SECRETS, so each key is sent with its matching secret. Both arrays need at least
			// nine entries.
			int random = new Random().nextInt(9);
			CloudProductRequest request = new CloudProductRequest(
					OperateLogType.APP_KEYS[random], OperateLogType.APP_SECRETS[random],
					productCode);
			CloudProductResponse response = cloudClient.queryProduct(CloudProductClient.SERVICE_URL,
					request);
			String productName = response.getSdkProductGuess().getProductName();
			String price = null;
			// A missing sell price leaves "sellPrice" mapped to null rather than absent.
			if(response.getSdkProductGuess().getSellPrice()!=null){
				price = new PriceFormatter(response.getSdkProductGuess().getSellPrice()).format();
			}
			map.put("productName", productName);
			map.put("sellPrice", price);
		} catch (CloudLookupException e) {
			// On a lookup failure the map comes back empty, so callers must allow for missing
			// keys.
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return map;
	}

}
