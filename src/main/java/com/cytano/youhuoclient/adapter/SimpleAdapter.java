/*
 * Flattens a map from section key to cities into a single ArrayAdapter list for a
 * PinnedSectionListView. Keys are sorted, and each one adds a header Item of type 1 followed by
 * one type-0 Item per city. Header rows are pinned through isItemViewTypePinned, and getView
 * styles rows by type.
 */
package com.cytano.youhuoclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.bean.City;
import com.cytano.youhuoclient.bean.Item;
import com.cytano.youhuoclient.custom.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class SimpleAdapter extends ArrayAdapter<Item> implements PinnedSectionListView.PinnedSectionListAdapter {

    public SimpleAdapter(Context context, int resource, int textViewResourceId,
                         LinkedHashMap<String, ArrayList<City>> cityList) {
        // getView casts the row to TextView, so the root of the resource layout must itself be a
        // TextView.
        super(context, resource, textViewResourceId);

        generateDataset(cityList);
    }

    /**
     * Rows are appended, so a second call adds a second copy. For example, "A" with two cities and
     * "B" with one give positions 0 (A header), 1 and 2 (cities), 3 (B header) and 4 (city), with
     * section positions 0, 0, 0, 1, 1.
     */
    public void generateDataset(LinkedHashMap<String, ArrayList<City>> cityList) {

        int sectionPosition = 0, listPosition = 0;
        List<String> listKey = new ArrayList<>();
        listKey.addAll(cityList.keySet());
        // Keys are sorted in natural String order, which is case-sensitive, so the map's insertion
        // order is not kept.
        Collections.sort(listKey);
        for (String key : listKey) {
            // type 1 = section header
            Item section = new Item(1, -1, key);
            section.sectionPosition = sectionPosition;
            section.listPosition = listPosition++;
            // Subclasses can override this hook; it runs before the header is added.
            onSectionAdded(section, sectionPosition);
            add(section);

            // An empty city list gives a header with no rows below it.
            for (City city : cityList.get(key)) {
                // type 0 = city row
                Item item = new Item(0, city.getId(), city.getName());
                item.sectionPosition = sectionPosition;
                item.listPosition = listPosition++;
                add(item);
            }

            sectionPosition++;
        }
    }

    protected void prepareSections(int sectionsNumber) {
    }

    protected void onSectionAdded(Item section, int sectionPosition) {
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTextColor(Color.DKGRAY);
        // The tag holds the position as a String.
        view.setTag(position + "");
        Item item = getItem(position);
        if (item.type == 1) {
            view.setBackgroundColor(parent.getResources().getColor(R.color.orange_light));
            view.setTextSize(15);
            // Heights are raw pixels, 60 for headers and 100 for cities; setLayoutParams is called
            // again so the changed height takes effect.
            view.getLayoutParams().height = 60;
            view.setLayoutParams(view.getLayoutParams());
        }
        else {
            view.setTextSize(16);
            view.getLayoutParams().height = 100;
            view.setLayoutParams(view.getLayoutParams());
        }
        return view;
    }

    @Override public int getViewTypeCount() {
        return 2;
    }

    @Override public int getItemViewType(int position) {
        // Types are only 0 or 1, which stays within the range set by getViewTypeCount.
        return getItem(position).type;
    }

    @Override public boolean isItemViewTypePinned(int viewType) {
        // Only header rows (type 1) stick to the top while the list scrolls.
        return viewType == 1;
    }
}
