/*
 * Lets the user pick a rating of one to five stars by tapping. Each of the five buttons in stars
 * uses this view as its click listener. onClick maps the tapped id to a count, and setStartCount
 * fills that many stars and stores the value in currCount for getCurrCount. Until setStartCount is
 * first called, the stars show whatever the layout sets, while currCount already reads 5.
 */
package com.prilato.xiangxue.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.prilato.xiangxue.R;

import java.util.ArrayList;
import java.util.List;


public class StartCountChooseView extends LinearLayout implements View.OnClickListener{
    private int currCount=5;
    //星星
    private ImageButton starIv1;
    private ImageButton starIv2;
    private ImageButton starIv3;
    private ImageButton starIv4;
    private ImageButton starIv5;
    private List<ImageButton> stars;

    public StartCountChooseView(Context context) {
        super(context);
        init(context);
    }

    public StartCountChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        View view=inflate(context, R.layout.start_count_choose_layout,this);
        starIv1= (ImageButton) view.findViewById(R.id.star1);
        starIv2= (ImageButton) view.findViewById(R.id.star2);
        starIv3= (ImageButton) view.findViewById(R.id.star3);
        starIv4= (ImageButton) view.findViewById(R.id.star4);
        starIv5= (ImageButton) view.findViewById(R.id.star5);
        // The list order matches the star order, so index i in setStartCount is star number i + 1.
        stars=new ArrayList<>();
        stars.add(starIv1);
        stars.add(starIv2);
        stars.add(starIv3);
        stars.add(starIv4);
        stars.add(starIv5);
        for(int i=0;i<stars.size();i++){
            stars.get(i).setOnClickListener(this);
        }
    }

    public void setStartCount(int count) {
        // Values outside 0..5 are ignored and leave both the images and currCount as they were; 0
        // clears every star.
        if(count<0||count>5){
            return ;
        }

        for (int i = 0; i < stars.size(); i++) {
            // Example: count 3 checks indices 0, 1 and 2 and resets indices 3 and 4 to the normal
            // image.
            if (i < count) {
                stars.get(i).setImageResource(R.drawable.big_star_check);
            } else {
                stars.get(i).setImageResource(R.drawable.big_star_normal);
            }
        }

        currCount=count;

    }


    @Override
    public void onClick(View v) {
        // A click from a view other than the five stars falls through without change.
        switch (v.getId()){
            case R.id.star1:
                setStartCount(1);
                break;
            case R.id.star2:
                setStartCount(2);
                break;
            case R.id.star3:
                setStartCount(3);
                break;
            case R.id.star4:
                setStartCount(4);
                break;
            case R.id.star5:
                setStartCount(5);
                break;
        }
    }
    public int getCurrCount(){
        return currCount;
    }
}
