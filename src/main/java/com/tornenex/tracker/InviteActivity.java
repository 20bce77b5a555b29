/*
 * Adds a family member to the active tracked device by phone number, with an optional registration
 * step for the number. The user enters a number, it is checked with Util.isPhoneNumber, and a
 * confirm dialog then calls addFamily, which shows a progress dialog and sends an add-member
 * request through HttpsComposer. Every reply comes back to response, which dismisses the progress
 * dialog and branches on request type and state. An add failure with error 237 can open a dialog
 * that flips the ViewFlipper to a password page (currentMode 1). There a password is hashed and
 * sent to HttpsComposer.Register, and a success on httpType 0 retries addFamily. On success the
 * caller receives result code 99 with position and telephone extras.
 */
package com.tornenex.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.model.MyContactItem;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.ProgressDialogUtils;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Util;
import com.tornenex.tracker.widget.NoticeDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends BaseActivity implements View.OnClickListener, HttpsComposer.HttpCallback {
    private final static String TAG = "InviteActivity";
    private Button mBn_finishRegister, mbn_finishInvite;
    private ImageButton mIb_back;
    private TextView mTv_title;
    private EditText mEt_phoneNumber, mEt_setPassword;
    private ViewFlipper viewFlipper;
    /**
     * currentMode is 0 while the phone-number page of the ViewFlipper is shown and 1 on the
     * password page. Back handling and showUnRegisterDialog rely on this to decide between leaving
     * and flipping back. position comes from the caller and is echoed back in the result.
     */
    private int currentMode, position;
    /**
     * addPhoneNumber is captured on the invite button and reused by the dialogs, addFamily,
     * register and the result intent. password holds the hashed value once accepted.
     */
    private String addPhoneNumber, password;
    private int addRoleIndex;
    private String currentKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        TorneNexApplication.getInstance().addActivity(this);
        Intent myIntent = getIntent();
        // Both extras default to 0 if the caller did not supply them.
        addRoleIndex = myIntent.getIntExtra("addRoleIndex", 0);
        position = myIntent.getIntExtra("position", 0);
        currentMode = 0;

        initView();

    }

    private void initView() {
        mIb_back = (ImageButton) findViewById(R.id.invite_close_btn);
        mTv_title = (TextView) findViewById(R.id.tv_title);
        mEt_phoneNumber = (EditText) findViewById(R.id.invite_vf1_et);
        mbn_finishInvite = (Button) findViewById(R.id.invite_vf1_btn);

        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        mEt_setPassword = (EditText) findViewById(R.id.set_psw_et);

        mBn_finishRegister = (Button) findViewById(R.id.complete_btn);
        mIb_back.setOnClickListener(this);
        mbn_finishInvite.setOnClickListener(this);
        mBn_finishRegister.setOnClickListener(this);

        // The title starts as TorneNexTool.getNicName() and is restored to it whenever the
        // password page is left.
        mTv_title.setText(TorneNexTool.getNicName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TorneNexApplication.getInstance().removeActivity(this);
    }

    public void onClick(View v) {
        if (v == mIb_back) {
            // On the number page, back ends the screen with result 99 and an empty telephone
            // extra, so the caller gets its position back with no number. On the password page it
            // only animates back to the number page.
            if (currentMode == 0) {
                Intent intent = new Intent(this, NewContactActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("telephone", "");
                setResult(99, intent);
                finish();
            } else {
                viewFlipper.setInAnimation(this, R.anim.push_left_in);
                viewFlipper.setOutAnimation(this, R.anim.push_right_out);
                viewFlipper.showPrevious();
                mTv_title.setText(TorneNexTool.getNicName());
                currentMode = 0;
            }

        } else if (v == mbn_finishInvite) {

            // An invalid number never reaches the server: it only shows a one-button notice. A
            // valid number opens the confirm dialog, and nothing is sent until OK is tapped there.
            addPhoneNumber = mEt_phoneNumber.getText().toString();
            if (Util.isPhoneNumber(addPhoneNumber)) {
                showDialog(addPhoneNumber);
            } else {
                showInvalidNumberDialog();
            }

        } else if (v == mBn_finishRegister) {
            password = mEt_setPassword.getText().toString();
            // A password rejected by Util.isValidPassword stops here with a toast. Otherwise the
            // field is replaced by the Util.MD5 result before register() reads it, so the plain
            // text is not sent.
            if (!Util.isValidPassword(password)) {
                Toast.makeText(this, R.string.error_enter_password_length_prompt_string, Toast.LENGTH_SHORT).show();
                return;
            }

            password = Util.MD5(password);

            register();

        }

    }

    private void showInvalidNumberDialog() {
        final NoticeDialog dialog = NoticeDialog.getInstance(this);
        dialog.setTitleText(getString(R.string.notification_string)).setText1(getString(R.string.error_enter_phonenumber_invalid_prompt_string))
                .setButtonText(TorneNexTool.getStringFromR(this, R.string.ok_string));
        dialog.setButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog is three quarters of the screen width and as tall as its content. A screen
        // 1080 px wide gives lp.width = 1080 * 3 / 4 = 810. The same sizing is repeated in every
        // dialog of this activity.
        lp.width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        TrackerLog.println(TrackerLog.getFileLineMethod(), "width: " + lp.width + "  height: " + lp.height);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);

        dialog.show();

    }

    /**
     * The progress dialog is opened before the request, with a limit of 30l passed to
     * ProgressDialogUtils. If it fires, the toast text depends on whether getPackageName() matches
     * one fixed package. The progress dialog is dismissed at the top of response.
     */
    private void register() {
        ProgressDialogUtils.getInstance().createProgressDialog(this, getString(R.string.notification_string), getString(R.string.registering_string), 30l, new ProgressDialogUtils.OnTimeOutListener() {

            @Override
            public void onTimeOut(ProgressDialogUtils progressDialog) {
                if (getPackageName().equals("com.huaxunlong.yanxin")) {
                    Toast.makeText(progressDialog.getmCurContext(), R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(progressDialog.getmCurContext(), R.string.register_timeout, Toast.LENGTH_SHORT).show();
                }
            }
        });

        HttpsComposer.Register(this, this, addPhoneNumber, password);
    }

    @Override
    public void onBackPressed() {
        if (currentMode == 0) {
            Intent intent = new Intent(this, NewContactActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("telephone", "");
            setResult(99, intent);
            finish();
        } else {
            viewFlipper.setInAnimation(this, R.anim.push_left_in);
            viewFlipper.setOutAnimation(this, R.anim.push_right_out);
            viewFlipper.showPrevious();
            mTv_title.setText(TorneNexTool.getNicName());
            currentMode = 0;
        }

    }

    private void showDialog(String number) {

        final NoticeDialog dialog = NoticeDialog.getInstance(this);
        // The number is shown after a fixed country-code prefix so the user can check it before
        // the request is sent.
        dialog.setTitleText(TorneNexTool.getStringFromR(this, R.string.confirm_phone)).setText1("+86 " + number).setButtonLeftText(TorneNexTool.getStringFromR(this, R.string.ok_string))
                .setButtonRightText(TorneNexTool.getStringFromR(this, R.string.cancel_string));
        dialog.setButtonLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK sends the add-member request before dismissing. Cancel only dismisses, so the
                // user stays on the number page and can edit the number.
                addFamily(addPhoneNumber, addRoleIndex);
                dialog.dismiss();
            }
        });
        dialog.setButtonRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        TrackerLog.println(TrackerLog.getFileLineMethod(), "width: " + lp.width + "  height: " + lp.height);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);

        dialog.show();
    }

    private void showNoticeDialog(String number) {

        final NoticeDialog dialog = NoticeDialog.getInstance(this);
        // Single-button notice that puts the number into the invite_unregister_account_notice
        // string. response shows it for error 237 when the package check fails.
        dialog.setTitleText(getString(R.string.notification_string)).setText1(getString(R.string.invite_unregister_account_notice, number))
                .setButtonText(TorneNexTool.getStringFromR(this, R.string.ok_string));
        dialog.setButtonClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        TrackerLog.println(TrackerLog.getFileLineMethod(), "width: " + lp.width + "  height: " + lp.height);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);

        dialog.show();
    }

    private void showUnRegisterDialog() {

        final NoticeDialog dialog = NoticeDialog.getInstance(this);
        dialog.setTitleText(getString(R.string.notification_string)).setText1(getString(R.string.unregister_string)).setButtonLeftText(TorneNexTool.getStringFromR(this, R.string.ok_string))
                .setButtonRightText(TorneNexTool.getStringFromR(this, R.string.cancel_string));

        dialog.setButtonLeftClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming moves to the password page and sets currentMode to 1, which changes
                // how back behaves and lets mBn_finishRegister register the number entered
                // earlier.
                dialog.dismiss();
                viewFlipper.setInAnimation(InviteActivity.this, R.anim.push_right_in);
                viewFlipper.setOutAnimation(InviteActivity.this, R.anim.push_left_out);
                viewFlipper.showNext();
                currentMode = 1;
                mTv_title.setText(getString(R.string.set_password));

            }
        });

        dialog.setButtonRightClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        TrackerLog.println(TrackerLog.getFileLineMethod(), "width: " + lp.width + "  height: " + lp.height);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);

        dialog.show();
    }

    /**
     * Searches the active buddy's contact list from index 6 upwards for the first empty number.
     * index stays 0 if none is found, so index >= 6 means a free slot was found. With eight items
     * where item 7 is empty, index becomes 7, position becomes 8 and slot 7 is sent. With no empty
     * item after 6, only the error toast is shown.
     */
    private void AddToFamilyMember() {
        Buddy activeBuddy = TorneNexTool.getActiveBuddy();
        if (null != activeBuddy) {
            ArrayList<MyContactItem> contactItems = activeBuddy.getContactItems();
            int index = 0, i;
            for (i = 6; i < contactItems.size(); i++) {
                if (contactItems.get(i).getNumber().equals("")) {
                    index = i;
                    break;

                }

            }

            TrackerLog.println(TrackerLog.getFileLineMethod(), "index=" + index);

            if (index >= 6) {
                Toast.makeText(this, R.string.invite_unregister_notice, Toast.LENGTH_SHORT).show();
                position = index + 1;
                sendChangeTelephoneCommand(addPhoneNumber, index);
            } else {
                Toast.makeText(this, R.string.error_unregister_prompt_string, Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void sendChangeTelephoneCommand(String addTel, int index) {
        Buddy activeBuddy = TorneNexTool.getActiveBuddy();
        if (null != activeBuddy) {
            String telephoneStr = "";
            // telephoneStr stays empty when index is past the list size, and the command is still
            // sent with that empty string. createNumberStr receives the 1-based slot index + 1.
            if (activeBuddy != null && index <= activeBuddy.getContactItems().size()) {
                telephoneStr = activeBuddy.createNumberStr(true, index + 1, addTel);
            }
            sendTelephoneCommand(telephoneStr);
        }
    }

    private void sendTelephoneCommand(String telephoneStr) {

        // Sends nothing, and opens no progress dialog, unless both an active UserConnect and its
        // active buddy exist. The limit passed to ProgressDialogUtils is 60l, and the toast on
        // timeout follows the same package check as register.
        UserConnect activeQQ = TorneNexTool.fetchActiveQQ();
        if (activeQQ != null) {
            Buddy activeBuddy = activeQQ.getActiveBuddy();
            if (activeBuddy != null) {
                ProgressDialogUtils.getInstance().createProgressDialog(this, TorneNexTool.getStringFromR(this, R.string.wait_string), getString(R.string.changing_contact), 60l,
                        new ProgressDialogUtils.OnTimeOutListener() {

                            @Override
                            public void onTimeOut(ProgressDialogUtils progressDialog) {
                                if (getPackageName().equals("com.huaxunlong.yanxin")) {
                                    Toast.makeText(progressDialog.getmCurContext(), R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(progressDialog.getmCurContext(), R.string.change_contact_timeout, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                HttpsComposer.SetContacts(this, this, telephoneStr);
            }
        }

    }

    /**
     * Requires an active UserConnect with an active buddy, otherwise nothing happens. The request
     * itself is built from the addRoleIndex and addPhoneNumber fields together with the literal
     * "000000".
     */
    public void addFamily(String requstNymber, int requestRoleIndex) {

        UserConnect activeQQ = TorneNexTool.fetchActiveQQ();
        if (activeQQ != null) {
            Buddy activeBuddy = activeQQ.getActiveBuddy();
            if (activeBuddy != null) {
                ProgressDialogUtils.getInstance().createProgressDialog(this, getString(R.string.wait_string), getString(R.string.adding_member), 60l, new ProgressDialogUtils.OnTimeOutListener() {

                    @Override
                    public void onTimeOut(ProgressDialogUtils progressDialog) {
                        if (getPackageName().equals("com.huaxunlong.yanxin")) {
                            Toast.makeText(progressDialog.getmCurContext(), R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(progressDialog.getmCurContext(), R.string.add_member_timeout, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                HttpsComposer.AddFamilyMember(this, this, "000000", addRoleIndex, addPhoneNumber);

            }
        }
    }

    @Override
    public void response(int httpType, int httpsState, int errorCode, Object object) {
        // Dismissed first on every reply, whatever its type or state, so no branch below leaves
        // the spinner open.
        ProgressDialogUtils.getInstance().dismissProgressDialog();
        TrackerLog.i(TAG, "httpType=" + httpType + "   ,errorCode=" + errorCode + "  ,httpsState=" + httpsState + "  ,object=" + object);
        // httpsState: 0 = success, 1 = failed, 2 = timeout
        switch (httpType) {

        // Failure with error 244 gets its own message, and other error codes are shown in the
        // toast. Success goes straight on to addFamily with the same number and role, so a
        // successful registration is followed by a second progress dialog.
        case 0:
            if (httpsState == 1) {
                if (errorCode == 244) {
                    Toast.makeText(this, getString(R.string.error_has_register_prompt_string), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.register_fail) + "(error code:" + errorCode + ")", Toast.LENGTH_SHORT).show();
                }

            } else if (httpsState == 2) {
                if (getPackageName().equals("com.huaxunlong.yanxin")) {
                    Toast.makeText(this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.register_timeout), Toast.LENGTH_SHORT).show();
                }
            } else if (httpsState == 0) {

                addFamily(addPhoneNumber, addRoleIndex);

            }
            break;

        case 10:
            // On failure, 237 leads to showUnRegisterDialog for one package name and to
            // showNoticeDialog for all others, and 247 names the device type from
            // R.string.device_type. On success a non-null object closes the screen with result 99
            // and the added number, and a null object counts as failure.
            if (httpsState == 1) {
                if (errorCode == 237) {
                    if (getPackageName().equals("com.huaxunlong.yanxin")) {
                        showUnRegisterDialog();
                    } else {
                        showNoticeDialog(addPhoneNumber);
                    }

                } else if (errorCode == 247) {

                    String deviceType = getString(R.string.device_type);
                    Toast.makeText(this, getString(R.string.invite_member_failed_already, deviceType), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(this, R.string.add_member_failed, Toast.LENGTH_SHORT).show();

                }

            } else if (httpsState == 2) {
                if (getPackageName().equals("com.huaxunlong.yanxin")) {
                    Toast.makeText(this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.add_member_timeout, Toast.LENGTH_SHORT).show();
                }
            } else if (httpsState == 0) {
                if (null != object) {
                    Intent intent = new Intent(this, NewContactActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("telephone", addPhoneNumber);
                    setResult(99, intent);
                    finish();
                } else {
                    Toast.makeText(this, R.string.add_member_failed, Toast.LENGTH_SHORT).show();
                }

            }
            break;
        case 19:

            if (httpsState == 1) {
                Toast.makeText(this, R.string.change_contact_fail, Toast.LENGTH_SHORT).show();
            } else if (httpsState == 2) {
                if (getPackageName().equals("com.huaxunlong.yanxin")) {
                    Toast.makeText(this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.change_contact_timeout, Toast.LENGTH_SHORT).show();
                }
            } else if (httpsState == 0) {

                // A reply that is not exactly a JSONObject gives a toast, and a null reply does
                // nothing. The JSON must hold an int under the current IMEI key, and only 0
                // returns result 99. A missing or non-int key throws JSONException, which is only
                // printed, so the screen stays open without any message.
                if (null != object) {
                    if (object.getClass().equals(JSONObject.class)) {
                        JSONObject imeiResult = (JSONObject) object;
                        try {
                            String imei = TorneNexTool.getCurrentImei();
                            if (imeiResult.getInt(imei) == 0) {
                                Intent intent = new Intent(this, NewContactActivity.class);
                                intent.putExtra("position", position);
                                intent.putExtra("telephone", addPhoneNumber);
                                setResult(99, intent);
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(this, R.string.get_contact_failed, Toast.LENGTH_SHORT).show();
                    }
                }

            }

            break;
        case 54:
            if (httpsState == 1) {
                Toast.makeText(this, R.string.change_contact_fail, Toast.LENGTH_SHORT).show();
            } else if (httpsState == 2) {
                if (getPackageName().equals("com.huaxunlong.yanxin")) {
                    Toast.makeText(this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.change_contact_timeout, Toast.LENGTH_SHORT).show();
                }
            } else if (httpsState == 0) {
                if (null != object) {
                    // Both the IMEI entry and the currentKey entry must be 0 before the activity
                    // finishes. Here finish() runs without setResult, so the caller gets no
                    // telephone extra from this path, and a JSONException is only printed.
                    if (object.getClass().equals(JSONObject.class)) {
                        JSONObject jImei = (JSONObject) object;

                        try {
                            String imei = TorneNexTool.getCurrentImei();
                            if (jImei.getInt(imei) == 0) {
                                if (jImei.getInt(currentKey) == 0) {
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(this, R.string.get_contact_failed, Toast.LENGTH_SHORT).show();
                    }
                }

            }
            break;
        }

    }
}
