/*
 * Measures the grid with an AT_MOST height bound that no screen reaches, so the grid reports the
 * height of all its rows and leaves scrolling to an outer scrolling parent.
 */
package com.example.zgwk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 显示全部内容高度的GridView，用于嵌套在其他滚动控件中
 */
public class CustomGirdView extends GridView {

    public CustomGirdView(Context context) {
        super(context);
    }

    public CustomGirdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGirdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift by two keeps the size within the 30 bits a MeasureSpec has for its size, since
        // the two high bits hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
