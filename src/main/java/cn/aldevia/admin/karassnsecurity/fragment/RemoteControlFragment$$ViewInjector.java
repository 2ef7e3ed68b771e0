/*
 * Binds the eleven view fields of RemoteControlFragment from its layout and wires five clickable
 * containers to the fragment's single onClick handler. ButterKnife.inject reaches inject when the
 * fragment's view is created, and ButterKnife.reset reaches reset when that view is destroyed. The
 * fragment's view fields are therefore only usable between those two calls. The ids used here must
 * match the @InjectView and @OnClick annotations in RemoteControlFragment.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.aldevia.admin.karassnsecurity.R;

public class RemoteControlFragment$$ViewInjector {
    /**
     * Looks up each required id in source and casts it to the field's declared type.
     * findRequiredView fails with an error naming the quoted field or method when an id is missing
     * from the inflated layout, so every id below must exist in fragment_remote_control.
     */
    public static void inject(ButterKnife.Finder finder, final RemoteControlFragment target, Object source) {
        target.tvArmStatus = (TextView) finder.findRequiredView(source, R.id.tv_arm_status, "field 'tvArmStatus'");
        target.ivWifiSignal = (ImageView) finder.findRequiredView(source, R.id.ivWifiSignal, "field 'ivWifiSignal'");
        target.tvIsWifiOnline = (TextView) finder.findRequiredView(source, R.id.tvIsWifiOnline, "field 'tvIsWifiOnline'");
        target.tvArmTime = (TextView) finder.findRequiredView(source, R.id.tvArmTime, "field 'tvArmTime'");
        target.tvVol = (TextView) finder.findRequiredView(source, R.id.tvVol, "field 'tvVol'");
        target.tvArmOffHome = (TextView) finder.findRequiredView(source, R.id.tvArmOffHome, "field 'tvArmOffHome'");
        target.tvArmCancel = (TextView) finder.findRequiredView(source, R.id.tvArmCancel, "field 'tvArmCancel'");
        target.tvArmHome = (TextView) finder.findRequiredView(source, R.id.tvArmHome, "field 'tvArmHome'");
        target.tvArm = (TextView) finder.findRequiredView(source, R.id.tvArm, "field 'tvArm'");
        target.tvArmStatusHint = (TextView) finder.findRequiredView(source, R.id.tvArmStatusHint, "field 'tvArmStatusHint'");
        target.ivOnline = (ImageView) finder.findRequiredView(source, R.id.ivOnline, "field 'ivOnline'");
        // Each of the five containers gets its own listener, but every listener forwards to the
        // same target.onClick. That method tells the buttons apart by view id, so adding a button
        // means adding both a listener here and a case there.
        finder.findRequiredView(source, R.id.layArmHome, "method 'onClick'").setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View view
                    ) {
                        target.onClick(view);
                    }
                });
        finder.findRequiredView(source, R.id.layArmOffHome, "method 'onClick'").setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View view
                    ) {
                        target.onClick(view);
                    }
                });
        finder.findRequiredView(source, R.id.layArmCancel, "method 'onClick'").setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View view
                    ) {
                        target.onClick(view);
                    }
                });
        finder.findRequiredView(source, R.id.layAlarm, "method 'onClick'").setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View view
                    ) {
                        target.onClick(view);
                    }
                });
        finder.findRequiredView(source, R.id.laySignalCheck, "method 'onClick'").setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View view
                    ) {
                        target.onClick(view);
                    }
                });
    }

    /**
     * Clears only the eleven view references so the fragment does not hold views after they are
     * destroyed. The click listeners stay attached to the old views and are released together with
     * them.
     */
    public static void reset(RemoteControlFragment target) {
        target.tvArmStatus = null;
        target.ivWifiSignal = null;
        target.tvIsWifiOnline = null;
        target.tvArmTime = null;
        target.tvVol = null;
        target.tvArmOffHome = null;
        target.tvArmCancel = null;
        target.tvArmHome = null;
        target.tvArm = null;
        target.tvArmStatusHint = null;
        target.ivOnline = null;
    }
}
