/*
 * Displays a read-only five-star rating with medium-sized images, including a half star for
 * fractional values. It inflates the same star layout as the small view and differs only in the
 * drawables it applies. Each setStartCount call repaints every star from the value it is passed.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.util.LogUtils;

import java.util.ArrayList;
import java.util.List;


public class StartCountView_big extends LinearLayout {

    //星星
    private ImageView starIv1;
    private ImageView starIv2;
    private ImageView starIv3;
    private ImageView starIv4;
    private ImageView starIv5;
    private List<ImageView> stars;

    public StartCountView_big(Context context) {
        super(context);
        init(context);
    }

    public StartCountView_big(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View view = inflate(context, R.layout.start_count_layout, this);
        starIv1 = (ImageView) view.findViewById(R.id.star1);
        starIv2 = (ImageView) view.findViewById(R.id.star2);
        starIv3 = (ImageView) view.findViewById(R.id.star3);
        starIv4 = (ImageView) view.findViewById(R.id.star4);
        starIv5 = (ImageView) view.findViewById(R.id.star5);
        stars = new ArrayList<>();
        stars.add(starIv1);
        stars.add(starIv2);
        stars.add(starIv3);
        stars.add(starIv4);
        stars.add(starIv5);
    }

    public void setStartCount(double count) {
        double v = count % 1;
        // Whole values below 0 or above 5 are skipped and leave the stars unchanged; a value with
        // a fraction is not range-checked.
        if (v == 0 && (count < 0 || count > 5)) {
            return;
        }

        for (int i = 0; i < stars.size(); i++) {
            // Full while i <= count - 1. Example: 2.5 fills indices 0 and 1, gives index 2 (equal
            // to (int) 2.5) the half image, and leaves indices 3 and 4 empty.
            if (i <= (count - 1)) {
                stars.get(i).setImageResource(R.drawable.star_check_medium);
            } else {
                LogUtils.e("print", "startCountView" + " v=" + v + "  " + ((int) (count / 1)) + " " + i);
                // Whole counts have remainder 0, so they never show a half star.
                if (v != 0 && i == (int) (count / 1)) {
                    stars.get(i).setImageResource(R.drawable.star_half_medium);
                } else {
                    stars.get(i).setImageResource(R.drawable.star_normal_medium);
                }

            }
        }
    }
}
