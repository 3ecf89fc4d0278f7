/*
 * Feeds the followed-company list: each row shows the logo loaded through ImageLoader, the company
 * name, and the address or, when that is empty, the business scope, plus a checkbox that is
 * visible only in edit mode. Checked states live in a map from row position to Boolean with one
 * entry per row, and shownList is a snapshot of the list taken when that map was last built. The
 * screen changes companyList in place and calls notifyDataSetChanged, which rebuilds the map only
 * when the list no longer matches the snapshot.
 */
package com.cytano.youhuoclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.bean.Company;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我关注的公司：logo、公司名、地址（无地址时显示经营范围），编辑状态下显示选择框。
 * 选中状态按行位置保存，每个位置都有一项；列表增删或刷新后按公司对象重新对应位置。
 */
public class FocusCompanyAdapter extends BaseAdapter {
	private Context context;
	private List<Company> companyList;
	/** 上次对应选中状态时的列表内容 */
	private List<Company> shownList = new ArrayList<Company>();
	/**
	 * Callers read and write this map directly through getIsSelected; it is replaced by a new map
	 * whenever the list changes, so fetch it again after notifyDataSetChanged.
	 */
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private boolean isEdit = false;

	public FocusCompanyAdapter(Context context, List<Company> companyList) {
		this.context = context;
		this.companyList = companyList;
		initSelected();
	}

	/** 让选中状态跟着公司走：新位置取该公司原来的状态，新公司为false */
	private void initSelected() {
		HashMap<Integer, Boolean> selected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < companyList.size(); i++) {
			// Company has no equals of its own, so indexOf matches only the same object. Example:
			// A, B, C with B checked, then A removed: B is now at 0 and was at 1, so 0 becomes
			// true and C at 1 becomes false. Reloaded objects start unchecked.
			int old = shownList.indexOf(companyList.get(i));
			selected.put(i, old >= 0 && isSelected.get(old));
		}
		isSelected = selected;
		shownList = new ArrayList<Company>(companyList);
	}

	@Override
	public void notifyDataSetChanged() {
		// Compares element by element against the snapshot; when nothing changed, the existing
		// map, including checks set by the caller, is kept.
		if (!shownList.equals(companyList)) {
			initSelected();
		}
		super.notifyDataSetChanged();
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setIsEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	@Override
	public int getCount() {
		return companyList == null ? 0 : companyList.size();
	}

	@Override
	public Object getItem(int position) {
		return companyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// 公司id，点击时作为cid传给公司详情
		return companyList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		Company company = companyList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_focus_company, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			viewHolder.tv_cname = (TextView) convertView.findViewById(R.id.tv_cname);
			viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			viewHolder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage("http://files.app.example" + company.getLogo(),
				viewHolder.iv_logo);
		viewHolder.tv_cname.setText(company.getCname());
		viewHolder.tv_address.setText(TextUtils.isEmpty(company.getAddress())
				? company.getScope() : company.getAddress());

		if (isEdit()) {
			viewHolder.cb_select.setVisibility(View.VISIBLE);
			viewHolder.cb_select.setChecked(isSelected.get(position));
		} else {
			viewHolder.cb_select.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		private ImageView iv_logo;
		private TextView tv_cname;
		private TextView tv_address;
		private CheckBox cb_select;
	}
}
