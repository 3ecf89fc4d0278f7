/*
 * Startup screen that decides where the app goes after launch. onCreate starts UpdateService
 * through loadData, and onStart then picks one of three paths. On the first open for the current
 * version it goes to the guide screen; with a stored login it refreshes the token; otherwise it
 * waits two seconds and opens MainActivity. A successful refresh replaces the stored user with the
 * server's copy and resumes push. A failed refresh ends in the base class's error(), either at
 * once or after the same delay. The started flag lets onStart make this choice only on its first
 * call.
 */
package com.cytano.youhuoclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.UserHolder;
import com.cytano.youhuoclient.bean.User;
import com.cytano.youhuoclient.service.UpdateService;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.HttpUtil;
import com.cytano.youhuoclient.util.LogUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    private static final String TAG = LogUtil.makeLogTag(SplashActivity.class);

    //sleep 2 seconds
    private static final int sleepTime = 2000;

    // 只跳转一次：离开后返回时 onStart 再次执行
    private boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initHead();
        initView();
        initListener();
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (started) {
            return;
        }
        started = true;
        //首次打开显示引导页面
        if (UserHolder.getInstance().getIsFristOpen(getVersion())) {
            // Marks that there is a message to show, then opens the guide and finishes, so back
            // does not return to the splash.
            UserHolder.getInstance().setIsHaveMessage(true);
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
            finish();
        } else {
            //获取用户登录信息
            if (UserHolder.getInstance().isLogined()) {
                final User userTemp = UserHolder.getInstance().getLoginUser();
                // isLogined() can be true while no user object is stored; that case is treated
                // like a failed refresh.
                if (userTemp == null) {
                    splashError();
                } else {
                    LogUtil.e(TAG, "自动登录时的账号" + userTemp.getPhone());

                    RequestParams requestParams = new RequestParams();
                    // Only the token is sent; the server answers with fresh user data, not just a
                    // yes or no.
                    requestParams.put("token", UserHolder.getInstance().getLoginUser().getToken());
                    HttpUtil.post("http://api.shop.example/user/refresh", requestParams, new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            LogUtil.e(TAG, "网络加载失败" + responseString);
                            splashError();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            LogUtil.e(TAG, "网络加载失败");
                            splashError();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                            try {
                                LogUtil.e(TAG, jsonObject.toString());
                                String code = jsonObject.getString("code");
                                String msg = jsonObject.getString("msg");
                                if (code.equals("1001")) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                    User userTemp = gson.fromJson(data.toString(), new TypeToken<User>() {
                                    }.getType());
                                    // The refreshed user overwrites the stored one before push
                                    // resumes and MainActivity opens.
                                    UserHolder.getInstance().setLoginUser(userTemp);
                                    JPushInterface.resumePush(getApplicationContext());
                                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                    finish();
                                } else {
                                    // Codes beginning with "2" go to error() straight away and
                                    // skip the two-second delay that every other failure gets
                                    // through splashError().
                                    if (code.startsWith("2")) {
                                        error();
                                    } else {
                                        splashError();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                splashError();
                            }
                        }
                    });
                }
            } else {
                // The pause runs on a separate thread so the main thread keeps drawing the splash
                // layout; if the sleep is interrupted, MainActivity opens early.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        //没有登录过
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                }).start();
            }
        }
    }

    private void splashError() {
        // 两秒后再回到登录页，主线程不等待
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The qualified super call runs BaseActivity's error() directly.
                SplashActivity.super.error();
            }
        }, sleepTime);
    }

    @Override
    public void initHead() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void loadData() {
        LogUtil.i(TAG,"启动更新服务");
        // The update service is started from onCreate, so it starts once per creation whichever
        // path onStart then takes.
        Intent intent = new Intent(this, UpdateService.class);
        startService(intent);
    }
}
