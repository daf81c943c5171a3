/*
 * Base view that holds an integer progress value and its maximum for subclasses to draw, and tells
 * an optional listener on each setProgress call.
 */
package com.dorrario.colorful.coview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ProgressListener;

public class FullProgress extends View {

    protected int progressMax;// 最大值
    protected int progress;// 当前值
    protected ProgressListener progressListener;

    public FullProgress(Context context) {
        super(context);
    }

    public FullProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FullProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(float prg) {
        if (prg < 0) {
            prg = 0;
        }
        // Clamped to 0..progressMax and then truncated: with a maximum of 100, 150.7 becomes 100,
        // -3 becomes 0 and 42.9 becomes 42. The listener hears every call, even when the value is
        // unchanged.
        progress = (int) (prg > progressMax ? progressMax : prg);
        if (progressListener != null) {
            progressListener.onProgressChanged(this, progress);
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public int getProgressMax() {
        return progressMax;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }
}
