/*
 * Two-tab screen for one Host taken from the launching intent. A remote-control fragment and a
 * programme fragment share main_content and are switched by hiding one and showing the other,
 * while colored labels and an underline mark the active tab. The base title bar is hidden, and the
 * layout's own toolbar, whose back icon finishes the activity, serves instead. Each resume asks
 * SendTask to check the host's subscription and connection, and the first visit to the programme
 * tab sends backup-battery and wireless queries through KCmdManage.
 */
package cn.aldevia.admin.karassnsecurity.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.bean.Host;
import cn.aldevia.admin.karassnsecurity.fragment.ProgrammeFragment;
import cn.aldevia.admin.karassnsecurity.fragment.RemoteControlFragment;
import cn.aldevia.admin.karassnsecurity.manager.KCmdManage;
import cn.aldevia.admin.karassnsecurity.manager.SendTask;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;

public class DeviceControlActivity extends BaseActivity {

    @InjectView(R.id.bar)
    Toolbar bar;

    @InjectView(R.id.btnControl)
    Button btnControl;

    @InjectView(R.id.btnProgramme)
    Button btnProgramme;


    @InjectView(R.id.bottomLeft)
    View bottomLeft;


    @InjectView(R.id.bottomRight)
    View bottomRight;


    /** 当前显示的fragment的类型  */
    private int currentTab;
    /**
     * Keys into fragments; each key minus one indexes tabTags.
     */
    private static final int TAB_REMOTE_CONTROL = 1;
    private static final int TAB_PROGRAMME = 2;
    private SparseArray<Fragment> fragments;
    private Fragment placeholderFragment;
    /**
     * Fragment switchTab last showed; it starts null, so the first switch always runs a
     * transaction.
     */
    private Fragment currentFragment;
    private String[] tabTags;
    /**
     * Read from the intent in onCreate and passed to both fragments.
     */
    public Host host;


    @Override
    public void initContent() {
        // Runs inside BaseActivity.onCreate, before this class's onCreate continues; the layout's
        // own toolbar, bar, takes the base title bar's place.
        hideTitleBar();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through BaseActivity's override, so the layout lands in its container under the
        // hidden title bar.
        setContentView(R.layout.activity_device_control);
        ButterKnife.inject(this);

        bar.setTitle("");
        // bar becomes the action bar in place of the base toolbar.
        setSupportActionBar(bar);
        bar.setNavigationIcon(R.mipmap.back_ic);
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing host extra leaves host null, and the log call on the next line then throws.
        host = (Host) getIntent().getSerializableExtra("host");
        L.logInfo("hostSelected", host.toString());

        fragments = new SparseArray<>(2);
        tabTags = new String[]{"tab1", "tab2"};
        // Fragments restored with a saved state are taken again instead of adding new ones.
        if (savedInstanceState != null) {
            fragments.put(TAB_REMOTE_CONTROL, getSupportFragmentManager().findFragmentByTag(tabTags[0]));
            fragments.put(TAB_PROGRAMME, getSupportFragmentManager().findFragmentByTag(tabTags[1]));
        }
        initFragment(TAB_REMOTE_CONTROL);
        initFragment(TAB_PROGRAMME);
        // Assigned here because switchTab uses this field later.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // On a restored start both fragments already sit in the manager, so only the hide and show
        // are applied.
        if (savedInstanceState == null) {
            transaction.add(R.id.main_content, fragments.get(TAB_REMOTE_CONTROL), tabTags[0])
                    .add(R.id.main_content, fragments.get(TAB_PROGRAMME), tabTags[1]);
        }
        transaction.hide(fragments.get(TAB_PROGRAMME))
                .show(fragments.get(TAB_REMOTE_CONTROL))
                .commit();

        // The indicator starts on the control tab while currentTab is still 0. A first click on
        // btnControl therefore still runs, and switchTab hides programme and shows remote, a no-op
        // on screen.
        updateTabIndicator(0);

    }


    private FragmentManager fragmentManager;

    private void initFragment(int tab) {
        Fragment fragment = fragments.get(tab);
        // Creates a fragment only when none was restored; an unknown tab throws.
        if (fragment == null) {
            switch (tab) {
                case TAB_REMOTE_CONTROL:
                    fragment = RemoteControlFragment.newInstance(host);
                    break;
                case TAB_PROGRAMME:
                    fragment = ProgrammeFragment.newInstance(host);
                    break;
                default:
                    throw new IllegalArgumentException("指定fragment的类型没用命中");
            }

            fragments.put(tab, fragment);
        }
    }


    @OnClick(R.id.btnControl)
    public void OnClickRemoteControl() {
        if (currentTab != TAB_REMOTE_CONTROL) {

            updateTabIndicator(0);
            currentTab = TAB_REMOTE_CONTROL;
            // Index 0 picks tabTags[0], "tab1", if the fragment still has to be added.
            switchTab(fragments.get(TAB_PROGRAMME), fragments.get(TAB_REMOTE_CONTROL), TAB_REMOTE_CONTROL - 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning to the screen repeats the check
        // for host.
        new SendTask().checkSubscribeAndConnect(host, false);

    }

    @OnClick(R.id.btnProgramme)
    public void OnClickProgramme() {
        if (currentTab != TAB_PROGRAMME) {
            if (pendingProgrammeInit)
            {
                pendingProgrammeInit=false;
                KCmdManage.getInstance().sendQueryBackupBattery(host, null);
                KCmdManage.getInstance().sendQueryWireless(host, null);
            }
            updateTabIndicator(1);
            currentTab = TAB_PROGRAMME;
            switchTab(fragments.get(TAB_REMOTE_CONTROL), fragments.get(TAB_PROGRAMME), TAB_PROGRAMME - 1);

        }
    }

    // the queries are sent only the first time the programme tab is opened
    private boolean pendingProgrammeInit=true;

    /**
     * Index 0 highlights the control tab and 1 the programme tab; any other index changes nothing.
     */
    private void updateTabIndicator(int index) {
        switch (index) {
            case 0:
                bottomLeft.setVisibility(View.VISIBLE);
                bottomRight.setVisibility(View.GONE);
                btnControl.setTextColor(UIUtils.getColor(R.color.colorContext));
                btnProgramme.setTextColor(UIUtils.getColor(R.color.bar_txt_grey));

                break;
            case 1:
                bottomLeft.setVisibility(View.GONE);
                bottomRight.setVisibility(View.VISIBLE);
                btnProgramme.setTextColor(UIUtils.getColor(R.color.colorContext));
                btnControl.setTextColor(UIUtils.getColor(R.color.bar_txt_grey));

                break;

            default:
                break;
        }
    }

    private void switchTab(Fragment dismiss, Fragment show, int index) {
        // Only show is compared, because both callers pass the other tab as dismiss.
        if (this.currentFragment == show) {
            return;
        } else {
            this.currentFragment = show;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // An added fragment is just toggled; otherwise it is added under tabTags[index] so a
            // restore can find it by tag.
            if (show.isAdded()) {

                transaction
                        .hide(dismiss)
                        .show(show)
                        .commit();


            } else {
                transaction
                        .hide(dismiss)
                        .add(R.id.main_content, show, tabTags[index])
                        .commit();

            }

        }

    }

}
