/*
 * Shows a sectioned list of part-time jobs by flattening a list of categories into one run of list
 * positions, where each category's first item is a header and the rest are Active jobs. getCount,
 * getItem and getItemViewType all walk the categories in order, adding up item counts to find
 * which category holds a position. getView then uses that type to bind either a header row or a
 * job row. Each row kind keeps its own view holder in the view's tag, and the two view types keep
 * recycled rows of one kind from being handed to the other.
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

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.bean.Active;
import com.cytano.youhuoclient.bean.ActiveStatus;
import com.cytano.youhuoclient.bean.Category;
import com.cytano.youhuoclient.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class MyPartTimeJobAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Categories in display order; every count, item and type lookup walks this list again, so
     * nothing is cached between calls.
     */
    private ArrayList<Category> mListData;
    private Context mcontext;
    // 日期头部类型
    private static final int TYPE_CATEGORY_ITEM = 0;
    // 子项类型
    private static final int TYPE_ITEM = 1;

    public MyPartTimeJobAdapter(Context context, ArrayList<Category> pData) {
        mcontext = context;
        mListData = pData;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false tells the list that some rows are disabled, so it asks isEnabled for
        // each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected; only job rows can.
        return getItemViewType(position) != TYPE_CATEGORY_ITEM;
    }

    @Override
    public int getCount() {
        // Each category's count includes its header row, so with item counts 3 and 2 the list has
        // 5 rows.
        int count = 0;
        if (null != mListData) {
            for (Category category : mListData) {
                count+=category.getItemCount();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if(null != mListData && position >= 0 && position <= getCount()){
            // Flat position of the current category's first item; subtracting it gives the index
            // inside that category. With counts 3 and 2, position 4 fails 4 < 3 in the first
            // category, then gives 4 - 3 = 1 in the second and returns that category's item 1.
            int categroyFirstIndex = 0;
            for (Category category: mListData) {
                int size = category.getItemCount();
                int categoryIndex = position - categroyFirstIndex;
                if(categoryIndex < size){
                    return category.getItem(categoryIndex);
                }
                categroyFirstIndex+=size;
            }
        }
        // A null list, or a position not inside any category, gives null.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows default to job rows unless the position lands on a category's first index.
        int type = TYPE_ITEM;
        if(null != mListData && position >= 0 && position <= getCount()){
            int categroyFirstIndex = 0;
            for (Category category: mListData) {
                int size = category.getItemCount();
                int categoryIndex = position - categroyFirstIndex;
                // A position is a header exactly when it equals some category's first index: with
                // counts 3 and 2, positions 0 and 3 are headers. Categories after the one holding
                // the position give negative offsets, so they never match.
                if(categoryIndex == 0){
                    type = TYPE_CATEGORY_ITEM;
                    break;
                }
                categroyFirstIndex+=size;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two type constants; the list keeps a separate recycle pool per type,
        // which is why getTag can be cast to the holder of the current type.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        // Header rows and positions with no item get -1; job rows use the Active id.
        long res = -1;
        Object item = getItem(position);
        if(null != item){
            if(item instanceof Active){
                Active active = (Active)item;
                res = active.getId();
            }
        }
        return res;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContentViewHolder viewHolder = null;
        HeadViewHolder headViewHolder = null;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_CATEGORY_ITEM:    // 日期头部
                if(convertView == null){
                    // Inflating with a null parent means the layout parameters on the row's root
                    // element are not applied.
                    convertView = mInflater.inflate(R.layout.category_item_header,null);
                    headViewHolder = new HeadViewHolder();
                    headViewHolder.category_layout= (LinearLayout) convertView.findViewById(R.id.category_layout);
                    headViewHolder.tv_total= (TextView) convertView.findViewById(R.id.tv_total);
                    headViewHolder.tv_title= (TextView) convertView.findViewById(R.id.tv_title);
                    convertView.setTag(headViewHolder);
                } else {
                    headViewHolder = (HeadViewHolder)convertView.getTag();
                }
                // The first item of every category must be a String, or this cast fails.
                String titile= (String)getItem(position);

                // A title of "0" or an empty string hides the header content instead of showing
                // it.
                if (titile.equals("0") || titile.equals("")) {
                    headViewHolder.category_layout.setVisibility(View.GONE);
                } else {
                    headViewHolder.category_layout.setVisibility(View.VISIBLE);

                    // 格式: "总数,标题"
                    String[] title_array = titile.split(",");
                    // The title must contain a comma: "12,Title" puts "12" into tv_total and
                    // "Title" into tv_title.
                    headViewHolder.tv_total.setText(title_array[0]);
                    headViewHolder.tv_title.setText(title_array[1]);
                }

                break;
            case TYPE_ITEM:
                if(convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_my_parttime_job, null);
                    viewHolder = new ContentViewHolder();

                    viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    viewHolder.tv_company = (TextView) convertView.findViewById(R.id.tv_company);
                    viewHolder.tv_worktime = (TextView) convertView.findViewById(R.id.tv_worktime);
                    viewHolder.tv_applyperson = (TextView) convertView.findViewById(R.id.tv_applyperson);
                    viewHolder.tv_countperson = (TextView) convertView.findViewById(R.id.tv_countperson);
                    viewHolder.tv_cost = (TextView) convertView.findViewById(R.id.tv_cost);
                    viewHolder.tv_add_time = (TextView) convertView.findViewById(R.id.tv_add_time);
                    viewHolder.tv_zm = (TextView) convertView.findViewById(R.id.tv_zm);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ContentViewHolder) convertView.getTag();
                }
                // Every non-header item must be an Active.
                Active active = (Active)getItem(position);
                viewHolder.tv_title.setText(active.getTitle());
                viewHolder.tv_company.setText(active.getCname());
                String worktime = DateUtil.timestampToString(active.getWork_time(),"MM-dd HH:mm");
                String workovertime = DateUtil.timestampToString(active.getWork_over(),"HH:mm");
                // Produces "MM-dd HH:mm-HH:mm"; the end shows only hours and minutes, so the range
                // reads as one day.
                worktime = worktime + "-" + workovertime;
                viewHolder.tv_worktime.setText(worktime);
                // The sign-up count turns red only when it exceeds the quota: 6 of 5 is red, while
                // 5 of 5 stays dark.
                if(active.getSign() <= active.getQuota()) {
                    viewHolder.tv_applyperson.setTextColor(Color.parseColor("#2c2230"));
                }else{
                    viewHolder.tv_applyperson.setTextColor(Color.parseColor("#ed1c24"));
                }
                viewHolder.tv_applyperson.setText(active.getSign()+"");
                viewHolder.tv_countperson.setText(active.getQuota()+"");
                // Drops the trailing ".0" of whole wages, so 150.0 shows "150" while 12.5 and 10.05
                // stay as they are.
                viewHolder.tv_cost.setText((active.getWage()+"").replaceAll("\\.0$",""));

                String add_time = DateUtil.timestampToString(active.getAdd_time());
                // Keeps characters 5 to 9 of DateUtil's default format and turns hyphens into
                // dots, so that format must put "MM-dd" in exactly those characters.
                add_time = add_time.substring(5,10);
                add_time = add_time.replace("-",".");
                viewHolder.tv_add_time.setText(add_time);

                Calendar c=Calendar.getInstance();
                c.setTime(DateUtil.TimestampToDate(active.getWork_time()));
                int weekday = 0;
                // Calendar numbers days from 1 for Sunday to 7 for Saturday, which the switch
                // below maps to Chinese weekday names.
                weekday=c.get(Calendar.DAY_OF_WEEK);

                // Resets the color first, because a recycled row may still be green from a weekend
                // job.
                viewHolder.tv_zm.setTextColor(Color.parseColor("#333333"));
                switch (weekday){
                    case 1:viewHolder.tv_zm.setText("周日");
                        viewHolder.tv_zm.setTextColor(Color.parseColor("#57A456"));
                        break;
                    case 2:viewHolder.tv_zm.setText("周一");break;
                    case 3:viewHolder.tv_zm.setText("周二");break;
                    case 4:viewHolder.tv_zm.setText("周三");break;
                    case 5:viewHolder.tv_zm.setText("周四");break;
                    case 6:viewHolder.tv_zm.setText("周五");break;
                    case 7:viewHolder.tv_zm.setText("周六");
                        viewHolder.tv_zm.setTextColor(Color.parseColor("#57A456"));
                        break;
                }

                // The status picks the wage text's background; any status other than PUSH, RECEIVE
                // or WORKING gets the finished image.
                int stateType = active.getStatus();

                if (stateType == ActiveStatus.PUSH.getId()) {
                    viewHolder.tv_cost.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.zhaomu_img));
                } else if (stateType == ActiveStatus.RECEIVE.getId()) {
                    viewHolder.tv_cost.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.lingwuliao_img));
                } else if (stateType == ActiveStatus.WORKING.getId()) {
                    viewHolder.tv_cost.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.doing_img));
                } else {
                    viewHolder.tv_cost.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.finished_img));
                }
                break;
        }
        return convertView;
    }

    /**
     * Caches the header row's views so a recycled header skips its findViewById lookups.
     */
    static class HeadViewHolder {
        private LinearLayout category_layout;
        private TextView tv_total;
        private TextView tv_title;
    }

    /**
     * Caches a job row's views; it is stored in the row's tag and read back when the row is
     * recycled.
     */
    static class ContentViewHolder {
        private TextView tv_add_time;
        private TextView tv_title;
        private TextView tv_company;
        private TextView tv_worktime;
        private TextView tv_applyperson;
        private TextView tv_countperson;
        private TextView tv_cost;
        private TextView tv_zm;
    }
}
