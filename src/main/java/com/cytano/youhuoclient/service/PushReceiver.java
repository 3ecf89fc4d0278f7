package com.cytano.youhuoclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.cytano.youhuoclient.UserHolder;
import com.cytano.youhuoclient.ui.MainActivity;
import com.cytano.youhuoclient.util.LogUtil;

/**
 * 推送接收：保存注册id；收到自定义消息时点亮消息图标，首页在前台时转发给首页
 */
public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = LogUtil.makeLogTag(PushReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
			String regId = intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID);
			LogUtil.i(TAG, "registration id:" + regId);
			UserHolder.getInstance().setREGISTRATION_ID(regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
			UserHolder.getInstance().setIsHaveMessage(true);
			if (MainActivity.isForeground) {
				Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
				// 只发给本应用
				msgIntent.setPackage(context.getPackageName());
				msgIntent.putExtra(MainActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
				String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
				if (!TextUtils.isEmpty(extras)) {
					msgIntent.putExtra(MainActivity.KEY_EXTRAS, extras);
				}
				context.sendBroadcast(msgIntent);
			}
		}
	}
}
