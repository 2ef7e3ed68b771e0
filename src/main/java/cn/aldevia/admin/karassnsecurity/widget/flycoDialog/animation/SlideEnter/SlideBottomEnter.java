/*
 * Starts a one-off 250 ms TranslateAnimation on the given view; each call builds a new animation.
 */
package cn.aldevia.admin.karassnsecurity.widget.flycoDialog.animation.SlideEnter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides a view up from below its own bottom edge into place.
 */
public class SlideBottomEnter {

    private static final long DURATION = 250;

    public void start(View view) {
        // Y runs from 1.0 of the view's own height, one full height below its place, to 0; X does
        // not move.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }
}
