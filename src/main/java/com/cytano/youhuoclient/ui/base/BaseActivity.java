/*
 * Base for the app's screens. The subclasses shown here call initHead, initView, initListener and
 * loadData in that order after super.onCreate, which registers the activity with UserHolder until
 * onDestroy removes it. It also provides shared helpers: reading the app version, handling an
 * expired login, and a bottom share popup that dims the window while it is open.
 */
package com.cytano.youhuoclient.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.UserHolder;
import com.cytano.youhuoclient.ui.LoginActivity;
import com.cytano.youhuoclient.util.UIUtils;

/**
 * 所有界面的基类
 */
public abstract class BaseActivity extends Activity {
	// 正在请求或显示分享
	protected boolean isSharing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration happens before the subclass sets its layout, so the screen is tracked in
		// UserHolder from creation until onDestroy.
		UserHolder.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		UserHolder.getInstance().removeActivity(this);
		super.onDestroy();
	}

	public abstract void initHead();

	public abstract void initView();

	public abstract void initListener();

	public abstract void loadData();

	protected String getVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// Returning an empty string on failure means callers such as the guide screen never
			// get null.
			return "";
		}
	}

	/**
	 * 登录失效：退出登录并回到登录页
	 */
	protected void error() {
		UIUtils.showToast(getApplicationContext(), "登录已失效，请重新登录", Toast.LENGTH_SHORT);
		UserHolder.getInstance().loginOut();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	/**
	 * 底部分享弹窗
	 */
	protected void showSharePopWindow(View anchor, final String url, final String title,
			final String content, Bitmap thumb) {
		View view = getLayoutInflater().inflate(R.layout.pop_share, null);
		ImageView iv_share_thumb = (ImageView) view.findViewById(R.id.iv_share_thumb);
		TextView tv_share_title = (TextView) view.findViewById(R.id.tv_share_title);
		Button btn_share = (Button) view.findViewById(R.id.btn_share);
		Button btn_share_cancel = (Button) view.findViewById(R.id.btn_share_cancel);
		iv_share_thumb.setImageBitmap(thumb);
		tv_share_title.setText(title);

		// The true flag makes the popup focusable, so it takes key input and the back key can
		// dismiss it.
		final PopupWindow pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// A background drawable together with setOutsideTouchable lets a tap outside the popup
		// dismiss it.
		pop.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		pop.setOutsideTouchable(true);
		// Every way the popup closes (share, cancel, an outside tap or back) runs this listener,
		// which clears isSharing and restores full window opacity.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isSharing = false;
				setAlpha(1f);
			}
		});

		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
				// The chooser receives one text that joins title, content and url on separate
				// lines, for apps that ignore the subject.
				intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + content + "\n" + url);
				startActivity(Intent.createChooser(intent, "分享到"));
				pop.dismiss();
			}
		});
		btn_share_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		// The window is dimmed to half opacity just before the popup appears, and the dismiss
		// listener undoes it.
		setShadow();
		pop.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	// 弹窗时背景变暗
	protected void setShadow() {
		setAlpha(0.5f);
	}

	/**
	 * Closes a popup and restores full opacity in one step; it pairs with setShadow for popups
	 * that do not restore opacity on their own.
	 */
	protected void closePopupWindow(PopupWindow pop) {
		pop.dismiss();
		setAlpha(1f);
	}

	private void setAlpha(float alpha) {
		// A change to the attributes object takes effect only once it is set back on the window.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}
}
