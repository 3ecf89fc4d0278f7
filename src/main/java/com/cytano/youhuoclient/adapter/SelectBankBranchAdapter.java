/*
 * Feeds the branch picker list with one row per BankBranch showing its address. The adapter keeps
 * the caller's list, so the screen refills that same list and calls notifyDataSetChanged; a null
 * list counts as zero rows.
 */
package com.cytano.youhuoclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.bean.BankBranch;

import java.util.List;

/**
 * 选择开户网点：每行一个网点地址。列表按引用保存，由页面原地刷新
 */
public class SelectBankBranchAdapter extends BaseAdapter {
	private Context context;
	private List<BankBranch> branchList;

	public SelectBankBranchAdapter(Context context, List<BankBranch> branchList) {
		this.context = context;
		this.branchList = branchList;
	}

	@Override
	public int getCount() {
		return branchList == null ? 0 : branchList.size();
	}

	@Override
	public Object getItem(int position) {
		return branchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row id is the branch id, handed to item click listeners as their id argument.
		return branchList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// New rows inflate and look up the address view once; recycled rows get it from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bank_branch, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_branch_address = (TextView) convertView.findViewById(R.id.tv_branch_address);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_branch_address.setText(branchList.get(position).getAddress());
		return convertView;
	}

	static class ViewHolder {
		private TextView tv_branch_address;
	}
}
