/*
 * Binds Active jobs to item_parttime_job_lwzj rows, showing the wage with a yuan sign, the work
 * time range, weekday, sign-up counts, view count and distance from the user. The distance is
 * measured with the Baidu map DistanceUtil between the location held in the UserHolder singleton
 * and the job's latitude and longitude. When the stored user latitude or longitude is zero, a
 * not-located label is shown instead. Rows are recycled through a ViewHolder kept in each row's
 * tag.
 */
package com.cytano.youhuoclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.UserHolder;
import com.cytano.youhuoclient.bean.Active;
import com.cytano.youhuoclient.util.DateUtil;

import java.util.Calendar;
import java.util.List;

public class PartTimeJobLwzjAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list is kept as passed in; its size and elements are read on every call.
     */
    private List<Active> activeList;

    public PartTimeJobLwzjAdapter(Context context, List<Active> activeList) {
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
        return activeList.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        Active active = activeList.get(position);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_parttime_job_lwzj, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tv_worktime = (TextView) view.findViewById(R.id.tv_worktime);
            viewHolder.tv_applyperson = (TextView) view.findViewById(R.id.tv_applyperson);
            viewHolder.tv_countperson = (TextView) view.findViewById(R.id.tv_countperson);
            viewHolder.tv_view_count = (TextView) view.findViewById(R.id.tv_view_count);
            viewHolder.tv_zm = (TextView) view.findViewById(R.id.tv_zm);
            viewHolder.tv_cost = (TextView) view.findViewById(R.id.tv_cost);
            // The distance text goes into the view with id iv_zm.
            viewHolder.tv_distance = (TextView) view.findViewById(R.id.iv_zm);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.tv_title.setText(active.getTitle());

        // A whole wage loses its ".0" after the yuan sign, so 150.0 shows "￥150" while 12.5 shows
        // "￥12.5".
        viewHolder.tv_cost.setText("￥"+(active.getWage()+"").replaceAll("\\.0$",""));

        String worktime = DateUtil.timestampToString(active.getWork_time(),"MM-dd HH:mm");
        String workovertime = DateUtil.timestampToString(active.getWork_over(),"HH:mm");
        worktime = worktime + "-" + workovertime;

        viewHolder.tv_worktime.setText(worktime);

        viewHolder.tv_applyperson.setText(active.getSign()+"");
        viewHolder.tv_countperson.setText(active.getQuota()+"");

        // Counts of 10000 or more collapse to "1w+", so 12345 shows "1w+" while 987 shows " 987"
        // with a leading space.
        if(active.getViews() >= 10000) {
            viewHolder.tv_view_count.setText("1w+");
        }else{
            viewHolder.tv_view_count.setText((" " + active.getViews()));
        }

        Calendar c=Calendar.getInstance();
        c.setTime(DateUtil.TimestampToDate(active.getWork_time()));
        int weekday = 0;
        // Calendar numbers days from 1 for Sunday to 7 for Saturday; unlike the job list with
        // categories, this adapter never changes the text color.
        weekday=c.get(Calendar.DAY_OF_WEEK);

        switch (weekday){
            case 1:viewHolder.tv_zm.setText("周日");break;
            case 2:viewHolder.tv_zm.setText("周一");break;
            case 3:viewHolder.tv_zm.setText("周二");break;
            case 4:viewHolder.tv_zm.setText("周三");break;
            case 5:viewHolder.tv_zm.setText("周四");break;
            case 6:viewHolder.tv_zm.setText("周五");break;
            case 7:viewHolder.tv_zm.setText("周六");break;
        }

        // A zero in either stored coordinate counts as having no location.
        if(UserHolder.getInstance().getLatitude() != 0 && UserHolder.getInstance().getLongitude() != 0){
            LatLng p1 = new LatLng(UserHolder.getInstance().getLatitude(), UserHolder.getInstance().getLongitude());
            LatLng p2 = new LatLng(active.getLat(), active.getLng());
            // DistanceUtil returns meters.
            Double juli=DistanceUtil.getDistance(p1, p2);
            // Above 100000 m the row shows ">100km". Above 1000 m it shows kilometers with one
            // decimal, so 2345 m gives "2.3km". Otherwise it shows whole meters, so 850.6 gives
            // "851m".
            if(juli>100000) {
                viewHolder.tv_distance.setText(">100km");
            }else if (juli>1000){
                // String.format uses the default locale, so the decimal separator follows the
                // device's settings.
                viewHolder.tv_distance.setText(String.format("%.01fkm",juli/1000D));
            }else{
                viewHolder.tv_distance.setText(String.format("%.00fm",juli));
            }

        }else{
            viewHolder.tv_distance.setText("未定位");
        }
        return view;
    }

    /**
     * Only some of these fields are looked up in getView; tv_distance holds the view found by the
     * iv_zm id.
     */
    static class ViewHolder {
        private TextView tv_title;
        private TextView tv_view_count;
        private TextView tv_company;
        private TextView tv_worktime;
        private TextView tv_applyperson;
        private TextView tv_countperson;
        private TextView tv_keyword;
        private TextView tv_cost;
        private TextView tv_zm;
        private TextView tv_distance;
    }
}
