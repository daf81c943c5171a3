/*
 * Draws a horizontal progress track with evenly spaced circular nodes, painting a grey track and
 * the unreached nodes first, then the coloured part of the track and the reached nodes over them.
 * Sizes and colours come from XML attributes or fixed defaults. onMeasure derives the track length
 * and the node top from the measured size. onDraw recomputes the filled length from progress and
 * progressMax, inherited from FullProgress, so calling setProgress there is enough to move the
 * bar.
 */
package com.dorrario.colorful.coview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.dorrario.colorful.R;

public class CallNumProgressBar extends FullProgress {

    private float padding;// 进度条的内边距
    private float nounSize;// 节点的大小
    private float nounTop;// 节点top值
    private int nounCount;// 节点的数目

    private int progressColor;// 进度的颜色
    private int backgroundColor;// 背景的颜色

    private int progressWidth;// 进度的长度
    private float trackWidth;

    private int width;
    private int height;

    public CallNumProgressBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CallNumProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CallNumProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * 获取自定义参数
     */
    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        if (attrs == null) {
            this.nounCount = 4;
            this.nounSize = 45;
            this.padding = 45;
            this.progressMax = 100;
            this.progressColor = 0xFF009E96;
            this.backgroundColor = 0xFFDDDDDD;
        } else {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NounProgressBar);
            // 获取style及默认值
            progress = typedArray.getInteger(R.styleable.NounProgressBar_nounProgress, 10);
            progressMax = typedArray.getInteger(R.styleable.NounProgressBar_nounProgressMax, 100);
            nounCount = typedArray.getInteger(R.styleable.NounProgressBar_nounCount, 4);
            nounSize = typedArray.getInteger(R.styleable.NounProgressBar_nounSize, 45);
            padding = typedArray.getDimension(R.styleable.NounProgressBar_nounPadding, 45);
            progressColor = typedArray.getColor(R.styleable.NounProgressBar_nounProgressColor, 0xFF009E96);
            backgroundColor = typedArray.getColor(R.styleable.NounProgressBar_nounBackgroundColor, 0xFFDDDDDD);
            typedArray.recycle();
            // 容错处理
            if (nounCount < 2) {
                nounCount = 2;
            }
            // Nodes are made at least as large as the line thickness, which createPaint sets to
            // padding, so a node is never narrower than the line.
            if (nounSize < padding) {
                nounSize = padding;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        trackWidth = width - nounSize;
        progressWidth = (int) (trackWidth * ((float) progress / progressMax));
        // Centres the nodes vertically; for example, a height of 100 and a nounSize of 45 give a
        // top of 27.5.
        nounTop = (height - nounSize) / 2;
        this.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        progressWidth = (int) (trackWidth * ((float) progress / progressMax));

        // 绘制进度条
        int currentNode = (int) ((nounCount - 1) * ((float) progress / progressMax)) + 1;// 加1为了不修改原判定算法

        // 先绘制背景进度及节点
        Paint backPaint = createPaint(backgroundColor, Paint.Style.FILL, 0);
        drawTrack(canvas, backPaint);
        drawNouns(canvas, backPaint, currentNode, nounCount);

        // 再绘制彩色进度及节点
        Paint progressPaint = createPaint(progressColor, Paint.Style.FILL, 0);
        drawProgress(canvas, progressPaint);
        drawNouns(canvas, progressPaint, 0, currentNode);
    }

    private Paint createPaint(int color, Paint.Style style, int strokWidth) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(style);
        paint.setStrokeWidth(strokWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The line thickness ends up as padding, and the round caps extend padding / 2 beyond each
        // end.
        paint.setStrokeWidth(padding);
        return paint;
    }

    private void drawTrack(Canvas canvas, Paint paint) {
        // Runs from padding to the centre of the last node: with a width of 600 and a nounSize of
        // 45 it ends at 555 + 22.5 = 577.5, and with a padding of 45 the start cap reaches back to
        // 22.5, the first node's centre.
        canvas.drawLine(padding, height / 2, trackWidth + nounSize / 2, height / 2, paint);
    }

    private void drawProgress(Canvas canvas, Paint paint) {
        // The end is padding plus the filled length, held at width - padding / 2 so the round cap
        // stays inside the view; at a width of 600, a padding of 45 and full progress, 600 is
        // clamped to 577.5.
        canvas.drawLine(padding, height / 2, padding + progressWidth > width - padding / 2 ? width - padding / 2 : padding + progressWidth, height / 2, paint);
    }

    private void drawNouns(Canvas canvas, Paint paint, int start, int end) {
        for (int i = start; i < end; i++) {
            // Left edge of node i: a width of 600, a nounSize of 45 and 4 nodes give 185 * i, so
            // 0, 185, 370 and 555, and the last node ends at the right edge.
            int c = (int) ((width - nounSize) / (nounCount - 1) * i);
            RectF rf = new RectF(c, nounTop, c + nounSize, nounTop + nounSize);
            canvas.drawArc(rf, 0, 360, false, paint);
        }
    }

    /**
     * The new count is used on the next redraw, which this setter does not request.
     */
    public void setNounCount(int count) {
        this.nounCount = count;
    }

    public int getNounCount() {
        return this.nounCount;
    }
}
