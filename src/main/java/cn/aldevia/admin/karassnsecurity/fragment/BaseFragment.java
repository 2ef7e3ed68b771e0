/*
 * Base class for the app's fragments. Subclasses supply initView and initData, which onViewCreated
 * calls, and they get helpers for starting activities by class or by action. The class tracks
 * whether a view has ever been created and whether the fragment is between onResume and onPause,
 * and it logs lifecycle steps through MyLog. On detach it clears the support Fragment's child
 * fragment manager by reflection.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.xlink.wifi.sdk.util.MyLog;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment {

    protected abstract void initData();

    protected abstract void initView(View rootView);

    /**
     * True from onResume until onPause; read it through isFragmentResumed.
     */
    private boolean resumed = false;
    /**
     * Becomes true after the first onViewCreated and is never set back. initView therefore runs
     * only for the first view, while initData runs for every view.
     */
    private boolean viewCreated = false;

    private void logLifecycle(String methodName) {
        MyLog.e(getClass().getSimpleName(), methodName);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!viewCreated) {
            initView(view);
        }
        initData();
        viewCreated = true;
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean isInterceptingBack() {
        return false;
    }

    protected void openActivity(Class<?> clazz) {
        Log.e(getClass().getSimpleName(),
                "openActivity：：" + clazz.getSimpleName());
        launchActivity(clazz, null);
    }

    private void launchActivity(Class<?> clazz, Bundle extras) {
        Intent intent = new Intent(getActivity(), clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    private void launchActivityForResult(Class<?> clazz, Bundle extras, int requestCode) {
        Intent intent = new Intent(getActivity(), clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, requestCode);
    }

    protected void openActivityForResult(Class<?> clazz, int requestCode) {
        Log.e(getClass().getSimpleName(),
                "openActivity：：" + clazz.getSimpleName());
        launchActivityForResult(clazz, null, requestCode);
    }

    protected void openAction(String action) {
        launchAction(action, null);
    }

    /**
     * Builds an implicit intent from the action alone; startActivity throws
     * ActivityNotFoundException if no activity handles it.
     */
    private void launchAction(String action, Bundle extras) {
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        logLifecycle("onPause");
        resumed = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // clear the support library's child fragment manager via reflection
        try {
            // The field is looked up on the support Fragment class itself, because
            // getDeclaredField on a subclass's class would not find a superclass field. If the
            // field is absent, the exception is printed and detach completes normally.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void onViewReady(View rootView) {
    }

    public void onExtra() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logLifecycle("onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Starts from the direct parent and climbs until it reaches a fragment with no parent, so it
     * expects this fragment to be nested.
     */
    public Fragment getRootFragment() {
        Fragment rootFragment = getParentFragment();
        while (rootFragment.getParentFragment() != null) {
            rootFragment = rootFragment.getParentFragment();
        }
        return rootFragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logLifecycle("onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logLifecycle("onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        logLifecycle("onResume");
    }

    /**
     * Declared final, so subclasses cannot change what this check reports.
     */
    public final boolean isFragmentResumed() {
        return resumed;
    }
}
