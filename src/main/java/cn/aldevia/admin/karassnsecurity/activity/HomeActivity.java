/*
 * Hosts the home screen: a bottom bar of four tabs, each tied to one of four fragments stacked in
 * a single container and switched by hiding and showing rather than replacing. onCreate chooses
 * the starting tab from the "index" extra or from saved state, then either creates the fragments
 * or finds them again by tag, and only then builds the fragments array that switchTab and
 * updateTabStyle index into. currentIndex is the state they share, and switchTab must read it
 * before changing it. A local broadcast receiver and onResume both drive the unread-message badge.
 * The back key asks for confirmation, then closes every activity and logs out.
 */
package cn.aldevia.admin.karassnsecurity.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.aldevia.admin.karassnsecurity.Const.Constant;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.fragment.AlarmFragment;
import cn.aldevia.admin.karassnsecurity.fragment.DeviceFragment;
import cn.aldevia.admin.karassnsecurity.fragment.MineFragment;
import cn.aldevia.admin.karassnsecurity.fragment.MsgFragment;
import cn.aldevia.admin.karassnsecurity.manager.AppManager;
import cn.aldevia.admin.karassnsecurity.manager.NotifyManage;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;

import io.xlink.wifi.sdk.XlinkAgent;

/**
 * 主界面 [底部tab栏]
 */
public class HomeActivity extends BaseActivity {

    /**
     * Bundle key under which onSaveInstanceState stores currentIndex, so onCreate can restore the
     * same tab after the activity is recreated.
     */
    private static final String STATE_INDEX = "INDEX";

    // 请求切换到的tab
    private int requestedIndex;
    // 当前窗口
    private int currentIndex;

    // fragment  设备列表 +　news + 告警 + 个人中心
    private Fragment[] fragments;
    /**
     * Indexes 0 to 3 in the fragments array, the tags "f0".."f3" and tabButtons all refer to the
     * same tab, so the three arrays must stay in this order.
     */
    private Fragment deviceFragment;
    private Fragment msgFragment;
    private Fragment alarmFragment;
    private Fragment mineFragment;

    // 下方tab按钮的背景和文字
    private TextView[] tabButtons;

    // 未读标记
    private ImageView unreadBadge;

    // 消息
    private ImageView msgIcon;

    private String pageTitle;
    private FragmentManager fragmentManager;
    private String[] fragmentTags;

