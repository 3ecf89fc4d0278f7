/*
 * Binds a list of Active records to rows built from item_parttime_job_zmjz, reusing each row
 * through a ViewHolder kept in its tag. getView fills the row with the title, the wage with a
 * trailing ".0" removed, the work time range, sign-up and quota counts, a capped view count, a
 * weekday label shown only for Saturday or Sunday, and the distance from the location stored in
 * UserHolder. The list passed to the constructor is kept as given, not copied.
 */
package com.cytano.youhuoclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.UserHolder;
import com.cytano.youhuoclient.bean.Active;
import com.cytano.youhuoclient.util.DateUtil;

import java.util.Calendar;
import java.util.List;

public class PartTimeJobZmjzAdapter extends BaseAdapter{

    private Context context;
    private List<Active> activeList;

    public PartTimeJobZmjzAdapter(Context context, List<Active> activePageBeanList) {
        this.context = context;
        this.activeList = activePageBeanList;
    }

    @Override
    public int getCount() {
        return activeList.size();
    }

    @Override
    public Object getItem(int i) {
        return activeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is the record's own id, not the row position.
        return activeList.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final Active active = activeList.get(i);

        ViewHolder viewHolder;

        if(view == null){
            // Inflating with a null parent means the layout_* attributes on the item layout's root
            // are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_parttime_job_zmjz, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tv_worktime = (TextView) view.findViewById(R.id.tv_worktime);
            viewHolder.tv_applyperson = (TextView) view.findViewById(R.id.tv_applyperson);
            viewHolder.tv_countperson = (TextView) view.findViewById(R.id.tv_countperson);
            viewHolder.tv_view_count = (TextView) view.findViewById(R.id.tv_view_count);
            viewHolder.tv_zm = (TextView) view.findViewById(R.id.tv_zm);
            viewHolder.tv_cost = (TextView) view.findViewById(R.id.tv_cost);
            viewHolder.tv_distance = (TextView) view.findViewById(R.id.tv_distance);
            viewHolder.iv_mission_bg = (LinearLayout)view.findViewById(R.id.iv_mission_bg);

            // The holder is stored on the row, so a reused row skips the findViewById lookups.
            view.setTag(viewHolder);
        }else {
            // A reused row keeps the old record's text, so every field below is written again.
            viewHolder = (ViewHolder) view.getTag();
        }

        //init data and set value
        viewHolder.tv_title.setText(active.getTitle());

        //将价格中的.0去掉
        String money_new = active.getWage()+"";
        // Removes a trailing ".0", so 80.0 becomes "80" and then "￥80".
        money_new = money_new.replaceAll("\\.0$","");
        // The currency sign is added only after the strip, because with the sign already in place
        // the pattern still matches only the end of the string.
        money_new = "￥"+money_new;
        viewHolder.tv_cost.setText(money_new);

        // The start shows month, day and time, the end only its time, for example "06-12
        // 09:00-17:30".
        String startTime = DateUtil.timestampToString(active.getWork_time(),"MM-dd HH:mm");
        String endTime = DateUtil.timestampToString(active.getWork_over(),"HH:mm");
        String time = startTime+"-"+endTime;
        viewHolder.tv_worktime.setText(time);
        // Concatenating with "" passes a String; an int passed to setText would be read as a
        // resource id.
        viewHolder.tv_applyperson.setText("" + active.getSign());
        viewHolder.tv_countperson.setText("" + active.getQuota());

        // Any count of 10000 or more shows "1w+", and smaller counts get a leading space, so 42
        // shows " 42".
        if(active.getViews() >= 10000){
            viewHolder.tv_view_count.setText("1w+");
        }else {
            viewHolder.tv_view_count.setText(" " + active.getViews());
        }

        // Calendar works in the default time zone, so the weekday follows the device's zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(DateUtil.TimestampToDate(active.getWork_time()));
        // DAY_OF_WEEK runs from 1 = Sunday to 7 = Saturday; only these two values label tv_zm.
        Integer weekday = cal.get(cal.DAY_OF_WEEK);
        // Clearing the label first stops a reused row from keeping a weekend label on a weekday
        // record.
        viewHolder.tv_zm.setText("");
        if(weekday==1){
            //表示为周日
            viewHolder.tv_zm.setText("周日");

        }
        if(weekday==7){
            //表示为周六
            viewHolder.tv_zm.setText("周六");
        }

        //判断用户当前是否定位未定位则提示未定位否则定位距离！
        if(UserHolder.getInstance().getLatitude() != 0 && UserHolder.getInstance().getLongitude() != 0){
            // Reaching here needs both stored coordinates to be non-zero; a location at exactly 0
            // counts as none.
            LatLng startLatLng = new LatLng(UserHolder.getInstance().getLatitude(),UserHolder.getInstance().getLongitude());
            LatLng gotoLatLng = new LatLng(active.getLat(),active.getLng());
            // DistanceUtil.getDistance returns metres.
            Double distanceDouble = DistanceUtil.getDistance(startLatLng,gotoLatLng);
            // Over 100000 m shows ">100km". Over 1000 m it is shown in km to one decimal, so 1500
            // shows "1.5km". Otherwise it is rounded to metres, so 80.4 shows "80m".
            if(distanceDouble>100000){
                viewHolder.tv_distance.setText(">100km");
            }else if(distanceDouble>1000){
                viewHolder.tv_distance.setText(String.format("%.01fkm", distanceDouble /1000));
            }else{
                viewHolder.tv_distance.setText(String.format("%.00fm", distanceDouble));
            }
        }else{
            viewHolder.tv_distance.setText("未定位");
        }
        return view;
    }

    /**
     * Caches the child views of one inflated row, found once and reused on each rebind.
     */
    static class ViewHolder {
        private TextView tv_title;//兼职标题
        private TextView tv_worktime;//兼职开始工作时间
        private TextView tv_applyperson;//兼职报名人数
        private TextView tv_countperson;//兼职需要人数
        private TextView tv_cost;//兼职价格
        private TextView tv_distance;//兼职地址离用户当前的距离
        private TextView tv_zm;//兼职工作日期的星期
        private TextView tv_keyword;//兼职关键字
        private TextView tv_view_count;
        private LinearLayout iv_mission_bg;
    }

}
