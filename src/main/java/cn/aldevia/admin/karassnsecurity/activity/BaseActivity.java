/*
 * Base for the app's AppCompat activities. On creation it locks portrait and replaces the window
 * content with a vertical container that holds the inflated title bar. It then makes that toolbar
 * the action bar, calls the subclass hook initContent and registers the activity with AppManager.
 * The setContentView overrides put every later layout into that container below the title bar, so
 * subclasses keep the bar without including it. Helpers start activities, actions and services,
 * show toasts, Crouton alerts and a lazily built loading dialog, and the lifecycle callbacks keep
 * MyApp's current activity and AppManager's list in step.
 */
package cn.aldevia.admin.karassnsecurity.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.manager.AppManager;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;
import cn.aldevia.admin.karassnsecurity.widget.LoadingDialog;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Simple name of the concrete subclass, because getClass is evaluated on the runtime instance
     * rather than on BaseActivity.
     */
    protected final String tag = this.getClass().getSimpleName();
    /** 输入管理器  */
    private InputMethodManager inputMethodManager;
    /** 是否被销毁  */
    private boolean destroyed = false;
    /**
     * Created on the first showLoadingDialog call and reused afterward, so later calls replace its
     * message instead of opening a second dialog.
     */
    private LoadingDialog loadingDialog;
    /** 标题栏  */
    protected Toolbar toolbar;
    /** 标题  */
    private TextView titleView;
    /** 正文容器  */
    private LinearLayout contentContainer;

    /**
     * Last lifecycle callback reached, one of the STATE_ values below; onCreate, onStart,
     * onResume, onPause, onStop and onDestroy each write it.
     */
    private int lifecycleState;
    private static final int STATE_CREATED = 1;
    private static final int STATE_STARTED = 2;
    private static final int STATE_RESUMED = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOPPED = 5;
    private static final int STATE_DESTROYED = 6;

    /**
     * Logs the target class, then delegates with no extras.
     */
    protected void openActivity(Class<?> clazz) {
        Log.e(this.getClass().getSimpleName(), "openActivity：：" + clazz.getSimpleName());
        openActivityWithBundle(clazz, null);
    }

    /**
     * Explicit intent aimed at clazz; a null bundle simply adds no extras.
     */
    protected void openActivityWithBundle(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * The started activity's result comes back through onActivityResult with the same requestCode.
     */
    protected void openActivityForResultWithBundle(Class<?> clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    protected void openActivityForResult(Class<?> clazz, int requestCode) {
        Log.e(this.getClass().getSimpleName(), "openActivity：：" + clazz.getSimpleName());
        openActivityForResultWithBundle(clazz, null, requestCode);
    }

    /**
     * Implicit intent resolved by the action string; if no activity handles the action,
     * startActivity throws ActivityNotFoundException.
     */
    protected void openAction(String action) {
        openActionWithBundle(action, null);
    }

    private void openActionWithBundle(String action, Bundle bundle) {
        Intent intent = new Intent(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 启动服务
     */
    protected void launchService(Class<?> clazz) {
        // Explicit service start; calling it again for a running service delivers another start
        // command to the same instance.
        Intent intent = new Intent(this, clazz);
        startService(intent);
    }

    /**
     * 关闭服务
     */
    protected void terminateService(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        stopService(intent);
    }

    /**
     * Hook run from onCreate through initTitleBar, after toolbar and titleView are bound but
     * before any code that follows super.onCreate in a subclass, so it can use the title bar
     * helpers but not fields the subclass sets later.
     */
    protected abstract void initContent();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait lock and the no-title feature come before any content is attached, because
        // requestWindowFeature has to precede adding content, which initTitleBar does just below.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        destroyed = false;
        lifecycleState = STATE_CREATED;

        // Kept for onTouchEvent and hideKeyboard.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Must run before subclasses call setContentView, because the overrides add to
        // contentContainer, which stays null until this call.
        initTitleBar(R.layout.title_bar);
        // Registered here and removed again in onDestroy.
        AppManager.getInstance().addActivity(this);

    } // onCreate

    /**
     * 初始化标题栏布局
     */
    private void initTitleBar(int layoutId) {
        // android.R.id.content is the window's content frame; clearing it drops any earlier
        // content and leaves the new container as its only child.
        ViewGroup root = (ViewGroup) this.findViewById(android.R.id.content);
        root.removeAllViews();
        contentContainer = new LinearLayout(this);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        root.addView(contentContainer);

        LayoutInflater inflater = LayoutInflater.from(this);
        // With attachToRoot true, inflate returns contentContainer itself, so the following
        // lookups search the container for the bar's ids.
        View titleBar = inflater.inflate(layoutId, contentContainer, true);
        toolbar = (Toolbar) titleBar.findViewById(R.id.titleBar);
        // An empty title hides the default activity label; the visible title text goes through
        // titleView.
        toolbar.setTitle("");
        titleView = (TextView) titleBar.findViewById(R.id.title);

        // Installing the toolbar as the action bar routes options-menu callbacks to this activity.
        this.setSupportActionBar(toolbar);

        initContent();

    }

    public int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        // Resolves the theme's actionBarSize and converts it to pixels with the current display
        // metrics, for example 56dp at density 2.0 gives 112; returns 0 when the theme lacks the
        // attribute.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, this.getResources()
                    .getDisplayMetrics());
        }
        return 0;
    }

    /**
     * 设置标题
     */
    protected void showTitle(String title) {
        // Also makes the toolbar visible again after hideTitleBar.
        toolbar.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }
    /**
     * Unlike showTitle, this leaves toolbar visibility unchanged.
     */
    protected void setTitleResource(int id) {
        titleView.setText(UIUtils.getString(id));
    }

    public void setNavigationIcon(int resId, View.OnClickListener listener) {
        toolbar.setNavigationIcon(resId);
        toolbar.setNavigationOnClickListener(listener);
    }

    protected void setBackClickListener(View.OnClickListener listener) {
        // Sets a fixed back icon; the listener decides what back does, so nothing finishes on its
        // own.
        toolbar.setNavigationIcon(R.mipmap.back_ic);
        toolbar.setNavigationOnClickListener(listener);
    }

    public void setMenu(int resId, Toolbar.OnMenuItemClickListener listener) {
        // Inflates the resource's items into the toolbar's current menu.
        toolbar.inflateMenu(resId);
        toolbar.setOnMenuItemClickListener(listener);
    }

    protected void hideTitleBar() {
        // GONE takes the bar out of layout, so the content below moves up into its space.
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(layoutResID, contentContainer, true);
    }

    @Override
    public void setContentView(View view) {
        // Appended after the title bar and any earlier content.
        contentContainer.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentContainer.addView(view, params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleState = STATE_STARTED;
    }

    /**
     * 显示Toast
     */
    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * 显示Toast
     */
    protected void showToastResource(int resId) {
        showToast(UIUtils.getString(resId));
    }

    /**
     * 显示长Toast
     */
    private void showLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示长Toast
     */
    public void showLongToastResource(int resId) {
        showLongToast(UIUtils.getString(resId));
    }

    /**
     * Crouton消息
     */
    protected void showCroutonResource(int resId) {
        // ALERT style; the Crouton is placed in the view with id toolbar in this activity's
        // hierarchy.
        Crouton.makeText(this, resId, Style.ALERT, R.id.toolbar).show();
    }


    public void showCrouton(String msg) {
        Crouton.makeText(this, msg, Style.ALERT, R.id.toolbar).show();
    }

    /**
     * Crouton消息
     */
    protected void showAltCroutonResource(int resId) {
        // Same placement as showCroutonResource, but with the CONFIRM style.
        Crouton.makeText(this, resId, Style.CONFIRM, R.id.toolbar).show();
    }


    public void showAltCrouton(String msg) {
        Crouton.makeText(this, msg, Style.CONFIRM, R.id.toolbar).show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        lifecycleState = STATE_RESUMED;
        // Marks this activity as MyApp's current one each time it comes to the front, so the most
        // recently resumed activity wins.
        MyApp.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleState = STATE_PAUSED;
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleState = STATE_STOPPED;

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        lifecycleState = STATE_DESTROYED;
        // Undoes the registration made in onCreate.
        AppManager.getInstance().removeActivity(this);

    } // onDestroy

    /**
     * 显示加载提示框
     */
    public void showLoading() {
        // Shows the dialog with an empty message.
        showLoadingDialog("");
    }

    /**
     * 显示加载提示框
     */
    public void showLoadingResource(int id) {
        showLoadingDialog(UIUtils.getString(id));
    }

    private void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(msg);
        // Not shown while the activity is finishing, when its window is going away; a dialog that
        // is already showing just gets the new message.
        if (!this.isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 隐藏加载提示框
     */
    public void hideLoading() {
        // Does nothing if the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Runs only for touches no view consumed and returns hideSoftInputFromWindow's result.
            // With no focused view getCurrentFocus returns null, and the exception is caught so
            // default handling runs instead.
            return inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            return super.onTouchEvent(event);
        }
    }

    void hideKeyboard() {
        try {
            // Same keyboard hide; with no focused view the exception is only printed.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
