/*
 * Lists notification messages and offers an edit mode in which messages can be picked with
 * checkboxes. The chosen state lives outside the views in isSelected, keyed by message id and
 * filled with false for every message when the adapter is built, so a recycled row shows the check
 * state of whichever message it is bound to. In normal mode a row shows a red dot for unread
 * messages instead. Callers switch modes with setIsEdit and read or change choices through
 * getIsSelected.
 */
package com.cytano.youhuoclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.bean.Message;
import com.cytano.youhuoclient.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationAdapter extends BaseAdapter {

    private ArrayList<Message> list = new ArrayList<Message>();
    private Context context;
    private LayoutInflater mInflater;

    /**
     * Values of a message's push type; each one picks the label and color of the row's title.
     */
    private final int MISSION = 1;
    private final int ACCOUNT = 2;
    private final int SYSTEM = 3;
    /**
     * 消息id对应的选中状态
     * */
    private HashMap<Integer, Boolean> isSelected;
    /**
     * When true, rows show checkboxes in place of the read-state image.
     */
    private boolean isEdit = false;

    public NotificationAdapter(Context context, ArrayList<Message> list) {
        this.list = list;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        // The map must exist before initDate fills it.
        isSelected = new HashMap<Integer, Boolean>();
        initDate();
        setIsEdit(false);
    }

    // 初始化isSelected的数据
    private void initDate() {
        for (int i = 0; i < list.size(); i++) {
            // Each message starts unselected; messages sharing an id share one entry.
            getIsSelected().put(list.get(i).getId(), false);
        }
    }

    /**
     * Returns the map itself rather than a copy, so changes made by callers appear the next time
     * rows are bound.
     */
    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Only stores the flag; rows change when getView next runs for them.
     */
    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Message getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The message id is used as the row id.
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message data = getItem(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Passing the parent with false applies the parent's layout parameters without
            // attaching the row, which the list does itself.
            convertView = mInflater.inflate(R.layout.item_notification, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.stateImageview = (ImageView) convertView.findViewById(R.id.state_imagview);
            viewHolder.title_textview = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.content_textview = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.datatime = (TextView) convertView.findViewById(R.id.tv_datatiem);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if(isEdit()){
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            // GONE frees the image's space for the checkbox in edit mode.
            viewHolder.stateImageview.setVisibility(View.GONE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
            // 未读消息显示红点
            if (data.getStatus() == 0) {
                viewHolder.stateImageview.setVisibility(View.VISIBLE);
                viewHolder.stateImageview.setImageResource(R.drawable.red_point);
            } else {
                // INVISIBLE keeps the image's space, so read and unread rows have the same layout.
                viewHolder.stateImageview.setVisibility(View.INVISIBLE);
            }
        }
        int state = data.getPush_type();
        // The message title goes into the content view, while the title view shows the category
        // label set below.
        String content = data.getTitle();
        String datatime = DateUtil.timestampToString(data.getCtime(),"yy/MM/dd");
        switch (state) {
            case MISSION:
                viewHolder.title_textview.setTextColor(Color.parseColor("#ed1c24"));
                viewHolder.title_textview.setText("[任务消息]");
                break;
            case ACCOUNT:
                viewHolder.title_textview.setTextColor(Color.parseColor("#ed9300"));
                viewHolder.title_textview.setText("[账户消息]");

                break;
            case SYSTEM:
                viewHolder.title_textview.setTextColor(Color.parseColor("#030303"));
                viewHolder.title_textview.setText("[系统消息]");
                break;
            default:
                break;
        }
        viewHolder.content_textview.setText(content);
        viewHolder.datatime.setText(datatime);
        // Unboxing the stored value needs an entry for this message's id; initDate adds entries
        // only for the messages present at construction.
        viewHolder.checkBox.setChecked(getIsSelected().get(data.getId()));
        return convertView;
    }

    /**
     * Caches a row's views in its tag; itemImageview is never looked up or set here.
     */
    static class ViewHolder {
        private ImageView stateImageview, itemImageview;
        private TextView title_textview, content_textview, datatime;
        private CheckBox checkBox;
    }
}
