/*
 * Binds a plain list of Active jobs to item_parttime_job rows, one row per list element in list
 * order. getView reuses recycled rows through a ViewHolder kept in each row's tag. It fills in the
 * title, wage, company, time range, keyword and sign-up counts, then picks the background image
 * and keyword color by whether the job's status is PUSH.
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

public class PartTimeJobAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list is kept as passed in, and getCount reads its size on every call.
     */
    private List<Active> activeList;

    public PartTimeJobAdapter(Context context, List<Active> activeList) {
        this.context = context;
        this.activeList = activeList;
    }

    @Override
    public int getCount() {
        return activeList.size();
    }

    @Override
    public Object getItem(int position) {
        return activeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The job id serves as the row id.
        return activeList.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        Active active = activeList.get(position);
        if (view == null) {
            // The inflater is looked up only when a new row is made; a null parent leaves the
            // root's layout parameters unapplied.
            view = LayoutInflater.from(context).inflate(R.layout.item_parttime_job, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tv_cost = (TextView) view.findViewById(R.id.tv_cost);
            viewHolder.tv_company = (TextView) view.findViewById(R.id.tv_company);
            viewHolder.tv_worktime = (TextView) view.findViewById(R.id.tv_worktime);
            viewHolder.tv_keyword = (TextView) view.findViewById(R.id.tv_keyword);
            viewHolder.tv_applyperson = (TextView) view.findViewById(R.id.tv_applyperson);
            viewHolder.tv_countperson = (TextView) view.findViewById(R.id.tv_countperson);
            viewHolder.iv_mission_bg = (ImageView) view.findViewById(R.id.iv_mission_bg);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tv_title.setText(active.getTitle());
        // Whole wages lose ".0": 80.0 shows "80", while 80.5 and 80.05 are unchanged.
        viewHolder.tv_cost.setText((active.getWage()+"").replaceAll("\\.0$",""));
        viewHolder.tv_company.setText(active.getCname());
        String worktime = DateUtil.timestampToString(active.getWork_time(),"MM-dd HH:mm");
        String workovertime = DateUtil.timestampToString(active.getWork_over(),"HH:mm");
        // Gives "MM-dd HH:mm-HH:mm", with only the time of day for the end.
        worktime = worktime + "-" + workovertime;

        viewHolder.tv_worktime.setText(worktime);
        viewHolder.tv_keyword.setText(active.getKeyword());
        // Red only when sign-ups exceed the quota: 6 of 5 is red, while 5 of 5 stays dark.
        if(active.getSign() <= active.getQuota()) {
            viewHolder.tv_applyperson.setTextColor(Color.parseColor("#2c2230"));
        }else{
            viewHolder.tv_applyperson.setTextColor(Color.parseColor("#ed1c24"));
        }
        viewHolder.tv_applyperson.setText(active.getSign()+"");
        viewHolder.tv_countperson.setText(active.getQuota()+"");

        // Both branches set the text color and the image, so a recycled row never keeps the look
        // of the other status.
        if (active.getStatus() == ActiveStatus.PUSH.getId()) {
            viewHolder.tv_keyword.setTextColor(Color.parseColor("#2c2230"));
            viewHolder.iv_mission_bg.setImageResource(R.drawable.mission_img_bg_tx);
        } else {
            viewHolder.tv_keyword.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.iv_mission_bg.setImageResource(R.drawable.mission_img_bg);
        }

        return view;
    }

    /**
     * Holds a row's views so recycled rows avoid repeated findViewById calls.
     */
    static class ViewHolder {
        private TextView tv_title;
        private TextView tv_cost;
        private TextView tv_company;
        private TextView tv_worktime;
        private TextView tv_applyperson;
        private TextView tv_countperson;
        private TextView tv_keyword;
        private ImageView iv_mission_bg;
    }
}
