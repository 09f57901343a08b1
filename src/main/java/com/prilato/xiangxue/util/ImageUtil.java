/*
 * Builds Universal-Image-Loader display options, shows a full-screen swipeable image viewer, and
 * runs square cropping with uCrop. Every option set starts from one base (grey placeholder for
 * loading, empty and failed images, memory and disk caching, EXIF rotation) and differs only in
 * bitmap config and displayer. startPhotoZoom launches the crop and returns its output Uri
 * straight away; getImageToView turns a returned result Intent into a file path, falling back to
 * the uCrop output Uri.
 */
package com.prilato.xiangxue.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.prilato.xiangxue.db.FilePathUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 图片相关：UIL显示参数、查看大图、裁剪及取裁剪结果
 */
public class ImageUtil {

    /**
     * Opaque light grey in ARGB form, shown while loading, for empty addresses and on failure.
     */
    private static final int PLACEHOLDER_COLOR = 0xFFE5E5E5;

    /**
     * A new builder per call, so each option set can override fields without touching the others;
     * RGB_565 takes 2 bytes per pixel instead of 4 but has no alpha.
     */
    private static DisplayImageOptions.Builder baseBuilder() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(PLACEHOLDER_COLOR))
                .showImageForEmptyUri(new ColorDrawable(PLACEHOLDER_COLOR))
                .showImageOnFail(new ColorDrawable(PLACEHOLDER_COLOR))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    /**
     * 普通图片
     */
    public static DisplayImageOptions getDefaultOptions() {
        return baseBuilder().build();
    }

    /**
     * 圆形图片(头像)
     */
    public static DisplayImageOptions getCircleOptions() {
        // ARGB_8888 overrides the base config because the corners outside the circle must stay
        // transparent; the later builder call wins.
        return baseBuilder()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new CircleBitmapDisplayer())
                .build();
    }

    /**
     * 圆角图片
     *
     * @param radius 圆角半径(像素)
     */
    public static DisplayImageOptions getRoundedOptions(int radius) {
        // Keeps alpha for the cut-off corners, like the circle options.
        return baseBuilder()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new RoundedBitmapDisplayer(radius))
                .build();
    }

    /**
     * 全屏查看大图，可左右滑动，点击图片关闭
     *
     * @param urlList 图片地址
     * @param index   首先显示的图片下标
     */
    public static void showDialog(final List<String> urlList, int index, Activity activity) {
        // Nothing is shown for a finishing activity or for a null or empty list.
        if (activity == null || activity.isFinishing() || urlList == null || urlList.isEmpty()) {
            return;
        }
        // The viewer is built in code inside a full-screen black dialog, with no layout resource.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);

        ViewPager viewPager = new ViewPager(activity);
        root.addView(viewPager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final TextView indexTv = new TextView(activity);
        indexTv.setTextColor(Color.WHITE);
        indexTv.setTextSize(16);
        FrameLayout.LayoutParams indexParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 24 dp converted to pixels, e.g. density 3.0 gives 72 px.
        indexParams.bottomMargin = (int) (24 * activity.getResources().getDisplayMetrics().density);
        root.addView(indexTv, indexParams);

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urlList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the ImageView itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // A tap anywhere on the picture closes the viewer.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                container.addView(imageView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Each page loads when it is created, and ViewPager creates the neighbouring pages
                // ahead of time, so those images load early too.
                MyImageLoader.loadImage(urlList.get(position), imageView, getDefaultOptions());
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages that are removed are discarded and rebuilt when swiped back to.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Shown 1-based: position 2 of 5 reads "3/5".
                indexTv.setText((position + 1) + "/" + urlList.size());
            }
        });
        // An out-of-range index falls back to 0; the label is set here directly rather than left
        // to the page listener for the first page.
        int current = index >= 0 && index < urlList.size() ? index : 0;
        viewPager.setCurrentItem(current, false);
        indexTv.setText((current + 1) + "/" + urlList.size());

        dialog.setContentView(root);
        dialog.show();
    }

    /**
     * 用uCrop裁剪为正方形
     *
     * @param uri         待裁剪图片
     * @param requestCode 请求码
     * @return 裁剪结果保存的位置
     */
    public static Uri startPhotoZoom(Activity activity, Uri uri, int requestCode) {
        File dir = new File(IcApi.getImagePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Uri outUri = Uri.fromFile(new File(dir, "crop" + System.currentTimeMillis() + ".png"));
        // Crops to a 1:1 ratio with the result capped at 300×300 px; uCrop returns to the activity
        // with requestCode.
        UCrop.of(uri, outUri).withAspectRatio(1, 1).withMaxResultSize(300, 300).start(activity, requestCode);
        return outUri;
    }

    /**
     * 取选图或裁剪返回的图片：返回数据中有Bitmap时保存为文件，否则按返回的Uri(或uCrop的输出Uri)找文件
     *
     * @return 图片文件路径，取不到时返回null
     */
    public static String getImageToView(Activity activity, Intent data) {
        if (data == null) {
            return null;
        }
        Bundle extras = data.getExtras();
        // The "data" extra carries a Bitmap when the image comes back inline, as from a camera
        // capture with no output Uri.
        Object photo = extras == null ? null : extras.get("data");
        if (photo instanceof Bitmap) {
            File dir = new File(IcApi.getImagePath());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, "head" + System.currentTimeMillis() + ".png");
            FileOutputStream fos = null;
            try {
                // PNG is lossless, so the quality value 100 has no effect.
                fos = new FileOutputStream(file);
                ((Bitmap) photo).compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                return file.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Uses the Intent's data Uri, otherwise uCrop's output Uri, and resolves it with
        // FilePathUtil; if no file is found the result is null.
        File file = FilePathUtil.getFileByUri(data.getData() != null ? data.getData() : UCrop.getOutput(data), activity);
        return file == null ? null : file.getAbsolutePath();
    }
}
