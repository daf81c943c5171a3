/*
 * Runs a cross-fading slideshow over a stack of full-size ImageViews, with a row of indicator
 * dots. setImageViews does the setup in a fixed order: it adds the images, attaches click
 * listeners, builds the dots, and builds one fade-out and one fade-in animation per image. It then
 * starts the loop, whose Runnable reads the dots and the animations, so those steps must come
 * first. The loop runs on a main-thread Handler and reposts itself every intervalMillis. It shares
 * position and selectedIndex with the click listeners, which report the index of the currently lit
 * dot.
 */
package com.dorrario.colorful.coview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorrario.colorful.R;

import java.util.ArrayList;
import java.util.List;

public class FlashScreenView extends RelativeLayout {

    /**
     * Stacked in list order, so the last image is drawn on top and is the first to fade out.
     */
    private List<ImageView> imageViews;

    private List<Animation> fadeOutAnimations;
    private List<Animation> fadeInAnimations;

    private Context context;

    /**
     * 定时器Handler
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 轮播图之间间隔时间 毫秒
     */
    private long intervalMillis = 3000;

    /**
     * Steps taken since the loop started; position % count picks the step, and position < count
     * marks the first round.
     */
    private int position;

    private OnItemClickListener listener;

    private LinearLayout indicatorLayout;//点的布局
    /**
     * After each step this holds pos + 1, which the lit dot and the click reports use modulo the
     * image count.
     */
    private int selectedIndex;


    public FlashScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public FlashScreenView(Context context) {
        this(context, null);
    }

    public FlashScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 添加指示器小点
     */
    public void addIndicators() {
        if (imageViews == null || imageViews.size() <= 0) {
            return;
        }

        int size = imageViews.size();

        LinearLayout linearLayoutDots = new LinearLayout(context);//定义一个LinearLayout，用来存放多个小圆点
        indicatorLayout = linearLayoutDots;
        linearLayoutDots.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutDots.setGravity(Gravity.CENTER);
        for (int i = 0; i < size; i++) {
            View view = new View(context);
            int dianWidth = dpToPx(context, 5f); //根据dp换算px
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dianWidth, dianWidth);
            params.leftMargin = dianWidth;
            view.setLayoutParams(params);
            // Only the enabled state marks the selected dot, which its background shows; the first
            // dot starts enabled.
            view.setBackgroundResource(R.drawable.flash_dot);
            view.setEnabled(false);
            linearLayoutDots.addView(view); //添加，即多小圆点
        }
        View view = linearLayoutDots.getChildAt(0);
        if (view != null) {
            view.setEnabled(true);
        }

