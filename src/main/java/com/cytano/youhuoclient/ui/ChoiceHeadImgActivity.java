/*
 * Lets the user take a photo or pick one from the gallery, then hands it back to the calling
 * activity as a JPEG file path. The buttons start the camera or the picker for a result.
 * onActivityResult turns the returned thumbnail or the decoded, downscaled gallery image into a
 * Bitmap, and saveBitmap optionally crops it to a centred square and writes it to the cache
 * directory. The activity then finishes with RESULT_OK and a "path" extra, or with RESULT_CANCELED
 * if any step yields nothing.
 */
package com.cytano.youhuoclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cytano.youhuoclient.R;
import com.cytano.youhuoclient.ui.base.BaseActivity;
import com.cytano.youhuoclient.util.FileUtils;
import com.cytano.youhuoclient.util.LogUtil;
import com.cytano.youhuoclient.util.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 选择图片：拍照或从相册选择，返回本地图片路径 "path"
 */
public class ChoiceHeadImgActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LogUtil.makeLogTag(ChoiceHeadImgActivity.class);

	/**
	 * Request codes that let onActivityResult tell the camera result from the gallery result.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	// 相册图片解码后的最大边长
	private static final int MAX_SIZE = 1280;

	private Button btn_take_photo;
	private Button btn_pick_photo;
	private Button btn_cancel;

	/**
	 * Set from the "needTailor" extra in loadData; when true, saveBitmap crops to the centred
	 * square before saving.
	 */
	private boolean needTailor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_head_img);
		initHead();
		initView();
		initListener();
		loadData();
	}

	@Override
	public void initHead() {
	}

	@Override
	public void initView() {
		btn_take_photo = (Button) findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
	}

	@Override
	public void initListener() {
		btn_take_photo.setOnClickListener(this);
		btn_pick_photo.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		needTailor = getIntent().getBooleanExtra("needTailor", false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			// 不传EXTRA_OUTPUT，取返回的缩略图
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			break;
		case R.id.btn_pick_photo:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, REQUEST_ALBUM);
			break;
		case R.id.btn_cancel:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		// A cancelled or empty result leaves bitmap null, which falls through to RESULT_CANCELED
		// below; decoding errors are caught so the screen still finishes.
		if (resultCode == Activity.RESULT_OK && data != null) {
			try {
				if (requestCode == REQUEST_CAMERA) {
					bitmap = data.getParcelableExtra("data");
				} else if (requestCode == REQUEST_ALBUM && data.getData() != null) {
					bitmap = decodeUri(data.getData());
				}
			} catch (Exception e) {
				e.printStackTrace();
				UIUtils.showToast(getApplicationContext(), "读取图片失败", Toast.LENGTH_SHORT);
			}
		}
		// Every outcome, success or not, ends the activity here, and the caller gets "path" only
		// when the file was actually written.
		String path = bitmap == null ? null : saveBitmap(bitmap);
		if (path == null) {
			setResult(Activity.RESULT_CANCELED);
		} else {
			Intent intent = new Intent();
			intent.putExtra("path", path);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}

	// 按比例缩小解码，避免大图占满内存
	private Bitmap decodeUri(Uri uri) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size into outWidth and outHeight without allocating
		// pixels, so the sample size can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int sample = 1;
		// The sample size doubles until the longer side fits MAX_SIZE. For example, a 4000x3000
		// image gives 4000/1 and then 4000/2 = 2000, both too large, then 4000/4 = 1000, so sample
		// is 4 and the decoded bitmap is about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
			sample *= 2;
		}
		// A new Options object clears inJustDecodeBounds, and the stream is reopened because the
		// first one was read and closed.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		in = getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	// 需要裁剪时取中间的正方形，存为JPEG，返回本地路径
	private String saveBitmap(Bitmap bitmap) {
		if (needTailor) {
			// The offsets centre the square: a 640x480 bitmap gives size 480, a left offset of
			// (640-480)/2 = 80 and a top offset of 0.
			int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
			bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
					(bitmap.getHeight() - size) / 2, size, size);
		}
		File dir = new File(FileUtils.getCachePath());
		dir.mkdirs();
		// The millisecond timestamp in the name gives each saved image its own file in the cache
		// directory.
		File file = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// The file is always written as JPEG at quality 90 of 100, whatever the source format
			// was.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			LogUtil.i(TAG, "path:" + file.getAbsolutePath());
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			UIUtils.showToast(getApplicationContext(), "保存图片失败", Toast.LENGTH_SHORT);
			return null;
		}
	}
}
