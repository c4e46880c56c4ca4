/*
 * A ScrollView subclass that adds no behaviour of its own beyond the XML-inflation constructor.
 */
package com.melvetix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 订单详情页的ScrollView
 */
public class InterceptTouchScrollview extends ScrollView {

	public InterceptTouchScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
