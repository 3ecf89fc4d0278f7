/*
 * Full-screen preview that reads a list of PhotoModel from the "photos" extra, adds one
 * screen-wide ImageView per entry to ll_photos, and loads each one through ImageLoader. Tapping
 * any image closes the screen, and with no extra the screen stays empty.
 */
package com.cytano.youhuoclient.custom.photoselector.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.custom.photoselector.model.PhotoModel;
import com.cytano.youhuoclient.util.LogUtil;

import java.util.List;

/**
 * 图片预览：黑底全屏显示"photos"中的图片，点击或返回关闭
 */
public class PhotoPreviewActivity extends Activity implements View.OnClickListener {
	private static final String TAG = LogUtil.makeLogTag(PhotoPreviewActivity.class);

	private LinearLayout ll_photos;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the status bar for the whole preview.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_photo_preview);
		ll_photos = (LinearLayout) findViewById(R.id.ll_photos);

		List<PhotoModel> photos = (List<PhotoModel>) getIntent().getSerializableExtra("photos");
		if (photos == null) {
			return;
		}
		// 每张图片占满一屏宽，多张时左右滑动查看
		int width = getResources().getDisplayMetrics().widthPixels;
		for (PhotoModel photo : photos) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(this);
			ll_photos.addView(imageView, new LinearLayout.LayoutParams(width,
					ViewGroup.LayoutParams.MATCH_PARENT));

			String path = photo.getOriginalPath();
			LogUtil.i(TAG, "preview " + path);
			if (path != null && !path.contains("://")) {
				// 本地图片
				path = "file://" + path;
			}
			ImageLoader.getInstance().displayImage(path, imageView);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
