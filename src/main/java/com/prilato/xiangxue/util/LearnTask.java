/*
 * Runs one background job in one of two modes picked by the constructor: a generic request whose
 * result goes to the success or error callback, or a download request whose File result goes to
 * the listener's completed method. The mode is decided by whether request is null.
 */
package com.prilato.xiangxue.util;

import android.os.AsyncTask;

import java.io.File;

public class LearnTask extends AsyncTask<String, Void, Object> {
	public LearnTask() {
	};

	/**
	 * Request mode; both arguments are required, and the download fields stay null.
	 */
	public LearnTask(IRequest request, IRequestCallback callback) {
		if (request == null || callback == null) {
			throw new NullPointerException(
					"IRequest request, IRequestCallback callback cann't be null");
		}
		this.request = request;
		this.callback = callback;
	}

	private IRequest request;
	private IRequestCallback callback;

	@Override
	protected Object doInBackground(String... params) {
		if (request == null) {
			// A null request selects download mode; the listener is passed in so the download
			// request can report start, progress and errors itself.
			return downLoadRequest.doRequest(listener);

		} else {
			return request.doRequest();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// Download mode: a non-null result is cast to File, while a null result calls nothing
		// here, which leaves failure reporting to the download request.
		if (callback == null && result != null) {
			listener.completed((File) result);
		} else if (result == null && callback != null) {
			callback.error("请求失败了...");

		} else if (callback != null) {
			callback.success(result);
		}
	}

	public interface IRequest {
		/**
		 * 做联网请求任务
		 */
		public Object doRequest();
	}

	public interface IRequestCallback {
		/**
		 * 成功回调
		 */
		public void success(Object object);

		/**
		 * 错误信息回调
		 */
		public void error(String errorMsg);
	}

	private IDownLoadRequest downLoadRequest;
	private IDownloadListener listener;

	/**
	 * 初始化下载任务
	 */
	public LearnTask(IDownLoadRequest downLoadRequest,
			IDownloadListener listener) {
		if (downLoadRequest == null || listener == null) {
			throw new NullPointerException(
					"IDownLoadRequest or IDownloadListener can not be null !!!");
		}
		this.downLoadRequest = downLoadRequest;
		this.listener = listener;
	}

	public static interface IDownLoadRequest {
		public Object doRequest(IDownloadListener listener);
	}

	public static interface IDownloadListener {
		/**
		 * 开始下载
		 */
		public void start();

		/**
		 * 错误回调
		 * 
		 * @param errorMsg
		 */
		public void error(String errorMsg);

		/**
		 * 下载完成
		 * 
		 * @param file
		 */
		public void completed(File file);

		/**
		 * 更新下载进度
		 * 
		 * @param current
		 * @param state
		 */
		public void upgradeProgress(float current, String state);
	}

}
