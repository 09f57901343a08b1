/*
 * Helpers for choosing and uploading images: one opens a multi-select gallery with camera and
 * preview enabled, one starts a system chooser that offers picking an existing image or taking a
 * photo into a fixed file, and one posts a file to the upload endpoint with xUtils.
 */
package com.prilato.xiangxue.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class ChooseImageUtil {
	public static void chooseImage(int maxnum,
			GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback) {
		FunctionConfig functionConfig = new FunctionConfig.Builder()

		// 能多选的最大张数
		.setMutiSelectMaxSize(maxnum)
		// 调用摄像头
		.setEnableCamera(true)
		// 预览图片
		.setEnablePreview(true)
		.build();
		GalleryFinal.openGalleryMuti(10, functionConfig,
				mOnHanlderResultCallback);

	}

	/**
	 * Returns the Uri the camera app is told to write to, or null when the activity is null; the
	 * caller keeps it to find the photo once the result for CHOOSE_IMAGE_CODE arrives.
	 */
	public static Uri chooseImage(String fileName,
			final Activity mActivity, final int CHOOSE_IMAGE_CODE) {
		Uri imageUri = null;
		if (mActivity == null) {
			return null;
		}
		Intent i = new Intent();
		i.setAction(Intent.ACTION_PICK);
		i.setType("image/*");

		// 获取photo
		Intent captureIntent = new Intent();
		captureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

		// 添加保存图片的路径
		String pt = IcApi.getImagePath();		
		File f = new File(pt);
		// The directory must exist before the camera app can write fileName into it.
		if (!f.exists()) {
			f.mkdirs();
		}
		f = new File(pt, fileName);
		imageUri = Uri.fromFile(f);
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		final Intent chooserIntent = Intent
				.createChooser(i, "请选择...");
		// Adds the photo-capture intent next to the pick targets, so the user sees both in one
		// chooser.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				new Intent[] { captureIntent });

		mActivity.startActivityForResult(
				Intent.createChooser(chooserIntent, "File Chooser"),
				CHOOSE_IMAGE_CODE);

		return imageUri;
	}

	public static void uploadFile(Uri uri, Activity mActivity,boolean isAudio,
			RequestCallBack<String> callBack) {
		if (mActivity != null) {
			File file = new File(uri.getPath());
			RequestParams param = new RequestParams();
			// Only audio uploads send a mime_type field; other uploads send just the file part.
			if(isAudio){
				param.addBodyParameter("mime_type", "audio");
			}
			param.addBodyParameter("file", file);

			// 60 * 1000 ms, a 60-second timeout given to HttpUtils.
			HttpUtils httpUtils = new HttpUtils(60 * 1000);
			httpUtils.send(HttpRequest.HttpMethod.POST, IcApi.UPLOAD_FILE2, param,
					callBack);

		}
	}

}
