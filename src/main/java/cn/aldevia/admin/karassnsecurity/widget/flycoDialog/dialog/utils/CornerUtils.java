/*
 * Builds a new solid-colour GradientDrawable on each call, with the same radius on all four
 * corners, for use as a rounded background.
 */
package cn.aldevia.admin.karassnsecurity.widget.flycoDialog.dialog.utils;

import android.graphics.drawable.GradientDrawable;

/**
 * Backgrounds with rounded corners.
 */
public class CornerUtils {

    /**
     * @param radius corner radius in pixels
     */
    public static GradientDrawable cornerDrawable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
