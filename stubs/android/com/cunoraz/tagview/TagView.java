/*
 * Turns each tag into a padded TextView whose background switches between the tag's pressed and
 * normal colours, and reports a tap with the child index the view had when it was added. onMeasure
 * and onLayout apply the same left-to-right wrapping rule with an 8dp gap, so children are placed
 * where they were measured; with an unspecified width nothing wraps.
 */
package com.cunoraz.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Replacement for the TagView library's view: addTags adds the given tags after the ones shown,
 * removeAll takes them all away; each is a clickable TextView, laid out in rows that wrap at the
 * view's width.
 */
public class TagView extends ViewGroup {

    private final int gap;
    private final int padH;
    private final int padV;
    private OnTagClickListener onTagClickListener;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = dp(8);
        padH = dp(12);
        padV = dp(5);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void addTags(List<Tag> tags) {
        for (int i = 0; i < tags.size(); i++) {
            final Tag tag = tags.get(i);
            final int position = getChildCount();
            TextView tv = new TextView(getContext());
            tv.setText(tag.text);
            tv.setTextColor(tag.tagTextColor);
            tv.setPadding(padH, padV, padH, padV);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_pressed}, shape(tag, tag.layoutColorPress));
            background.addState(new int[0], shape(tag, tag.layoutColor));
            tv.setBackground(background);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tag, position);
                    }
                }
            });
            addView(tv);
        }
    }

    public void removeAll() {
        removeAllViews();
    }

    private GradientDrawable shape(Tag tag, int color) {
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(tag.radius);
        d.setColor(color);
        d.setStroke((int) Math.ceil(tag.layoutBorderSize), tag.layoutBorderColor);
        return d;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            width = Math.max(width, x - gap);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
