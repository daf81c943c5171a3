/*
 * Takes all the space its parent offers instead of the video's aspect-ratio size, so the picture
 * may be stretched.
 */
package com.dorrario.colorful.acallme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullyVideoView extends VideoView {

    public FullyVideoView(Context context) {
        super(context);
    }

    public FullyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST, and 0 when the spec is
        // UNSPECIFIED.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }
}