    /**
     * Registered in onCreate and unregistered only in onDestroy, so it keeps updating the badge
     * while the activity is stopped; the filter also admits device and security actions, which it
     * ignores.
     */
    private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constant.msgUnreadStatusAction)) {
                // A missing count reads as 0 and hides the badge; any non-zero count, including a
                // negative one, shows it.
                int count = intent.getIntExtra(Constant.extraData, 0);
                if (count == 0) {
                    hideUnreadBadge();
                } else {
                    showUnreadBadge();
                }
            }
        }
    };

    @Override
    public void initContent() {
        hideTitleBar();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        L.logInfo("HomeActivity onNewIntent");
        // Ignores the new intent's extras and always moves to tab 1, the message tab, so
        // HomeActivity started with index 1 while already running lands there too.
        switchTab(1);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved before super so the index goes into the same bundle the fragment manager uses to
        // restore its fragments.
        outState.putInt(STATE_INDEX, currentIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        L.logInfo("HomeActivity onCreate");

        Intent intent = getIntent();
        // 0 is the device tab and 1 the message tab; initTabs and initFragments treat every value
        // other than 1 the same as 0.
        int index = intent.getIntExtra("index", 0);
        requestedIndex = index;

        fragmentTags = new String[] {"f0", "f1", "f2", "f3"};

        // Must run before updateTabStyle and before the restore branch, which both use tabButtons
        // and msgIcon. fragmentManager is set on the next line because initFragments needs it.
        initTabs(index);
        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState != null) {
            // The saved tab wins over the intent extra; the extra is only the fallback if the key
            // is absent.
            int savedIndex = savedInstanceState.getInt(STATE_INDEX, index);
            currentIndex = savedIndex;
            index = savedIndex;
            for (TextView tabButton : tabButtons) {
                tabButton.setSelected(false);
            }
            tabButtons[index].setSelected(true);
            requestedIndex = index;
            L.logInfo("save index==" + index);
            // After recreation the fragment manager has already re-added the fragments it knew, so
            // reusing them by tag avoids stacking a second copy in the container. Tabs 2 and 3 are
            // only added once visited, so their lookups can return null.
            deviceFragment = fragmentManager.findFragmentByTag(fragmentTags[0]);
            msgFragment = fragmentManager.findFragmentByTag(fragmentTags[1]);
            alarmFragment = fragmentManager.findFragmentByTag(fragmentTags[2]);
            mineFragment = fragmentManager.findFragmentByTag(fragmentTags[3]);

            // New instances stand in for tabs that were never added; switchTab adds them when they
            // are first shown.
            if (deviceFragment == null) deviceFragment = new DeviceFragment();
            if (msgFragment == null) msgFragment = new MsgFragment();
            if (alarmFragment == null) alarmFragment = new AlarmFragment();
            if (mineFragment == null) mineFragment = new MineFragment();
        } else {
            initFragments(index);
        }

        // Built after both branches so it holds the found or freshly created instances; switchTab
        // relies on every slot being non-null.
        fragments = new Fragment[]{deviceFragment, msgFragment, alarmFragment, mineFragment};

        updateTabStyle(index);

        // 连接本地
        if (!XlinkAgent.getInstance().isConnectedLocal()) {
            // Starts the local Xlink connection only if it is not already up, so repeated creation
            // does not restart it.
            XlinkAgent.getInstance().start();
        }

        // 未连接外网时重新登录
        if (!XlinkAgent.getInstance().isConnectedOuterNet()) {
            // Logging in again re-establishes the outer-network connection when it has dropped.
            MyApp.getInstance().relogin();
        }

        registerReceivers();

        // 从缓存中恢复fragment
        if (savedInstanceState != null) {
            // Restored fragments all come back attached, so all are hidden first and only the
            // saved tab is shown, otherwise several tabs would draw over one another.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    ft.hide(fragment);
                }
            }
            ft.show(fragments[index]).commit();
        }

        // In the restore branch this repeats the earlier assignment; in the fresh branch it is the
        // first time currentIndex is set.
        currentIndex = index;
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.deviceChangedAction);
        filter.addAction(Constant.securityStatusAction);
        filter.addAction(Constant.msgUnreadStatusAction);

        // Uses the app's local receiver helpers, paired with the unregister in onDestroy.
        MyApp.registerLocalReceiver(unreadReceiver, filter);
    }

    private void initFragments(int index) {

        if (deviceFragment == null) deviceFragment = new DeviceFragment();
        if (msgFragment == null) msgFragment = new MsgFragment();
        if (alarmFragment == null) alarmFragment = new AlarmFragment();
        if (mineFragment == null) mineFragment = new MineFragment();

        // Only the device and message fragments are added at start, message shown if index is 1,
        // device otherwise; alarm and mine are added lazily by switchTab.
        if (index == 1) {
            fragmentManager.beginTransaction().add(R.id.fragment_container, msgFragment, fragmentTags[1])
                    .add(R.id.fragment_container, deviceFragment, fragmentTags[0])
                    .hide(deviceFragment).show(msgFragment).commit();
        } else {
            fragmentManager.beginTransaction().add(R.id.fragment_container, msgFragment, fragmentTags[1])
                    .add(R.id.fragment_container, deviceFragment, fragmentTags[0])
                    .hide(msgFragment).show(deviceFragment).commit();
        }
    }

    // 初始化下方tab按钮信息
    private void initTabs(int index) {
        // 加入未读消息标志
        unreadBadge = (ImageView) findViewById(R.id.unread_msg_number);
        msgIcon = (ImageView) findViewById(R.id.ivMsg);

        // 底部导航栏
        tabButtons = new TextView[4];
        tabButtons[0] = (TextView) findViewById(R.id.btn_device_list);
        tabButtons[1] = (TextView) findViewById(R.id.btn_msg);
        tabButtons[2] = (TextView) findViewById(R.id.btn_alarm);
        tabButtons[3] = (TextView) findViewById(R.id.btn_mine);

        // Any index other than 1, including 2 or 3, preselects the device button.
        if (index == 1) {
            tabButtons[1].setSelected(true);
        } else {
            tabButtons[0].setSelected(true);
        }
    }

    private void showUnreadBadge() {
        unreadBadge.setVisibility(View.VISIBLE);
    }

    private void hideUnreadBadge() {
        unreadBadge.setVisibility(View.INVISIBLE);
    }

    // 底部按钮点击事件
    public void onTabClicked(View view) {

        // An id outside these four cases leaves requestedIndex at its previous value, so the last
        // tab is switched to again.
        switch (view.getId()) {
            case R.id.lay_device:
                requestedIndex = 0;
                break;
            case R.id.lay_msg:
                requestedIndex = 1;
                break;
            case R.id.lay_alarm:
                requestedIndex = 2;
                break;
            case R.id.lay_mine:
                requestedIndex = 3;
                break;
        }

        switchTab(requestedIndex);
    }


    // 切换底部tab
    private void switchTab(int index) {

        // Styling runs even when the tab does not change, so repeated clicks just reapply the same
        // icons and colours.
        updateTabStyle(index);

        // Clicking the current tab skips the transaction. Example: currentIndex 1 and a click on
        // lay_alarm gives index 2: fragment 1 is hidden, fragment 2 is added under tag "f2" if it
        // is not yet attached, then shown and committed.
        if (currentIndex != index) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.hide(fragments[currentIndex]);
            // Adding only when not yet attached is what lets tabs 2 and 3 be created on first use
            // without being added twice.
            if (!fragments[index].isAdded()) {
                ft.add(R.id.fragment_container, fragments[index], fragmentTags[index]);
            }
            ft.show(fragments[index]).commit();
        }

        // 还原当前按钮背景
        tabButtons[currentIndex].setSelected(false);

        // 设置新按钮选中状态
        tabButtons[index].setSelected(true);
        // Set last, because the hide and the button deselect above both need the previous tab.
        // When index equals currentIndex, the deselect is undone by the select that follows it.
        currentIndex = index;
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.logInfo(tag, "onResume index" + requestedIndex);
        // 更新tab即时消息栏
        if (NotifyManage.getInstance().getUnreadCount() > 0) {
            showUnreadBadge();
        } else {
            hideUnreadBadge();
        }
    }


    // 更新TextView的状态
    private void updateTabStyle(int index) {
        // Sets the pressed icon and colorContext text on the chosen tab and the normal icon and
        // grey text on the other three. An index outside 0 to 3 matches no case and changes
        // nothing.
        switch (index) {
            case 0:
                //修改图片
                tabButtons[0].setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.mipmap.tab_device_ic_press), null, null);
                tabButtons[0].setTextColor(UIUtils.getColor(R.color.colorContext));
                // The message tab's icon is a separate ImageView, so it is changed through msgIcon
                // instead of as a compound drawable; only its text colour is set on tabButtons[1].
                msgIcon.setImageResource(R.mipmap.tab_news_ic_normal);
                tabButtons[1].setTextColor(UIUtils.getColor(R.color.grey_bottom_tab));
                tabButtons[2].setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.mipmap.tab_alarm_ic_normal), null, null);
                tabButtons[2].setTextColor(UIUtils.getColor(R.color.grey_bottom_tab));
                tabButtons[3].setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.mipmap.tab_my_ic_normal), null, null);
                tabButtons[3].setTextColor(UIUtils.getColor(R.color.grey_bottom_tab));
                break;
            case 1:
                tabButtons[0].setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.mipmap.tab_device_ic_normal), null, null);
                tabButtons[0].setTextColor(UIUtils.getColor(R.color.grey_bottom_tab));
                msgIcon.setImageResource(R.mipmap.tab_news_ic_press);
                tabButtons[1].setTextColor(UIUtils.getColor(R.color.colorContext));
                tabButtons[2].setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.mipmap.tab_alarm_ic_normal), null, null);
                tabButtons[2].setTextColor(UIUtils.getColor(R.color.grey_bottom_tab));
                tabButtons[3].setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.mipmap.tab_my_ic_normal), null, null);
                tabButtons[3].setTextColor(UIUtils.getColor(R.color.grey_bottom_tab));
                break;
            case 2:
                tabButtons[0].setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.mipmap.tab_device_ic_normal), null, null);
                tabButtons[0].setTextColor(UIUtils.getColor(R.color.grey_bottom_tab));
                msgIcon.setImageResource(R.mipmap.tab_news_ic_normal);
                tabButtons[1].setTextColor(UIUtils.getColor(R.color.grey_bottom_tab));
                tabButtons[2].setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.mipmap.tab_alarm_ic_press), null, null);
                tabButtons[2].setTextColor(UIUtils.getColor(R.color.colorContext));
                tabButtons[3].setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.mipmap.tab_my_ic_normal), null, null);
                tabButtons[3].setTextColor(UIUtils.getColor(R.color.grey_bottom_tab));
                break;
            case 3:
                tabButtons[0].setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.mipmap.tab_device_ic_normal), null, null);
                tabButtons[0].setTextColor(UIUtils.getColor(R.color.grey_bottom_tab));
                msgIcon.setImageResource(R.mipmap.tab_news_ic_normal);
                tabButtons[1].setTextColor(UIUtils.getColor(R.color.grey_bottom_tab));
                tabButtons[2].setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.mipmap.tab_alarm_ic_normal), null, null);
                tabButtons[2].setTextColor(UIUtils.getColor(R.color.grey_bottom_tab));
                tabButtons[3].setCompoundDrawablesWithIntrinsicBounds(null, UIUtils.getDrawable(R.mipmap.tab_my_ic_press), null, null);
                tabButtons[3].setTextColor(UIUtils.getColor(R.color.colorContext));
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // Only the first down event opens the dialog, so a held key or its auto-repeat does
            // not stack several dialogs.
            if(event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getRepeatCount() == 0){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancelable, so the dialog can only be left through one of its two buttons.
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.exit_app_text));
                builder.setTitle(getString(R.string.prompt_title));
                builder.setNegativeButton(getString(R.string.definite_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Closes every activity tracked by AppManager, then logs out with a null
                        // argument.
                        AppManager.getInstance().finishAllActivities();
                        MyApp.getInstance().logout(null);
                    }
                });
                // A null listener means this button just dismisses the dialog.
                builder.setNeutralButton(getString(R.string.cancel_text), null);
                builder.create().show();
            }
            // The back key is always consumed, so this activity is never finished by back alone,
            // only through the exit dialog.
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onStop() {
        L.logInfo("HomeActivity onStop");

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.logInfo("HomeActivity onDestroy");
        // Matches the registration in onCreate, so the receiver is dropped only when the activity
        // is destroyed.
        MyApp.unregisterLocalReceiver(unreadReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        L.logInfo(tag, "index onCreateOptionsMenu");
        return super.onCreateOptionsMenu(menu);
    }


}
