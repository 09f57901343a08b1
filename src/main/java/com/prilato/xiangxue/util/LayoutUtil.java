/*
 * Sets a view's height from the screen width minus left and right margins given in dp, using one
 * of three fixed aspect ratios.
 */
package com.prilato.xiangxue.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class LayoutUtil {
	
	public enum Scale{
		scale1,scale2,scale3

	}
	public static void setImageViewHeight(Scale scale, Context context, int left,
			int right, View v){
		// A null context leaves the view unchanged; v must already have layout params, because
		// they are changed in place.
		if (context == null) {
			return;
		}
		ViewGroup.LayoutParams params=v.getLayoutParams();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float density = dm.density;
		int widht=context.getResources().getDisplayMetrics().widthPixels;
		// The margins are in dp and are converted with density; for example, a width of 1080 px,
		// density 3 and left = right = 10 give 1080 - 60 = 1020.
		int realWidth=(int)(widht-(left+right)*density);
		switch (scale) {
		case scale1:
			// For 1020 this is 1020 * 31 / 75 = 421.6, truncated to 421.
			params.height=(int)(realWidth*31.0/75);
			break;
		case scale2:
			params.height=(int) (realWidth*77.0/125);
			break;
		case scale3:
			params.height=(int)(realWidth*334.0/750);
			break;
		default:
			break;
		}
		LogUtils.e("print", "width="+realWidth+"  height"+params.height);
		v.setLayoutParams(params);
			
	}

}
