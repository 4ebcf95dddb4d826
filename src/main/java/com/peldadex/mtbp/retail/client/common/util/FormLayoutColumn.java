/*
 * Arranges label/control pairs in one column on a parent that uses FormLayout: an optional header,
 * then one row per add call, then an optional footer below the last control. add only creates the
 * label; no FormData is set until layout() runs, so layout() must follow every add, setHeader and
 * setFooter call. All controls share one left edge, set just right of the widest label plus
 * horizontalGap, so they line up regardless of label length.
 */
package com.peldadex.mtbp.retail.client.common.util;

import com.peldadex.mtbp.retail.client.widgets.DelegatingComposite;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class FormLayoutColumn {
  
  private Composite parent;
  private ArrayList rows;
  private int horizontalGap;
  private int verticalGap;
  private int marginLeft;
  private int marginTop;
  private Control header = null;
  private Control footer = null;
  
  /**
   * Pairs the label this class creates with the caller's control.
   */
  private class Row {
    Label label;
    Control control;
  }
  
  /**
   * Uses no margins and a 5-pixel gap in both directions.
   */
  public FormLayoutColumn(Composite parent) {
    this(parent, 0, 0, 5, 5);
  }
  
  public FormLayoutColumn(Composite parent, int marginLeft, int marginTop, int horizontalGap, int verticalGap) {
    this.parent = parent;
    this.marginLeft = marginLeft;
    this.marginTop = marginTop;
    this.horizontalGap = horizontalGap;
    this.verticalGap = verticalGap;
    this.rows = new ArrayList();
  }
  
  public void setHeader(Control header) {
    this.header = header;
  }
  
  public void setFooter(Control footer) {
    this.footer = footer;
  }
  
  /**
   * The label is created on parent, and FormAttachment needs sibling controls, so the caller's
   * control should also be a child of parent.
   */
  public void add(String label, Control control) {
    Row row = new Row();
    row.label = new Label(this.parent, SWT.NONE);
    row.label.setText(label);
    row.control = control;
    this.rows.add(row);
  }
  
  public void layout() {
    Label rightLabel = null;
    Control topControl = null;
    int rightLabelWidth = 0;
    
    // Finds the widest label by preferred width, and on a tie the earlier label wins. For widths
    // 40, 60, 60 the second label is chosen.
    for (int i=0; i<this.rows.size(); i++) {
      Row row = (Row)this.rows.get(i);
      int width = row.label.computeSize(-1, -1).x;
      if (rightLabel == null) {
        rightLabel = row.label;
        rightLabelWidth = width;
      } else if (width > rightLabelWidth) {
        rightLabel = row.label;
        rightLabelWidth = width;
      }
    }
    
    if (this.header != null) {
      FormData formData = new FormData();
      formData.top = new FormAttachment(0, this.marginTop);
      formData.left = new FormAttachment(0, this.marginLeft);
      header.setLayoutData(formData);
      topControl = header;
    }
    
    for (int i=0; i<this.rows.size(); i++) {
      Row row = (Row)this.rows.get(i);
      FormData formData = new FormData();
      // Centres each label vertically on its own control, so labels follow their rows even when
      // controls differ in height.
      formData.top = new FormAttachment(row.control, 0, SWT.CENTER);
      formData.left = new FormAttachment(0, this.marginLeft);
      row.label.setLayoutData(formData);
      
      formData = new FormData();
      formData.left = new FormAttachment(rightLabel, this.horizontalGap, SWT.RIGHT);
      // Only the first row with no header is pinned to marginTop. Every other row sits verticalGap
      // below the header or the previous control.
      if (i==0 && this.header == null) {
        formData.top = new FormAttachment(0, this.marginTop);
      } else {
        formData.top = new FormAttachment(topControl, this.verticalGap, SWT.BOTTOM);
      }
      // DelegatingComposite controls get explicit sizes from getPreferredSize(false). Other
      // controls keep FormLayout's default computed size.
      if(row.control instanceof DelegatingComposite) {
    	  Point p = ((DelegatingComposite)row.control).getPreferredSize(false);
    	  formData.width = p.x;
    	  formData.height = p.y;
      }
      row.control.setLayoutData(formData);
      topControl = row.control;
    }
    
    // layout footer
    if (this.footer != null) {
      FormData formData = new FormData();
      // topControl is the last row's control, or the header if there are no rows.
      formData.top = new FormAttachment(topControl, this.verticalGap, SWT.BOTTOM);
      formData.left = new FormAttachment(0, this.marginLeft);
      footer.setLayoutData(formData);
    }
  }
}
