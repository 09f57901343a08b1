/*
 * Pages a banner of images, one ImageView per banner entry, and sends a tap to a course, class or
 * study screen based on the entry's type. setData stores the entries and rebuilds the ImageView
 * pool to match their count. instantiateItem adds the pooled view for a position and starts its
 * image load, and destroyItem detaches it again. Each view carries its entry as a tag, which the
 * shared click handler reads back to choose the target screen.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.TopBannerBean;
import com.prilato.xiangxue.ui.activity.ClassDetailsActivity;
import com.prilato.xiangxue.ui.activity.CourseDetailsActivity;
import com.prilato.xiangxue.ui.activity.LearnActivity;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.MyImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TopBannerAdapter extends PagerAdapter {
    private Context context;
    /**
     * Holds one view per banner entry, indexed by position; instantiateItem relies on this list
     * being at least as long as urlList.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    private List<TopBannerBean.ListBean> urlList;

    public TopBannerAdapter(Context context, List<TopBannerBean.ListBean> urlList) {
        this.context = context;

        setData(urlList);
        if (urlList != null) {
            LogUtils.e("adapter2", "" + urlList.size() + urlList);
        }

    }

    /**
     * The pool is rebuilt only for a non-null list; with null, getCount returns 0, so the old
     * views are never requested.
     */
    public void setData(List<TopBannerBean.ListBean> urlList) {
        this.urlList = urlList;
        if (this.urlList != null) {
            imageViews.clear();
            for (int i = 0; i < this.urlList.size(); i++) {
                imageViews.add(new ImageView(context));
            }
            LogUtils.e("adapter", "" + urlList.size() + urlList);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return urlList == null ? 0 : urlList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Views are rebuilt in setData, so every shown page is recreated after a change.
        return POSITION_NONE;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {



        // The pooled view is added to the container on each instantiation, and destroyItem removes
        // it, so the same view can be added again when the page is next created.
        ImageView imageView = imageViews.get(position);
        // The placeholder resource is set first, and then the loader is handed this same view
        // along with the entry's file path.
        imageView.setImageResource(R.drawable.course_bg);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView);
        //加载图片

        MyImageLoader.loadImage(urlList.get(position).getFilepath(), imageView, ImageUtil.getDefaultOptions());

        // The tag lets the single listener find its entry from the clicked view without capturing
        // the position.
        imageView.setTag(urlList.get(position));

        /**
         * 跳转方式
         * live、video：课程详情
         * project：未加入时跳转项目详情，已加入时跳转学习页
         * */
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                TopBannerBean.ListBean bean = (TopBannerBean.ListBean) v.getTag();

                // Entries without a type are ignored. An unknown type, or a project whose exists
                // flag is neither 0 nor 1, starts no screen but is still logged.
                if (bean != null && bean.getType() != null) {
                    switch (bean.getType()) {
                        // The live and video cases differ only in the type extra; both pass the
                        // subject id as courseId and isFirst as true.
                        case "live": {//  直播
                            Intent liveIntent = new Intent(context, CourseDetailsActivity.class);
                            liveIntent.putExtra("courseId", bean.getSubjectid());
                            liveIntent.putExtra("type", "live");
                            liveIntent.putExtra("isFirst", true);
                            context.startActivity(liveIntent);
                            break;
                        }
                        case "video": {
                            Intent videoIntent = new Intent(context, CourseDetailsActivity.class);
                            videoIntent.putExtra("courseId", bean.getSubjectid());
                            videoIntent.putExtra("type", "video");
                            videoIntent.putExtra("isFirst", true);
                            context.startActivity(videoIntent);
                            break;
                        }
                        case "project":
                            switch (bean.getExists()) {
                                case 0: {
                                    Intent classDetailsIntent = new Intent(context, ClassDetailsActivity.class);
                                    // Here the subject id becomes a string through an empty-string
                                    // prefix, while the course cases put it as getSubjectid
                                    // returns it.
                                    classDetailsIntent.putExtra("projectId", "" + bean.getSubjectid());
                                    context.startActivity(classDetailsIntent);
                                    break;
                                }
                                case 1:
                                    Intent learnIntent = new Intent(context, LearnActivity.class);
                                    learnIntent.putExtra("classId", "" + bean.getSubjectid());
                                    learnIntent.putExtra("isFirst", false);
                                    context.startActivity(learnIntent);
                                    break;
                            }

                    }
                    LogUtils.e("print11", "bean=" + bean.toString());
                }
            }
        });

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in imageViews for reuse until setData rebuilds the
        // pool.
        container.removeView((View) object);
    }
}
