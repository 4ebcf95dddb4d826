// Stand-in for Nebula's org.eclipse.nebula.widgets.cdatetime.CDateTime, written from its callers (the
// date fields of the stock-in, stock, sales-history, log and special-price screens): a date field with a
// drop-down calendar. It shows dates as "yyyy年MM月dd日", the form the callers parse from getText().
package org.eclipse.nebula.widgets.cdatetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CDateTime extends Composite {

	private final Text text;
	private final Button button;
	private Date selection;
	private boolean updating;

	/** The callers' style bits (format, drop-down, border) are not read: the field always looks the same. */
	public CDateTime(Composite parent, int style) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = layout.marginHeight = layout.horizontalSpacing = 0;
		setLayout(layout);
		text = new Text(this, SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		text.addListener(SWT.Modify, e -> {
			if (!updating) {
				selection = parse(text.getText());
			}
		});
		button = new Button(this, SWT.ARROW | SWT.DOWN);
		button.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		button.addListener(SWT.Selection, e -> openCalendar());
	}

	/** The date shown, or null when the field is empty. */
	public Date getSelection() {
		return selection;
	}

	public void setSelection(Date date) {
		selection = date;
		updating = true;
		text.setText(date == null ? "" : format().format(date));
		updating = false;
	}

	/** The text shown; empty when no date is chosen. */
	public String getText() {
		return text.getText();
	}

	/** The hint shown while no date is chosen. */
	public void setNullText(String nullText) {
		text.setMessage(nullText);
	}

	/** Whether the date may be typed; the calendar can be used either way. */
	public void setEditable(boolean editable) {
		text.setEditable(editable);
	}

	/** A click anywhere on the field reaches the listener. */
	@Override
	public void addMouseListener(MouseListener listener) {
		super.addMouseListener(listener);
		text.addMouseListener(listener);
		button.addMouseListener(listener);
	}

	private static SimpleDateFormat format() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		format.setLenient(false);
		return format;
	}

	private static Date parse(String s) {
		try {
			return format().parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	/** A calendar under the field: a click picks the day, a double click or Enter also closes it. */
	private void openCalendar() {
		final Shell popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		final DateTime calendar = new DateTime(popup, SWT.CALENDAR);
		if (selection != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(selection);
			calendar.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
		calendar.addListener(SWT.Selection, e -> pick(calendar));
		calendar.addListener(SWT.DefaultSelection, e -> {
			pick(calendar);
			popup.close();
		});
		calendar.addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_ESCAPE) {
				popup.close();
			}
		});
		popup.addListener(SWT.Deactivate, e -> popup.getDisplay().asyncExec(() -> {
			if (!popup.isDisposed()) {
				popup.close();
			}
		}));
		popup.pack();
		popup.setLocation(toDisplay(0, getSize().y));
		popup.open();
	}

	private void pick(DateTime calendar) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
		setSelection(c.getTime());
	}
}
