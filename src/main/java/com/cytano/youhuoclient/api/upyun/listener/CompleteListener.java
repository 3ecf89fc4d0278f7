/*
 * Callback for the end of an upload, giving whether it finished plus result and error texts.
 */
package com.cytano.youhuoclient.api.upyun.listener;

/**
 * 上传完成回调（在主线程调用）
 */
public interface CompleteListener {
	void result(boolean isComplete, String result, String error);
}
