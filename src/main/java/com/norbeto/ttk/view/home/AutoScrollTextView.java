/*
 * Sets up a TextView for an endless single-line marquee: init configures it, and startScroll,
 * called after init, selects the view so the marquee starts.
 */
package com.norbeto.ttk.view.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A one-line text that scrolls sideways without end, for the announcements.
 */
public class AutoScrollTextView extends TextView {
    private int screenWidth;

    /**
     * Only the XML-inflation constructor exists, so the view is created from layouts.
     */
    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Measures the screen, whose width the text scrolls across. */
    public void init(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee forever.
        setMarqueeRepeatLimit(-1);
        setHorizontallyScrolling(true);
        // The view is at least as wide as the screen, even for short text.
        setMinWidth(screenWidth);
    }

    public void startScroll() {
        setSelected(true);
    }

    @Override
    public boolean isFocused() {
        return true; // the marquee runs without the focus
    }
}
