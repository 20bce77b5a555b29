/*
 * Hosts three health screens (blood pressure, pulse, ECG) in one container and switches between
 * them from a tab bar. Each tab is both a RelativeLayout and a Button, and all six views share
 * this activity's onClick. A click replaces the fragment under R.id.health_fragment, then
 * setSelection updates the selected state and text colour of every tab so exactly one shows as
 * active. The blood pressure tab is chosen on start, and the activity joins the application's
 * activity list while alive.
 */
package com.tornenex.tracker;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.fragment.BloodPressureFragment;
import com.tornenex.tracker.fragment.EcgFragment;
import com.tornenex.tracker.fragment.PulseFragment;
import com.tornenex.tracker.manager.TorneNexApplication;

public class HealthActivity extends BaseActivity implements View.OnClickListener {
    /**
     * switchFragment and setSelection compare tags with ==, so callers must pass these constants
     * themselves, not equal strings built elsewhere.
     */
    private final static String BLOODPRESSURE_TAG = "bloodpressure";
    private final static String PULSE_TAG = "pulse";
    private final static String ECG_TAG = "ecg";

    private RelativeLayout bloodpressureRl;
    private RelativeLayout pulseRl;
    private RelativeLayout ecgRl;
    private Button bloodBtn;
    private Button pulseBtn;
    private Button ecgBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_activity);
        TorneNexApplication.getInstance().addActivity(this);
        InitView();
    }

    private void InitView() {
        bloodpressureRl = (RelativeLayout) findViewById(R.id.blood_pressure_rl);
        pulseRl = (RelativeLayout) findViewById(R.id.pulse_rl);
        ecgRl = (RelativeLayout) findViewById(R.id.ecg_rl);
        bloodBtn = (Button) findViewById(R.id.blood_pressure_btn);
        pulseBtn = (Button) findViewById(R.id.pulse_btn);
        ecgBtn = (Button) findViewById(R.id.ecg_btn);

        bloodpressureRl.setOnClickListener(this);
        pulseRl.setOnClickListener(this);
        ecgRl.setOnClickListener(this);

        bloodBtn.setOnClickListener(this);
        pulseBtn.setOnClickListener(this);
        ecgBtn.setOnClickListener(this);

        // Simulates a tap so onClick runs the normal path, loading BloodPressureFragment and
        // highlighting its tab before the user touches anything.
        bloodpressureRl.performClick();
    }

    @Override
    protected void onDestroy() {
        TorneNexApplication.getInstance().removeActivity(this);
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // The row layout and the button of a tab map to the same tab, so either can be tapped.
        // Views that match no branch are ignored.
        if (v == bloodpressureRl || v == bloodBtn) {
            switchFragment(BLOODPRESSURE_TAG);
            setSelection(BLOODPRESSURE_TAG);
        } else if (v == pulseRl || v == pulseBtn) {
            switchFragment(PULSE_TAG);
            setSelection(PULSE_TAG);
        } else if (v == ecgRl || v == ecgBtn) {
            switchFragment(ECG_TAG);
            setSelection(ECG_TAG);
        }
    }

    /**
     * Every call creates a new fragment instance and replaces whatever is in the container.
     * Tapping the already-active tab therefore rebuilds that screen. A tag that matches no
     * constant still commits an empty transaction.
     */
    private void switchFragment(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (tag == BLOODPRESSURE_TAG) {
            BloodPressureFragment bpfragment = new BloodPressureFragment();
            ft.replace(R.id.health_fragment, bpfragment, BLOODPRESSURE_TAG);
        } else if (tag == PULSE_TAG) {
            PulseFragment pulsefragment = new PulseFragment();
            ft.replace(R.id.health_fragment, pulsefragment, PULSE_TAG);
        } else if (tag == ECG_TAG) {
            EcgFragment ecgfragment = new EcgFragment();
            ft.replace(R.id.health_fragment, ecgfragment, ECG_TAG);
        }
        ft.commit();
    }

    /**
     * Sets both the selected flag, which drives state-based backgrounds, and the text colour
     * explicitly: white for the active button, health_color for the other two. Each branch writes
     * all six views, so no earlier selection can linger.
     */
    private void setSelection(String tag) {
        if (tag == BLOODPRESSURE_TAG) {
            bloodpressureRl.setSelected(true);
            pulseRl.setSelected(false);
            ecgRl.setSelected(false);
            bloodBtn.setSelected(true);
            pulseBtn.setSelected(false);
            ecgBtn.setSelected(false);

            bloodBtn.setTextColor(getResources().getColor(R.color.white));
            pulseBtn.setTextColor(getResources().getColor(R.color.health_color));
            ecgBtn.setTextColor(getResources().getColor(R.color.health_color));

        } else if (tag == PULSE_TAG) {
            bloodpressureRl.setSelected(false);
            pulseRl.setSelected(true);
            ecgRl.setSelected(false);
            bloodBtn.setSelected(false);
            pulseBtn.setSelected(true);
            ecgBtn.setSelected(false);

            bloodBtn.setTextColor(getResources().getColor(R.color.health_color));
            pulseBtn.setTextColor(getResources().getColor(R.color.white));
            ecgBtn.setTextColor(getResources().getColor(R.color.health_color));

        } else if (tag == ECG_TAG) {
            bloodpressureRl.setSelected(false);
            pulseRl.setSelected(false);
            ecgRl.setSelected(true);
            bloodBtn.setSelected(false);
            pulseBtn.setSelected(false);
            ecgBtn.setSelected(true);

            bloodBtn.setTextColor(getResources().getColor(R.color.health_color));
            pulseBtn.setTextColor(getResources().getColor(R.color.health_color));
            ecgBtn.setTextColor(getResources().getColor(R.color.white));
        }

    }
}
