package com.peldadex.mtbp.retail.client;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.print.Doc;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.DebugGraphics;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.peldadex.mtbp.retail.client.common.util.DerbyNetworkServer;
import com.peldadex.mtbp.retail.client.common.util.PropertiesUtil;
import org.apache.ibatis.session.SqlSession;
import com.peldadex.mtbp.retail.client.dao.mapping.MTRBProductMapper;
import com.peldadex.mtbp.retail.client.dao.model.MTRBProduct;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;
import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.dialog.LoginDialog;
import com.peldadex.mtbp.retail.client.sync.ClientRegistrar;
import com.peldadex.mtbp.stub.CloudServer;

/**
 * Shared test environment, set up once per JVM the way the program starts: a fresh install folder
 * (app/target/test-install, see installpath.properties), the Derby network server started through
 * DerbyNetworkServer on the port of derby.drda.portNumber, and the cloud stand-in on a test port.
 * Native message boxes are answered (and their texts kept) so that dialog code runs unattended.
 */
public final class TestSupport {

	public static final int STUB_PORT = 18090;
	public static final String USER = "demo";
	public static final String PASSWORD = "demo123";

	/** Texts of every message box shown, in order. */
	public static final List<String> MESSAGES = new ArrayList<String>();
	/** SWT answer given to the next message boxes (SWT.OK/YES or SWT.NO/CANCEL). */
	public static int answer = SWT.YES;

	/** A javax.print printer of this JVM that keeps the lines MTPrinter draws (registered by printer()). */
	public static final String PRINTER = "H15-TEST-PRINTER";
	public static final List<String> PRINTED = new ArrayList<String>();

	private static boolean started;
	private static boolean signedIn;
	private static boolean printer;

