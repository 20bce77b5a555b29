/*
 * Shows the settings of the active tracked device and sends each change to the server. The cached
 * Buddy is updated only after the server replies with success. onCreate builds the views and
 * requests the device config. response() routes each HTTP reply by type to a success or rollback
 * helper, and getSettingSuccCallback, also run from onResume, repaints every switch from the
 * Buddy. The find and power-off buttons go through IOService instead, and their progress comes
 * back through the PackageStatusManager callbacks. Many rows and rules depend on getPackageName(),
 * and the saving-mode flag travels in the parity of the report interval held in setVoltTime.
 */
package com.tornenex.tracker;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.adapter.SetVoltAdapter;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.https.HttpsComposer.HttpCallback;
import com.tornenex.tracker.manager.IOService;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.socket.IOPackageStatusManagerQueue;
import com.tornenex.tracker.socket.IOPackageStatusManagerQueue.PackageStatusManager;
import com.tornenex.tracker.socket.IOPackageStatusManagerQueue.PackageStatusManagerCallBack;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.ProgressDialogUtils;
import com.tornenex.tracker.utils.ProgressDialogUtils.OnTimeOutListener;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Utils;
import com.tornenex.tracker.view.SetVoltGallery;
import com.tornenex.tracker.widget.NoticeDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, HTTP callback and command-status callback, so every view
 * listener and request on this screen reports back into methods of this class. Setting state is
 * read from the active user's cached Buddy, and the flags kept here are refilled from that Buddy
 * rather than tracked on their own.
 */
