/*
 * Shows one cached course as a title bar with an expand/collapse icon and, when it is open, one
 * MyCacheLessonItemView per cached lesson. The open state is stored in CacheCenter under the first
 * bean's course id. Each toggle saves the flipped state, then setData reads it back with
 * courseIsShow and rebuilds the lesson list from scratch. setDownloadState lets a parent force the
 * list open or closed and recolour the title. Built lesson views are also entered in the static
 * lessonViews map, keyed by course and lesson id.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.db.CacheCenter;
import com.prilato.xiangxue.db.CacheDbBean;
import com.prilato.xiangxue.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：我的缓存里面的一个用户课程item包括课程名称和课时信息
 */

public class MyCacheCourseItemView extends LinearLayout {

    private TextView courseTitleTv;
    private ImageView moreIv;
    /**
     * Follows the stored state, because setData overwrites it from CacheCenter on every rebuild.
     */
    private boolean isOpen;  //课时列表是否展开
    private LinearLayout lessonListLayout;
    //课时
    private List<CacheDbBean> cacheDbBeans;
    //以 "课程id-课时id" 为键的课时view
    public static Map<String,MyCacheLessonItemView> lessonViews=new HashMap<>();

    /**
     * Created from XML, the view has no beans until setData is called. A toggle then only flips
     * the icon, skips saving, and setData returns early.
     */
    public MyCacheCourseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isOpen = false;
        initView(context);
    }

    public MyCacheCourseItemView(Context context, List<CacheDbBean> cacheDbBeens) {
        super(context);
        LogUtils.e("print", "MyCacheCourseItemView..."+cacheDbBeens);
        isOpen = false;
        // The list is kept so that later toggles can save state and rebuild from it.
        this.cacheDbBeans = cacheDbBeens;
        initView(context);
        setData(cacheDbBeens);
    }

    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.my_cache_course_item, this);
        courseTitleTv = (TextView) findViewById(R.id.course_titleTv);
        moreIv = (ImageView) findViewById(R.id.more_Iv);
        lessonListLayout = (LinearLayout) findViewById(R.id.lessonListLayout);
        moreIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换课时列表的展开状态
                if (isOpen) {
                    moreIv.setImageResource(R.drawable.open_more);
                    isOpen = false;
                } else {
                    moreIv.setImageResource(R.drawable.close_more);
                    isOpen = true;
                }
                // Only the first bean's course id is used as the key for the stored open state.
                if (cacheDbBeans != null && cacheDbBeans.size() > 0)
                    CacheCenter.saveShowState(cacheDbBeans.get(0).getCourseId(), isOpen);
                // The rebuild shows whatever courseIsShow returns, which also resets isOpen and
                // the icon.
                setData(cacheDbBeans);
            }
        });
    }

    /**
     * 供外层view使用，按需切换课时列表的展开状态
     */
    private void changeLessonShowState(boolean isShowState) {
       //当isShowState为false时，就是全部关闭
         if ((isShowState&&isOpen)||(!isShowState&&!isOpen)) return;
            if (isOpen) {
                moreIv.setImageResource(R.drawable.open_more);
                isOpen = false;
            } else {
                moreIv.setImageResource(R.drawable.close_more);
                isOpen = true;
            }
            if (cacheDbBeans != null && cacheDbBeans.size() > 0)
                CacheCenter.saveShowState(cacheDbBeans.get(0).getCourseId(), isOpen);
            setData(cacheDbBeans);
    }

    public void setData(List<CacheDbBean> cacheDbBeens) {
        // A null or empty list leaves the current title and lesson rows unchanged.
        if ( cacheDbBeens== null || cacheDbBeens.size() <= 0) return;
        courseTitleTv.setText(cacheDbBeens.get(0).getCourseTitle());
        //默认为关闭的课时选择信息
        moreIv.setImageResource(R.drawable.open_more);
        boolean isShow = CacheCenter.courseIsShow(cacheDbBeens.get(0).getCourseId());
        isOpen = isShow;
        if (isShow) {
            moreIv.setImageResource(R.drawable.close_more);
            // lessonViews is static and shared by every instance, so this clear also drops lessons
            // entered by other courses. After several open courses are built, only the last one's
            // views remain in it.
            lessonViews.clear();
            lessonListLayout.removeAllViews();
            for (int i = 0; i < cacheDbBeens.size(); i++) {
                CacheDbBean cacheDbBean = cacheDbBeens.get(i);
                MyCacheLessonItemView myCacheLessonItemView = new MyCacheLessonItemView(getContext(), cacheDbBean);
                // Example key: course 12, lesson 3 gives "12-3". A repeated key replaces the
                // earlier map entry, but both views are still added to the layout.
                lessonViews.put(cacheDbBean.getCourseId()+"-"+cacheDbBean.getLessonId(),myCacheLessonItemView);
                lessonListLayout.addView(myCacheLessonItemView);
            }
        } else {
            // Closing removes the lesson rows but leaves the lessonViews entries in place.
            lessonListLayout.removeAllViews();
        }
    }

    /*
     * @描述: 供父控件，设置下载状态控制
     */
    public void setDownloadState(boolean show){
        //打开
        if(show){
            //全部打开
            changeLessonShowState(true);
            // Opening comes first and the title turns themeRed; the state is saved only if it
            // actually flips.
            courseTitleTv.setTextColor(getResources().getColor(R.color.themeRed));

        }else{
           //全部关闭
            courseTitleTv.setTextColor(getResources().getColor(R.color.themeblack2));
            // The title turns themeblack2 before the lessons collapse; a view that is already
            // closed is left as it is.
            changeLessonShowState(false);
        }
    }


}
