/*
 * Shows cities fetched from the server, grouped into sections, and returns the tapped city to the
 * caller as an activity result. loadData issues a GET and reads two things from the reply: a map
 * from section key to city list, and an alert text. It hands the map to SimpleAdapter for the
 * pinned-section list. The click listener reads rows back from that adapter, so it relies on
 * pslAdapter having been set by a successful load.
 */
package com.cytano.youhuoclient.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.adapter.SimpleAdapter;
import com.cytano.youhuoclient.bean.City;
import com.cytano.youhuoclient.bean.Item;
import com.cytano.youhuoclient.custom.PinnedSectionListView;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.HttpUtil;
import com.cytano.youhuoclient.util.LogUtil;
import com.cytano.youhuoclient.util.UIUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class SelectCityActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag(SelectCityActivity.class);
    private Button btn_header_back;
    private Button btn_header_title;
    private Button btn_header_publish;

    /**
     * A list view whose section rows stay pinned at the top while scrolling; it is fed by
     * pslAdapter.
     */
    private PinnedSectionListView lv_city;
    /**
     * Null until the first successful response; until then the list has no adapter, so no row can
     * be tapped.
     */
    private SimpleAdapter pslAdapter;
    /**
     * Shows the alert string the server sends alongside the city list.
     */
    private TextView tv_alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void initHead() {
        btn_header_back = (Button) findViewById(R.id.btn_header_back);
        btn_header_title = (Button) findViewById(R.id.btn_header_title);
        btn_header_publish = (Button) findViewById(R.id.btn_header_publish);
        btn_header_title.setText("选择城市");
        btn_header_publish.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initView() {
        lv_city = (PinnedSectionListView) findViewById(R.id.lv_city);
        tv_alert = (TextView) findViewById(R.id.tv_alert);
    }

    @Override
    public void initListener() {
        btn_header_back.setOnClickListener(this);

        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows with id -1 are ignored, so only rows that carry a real city id close the
                // screen. The result carries that id, with the row text as the city name.
                Item item = pslAdapter.getItem(position);
                if (item != null && item.id != -1) {
                    Intent intent = new Intent();
                    intent.putExtra("id", item.id);
                    intent.putExtra("city", item.text);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void loadData() {
        // The dialog is dismissed in both failure callbacks and in the finally block of onSuccess,
        // so it never stays up after a reply.
        final ProgressDialog pDialog = ProgressDialog.show(SelectCityActivity.this, null, "加载中...");
        HttpUtil.get("http://api.shop.example/bank/city", new JsonHttpResponseHandler() {
            // The handler has two failure overloads, one for a plain-text body and one for a JSON
            // error body; both report the failure the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pDialog.dismiss();
                UIUtils.showToast(SelectCityActivity.this, "获取城市失败", Toast.LENGTH_SHORT);
                LogUtil.e(TAG, "获取城市失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pDialog.dismiss();
                UIUtils.showToast(SelectCityActivity.this, "获取城市失败", Toast.LENGTH_SHORT);
                LogUtil.e(TAG, "获取城市失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                try {
                    LogUtil.e("TAG", jsonObject.toString());
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // Only "1001" counts as success; any other code shows the server's msg
                    // instead.
                    if (code.equals("1001")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // data.list is an object keyed by section, each value an array of cities,
                        // e.g. {"A":[...],"B":[...]}.
                        JSONObject list = data.getJSONObject("list");
                        String alert = data.getString("alert");
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        // Deserializing into LinkedHashMap keeps the section keys in the order
                        // they appear in the JSON, and that is the order the sections are listed
                        // in.
                        LinkedHashMap<String, ArrayList<City>> cityList = gson.fromJson(list.toString(), new TypeToken<LinkedHashMap<String, ArrayList<City>>>() {
                        }.getType());
                        // The adapter gets the row layout and the id of the TextView inside it
                        // that shows each item's text.
                        pslAdapter = new SimpleAdapter(SelectCityActivity.this, R.layout.item_city, android.R.id.text1, cityList);
                        lv_city.setAdapter(pslAdapter);
                        tv_alert.setText(alert);
                    } else {
                        UIUtils.showToast(SelectCityActivity.this, msg, Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    pDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_header_back:
                onBackPressed();
                break;
        }
    }
}
