/*
 * Runs slide-out and slide-back animations and height-stretch animations on a view through the
 * nineoldandroids animator classes, with a layout fallback below API 11. An instance reads the
 * screen height once in its constructor and keeps a hidden flag. animateHide and animateBack flip
 * that flag, so a repeated call in the same state does nothing, and each cancels the other's
 * running set before starting its own. animateLonger records the view's height and grows it to the
 * screen height; animateLongerBack shrinks it from the screen height to that recorded height, so
 * it expects animateLonger to have run first. The two static translate methods stand alone.
 */
package milavan.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 *  添加了一些简单的 Hide -> Show, Height Increase -> Height Decrease 动画的HoneyComb兼容方案
 */
public class MAnimationUtil {

    /**
     * Flipped as soon as a hide or back call is accepted, not when the animation ends, so a second
     * hide during a running hide is ignored.
     */
    private boolean isHidden = false;

    /**
     * Pixel height of the default display; used as the hide distance when the view has no height
     * yet and as the target height in animateLonger.
     */
    private int screenHeight = 0;
    /**
     * Height captured by the last animateLonger call; stays 0 until then, so animateLongerBack
     * alone would shrink the view to 0.
     */
    private int originHeight = 0;

    AnimatorSet hideAnimatorSet;
    AnimatorSet backAnimatorSet;
    AnimatorSet decreaseHeightAnimatorSet;
    AnimatorSet increaseHeightAnimatorSet;


    public MAnimationUtil(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        screenHeight = outMetrics.heightPixels;
    }

    /**
     * View animation from the view's place to moveDistance pixels above it; with fillAfter true
     * the end position stays drawn.
     */
    public static void translateUp(View v, int moveDistance, long startOffset, long duration, boolean fillAfter) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -moveDistance);
        animation.setStartOffset(startOffset);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        v.startAnimation(animation);
    }

    public static void translateBack(View v, int moveDistance, long startOffset, long duration, boolean fillAfter) {
        // Reverse of translateUp: starts moveDistance pixels up and ends at the view's own place.
        TranslateAnimation animation = new TranslateAnimation(0, 0, -(moveDistance), 0);
        animation.setStartOffset(startOffset);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        v.startAnimation(animation);
    }

    /**
     * 隐藏动画
     */
    public void animateHide(final View target) {

        if (!isHidden) {
            isHidden = true;
            if (backAnimatorSet != null && backAnimatorSet.isRunning()) {
                backAnimatorSet.cancel();
            }

            // A hide set that is still running is left alone rather than restarted.
            if (hideAnimatorSet == null || !hideAnimatorSet.isRunning()) {
                hideAnimatorSet = new AnimatorSet();

                // A view that has not been laid out reports height 0, so the screen height is used
                // to push it fully off; a 120 px view moves down 120 px.
                int moveDistance = (target.getHeight() > 0) ? target.getHeight() : screenHeight;

                // With a single target value the animator starts from the current translationY, so
                // a hide that cuts off a half-done back animation continues from where the view
                // is.
                ObjectAnimator yBouncer = ObjectAnimator.ofFloat(target, "translationY", moveDistance).setDuration(300);

                // Below API 11 the listener also moves the view's layout bounds by the same
                // distance when the animation ends, so the bounds follow the drawn position.
                if (Build.VERSION.SDK_INT < 11) {
                    yBouncer.addListener(new PreHoneyComeAnimationListener(target, moveDistance));
                }

                hideAnimatorSet.playTogether(yBouncer);

                hideAnimatorSet.start();
            }
        }
    }

    /**
     * 隐藏之后再显示的动画
     */
    public void animateBack(final View target) {

        if (isHidden) {
            isHidden = false;

            // 先停止隐藏动画
            if (hideAnimatorSet != null && hideAnimatorSet.isRunning()) {
                hideAnimatorSet.cancel();
            }

            if (backAnimatorSet == null || !backAnimatorSet.isRunning()) {

                backAnimatorSet = new AnimatorSet();

                // Negative height shifts the layout back up in the pre-API-11 fallback, undoing
                // the shift made by a hide whose distance was the view's height.
                int moveDistance = -target.getHeight();

                // Animating to 0 returns the view to its untranslated position, whatever distance
                // the hide used.
                ObjectAnimator yBouncer = ObjectAnimator.ofFloat(target, "translationY", 0).setDuration(300);

                if (Build.VERSION.SDK_INT < 11) {
                    yBouncer.addListener(new PreHoneyComeAnimationListener(target, moveDistance));
                }
                backAnimatorSet.playTogether(yBouncer);
                backAnimatorSet.start();
            }
        }
    }

    public void animateLonger(final View target) {

        // Both height sets must be idle, so growing and shrinking never overlap; a call while
        // either runs is dropped.
        if ((decreaseHeightAnimatorSet == null || !decreaseHeightAnimatorSet.isRunning())
         && (increaseHeightAnimatorSet == null || !increaseHeightAnimatorSet.isRunning())) {
            increaseHeightAnimatorSet = new AnimatorSet();
            // Saved before growing so animateLongerBack can return to it.
            originHeight = target.getHeight();
            ValueAnimator heightBouncer = ValueAnimator.ofInt(target.getHeight(), screenHeight);
            heightBouncer.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate( ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();

                    ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                    layoutParams.height = val;
                    // Setting the params again asks for a new layout, so each frame's height is
                    // applied.
                    target.setLayoutParams(layoutParams);
                }
            });
            heightBouncer.setDuration(100);
            increaseHeightAnimatorSet.play(heightBouncer);
            increaseHeightAnimatorSet.start();
        }
    }

    public void animateLongerBack(final View target) {
        if ((increaseHeightAnimatorSet == null || !increaseHeightAnimatorSet.isRunning())
         && (decreaseHeightAnimatorSet == null || !decreaseHeightAnimatorSet.isRunning())) {
            decreaseHeightAnimatorSet = new AnimatorSet();
            // Starts from the screen height, not the view's current height, so it assumes the grow
            // animation finished.
            ValueAnimator heightBouncer = ValueAnimator.ofInt(screenHeight, originHeight);
            heightBouncer.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();

                    ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                    layoutParams.height = val;
                    target.setLayoutParams(layoutParams);
                }
            });
            heightBouncer.setDuration(100);
            decreaseHeightAnimatorSet.play(heightBouncer);
            decreaseHeightAnimatorSet.start();
        }

    }

    /**
     * 在 HoneyComb 以下实现可用的 hide Animation if (Build.VERSION.SDK_INT < 11)
     */
    private class PreHoneyComeAnimationListener implements Animator.AnimatorListener {

        private View target;
        private int moveDistance;

        public PreHoneyComeAnimationListener(View target, int moveDistance) {
            this.target = target;
            this.moveDistance = moveDistance;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            // Nothing to do
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Offsets the bounds vertically: top 0 and bottom 120 with moveDistance 120 become top
            // 120 and bottom 240.
            target.layout(target.getLeft(), target.getTop() + moveDistance, target.getRight(), target.getBottom() + moveDistance);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            // Nothing to do
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // Nothing to do
        }
    }
}
