/*
 * Shows an image through Universal-Image-Loader, setting up the shared loader with its default
 * configuration on first use, from the view's application context.
 */
package com.prilato.xiangxue.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载：对 Universal-Image-Loader 的封装，本地路径自动补 file:// 前缀
 */
public class MyImageLoader {

    /**
     * 加载图片到ImageView
     *
     * @param url       网络地址或本地文件路径
     * @param imageView 显示的控件
     * @param options   显示参数，见 ImageUtil
     */
    public static void loadImage(String url, ImageView imageView, DisplayImageOptions options) {
        if (imageView == null) {
            return;
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
        }
        if (!TextUtils.isEmpty(url) && url.startsWith("/")) {
            url = "file://" + url;
        }
        imageLoader.displayImage(url, imageView, options);
    }
}
