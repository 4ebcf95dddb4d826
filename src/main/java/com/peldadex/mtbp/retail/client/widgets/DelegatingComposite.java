/*
 * Wraps a control supplied by the subclass in a Composite, laid out with FillLayout unless another
 * layout is given, with no layout set when null is passed. The enabled state is read from the
 * wrapped control, and setting it changes both the wrapped control and this composite.
 */
package com.peldadex.mtbp.retail.client.widgets;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * 代理Composite，能够使用一个Composite作为已有Control的代理<br>
 * 它的主要用途就是用在原有的Control需要修饰的时候，例如：添加标题等<br>
 * 启用状态的读取和设置都转交给getControl返回的控件。<br>
 * 构造时根据系统属性os.name记录当前运行的平台（Windows或其他），可通过getPlatform()取得。
 */
public abstract class DelegatingComposite extends Composite {

	/**
	 * 表示平台为Windows
	 */
	public static final int PLATFORM_WINDOWS = 0;

	/**
	 * 表示平台为Windows之外
	 */
	public static final int PLATFORM_OTHER = 1;

	/**
	 * Shared by all instances and rewritten by every constructor call; it stays Integer.MIN_VALUE,
	 * which matches neither constant, until the first instance is built.
	 */
	private static int platform = Integer.MIN_VALUE;

	public DelegatingComposite(Composite parent, int style) {
		this(parent, style, new FillLayout());
	}

	public DelegatingComposite(Composite parent, int style, Layout layout) {
		super(parent, style);
		if (null != layout) {
			setLayout(layout);
		}
		final String nowPlatform = System.getProperty("os.name");
		// matches needs the whole name to fit, so only names starting with Windows count: "Windows
		// 10" gives PLATFORM_WINDOWS and "Linux" gives PLATFORM_OTHER.
		final Pattern p = Pattern.compile("Windows.*");
		final Matcher m = p.matcher(nowPlatform);

		if (m.matches()) {
			platform = DelegatingComposite.PLATFORM_WINDOWS;
		} else {
			platform = DelegatingComposite.PLATFORM_OTHER;
		}
	}

	/**
	 * 子类通过这个方法实现对代理Composite的控件的修饰
	 * 
	 * @return Control 自定义的Control
	 */
	public abstract Control getControl();

	/* (非 Javadoc)
	 * @see org.eclipse.swt.widgets.Control#getEnabled()
	 */
	public boolean getEnabled() {
		// getControl must return a non-null control whenever the enabled state is read or set.
		final Control delegateControl = getControl();
		return delegateControl.getEnabled();
	}

	/**
	 * 按默认宽高计算首选大小
	 */
	public Point getPreferredSize(boolean changed) {
		// -1 is SWT.DEFAULT for both hints, so the layout picks its natural size.
		return computeSize(-1, -1, changed);
	}

	/* (非 Javadoc)
	 * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled) {
		final Control delegateControl = getControl();
		delegateControl.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	/**
	 * 取得当前运行的平台
	 * 
	 * @return int 当前运行的平台
	 * @see DelegatingComposite#PLATFORM_WINDOWS
	 * @see DelegatingComposite#PLATFORM_OTHER
	 */
	public static int getPlatform() {
		return DelegatingComposite.platform;
	}

	/**
	 * 调用父类的getEnabled方法
	 * 
	 * @return <code>true</code>if the receiver (this) is enabled and all
	 * <code>false</code>otherwise
	 */
	protected boolean isEnabledSuper() {
		return super.getEnabled();
	}

}
