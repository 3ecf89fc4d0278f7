/*
 * Settings screen that routes taps on its rows to other screens, to sharing the app, and to
 * logging out. initView and initListener bind the rows to this activity as click listener, and
 * onClick switches on the view id to decide what happens. Sharing fetches its title, text and link
 * from the server before showing the share popup. The isSharing flag keeps a second tap from
 * starting another request while one is pending. Logging out asks for confirmation first, then
 * clears the stored login and opens the login screen.
 */
package com.cytano.youhuoclient.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.UserHolder;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.HttpUtil;
import com.cytano.youhuoclient.util.LogUtil;
import com.cytano.youhuoclient.util.UIUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LogUtil.makeLogTag(SettingActivity.class);
    private Button btn_header_back;
    private Button btn_header_title;
    private Button btn_header_publish;

    private RelativeLayout rl_edit_password;
    private RelativeLayout rl_edit_withdraw;
    private RelativeLayout rl_my_share;
    private RelativeLayout rl_feedback;
    private RelativeLayout rl_about_us;
    private RelativeLayout rl_submit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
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
        // The publish button in the shared header is hidden but keeps its space, since INVISIBLE,
        // unlike GONE, still takes part in layout.
        btn_header_title.setText("设置");
        btn_header_publish.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initView() {

        rl_edit_password = (RelativeLayout) findViewById(R.id.rl_edit_password);

        rl_edit_withdraw = (RelativeLayout) findViewById(R.id.rl_edit_withdraw);

        rl_my_share = (RelativeLayout) findViewById(R.id.rl_my_share);

        rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);

        rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);

        rl_submit = (RelativeLayout) findViewById(R.id.rl_submit);

    }

    @Override
    public void initListener() {
        // Each row registers this activity as its listener, so onClick is the single place that
        // decides what a row does.
        btn_header_back.setOnClickListener(this);

        rl_edit_password.setOnClickListener(this);

        rl_edit_withdraw.setOnClickListener(this);

        rl_my_share.setOnClickListener(this);

        rl_feedback.setOnClickListener(this);

        rl_about_us.setOnClickListener(this);

        rl_submit.setOnClickListener(this);
    }

    /**
     * Nothing is fetched when the screen opens; the only request is made on demand by shareApp().
     */
    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // A view id with no matching case does nothing.
        switch (view.getId()) {
            case R.id.btn_header_back:
                onBackPressed();
                break;
            case R.id.rl_edit_password:
                intent = new Intent(this, EditPassActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_my_share:
                // isSharing is set before the request, so repeated taps are ignored until a
                // failure path clears it again.
                if (!isSharing) {
                    isSharing = true;
                    shareApp();
                }
                break;
            case R.id.rl_feedback:
                intent = new Intent(this, SuggestionFeedbackActivity.class);
                startActivity(intent);

                break;
            case R.id.rl_about_us:

                intent = new Intent(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_submit:
                // The dialog is shown at once; logout runs only if the user confirms, and the null
                // negative listener just dismisses the dialog.
                new AlertDialog.Builder(this).setTitle("提示").setMessage("确定退出登录吗?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The stored login is cleared before LoginActivity starts, so that
                                // screen opens without a logged-in user. Finishing this activity
                                // drops settings from the back stack.
                                UserHolder.getInstance().loginOut();
                                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .setNegativeButton("取消", null).show();
                break;
        }
    }

    /**
     * 分享应用
     */
    private void shareApp() {
        RequestParams requestParams = new RequestParams();
        // client and type are sent as fixed values with every share request.
        requestParams.put("client", 1);
        requestParams.put("type", 2);
        HttpUtil.post("http://api.shop.example/sms/share", requestParams, new JsonHttpResponseHandler() {
            // Both failure overloads, for a text body or a JSON error body, show a toast and clear
            // isSharing so the row can be tapped again.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
                isSharing = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                UIUtils.showToast(getApplicationContext(), "网络加载失败", Toast.LENGTH_SHORT);
                isSharing = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                try {
                    LogUtil.e(TAG, jsonObject.toString());
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // On "1001" the server's data supplies title, content and url; the thumbnail
                    // is always the bundled drawable, not an image from the server.
                    if (code.equals("1001")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String title = data.getString("title");
                        String content = data.getString("content");
                        String url = data.getString("url");
                        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.qmdg_share);
                        // The popup is anchored to the share row; isSharing is not cleared on this
                        // path.
                        showSharePopWindow(rl_my_share, url, title, content, thumb);
                    } else {
                        // A non-success code shows the server's msg and clears isSharing, so a
                        // later tap retries.
                        UIUtils.showToast(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                        isSharing = false;
                    }
                } catch (Exception e) {
                    // Missing keys or a bad reply also clear isSharing, so a parse error does not
                    // leave sharing locked.
                    e.printStackTrace();
                    isSharing = false;
                }
            }
        });
    }
}
