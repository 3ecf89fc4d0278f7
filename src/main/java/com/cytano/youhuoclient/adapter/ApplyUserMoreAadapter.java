/*
 * List adapter that turns each sign-up record into a row with avatar, level icon, chosen mark and
 * masked nickname. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.cytano.youhuoclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.bean.ActiveSign;
import com.cytano.youhuoclient.custom.CircleImageView;

import java.util.List;

public class ApplyUserMoreAadapter extends BaseAdapter {
	private Context context;
	private List<ActiveSign> activeSigns;

	public ApplyUserMoreAadapter(Context context, List<ActiveSign> activeSigns) {
		this.context = context;
		this.activeSigns = activeSigns;
	}

	@Override
	public int getCount() {
		// A null or an empty list both give 0 rows.
		return activeSigns == null || activeSigns.size() <= 0 ? 0
				: activeSigns.size();
	}

	@Override
	public ActiveSign getItem(int position) {
		return activeSigns.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		ActiveSign activeSign = activeSigns.get(position);
		// Only new rows inflate and look up child views; recycled rows take their holder from the
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_user_avatar, null);
			viewHolder = new ViewHolder();

			viewHolder.iv_avatar = (CircleImageView) convertView
					.findViewById(R.id.iv_avatar);
			viewHolder.iv_level = (ImageView) convertView
					.findViewById(R.id.iv_level);
			viewHolder.iv_choose = (ImageView) convertView
					.findViewById(R.id.iv_choose);
			viewHolder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The avatar path sits between the image host and the "!avatar" suffix; an empty path sets
		// the default drawable so a recycled row drops the previous user's picture.
		if(!TextUtils.isEmpty(activeSign.getAvatar())){
			ImageLoader.getInstance().displayImage(
					"http://image-cdn.example" + activeSign.getAvatar() + "!avatar",
					viewHolder.iv_avatar);
		}else{
			viewHolder.iv_avatar.setImageResource(R.drawable.avatar);
		}

		// Levels outside 1 to 6 leave the icon untouched, so a recycled row keeps its last icon.
		addUserLevel(viewHolder.iv_level, activeSign.getLevel());

		// Status 3 or higher shows the chosen mark; status 2, for example, hides it.
		if (activeSign.getStatus() >= 3) {
			viewHolder.iv_choose.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_choose.setVisibility(View.GONE);
		}
		// Only the first character is shown: nickname "abc" becomes "a**".
		viewHolder.tv_username.setText(activeSign.getNick().substring(0, 1)
				+ "**");
		return convertView;
	}

	private void addUserLevel(ImageView iv_level, Integer level) {
		switch (level) {
		case 1:
			iv_level.setImageResource(R.drawable.level_1);
			break;
		case 2:
			iv_level.setImageResource(R.drawable.level_2);
			break;
		case 3:
			iv_level.setImageResource(R.drawable.level_3);
			break;
		case 4:
			iv_level.setImageResource(R.drawable.level_4);
			break;
		case 5:
			iv_level.setImageResource(R.drawable.level_5);
			break;
		case 6:
			iv_level.setImageResource(R.drawable.level_6);
			break;
		default:
			break;
		}

	}

	static class ViewHolder {
		private CircleImageView iv_avatar;
		private ImageView iv_level;
		private ImageView iv_choose;
		private TextView tv_username;
	}
}
