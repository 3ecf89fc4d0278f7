/*
 * List adapter that renders each job as a row with title, wage, address, time range, keyword,
 * sign-up count against quota, and a background picked by job status. Rows are recycled through a
 * ViewHolder in the view tag, and each styled view is set on both branches so recycled rows keep
 * no old colors.
 */
package com.cytano.youhuoclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.bean.Active;
import com.cytano.youhuoclient.bean.ActiveStatus;
import com.cytano.youhuoclient.util.DateUtil;

import java.util.List;

public class CompanyPartTimeJobAdapter extends BaseAdapter {
	private Context context;
	private List<Active> activeList;

	public CompanyPartTimeJobAdapter(Context context, List<Active> activeList) {
		this.context = context;
		this.activeList = activeList;
	}

	@Override
	public int getCount() {
		// The list must not be null; an empty one gives 0 rows.
		return activeList.size();
	}

	@Override
	public Object getItem(int position) {
		return activeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the job ids.
		return activeList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		Active active = activeList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_parttime_job, null);
			viewHolder = new ViewHolder();

			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_cost = (TextView) convertView
					.findViewById(R.id.tv_cost);
			viewHolder.tv_company = (TextView) convertView
					.findViewById(R.id.tv_company);
			viewHolder.tv_worktime = (TextView) convertView
					.findViewById(R.id.tv_worktime);
			viewHolder.tv_keyword = (TextView) convertView
					.findViewById(R.id.tv_keyword);
			viewHolder.tv_applyperson = (TextView) convertView
					.findViewById(R.id.tv_applyperson);
			viewHolder.tv_countperson = (TextView) convertView
					.findViewById(R.id.tv_countperson);
			viewHolder.iv_mission_bg = (ImageView) convertView
					.findViewById(R.id.iv_mission_bg);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_title.setText(active.getTitle());
		// Drops a trailing ".0" from the formatted wage, so 120.0 shows as "120" and 10.05 stays.
		viewHolder.tv_cost.setText((active.getWage() + "").replaceAll("\\.0$", ""));
		viewHolder.tv_company.setText(active.getWork_address());
		// The start shows date and time and the end only the time, giving text of the form MM-dd
		// HH:mm-HH:mm.
		String worktime = DateUtil.timestampToString(
				active.getWork_time(), "MM-dd HH:mm");
		String worktime2 = DateUtil.timestampToString(
				active.getWork_over(), "HH:mm");
		viewHolder.tv_worktime.setText(worktime + "-" + worktime2);
		viewHolder.tv_keyword.setText(active.getKeyword());
		// Counts up to the quota use the normal text color and only a count above it switches: 5
		// of 5 stays normal, 6 of 5 is highlighted.
		if (active.getSign() <= active.getQuota()) {
			viewHolder.tv_applyperson.setTextColor(Color.parseColor("#2c2230"));
		} else {
			viewHolder.tv_applyperson.setTextColor(Color.parseColor("#ed1c24"));
		}
		// Counts are turned into strings before setText, since an int argument would be read as a
		// resource id.
		viewHolder.tv_applyperson.setText(active.getSign() + "");
		viewHolder.tv_countperson.setText(active.getQuota() + "");
		// Only the PUSH status gets the alternate background with dark keyword text; every other
		// status uses the default background with white keyword text.
		if (active.getStatus() == ActiveStatus.PUSH.getId()) {
			viewHolder.tv_keyword.setTextColor(Color.parseColor("#2c2230"));
			viewHolder.iv_mission_bg
					.setImageResource(R.drawable.mission_img_bg_tx);
		} else {
			viewHolder.tv_keyword.setTextColor(Color.parseColor("#ffffff"));
			viewHolder.iv_mission_bg.setImageResource(R.drawable.mission_img_bg);
		}

		return convertView;
	}

	static class ViewHolder {
		private ImageView iv_mission_bg;
		private TextView tv_keyword;
		private TextView tv_applyperson;
		private TextView tv_countperson;
		private TextView tv_title;
		private TextView tv_company;
		private TextView tv_worktime;
		private TextView tv_cost;
	}
}
