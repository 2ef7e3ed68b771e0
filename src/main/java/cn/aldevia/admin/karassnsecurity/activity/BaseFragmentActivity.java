/*
 * Base for FragmentActivity screens that host fragments in the container R.id.ll_main. It locks
 * portrait, finishes on the back key and hides the keyboard before most fragment changes. Three
 * switching styles share currentFragment as the record of what is visible: hide-and-show that
 * keeps fragments added, plain replace, and replace pushed onto the back stack. Results from
 * startActivityForResult are decoded from the packed request code and delivered to the indexed
 * fragment and, recursively, to its children. Intent helpers and prompt-dialog builders complete
 * it, the dialogs relying on MyApp's current activity, which onResume updates.
 */
package cn.aldevia.admin.karassnsecurity.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.widget.CustomDialog;

import io.xlink.wifi.sdk.util.MyLog;

import java.util.List;

public abstract class BaseFragmentActivity extends FragmentActivity {
    /**
     * When true, switchFragment fades; showFragment and switchFragmentWithBackStack always fade.
     */
    public boolean useFadeAnimation = false;
    final String tag = this.getClass().getSimpleName();
    private FragmentManager fragmentManager;

    /**
     * Fragment the switching methods treat as visible; they set it, and removeFragment clears it
     * when that fragment is removed.
     */
    public Fragment currentFragment;
    /**
     * Set while switchFragment runs; a call arriving while it is true returns at once.
     */
    boolean switching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Cached once here; every transaction helper below uses it.
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * Empty body, so the superclass's saving of view and fragment state does not run and outState
     * keeps only what it already held.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }


    public void logMessage(String text) {
        // Logged through MyLog under this activity's simple class name.
        MyLog.e(tag, text);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is fully consumed and super is skipped for it. exitActivity runs only on the first
        // ACTION_DOWN, so key repeats while it is held do nothing more.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getRepeatCount() == 0) {
                    exitActivity();
                }
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Override point for the back key; by default it just finishes.
     */
    protected void exitActivity() {
        this.finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same current-activity bookkeeping as BaseActivity.onResume; buildCustomDialog reads this
        // value.
        MyApp.getInstance().setCurrentActivity(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatch onActivityResult to fragment
     * @param requestCode The requestCode passed into startActivityForResult()
     * @param resultCode The resultCode returned
     * @param data The result data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The high 16 bits hold the fragment index plus one and the low 16 bits the fragment's own
        // code. For example, 0x00020005 gives index 2, then 1 after decrementing, so
        // getFragments().get(1) receives code 5.
        int index = requestCode >> 16;
        // Zero high bits mean the request came from the activity itself; those results are neither
        // handled here nor passed to super.
        if (index != 0) {
            index--;
            // A null fragment list or an index outside it is logged and the result dropped.
            if (fragmentManager.getFragments() == null ||
                    index < 0 || index >= fragmentManager.getFragments().size()) {
                Log.w(tag, "Activity result fragment index out of range: 0x"
                        + Integer.toHexString(requestCode));
                return;
            }
            Fragment frag = fragmentManager.getFragments().get(index);
            if (frag == null) {
                Log.w(tag, "Activity result no fragment exists for index: 0x"
                        + Integer.toHexString(requestCode));
            } else {
                dispatchActivityResult(frag, requestCode, resultCode, data);
            }
        }
    }

    private void dispatchActivityResult(Fragment frag, int requestCode,
                                        int resultCode, Intent data) {
        // Only the low 16 bits reach the fragment, and every non-null fragment in its child
        // managers gets the same result, depth first.
        frag.onActivityResult(requestCode & 0xffff, resultCode, data);
        List<Fragment> frags = frag.getChildFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null) {
                    dispatchActivityResult(f, requestCode,
                            resultCode, data);
                }
            }
        }
    }


    public void switchFragment(Fragment fragment, String tag) {
        // No work when the fragment is already current or a switch is under way.
        if (fragment == currentFragment || switching)
            return;
        switching = true;
        Log.e("", "切换fragment " + tag);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        // If a fragment is already registered under tag, the given fragment is shown rather than
        // added. Otherwise it is added to ll_main under tag, unless it is already added.
        Fragment oldFragment = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (useFadeAnimation) {
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }


        if (currentFragment != null) {
            // Hiding instead of removing keeps the previous fragment's view and state for a later
            // show.
            ft.hide(currentFragment);
        }
        if (oldFragment != null) {
            ft.show(fragment);
        } else {
            if (fragment.isAdded()) {
                ft.show(fragment);
            } else {
                ft.add(R.id.ll_main, fragment, tag).show(fragment);
            }
        }
        currentFragment = fragment;
        // commit runs the transaction later and throws if the state has already been saved; the
        // other helpers use commitAllowingStateLoss instead.
        ft.commit();

        // Cleared as soon as the commit is scheduled, not when the transaction actually runs.
        switching = false;
    }


    public void replaceFragment(Fragment fragment, String tag) {
        if (fragment == currentFragment)
            return;
        // replace removes every fragment in ll_main, including ones switchFragment only hid,
        // before adding this one.
        fragmentManager.beginTransaction().replace(R.id.ll_main, fragment).commitAllowingStateLoss();
        currentFragment = fragment;
    }

    public void removeFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
        // Clears the record only when the removed fragment was the visible one.
        if (fragment == currentFragment) {
            currentFragment = null;
        }
    }


    public void showFragment(Fragment fragment, String tag, boolean shouldAttach) {
        Log.e("", "切换fragment " + tag);
        // The keyboard is hidden even when fragment is already current, because that check comes
        // after.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        if (fragment == currentFragment) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        // Only a fragment that is already added and has shouldAttach set is just shown; otherwise
        // replace swaps out everything in ll_main for it.
        if (fragment.isAdded() && shouldAttach) {
            ft.show(fragment);
        } else {
            ft.replace(R.id.ll_main, fragment, tag);
        }
        currentFragment = fragment;
        ft.commitAllowingStateLoss();
    }


    public void switchFragmentWithBackStack(Fragment fragment, String tag) {
        Log.e("", "切换fragment " + tag);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            // Only the replace path goes on the back stack, so a later back-stack pop reverses
            // that replace.
            ft.replace(R.id.ll_main, fragment, tag).addToBackStack(null);
        }
        currentFragment = fragment;
        ft.commitAllowingStateLoss();
    }


    /**
     * Intent helpers matching BaseActivity's versions; here openActionWithBundle is public.
     */
    protected void openActivity(Class<?> clazz) {
        Log.e(this.getClass().getSimpleName(), "openActivity：：" + clazz.getSimpleName());
        openActivityWithBundle(clazz, null);
    }

    protected void openActivityWithBundle(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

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

    protected void openAction(String action) {
        openActionWithBundle(action, null);
    }

    public void openActionWithBundle(String action, Bundle bundle) {
        Intent intent = new Intent(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }


    public Dialog buildCustomDialog(String head, String content) {
        // Uses MyApp's current activity, set in onResume, as context. It is non-cancelable, so
        // back and outside taps do not close it, and the caller must show it.
        Dialog dialog = CustomDialog.createPromptDialog(MyApp.getInstance().getCurrentActivity(), head, content, null);
        dialog.setCancelable(false);

        return dialog;
    }

    public CustomDialog showCustomDialog(String head, String content) {
        // Shown immediately with MyApp's instance as context, unlike buildCustomDialog, and
        // returned so the caller can dismiss it.
        CustomDialog dialog = CustomDialog.createPromptDialog(MyApp.getInstance(), head, content, null);
        dialog.show();
        return dialog;
    }

}
