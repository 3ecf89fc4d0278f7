/*
 * List adapter showing each bank card's icon, bank name and card number, with rows recycled
 * through a ViewHolder in the view tag. getSelectBankCard tracks no selection; it hands back the
 * first card.
 */
package com.cytano.youhuoclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.bean.BankCard;

import java.util.List;

public class BankCardAadapter extends BaseAdapter {
	private Context context;
	private List<BankCard> bankCardList;

	public BankCardAadapter(Context context, List<BankCard> BankCardList) {
		this.context = context;
		this.bankCardList = BankCardList;
	}

	@Override
	public int getCount() {
		// A null or an empty list both give 0 rows.
		return bankCardList == null || bankCardList.size() <= 0 ? 0
				: bankCardList.size();
	}

	@Override
	public Object getItem(int position) {
		return bankCardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the cards' own ids.
		return bankCardList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		BankCard bankCard = bankCardList.get(position);
		// New rows inflate and cache their child views; recycled rows reuse the holder from the
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_yhk,
					null);
			viewHolder = new ViewHolder();

			viewHolder.tv_khh = (TextView) convertView.findViewById(R.id.tv_khh);
			viewHolder.tv_yhkzh = (TextView) convertView
					.findViewById(R.id.tv_yhkzh);
			viewHolder.iv_bank_icon = (ImageView) convertView
					.findViewById(R.id.iv_bank_icon);


			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The icon path is built from the bank id: bank_id 3 gives bank_3_icon.png with the
		// "!avatar" suffix.
		ImageLoader.getInstance().displayImage(
				"http://image-cdn.example/file/bank_"+bankCard.getBank_id()+"_icon.png!avatar",
				viewHolder.iv_bank_icon);
		viewHolder.tv_khh.setText(bankCard.getBank_name());
		viewHolder.tv_yhkzh.setText(bankCard.getBank_no());
		return convertView;
	}

	/**
	 * Returns the first card, or null when the list is null or empty.
	 */
	public BankCard getSelectBankCard() {

		return bankCardList == null || bankCardList.size() <= 0 ? null
				: bankCardList.get(0);
	}

	static class ViewHolder {
		private ImageView iv_bank_icon;
		private TextView tv_khh;
		private TextView tv_yhkzh;
	}
}
