/*
 * Displays a read-only rating of up to five small stars, with a half star for fractional scores.
 * setStartCount is the only way to change what is shown. It keeps no value, so each call repaints
 * all five images from the number it is given.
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


public class StartCountView extends LinearLayout {

    //星星
    private ImageView starIv1;
    private ImageView starIv2;
    private ImageView starIv3;
    private ImageView starIv4;
    private ImageView starIv5;
    private List<ImageView> stars;

    public StartCountView(Context context) {
        super(context);
        init(context);
    }

    public StartCountView(Context context, AttributeSet attrs) {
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
        // Only whole numbers are range-checked here: a whole value below 0 or above 5 leaves the
        // stars as they were.
        if (v == 0 && (count < 0 || count > 5)) {
            return;
        }

        for (int i = 0; i < stars.size(); i++) {
            // A star is full while i <= count - 1. Example: for 3.5, indices 0, 1 and 2 are full;
            // index 3 equals (int) 3.5 and, since v is 0.5, gets the half image; index 4 stays
            // empty.
            if (i <= (count - 1)) {
                stars.get(i).setImageResource(R.drawable.start_check);
            } else {
                LogUtils.e("print", "startCountView" + " v=" + v + "  " + ((int) (count / 1)) + " " + i);
                // Whole counts never get a half star, because their remainder v is 0.
                if (v != 0 && i == (int) (count / 1)) {
                    stars.get(i).setImageResource(R.drawable.half_star_small);
                } else {
                    stars.get(i).setImageResource(R.drawable.start_normal);
                }

            }
        }
    }
}
