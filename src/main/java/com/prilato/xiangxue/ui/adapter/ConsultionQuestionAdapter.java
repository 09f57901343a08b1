/*
 * Lists frequently asked question titles with a divider under each row except the last. The
 * constructor creates the list, so it is never null and setData always appends the batch, redraws
 * and logs it. clearData empties the list for a fresh load, and rows are reused through a
 * ViewHolder kept in the tag.
 */
package com.prilato.xiangxue.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.FaqQusetionBean;
import com.prilato.xiangxue.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ConsultionQuestionAdapter extends BaseAdapter {

    private Context context;
    private List<FaqQusetionBean.ListBean> faqQuestions;


    public ConsultionQuestionAdapter(Context context) {
        this.context = context;
        faqQuestions = new ArrayList<>();
    }

    public void clearData() {
        if (faqQuestions != null) {
            faqQuestions.clear();
            notifyDataSetChanged();
        }
    }

    public List<FaqQusetionBean.ListBean> getData() {
        return faqQuestions;
    }

    /**
     * The null check always passes because the constructor sets the list; a null batch makes
     * addAll throw.
     */
    public void setData(List<FaqQusetionBean.ListBean> faqQuestions) {
        if (this.faqQuestions != null) {
            this.faqQuestions.addAll(faqQuestions);
            notifyDataSetChanged();
            LogUtils.e("print", "faqQuestions=" + faqQuestions);
        }
    }

    @Override
    public int getCount() {
        return faqQuestions == null ? 0 : faqQuestions.size();
    }

    @Override
    public Object getItem(int position) {
        return faqQuestions == null ? null : faqQuestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.consultation_question_item_layout, null);
            ViewHolder holder = new ViewHolder();
            holder.questionNameTv = convertView.findViewById(R.id.questionNameTv);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        FaqQusetionBean.ListBean bean = faqQuestions.get(position);
        holder.questionNameTv.setText("" + bean.getTitle());

        // the last item has no divider line
        if (position == faqQuestions.size() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView questionNameTv;
        View line;
    }
}
