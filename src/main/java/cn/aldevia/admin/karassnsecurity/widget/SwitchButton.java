/*
 * Two-state toggle made of two stacked images whose visibility is the state: isOpen reports
 * whether the open image is visible, and open, close, toggle and setChecked set both images
 * together so that one is shown and the other hidden. The constructor reads the two drawables and
 * a start state from XML attributes before inflating the layout.
 */
package cn.aldevia.admin.karassnsecurity.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.aldevia.admin.karassnsecurity.R;

public class SwitchButton extends FrameLayout {

    private ImageView openImage;
    private ImageView closeImage;

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is dropped, so no default style is applied.
        this(context, attrs);
    }

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        // Attributes are read by index, so 0, 1 and 2 must match the order declared in the
        // SwitchButton styleable.
        Drawable open = typedArray.getDrawable(0);
        Drawable close = typedArray.getDrawable(1);
        int initialState = typedArray.getInt(2, 0);
        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.widget_switch_button, this);
        openImage = (ImageView) findViewById(R.id.iv_switch_open);
        closeImage = (ImageView) findViewById(R.id.iv_switch_close);

        if (open != null)
            openImage.setImageDrawable(open);

        if (close != null)
            closeImage.setImageDrawable(close);

        // Only 1 forces the closed state; any other value, including the default 0, leaves
        // whatever visibility the layout sets.
        if (initialState == 1)
            close();

    }

    public boolean isOpen() {
        return openImage.getVisibility() == View.VISIBLE;
    }

    public void open() {
        openImage.setVisibility(View.VISIBLE);
        closeImage.setVisibility(View.INVISIBLE);
    }

    public void close() {
        openImage.setVisibility(View.INVISIBLE);
        closeImage.setVisibility(View.VISIBLE);
    }

    public void toggle() {
        if (isOpen()) {
            close();
        } else {
            open();
        }
    }

    public void setChecked(boolean checked) {
        if (checked)
            open();
        else
            close();
    }

}
