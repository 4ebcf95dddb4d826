/*
 * Wraps an SWT Combo whose entries are display names, and keeps a parallel list of IDs so the
 * selected index maps back to an ID. Entries come either from constants grouped by type in
 * InformationHelperUtil or from a mapper's selectAll. Each refill clears both lists together and
 * selects the first item.
 */
package com.peldadex.mtbp.retail.client.common.business;

import com.peldadex.mtbp.retail.client.common.util.InformationHelperUtil;
import com.peldadex.mtbp.retail.client.dao.mapping.BaseMapper;
import com.peldadex.mtbp.retail.client.dao.model.BaseModel;
import com.peldadex.mtbp.retail.client.dao.model.MTRBConstant;
import com.peldadex.mtbp.retail.client.db.SessionFactoryHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * 选择列表：常量（按常量类型）或某个Mapper的selectAll结果，显示名称，取得对应的ID。<br>
 * 下拉框与本Composite同级创建（调用方直接对getListCombo()设置位置），布局数据、焦点、可用状态都转交给下拉框；
 * 本Composite自身不可见。
 */
public class SearchListCombo extends Composite {

	private final Combo combo;

	/** true时第一项为空白（未选择） */
	private final boolean withBlank;

	/** 与下拉框各项对应的ID，空白项为null */
	private final List<Long> ids = new ArrayList<Long>();

	/**
	 * 之后调用setResultList或setAllResultList填充
	 */
	public SearchListCombo(Composite parent, int style, boolean withBlank) {
		super(parent, SWT.NONE);
		setVisible(false);
		this.withBlank = withBlank;
		// Created on the parent rather than on this Composite, which is why layout, focus and
		// enabled state are forwarded to it.
		combo = new Combo(parent, style);
	}

	/**
	 * 列出该类型的常量
	 */
	public SearchListCombo(Composite parent, int style, int constantTypeId, boolean withBlank) {
		this(parent, style, withBlank);
		clear();
		for (MTRBConstant constant : InformationHelperUtil.getConstant().get(Long.valueOf(constantTypeId))) {
			add(constant.getConstantId(), constant.getConstantValue());
		}
		combo.select(0);
	}

	public Combo getListCombo() {
		return combo;
	}

	/**
	 * 列出当前店铺的数据（selectAll(店铺ID)，调用者都是商品类别，类别按店铺取，同UploadFileDialog）
	 */
	public void setResultList(Class<? extends BaseMapper> mapperClass) {
		fill(mapperClass, InformationHelperUtil.getCurrentShop().getShopId());
	}

	/**
	 * 列出全部数据（selectAll()）
	 */
	public void setAllResultList(Class<? extends BaseMapper> mapperClass) {
		fill(mapperClass, null);
	}

	/**
	 * Receives the shop ID from setResultList or null from setAllResultList; null selects the
	 * no-argument selectAll.
	 */
	private void fill(Class<? extends BaseMapper> mapperClass, Long businessId) {
		SqlSession session = SessionFactoryHolder.getSessionFactory().openSession();
		try {
			BaseMapper mapper = session.getMapper(mapperClass);
			List<BaseModel> models = businessId == null ? mapper.selectAll() : mapper.selectAll(businessId);
			// Cleared only after the query succeeded, so a failing query leaves the previous
			// entries in place.
			clear();
			for (BaseModel model : models) {
				add(model.getComboId(), model.getComboValue());
			}
			combo.select(0);
		} finally {
			session.close();
		}
	}

	private void clear() {
		combo.removeAll();
		ids.clear();
		if (withBlank) {
			// The blank entry gets a null ID, so selecting it makes getSelectId return null, just
			// as having no selection does.
			add(null, "");
		}
	}

	private void add(Long id, String value) {
		ids.add(id);
		combo.add(value);
	}

	/**
	 * @return 选中项的ID，未选择时为null
	 */
	public Long getSelectId() {
		int index = combo.getSelectionIndex();
		// Example: with withBlank true and two loaded items, index 2 returns the second item's ID
		// and index 0 returns null.
		return index < 0 ? null : ids.get(index);
	}

	public String getSelectValue() {
		return combo.getText();
	}

	/**
	 * 选中显示名称为text的项
	 */
	public void setSelectValue(String text) {
		combo.select(combo.indexOf(text));
	}

	/**
	 * 布局数据交给下拉框；本Composite在父FormLayout中只留一个空白的FormData，以免布局把它的数据再交给下拉框
	 */
	@Override
	public void setLayoutData(Object layoutData) {
		super.setLayoutData(new FormData());
		combo.setLayoutData(layoutData);
	}

	@Override
	public boolean setFocus() {
		return combo.setFocus();
	}

	@Override
	public void setEnabled(boolean enabled) {
		combo.setEnabled(enabled);
	}
}
