/*
 * Provides a password field with an eye icon at its right edge that toggles between masked and
 * plain text. initView sets up the masked state, the icon and single-line password input. On each
 * finger-up, onTouchEvent checks whether the touch hit the icon strip, swaps the transformation
 * and the icon together, and then hides or forces the soft keyboard. The context is kept because
 * the keyboard service and disableSoftInput both need it, and disableSoftInput casts it to an
 * Activity.
 */
package cn.aldevia.admin.karassnsecurity.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ObserverPswEditText extends XlinkPswEdittext {
    private Drawable eyeLineDrawable;
    private Drawable eyeDrawable;
    private boolean passwordHidden = true;
    private InputMethodManager inputMethodManager ;
    private Context context;

    public ObserverPswEditText(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ObserverPswEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ObserverPswEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Both icons are loaded once; eyeDrawable marks the masked state and eyeLineDrawable the
        // plain-text state, and onTouchEvent swaps between them.
        eyeLineDrawable = getResources().getDrawable(R.mipmap.eye_line_ic);
        eyeDrawable = getResources().getDrawable(R.mipmap.eye_ic);
        setCompoundDrawablesWithIntrinsicBounds(null, null, eyeDrawable, null);

        setSingleLine();

        // Starts masked, matching the eye icon just set; onTouchEvent compares against this same
        // instance to tell which state the field is in.
        setTransformationMethod(PasswordTransformationMethod.getInstance());

        setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setTypeface(Typeface.DEFAULT);

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (eyeLineDrawable != null && event.getAction() == MotionEvent.ACTION_UP) {

            int eventX = (int) event.getRawX();
            int eventY = (int) event.getRawY();
            Rect rect = new Rect();
            getGlobalVisibleRect(rect);
            // Narrows the hit area to a strip UIUtils.dp2px(40.0F) wide at the right edge, where
            // the eye icon is drawn; a tap anywhere else in the field goes to the else branch.
            rect.left = rect.right - UIUtils.dp2px(40.0F);
            if (rect.contains(eventX, eventY)) {

                // PasswordTransformationMethod.getInstance() returns one shared instance, so this
                // holds only while the text is masked; the branch then reveals the text and shows
                // the line icon.
                if( getTransformationMethod().equals( PasswordTransformationMethod.getInstance() ) ) {
                    /**
                     * 此处用到两个图标 闭眼 + 睁眼
                     */
                    setCompoundDrawablesWithIntrinsicBounds(null, null, eyeLineDrawable, null);
                    setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    setCompoundDrawablesWithIntrinsicBounds(null, null, eyeDrawable, null);
                    setTransformationMethod( PasswordTransformationMethod.getInstance() );
                }
                // After a toggle the keyboard is suppressed while the input method is active, so
                // tapping the icon does not also pop it up.
                if (inputMethodManager.isActive()) {
                    disableSoftInput(context, this);
                }
            } else {
                // Touches outside the icon strip force the soft keyboard open.
                inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_FORCED);
            }
        }

        // The base handler always runs, so cursor placement and focus still happen after the icon
        // logic.
        return super.onTouchEvent(event);
    }


    /**
     * Hides the keyboard for the Activity window and turns off show-on-focus for this field by
     * reflection, picking the method name by API level. Below ICE_CREAM_SANDWICH, or when the
     * method is not found, it sets TYPE_NULL input instead, which also replaces the password input
     * type set in initView. Other reflection failures are only printed.
     */
    private void disableSoftInput(Context context, EditText editText){
        ((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        String methodName = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            methodName = "setShowSoftInputOnFocus";

        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            methodName = "setSoftInputShownOnFocus";

        }

        if(methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);
        }
        else {
            Class<EditText> cls = EditText.class;
            Method setSoftInputShownOnFocus = null;
            try {
                setSoftInputShownOnFocus = cls.getMethod(methodName, boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                editText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