public class FunctionSettingActivity extends BaseActivity implements OnClickListener,
        PackageStatusManagerCallBack, HttpCallback {
    private static final String TAG = "SettingActivity";
    private TextView mTvTitle;
    private RelativeLayout rl_watch_number, rl_class_disable, rl_timing;
    private RelativeLayout rl_watch_off, rl_shield_friendship, rl_volume_setting;
    private RelativeLayout mRlFunctionSaveVolt, rl_telecontrol, rl_clock, rl_disable_poweroff;
    private LinearLayout ll_shangke, ll_telecontrol, ll_gallery;
    private View divideView;
    private RelativeLayout mRlControl;
    private boolean isSaveVolt = true;
    private ImageButton mBtnBack;
    private CheckBox mCkSaveVolt;
    private TextView telecontrol_tv, shangeke_tv, shangeke_switch_tv, save_volt_tv, timing_switch_tv, timing_tv;
    private TextView clock_tv, clock_switch_tv, tv_watch_number, volume_setting_tv, watch_off_tv, shield_friendship_tv;
    private TextView tv_volt_time, tv_shutdown_disable;
    /**
     * Open or closed state of the timed power-off, class-disable and alarm rows.
     * getSettingSuccCallback copies them from the Buddy, and onClick passes them as the isOpen
     * extra when it starts the matching editor activity.
     */
    private boolean powerDisable, classDisable, alarmDisable;
    private CheckBox mCbNoShutDown, mCbWatchOff, mCbShieldFriendship;
    private SetVoltGallery volt_gallery;
    /**
     * Report intervals in seconds, filled by initTime before the adapter is built. A gallery
     * position is an index into this list, so the list order fixes which interval each gallery
     * item stands for.
     */
    private List<Integer> timeList = null;
    private SetVoltAdapter voltAdapter;
    private Button findWatchBtn, powerOffWatchBtn;
    private ImageView iv_telecontrol_expand, iv_interval, iv_watch_number, iv_volume_setting, iv_clock;
    private ImageView iv_shanke, iv_timing;
    private TextView admin_request_tv;
    private RelativeLayout function_notice_rl, rl_listen_mode, rl_saving_mode;
    private TextView function_notice_tv, listen_mode_tv, saving_mode_tv;
    private LinearLayout ll_yanxin_control, ll_yanxin_control_bottom;
    private CheckBox cb_listen_mode, mCbSavingMode;
    private RelativeLayout rl_yanxin_control_top;
    private Button yanxin_control_btn1, yanxin_control_btn2, yanxin_control_btn3;
    private ImageView iv_yanxin_control_expand;
    /**
     * Saving-mode flag as last derived from interval parity. It decides whether 1 is added back
     * when mapping a stored interval to a list entry, and it is the state re-sent whenever the
     * interval changes.
     */
    private boolean isSavingMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_setting);
        // Registers with the application-wide activity list, and onDestroy removes the entry
        // again, so the two calls have to stay paired.
        TorneNexApplication.getInstance().addActivity(this);
        // Must run after setContentView, because initView looks up every view by id and then
        // starts the device-config request.
        initView();
    }

    /**
     * Fills timeList in seconds, in the order the gallery shows them. Every entry is even, so
     * submitReportInterval can move any entry by one second to either parity and the result stays
     * within one second of the list value.
     */
    private void initTime() {
        timeList = new ArrayList<Integer>();
        // This package gets four entries: 600, 900, 1800 and 3600. Its 600 entry is labelled with
        // the close string wherever an interval is shown, instead of as 10 minutes.
        if (getPackageName().equals("com.huaxunlong.yanxin")){
            timeList.add(30*20);
            timeList.add(60*15);
            timeList.add(60*30);
            timeList.add(60*60);
        } else {
            // Every other package gets eight entries, from 30 up to 3600. The 30-second entry is
            // the only one that asks for confirmation before it is sent.
            timeList.add(30);
            timeList.add(60);
            timeList.add(60 * 3);
            timeList.add(60 * 5);
            timeList.add(60 * 10);
            timeList.add(60 * 15);
            timeList.add(60 * 30);
            timeList.add(60 * 60);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TorneNexApplication.getInstance().removeActivity(this);
    }

    /**
     * Repaints every setting from the active user's cached Buddy: saving mode, the interval label
     * and gallery position, class-disable, timed power-off, alarm or listen mode, watch-off and
     * shield friendship. It runs from onResume and after a device-config reply is decoded. It does
     * nothing when there is no active user or Buddy.
     */
    private void getSettingSuccCallback() {
        TrackerLog.println(TrackerLog.getFileLineMethod(), "getSettingSuccCallback------");
        // Reads the Buddy through UserConnectList, as the success and failure helpers do. That way
        // all of them work on the same cached object that response() updates.
        UserConnect user = UserConnectList.getInstance().activedUser;
        if (user == null) {
            return;
        }
        Buddy buddy = user.getActiveBuddy();
        if (buddy == null) {
            return;
        } else {

            // The parity of the stored interval carries the saving-mode flag. For most packages an
            // even interval means saving mode is on; the check below flips that meaning for
            // com.tornenex.locator and com.tornenex.d7tracker.
            if (buddy.getReportInterval()%2==0){
                isSavingMode =true;
            } else {
                isSavingMode =false;
            }

            if (getPackageName().equals("com.tornenex.locator")||getPackageName().equals("com.tornenex.d7tracker")) {
                isSavingMode = !isSavingMode;
            }
            // setVoltTime now holds the raw stored value with its parity bit, so a later
            // saving-mode toggle changes this value rather than a list entry.
            setVoltTime = buddy.getReportInterval();

            // Only the switch background shows saving mode. The CheckBox's own checked state is
            // not used for it, and mCbSavingMode's clicks go through setSavingMode.
            if (isSavingMode) {
                mCbSavingMode.setBackgroundResource(R.drawable.switch_on);
            } else {
                mCbSavingMode.setBackgroundResource(R.drawable.switch_off);
            }

            // Undoes the parity adjustment to recover the list value. The odd stored value is one
            // less than the chosen entry, so 1 is added back. Example for a default package: 60
            // seconds with saving mode off was sent as 59. Since 59 is odd, saving mode reads as
            // off, and 59 + 1 = 60 is shown. For the two inverted packages odd means saving mode
            // on, so the +1 moves to that branch.
            int mReportIntervalTime = 0;
            if (getPackageName().equals("com.tornenex.locator")||getPackageName().equals("com.tornenex.d7tracker")) {
                if (isSavingMode) {
                    mReportIntervalTime = buddy.getReportInterval() + 1;
                } else {
                    mReportIntervalTime = buddy.getReportInterval();
                }
            } else {
                if (isSavingMode) {
                    mReportIntervalTime = buddy.getReportInterval();
                } else {
                    mReportIntervalTime = buddy.getReportInterval() + 1;
                }
            }
            // Hours are shown only from 7200 up: 3600 / 3600 = 1 is not greater than 1, so 3600
            // shows as 60 minutes. Values from 60 to 7199 show whole minutes, and exactly 30 shows
            // seconds. Any other value below 60 leaves the previous label text in place.
            if ((mReportIntervalTime / 3600) > 1) {
                tv_volt_time.setText(getString(R.string.volt_hour_time,
                        mReportIntervalTime / 3600 + ""));
            } else if ((mReportIntervalTime / 60) > 0) {
                // For this package 600 seconds shows the close string instead of 10 minutes. The
                // gallery items and the confirmation dialog treat 600 the same way.
                if (getPackageName().equals("com.huaxunlong.yanxin") && mReportIntervalTime == 60 * 10) {
                    tv_volt_time.setText(getString(R.string.close_string));
                } else {
                    tv_volt_time.setText(getString(R.string.volt_time,
                            mReportIntervalTime / 60 + ""));
                }
            } else if (mReportIntervalTime ==30){
                tv_volt_time.setText(getString(R.string.volt_second_time,
                        mReportIntervalTime + ""));
            }
            // Moves the gallery to the entry that matches the stored interval, or to index 0 when
            // none matches. When the entry matches, onItemSelected only counts the selection and
            // sends nothing.
            volt_gallery.setSelection(getVoltTimeIndex());
            // 获取限制上课时间
            if (buddy.getClassDisableTime() == null
                    || buddy.getClassDisableTime().equals("")) {
                shangeke_switch_tv.setText(R.string.have_disable);
                classDisable = false;
            } else {
                // A value starting with "00" is handled like an empty one and shows have_disable.
                // Any non-empty value needs at least two characters for this substring call.
                if (buddy.getClassDisableTime().substring(0, 2).equals("00")) {
                    shangeke_switch_tv.setText(R.string.have_disable);
                    classDisable = false;
                } else {
                    shangeke_switch_tv.setText(R.string.have_open);
                    classDisable = true;
                }
            }
            // 获取定时关机打开关闭状态
            if ((buddy.getTimingPowerOff() == null)
                    || buddy.getTimingPowerOff().equals("")) {
                timing_switch_tv.setText(R.string.have_disable);
                powerDisable = false;
            } else {
                // Apart from null or empty, only the exact string "ff:ff ff:ff" marks timed
                // power-off as off. Any other text shows it as open.
                if (buddy.getTimingPowerOff().equals("ff:ff ff:ff")) {
                    timing_switch_tv.setText(R.string.have_disable);
                    powerDisable = false;
                } else {
                    timing_switch_tv.setText(R.string.have_open);
                    powerDisable = true;
                }
            }
            // The alarm string follows the same rule as class-disable: null, empty or a "00"
            // prefix counts as off.
            if (buddy.getAlarmTime() == null || buddy.getAlarmTime().equals("")) {
                // On com.tornenex.locator the alarm field drives the listen-mode checkbox instead of
                // the clock row.
                if (getPackageName().equals("com.tornenex.locator")){
                    cb_listen_mode.setChecked(false);
                } else {
                    clock_switch_tv.setText(R.string.have_disable);
                    alarmDisable = false;
                }
            } else {
                if (buddy.getAlarmTime().substring(0, 2).equals("00")) {
                    if (getPackageName().equals("com.tornenex.locator")){
                        cb_listen_mode.setChecked(false);
                    } else {
                        clock_switch_tv.setText(R.string.have_disable);
                        alarmDisable = false;
                    }
                } else {
                    if (getPackageName().equals("com.tornenex.locator")){
                        cb_listen_mode.setChecked(true);
                    } else {
                        clock_switch_tv.setText(R.string.have_open);
                        alarmDisable = true;
                    }
                }
            }

            // 是否开启掉线关机
            if (buddy.getWatchOff() == 1) {
                // Watch-off uses 1 for on. Any other value, 0 included, shows the switch off.
                mCbWatchOff.setBackgroundResource(R.drawable.switch_on);
            } else {
                mCbWatchOff.setBackgroundResource(R.drawable.switch_off);
            }

            // 是否开启防止交友
            if (buddy.getShieldFriendship() == 0) {
                // Shield friendship is inverted: 0 shows the switch on and any other value shows
                // it off. setShieldFriendCallback uses the same mapping.
                mCbShieldFriendship.setBackgroundResource(R.drawable.switch_on);
            } else {
                mCbShieldFriendship.setBackgroundResource(R.drawable.switch_off);
            }
        }
    }

    /**
     * Finds the gallery position of the stored interval. It undoes the parity adjustment exactly
     * as getSettingSuccCallback does, using the current isSavingMode, then returns the first list
     * entry equal to the result. It returns 0 when there is no user, no Buddy, an empty list or no
     * match. Since 0 is also a real index, a miss selects the first entry.
     */
    private int getVoltTimeIndex() {
        UserConnect user = UserConnectList.getInstance().activedUser;
        int i = 0;
        if (user == null) {
            return i;
        }
        Buddy buddy = user.getActiveBuddy();
        if (buddy == null) {
            return i;
        }
        // Example: a stored 179 on a default package with saving mode off gives 179 + 1 = 180,
        // which is index 2 in the eight-entry list.
        if (timeList != null && timeList.size()>=1) {
            for (i = 0; i < timeList.size(); i++) {
                int mReportIntervalTime = 0;
                if (getPackageName().equals("com.tornenex.locator")||getPackageName().equals("com.tornenex.d7tracker")) {
                    if (isSavingMode) {
                        mReportIntervalTime = buddy.getReportInterval() + 1;
                    } else {
                        mReportIntervalTime = buddy.getReportInterval();
                    }
                } else {
                    if (isSavingMode) {
                        mReportIntervalTime = buddy.getReportInterval();
                    } else {
                        mReportIntervalTime = buddy.getReportInterval() + 1;
                    }
                }
                // The comparison is exact, so a stored value whose adjusted form lies between list
                // entries finds no match and falls through to 0.
                if (timeList.get(i).intValue() == mReportIntervalTime) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Runs after the server accepts a new interval, that is reply type 22 with si equal to 0. It
     * reads saving mode back from the parity of setVoltTime, the value just sent, stores that
     * value in the Buddy and redraws the label with the same +1 rule. The gallery stays where the
     * user left it.
     */
    private void saveModifyReportSuccCallback() {
        UserConnect user = UserConnectList.getInstance().activedUser;
        if (user == null) {
            return;
        }
        Buddy buddy = user.getActiveBuddy();
        if (buddy == null) {
            return;
        }
        // For the two inverted packages an odd interval means saving mode on. Every other package
        // treats odd as off. Example for a default package: 180 sent with saving mode off became
        // 179, which is odd, so the switch turns off.
        if (getPackageName().equals("com.tornenex.locator")||getPackageName().equals("com.tornenex.d7tracker")) {
            if (setVoltTime % 2 == 1) {
                mCbSavingMode.setBackgroundResource(R.drawable.switch_on);
                isSavingMode = true;
            } else {
                mCbSavingMode.setBackgroundResource(R.drawable.switch_off);
                isSavingMode = false;
            }
        } else {
            if (setVoltTime % 2 == 1) {
                mCbSavingMode.setBackgroundResource(R.drawable.switch_off);
                isSavingMode = false;
            } else {
                mCbSavingMode.setBackgroundResource(R.drawable.switch_on);
                isSavingMode = true;
            }
        }
        // The Buddy changes only here, after the server's success code. A failed request therefore
        // leaves the cached interval for saveModifyReportFailCallback to restore.
        buddy.setReportInterval(setVoltTime);

        // Continuing the example: 179 with saving mode off gives 179 + 1 = 180, which the minutes
        // branch below shows as 3.
        int mReportIntervalTime = 0;
        if (getPackageName().equals("com.tornenex.locator")||getPackageName().equals("com.tornenex.d7tracker")) {
            if (isSavingMode) {
                mReportIntervalTime = buddy.getReportInterval() + 1;
            } else {
                mReportIntervalTime = buddy.getReportInterval();
            }
        } else {
            if (isSavingMode) {
                mReportIntervalTime = buddy.getReportInterval();
            } else {
                mReportIntervalTime = buddy.getReportInterval() + 1;
            }
        }

        // Same label rules as getSettingSuccCallback: hours from 7200 up, whole minutes from 60,
        // seconds only for exactly 30.
        if ((mReportIntervalTime / 3600) > 1) {
            tv_volt_time.setText(getString(R.string.volt_hour_time,
                    mReportIntervalTime / 3600 + ""));
        } else if ((mReportIntervalTime / 60) > 0) {
            if (getPackageName().equals("com.huaxunlong.yanxin") && mReportIntervalTime == 60 * 10) {
                tv_volt_time.setText(getString(R.string.close_string));
            } else {
                tv_volt_time.setText(getString(R.string.volt_time,
                        mReportIntervalTime / 60 + ""));
            }
        } else if (mReportIntervalTime ==30){
            tv_volt_time.setText(getString(R.string.volt_second_time,
                    mReportIntervalTime + ""));
        }

    }

    /**
     * Rolls the interval back after a failed, refused or timed-out request. It closes the progress
     * dialog, copies the stored interval back into setVoltTime and moves the gallery to the
     * matching entry. The interval, saving-mode and control-command progress dialogs also use it
     * as their timeout handler.
     */
    private void saveModifyReportFailCallback() {
        ProgressDialogUtils.getInstance().dismissProgressDialog();
        UserConnect user = UserConnectList.getInstance().activedUser;
        if (user == null) {
            return;
        }
        Buddy buddy = user.getActiveBuddy();
        if (buddy == null) {
            return;
        }
        // Restoring setVoltTime first matters: a later saving-mode toggle works from setVoltTime,
        // so it has to match the server's value again.
        setVoltTime = buddy.getReportInterval();
        volt_gallery.setSelection(getVoltTimeIndex());
    }

    /**
     * Flips the cached no-shutdown flag after reply type 43 returns pk equal to 0. setShutDown
     * sent the opposite of the current flag, so flipping it here makes the Buddy match what was
     * sent. The switch image follows the new value.
     */
    private void setDisablePowerOffSuccCallback() {
        ProgressDialogUtils.getInstance().dismissProgressDialog();
        UserConnect qqConnect = UserConnectList.getInstance().activedUser;
        if (qqConnect == null)
            return;
        Buddy buddy = qqConnect.getActiveBuddy();
        if (buddy == null)
            return;
        // The flip reads the current flag, so this has to run once per confirmed request. A second
        // call would undo the change.
        buddy.setDisablePowerOff(!buddy.isDisablePowerOff());
        if (buddy.isDisablePowerOff()) {
            mCbNoShutDown.setBackgroundResource(R.drawable.switch_on);
        } else {
            mCbNoShutDown.setBackgroundResource(R.drawable.switch_off);
        }

    }

    /**
     * After the server confirms, swaps the cached watch-off value between 1 and 0 to match what
     * setWatchOff sent and updates the switch.
     */
    private void setWatchOffSuccCallback() {
        ProgressDialogUtils.getInstance().dismissProgressDialog();
        UserConnect qqConnect = UserConnectList.getInstance().activedUser;
        if (qqConnect == null)
            return;
        Buddy buddy = qqConnect.getActiveBuddy();
        if (buddy == null)
            return;
        // Only 1 and 0 are swapped. Any other value is left as it is and the switch is not
        // redrawn.
        if (buddy.getWatchOff() == 1) {
            buddy.setWatchOff(0);
            mCbWatchOff.setBackgroundResource(R.drawable.switch_off);
        } else if (buddy.getWatchOff() == 0) {
            buddy.setWatchOff(1);
            mCbWatchOff.setBackgroundResource(R.drawable.switch_on);
        }

    }

    /**
     * Does the same swap for shield friendship, with the images inverted: the new value 0 shows
     * the switch on and 1 shows it off.
     */
    private void setShieldFriendCallback() {
        ProgressDialogUtils.getInstance().dismissProgressDialog();
        UserConnect qqConnect = UserConnectList.getInstance().activedUser;
        if (qqConnect == null)
            return;
        Buddy buddy = qqConnect.getActiveBuddy();
        if (buddy == null)
            return;
        // setShieldFriendship sent 0 when the value was 1 and 1 otherwise. This mirrors it, but
        // only for the values 1 and 0.
        if (buddy.getShieldFriendship() == 1) {
            buddy.setShieldFriendship(0);
            mCbShieldFriendship.setBackgroundResource(R.drawable.switch_on);
        } else if (buddy.getShieldFriendship() == 0) {
            buddy.setShieldFriendship(1);
            mCbShieldFriendship.setBackgroundResource(R.drawable.switch_off);
        }

    }

    /**
     * Looks up every view, makes this activity the click listener and shows or hides rows by
     * package name. Only when an active Buddy exists does it go on to grey rows for non-admins,
     * attach the interval gallery, open the loading dialog and request the device config. initTime
     * has to run first, because the adapter is built from timeList.
     */
    private void initView() {
        initTime();
        voltAdapter = new SetVoltAdapter(this, timeList);
        rl_timing = (RelativeLayout) findViewById(R.id.function_timing_switch_rl);
        timing_tv = (TextView) findViewById(R.id.function_timing_tv);
        // 定时时间
        timing_switch_tv = (TextView) findViewById(R.id.function_timing_switch_tv);
        iv_timing = (ImageView) findViewById(R.id.function_timing_iv);
        tv_shutdown_disable = (TextView) findViewById(R.id.shutdown_disable_tv);
        mBtnBack = (ImageButton) findViewById(R.id.function_btn_back);
        mCkSaveVolt = (CheckBox) findViewById(R.id.function_ibtn_save_volt);
        mRlControl = (RelativeLayout) findViewById(R.id.control_layout);
        mRlFunctionSaveVolt = (RelativeLayout) findViewById(R.id.function_rl_save_volt);
        rl_watch_number = (RelativeLayout) findViewById(R.id.function_rl_watch_number);
        ll_telecontrol = (LinearLayout) findViewById(R.id.ll_telecontrol);
        rl_telecontrol = (RelativeLayout) findViewById(R.id.rl_telecontrol);
        rl_class_disable = (RelativeLayout) findViewById(R.id.rl_shangeke);
        rl_disable_poweroff = (RelativeLayout) findViewById(R.id.rl_shutdown_disable);
        ll_shangke = (LinearLayout) findViewById(R.id.ll_shangke);
        rl_clock = (RelativeLayout) findViewById(R.id.function_rl_clock);
        mTvTitle = (TextView) findViewById(R.id.function_tv_title);
        // 不关机设置的状态
        mCbNoShutDown = (CheckBox) findViewById(R.id.shutdown_set_cb);
        // 开关手表
        mCbWatchOff = (CheckBox) findViewById(R.id.watch_off_cb);
        // 防止交友
        mCbShieldFriendship = (CheckBox) findViewById(R.id.shield_friendship_cb);
        ll_gallery = (LinearLayout) findViewById(R.id.ll_gallery);
        // 上报时间
        volt_gallery = (SetVoltGallery) findViewById(R.id.volt_gallery);
        tv_volt_time = (TextView) findViewById(R.id.tv_volt_time);
        iv_telecontrol_expand = (ImageView) findViewById(R.id.iv_telecontrol_expand);
        iv_interval = (ImageView) findViewById(R.id.iv_interval);
        iv_watch_number = (ImageView) findViewById(R.id.iv_watch_number);
        iv_volume_setting = (ImageView) findViewById(R.id.iv_volume_setting);
        // 设置闹钟
        iv_clock = (ImageView) findViewById(R.id.function_iv_clock);
        iv_shanke = (ImageView) findViewById(R.id.shange_next);
        shangeke_switch_tv = (TextView) findViewById(R.id.shange_switch_tv);
        telecontrol_tv = (TextView) findViewById(R.id.telecontrol_tv);
        save_volt_tv = (TextView) findViewById(R.id.save_volt_tv);
        tv_watch_number = (TextView) findViewById(R.id.watch_number_tv);
        shangeke_tv = (TextView) findViewById(R.id.shangeke_tv);
        clock_tv = (TextView) findViewById(R.id.function_tv_clock_setting);
        clock_switch_tv = (TextView) findViewById(R.id.function_tv_clock_switch);
        findWatchBtn = (Button) findViewById(R.id.find_watch_btn);
        powerOffWatchBtn = (Button) findViewById(R.id.power_off_watch_btn);
        admin_request_tv = (TextView) findViewById(R.id.admin_request_tv);

        function_notice_tv = (TextView) findViewById(R.id.function_notice_tv);
        // Several labels are built by putting the device_type string into a format string, so one
        // text resource serves each device naming.
        function_notice_tv.setText(getString(R.string.function_notice, getString(R.string.device_type)));
        findWatchBtn.setText(getString(R.string.watch_find, getString(R.string.device_type)));
        // Each tag is the decimal string of the command byte that button sends from onClick. The
        // status callbacks compare a manager's button tag with these two tags to tell the buttons
        // apart, so the tags have to stay distinct.
        findWatchBtn.setTag(String.valueOf(12));
        powerOffWatchBtn.setTag(String.valueOf(13));

        // The remote-control panel and the interval gallery both start collapsed. onClick toggles
        // them and swaps the arrow between next and next_down.
        ll_telecontrol.setVisibility(View.GONE);
        ll_gallery.setVisibility(View.GONE);
        tv_watch_number.setText(getString(R.string.change_tel_num,getString(R.string.device_type)));
        iv_telecontrol_expand.setImageResource(R.drawable.next);
        iv_interval.setImageResource(R.drawable.next);
        iv_watch_number.setImageResource(R.drawable.next);
        rl_volume_setting = (RelativeLayout) findViewById(R.id.function_volume_setting);
        volume_setting_tv = (TextView) findViewById(R.id.volume_setting_tv);
        rl_watch_off = (RelativeLayout) findViewById(R.id.function_watch_off);
        rl_shield_friendship = (RelativeLayout) findViewById(R.id.function_shield_friendship);
        watch_off_tv = (TextView) findViewById(R.id.watch_off_tv);
        shield_friendship_tv = (TextView) findViewById(R.id.shield_friendship_tv);
        function_notice_rl = (RelativeLayout) findViewById(R.id.function_notice_rl);
        rl_listen_mode = (RelativeLayout)findViewById(R.id.function_rl_listen_mode);
        rl_saving_mode = (RelativeLayout)findViewById(R.id.function_saving_mode);

        ll_yanxin_control = (LinearLayout)findViewById(R.id.yanxin_control_rl);
        ll_yanxin_control_bottom = (LinearLayout)findViewById(R.id.yanxin_control_bottom_ll);
        rl_yanxin_control_top = (RelativeLayout)findViewById(R.id.yanxin_control_top_rl);
        iv_yanxin_control_expand = (ImageView)findViewById(R.id.iv_yanxin_control_expand);
        yanxin_control_btn1 = (Button)findViewById(R.id.control_btn1);
        yanxin_control_btn2 = (Button)findViewById(R.id.control_btn2);
        yanxin_control_btn3 = (Button)findViewById(R.id.control_btn3);


        listen_mode_tv = (TextView) findViewById(R.id.listen_mode_tv);
        saving_mode_tv = (TextView) findViewById(R.id.saving_mode_tv);
        cb_listen_mode = (CheckBox) findViewById(R.id.listen_mode_cb);
        mCbSavingMode = (CheckBox) findViewById(R.id.saving_mode_cb);

        divideView = (View) findViewById(R.id.divide_view);
        // All listeners point at this activity, so onClick tells the sources apart by comparing
        // the view with each field.
        mBtnBack.setOnClickListener(this);
        rl_clock.setOnClickListener(this);
        rl_telecontrol.setOnClickListener(this);
        rl_timing.setOnClickListener(this);
        mRlFunctionSaveVolt.setOnClickListener(this);
        rl_watch_number.setOnClickListener(this);
        rl_class_disable.setOnClickListener(this);
        rl_volume_setting.setOnClickListener(this);
        mCkSaveVolt.setOnClickListener(this);
        mCbNoShutDown.setOnClickListener(this);
        mCbWatchOff.setOnClickListener(this);
        mCbShieldFriendship.setOnClickListener(this);
        findWatchBtn.setOnClickListener(this);
        powerOffWatchBtn.setOnClickListener(this);
        cb_listen_mode.setOnClickListener(this);
        mCbSavingMode.setOnClickListener(this);
        rl_yanxin_control_top.setOnClickListener(this);
        yanxin_control_btn1.setOnClickListener(this);
        yanxin_control_btn2.setOnClickListener(this);
        yanxin_control_btn3.setOnClickListener(this);

        // Package checks run in order, and later ones can override earlier ones. For example, the
        // package tested last below is not in the long list. Its volume row is first hidden by
        // that list's else branch and then shown again with the notify_setting label.
        if (getPackageName().equals("com.tornenex.frogtracker")) {
            mRlControl.setVisibility(View.GONE);
            rl_volume_setting.setVisibility(View.GONE);
            rl_shield_friendship.setVisibility(View.GONE);
            rl_watch_off.setVisibility(View.GONE);
            rl_disable_poweroff.setVisibility(View.GONE);
            ll_shangke.setVisibility(View.GONE);
            divideView.setVisibility(View.GONE);
        }
        // For the package with the four-entry interval list, the control block, remote control,
        // timing, clock, no-shutdown and notice rows are hidden. Both packages in this check also
        // lose the ll_shangke block.
        if (getPackageName().equals("com.erui.tracker")||getPackageName().equals("com.huaxunlong.yanxin")) {
            if (getPackageName().equals("com.huaxunlong.yanxin")) {
                ll_yanxin_control.setVisibility(View.GONE);
                rl_telecontrol.setVisibility(View.GONE);
                rl_timing.setVisibility(View.GONE);
                rl_clock.setVisibility(View.GONE);
                rl_disable_poweroff.setVisibility(View.GONE);
                function_notice_rl.setVisibility(View.GONE);
            }
            ll_shangke.setVisibility(View.GONE);
        }

        // The two inverted-parity packages drop the class, notice, clock and timing rows and show
        // the saving-mode row. Only the first of them also gets the listen-mode row, which matches
        // how getSettingSuccCallback feeds the alarm string into cb_listen_mode for that package.
        if (getPackageName().equals("com.tornenex.locator")||getPackageName().equals("com.tornenex.d7tracker")){
            rl_class_disable.setVisibility(View.GONE);
            function_notice_rl.setVisibility(View.GONE);
            rl_clock.setVisibility(View.GONE);
            rl_timing.setVisibility(View.GONE);
            rl_saving_mode.setVisibility(View.VISIBLE);
            if (getPackageName().equals("com.tornenex.locator")) {
                rl_listen_mode.setVisibility(View.VISIBLE);
            }
        }
        // Volume and shield-friendship rows appear only for the packages listed here, and two of
        // them still hide the volume row. Every other package hides both rows.
        if (getPackageName().equals("com.tornenex.PublicVersionTracker")
                || getPackageName().equals("com.genius.tracker")
                || getPackageName().equals("com.tornenex.defaulttracker")||
                getPackageName().equals("com.beiens.tracker")||getPackageName().equals("com.hyundai.tracker")||getPackageName().equals("com.tornenex.c01tracker")
                || getPackageName().equals("com.yimi.tracker")) {
            if (getPackageName().equals("com.hyundai.tracker")||getPackageName().equals("com.tornenex.defaulttracker")){
                rl_volume_setting.setVisibility(View.GONE);
            } else {
                rl_volume_setting.setVisibility(View.VISIBLE);
            }

            rl_shield_friendship.setVisibility(View.VISIBLE);
        } else {
            rl_volume_setting.setVisibility(View.GONE);
            rl_shield_friendship.setVisibility(View.GONE);
        }
        if (getPackageName().equals("com.tornenex.d7tracker")) {
            rl_volume_setting.setVisibility(View.VISIBLE);
            volume_setting_tv.setText(R.string.notify_setting);
        }

        // Everything below needs the Buddy. Without one the gallery gets no adapter and no config
        // is requested, so the screen stays as the layout and the package checks left it.
        Buddy buddy = TorneNexTool.getActiveBuddy();
        if (buddy != null) {
            // The watch-off row depends on what the device supports, not on the package name.
            if(buddy.isSupportWatchOff()) {
                rl_watch_off.setVisibility(View.VISIBLE);
            } else {
                rl_watch_off.setVisibility(View.GONE);
            }

            mTvTitle.setText(TorneNexTool.getNicName());
            isSaveVolt = false;
            mCkSaveVolt.setChecked(isSaveVolt);
            // Attaching the adapter can produce the gallery's first selection callback. Because
            // count is still 0 then, that selection is counted and nothing is sent.
            volt_gallery.setAdapter(voltAdapter);

            // 判断是否是管理员身份
            if (!isAdmin()) {
                // Non-admin users see greyed labels, with all three channels at 175, hidden arrows
                // and a request notice. The rows stay clickable, and onClick answers them with
                // showToast instead of acting. Only the listen-mode checkbox is disabled outright.
                save_volt_tv.setTextColor(Color.rgb(175, 175, 175));
                tv_watch_number.setTextColor(Color.rgb(175, 175, 175));
                iv_watch_number.setVisibility(View.GONE);
                tv_volt_time.setTextColor(Color.rgb(175, 175, 175));
                tv_shutdown_disable.setTextColor(Color.rgb(175, 175, 175));
                iv_interval.setVisibility(View.GONE);
                shangeke_tv.setTextColor(Color.rgb(175, 175, 175));
                shangeke_switch_tv.setTextColor(Color.rgb(175, 175, 175));
                iv_shanke.setVisibility(View.GONE);
                telecontrol_tv.setTextColor(Color.rgb(175, 175, 175));
                iv_telecontrol_expand.setVisibility(View.GONE);
                clock_tv.setTextColor(Color.rgb(175, 175, 175));
                clock_switch_tv.setTextColor(Color.rgb(175, 175, 175));
                iv_clock.setVisibility(View.GONE);
                timing_tv.setTextColor(Color.rgb(175, 175, 175));
                timing_switch_tv.setTextColor(Color.rgb(175, 175, 175));
                iv_timing.setVisibility(View.GONE);
                iv_volume_setting.setVisibility(View.GONE);
                admin_request_tv.setVisibility(View.VISIBLE);
                volume_setting_tv.setTextColor(Color.rgb(175, 175, 175));
                watch_off_tv.setTextColor(Color.rgb(175, 175, 175));
                shield_friendship_tv.setTextColor(Color.rgb(175, 175, 175));
                listen_mode_tv.setTextColor(Color.rgb(175, 175, 175));
                saving_mode_tv.setTextColor(Color.rgb(175, 175, 175));
                cb_listen_mode.setEnabled(false);
            }
            // These packages always show the watch-number row as usable, even for non-admins.
            // onClick matches this: for the same list it opens BuddyPhoneActivity without the
            // admin check.
            if (getPackageName().equals("com.tornenex.PublicVersionTracker")
                    || getPackageName().equals("com.genius.tracker")
                    || getPackageName().equals("com.tornenex.defaulttracker"
                    )
                    || getPackageName().equals("com.zranger.tracker")
                    || getPackageName().equals("com.tornenex.c01tracker")
                    || getPackageName().equals("com.yimi.tracker")) {
                tv_watch_number.setTextColor(Color.rgb(0, 0, 0));
                iv_watch_number.setVisibility(View.VISIBLE);
            }

            // 是否保持开机
            if (buddy.isDisablePowerOff()) {
                // Shows the cached no-shutdown flag right away. getSettingSuccCallback does not
                // redraw this switch, and it changes again only in setDisablePowerOffSuccCallback.
                mCbNoShutDown.setBackgroundResource((R.drawable.switch_on));
            } else {
                mCbNoShutDown.setBackgroundResource((R.drawable.switch_off));
            }

            // Every gallery selection lands here, including those made by setSelection. It
            // restyles the items and then decides whether to send. A value is sent only when it
            // differs from the Buddy's stored interval and this is not the first selection to
            // reach that check. The Buddy used for the comparison is the one captured when
            // initView ran.
            volt_gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {
                    // setVoltTime takes the raw list value here, before any parity adjustment. The
                    // adjustment happens later in submitReportInterval.
                    if (position < timeList.size()) {
                        setVoltTime = timeList.get(position);
                        // Styling runs only above API level 15. Every cached item view is reset to
                        // the plain background with a short number, and then the selected view
                        // gets the highlighted background and its full label.
                        if (android.os.Build.VERSION.SDK_INT > 15) {
                            int len = timeList.size();
                            for (int i = 0; i < len; i++) {
                                // The adapter's map holds only views it has created so far, so
                                // missing positions are skipped.
                                if (voltAdapter.getMap().get(i) != null) {
                                    voltAdapter.getMap().get(i).setBackgroundResource(R.drawable.tv_set_volt_bg);
                                    int value = timeList.get(i);
                                    if ((value / 3600) > 1) {
                                        voltAdapter.getMap().get(i).setText("" + (value / 3600));
                                    } else if ((value / 60) > 0) {
                                        if (getPackageName().equals("com.huaxunlong.yanxin") && value == 60 * 10) {
                                            String prompt = getString(R.string.close_string);
                                            voltAdapter.getMap().get(i).setText(prompt);
                                        } else {
                                            voltAdapter.getMap().get(i).setText("" + (value / 60));
                                        }
                                    } else {
                                        // Below one minute the item shows a fraction of a minute
                                        // with one decimal. For example, 30 seconds becomes 30 /
                                        // 60 = 0.5.
                                        voltAdapter.getMap().get(i).setText(String.format("%.1f", value/60.f));
                                    }
                                    voltAdapter.getMap().get(i).setTextSize(30.f);
                                }
                            }
                            // With no view for the selection the method returns before the send
                            // decision. The interval is then neither sent nor counted.
                            if (view==null){
                                return;
                            }
                            view.setBackgroundResource(R.drawable.tv_set_volt_select_bg);
                            int value = timeList.get(position);
                            String prompt = null;
                            // The selected item uses the full strings: hours from 7200 up, minutes
                            // from 60 to 7199 (so 3600 shows as 60 minutes), and seconds below
                            // that.
                            if ((value / 3600) > 1) {
                                prompt = getString(R.string.volt_hour_time,
                                        (value / 3600));
                            } else if ((value / 60) > 0) {
                                if (getPackageName().equals("com.huaxunlong.yanxin") && value == 60 * 10) {
                                    prompt = getString(R.string.close_string);
                                } else {
                                    prompt = getString(R.string.volt_time, (value / 60));
                                }
                            } else {
                                prompt = getString(R.string.volt_second_time, value);
                            }
                            ((TextView)view).setText(prompt);
                            ((TextView)view).setTextSize(20.f);
                        }
                        // The first selection (count == 0) and re-selecting the current interval
                        // both just increment count, without sending anything. The buddy value is
                        // compared with its parity adjustment undone.
                        if ((buddy.getReportInterval() + buddy.getReportInterval() % 2) == timeList.get(position) || count == 0) {
                            // Example: a stored 179 gives 179 + 179 % 2 = 180. That equals the 180
                            // entry, so re-selecting 3 minutes is only counted.
                            count++;
                        } else {
                            // The package with the four-entry list sends 600 at once and asks for
                            // confirmation for every other value. All other packages ask for
                            // confirmation only for the 30-second entry and send the rest
                            // directly.
                            if (getPackageName().equals("com.huaxunlong.yanxin")) {
                                if (setVoltTime == 60 * 10) {
                                    setReportInterval(isSavingMode);
                                } else {
                                    showSetVoltNoticeDialog(position + 1);
                                }
                            } else {
                                if (setVoltTime == 30 || setVoltTime ==29) {
                                    showSetVoltNoticeDialog(position+1);
                                } else {
                                    setReportInterval(isSavingMode);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Item clicks do nothing; the interval changes only through the selection listener
            // above.
            volt_gallery.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                }
            });

            // The save-volt checkbox is ticked only when the raw stored interval is exactly 600. A
            // parity-adjusted 599 leaves it clear.
            mCkSaveVolt.setChecked(buddy.getReportInterval() == 10 * 60);
            // Opens the shared loading dialog before the config request. response() dismisses it
            // on any reply. When the timeout passed as 60 runs out, the listener only logs and
            // shows a toast.
            ProgressDialogUtils.getInstance().createProgressDialog(this,
                    getString(R.string.wait_string),
                    getString(R.string.getting_deviceinfo_timeout),
                    60,
                    new OnTimeOutListener() {
                        @Override
                        public void onTimeOut(ProgressDialogUtils progressdialog) {
                            TrackerLog.println(TrackerLog.getFileLineMethod(),
                                    "fetch token and deviceinfo timeout!");
                            // This package gets a general network-problem message in every timeout
                            // path of this screen, instead of the specific one.
                            if (getPackageName().equals("com.huaxunlong.yanxin")) {
                                Toast.makeText(progressdialog.getmCurContext(), R.string.yanxin_network_problem,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(progressdialog.getmCurContext(), R.string.get_deviceinfo_timeout,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            // The reply arrives as type 33, is decoded into the Buddy and is repainted through
            // getSettingSuccCallback.
            fetchDeviceInfo();
            // Puts the find and power-off buttons into the command status queue so their state and
            // outcome come back through the PackageStatusManager callbacks.
            refreshCommandController();
        }
    }

    @Override
    protected void onResume() {
        TrackerLog.println(TrackerLog.getFileLineMethod(), "onResume");
        // Repaints from the cached Buddy each time the screen comes back, so values held in the
        // Buddy show without a new request. The no-shutdown switch is not redrawn here.
        getSettingSuccCallback();
        super.onResume();
    }

    /**
     * Sends the interval in setVoltTime with the given saving-mode flag, behind a progress dialog.
     * A reply of type 22 dismisses the dialog and either commits or rolls back. The dialog's own
     * timeout shows a toast and rolls back through saveModifyReportFailCallback.
     */
    public void setReportInterval(final boolean issavingmode) {
        ProgressDialogUtils.getInstance().createProgressDialog(this,
                getString(R.string.notification_string),
                getString(R.string.closing_battery_model), 60,
                new OnTimeOutListener() {
                    @Override
                    public void onTimeOut(ProgressDialogUtils progressdialog) {
                        TrackerLog.println(TrackerLog.getFileLineMethod(),
                                "close_battery_model_timeout!");
                        if (getPackageName().equals("com.huaxunlong.yanxin")) {
                            Toast.makeText(progressdialog.getmCurContext(), R.string.yanxin_network_problem,
                                    Toast.LENGTH_SHORT).show();
                        } else {

                            Toast.makeText(progressdialog.getmCurContext(), R.string.close_battery_model_timeout,
                                    Toast.LENGTH_SHORT).show();
                        }
                        // The rollback puts the gallery back on the stored entry. The selection
                        // that follows counts as unchanged and does not send again.
                        saveModifyReportFailCallback();
                    }
                });
        // The dialog has to exist before the request, because response() dismisses the shared
        // progress dialog whatever the reply is.
        submitReportInterval(issavingmode);
    }

    /**
     * Encodes saving mode into the parity of setVoltTime by moving it one second, then posts it. A
     * value that already has the right parity is sent unchanged. setVoltTime keeps the adjusted
     * value, which saveModifyReportSuccCallback reads back. With no active user or Buddy nothing
     * is sent, and a dialog opened by the caller stays until its timeout.
     */
    public void submitReportInterval(boolean issavemode) {
        UserConnect qq = TorneNexTool.fetchActiveQQ();
        if (qq == null) {
            return;
        }
        Buddy buddy = qq.getActiveBuddy();
        if (buddy == null) {
            return;
        }

        TrackerLog.println(TrackerLog.getFileLineMethod(), "interval:" + setVoltTime);
        // the parity of the interval carries the saving-mode flag
        if (getPackageName().equals("com.tornenex.locator")||getPackageName().equals("com.tornenex.d7tracker")) {
            // Inverted packages, where odd means on: 60 with the flag on becomes 59, and 59 with
            // the flag off becomes 60.
            if (issavemode && setVoltTime % 2 == 0) {
                setVoltTime -= 1;
            } else if (!issavemode && setVoltTime % 2 == 1) {
                setVoltTime += 1;
            }
        } else {
            // Default packages, where even means on: 60 with the flag off becomes 59, and 59 with
            // the flag on becomes 60.
            if (!issavemode && setVoltTime % 2 == 0) {
                setVoltTime -= 1;
            } else if (issavemode && setVoltTime % 2 == 1) {
                setVoltTime += 1;
            }
        }
        TrackerLog.println(TrackerLog.getFileLineMethod(), "interval:" + setVoltTime);
        // The reply comes back to response() as type 22.
        HttpsComposer.SetLocateInterval(this,this, setVoltTime);
    }

    /**
     * Asks the user to confirm an interval change. OK sends through setReportInterval with the
     * current saving-mode flag. Cancel puts the gallery back on the stored interval's entry, and
     * the selection callback treats that entry as unchanged.
     */
    private void showSetVoltNoticeDialog(final int position) {
        Buddy buddy = TorneNexTool.getActiveBuddy();
        if (buddy == null) {
            return;
        }
        String text = null;
        if (getPackageName().equals("com.huaxunlong.yanxin")) {
            // For this package the text depends on whether the stored interval is exactly 600, the
            // value labelled as close. Every other package gets one notice naming the device type.
            if (buddy.getReportInterval() == 60*10) {
                text = getString(R.string.yanxin_close_interval_notice);
            } else {
                text = getString(R.string.yanxin_interval_notice);
            }
        } else {
            text = getString(R.string.set_volt_notice,getString(R.string.device_type));
        }
        // The dialog comes from NoticeDialog.getInstance, and each button dismisses it after
        // acting.
        final NoticeDialog dialog = NoticeDialog.getInstance(this);
        dialog.setTitleText(getString(R.string.notification_string))
                .setText1(text)
                .setButtonLeftText(
                        TorneNexTool.getStringFromR(this, R.string.ok_string))
                .setButtonLeftClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads isSavingMode when the button is pressed, not when the dialog was
                        // built.
                        setReportInterval(isSavingMode);
                        dialog.dismiss();
                    }
                })
                .setButtonRightText(
                        TorneNexTool.getStringFromR(this, R.string.cancel_string))
                .setButtonRightClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Re-selecting the stored entry lets the selection callback count it
                        // without sending.
                        volt_gallery.setSelection(getVoltTimeIndex());
                        dialog.dismiss();
                    }
                });
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is the screen width minus 80 dp converted to pixels. The height wraps the
        // content.
        lp.width = (getResources().getDisplayMetrics().widthPixels - Utils.dip2px(
                this, 80)); // 宽度
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * Requests the device configuration only when an active user and Buddy exist. The answer
     * arrives in response() as type 33 and is matched to a Buddy through the IN index in the
     * reply.
     */
    public void fetchDeviceInfo() {
        UserConnect qq = TorneNexTool.fetchActiveQQ();
        if (qq == null) {
            return;
        }
        Buddy buddy = qq.getActiveBuddy();
        if (buddy == null) {
            return;
        }
        // The reply is handled under httpType 33 in response().
        HttpsComposer.GetDeviceConfig(this, this);
    }

    /**
     * Registers both remote-control buttons, with this activity as callback, through
     * NeedRefreshCommandController for the active Buddy's imei. Outcomes then arrive in the
     * PackageStatusManager methods below. Nothing is registered without an active Buddy.
     */
    private void refreshCommandController() {
        Buddy buddy = UserConnectList.getInstance().GetActivedBuddy();
        if (buddy != null) {
            // 刷新findWatch的状态
            IOPackageStatusManagerQueue.getInstance(this).NeedRefreshCommandController(
                    buddy.imei, findWatchBtn, this);

            // 刷新关机按钮的状态
            IOPackageStatusManagerQueue.getInstance(this).NeedRefreshCommandController(
                    buddy.imei, powerOffWatchBtn, this);
        }
    }

    // 指令响应情况回调
    @Override
    public void PackageStatusManagerFailed(PackageStatusManager man) {
        // Reports a failed command only when it belongs to the active Buddy's imei. The button is
        // identified by comparing its tag with the two button tags, and a manager whose button has
        // no tag is ignored. The button text is not reset here.
        if (man == null) {
            return;
        }
        Buddy buddy = UserConnectList.getInstance().GetActivedBuddy();
        if (buddy == null) {
            // TODO:界面错误处理
            return;
        }
        if (man.imei.equals(buddy.imei)) {
            if (man.btnParentController.getTag() == null) {
                return;
            }
            // A tag that matches neither button produces no toast.
            if (man.btnParentController.getTag() == powerOffWatchBtn.getTag()) {
                Toast.makeText(
                        FunctionSettingActivity.this,
                        getString(R.string.function_failed_formate,
                                getString(R.string.remote_control_poweroff_watch)),
                        Toast.LENGTH_SHORT).show();

            } else if (man.btnParentController.getTag() == findWatchBtn.getTag()) {
                Toast.makeText(
                        FunctionSettingActivity.this,
                        getString(R.string.function_failed_formate,
                                getString(R.string.watch_find, getString(R.string.device_type))),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void PackageStatusManagerFinish(PackageStatusManager man) {
        // On completion for the active Buddy, restores the idle label of the button that sent the
        // command. Managers for other devices are left untouched.
        if (man == null) {
            return;
        }
        Buddy buddy = UserConnectList.getInstance().GetActivedBuddy();
        if (buddy == null) {
            // TODO:界面错误处理
            return;
        }
        if (man.imei.equals(buddy.imei)) {
            if (man.btnParentController.getTag() == null) {
                return;
            }
            if (man.btnParentController.getTag() == powerOffWatchBtn.getTag()) {
                powerOffWatchBtn.setText(R.string.remote_control_poweroff_watch);

            } else if (man.btnParentController.getTag() == findWatchBtn.getTag()) {
                findWatchBtn.setText(getString(R.string.watch_find, getString(R.string.device_type)));
            }
            // The manager is removed from the queue by its sequence only after the label is
            // restored, and only for the active device.
            IOPackageStatusManagerQueue.getInstance(this).clearManager(man.sequence);
        }
    }

    @Override
    public void PackageStatusManagerOffline(PackageStatusManager man) {
        // Shows the offline notice with the active Buddy's nickname, only when the command was for
        // that device.
        if (man == null) {
            return;
        }
        Buddy buddy = UserConnectList.getInstance().GetActivedBuddy();
        if (buddy == null) {
            // TODO:界面错误处理
            return;
        }
        if (man.imei.equals(buddy.imei)) {
            Toast.makeText(
                    FunctionSettingActivity.this,
                    getString(R.string.offline_prompt,
                            buddy.getNickName()),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void PackageStatusManagerNormal(PackageStatusManager man) {
    }

    @Override
    public void PackageStatusManagerTimeout(PackageStatusManager man) {
        // Unlike the other callbacks, this finds the Buddy by the manager's imei within the active
        // user. A timeout for a device that is not active is still reported, with that device's
        // nickname in front. The matching button label is reset first.
        if (man == null) {
            return;
        }
        UserConnect activedUser = UserConnectList.getInstance().activedUser;
        if (activedUser == null) {
            return;
        }
        // Without a Buddy for this imei, or without a tag on the button, nothing is shown.
        Buddy buddy = activedUser.getBuddyWithID(man.imei);
        if (buddy == null) {
            return;
        }
        if (man.btnParentController.getTag() == null) {
            return;
        }

        String prompt = "";
        // If the tag matches neither button, the prompt stays empty and the toast shows no text.
        if (man.btnParentController.getTag() == powerOffWatchBtn.getTag()) {
            powerOffWatchBtn.setText(R.string.remote_control_poweroff_watch);
            prompt = buddy.getNickName()
                    + getString(R.string.function_timeout_formate,
                    getString(R.string.remote_control_poweroff_watch));


        } else if (man.btnParentController.getTag() == findWatchBtn.getTag()) {
            findWatchBtn.setText(getString(R.string.watch_find, getString(R.string.device_type)));
            prompt = buddy.getNickName()
                    + getString(R.string.function_timeout_formate,
                    getString(R.string.watch_find, getString(R.string.device_type)));
        }

        Toast.makeText(FunctionSettingActivity.this,
                prompt,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // Nearly every action first checks isAdmin and otherwise shows the not-admin toast. The
        // back button, the find and power-off buttons and the three control buttons skip that
        // check, and so does the watch-number row for the listed packages.
        if (v == mBtnBack) {
            finish();
            // Uses the same exit animation as the hardware back key in onKeyDown.
            overridePendingTransition(0, R.anim.activity_bottom_out);
        } else if (v == rl_telecontrol) {
            if (isAdmin()) {
                if (ll_telecontrol.isShown()) {
                    ll_telecontrol.setVisibility(View.GONE);
                    iv_telecontrol_expand.setImageResource(R.drawable.next);
                } else {
                    ll_telecontrol.setVisibility(View.VISIBLE);
                    iv_telecontrol_expand.setImageResource(R.drawable.next_down);
                }
            } else {
                showToast();
            }
        } else if (v == findWatchBtn) {
            Buddy buddy = UserConnectList.getInstance().GetActivedBuddy();
            if (buddy != null) {
                String[] titlearray = new String[2];
                titlearray[0] = getString(R.string.remote_control_finding);
                titlearray[1] = getString(R.string.remote_control_found);
                // Sends command byte 12 with argument 0 to the device with this imei. The two
                // title strings, the button and this callback go along with it, and the result
                // returns through the PackageStatusManager methods. Without an active Buddy
                // nothing is sent.
                IOService.getInstance(FunctionSettingActivity.this).sendCommandPackage(buddy.imei,
                         (byte) 12,
                        (byte) 0, findWatchBtn,
                        titlearray,
                        this);
            }
        } else if (v == powerOffWatchBtn) {
            Buddy buddy = UserConnectList.getInstance().GetActivedBuddy();
            if (buddy != null) {
                String[] titlearray = new String[2];
                titlearray[0] = getString(R.string.remote_control_powering_off);
                titlearray[1] = getString(R.string.remote_control_powered_off);
                // Same path as find, with command byte 13 and the power-off titles.
                IOService.getInstance(FunctionSettingActivity.this).sendCommandPackage(buddy.imei,
                        (byte) 13,
                        (byte) 0, powerOffWatchBtn,
                        titlearray,
                        this);
            }
        }else if (v == mRlFunctionSaveVolt) {
            if (isAdmin()) {
                if (ll_gallery.isShown()) {
                    ll_gallery.setVisibility(View.GONE);
                    iv_interval.setImageResource(R.drawable.next);
                } else {
                    ll_gallery.setVisibility(View.VISIBLE);
                    iv_interval.setImageResource(R.drawable.next_down);
                }
            } else {
                showToast();
            }
        } else if (v == rl_watch_number) {
            // These packages open the phone-number screen for any user, with numberchange set to
            // true.
            if (getPackageName().equals("com.tornenex.PublicVersionTracker")
                    || getPackageName().equals("com.genius.tracker")
                    || getPackageName().equals("com.tornenex.defaulttracker"
                    )
                    || getPackageName().equals("com.zranger.tracker")
                    || getPackageName().equals("com.tornenex.c01tracker")
                    || getPackageName().equals("com.yimi.tracker")) {
                Intent intent = new Intent(this, BuddyPhoneActivity.class);
                intent.putExtra("numberchange", true);
                startActivity(intent);
            } else {
                // Every other package needs admin rights for the same screen.
                if (isAdmin()) {
                    Intent intent = new Intent(this, BuddyPhoneActivity.class);
                    intent.putExtra("numberchange", true);
                    startActivity(intent);
                } else {
                    showToast();
                }
            }

        } else if (v == rl_class_disable) {
            if (isAdmin()) {
                Intent intent = new Intent(this, ClassDisableActivity.class);
                TrackerLog.println(TrackerLog.getFileLineMethod(), "Function classDisable="+classDisable);
                // Passes the open state that getSettingSuccCallback derived from the Buddy. An
                // empty value or one with a "00" prefix gives false.
                intent.putExtra("isOpen", classDisable);
                startActivity(intent);
            } else {
                showToast();
            }
        } else if (v == rl_clock) {
            if (isAdmin()) {
                Intent intent = new Intent();
                intent.setClass(this, AlarmActivity.class);
                // alarmDisable is true when the alarm string is open, despite the field name. On
                // the package that uses listen mode it is never set from the Buddy.
                intent.putExtra("isOpen", alarmDisable);
                startActivity(intent);
            } else {
                showToast();
            }
        } else if (v == rl_timing) {
            if (isAdmin()) {
                Intent intent = new Intent(this, TimeOnOffActivity.class);
                // powerDisable is true when timed power-off is open, that is any value other than
                // empty or "ff:ff ff:ff".
                intent.putExtra("isOpen", powerDisable);
                startActivity(intent);
            } else {
                showToast();
            }
        } else if (v == mCbNoShutDown) {
            if (isAdmin()) {
                // The switch image does not change on click. It changes only after the server
                // confirms, in setDisablePowerOffSuccCallback.
                setShutDown();
            } else {
                showToast();
            }
        } else if (v == mCbWatchOff) {
            if (isAdmin()) {
                setWatchOff();
            } else {
                showToast();
            }

        } else if (v == rl_volume_setting) {
            if (isAdmin()) {
                Intent intent = new Intent(this, VolumeSettingActivity.class);
                startActivity(intent);
            } else {
                showToast();
            }
        } else if (v == mCbShieldFriendship) {
            if (isAdmin()) {
                setShieldFriendship();
            } else {
                showToast();
            }
        } else if (v == cb_listen_mode) {
            if (isAdmin()) {
                // By the time onClick runs, the CheckBox has already toggled itself, so isChecked
                // is the requested state. Checked sends "01 00:00" and unchecked sends "00 00:00".
                // A failure in response() flips the box back.
                if (cb_listen_mode.isChecked()) {
                    submitAlarm("01 00:00");
                } else {
                    submitAlarm("00 00:00");
                }

            } else {
                showToast();
            }
        } else if (v == mCbSavingMode) {
            if (isAdmin()) {
                // The opposite of the flag is requested; saveModifyReportSuccCallback sets the
                // flag from the parity of the interval that was sent.
                setSavingMode(!isSavingMode);
            } else {
                showToast();
            }

        } else if (v == rl_yanxin_control_top) {
            if (isAdmin()) {
                if (ll_yanxin_control_bottom.isShown()) {
                    ll_yanxin_control_bottom.setVisibility(View.GONE);
                    iv_yanxin_control_expand.setImageResource(R.drawable.next);
                } else {
                    ll_yanxin_control_bottom.setVisibility(View.VISIBLE);
                    iv_yanxin_control_expand.setImageResource(R.drawable.next_down);
                }
            } else {
                showToast();
            }
        } else if (v == yanxin_control_btn1) {
            // The three control buttons reuse the alarm-clock request with fixed strings. Their
            // replies also come back as type 24, where the package tested there gets a toast only.
            SubmitYanxinControlCommand("01 00:00");
        } else if (v == yanxin_control_btn2) {
            SubmitYanxinControlCommand("02 00:00");
        } else if (v == yanxin_control_btn3) {
            SubmitYanxinControlCommand("03 00:00");
        }
    }

    /**
     * Sends a control string through SetAlarmClock behind a progress dialog. On timeout it shows a
     * toast and also rolls the interval gallery back via saveModifyReportFailCallback. No checkbox
     * is touched.
     */
    public void SubmitYanxinControlCommand(final String command) {
        ProgressDialogUtils.getInstance().createProgressDialog(this,
                getString(R.string.notification_string),
                getString(R.string.yanxin_setting_control), 60,
                new OnTimeOutListener() {
                    @Override
                    public void onTimeOut(ProgressDialogUtils progressdialog) {
                        TrackerLog.println(TrackerLog.getFileLineMethod(),
                                "close_battery_model_timeout!");
                        if (getPackageName().equals("com.huaxunlong.yanxin")) {
                            Toast.makeText(progressdialog.getmCurContext(), R.string.yanxin_network_problem,
                                    Toast.LENGTH_SHORT).show();
                        } else {

                            Toast.makeText(progressdialog.getmCurContext(), R.string.yanxin_set_control_timeout,
                                    Toast.LENGTH_SHORT).show();
                        }
                        // The rollback only restores setVoltTime and the gallery from the Buddy,
                        // so it leaves the interval state as it was.
                        saveModifyReportFailCallback();
                    }
                });
        HttpsComposer.SetAlarmClock(this, this, command);
    }

    /**
     * Requests the given saving-mode state by re-sending the current setVoltTime with its parity
     * changed, and the reply is handled as an interval change (type 22). Example on a default
     * package: a stored 59 with the flag requested on becomes 60. On success the even value turns
     * the switch on.
     */
    public void setSavingMode (final boolean issavemode) {
        String settingString = null;
        if (issavemode) {
            settingString = getString(R.string.opening_gps_first);
        } else {
            settingString = getString(R.string.closing_gps_first);
        }
        // Both texts follow the requested state, not the current one.
        final String timeOutString = issavemode?getString(R.string.open_gps_first_timeout):getString(R.string.close_gps_first_timeout);
        ProgressDialogUtils.getInstance().createProgressDialog(this,
                getString(R.string.notification_string),
                settingString, 60,
                new OnTimeOutListener() {
                    @Override
                    public void onTimeOut(ProgressDialogUtils progressdialog) {
                        TrackerLog.println(TrackerLog.getFileLineMethod(),
                                "close_battery_model_timeout!");
                        Toast.makeText(progressdialog.getmCurContext(), timeOutString,
                                Toast.LENGTH_SHORT).show();
                        saveModifyReportFailCallback();
                    }
                });
        // Sends the current setVoltTime without going through the gallery, so the interval itself
        // stays the same apart from the one-second parity shift.
        submitReportInterval(issavemode);
    }

    /**
     * Asks the server to flip the no-shutdown flag. The progress text and the timeout message are
     * picked from the current state. The cached flag changes only in
     * setDisablePowerOffSuccCallback, so the timeout only shows a toast. It needs a valid active
     * user and a Buddy, otherwise nothing happens.
     */
    private void setShutDown() {
        UserConnect qqConnect = UserConnectList.getInstance().activedUser;
        if (qqConnect != null && qqConnect.isValid()) {
            Buddy buddy = qqConnect.getActiveBuddy();
            if (buddy != null) {
                String setString = null;
                if (buddy.isDisablePowerOff()) {
                    setString = getString(R.string.setting_disable_poweroff);
                } else {
                    setString = getString(R.string.setting_no_close);
                }
                int timeoutStr;
                if (buddy.isDisablePowerOff()) {
                    timeoutStr = R.string.set_disable_poweroff_timeout;
                } else {
                    timeoutStr = R.string.set_no_close_timeout;
                }
                // Copied into a final local so the anonymous timeout listener can read it.
                final int settingTimeout = timeoutStr;
                ProgressDialogUtils.getInstance().createProgressDialog(this,
                        TorneNexTool.getStringFromR(
                                FunctionSettingActivity.this, R.string.wait_string),
                        setString, 30,
                        new OnTimeOutListener() {

                            @Override
                            public void onTimeOut(ProgressDialogUtils progressdialog) {
                                TrackerLog.println(TrackerLog.getFileLineMethod(),
                                        "set disable power off timeout!");
                                Toast.makeText(progressdialog.getmCurContext(), getString(settingTimeout),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                // Sends 0 when no-shutdown is currently on and 1 when it is off. The reply returns
                // as type 43.
                HttpsComposer.SetForbidShutdown(this, this, buddy.isDisablePowerOff()?0:1);
            }
        }
    }

    /**
     * Flips watch-off through the combined volume request. Media volume, calling volume, calter
     * and malter are read from the Buddy and passed along with the new flag. The reply returns as
     * type 47, and the cache changes only in setWatchOffSuccCallback.
     */
    private void setWatchOff() {
        UserConnect qqConnect = UserConnectList.getInstance().activedUser;
        if (qqConnect != null && qqConnect.isValid()) {
            Buddy buddy = qqConnect.getActiveBuddy();
            if (buddy != null) {
                String setString = null;
                if (buddy.getWatchOff() == 1) {
                    setString = getString(R.string.closing_watch_off);
                } else {
                    setString = getString(R.string.opening_watch_off);
                }
                int timeoutStr;
                if (buddy.getWatchOff() == 1) {
                    timeoutStr = R.string.close_watch_off_timeout;
                } else {
                    timeoutStr = R.string.open_watch_off_timeout;
                }
                final int settingTimeout = timeoutStr;
                ProgressDialogUtils.getInstance().createProgressDialog(this,
                        TorneNexTool.getStringFromR(
                                FunctionSettingActivity.this, R.string.wait_string),
                        setString, 30,
                        new OnTimeOutListener() {

                            @Override
                            public void onTimeOut(ProgressDialogUtils progressdialog) {
                                TrackerLog.println(TrackerLog.getFileLineMethod(),
                                        "set disable power off timeout!");
                                Toast.makeText(progressdialog.getmCurContext(), getString(settingTimeout),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });

                // The new flag is 0 when the current value is 1, and 1 for any other value.
                int isDisableWatchOff = buddy.getWatchOff() == 1 ? 0 : 1;
                int mediaVolume = buddy.getMediaVolume();
                int callVolumn = buddy.getCallingVolume();
                int calter = buddy.getCalter();
                int malter = buddy.getMalter();
                HttpsComposer.SetVolumeAndWatchOff(this, this, isDisableWatchOff,
                        mediaVolume, callVolumn, calter, malter);
            }
        }
    }

    /**
     * Sends the opposite of the cached shield-friendship value. Because 1 means the switch is off
     * on this screen, the progress text says opening when the value is 1. The reply returns as
     * type 52.
     */
    private void setShieldFriendship() {
        UserConnect qqConnect = UserConnectList.getInstance().activedUser;
        if (qqConnect != null && qqConnect.isValid()) {
            final Buddy buddy = qqConnect.getActiveBuddy();
            if (buddy != null) {
                String settingShieldFriendship = null;
                if (buddy.getShieldFriendship() == 1) {
                    settingShieldFriendship = getString(R.string.opening_shield_friendship);
                } else {
                    settingShieldFriendship = getString(R.string.closing_shield_friendship);
                }
                // Picked before the request, from the same current value, so the timeout message
                // matches the direction being requested.
                int settingTimeout = buddy.getShieldFriendship() == 1 ? R.string.open_shield_friendship_timeout
                        : R.string.close_shield_friendship_timeout;
                ProgressDialogUtils.getInstance().createProgressDialog(this,
                        TorneNexTool.getStringFromR(
                                FunctionSettingActivity.this, R.string.wait_string),
                        settingShieldFriendship, 30,
                        new OnTimeOutListener() {

                            @Override
                            public void onTimeOut(ProgressDialogUtils progressdialog) {
                                Toast.makeText(progressdialog.getmCurContext(), getString(settingTimeout),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                // 0 when the current value is 1, otherwise 1. This is the value
                // setShieldFriendCallback later writes into the Buddy.
                int isShieldFriend = 1;
                if (buddy.getShieldFriendship() == 1) {
                    isShieldFriend = 0;
                } else {
                    isShieldFriend = 1;
                }
                HttpsComposer.SetShieldFriendship(this, this, isShieldFriend);
            }
        }
    }

    /**
     * Sends an alarm string for listen mode. "00 00:00" is the off request and picks the closing
     * texts; any other string picks the opening texts. Nothing is sent without an active user and
     * Buddy.
     */
    public void submitAlarm(final String alarmtime) {
        UserConnect qq = TorneNexTool.fetchActiveQQ();
        if (qq == null) {
            return;
        }
        Buddy buddy = qq.getActiveBuddy();
        if (buddy == null) {
            return;
        }
        // The timeout only shows a toast. The checkbox keeps the state the user clicked to.
        ProgressDialogUtils.getInstance().createProgressDialog(this,
                getString(R.string.notification_string),
                alarmtime.equals("00 00:00")?getString(R.string.closing_monitor_mode):getString(R.string.opening_monitor_mode), 60,
                new OnTimeOutListener() {
                    @Override
                    public void onTimeOut(ProgressDialogUtils progressdialog) {
                        Toast.makeText(progressdialog.getmCurContext(), alarmtime.equals("00 00:00")?getString(R.string.close_monitor_mode_timeout):getString(R.string.open_monitor_mode_timeout),
                                Toast.LENGTH_SHORT).show();
                    }
                });
        HttpsComposer.SetAlarmClock(this, this, alarmtime);
    }

    /**
     * Records the confirmed state in the Buddy from the checkbox, which still shows the requested
     * state. getSettingSuccCallback then reads it back the same way: a "01" prefix is on and "00"
     * is off.
     */
    private void setAlarmSuccCallback() {
        Buddy buddy = TorneNexTool.getActiveBuddy();
        if (buddy != null) {
            if(cb_listen_mode.isChecked()) {
                buddy.setAlarmTime("01 00:00");
            } else {
                buddy.setAlarmTime("00 00:00");
            }
        }
    }

    /**
     * Interval in seconds being edited. It is set from the stored Buddy value, from a gallery
     * pick, or by the parity adjustment before sending. Only saveModifyReportSuccCallback copies
     * it into the Buddy.
     */
    private int setVoltTime = 0;
    /**
     * Number of gallery selections that were not sent. It is only ever incremented, so the "first
     * selection" skip while it is 0 applies once per activity instance.
     */
    private int count = 0;

    /**
     * Sends setVoltTime as it is, without the parity adjustment of the boolean overload, behind
     * its own progress dialog. The dialog's timeout rolls back.
     */
    public void submitReportInterval() {
        UserConnect qq = TorneNexTool.fetchActiveQQ();
        if (qq == null) {
            return;
        }
        Buddy buddy = qq.getActiveBuddy();
        if (buddy == null) {
            return;
        }
        ProgressDialogUtils.getInstance().createProgressDialog(this,
                getString(R.string.wait_string),
                getString(R.string.closing_battery_model), 60,
                new OnTimeOutListener() {
                    @Override
                    public void onTimeOut(ProgressDialogUtils progressdialog) {
                        TrackerLog.println(TrackerLog.getFileLineMethod(),
                                "close_battery_model_timeout!");
                        Toast.makeText(progressdialog.getmCurContext(),
                                R.string.close_battery_model_timeout, Toast.LENGTH_SHORT).show();
                        saveModifyReportFailCallback();
                    }
                });
        // The reply is handled as type 22, the same as an adjusted interval.
        HttpsComposer.SetLocateInterval(this,this, setVoltTime);
    }

    /**
     * True only when an active user with an active Buddy exists and that Buddy reports admin. Any
     * missing piece counts as not admin.
     */
    private boolean isAdmin() {
        UserConnect user = UserConnectList.getInstance().activedUser;
        if (user != null) {
            Buddy buddy = user.getActiveBuddy();
            if (buddy != null) {
                if (buddy.isAdmin()) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * The single message used for every action a non-admin tries.
     */
    private void showToast() {
        Toast.makeText(FunctionSettingActivity.this,
                TorneNexTool.getStringFromR(this, R.string.not_admin), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles back here so it uses the same exit animation as the on-screen back button. Other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_bottom_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    // httpState: 0 normal, 1 failed, 2 timeout
    @Override
    public void response(int httpType, int httpState, int errorCode, Object object) {
        // Every reply closes the shared progress dialog first, whatever its type, and is then
        // routed by httpType. Most cases follow one shape: state 1 or 2 shows a failure or timeout
        // toast, and state 0 with a JSON object checks a result field for 0 before calling the
        // matching success helper. A JSONException is only printed and leaves the screen as it
        // was.
        ProgressDialogUtils.getInstance().dismissProgressDialog();
        TrackerLog.i(TAG, "httpType=" + httpType
                + "   ," + "errorCode=" + errorCode + "  "
                + ",httpsState=" + httpState + "  ,object=" + object);

        switch (httpType) {
            case 22: // set locate interval
                // Every failure path for the interval goes through saveModifyReportFailCallback,
                // which restores setVoltTime and the gallery from the Buddy.
                if (httpState == 1) {
                        Toast.makeText(FunctionSettingActivity.this,
                                getString(R.string.close_battery_model_fail)
                                        + errorCode, Toast.LENGTH_SHORT).show();
                        saveModifyReportFailCallback();
                } else if (httpState == 2) {
                    if (getPackageName().equals("com.huaxunlong.yanxin")) {
                        Toast.makeText(FunctionSettingActivity.this, R.string.yanxin_network_problem,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FunctionSettingActivity.this,
                                R.string.close_battery_model_timeout, Toast.LENGTH_SHORT).show();
                    }
                    saveModifyReportFailCallback();
                } else if (httpState == 0 && object instanceof JSONObject) {
                    JSONObject json = (JSONObject) object;
                    try {
                        // si equal to 0 means success. Any other value rolls back and shows the
                        // failure text.
                        if (json.getInt("si") == 0) {
                            saveModifyReportSuccCallback();
                        } else {
                            saveModifyReportFailCallback();
                            Toast.makeText(FunctionSettingActivity.this,
                                    R.string.close_battery_model_fail,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 33: // get device config
                // Config failures only show a toast. The screen keeps whatever
                // getSettingSuccCallback last drew from the cache.
                if (httpState == 1) {
                    Toast.makeText(FunctionSettingActivity.this,
                            R.string.get_deviceinfo_failed, Toast.LENGTH_SHORT).show();

                } else if (httpState == 2) {
                    if (getPackageName().equals("com.huaxunlong.yanxin")) {
                        Toast.makeText(FunctionSettingActivity.this,
                                R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FunctionSettingActivity.this,
                                R.string.get_deviceinfo_timeout, Toast.LENGTH_SHORT).show();
                    }
                } else if (httpState == 0
                        && object.getClass().equals(JSONObject.class)) {
                    // The state-0 test here checks the exact class instead of instanceof, so only
                    // a plain JSONObject is decoded.
                    JSONObject jsonObject = (JSONObject) object;
                    try {
                        // The reply names its Buddy by the index IN. Settings are decoded into
                        // that Buddy, and the screen is then repainted from the active Buddy.
                        int buddyindex = jsonObject.getInt("IN");
                        UserConnect qq = TorneNexTool.fetchActiveQQ();
                        if (qq != null) {
                            Buddy buddy = qq.getBuddyWithIndex(buddyindex);
                            if (buddy != null) {
                                buddy.decomposeSettingJson(this, jsonObject);
                                getSettingSuccCallback();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;

            case 43: // set forbid shutdown
                // Needs a valid active user and a Buddy. Otherwise the reply is dropped after the
                // dialog has been closed.
                UserConnect qqConnect = UserConnectList.getInstance().activedUser;
                if (qqConnect == null || !qqConnect.isValid()) {
                    break;
                }
                Buddy buddy = qqConnect.getActiveBuddy();
                if (buddy == null) {
                    break;
                }
                // Texts are chosen from the cached flag, which still holds the state from before
                // the request. The flag itself flips only when pk is 0.
                int failStr;
                int timeoutStr;
                if (buddy.isDisablePowerOff()) {
                    failStr = R.string.set_disable_poweroff_failed;
                    timeoutStr = R.string.set_disable_poweroff_timeout;
                } else {
                    failStr = R.string.set_no_close_failed;
                    timeoutStr = R.string.set_no_close_timeout;
                }
                if (httpState == 1) {
                    Toast.makeText(FunctionSettingActivity.this, failStr,
                            Toast.LENGTH_SHORT).show();
                } else if (httpState == 2) {
                    Toast.makeText(FunctionSettingActivity.this, timeoutStr,
                            Toast.LENGTH_SHORT).show();
                } else if (httpState == 0 && object instanceof JSONObject) {
                    JSONObject json = (JSONObject) object;
                    try {
                        // pk equal to 0 confirms. Any other value keeps the cached flag and shows
                        // the failure text.
                        if (json.getInt("pk") == 0) {
                            setDisablePowerOffSuccCallback();
                        } else {
                            Toast.makeText(FunctionSettingActivity.this, failStr,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case 47: // set volume and watch off

                Buddy mBuddy = TorneNexTool.getActiveBuddy();
                if (mBuddy == null) {
                    break;
                }
                // Same pattern for watch-off: the texts come from the current value, and spro
                // equal to 0 flips it.
                int wStr;
                int tStr;
                if (mBuddy.getWatchOff() == 1) {
                    wStr = R.string.close_watch_off_fail;
                    tStr = R.string.close_watch_off_timeout;
                } else {
                    wStr = R.string.open_watch_off_fail;
                    tStr = R.string.open_watch_off_timeout;
                }
                if (httpState == 1) {
                    Toast.makeText(FunctionSettingActivity.this, wStr,
                            Toast.LENGTH_SHORT).show();
                } else if (httpState == 2) {
                    Toast.makeText(FunctionSettingActivity.this, tStr,
                            Toast.LENGTH_SHORT).show();
                } else if (httpState == 0 && object instanceof JSONObject) {
                    JSONObject json = (JSONObject) object;
                    try {
                        // Any non-zero spro leaves the cached value and the switch as they were.
                        if (json.getInt("spro") == 0) {
                            setWatchOffSuccCallback();
                        } else {
                            Toast.makeText(FunctionSettingActivity.this, wStr,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case 52: // set shield friendship

                Buddy myBuddy = TorneNexTool.getActiveBuddy();
                if (myBuddy == null) {
                    break;
                }

                // The texts come from the current value, where 1 means the switch is off and the
                // request was to open it. sdf equal to 0 confirms the swap.
                int failStrId;
                int timeoutStrId;
                if (myBuddy.getShieldFriendship() == 1) {
                    failStrId = R.string.open_shield_friendship_failed;
                    timeoutStrId = R.string.open_shield_friendship_timeout;
                } else {
                    failStrId = R.string.close_shield_friendship_failed;
                    timeoutStrId = R.string.close_shield_friendship_timeout;
                }
                if (httpState == 1) {
                    Toast.makeText(FunctionSettingActivity.this, failStrId,
                            Toast.LENGTH_SHORT).show();
                } else if (httpState == 2) {
                    Toast.makeText(FunctionSettingActivity.this, timeoutStrId,
                            Toast.LENGTH_SHORT).show();
                } else if (httpState == 0 && object instanceof JSONObject) {
                    JSONObject json = (JSONObject) object;
                    try {
                        // Only a zero sdf reaches setShieldFriendCallback. Every other value shows
                        // the failure text for the requested direction.
                        if (json.getInt("sdf") == 0) {
                            setShieldFriendCallback();
                        } else {
                            Toast.makeText(FunctionSettingActivity.this, failStrId,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case 24: // set alarm clock
                // For the listen-mode checkbox, failure and timeout undo the toggle the click
                // already made: a checked box is cleared and an unchecked box is checked again.
                // The package using the control buttons gets a toast only.
                if (httpState == 1) {
                    if (getPackageName().equals("com.huaxunlong.yanxin")) {
                        Toast.makeText(FunctionSettingActivity.this,
                                R.string.yanxin_set_control_failed,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (cb_listen_mode.isChecked()) {
                            cb_listen_mode.setChecked(false);
                            Toast.makeText(FunctionSettingActivity.this,
                                    R.string.open_monitor_mode_failed,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            cb_listen_mode.setChecked(true);
                            Toast.makeText(FunctionSettingActivity.this,
                                    R.string.close_monitor_mode_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (httpState == 2) {
                    // On timeout the same revert happens as for failure, and the toast uses the
                    // opening or closing text for the attempted direction.
                    if (getPackageName().equals("com.huaxunlong.yanxin")) {
                        Toast.makeText(FunctionSettingActivity.this,
                                R.string.yanxin_set_control_timeout, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (cb_listen_mode.isChecked()) {
                            cb_listen_mode.setChecked(false);
                            Toast.makeText(FunctionSettingActivity.this,
                                    R.string.opening_monitor_mode, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            cb_listen_mode.setChecked(true);
                            Toast.makeText(FunctionSettingActivity.this,
                                    R.string.closing_monitor_mode, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } else if (httpState == 0 && object instanceof JSONObject) {
                    JSONObject json = (JSONObject) object;
                    try {
                        // sat equal to 0 confirms the request. Only then is the checkbox state
                        // written to the Buddy.
                        if (json.getInt("sat") == 0) {
                            if (getPackageName().equals("com.huaxunlong.yanxin")) {
                                Toast.makeText(FunctionSettingActivity.this,
                                        R.string.yanxin_settting_succ, Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                // The Buddy's alarm string is updated only on this path. Failures
                                // leave it as it was, so onResume repaints the old state.
                                setAlarmSuccCallback();

                            }
                        } else {
                            if (getPackageName().equals("com.huaxunlong.yanxin")) {
                                Toast.makeText(FunctionSettingActivity.this,
                                        R.string.yanxin_set_control_failed,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                if (cb_listen_mode.isChecked()) {
                                    cb_listen_mode.setChecked(false);
                                    Toast.makeText(FunctionSettingActivity.this,
                                            R.string.open_monitor_mode_failed,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    cb_listen_mode.setChecked(true);
                                    Toast.makeText(FunctionSettingActivity.this,
                                            R.string.close_monitor_mode_failed,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

        }
    }
}
