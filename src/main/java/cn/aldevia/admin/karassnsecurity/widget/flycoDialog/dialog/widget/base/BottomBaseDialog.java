/*
 * Shows a dialog pinned to the bottom edge, with a width that is a fraction of the screen width
 * and an optional slide-in played on its content each time it appears. Set the width scale and
 * animation with the chained setters before the first show, because onCreate reads the scale only
 * once, when it lays out the window.
 */
package cn.aldevia.admin.karassnsecurity.widget.flycoDialog.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;
import cn.aldevia.admin.karassnsecurity.widget.flycoDialog.animation.SlideEnter.SlideBottomEnter;

/**
 * Dialog docked at the bottom of the screen. The subclass builds its view in onCreateView and
 * wires it in setUiBeforeShow; both run once, on the first show, so the views exist only after
 * show().
 *
 * @param <T> the subclass, returned by the setters so they can be chained
 */
public abstract class BottomBaseDialog<T extends BottomBaseDialog<T>> extends Dialog {

    protected Context context;
    /**
     * Fraction of the screen width: 1.0 fills it, and 0.8 on a 1080 px screen gives (int) (1080 *
     * 0.8) = 864 px. Changes made after the first show do not resize the window.
     */
    private float widthScale = 1.0f;
    private SlideBottomEnter showAnim;
    private View contentView;

    public BottomBaseDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
    }

    public abstract View onCreateView();

    public abstract void setUiBeforeShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = onCreateView();
        setContentView(contentView);
        // Read after onCreateView, which may set the scale.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout((int) (UIUtils.getScreenWidth() * widthScale), WindowManager.LayoutParams.WRAP_CONTENT);
        setUiBeforeShow();
    }

    @Override
    public void show() {
        super.show();
        if (showAnim != null) {
            // super.show() runs onCreate the first time, and onCreate sets contentView, so the
            // animation always has a view here.
            showAnim.start(contentView);
        }
    }

    /**
     * @param scale dialog width as a fraction of the screen width
     */
    @SuppressWarnings("unchecked")
    public T widthScale(float scale) {
        this.widthScale = scale;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T showAnim(SlideBottomEnter showAnim) {
        this.showAnim = showAnim;
        return (T) this;
    }

    protected int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
