/*
 * Stand-in for the outside ad service's banner (no registry serves it): it puts a plain
 * placeholder banner into the given container and fetches nothing.
 */
package com.waps;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView {
	
	private Context context;
	
	private LinearLayout container;
	
	public AdView(Context context, LinearLayout container) {
		this.context = context;
		this.container = container;
	}
	
	public void DisplayAd(int seconds) {
		TextView banner = new TextView(context);
		banner.setText("广告");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.rgb(255, 224, 130));
		banner.setPadding(0, 12, 0, 12);
		container.removeAllViews();
		container.addView(banner);
	}
}