        // The dot row spans the full width, centred, 5 dp above the bottom; it is added after the
        // images, so it is drawn over them.
        RelativeLayout.LayoutParams linearLayoutDotsparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayoutDotsparams.bottomMargin = dpToPx(context, 5f);
        linearLayoutDotsparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.addView(linearLayoutDots, linearLayoutDotsparams);
    }

    /**
     * 根据dp换算px，即获取到当前手机的dp像素密度（分辨率）
     * px = dp * (dpi / 160) dpi为系统服务获得的当前DPI
     *
     * @param dpValue dp为单位的值
     * @return 换算为px单位的值
     */
    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px.
        return (int) (dpValue * scale + 0.5f);
    }


    public void setImageViews(List<ImageView> imageViews) {
        this.imageViews = imageViews;
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.addView(imageViews.get(i), params);
        }
        setClickListeners();
        addIndicators();
        createAnimations();
        startAutoPlay();

    }

    private void startAutoPlay() {
        final int count = imageViews.size();
        // A loop from an earlier setImageViews is dropped, so only one runs.
        handler.removeCallbacksAndMessages(null);
        // The first step is posted with no delay, so the first transition starts as soon as the
        // main looper handles it.
        handler.post(new Runnable() {

            @Override
            public void run() {
                int pos = position % count;
                //设置图片的点击状态
                for (int i = 0; i < count; i++) {
                    if (i == pos) {
                        imageViews.get(i).setClickable(true);
                    } else {
                        imageViews.get(i).setClickable(false);
                    }
                }
                // In the first round the lower images have never faded, so fading out the top one
                // is enough; with 3 images, step 0 fades out image 2 to show image 1, and step 1
                // fades out image 1 to show image 0.
                if (position < count) {//第一次循环
                    // The last step of each round wraps around: image 0 fades out while the top
                    // image fades back in. It needs its own branch because count - 2 - pos would
                    // be -1 here.
                    if (pos == count - 1) {
                        imageViews.get(0).startAnimation(fadeOutAnimations.get(0));
                        imageViews.get(count - 1).startAnimation(fadeInAnimations.get(count - 1));
                    } else {
                        imageViews.get(count - 1 - pos).startAnimation(fadeOutAnimations.get(count - 1 - pos));
                    }
                } else {
                    if (pos == count - 1) {
                        imageViews.get(0).startAnimation(fadeOutAnimations.get(0));
                        imageViews.get(count - 1).startAnimation(fadeInAnimations.get(count - 1));
                    } else {
                        imageViews.get(count - 1 - pos).startAnimation(fadeOutAnimations.get(count - 1 - pos));

                        // From the second round on, the image being revealed was faded out earlier
                        // and stays faded through setFillAfter, so it must fade in; with 3 images,
                        // step 3 fades out image 2 and fades in image 1.
                        imageViews.get(count - 2 - pos).startAnimation(fadeInAnimations.get(count - 2 - pos));
                    }
                }
                // The dot at pos is cleared and the next one is lit; with 3 images, step 0 moves
                // the light from dot 0 to dot 1.
                selectedIndex = pos;
                View view = indicatorLayout.getChildAt(selectedIndex % count);
                view.setEnabled(false);

                selectedIndex += 1;
                View view1 = indicatorLayout.getChildAt(selectedIndex % count);
                view1.setEnabled(true);
                position++;//加入循环后循环圈数
                // Reposts itself, so the loop continues until the handler's callbacks are removed.
                handler.postDelayed(this, intervalMillis);
            }
        });
    }

    private void createAnimations() {
        fadeOutAnimations = new ArrayList<>();
        fadeInAnimations = new ArrayList<>();
        for (int i = 0; i < imageViews.size(); i++) {
            Animation fadeOutAnimation = createFadeOutAnimation();
            // setFillAfter keeps each image in its end state after the animation, which the
            // fade-ins of later rounds rely on.
            fadeOutAnimation.setFillAfter(true);
            fadeOutAnimations.add(fadeOutAnimation);
            Animation fadeInAnimation = createFadeInAnimation();
            fadeInAnimation.setFillAfter(true);
            fadeInAnimations.add(fadeInAnimation);
        }
    }

    /**
     * 对view设置点击监听
     */
    public void setClickListeners() {
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the lit dot's index, (pos + 1) % size after the latest step,
                        // rather than the clicked view's own position.
                        listener.onItemClick(selectedIndex % imageViews.size());
                    }
                }
            });
        }
    }

    /**
     * The loop ends when the view leaves its window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nothing restarts the loop on reattach; only another setImageViews call does.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 自定义轮播时间
     */
    public void setTime(long time) {
        // Changes the delay between steps from the next repost on; animations already built keep
        // the duration read when they were created.
        intervalMillis = time;
    }

    /**
     * 对外开放点击事件 监听
     */
    public void setListner(OnItemClickListener listner) {
        this.listener = listner;
    }

    /**
     * 点击
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public Animation createFadeOutAnimation() {
        AnimationSet animationSet = new AnimationSet(false);

        Animation alphaAnimation = new AlphaAnimation(1f, 0f);
        // The fade lasts one whole interval, so it spans the gap until the next step, while the
        // centred shrink to nothing lasts 2 ms.
        alphaAnimation.setDuration(intervalMillis);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(alphaAnimation);
        Animation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(2);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(scaleAnimation);
        return animationSet;
    }

    public Animation createFadeInAnimation() {
        AnimationSet animationSet = new AnimationSet(false);

        Animation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(intervalMillis);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation(alphaAnimation);
        // Starts at three times the size, centred, and shrinks to normal in 2 ms while the alpha
        // rises over one interval.
        Animation scaleAnimation = new ScaleAnimation(3f, 1f, 3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(2);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(scaleAnimation);
        return animationSet;
    }
}
