/*
 * Feeds the bank picker list with one row per Bank showing its name; rows recycle views through a
 * ViewHolder kept in the view tag, and a null list shows no rows.
 */
package com.cytano.youhuoclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.bean.Bank;

import java.util.List;

/**
 * 选择银行：每行一个银行名
 */
public class SelectBankAdapter extends BaseAdapter {
	private Context context;
	private List<Bank> bankList;

	public SelectBankAdapter(Context context, List<Bank> bankList) {
		this.context = context;
		this.bankList = bankList;
	}

	@Override
	public int getCount() {
		return bankList == null ? 0 : bankList.size();
	}

	@Override
	public Object getItem(int position) {
		return bankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The bank id becomes the row id, so an item click listener gets it directly as its id
		// argument.
		return bankList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a new row inflates the layout and finds its TextView; a recycled one reuses the
		// holder from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bank, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_bank_name = (TextView) convertView.findViewById(R.id.tv_bank_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_bank_name.setText(bankList.get(position).getName());
		return convertView;
	}

	static class ViewHolder {
		private TextView tv_bank_name;
	}
}
