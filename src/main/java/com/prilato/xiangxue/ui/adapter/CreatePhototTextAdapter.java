/*
 * Lists picture-and-text items being composed, one row per item, and lets the owner reorder,
 * replace or remove items or change an item's text. Each row shows the picture and the item's
 * text. Taps on the picture, insert and delete views go to the CallBack, and each of those views
 * holds its row position as its tag. changeStr writes edited text back into the list, so the
 * rebuilt row shows it.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.PhotoTextBean;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.MyImageLoader;

import java.util.List;

public class CreatePhototTextAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<PhotoTextBean> res;
    private final CallBack mCallBack;

    public CreatePhototTextAdapter(Context context, List<PhotoTextBean> res, CallBack callBack) {
        this.context = context;
        this.res = res;
        mCallBack = callBack;
    }

    @Override
    public int getCount() {
        return res == null ? 0 : res.size();
    }

    @Override
    public Object getItem(int position) {
        return res == null ? null : res.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so the text view starts empty whenever the item has
        // no text.
        convertView = View.inflate(context, R.layout.create_pthoto_text_item_layout, null);
        ImageView myImageView = (ImageView) convertView.findViewById(R.id.myImageView);
        ImageView bottom_insertBtn = (ImageView) convertView.findViewById(R.id.bottom_insertBtn);
        TextView editText = (TextView) convertView.findViewById(R.id.editText);
        ImageView deleteIv = (ImageView) convertView.findViewById(R.id.deleteIv);
        //图片和文字
        PhotoTextBean photoTextBean = res.get(position);
        if (!TextUtils.isEmpty(photoTextBean.getPhotoPath()))
            MyImageLoader.loadImage(photoTextBean.getPhotoPath(), myImageView, ImageUtil.getDefaultOptions());
        // Skips empty text and the literal string "null", which leaves the text view blank.
        if (!TextUtils.isEmpty(photoTextBean.getTextContext()) && !"null".equals(photoTextBean.getTextContext()))
            editText.setText("" + photoTextBean.getTextContext());
        myImageView.setOnClickListener(this);
        myImageView.setTag(position);
        bottom_insertBtn.setOnClickListener(this);
        bottom_insertBtn.setTag(position);
        deleteIv.setOnClickListener(this);
        deleteIv.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (mCallBack != null)
            mCallBack.callback(v);
    }

    /**
     * Both indexes must be in range. The item is removed, then inserted into the shortened list,
     * so moving 3 to 1 in [A, B, C, D] gives [A, D, B, C].
     */
    public void moveItem(int srcPosition, int dstPosition) {
        if (res != null) {
            if (srcPosition < res.size() && srcPosition >= 0 && dstPosition < res.size() && dstPosition >= 0) {
                LogUtils.e("print18", "srcPosition11=" + srcPosition + "dstPosition11=" + dstPosition);
                PhotoTextBean photoTextBean = res.get(srcPosition);
                res.remove(srcPosition);
                res.add(dstPosition, photoTextBean);
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Replaces the list reference, so the adapter shares the caller's list; null shows as empty.
     */
    public void setData(List<PhotoTextBean> photoTextBeans) {
        res = photoTextBeans;
        notifyDataSetChanged();
    }

    /**
     * Does nothing for positions outside 0 to size - 1.
     */
    public void remove(int position) {
        if (res != null && res.size() > position) {
            if (position >= 0) {
                res.remove(position);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Empty text is ignored, so this method cannot clear an item's text. The refresh rebuilds the
     * row with the new value.
     */
    public void changeStr(int position, String contentStr) {
        if (res != null && res.size() > position) {
            if (position >= 0 && !TextUtils.isEmpty(contentStr)) {
                res.get(position).setTextContext("" + contentStr);
                notifyDataSetChanged();
            }
        }
    }


    public interface CallBack {
        void callback(View view);
    }
}
