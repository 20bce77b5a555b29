/*
 * Shows the active buddy's profile (avatar, nickname, sex, height, weight, IMEI, role label and
 * version) and lets an admin user change it through server requests. onCreate picks a layout and
 * may ask for the phonebook. initView wires the clicks and requests the buddy's info, and most
 * rows are filled only once a reply reaches response(). response() dismisses the shared progress
 * dialog, updates the Buddy objects held by UserConnectList and calls loadData to repaint. Edits
 * make the same round trip: a click checks isAdmin, a dialog or picker collects the value, a
 * setter opens a progress dialog and sends the request, and the matching response branch applies
 * the change. Pending values wait in newAvatar, modifyNickname and babyData between request and
 * reply, so they must be set before the request goes out.
 */
package com.tornenex.tracker;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.model.BuddyRole;
import com.tornenex.tracker.model.MyContactItem;
import com.tornenex.tracker.utils.DrawCircular;
import com.tornenex.tracker.utils.ImageHelper;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.ProgressDialogUtils;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Util;
import com.tornenex.tracker.utils.Utils;
import com.tornenex.tracker.widget.BabyInfoDialog;
import com.tornenex.tracker.widget.MyDatePickerDialog;
import com.tornenex.tracker.widget.NoticeDialog;
import com.tornenex.tracker.widget.NoticeNickNameDialog;
import com.tornenex.tracker.widget.PopupMenuItem;
import com.tornenex.tracker.widget.PopupMenuView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every HttpsComposer call here passes this activity as the callback, so all replies, whatever
 * action started them, come back through the single response() switch; closing the avatar popup
 * returns through OnDismiss.
 */
