/*
 * Creates five shared Typeface constants once, when the class is first loaded, each from a system
 * sans-serif family.
 */
package com.melnerix.ios11.util;

import android.graphics.Typeface;

/**
 * The faces of the TextViewCustom* views, from the system's sans-serif family.
 */
public class FontUtil {
    public static final Typeface HEAVY_FONT = Typeface.create("sans-serif-black", Typeface.NORMAL);
    public static final Typeface MEDIUM_FONT = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    public static final Typeface REGULAR_FONT = Typeface.create("sans-serif", Typeface.NORMAL);
    /**
     * The semi weight is plain sans-serif in bold style, not a family of its own.
     */
    public static final Typeface SEMI_FONT = Typeface.create("sans-serif", Typeface.BOLD);
    public static final Typeface THIN_FONT = Typeface.create("sans-serif-thin", Typeface.NORMAL);
}
