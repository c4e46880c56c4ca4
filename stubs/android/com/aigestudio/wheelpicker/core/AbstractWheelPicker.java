/*
 * This stub selects an item only on a tap and never calls onWheelScrollStateChanged, whereas the
 * library's wheel selects by scrolling and reports its scroll states.
 */
package com.aigestudio.wheelpicker.core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * Replacement for the WheelPicker library's base picker: a scrolling vertical list of the items
 * given to setData; tapping an item selects it (shown darker) and calls the listener's
 * onWheelSelected(index, text). setData alone selects nothing.
 */
public abstract class AbstractWheelPicker extends ScrollView {

    public interface OnWheelChangeListener {
        void onWheelScrollStateChanged(int state);

        void onWheelSelected(int index, String data);
    }

    public static class SimpleWheelChangeListener implements OnWheelChangeListener {
        @Override
        public void onWheelScrollStateChanged(int state) {
        }

        @Override
        public void onWheelSelected(int index, String data) {
        }
    }

    private final LinearLayout items;
    private OnWheelChangeListener listener;

    public AbstractWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        addView(items);
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    public void setData(List<String> data) {
        items.removeAllViews();
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        for (int i = 0; i < data.size(); i++) {
            final int index = i;
            final TextView item = new TextView(getContext());
            item.setText(data.get(i));
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setTextColor(Color.GRAY);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < items.getChildCount(); j++) {
                        ((TextView) items.getChildAt(j)).setTextColor(j == index ? Color.BLACK : Color.GRAY);
                    }
                    if (listener != null) {
                        listener.onWheelSelected(index, item.getText().toString());
                    }
                }
            });
            items.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
    }
}
