/*
 * List adapter rendering account entries with title, full timestamp, a short month.day label and
 * an amount styled by entry type. Rows are recycled through a ViewHolder in the view tag, so views
 * a type branch leaves alone keep the recycled row's state.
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
import com.cytano.youhuoclient.bean.JournalAccount;
import com.cytano.youhuoclient.util.DateUtil;

import java.util.List;

public class JournalAccountAdapter extends BaseAdapter {
	private Context context;
	private List<JournalAccount> jaList;

	public JournalAccountAdapter(Context context, List<JournalAccount> jaList) {
		this.context = context;
		this.jaList = jaList;
	}

	@Override
	public int getCount() {
		// The list must not be null.
		return jaList.size();
	}

	@Override
	public Object getItem(int position) {
		return jaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		JournalAccount journalAccount = jaList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_journal_account, null);
			viewHolder = new ViewHolder();

			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_addtime = (TextView) convertView
					.findViewById(R.id.tv_addtime);
			viewHolder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_money);
			viewHolder.tv_add_time = (TextView) convertView
					.findViewById(R.id.tv_add_time);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Full timestamp text from DateUtil's default format.
		viewHolder.tv_addtime.setText(DateUtil.timestampToString(
				journalAccount.getAdd_time()));
		viewHolder.tv_title.setText(journalAccount.getTitle());
		// Takes characters 5 to 9 of the same text, assuming a yyyy-MM-dd start: that slice is
		// MM-dd, shown as MM.dd.
		String time_month = DateUtil.timestampToString(
				journalAccount.getAdd_time()).substring(5, 10)
				.replace("-", ".");
		viewHolder.tv_add_time.setText(time_month);
		// Type 2 shows a red amount with "￥", the red background and tv_addtime. Type 3 shows a
		// green amount with "-", no background, and hides tv_addtime. Other types leave these views
		// as they were.
		if (journalAccount.getType() == 2) {
			viewHolder.tv_money.setTextColor(Color.parseColor("#ed1c24"));
			// The amount is concatenated as it is, with no rounding or padding.
			viewHolder.tv_money.setText("￥" + journalAccount.getMoney());
			viewHolder.tv_money.setBackgroundDrawable(convertView
					.getResources().getDrawable(R.drawable.money_red));
			// Restores visibility that a recycled type 3 row may have set to GONE.
			viewHolder.tv_addtime.setVisibility(View.VISIBLE);
		} else if (journalAccount.getType()==3){
			viewHolder.tv_money.setTextColor(Color.parseColor("#57A456"));
			viewHolder.tv_money.setText("-" + journalAccount.getMoney());
			// Clearing the background matters for recycled rows that last showed a type 2 entry.
			viewHolder.tv_money.setBackgroundDrawable(null);
			viewHolder.tv_addtime.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		private TextView tv_title;
		private TextView tv_keyword;
		private TextView tv_money;
		private TextView tv_addtime;
		private TextView tv_add_time;
	}
}
