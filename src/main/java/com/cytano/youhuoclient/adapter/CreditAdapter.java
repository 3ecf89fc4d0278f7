/*
 * Feeds a ListView with credit records: each row shows the record title, its add time formatted by
 * DateUtil.timestampToString, and the score change colored by its sign. The list is kept by
 * reference, so changes to it appear after the owning screen calls notifyDataSetChanged. Rows
 * reuse recycled views through a ViewHolder stored in the view tag.
 */
package com.cytano.youhuoclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.bean.Credit;
import com.cytano.youhuoclient.util.DateUtil;

import java.util.List;

/**
 * 信誉值记录：原因、时间和变化值（加分红色"+2"，减分绿色"-5"）
 */
public class CreditAdapter extends BaseAdapter {
	private Context context;
	private List<Credit> creditList;

	public CreditAdapter(Context context, List<Credit> creditList) {
		this.context = context;
		this.creditList = creditList;
	}

	@Override
	public int getCount() {
		return creditList == null ? 0 : creditList.size();
	}

	@Override
	public Object getItem(int position) {
		return creditList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row id is the record's own id, so item click callbacks receive it as their id argument.
		return creditList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		Credit credit = creditList.get(position);
		// A fresh row is inflated and its three TextViews are looked up once; recycled rows take
		// them back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_credit, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_title.setText(credit.getTitle());
		viewHolder.tv_time.setText(DateUtil.timestampToString(credit.getAdd_time()));
		int score = credit.getScore();
		// Negative scores already carry their minus sign, so only non-negative ones get a "+"; a
		// zero score shows as red "+0".
		if (score < 0) {
			viewHolder.tv_score.setText("" + score);
			viewHolder.tv_score.setTextColor(Color.parseColor("#57A456"));
		} else {
			viewHolder.tv_score.setText("+" + score);
			viewHolder.tv_score.setTextColor(Color.parseColor("#ed1c24"));
		}
		return convertView;
	}

	static class ViewHolder {
		private TextView tv_title;
		private TextView tv_time;
		private TextView tv_score;
	}
}
