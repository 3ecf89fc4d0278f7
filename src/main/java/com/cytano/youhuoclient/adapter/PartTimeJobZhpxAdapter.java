/*
 * Binds a list of Active records to the rows of a list view, building each row from
 * item_parttime_job_zhpx and reusing rows through a ViewHolder kept in the view's tag. getView
 * reads one record and fills the row with the title, the wage (greyed when the status matches the
 * FINISHED id), the work time range, sign-up and quota counts, a capped view count, the month and
 * day it was added, a coloured weekday of the work start, and the distance from the location
 * stored in UserHolder. The list passed to the constructor is kept as given, not copied, so the
 * adapter reads whatever that list holds when a row is drawn.
 */
package com.cytano.youhuoclient.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.cytano.youhuoclient.bean.ActiveStatus;
import com.cytano.youhuoclient.util.DateUtil;

import java.util.Calendar;
import java.util.List;

public class PartTimeJobZhpxAdapter extends BaseAdapter{

    private Context context;
    private List<Active> activeList;

    public PartTimeJobZhpxAdapter(Context context, List<Active> activePageBeanList) {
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
        // The id comes from the record itself, not from the row position.
        return activeList.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final Active active = activeList.get(i);

        ViewHolder viewHolder;

        if(view == null){
            // Inflating with a null parent means the layout_* attributes on the item layout's root
            // are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_parttime_job_zhpx, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tv_worktime = (TextView) view.findViewById(R.id.tv_worktime);
            viewHolder.tv_applyperson = (TextView) view.findViewById(R.id.tv_applyperson);
            viewHolder.tv_countperson = (TextView) view.findViewById(R.id.tv_countperson);
            viewHolder.tv_view_count = (TextView) view.findViewById(R.id.tv_view_count);
            viewHolder.tv_zm = (TextView) view.findViewById(R.id.tv_zm);
            viewHolder.tv_cost = (TextView) view.findViewById(R.id.tv_cost);
            viewHolder.tv_distance = (TextView) view.findViewById(R.id.iv_zm);
            viewHolder.tv_add_time = (TextView)view.findViewById(R.id.tv_add_time);
            viewHolder.iv_mission_bg = (LinearLayout)view.findViewById(R.id.iv_mission_bg);

            // The holder is stored on the row, so a reused row skips the findViewById lookups.
            view.setTag(viewHolder);
        }else {
            // A reused row still shows the previous record's values, so every field below must be
            // set again on every call.
            viewHolder = (ViewHolder) view.getTag();
        }

        //init data and set value
        viewHolder.tv_title.setText(active.getTitle());
        // A trailing ".0" in the wage text is removed, so a wage of 50.0 shows as "￥50".
        viewHolder.tv_cost.setText(
            ("￥" + active.getWage())
                .replaceAll("\\.0$", ""));

        //已结束的兼职，价格颜色和背景变灰
        if(active.getStatus() == ActiveStatus.FINISHED.getId()){
            // Both branches set the colour and the background, so a reused row never keeps the
            // grey or red look of another record.
            viewHolder.tv_cost.setTextColor(Color.parseColor("#555555"));
            viewHolder.tv_cost.setBackgroundResource(R.drawable.money_grey);
        }else{
            viewHolder.tv_cost.setTextColor(Color.parseColor("#ed1c24"));
            viewHolder.tv_cost.setBackgroundResource(R.drawable.money_red);
        }

        // Only the start carries a date, for example "06-12 09:00" plus "-17:30", so an end on a
        // later day shows just its time.
        String startTime = DateUtil.timestampToString(active.getWork_time(),"MM-dd HH:mm");
        String endTime = DateUtil.timestampToString(active.getWork_over(),"HH:mm");
        String time = startTime+"-"+endTime;
        viewHolder.tv_worktime.setText(time);
        // Concatenating with "" passes a String; an int passed to setText would be read as a
        // resource id.
        viewHolder.tv_applyperson.setText("" + active.getSign());
        viewHolder.tv_countperson.setText("" + active.getQuota());

        // Any count of 10000 or more shows "1w+", and smaller counts get a leading space, so 250
        // shows " 250".
        if(active.getViews() >= 10000){
            viewHolder.tv_view_count.setText("1w+");
        }else {
            viewHolder.tv_view_count.setText(" "+active.getViews());
        }

        String date = DateUtil.timestampToString(active.getAdd_time());
        // Characters 5 to 9 of the default-formatted string are taken; if that string starts with
        // a four-digit year and a dash, this is "MM-dd", which becomes "MM.dd". A string shorter
        // than 10 characters throws StringIndexOutOfBoundsException.
        String time_month = date.substring(5, 10);
        time_month = time_month.replace("-", ".");
        viewHolder.tv_add_time.setText(time_month);
        // Calendar uses the default time zone, and DAY_OF_WEEK runs from 1 for Sunday to 7 for
        // Saturday, so the seven cases cover every value.
        Calendar cal = Calendar.getInstance();
        cal.setTime(DateUtil.TimestampToDate(active.getWork_time()));
        Integer weekday = cal.get(cal.DAY_OF_WEEK);
        switch (weekday){
            case 7: viewHolder.tv_zm.setText("周六");break;
            case 2: viewHolder.tv_zm.setText("周一");break;
            case 3: viewHolder.tv_zm.setText("周二");break;
            case 4: viewHolder.tv_zm.setText("周三");break;
            case 5: viewHolder.tv_zm.setText("周四");break;
            case 6: viewHolder.tv_zm.setText("周五");break;
            case 1: viewHolder.tv_zm.setText("周日");break;
        }

        // The colour is first reset to dark grey, so a reused weekend row does not pass its green
        // to a weekday.
        viewHolder.tv_zm.setTextColor(Color.parseColor("#333333"));
        if(weekday==1){
            //表示为周日
            viewHolder.tv_zm.setTextColor(Color.parseColor("#57A456"));
        }

        if(weekday==7){
            //表示为周六
            viewHolder.tv_zm.setTextColor(Color.parseColor("#57A456"));
        }

        //判断用户当前是否定位未定位则提示未定位否则定位距离！
        if(UserHolder.getInstance().getLatitude() != 0 && UserHolder.getInstance().getLongitude() != 0){
            // A coordinate of exactly 0 is taken to mean no location, so if either the latitude or
            // the longitude is 0 the row shows "未定位".
            LatLng startLatLng = new LatLng(UserHolder.getInstance().getLatitude(),UserHolder.getInstance().getLongitude());
            LatLng gotoLatLng = new LatLng(active.getLat(),active.getLng());
            // DistanceUtil.getDistance returns metres.
            Double distanceDouble = DistanceUtil.getDistance(startLatLng,gotoLatLng);
            // Anything over 100000 m shows ">100km". Over 1000 m it is shown in km to one decimal,
            // so 2345 shows "2.3km". Otherwise it is rounded to whole metres, so 456.7 shows
            // "457m". String.format uses the default locale, which can change the decimal mark.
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
     * Holds the child views found once when a row is inflated, reused each time that row is
     * rebound.
     */
    static class ViewHolder {
        private TextView tv_title;//兼职标题
        private TextView tv_worktime;//兼职开始工作时间
        private TextView tv_applyperson;//兼职报名人数
        private TextView tv_countperson;//兼职需要人数
        private TextView tv_cost;//兼职价格
        private TextView tv_distance;//兼职地址离用户当前的距离
        private TextView tv_zm;//兼职工作日期的星期
        private TextView tv_view_count;

        private TextView tv_add_time;//发布时间
        private LinearLayout iv_mission_bg;
    }

}
