package com.cytano.youhuoclient.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cytano.youhuoclient.api.upyun.listener.CompleteListener;
import com.cytano.youhuoclient.util.HttpUtil;
import com.cytano.youhuoclient.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传图片：multipart/form-data 提交到 /upyun/upload，字段 path（保存路径）和 file。
 * 对话框由监听者关闭，这里不用 context 和 dialog。
 */
public class UploadTask extends AsyncTask<Void, Void, String> {
	private static final String TAG = LogUtil.makeLogTag(UploadTask.class);
	private static final String UPLOAD_URL = "http://v0.api.upyun.example/upyun/upload";
	private static final String BOUNDARY = "----youhuoUploadBoundary";

	private File file;
	private String savePath;
	private CompleteListener listener;
	private String error;

	public UploadTask(Context context, File file, String savePath, ProgressDialog dialog, CompleteListener l) {
		this.file = file;
		this.savePath = savePath;
		this.listener = l;
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(HttpUtil.getUrl(UPLOAD_URL)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			OutputStream out = conn.getOutputStream();
			out.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"path\"\r\n\r\n"
					+ savePath + "\r\n"
					+ "--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();

			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				error = "HTTP " + status;
				return null;
			}
			InputStream body = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while ((len = body.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			body.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			error = e.toString();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		LogUtil.i(TAG, "result:" + result + ";error:" + error);
		if (result != null) {
			listener.result(true, result, null);
		} else {
			listener.result(false, null, error);
		}
	}
}
