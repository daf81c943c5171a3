/*
 * Video view that, unlike the base VideoView, measures itself without regard to the video's aspect
 * ratio.
 */
package com.dorrario.colorful.coview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CallVideoView extends VideoView {

    public CallVideoView(Context context) {
        super(context);
    }

    public CallVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getDefaultSize takes the size the parent offers in each direction, or 0 when a dimension
        // is unspecified, so the video stretches to fill that space.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
