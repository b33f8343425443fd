/*
 * Shows a TextView that always uses FontUtil.HEAVY_FONT. Each constructor, whether called from
 * code or from XML inflation, sets the typeface after the superclass has applied its attributes.
 */
package com.melnerix.ios11.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melnerix.ios11.util.FontUtil;

public class TextViewCustomHeavy extends TextView {
    private Context context;

    public TextViewCustomHeavy(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TextViewCustomHeavy(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TextViewCustomHeavy(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // Because this runs after super(), it replaces any typeface that the XML attributes or the
        // style had set.
        setTypeface(FontUtil.HEAVY_FONT);
    }
}