public class BuddyInfoActivity extends BaseActivity implements View.OnClickListener, PopupMenuView.setOnDismissListener,
        HttpsComposer.HttpCallback {
    private static final String TAG = "BabyInfoActivity";
    /**
     * Request codes routed by onActivityResult: an album pick and a camera capture both lead into
     * startPhotoZoom, whose crop activity reports back under REQUEST_HEAD_FINAL with the final
     * bitmap.
     */
    private static final int REQUEST_HEAD_PHOTO = 1;
    private static final int REQUEST_HEAD_CAMERA = 2;
    private static final int REQUEST_HEAD_FINAL = 3;
    /**
     * Public and static, so the name outlives this instance. showOperationDialog gives it a fresh
     * "buddyAvatar_" plus current millis before each camera or album request. The camera branch of
     * onActivityResult rebuilds the output file from it, so it must not change between capture and
     * result.
     */
    public static String CACHE_PIC_NAME = "head_cache";
    /**
     * Static holder for the plain nickname typed in the dialog. Only the Base64 form is sent, so
     * changeNicknameSucc writes this plain value into the model and views on success; the failure
     * branches of response() reset it to null.
     */
    private static String modifyNickname = null;

    private RelativeLayout mRlBabyInfoNickName;
    private RelativeLayout mRlBabyInfoSex;
    private RelativeLayout mRlBabyInfoHeight;
    private RelativeLayout mRlBabyInfoWeight;

    private ImageView mIVAvatar;
    private Button mBtnSure;
    private ImageButton mBtnBack;

    private TextView mTvBabyInfoNickName;
    private TextView mTvBabyInfoSex;
    private TextView mTvBabyInfoHeight;
    private TextView mTvBabyInfoWeight;
    private TextView mTvTitile;
    private TextView mTvImei;
    private TextView mTvRole;

    /**
     * Replaced by a new dialog on every showDialog call.
     */
    private BabyInfoDialog mBabyInfoDialog;

    private TextView mTvUnsubscribe;
    private TextView mTvVersion;

    /**
     * Role label shown in mTvRole and assigned in loadData; if neither role branch there assigns
     * it, it keeps its previous value, null at first.
     */
    private String role;
    /**
     * Display fallbacks: loadData overwrites these only when the buddy reports a nonzero height or
     * weight, so an unset buddy shows "60 cm" and "10 kg".
     */
    private int height = 60;
    private int weight = 10;
    /**
     * True when launched with the "isFromSubscribe" extra. The phonebook fetch is then skipped,
     * back is swallowed, the sure button is shown and the role label comes from BuddyRole rather
     * than the contact list.
     */
    private boolean isFromSubscribe = false;
    /**
     * Bitmap last sent as the avatar, kept until the success reply so changeAvatarSucc can display
     * and store exactly the image the server accepted.
     */
    private Bitmap newAvatar = null;
    /**
     * Parameters of the last body-data request in the order height, weight, sex, step length; the
     * ss == 0 branch of response() copies the first three into the buddy.
     */
    private String[] babyData;

    /**
     * Three package names get the locator layout and all others the default one. isFromSubscribe
     * is read before initView because initView uses it to choose the visible buttons and the
     * title. Registering with TorneNexApplication pairs with removeActivity in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getPackageName().equals("com.tornenex.locator") || getPackageName().equals("com.tornenex.d7tracker")
                || getPackageName().equals("com.tornenex.frogtracker")) {
            setContentView(R.layout.activity_babyinfo_locator);
        } else {
            setContentView(R.layout.activity_babyinfo);
        }
        TorneNexApplication.getInstance().addActivity(this);
        isFromSubscribe = getIntent().getBooleanExtra("isFromSubscribe", false);
        if (!isFromSubscribe) {
            fetchContracts();
        }
        initView();
    }

    /**
     * Runs after the server has confirmed the avatar. One package shows the bitmap as is and the
     * rest crop it through DrawCircular. The bitmap's string form is stored on the active buddy,
     * and a refresh broadcast lets other screens redraw it. With newAvatar null nothing happens.
     */
    private void changeAvatarSucc() {
        if (newAvatar != null) {
            if (getPackageName().equals("com.huaxunlong.yanxin")) {
                mIVAvatar.setImageBitmap(newAvatar);
            } else
                mIVAvatar.setImageBitmap(DrawCircular.drawInerCircular(newAvatar, 0));
            UserConnect qqConnect = UserConnectList.getInstance().activedUser;
            if (qqConnect != null) {
                Buddy buddy = qqConnect.getActiveBuddy();
                if (buddy != null) {
                    buddy.setAvatar(Util.bitmaptoString(newAvatar));
                    sendBroadcast(new Intent().setAction("tracker.action.refreshavatar"));
                }
            }
        }
    }

    /**
     * Both branches send the same refresh action before closing. In the subscribe flow the tracker
     * screen is opened as well, because onKeyDown swallows back there and this is how the user
     * leaves.
     */
    private void finishSure() {
        if (isFromSubscribe) {
            sendBroadcast(new Intent().setAction("tracker.action.refreshavatar"));
            Intent intent = new Intent(BuddyInfoActivity.this, TrackerActivity.class);
            startActivity(intent);
        } else {
            sendBroadcast(new Intent("tracker.action.refreshavatar"));
        }
        finish();
    }

    /**
     * Sends height, weight, sex and step length for the active buddy, passing the Buddy object
     * along to HttpsComposer. The first line of response() dismisses the progress dialog; if 60
     * seconds pass first, the timeout listener shows a toast instead. Both callers set babyData to
     * the same values beforehand, because the success reply reads them from there. With no active
     * user or buddy, neither the dialog nor the request is made.
     */
    public void setChildDataInfo(int height, int weight, int sex, int stepLength) {
        UserConnect activeQQ = TorneNexTool.fetchActiveQQ();
        if (activeQQ != null) {
            Buddy activeBuddy = activeQQ.getActiveBuddy();
            if (activeBuddy != null) {
                String settingStr = getString(R.string.changeing_babby_params);
                if (getPackageName().equals("com.huaxunlong.yanxin")) {
                    settingStr = getString(R.string.yanxin_changeing_babby_params);
                }
                ProgressDialogUtils.getInstance().createProgressDialog(BuddyInfoActivity.this,
                        getString(R.string.wait_string), settingStr, 60, new ProgressDialogUtils.OnTimeOutListener() {

                        @Override
                        public void onTimeOut(ProgressDialogUtils dialog) {
                            TrackerLog.println(TrackerLog.getFileLineMethod(),
                                    "fetch token and deviceinfo timeout!");
                            int stringId = R.string.change_babby_params_timeout;
                            if (getPackageName().equals("com.huaxunlong.yanxin")) {
                                stringId = R.string.yanxin_network_problem;
                            }
                            Toast.makeText(BuddyInfoActivity.this, stringId, Toast.LENGTH_SHORT).show();
                        }
                    });
                HttpsComposer.SetBuddyInfo(BuddyInfoActivity.this, BuddyInfoActivity.this, activeQQ.getUserID(),
                        activeQQ.getPassword(), activeBuddy.getImei(), activeBuddy.getIndex(), activeBuddy.getRole(),
                        height, weight, sex, stepLength, activeBuddy);
            }
        }
    };

    /**
     * Back is consumed in every case. Outside the subscribe flow it closes with the slide-out
     * animation; inside it does nothing, so the sure button is the way out.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isFromSubscribe) {
                finish();
                overridePendingTransition(0, R.anim.activity_bottom_out);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Applies modifyNickname to the buddy, the nickname row, the title and the role line; the role
     * line is rebuilt with the fragment_left_tv_me format and the current role value.
     */
    private void changeNicknameSucc() {
        UserConnect qqConnect = UserConnectList.getInstance().activedUser;
        if (qqConnect != null) {
            Buddy buddy = qqConnect.getActiveBuddy();
            if (buddy != null) {
                buddy.setNickName(modifyNickname);
                mTvBabyInfoNickName.setText(modifyNickname);
                mTvRole.setText(getString(R.string.fragment_left_tv_me, modifyNickname, role));
                mTvTitile.setText(modifyNickname);
            }
        }
    }

    /**
     * Binds the views and click handlers, then asks the server for the buddy's info. loadData is
     * not called here, so the nickname, sex, height, weight and avatar rows keep their layout
     * content until the reply is handled in response().
     */
    private void initView() {
        mBtnSure = (Button) findViewById(R.id.baby_info_btn_sure);
        mBtnBack = (ImageButton) findViewById(R.id.baby_info_btn_back);
        mIVAvatar = (ImageView) findViewById(R.id.baby_info_iv_avatar);
        mRlBabyInfoNickName = (RelativeLayout) findViewById(R.id.baby_info_rl_nickname);
        mRlBabyInfoSex = (RelativeLayout) findViewById(R.id.baby_info_rl_sex);
        mRlBabyInfoHeight = (RelativeLayout) findViewById(R.id.baby_info_rl_height);
        mRlBabyInfoWeight = (RelativeLayout) findViewById(R.id.baby_info_rl_weight);
        mTvBabyInfoNickName = (TextView) findViewById(R.id.baby_info_tv_nickname);
        mTvBabyInfoSex = (TextView) findViewById(R.id.baby_info_tv_sex);
        mTvBabyInfoHeight = (TextView) findViewById(R.id.baby_info_tv_height);
        mTvBabyInfoWeight = (TextView) findViewById(R.id.baby_info_tv_weight);
        mTvTitile = (TextView) findViewById(R.id.baby_info_title);
        mTvImei = (TextView) findViewById(R.id.baby_info_iv_imei);
        mTvRole = (TextView) findViewById(R.id.baby_info_tv_role);
        mTvUnsubscribe = (TextView) findViewById(R.id.unsubscribe);
        mTvVersion = (TextView) findViewById(R.id.version_tv);
        Buddy buddy = TorneNexTool.getActiveBuddy();
        // The unsubscribe link appears for one package only, outside the subscribe flow and only
        // for an admin buddy; onClick does no isAdmin check of its own for it.
        if (getPackageName().equals("com.tornenex.frogtracker") && !isFromSubscribe && buddy != null
                && buddy.isAdmin()) {
            mTvUnsubscribe.setVisibility(View.VISIBLE);
            mTvUnsubscribe.setOnClickListener(this);
        }
        if (buddy != null) {
            mTvVersion.setText(getString(R.string.watch_version) + buddy.getVersionStr());
        }
        mBtnSure.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mIVAvatar.setOnClickListener(this);
        mRlBabyInfoNickName.setOnClickListener(this);
        mRlBabyInfoHeight.setOnClickListener(this);
        mRlBabyInfoSex.setOnClickListener(this);
        mRlBabyInfoWeight.setOnClickListener(this);
        mIVAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
        // In the subscribe flow the back button is hidden and the sure button is shown. The
        // parameter reply in response() later uses mBtnSure.isShown() to decide whether to close
        // the screen or repaint it.
        if (isFromSubscribe) {
            mBtnBack.setVisibility(View.GONE);
            mBtnSure.setVisibility(View.VISIBLE);
        } else {
            mTvTitile.setText(TorneNexTool.getNicName());
        }
        UserConnect qqConnect = UserConnectList.getInstance().activedUser;
        // Needs both an active user and an active buddy; otherwise no request is sent and the rows
        // stay unfilled.
        if (qqConnect != null && buddy != null) {
            ProgressDialogUtils.getInstance().createProgressDialog(BuddyInfoActivity.this,
                    TorneNexTool.getStringFromR(BuddyInfoActivity.this, R.string.getting_deviceinfo_timeout),
                    getString(R.string.wait_string), 60, new ProgressDialogUtils.OnTimeOutListener() {
                        @Override
                        public void onTimeOut(ProgressDialogUtils dialog) {
                            if (getPackageName().equals("com.huaxunlong.yanxin")) {
                                Toast.makeText(BuddyInfoActivity.this, R.string.yanxin_network_problem,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(BuddyInfoActivity.this, R.string.get_deviceinfo_timeout,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            HttpsComposer.GetBuddyInfo(BuddyInfoActivity.this, BuddyInfoActivity.this, qqConnect.getUserID(),
                    qqConnect.getPassword(), buddy.getImei(), buddy.getIndex(), buddy.getRole());
        }
    }

    /**
     * Expects the nickname already Base64-encoded by showNickNameDialog, while its plain form
     * waits in modifyNickname for the reply. Nothing is sent without an active user and buddy.
     */
    public void setNickname(final String newNickname) {
        UserConnect activeQQ = TorneNexTool.fetchActiveQQ();
        if (activeQQ != null) {
            Buddy activeBuddy = activeQQ.getActiveBuddy();
            if (activeBuddy != null) {
                ProgressDialogUtils.getInstance().createProgressDialog(BuddyInfoActivity.this,
                        TorneNexTool.getStringFromR(BuddyInfoActivity.this, R.string.wait_string),
                        getString(R.string.changing_nickname), 60, new ProgressDialogUtils.OnTimeOutListener() {

                            @Override
                            public void onTimeOut(ProgressDialogUtils dialog) {
                                TrackerLog.println(TrackerLog.getFileLineMethod(),
                                        "fetch token and deviceinfo timeout!");
                                if (getPackageName().equals("com.huaxunlong.yanxin")) {
                                    Toast.makeText(BuddyInfoActivity.this, R.string.yanxin_network_problem,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(BuddyInfoActivity.this, R.string.change_nickname_timeout,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                HttpsComposer.SetBuddyNickname(BuddyInfoActivity.this, BuddyInfoActivity.this, activeQQ.getUserID(),
                        activeQQ.getPassword(), activeBuddy.getImei(), activeBuddy.getIndex(), activeBuddy.getRole(),
                        newNickname);
            }
        }
    }

    /**
     * The parameter hides the field of the same name, so callers assign newAvatar before calling;
     * that way changeAvatarSucc shows the same bitmap. If Util.bitmapToBase64 returns null, no
     * dialog or request is made.
     */
    public void setAvatar(final Bitmap newAvatar) {
        final UserConnect activeQQ = TorneNexTool.fetchActiveQQ();
        if (activeQQ != null) {
            final Buddy activeBuddy = activeQQ.getActiveBuddy();
            if (activeBuddy != null) {
                String avatarStr = Util.bitmapToBase64(newAvatar);
                if (avatarStr != null) {
                    ProgressDialogUtils.getInstance().createProgressDialog(BuddyInfoActivity.this,
                            TorneNexTool.getStringFromR(BuddyInfoActivity.this, R.string.wait_string),
                            getString(R.string.changing_avatar), 60, new ProgressDialogUtils.OnTimeOutListener() {

                                @Override
                                public void onTimeOut(ProgressDialogUtils dialog) {
                                    if (getPackageName().equals("com.huaxunlong.yanxin")) {
                                        Toast.makeText(BuddyInfoActivity.this, R.string.yanxin_network_problem,
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(BuddyInfoActivity.this, R.string.change_avatar_timeout,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    HttpsComposer.SetBuddyAvatar(BuddyInfoActivity.this, BuddyInfoActivity.this, activeQQ.getUserID(),
                            activeQQ.getPassword(), activeBuddy.getImei(), activeBuddy.getIndex(), activeBuddy.getRole(),
                            avatarStr);
                }
            }
        }
    }

    /**
     * Repaints every row from the active buddy held in UserConnectList. It is called after the
     * info reply, after a failed nickname change and after an applied parameter change in
     * subscribe-free flow.
     */
    public void loadData() {
        UserConnect qqConnect = UserConnectList.getInstance().activedUser;
        if (qqConnect != null) {
            Buddy buddy = qqConnect.getActiveBuddy();
            if (buddy != null) {
                // One package shows the stored avatar uncropped; the others pass it, or the
                // default drawable when none is stored, through DrawCircular.
                if (getPackageName().equals("com.huaxunlong.yanxin")) {
                    if (buddy.getAvatar() != null) {
                        TrackerLog.e("buddyavatar", buddy.getAvatar());
                        mIVAvatar.setImageBitmap(Util.stringtoBitmap(buddy.getAvatar()));
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_default);
                        mIVAvatar.setImageBitmap(bitmap);
                    }
                } else {
                    if (buddy.getAvatar() != null) {
                        TrackerLog.e("buddyavatar", buddy.getAvatar());
                        mIVAvatar.setImageBitmap(DrawCircular.drawInerCircular(Util.stringtoBitmap(buddy.getAvatar()), 0));
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_default);
                        mIVAvatar.setImageBitmap(DrawCircular.drawInerCircular(bitmap, 0));
                    }
                }
                mTvBabyInfoNickName.setText(buddy.getNickName());
                mTvTitile.setText(buddy.getNickName());
                if (buddy.getBirthDay() != null && !buddy.getBirthDay().equals("")) {
                    String days = buddy.getBirthDay();
                }
                // Zero means not set, so the previous field value stays: height 0 keeps the
                // default 60, while height 120 replaces it.
                if (buddy.getHeight() != 0) {
                    height = buddy.getHeight();
                }
                if (buddy.getWeight() != 0) {
                    weight = buddy.getWeight();
                }
                TrackerLog.e("IMEI", buddy.getImei());
                if (buddy.getImei() != null && !buddy.getImei().equals("")) {
                    mTvImei.setText(buddy.getImei());
                }
                // roleIndex is 1-based into the contact list, so roleIndex 2 reads
                // contactItems.get(1). The bounds checks below skip the assignment for 0 or for an
                // index past the list size.
                int roleIndex = 0;
                if (buddy.getRoleIndex() >= 1 || buddy.getRoleIndex() <= 6) {
                    roleIndex = buddy.getRoleIndex();
                }
                ArrayList<MyContactItem> contactItems = new ArrayList<MyContactItem>();
                contactItems = buddy.getContactItems();
                // In the subscribe flow the label is BuddyRole's name for the index; otherwise it
                // is the nickname of the matching contact entry.
                if (isFromSubscribe) {
                    role = BuddyRole.getName(roleIndex, this);
                } else {
                    if (contactItems != null && (roleIndex - 1 >= 0) && (roleIndex - 1 < contactItems.size())
                            && (contactItems.get(roleIndex - 1) != null)) {
                        role = contactItems.get(roleIndex - 1).getNickName();
                    }
                }
                mTvRole.setText(getString(R.string.fragment_left_tv_me, buddy.getNickName(), role));
                // Two packages use a different pair of sex labels. Sex 2 shows the female label,
                // and any other value, including 0 for unset, shows the male label.
                String boy = TorneNexTool.getStringFromR(this, R.string.buddy_sex_boy);
                String stringFromR = TorneNexTool.getStringFromR(this, R.string.buddy_sex_girl);
                if (getPackageName().equals("com.erui.tracker") || getPackageName().equals("com.huaxunlong.yanxin")) {
                    boy = getString(R.string.erui_sex_male);
                    stringFromR = getString(R.string.erui_sex_female);
                }
                mTvBabyInfoSex.setText(buddy.getSex() != 2 ? boy : stringFromR);
                mTvBabyInfoHeight.setText(String.valueOf(height) + " cm");
                mTvBabyInfoWeight.setText(String.valueOf(weight) + " kg");
            }
        }
    }

    /**
     * True when the active buddy has sex, weight or height at zero. It is false when all three are
     * nonzero or when there is no active user or buddy.
     */
    private boolean isNoSetData() {
        boolean noSet = false;
        UserConnect activeQQ = TorneNexTool.fetchActiveQQ();
        if (activeQQ != null) {
            Buddy activeBuddy = activeQQ.getActiveBuddy();
            if (activeBuddy != null) {
                if (activeBuddy.getSex() == 0 || activeBuddy.getWeight() == 0 || activeBuddy.getHeight() == 0) {
                    noSet = true;
                }
            }
        }
        return noSet;
    }

    /**
     * An admin pressing sure with missing data first sends defaults, and the screen is closed by
     * the success reply, which sees mBtnSure shown and calls finishSure. Otherwise finishSure runs
     * at once. The avatar, nickname and sex/height/weight rows open their editors only for an
     * admin and show the not_admin toast otherwise.
     */
    @Override
    public void onClick(View v) {
        if (v == mBtnSure) {
            if (isAdmin()) {
                if (isNoSetData()) {
                    // remembered so the success response can store the defaults on the buddy
                    babyData = new String[] {"60", "20", "1", "24"};
                    // Sends height 60, weight 20, sex 1 and step length 24; this weight of 20
                    // differs from the 10 that the field shows for an unset buddy.
                    setChildDataInfo(60, 20, 1, 24);
                } else {
                    finishSure();
                }
            } else {
                finishSure();
            }
        } else if (v == mBtnBack) {
            finish();
            overridePendingTransition(0, R.anim.activity_bottom_out);
        } else if (v == mIVAvatar) {
            if (isAdmin()) {
                showOperationDialog();
            } else {
                showToast();
            }
        } else if (v == mRlBabyInfoSex || v == mRlBabyInfoHeight || v == mRlBabyInfoWeight) {
            if (isAdmin()) {
                showDialog();
            } else {
                showToast();
            }
        } else if (v == mRlBabyInfoNickName) {
            if (isAdmin()) {
                showNickNameDialog();
            } else {
                showToast();
            }
        } else if (v == mTvUnsubscribe) {
            showUnsubscribeDialog();
        }
    }

    /**
     * The left button confirms and sends the request, and the right one only closes the dialog.
     * The window width is two thirds of the screen, so a 1080 px wide screen gives 720 px.
     */
    private void showUnsubscribeDialog() {
        String text = getString(R.string.unsubscribe_message);
        final NoticeDialog dialog = NoticeDialog.getInstance(this);
        dialog.setText1(text).setButtonLeftText(getString(R.string.ok_string))
                .setButtonRightText(getString(R.string.cancel_string))
                .setButtonLeftClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sendUnsubscribeInfo();
                        dialog.dismiss();
                    }
                }).setButtonRightClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TrackerLog.println(TrackerLog.getFileLineMethod(), "width: " + lp.width + "  height: " + lp.height);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Uses a 10-second timeout, shorter than the 60 seconds of the other requests, and the timeout
     * toast takes its context from the dialog. The request goes out only with an active user and
     * buddy.
     */
    private void sendUnsubscribeInfo() {
        ProgressDialogUtils.getInstance().createProgressDialog(BuddyInfoActivity.this, getString(R.string.wait_string),
                "", 10, new ProgressDialogUtils.OnTimeOutListener() {

                    @Override
                    public void onTimeOut(ProgressDialogUtils dialog) {
                        TrackerLog.println(TrackerLog.getFileLineMethod(), "unsubscribe timeout!");
                        Toast.makeText(dialog.getmCurContext(), R.string.unsubscribe_string_timeout, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
        UserConnect activeQQ = UserConnectList.getInstance().activedUser;
        if (activeQQ != null) {
            Buddy activeBuddy = activeQQ.getActiveBuddy();
            if (activeBuddy != null) {
                HttpsComposer.Unsubscribe(BuddyInfoActivity.this, BuddyInfoActivity.this);
            }
        }
    }

    /**
     * Item 1 captures with the camera into a fresh cache file, item 2 picks from the gallery, and
     * item 3 sends the default drawable at once without cropping. The activity window is dimmed to
     * 0.4 while the menu shows, and OnDismiss restores it to 1.
     */
    private void showOperationDialog() {
        PopupMenuView recordMenu = new PopupMenuView(this, this);
        recordMenu.setHeaderTitle(TorneNexTool.getStringFromR(BuddyInfoActivity.this, R.string.custom_avatar));
        recordMenu.add(1, TorneNexTool.getStringFromR(BuddyInfoActivity.this, R.string.camera));
        recordMenu.add(2, TorneNexTool.getStringFromR(BuddyInfoActivity.this, R.string.album));
        recordMenu.add(3,
                TorneNexTool.getStringFromR(BuddyInfoActivity.this, R.string.avatar_default));
        recordMenu.setOnItemSelectedListener(new PopupMenuView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(PopupMenuItem item) {
                int itemID = item.getItemId();
                switch (itemID) {
                    case 1:
                        CACHE_PIC_NAME = "buddyAvatar_" + System.currentTimeMillis();
                        Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");  
                        intent2.putExtra("android.intent.extras.CAMERA_FACING",Camera.CameraInfo.CAMERA_FACING_FRONT );  
                        intent2.putExtra("camerasensortype", 2); // 调用前置摄像头 
                        // The camera writes to the file that Utils.getFile maps from
                        // CACHE_PIC_NAME; the same call in onActivityResult finds it again.
                        intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Utils.getFile(BuddyInfoActivity.this, CACHE_PIC_NAME)));
                        startActivityForResult(intent2, REQUEST_HEAD_CAMERA);
                        break;
                    case 2:
                        // The album pick does not use the cache name; the chosen image comes back
                        // as a URI in the result intent.
                        CACHE_PIC_NAME = "buddyAvatar_" + System.currentTimeMillis();
                        Intent intentAlbum = new Intent(Intent.ACTION_PICK, null);
                        intentAlbum.setType("image/*");
                        startActivityForResult(intentAlbum, REQUEST_HEAD_PHOTO);

                        break;
                    case 3:
                        // Assigned to the field first so changeAvatarSucc shows the same bitmap
                        // after the server accepts it.
                        newAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_default);
                        setAvatar(newAvatar);
                        break;
                }
            }
        });
        recordMenu.show(false);
        backgroundAlpha(0.4f);
    }

    /**
     * Sets the alpha of this activity's whole window, so 0.4 dims it behind the popup; nothing
     * happens if there is no window.
     */
    public void backgroundAlpha(float bgAlpha) {
        if (getWindow() != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = bgAlpha; // 0.0-1.0
            getWindow().setAttributes(lp);
        }
    }

    /**
     * False when there is no active user or buddy, so editing is refused in that state too.
     */
    private boolean isAdmin() {
        boolean isMaster = false;
        UserConnect qqConnect = UserConnectList.getInstance().activedUser;
        if (qqConnect != null) {
            Buddy buddy = qqConnect.getActiveBuddy();
            if (buddy != null) {
                if (buddy.isAdmin()) {
                    isMaster = true;
                }
            }
        }
        return isMaster;
    }

    private void showToast() {
        Toast.makeText(this, TorneNexTool.getStringFromR(this, R.string.not_admin), Toast.LENGTH_SHORT).show();
    }

    /**
     * An empty name, or one whose encoded form is longer than 12 characters, is refused with a
     * toast and the dialog stays open. The limit applies to the length TorneNexTool.getBase64
     * returns, not to the typed characters. The window is three quarters of the screen width, so
     * 810 px on a 1080 px screen.
     */
    private void showNickNameDialog() {

        final NoticeNickNameDialog dialog = NoticeNickNameDialog.getInstance(this);
        dialog.setTitleText(R.string.nickname_set).setNickNameDialogShow()
                .setButtonLeftClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        modifyNickname = dialog.getNickName();
                        if (modifyNickname.equals("")) {
                            Toast.makeText(BuddyInfoActivity.this,
                                    TorneNexTool.getStringFromR(BuddyInfoActivity.this,
                                            R.string.error_enter_nickname_is_null_prompt_string), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            String nicknameBase64 = TorneNexTool.getBase64(modifyNickname);
                            if (nicknameBase64.length() > 12) {
                                Toast.makeText(BuddyInfoActivity.this,
                                        TorneNexTool.getStringFromR(BuddyInfoActivity.this,
                                                R.string.error_enter_nickname_length_prompt_string),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                setNickname(nicknameBase64);
                                dialog.dismiss();
                            }
                        }
                    }
                });
        Window dialogWindow = dialog.getWindow();
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * Builds a new BabyInfoDialog with this activity as its third argument and the
     * dialog_getlastposition_layout content. The window is the screen width less 40 dp, as
     * converted by Utils.dip2px.
     */
    private void showDialog() {
        mBabyInfoDialog = new BabyInfoDialog(this, R.style.add_dialog, this);
        mBabyInfoDialog.setContentView(R.layout.dialog_getlastposition_layout);
        Window dialogWindow = mBabyInfoDialog.getWindow();
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = getResources().getDisplayMetrics().widthPixels - Utils.dip2px(this, 40);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        mBabyInfoDialog.show();
    }

    /**
     * Routes the three request codes; resultCode is not consulted. An album result needs a data
     * URI, and a camera result rebuilds the file URI from CACHE_PIC_NAME; both go to
     * startPhotoZoom. The crop result carries the bitmap under "data" because the crop intent
     * asked for return-data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_HEAD_PHOTO:
                if (data != null && data.getData() != null) {
                    try {
                        startPhotoZoom(data.getData(), 0);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_HEAD_CAMERA:
                try {
                    startPhotoZoom(Uri.fromFile(Utils.getFile(this, CACHE_PIC_NAME)), 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;
            case REQUEST_HEAD_FINAL:
                Log.v("test", "in REQUEST_HEAD_FINAL....");
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        newAvatar = (Bitmap) extras.getParcelable("data");
                        if (null != newAvatar) {
                            setAvatar(newAvatar);
                        }
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Launches the crop activity for a square 250 by 250 image that is returned inline. If
     * ImageHelper reports a nonzero rotation for the file at the URI's path, the file is first
     * rewritten upright. It is decoded, shrunk by the sample factor ImageHelper computes against
     * 250 by 250, rotated and written back to the same path, so the crop reads the corrected
     * image.
     */
    public void startPhotoZoom(Uri uri, int where) throws IOException {

        int width = 250;
        int height = 250;

        TrackerLog.println(TrackerLog.getFileLineMethod(), "width = " + width + ", height = " + height);

        Intent intent = new Intent("com.android.camera.action.CROP");
        // With a null path no crop is started, and no avatar change follows from this pick.
        if(uri.getPath() != null) {
            int degree = ImageHelper.readPictureDegree(uri.getPath());
            if (degree != 0)
            {
                Bitmap bitmap = null;
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(uri.getPath()), null, options);
        
                    // For example, a factor of 4 turns a 3000 by 4000 photo into 750 by 1000
                    // before rotation.
                    int scaler_fac = ImageHelper.calculateInSampleSize(options, 250, 250);
                    Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / scaler_fac,
                            bitmap.getHeight() / scaler_fac, true);
        
                    // Each intermediate bitmap is recycled once the next one exists: the decoded
                    // original after scaling, and the scaled one after rotation.
                    if (bitmap != null) {
                        bitmap.recycle();
                        System.gc();
                    }
                    TrackerLog.println(TrackerLog.getFileLineMethod(),
                            "resizeBitmap = " + resizeBitmap.getWidth() + ", resizeBitmap = " + resizeBitmap.getHeight());
        
                    bitmap = ImageHelper.rotaingImageView(degree, resizeBitmap);
                    if (resizeBitmap != null) {
                        resizeBitmap.recycle();
                        System.gc();
                    }
                }
    
                byte[] newBytes = ImageHelper.bitmap2bytes(bitmap);
    
                // The old file is deleted and rewritten at the same path with the rotated bytes,
                // so the URI passed to the crop stays valid.
                File file = new File(uri.getPath());
                file.delete();
    
                FileOutputStream fos = new FileOutputStream(uri.getPath());
                fos.write(newBytes);
                fos.flush();
                fos.close();
    
                if (bitmap != null) {
                    bitmap.recycle();
                    System.gc();
                }
            }

            // aspectX and aspectY of 1 plus outputX and outputY fix a square result. return-data
            // makes the crop reply carry the bitmap in its extras, which the REQUEST_HEAD_FINAL
            // branch reads.
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", width);
            intent.putExtra("outputY", height);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);

            startActivityForResult(intent, REQUEST_HEAD_FINAL);
        }
    }

    /**
     * Static nested dialog fragment holding no reference to the activity. It opens a date picker
     * on today's date and writes the picked date into the active buddy's birthday through
     * UserConnectList.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            // Stays 10 if the SDK string fails to parse, which selects the constructor without a
            // theme.
            int sysVersion = 10;
            DatePickerDialog datePickerDialog;
            try {
                sysVersion = Integer.parseInt(Build.VERSION.SDK);
            } catch (Exception excep) {
            }
            // From API level 14 the light device-default theme is applied.
            if (sysVersion >= 14) {
                datePickerDialog = new MyDatePickerDialog(getActivity(),
                        AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, yy, mm, dd);
            } else {
                datePickerDialog = new MyDatePickerDialog(getActivity(), this, yy, mm, dd);
            }
            TrackerLog.println(TrackerLog.getFileLineMethod(), "version: " + sysVersion);
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            // DatePicker months are 0-based, so 1 is added before storing; month index 0 is stored
            // as 1.
            populateSetDate(yy, mm + 1, dd);
        }

        /**
         * Joins year, month and day with dashes without zero padding, so month 3 and day 5 end the
         * string with "-3-5". Nothing is stored without an active user and buddy.
         */
        public void populateSetDate(int year, int month, int day) {
            UserConnect qqConnect = UserConnectList.getInstance().activedUser;
            if (qqConnect != null) {
                Buddy buddy = qqConnect.getActiveBuddy();
                if (buddy != null) {
                    buddy.setBirthDay(year + "-" + month + "-" + day);
                }
            }
        }
    }

    /**
     * Restores full opacity after the avatar menu closes, undoing the backgroundAlpha(0.4f) from
     * showOperationDialog.
     */
    @Override
    public void OnDismiss() {
        TrackerLog.e("POPMENU", "activity OnDismiss");
        backgroundAlpha(1);
    }

    /**
     * Removes this activity from the application's list, pairing with addActivity in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TorneNexApplication.getInstance().removeActivity(this);
    }

    /**
     * Asks the server for the phonebook when an active user and buddy exist; the reply comes back
     * through response().
     */
    public void fetchContracts() {
        UserConnect activeQQ = UserConnectList.getInstance().activedUser;
        if (activeQQ != null) {
            Buddy activeBuddy = activeQQ.getActiveBuddy();
            if (activeBuddy != null) {
                HttpsComposer.GetPhonebook(BuddyInfoActivity.this, BuddyInfoActivity.this);
            }
        }
    }

    /**
     * Every reply first dismisses the shared progress dialog, then is dispatched by request type.
     * httpsState picks the failure or timeout toasts, and the success branches parse the JSON
     * reply, update the Buddy model and repaint through loadData or the change helpers.
     */
    @Override
    public void response(int httpsType, int httpsState, int errorCode, Object object) {
        ProgressDialogUtils.getInstance().dismissProgressDialog();

        TrackerLog.i(TAG, "httpType=" + httpsType + "   ,errorCode=" + errorCode + "  ,httpsState=" + httpsState
                + "  ,object=" + object);
        JSONObject json;
        // httpsState: 0 success, 1 failed, 2 timeout
        switch (httpsType) {
            // Handles the unsubscribe outcome. On a JSON success the active user drops the buddy
            // and the screen closes; if no valid buddy remains, a hasNoValidBuddy broadcast goes
            // out first. A non-JSON object counts as failure, and a null one does nothing.
            case 9:
                if (httpsState == 1) {
                    Toast.makeText(this, R.string.unsubscribe_string_failed, Toast.LENGTH_SHORT).show();
                } else if (httpsState == 2) {
                    Toast.makeText(this, R.string.unsubscribe_string_timeout, Toast.LENGTH_SHORT).show();
                } else if (httpsState == 0) {
                    if (object != null && object.getClass().equals(JSONObject.class)) {
                        JSONObject jsonObject = (JSONObject) object;
                        UserConnect activeUser = UserConnectList.getInstance().activedUser;
                        activeUser.UnsubscribedBuddy(jsonObject);
                        if (activeUser.hasValidBuddy()) {
                            finish();
                        } else {
                            sendBroadcast(new Intent().setAction("tracker.action.hasNoValidBuddy"));
                            finish();
                        }
                    } else if (object != null) {
                        Toast.makeText(this, R.string.unsubscribe_string_failed, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 16:
                if (httpsState == 1) {
                    Toast.makeText(this, R.string.get_deviceinfo_failed, Toast.LENGTH_SHORT).show();
                } else if (httpsState == 2) {
                    if (getPackageName().equals("com.huaxunlong.yanxin")) {
                        Toast.makeText(this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, R.string.get_deviceinfo_timeout, Toast.LENGTH_SHORT).show();
                    }
                } else if (httpsState == 0 && object.getClass().equals(JSONObject.class)) {
                    // The buddy is found by its index IN rather than taken as the active one. N is
                    // Base64-decoded, and SS, SH and SW become sex, height and weight.
                    json = (JSONObject) object;
                    if (json != null) {
                        UserConnect activeUser = UserConnectList.getInstance().activedUser;
                        if (activeUser != null) {
                            int buddyIndex = Util.getIntegerFromJson(json, "IN");
                            Buddy buddy = activeUser.getBuddyWithIndex(buddyIndex);
                            if (buddy != null) {
                                String nickname = Util.getStringFromJson(json, "N");
                                nickname = TorneNexTool.getdecodeBase64(nickname);
                                int sex = Util.getIntegerFromJson(json, "SS");
                                int height = Util.getIntegerFromJson(json, "SH");
                                int weight = Util.getIntegerFromJson(json, "SW");
                                int stepLength = Util.getIntegerFromJson(json, "SL");
                                String avatarName = Util.getStringFromJson(json, "AV");
                                String imageUrl = com.tornenex.tracker.https.HttpsAsyncBase.serverUrl("https://app.tracker.example/" + avatarName);
                                Log.i(TAG, "nickname=" + nickname + ",sex=" + sex + ",height=" + height + ",weight="
                                        + weight);
                                buddy.setNickName(nickname);
                                buddy.setSex(sex);
                                buddy.setHeight(height);
                                buddy.setWeight(weight);
                                // An avatar name that is empty or does not end in "jpg" resets the
                                // avatar to the default drawable; otherwise the image address
                                // built by HttpsAsyncBase.serverUrl goes to setAvatarImage.
                                if (avatarName == null || "".equals(avatarName) || !avatarName.endsWith("jpg")) {
                                    buddy.setAvatar(Util.bitmaptoString(BitmapFactory.decodeResource(getResources(),
                                            R.drawable.avatar_default)));
                                } else {
                                    buddy.setAvatarImage(imageUrl);
                                }
                            }
                            // loadData repaints from the active buddy whenever there is an active
                            // user, even if no buddy matched the index.
                            loadData();
                        }
                    }
                }
                break;
            // Failure and timeout are ignored here. On success the buddy at index IN parses the
            // rest of the JSON itself through decomposeJson. A missing or non-integer IN makes
            // getInt throw JSONException, which is caught and printed.
            case 18:
                ProgressDialogUtils.getInstance().dismissProgressDialog();
                if (httpsState == 1) {
                } else if (httpsState == 2) {
                } else if (httpsState == 0) {
                    if (object != null && object.getClass().equals(JSONObject.class)) {
                        JSONObject jsonObject = (JSONObject) object;
                        try {
                            int buddyIndex = jsonObject.getInt("IN");
                            UserConnect qqConnect = UserConnectList.getInstance().activedUser;
                            if (qqConnect != null) {
                                Buddy buddy = qqConnect.getBuddyWithIndex(buddyIndex);
                                buddy.decomposeJson(this, jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // Avatar update: success needs a non-empty sn field, after which changeAvatarSucc
            // shows and stores newAvatar; an empty sn shows the failure toast.
            case 26:
                if (httpsState == 1) {
                    Toast.makeText(this, R.string.change_avatar_fail, Toast.LENGTH_SHORT).show();
                } else if (httpsState == 2) {
                    if (getPackageName().equals("com.huaxunlong.yanxin")) {
                        Toast.makeText(this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, R.string.change_avatar_timeout, Toast.LENGTH_SHORT).show();
                    }
                } else if (httpsState == 0 && object.getClass().equals(JSONObject.class)) {
                    json = (JSONObject) object;
                    if (json != null) {
                        String sn = Util.getStringFromJson(json, "sn");
                        if (!"".equals(sn)) {
                            changeAvatarSucc();
                        } else {
                            Toast.makeText(this, R.string.change_avatar_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            // Nickname update: success needs sn equal to "0". A plain failure or any other sn
            // clears modifyNickname and reloads the stored nickname, while a timeout only shows a
            // toast and leaves modifyNickname as it is.
            case 27:
                if (httpsState == 1) {
                    Toast.makeText(this, R.string.change_nickname_fail, Toast.LENGTH_SHORT).show();
                    modifyNickname = null;
                    loadData();
                } else if (httpsState == 2) {
                    if (getPackageName().equals("com.huaxunlong.yanxin")) {
                        Toast.makeText(this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, R.string.change_nickname_timeout, Toast.LENGTH_SHORT).show();
                    }
                } else if (httpsState == 0 && object.getClass().equals(JSONObject.class)) {
                    json = (JSONObject) object;
                    if (json != null) {
                        String sn = Util.getStringFromJson(json, "sn");
                        if (sn.equals("0")) {
                            changeNicknameSucc();
                        } else {
                            modifyNickname = null;
                            loadData();
                        }
                    }
                }
                break;
            case 28:
                // Declared before the branches so the ss != 0 case can reuse it. Only the failure
                // branch swaps it for the package-specific text, so ss != 0 shows the generic one.
                int failStrId = R.string.change_babby_params_fail;
                if (httpsState == 1) {
                    if (getPackageName().equals("com.huaxunlong.yanxin")) {
                        failStrId = R.string.yanxin_change_babby_params_fail;
                    }
                    Toast.makeText(this, failStrId, Toast.LENGTH_SHORT).show();
                } else if (httpsState == 2) {
                    int strId = R.string.change_babby_params_timeout;
                    if (getPackageName().equals("com.huaxunlong.yanxin")) {
                        strId = R.string.yanxin_network_problem;
                    }
                    Toast.makeText(this, strId, Toast.LENGTH_SHORT).show();
                } else if (httpsState == 0 && object.getClass().equals(JSONObject.class)) {
                    json = (JSONObject) object;
                    if (json != null) {
                        int ss = Util.getIntegerFromJson(json, "ss");
                        // On ss 0, height, weight and sex are copied from babyData into the active
                        // buddy; step length at index 3 is not stored on it. With the sure button
                        // shown, the screen closes through finishSure; otherwise it repaints.
                        if (ss == 0) {
                            UserConnect activeQQ = TorneNexTool.fetchActiveQQ();
                            if (activeQQ != null) {
                                Buddy activeBuddy = activeQQ.getActiveBuddy();
                                if (activeBuddy != null && babyData.length > 2) {
                                    activeBuddy.setHeight(Integer.valueOf(babyData[0]));
                                    activeBuddy.setWeight(Integer.valueOf(babyData[1]));
                                    activeBuddy.setSex(Integer.valueOf(babyData[2]));
                                    if (mBtnSure.isShown()) {
                                        finishSure();
                                    } else {
                                        loadData();
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(this, failStrId, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            // Receives a comma-separated String that needs at least four fields, taken as height,
            // weight, sex and step length. For example, "120,25,2,40" is kept in babyData for the
            // later success branch and sent as setChildDataInfo(120, 25, 2, 40).
            case 10601:
                String msgString = (String) object;
                String[] msgs = msgString.split(",");
                if (msgs.length > 3) {
                    babyData = msgs;
                    setChildDataInfo(Integer.valueOf(msgs[0]), Integer.valueOf(msgs[1]), Integer.valueOf(msgs[2]),
                            Integer.valueOf(msgs[3]));
                }
                break;
        }
    }

}
