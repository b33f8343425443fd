/*
 * Lays out children as a RelativeLayout, then after each layout pass replaces its own layout
 * params with RelativeLayout params. These have a match-parent width and a height equal to the
 * display's full pixel height.
 */
package com.melnerix.ios11.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ViewGroupCustom extends RelativeLayout {

    public ViewGroupCustom(Context context) {
        super(context);
    }

    public ViewGroupCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewGroupCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The height comes from the display metrics rather than the parent: heightPixels of 1920
        // gives the view 1920 px even if the parent is shorter.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels);
        setLayoutParams(params);
    }
}
