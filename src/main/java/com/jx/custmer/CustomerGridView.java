/*
 * Grid that reports the full height of its content, for use inside a scrolling parent.
 */
package com.jx.custmer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView里的GridView，显示全部高度
 */
public class CustomerGridView extends GridView {

	public CustomerGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The huge AT_MOST limit, shifted to fit the measure spec's size bits, lets every row be
		// counted in the height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