	private TestSupport() {
	}

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		File install = new File("test-install");
		FileUtils.deleteDirectory(install);
		FileUtils.deleteDirectory(new File(System.getProperty("derby.system.home")));
		new File(install, "config").mkdirs();
		Properties settings = new Properties();
		String url = "http://localhost:" + STUB_PORT + "/";
		settings.setProperty("mtbp.server.url", url);
		settings.setProperty("mtbp.sync.url", url);
		settings.setProperty("mtbp.website", "http://localhost:" + STUB_PORT);
		settings.setProperty("mtbp.cloud.product.url", url + "cloud/product");
		settings.setProperty("mtbp.agentNo", "1001");
		settings.setProperty("mtbp.userstate", "100");
		settings.setProperty("mtbp.login.name", "");
		settings.setProperty("mtbp.login.token", "");
		try (FileOutputStream out = new FileOutputStream(new File(install, "config/serverinfo.properties"))) {
			settings.store(out, "tests");
		}
		setStatic(DerbyNetworkServer.class, "port", Integer.getInteger("derby.drda.portNumber"));
		new DerbyNetworkServer().startNetworkServer();
		File cloudData = new File("test-cloud-data");
		FileUtils.deleteDirectory(cloudData);
		CloudServer.start(STUB_PORT, cloudData);
		answerMessageBoxes(Display.getDefault());
		started = true;
	}

	/** The first sign-in of a new install as a user does it: LoginDialog, binding, data recovery. */
	public static synchronized void signIn() throws Exception {
		start();
		if (signedIn) {
			return;
		}
		if (!login(USER, PASSWORD)) {
			throw new IllegalStateException("sign-in failed: " + MESSAGES);
		}
		// the background sync would run against the tests' data at random times: tests run it themselves
		Timer timer = (Timer) getStatic(ClientRegistrar.class, "timer");
		timer.cancel();
		signedIn = true;
	}

	/** Opens LoginDialog, types the name and password and presses login; returns what open() returns. */
	public static boolean login(final String user, final String password) throws Exception {
		final LoginDialog dialog = new LoginDialog();
		Display.getDefault().timerExec(300, new Runnable() {
			@Override
			public void run() {
				try {
					((Text) get(dialog, "userNameText")).setText(user);
					((Text) get(dialog, "passwordText")).setText(password);
					click((Button) get(dialog, "okButton"));
					Shell shell = (Shell) get(dialog, "loginShell");
					if (!shell.isDisposed()) {
						shell.close();
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		return dialog.open(null, null);
	}

	public static void click(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Runs action on the first shell matching which, as soon as one is open (for dialogs with their own loop). */
	public static void onShell(final Predicate<Shell> which, final Consumer<Shell> action) {
		final Display display = Display.getDefault();
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				for (final Shell shell : display.getShells()) {
					if (!shell.isDisposed() && shell.isVisible() && which.test(shell)) {
						// GTK runs timers while Shell.open() waits for the window: act once open() has returned
						display.timerExec(300, () -> {
							if (!shell.isDisposed()) {
								action.accept(shell);
							}
						});
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	private static void answerMessageBoxes(final Display display) throws Exception {
		final Field modal = Display.class.getDeclaredField("modalDialog");
		modal.setAccessible(true);
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				try {
					Object dialog = modal.get(display);
					if (dialog instanceof MessageBox) {
						MessageBox box = (MessageBox) dialog;
						MESSAGES.add(box.getMessage());
						// SWT adds the buttons with the SWT constants as GTK response ids
						int yes = (box.getStyle() & SWT.YES) != 0 ? SWT.YES : SWT.OK;
						int no = (box.getStyle() & SWT.NO) != 0 ? SWT.NO : SWT.CANCEL;
						long response = answer == SWT.YES || answer == SWT.OK ? yes : no;
						OS.g_signal_emit_by_name((Long) get(box, "handle"), "response\0".getBytes(), response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				display.timerExec(100, this);
			}
		});
	}

	/** Registers PRINTER once per JVM. */
	public static synchronized void printer() {
		if (printer) {
			return;
		}
		final DocPrintJob job = (DocPrintJob) Proxy.newProxyInstance(TestSupport.class.getClassLoader(),
				new Class<?>[] { DocPrintJob.class }, (proxy, method, args) -> {
					if (method.getName().equals("print")) {
						Pageable pages = (Pageable) ((Doc) args[0]).getPrintData();
						Graphics g = new DebugGraphics(new BufferedImage(600, 900, BufferedImage.TYPE_INT_RGB).getGraphics()) {
							@Override
							public void drawString(String text, int x, int y) {
								PRINTED.add(text);
							}
						};
						for (int i = 0; pages.getPrintable(i).print(g, pages.getPageFormat(i), i) == Printable.PAGE_EXISTS; i++) {
							// every page
						}
					}
					return null;
				});
		PrintServiceLookup.registerService((PrintService) Proxy.newProxyInstance(TestSupport.class.getClassLoader(),
				new Class<?>[] { PrintService.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getName":
					case "toString":
						return PRINTER;
					case "createPrintJob":
						return job;
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return 15;
					default:
						return method.getReturnType() == boolean.class ? method.getName().equals("isDocFlavorSupported") : null;
					}
				}));
		printer = true;
	}

	/** Rows of a query on the local database, column names as keys. */
	public static List<Map<String, Object>> query(String sql) throws Exception {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		try (Connection connection = DriverManager.getConnection("jdbc:derby://localhost:"
				+ System.getProperty("derby.drda.portNumber") + "/mtbp");
				Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery(sql)) {
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.put(rs.getMetaData().getColumnName(i), rs.getObject(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/** The single value of a one-row, one-column query. */
	public static Object value(String sql) throws Exception {
		List<Map<String, Object>> rows = query(sql);
		return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
	}

	public static void execute(String sql) throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:derby://localhost:"
				+ System.getProperty("derby.drda.portNumber") + "/mtbp");
				Statement statement = connection.createStatement()) {
			statement.execute(sql);
		}
	}

	public static Object get(Object target, String name) throws Exception {
		return field(target.getClass(), name).get(target);
	}

	public static void set(Object target, String name, Object value) throws Exception {
		field(target.getClass(), name).set(target, value);
	}

	public static Object getStatic(Class<?> type, String name) throws Exception {
		return field(type, name).get(null);
	}

	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		field(type, name).set(null, value);
	}

	/** Calls a (private) method by name and argument count. */
	public static Object call(Object target, String name, Object... args) throws Exception {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			for (Method method : type.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == args.length) {
					method.setAccessible(true);
					return method.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		for (Class<?> t = type; t != null; t = t.getSuperclass()) {
			try {
				Field field = t.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The first ActionButton under root showing the icon of that name (new ActionButton(parent, name)), or null. */
	public static Button actionButton(org.eclipse.swt.widgets.Composite root, String name) {
		org.eclipse.swt.graphics.Image icon = com.peldadex.mtbp.retail.client.common.ImageLoader.load(
				com.peldadex.mtbp.retail.client.widgets.ActionButton.class, "/com/peldadex/mtbp/retail/client/icon/" + name + ".png");
		for (org.eclipse.swt.widgets.Control child : root.getChildren()) {
			Button found = child instanceof Button && ((Button) child).getImage() == icon ? (Button) child
					: child instanceof org.eclipse.swt.widgets.Composite ? actionButton((org.eclipse.swt.widgets.Composite) child, name) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The object that built a shell which the code under test creates and opens itself (a dialog): the outer
	 * instance of the first anonymous listener on its widgets, to reach the dialog's fields with get/set.
	 */
	public static Object dialogOf(Shell shell) throws Exception {
		List<org.eclipse.swt.widgets.Control> controls = new ArrayList<org.eclipse.swt.widgets.Control>(
				java.util.Arrays.asList(shell.getChildren()));
		for (int i = 0; i < controls.size(); i++) {
			if (controls.get(i) instanceof org.eclipse.swt.widgets.Composite) {
				controls.addAll(java.util.Arrays.asList(((org.eclipse.swt.widgets.Composite) controls.get(i)).getChildren()));
			}
			for (int type : new int[] { SWT.Selection, SWT.MouseDown, SWT.MouseUp }) {
				for (org.eclipse.swt.widgets.Listener listener : controls.get(i).getListeners(type)) {
					Object handler = listener instanceof org.eclipse.swt.widgets.TypedListener
							? ((org.eclipse.swt.widgets.TypedListener) listener).getEventListener() : listener;
					for (Field field : handler.getClass().getDeclaredFields()) {
						field.setAccessible(true);
						if (field.getName().equals("this$0") && !(field.get(handler) instanceof org.eclipse.swt.widgets.Widget)) {
							return field.get(handler);
						}
					}
				}
			}
		}
		throw new IllegalStateException("no dialog behind " + shell.getText());
	}

	/** A step run on a dialog that the code under test opens: the dialog object behind it and its shell. */
	public interface Step {
		void run(Object dialog, Shell shell) throws Exception;
	}

	/** What went wrong in the last onDialog step (or its watchdog); null when all went well. */
	public static Throwable dialogFailure;

	/**
	 * Runs the steps on the dialog with that title (or the bare key, as some shells carry) as soon as the code under
	 * test opens it; a failed step closes it, and so does a watchdog if the dialog never comes.
	 */
	public static void onDialog(final String titleKey, final Step step) {
		final Runnable watchdog = () -> {
			dialogFailure = new AssertionError(titleKey + " not handled");
			for (Shell open : Display.getDefault().getShells()) {
				if (open.getParent() != null) {
					open.close();
				}
			}
		};
		Display.getDefault().timerExec(30000, watchdog);
		onShell(s -> s.getText().equals(titleKey) || s.getText().equals(PropertiesUtil.getString(titleKey)), s -> {
			Display.getDefault().timerExec(-1, watchdog);
			try {
				step.run(dialogOf(s), s);
			} catch (Throwable e) {
				dialogFailure = e;
				s.close();
			}
		});
	}

	/** Writes a new product of the session's shop (id null) or renames one, through the mapper as the program does. */
	public static long saveProduct(Long id, String barcode, String name) {
		SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
		try {
			MTRBProduct product = new MTRBProduct();
			product.setProductId(id);
			product.setProductName(name);
			if (id == null) {
				product.setBarcode(barcode);
				product.setBusinessId(1001L);
				product.setShopId(InformationHelperUtil.getCurrentShop().getShopId());
				product.setInsertData();
				session.getMapper(MTRBProductMapper.class).insert(product);
			} else {
				product.setUpdateData();
				session.getMapper(MTRBProductMapper.class).updateByPrimaryKeySelective(product);
			}
			session.commit();
			return product.getProductId();
		} finally {
			session.close();
		}
	}
}
