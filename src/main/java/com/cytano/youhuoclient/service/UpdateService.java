package com.cytano.youhuoclient.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.cytano.youhuoclient.util.HttpUtil;
import com.cytano.youhuoclient.util.LogUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 检查新版本，有新版本时发通知，点击打开下载页
 */
public class UpdateService extends Service {
	private static final String TAG = LogUtil.makeLogTag(UpdateService.class);
	private static final String CHANNEL_ID = "update";
	private static final int NOTIFY_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		HttpUtil.get("http://api.app.example/sms/version?client=1", new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LogUtil.e(TAG, "检查更新失败");
				stopSelf();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				LogUtil.e(TAG, "检查更新失败");
				stopSelf();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					LogUtil.e(TAG, response.toString());
					String code = response.getString("code");
					if (code.equals("1001")) {
						JSONObject data = response.getJSONObject("data");
						String version = data.getString("version");
						String current = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
						if (compareVersion(version, current) > 0) {
							showNotification(version, data.getString("url"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					stopSelf();
				}
			}
		});
		return START_NOT_STICKY;
	}

	private void showNotification(String version, String url) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle("发现新版本 " + version)
				.setContentText("点击下载新版本")
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		manager.notify(NOTIFY_ID, builder.getNotification());
	}

	// 按点分数字比较版本号，a 新于 b 时返回正数
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int diff = versionPart(pa, i) - versionPart(pb, i);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private static int versionPart(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}
}
