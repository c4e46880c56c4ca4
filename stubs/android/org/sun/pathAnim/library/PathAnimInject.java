package org.sun.pathAnim.library;

import android.app.Activity;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replacement for the PathAnim library's injector: injectAnimView puts a view over the activity
 * (in its content FrameLayout) and, once started, moves the view's top-left corner along the
 * path (in window coordinates) with a nineoldandroids ValueAnimator, removing the view at the
 * end. destroy() cancels the running animations and removes their views.
 */
public class PathAnimInject {

    private final Activity activity;
    private final Map<ValueAnimator, View> running = new LinkedHashMap<ValueAnimator, View>();

    public PathAnimInject(Activity activity) {
        this.activity = activity;
    }

    /** What injectAnimView returns: add update listeners to the animation, then start it. */
    public static class PathAnimator {
        private final ValueAnimator animator;

        PathAnimator(ValueAnimator animator) {
            this.animator = animator;
        }

        public PathAnimator addUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
            animator.addUpdateListener(listener);
            return this;
        }

        public void start() {
            animator.start();
        }
    }

    public PathAnimator injectAnimView(final View view, int width, int height, PathAnim anim) {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final int[] offset = new int[2];
        content.getLocationInWindow(offset);
        final PathMeasure measure = new PathMeasure(anim.path, false);
        final float[] pos = new float[2];
        final ValueAnimator animator = ValueAnimator.ofFloat(0, measure.getLength());
        animator.setDuration(anim.duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                measure.getPosTan((Float) animation.getAnimatedValue(), pos, null);
                view.setTranslationX(pos[0] - offset[0]);
                view.setTranslationY(pos[1] - offset[1]);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running.remove(animator);
                content.removeView(view);
            }
        });
        measure.getPosTan(0, pos, null);
        view.setTranslationX(pos[0] - offset[0]);
        view.setTranslationY(pos[1] - offset[1]);
        content.addView(view, new FrameLayout.LayoutParams(width, height));
        running.put(animator, view);
        return new PathAnimator(animator);
    }

    public void destroy() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (Map.Entry<ValueAnimator, View> entry : new LinkedHashMap<ValueAnimator, View>(running).entrySet()) {
            entry.getKey().cancel();
            content.removeView(entry.getValue());
        }
        running.clear();
    }
}
