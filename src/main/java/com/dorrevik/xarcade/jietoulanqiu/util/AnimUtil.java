/*
 * Plays view transitions with Android view animations: a fade-in, a two-half 3D rotation that
 * swaps one view for another or flips one view in place, and a horizontal slide. During each
 * transition the views involved are made unclickable and tagged with Boolean true. The listener
 * that ends the transition makes them clickable again and sets the tag to false. In the rotations,
 * an OnViewChangeListener is asked at the midpoint whether the second half should play.
 */
package com.dorrevik.xarcade.jietoulanqiu.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.dorrevik.xarcade.jietoulanqiu.R;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;

public class AnimUtil {
    /**
     * Depth passed to every Rotate3dAnimation and shared by both halves of a flip; these three
     * values are mutable statics, so changing one affects every later call.
     */
    public static int DEPTHZ = 1000;
    /**
     * Milliseconds for each rotation half and each slide, so a flip that runs both halves takes
     * 1000 ms.
     */
    public static int DURATION = 500;
    public static int DEGREES_MAX = 270;

    public static void startFadeIn(View view) {
        // setAnimation only attaches the animation; unlike startAnimation it does not invalidate
        // the view, so it plays when the view is next drawn.
        Animation animation = AnimationUtils.loadAnimation(XArcadeApp.get(), R.anim.fade_int);
        view.setAnimation(animation);
    }
    /**
     * 
     * <br>功能简述:将一个View的消失过程和另一个View的出现过程使用旋转动画做过渡，第一段旋转结束时回调接口。
     * 接口返回true，则继续播放另一个View旋转出来的动画；接口返回false，则不再播放后续动画，直接显示另一个View。
     */
    public static void startViewChangeByRotateAnim(final View backView,
            final View rotateView, int width, int height, final OnViewChangeListener listener) {
        // width is divided as an int before widening, so an odd width drops the half pixel: 101
        // gives a pivot x of 50.0.
        final float centerX = width / 2;
        final float centerY = height / 2;
        // Clickability is switched off and the tags set to true for the whole transition; every
        // path that ends it, the early return included, undoes both.
        backView.setClickable(false);
        rotateView.setClickable(false);
        backView.setTag(true);
        rotateView.setTag(true);
        final Rotate3dAnimation finishRotation = new Rotate3dAnimation(0f,
                DEGREES_MAX, centerX, centerY, DEPTHZ, true);
        finishRotation.setDuration(DURATION);
        // fillAfter holds the 270-degree frame after the first half ends, so backView does not
        // snap back before it is hidden.
        finishRotation.setFillAfter(true);
        finishRotation.setInterpolator(new AccelerateInterpolator());
        finishRotation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The swap happens at the midpoint, while backView is turned away, so the second
                // half rotates rotateView into place.
                backView.setVisibility(View.GONE);
                rotateView.setVisibility(View.VISIBLE);
                // A null listener counts as true and the second half plays; a false answer ends
                // the transition here, with rotateView shown without the second half.
                if (listener!=null&&!listener.onChange()) {
                    backView.setClickable(true);
                    rotateView.setClickable(true);
                    backView.setTag(false);
                    rotateView.setTag(false);
                    return;
                }
                // The second half runs from 270 back to 0 with deceleration, mirroring the
                // accelerating first half.
                final Rotate3dAnimation showRotation = new Rotate3dAnimation(DEGREES_MAX,
                        0, centerX, centerY, DEPTHZ, false);
                showRotation.setDuration(DURATION);
                showRotation.setFillAfter(true);
                showRotation.setInterpolator(new DecelerateInterpolator());
                showRotation.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        backView.setClickable(true);
                        rotateView.setClickable(true);
                        backView.setTag(false);
                        rotateView.setTag(false);
                    }
                });
                rotateView.startAnimation(showRotation);
            }
        });
        // Only backView animates first; rotateView starts in onAnimationEnd above.
        backView.startAnimation(finishRotation);
    }
    
	/**
	 *  当前view按rotation旋转，第一段旋转结束时回调
	 */
    public static void startViewChangeByRotateAnim(final View rotateView, int width, int height, final OnViewChangeListener listener) {
        // The same view turns out and back, and no visibility changes; the listener runs at the
        // midpoint while the view is turned away.
        final float centerX = width / 2;
        final float centerY = height / 2;
        rotateView.setClickable(false);
        rotateView.setTag(true);
        final Rotate3dAnimation finishRotation = new Rotate3dAnimation(0f,
                DEGREES_MAX, centerX, centerY, DEPTHZ, true);
        finishRotation.setDuration(DURATION);
        finishRotation.setFillAfter(true);
        finishRotation.setInterpolator(new AccelerateInterpolator());
        finishRotation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Like the two-view version, this early return restores clickability and the tag.
                if (listener!=null&&!listener.onChange()) {
                    rotateView.setClickable(true);
                    rotateView.setTag(false);
                    return;
                }
                
                final Rotate3dAnimation showRotation = new Rotate3dAnimation(DEGREES_MAX,
                        0, centerX, centerY, DEPTHZ, false);
                showRotation.setDuration(DURATION);
                showRotation.setFillAfter(true);
                showRotation.setInterpolator(new DecelerateInterpolator());
                showRotation.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rotateView.setClickable(true);
                        rotateView.setTag(false);
                    }
                });
                rotateView.startAnimation(showRotation);
            }
        });
        // The tag and clickability stay set until one of the two end paths above runs.
        rotateView.startAnimation(finishRotation);
    }
    /**
     * onChange is called once per rotation call, when the first half ends.
     */
    public interface OnViewChangeListener {
        /**
         * 
         * <br>功能简述:如果返回true，后续的动画继续。如果返回false，后续的动画不再播放。
         */
        public boolean onChange();
    }

    /**
     * Slides changeView in and backView out together. With width 720 and toLeft true, changeView
     * moves from 720 px right of its place to 0 while backView moves from 0 to -720, so the
     * content travels left; toLeft false mirrors the signs.
     */
    public static void startViewChangeMoreAnim(final View backView, final View changeView, int width, boolean toLeft) {
        backView.setClickable(false);
        changeView.setClickable(false);
        changeView.setTag(true);
        backView.setTag(true);
        Animation a;
        if (toLeft) {
            a = new TranslateAnimation(width, 0, 0, 0);
        } else {
            a = new TranslateAnimation(-width, 0, 0, 0);
        }
        a.setDuration(DURATION);
        a.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // changeView becomes visible only when its slide starts, so it is not seen at its
                // final place before moving.
                changeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        Animation a2;
        if (toLeft) {
            a2 = new TranslateAnimation(0, -width, 0, 0);
        } else {
            a2 = new TranslateAnimation(0, width, 0, 0);
        }
        a2.setDuration(DURATION);
        a2.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both slides share DURATION, so this listener ends the whole transition. With no
                // fillAfter, backView would return to its place after sliding, so it is hidden
                // here.
                backView.setVisibility(View.GONE);
                backView.setClickable(true);
                changeView.setClickable(true);
                changeView.setTag(false);
                backView.setTag(false);
            }
        });
        // Both animations start in the same pass, so the slides run side by side.
        changeView.startAnimation(a);
        backView.startAnimation(a2);
    }
}
