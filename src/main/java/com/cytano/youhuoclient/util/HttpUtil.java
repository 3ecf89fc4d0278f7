/*
 * Sends every GET and POST through one shared loopj AsyncHttpClient, passing the address through
 * getUrl first.
 */
package com.cytano.youhuoclient.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求，应用只有一个 AsyncHttpClient
 */
public class HttpUtil {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(getUrl(url), handler);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(getUrl(url), params, handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(getUrl(url), params, handler);
	}

	/**
	 * 设置了 youhuo.server（如 http://127.0.0.1:8090）时，用它替换地址的协议和主机，保留路径和参数
	 */
	public static String getUrl(String url) {
		// With no youhuo.server property set, or with it empty, the address is returned unchanged.
		String server = System.getProperty("youhuo.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		int start = url.indexOf("://");
		start = start < 0 ? 0 : start + 3;
		int end = url.length();
		for (char c : new char[] { '/', '?', '#' }) {
			int i = url.indexOf(c, start);
			if (i >= 0 && i < end) {
				end = i;
			}
		}
		return server + url.substring(end);
	}
}
