/*
 * Edits one contact slot of the active buddy: its phone number, nickname, avatar, short number and
 * wechat, and can also promote that contact to admin or delete it. initView fills the form from
 * intent extras, and the save button stays hidden until some field differs from those original
 * values. Saving sends one changed field at a time through HttpsComposer, and response() starts
 * the next request from the shared sumbit* values, currentKey, CURRENT_MODE and
 * isDeletedFamilyMember, updating an original field only after the server confirms it. The package
 * build checked by getPackageName() uses per-field NewSetContacts requests and a camera/album crop
 * flow for a photo avatar; other builds use whole-string requests for the number, for avatar plus
 * name and for the short number, with a gallery of preset avatars. Every successful chain ends in
 * BackToActivity, which hands the current values back to NewContactActivity.
 */
package com.tornenex.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.adapter.NewGalleryAdapter;
import com.tornenex.tracker.config.Constants;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.ecogallery.EcoGallery;
import com.tornenex.tracker.ecogallery.EcoGalleryAdapterView;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.model.BuddyRole;
import com.tornenex.tracker.model.MyContactItem;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.ProgressDialogUtils;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Util;
import com.tornenex.tracker.utils.Utils;
import com.tornenex.tracker.widget.NoticeDialog;
import com.tornenex.tracker.widget.PopupMenuItem;
import com.tornenex.tracker.widget.PopupMenuView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新版的修改用户信息界面
 */

public class EditContactPeopleActivity extends BaseActivity implements View.OnClickListener, EcoGalleryAdapterView.OnItemSelectedListener, PopupMenuView.setOnDismissListener, HttpsComposer.HttpCallback {
    private static final String TAG = "EditContactPeopleActivity";
    /**
     * Request codes for startActivityForResult: album pick, camera capture, and the crop step that
     * both of them lead into. onActivityResult switches on these values.
     */
    private static final int REQUEST_HEAD_PHOTO = 1;
    private static final int REQUEST_HEAD_CAMERA = 2;
    private static final int REQUEST_HEAD_FINAL = 3;
    /**
     * Values for CURRENT_MODE. Each per-field submit sets one of them before sending, and response
     * case 54 reads it to know which original field to update and which field to send next.
     */
    private static final int TELEPHONE_MODE = 1;
    private static final int NICKNAME_MODE = 2;
    private static final int AVATAR_MODE = 3;
    private static final int SHORT_NUMBER_MODE = 4;
    private static final int WECHAT_MODE = 5;
    private Activity mContext;
    /**
     * Active buddy, read once in initView. Every onClick branch is skipped when it is null.
     */
    private Buddy buddy;
    private EcoGallery avatar_gallery;
    /**
     * Page-indicator dots under the avatar gallery. They are added to dot_list in order, so dot k
     * sits at index k-1 and matches gallery position k-1.
     */
    private ImageView iv_dot1, iv_dot2, iv_dot3, iv_dot4, iv_dot5, iv_dot6, iv_dot7, iv_dot8, iv_dot9, iv_dot10;
    private ImageView iv_dot11, iv_dot12, iv_dot13, iv_dot14, iv_dot15, iv_dot16, iv_dot17, iv_dot18, iv_dot19, iv_dot20;
    private TextView tv_title, tv_shortNum, tv_telephone, tv_wechat;
    private EditText tv_name;
    private TextView tv_hide;
    private EditText cornetNum;
    private EditText telephoneNum, edt_wechat;
    private Button btn_upto_admin, btn_del_member;
    private ImageButton btn_sure;
    /**
     * File name the camera writes into. It is static and gets a new timestamped value before each
     * camera or album launch, and onActivityResult rebuilds the file from it, so it must not
     * change between the launch and the result.
     */
    public static String CACHE_PIC_NAME = "head_cache";
    private NewGalleryAdapter galleryadapter;
    private ArrayList<ImageView> dot_list = new ArrayList<ImageView>();
    /**
     * Original values read from the intent. They are the baseline for checkSaveButtonVisable and
     * the check*Change methods, and response() overwrites them only after a confirmed change, so
     * they are also what BackToActivity reports.
     */
    private String telephone;
    private String nickName;
    private String wechat;
    private Bitmap avatarBitmap;
    private String short_number;
    private ImageView head;
    private ImageButton back, btn_tel_clear, btn_name_clear, btn_shortNum_clear, btn_wechat_clear;
    private LinearLayout ll_cover_bg, ll_choose_avatar, ll_container;
    private RelativeLayout rl_gray_bg, rl_shortNum, rl_wechat;
    /**
     * One-based contact slot being edited. Slot n is item n-1 of the buddy's contact list and the
     * suffix of every per-field server key, so slot 7 gives "name7". Slots 1 to 6 get the
     * family-member layout, and higher slots get the other-member layout.
     */
    private int roleIndex;
    private ArrayList<MyContactItem> mContactList;
    /**
     * Values sent in the pending request. They are kept until the response arrives, so that the
     * matching baseline field can be updated then.
     */
    private String sumbitNumber;
    private String sumbitNickName;
    private String sumbitWechat;
    private String sumbitShortNumber;
    private int sumbitAvatarIndex;
    /**
     * Preset avatar drawables. This is the Constants array unless an active buddy supplies its
     * own. The gallery adapter, the header image and avatarIndex all index this same array.
     */
    private int[] avatarResouce = Constants.tencentAvatars;
    /**
     * avatarIndex is one-based, while the gallery is zero-based. position is not used here except
     * to be passed back in BackToActivity.
     */
    private int avatarIndex, position;
    /**
     * Server key of the last per-field request, for example "wechataccount3". Response case 54
     * requires the reply to hold 0 under this key.
     */
    private String currentKey;
    private int CURRENT_MODE = 0;
    /**
     * Starts as the very same object as avatarBitmap. Only a crop result replaces it, so reference
     * inequality between the two means a new photo was chosen.
     */
    private Bitmap newAvatar;
    /**
     * Set once a delete succeeds or a number is emptied. It switches the response chains from
     * "submit the next changed field" to "clear the remaining fields of the slot".
     */
    private boolean isDeletedFamilyMember = false;

    /**
     * The activity is registered in the application's activity list here and removed again in
     * onDestroy. initView has to run after setContentView because it looks up the inflated views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TorneNexApplication.getInstance().addActivity(this);
        setContentView(R.layout.new_cornet_edit);
        mContext = this;
        initView();

    }

    /**
     * Binds the views, reads the intent extras, adapts the layout to the slot range and the build,
     * and finally computes the save button's visibility. The extras have to be read before that
     * last step, since the check compares against them.
     */
    private void initView() {
        avatar_gallery = (EcoGallery) findViewById(R.id.choose_avatar_gallery);
        iv_dot1 = (ImageView) findViewById(R.id.iv_dot1);
        iv_dot2 = (ImageView) findViewById(R.id.iv_dot2);
        iv_dot3 = (ImageView) findViewById(R.id.iv_dot3);
        iv_dot4 = (ImageView) findViewById(R.id.iv_dot4);
        iv_dot5 = (ImageView) findViewById(R.id.iv_dot5);
        iv_dot6 = (ImageView) findViewById(R.id.iv_dot6);
        iv_dot7 = (ImageView) findViewById(R.id.iv_dot7);
        iv_dot8 = (ImageView) findViewById(R.id.iv_dot8);
        iv_dot9 = (ImageView) findViewById(R.id.iv_dot9);
        iv_dot10 = (ImageView) findViewById(R.id.iv_dot10);
        iv_dot11 = (ImageView) findViewById(R.id.iv_dot11);
        iv_dot12 = (ImageView) findViewById(R.id.iv_dot12);
        iv_dot13 = (ImageView) findViewById(R.id.iv_dot13);
        iv_dot14 = (ImageView) findViewById(R.id.iv_dot14);
        iv_dot15 = (ImageView) findViewById(R.id.iv_dot15);
        iv_dot16 = (ImageView) findViewById(R.id.iv_dot16);
        iv_dot17 = (ImageView) findViewById(R.id.iv_dot17);
        iv_dot18 = (ImageView) findViewById(R.id.iv_dot18);
        iv_dot19 = (ImageView) findViewById(R.id.iv_dot19);
        iv_dot20 = (ImageView) findViewById(R.id.iv_dot20);
        // The order matters: changeDotSelect highlights dot_list.get(position), so the dots must
        // be added from 1 to 20.
        dot_list.add(iv_dot1);
        dot_list.add(iv_dot2);
        dot_list.add(iv_dot3);
        dot_list.add(iv_dot4);
        dot_list.add(iv_dot5);
        dot_list.add(iv_dot6);
        dot_list.add(iv_dot7);
        dot_list.add(iv_dot8);
        dot_list.add(iv_dot9);
        dot_list.add(iv_dot10);
        dot_list.add(iv_dot11);
        dot_list.add(iv_dot12);
        dot_list.add(iv_dot13);
        dot_list.add(iv_dot14);
        dot_list.add(iv_dot15);
        dot_list.add(iv_dot16);
        dot_list.add(iv_dot17);
        dot_list.add(iv_dot18);
        dot_list.add(iv_dot19);
        dot_list.add(iv_dot20);
        tv_title = (TextView) findViewById(R.id.psw_title);
        tv_name = (EditText) findViewById(R.id.et_name);
        edt_wechat = (EditText) findViewById(R.id.et_wechat);
        head = (ImageView) findViewById(R.id.baby_info_iv_avatar);
        btn_upto_admin = (Button) findViewById(R.id.upto_admin_btn);
        btn_del_member = (Button) findViewById(R.id.delete_member_btn);
        cornetNum = (EditText) findViewById(R.id.et_phone);
        telephoneNum = (EditText) findViewById(R.id.et_cel_lphone);
        back = (ImageButton) findViewById(R.id.ib_back);
        btn_tel_clear = (ImageButton) findViewById(R.id.ib_tel_clear);
        btn_name_clear = (ImageButton) findViewById(R.id.ib_name_clear);
        btn_shortNum_clear = (ImageButton) findViewById(R.id.ib_short_num_clear);
        btn_wechat_clear = (ImageButton) findViewById(R.id.ib_wechat_clear);
        btn_sure = (ImageButton) findViewById(R.id.ensure_btn);
        rl_gray_bg = (RelativeLayout) findViewById(R.id.rl_cover);
        ll_cover_bg = (LinearLayout) findViewById(R.id.ll_gray_bg);
        ll_choose_avatar = (LinearLayout) findViewById(R.id.ll_set_avatar);
        tv_hide = (TextView) findViewById(R.id.tv_hide);
        rl_shortNum = (RelativeLayout) findViewById(R.id.short_num_rl);
        rl_wechat = (RelativeLayout) findViewById(R.id.wechat_rl);
        tv_shortNum = (TextView) findViewById(R.id.tv_short_num);
        tv_telephone = (TextView) findViewById(R.id.tv_telephone);
        tv_wechat = (TextView) findViewById(R.id.tv_wechat);
        ll_container = (LinearLayout) findViewById(R.id.container_ll);

        btn_sure.setOnClickListener(this);
        btn_upto_admin.setOnClickListener(this);
        btn_del_member.setOnClickListener(this);
        back.setOnClickListener(this);
        head.setOnClickListener(this);
        ll_cover_bg.setOnClickListener(this);
        tv_hide.setOnClickListener(this);
        btn_tel_clear.setOnClickListener(this);
        btn_name_clear.setOnClickListener(this);
        btn_shortNum_clear.setOnClickListener(this);
        btn_wechat_clear.setOnClickListener(this);
        avatar_gallery.setOnItemSelectedListener(this);
        // All four edit fields share textWatcher, so every text change re-runs
        // checkSaveButtonVisable.
        tv_name.addTextChangedListener(textWatcher);
        cornetNum.addTextChangedListener(textWatcher);
        telephoneNum.addTextChangedListener(textWatcher);
        edt_wechat.addTextChangedListener(textWatcher);
        ll_cover_bg.setVisibility(View.VISIBLE);


        // When the buddy has its own avatar array, it replaces the default before the gallery
        // adapter is built. This keeps the gallery positions and the header lookups on the same
        // array.
        buddy = TorneNexTool.getActiveBuddy();
        // 获取buddy的头像
        if (buddy != null) {
            avatarResouce = buddy.getAvatarArray();
        }
        galleryadapter = new NewGalleryAdapter(EditContactPeopleActivity.this, avatarResouce);
        avatar_gallery.setAdapter(galleryadapter);

        // Defaults are slot 1 and avatar 1 when these extras are missing. The string extras have
        // no default and are later compared with equals, so the code relies on the caller passing
        // all of them.
        roleIndex = getIntent().getIntExtra("roleIndex", 1);
        short_number = getIntent().getStringExtra("shortnum");
        telephone = getIntent().getStringExtra("telephone");
        avatarIndex = getIntent().getIntExtra("avatar", 1);
        nickName = getIntent().getStringExtra("nickName");
        avatarBitmap = getIntent().getParcelableExtra("avatarBitmap");
        wechat = getIntent().getStringExtra("wechat");
        position = getIntent().getIntExtra("position", 0);
        // Converts the one-based index to a gallery position: avatar 3 selects position 2.
        avatar_gallery.setSelection(avatarIndex - 1);
        // Because both fields share one reference, checkAvatarChange is false until a crop result
        // arrives.
        newAvatar = avatarBitmap;
        tv_title.setText(TorneNexTool.getNicName());

        // An empty name is replaced by a default member label before it becomes the baseline. The
        // save button therefore stays hidden until the user changes that label.
        if (nickName.equals("")) {
            nickName = getString(R.string.erui_member);
        }
        tv_name.setText(nickName);

        // A slot without a number is treated as empty, and its delete button is hidden.
        if (telephone == null || "".equals(telephone)) {
            btn_del_member.setVisibility(View.GONE);
        } else {
            telephoneNum.setText(telephone);
        }
        // The short number row is not offered in this build.
        if (getPackageName().equals("com.huaxunlong.yanxin")) {
            rl_shortNum.setVisibility(View.GONE);
            tv_shortNum.setVisibility(View.GONE);
        }
        // Slots 1 to 6: the number cannot be edited here. If the slot is the buddy's own role, the
        // promote and delete buttons are hidden. The wechat row shows only in the checked build,
        // and the container is 152dp tall in both cases.
        if (roleIndex <= 6) {
            btn_tel_clear.setVisibility(View.GONE);
            telephoneNum.setEnabled(false);
            if (buddy != null && buddy.getRoleIndex() == roleIndex) {
                btn_upto_admin.setVisibility(View.GONE);
                btn_del_member.setVisibility(View.GONE);
            }
            if (getPackageName().equals("com.huaxunlong.yanxin")) {
                rl_wechat.setVisibility(View.VISIBLE);
                tv_wechat.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(mContext, 152));
                ll_container.setLayoutParams(layoutParams);
            } else {
                rl_wechat.setVisibility(View.GONE);
                tv_wechat.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(mContext, 152));
                ll_container.setLayoutParams(layoutParams);
            }
        } else {
            // Slots above 6 keep only the name and phone rows. The container therefore shrinks to
            // 102dp, the promote button is hidden, and the phone label and hint change to the
            // other-member wording.
            rl_shortNum.setVisibility(View.GONE);
            tv_shortNum.setVisibility(View.GONE);
            rl_wechat.setVisibility(View.GONE);
            tv_wechat.setVisibility(View.GONE);
            if (getPackageName().equals("com.huaxunlong.yanxin")) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(mContext, 102));
                ll_container.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(mContext, 102));
                ll_container.setLayoutParams(layoutParams);
            }

            btn_upto_admin.setVisibility(View.GONE);// 隐藏升级为管理员按钮
            tv_telephone.setText(getText(R.string.cellphone_short));// 电话号码改为手机号码
            telephoneNum.setHint(getText(R.string.other_member_hint));// 添加"其他成员"提示文字
        }
        if (short_number != null || !"".equals(short_number)) {
            cornetNum.setText(short_number);
        }

        if (wechat != null || !"".equals(wechat)) {
            edt_wechat.setText(wechat);
        }

        TrackerLog.println(TrackerLog.getFileLineMethod(), "position:" + roleIndex);
        // In the checked build a passed-in bitmap wins. Without one, a preset is used only when
        // both the slot and the avatar index lie in 1 to 6: slot 2 with avatar 4 decodes
        // avatarResouce[3]. Any other combination falls back to the default contact drawable.
        if (getPackageName().equals("com.huaxunlong.yanxin")) {
            if (avatarBitmap != null) {
                head.setImageBitmap(avatarBitmap);
            } else {
                Bitmap bitmap;
                if (roleIndex >= 1 && roleIndex <= 6 && avatarIndex > 0 && avatarIndex <= 6) {
                    bitmap = BitmapFactory.decodeResource(getResources(), avatarResouce[avatarIndex - 1]);
                } else {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contact_avatar1);
                }
                head.setImageBitmap(bitmap);
            }
        } else {
            // Other builds decode the preset at avatarIndex-1 only when it lies inside the array.
            // Otherwise the image from the layout stays in place.
            if (avatarIndex - 1 < avatarResouce.length) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), avatarResouce[avatarIndex - 1]);
                head.setImageBitmap(bitmap);
            }
        }

        // This contact list is what the delete and promote paths look up by roleIndex-1.
        if (buddy != null) {
            mContactList = buddy.getContactItems();
        }
        checkSaveButtonVisable();

    }

    /**
     * Hides the save button only when every field matches its baseline. That means the gallery
     * position plus one equals avatarIndex (position 2 with avatarIndex 3 matches), the four texts
     * equal their original strings, and newAvatar is still the same object as avatarBitmap. Any
     * difference, including a gallery scroll, shows the button.
     */
    private void checkSaveButtonVisable() {
        int galleryIndex = avatar_gallery.getSelectedItemPosition() + 1;
        String short_num_et = cornetNum.getText().toString();
        String telephone_et = telephoneNum.getText().toString();
        String nickName_tv = tv_name.getText().toString();
        String wechat_tv = edt_wechat.getText().toString();
        if (Integer.valueOf(avatarIndex) == galleryIndex
                && short_number.equals(short_num_et)
                && telephone.equals(telephone_et)
                && nickName.equals(nickName_tv)
                && wechat.equals(wechat_tv) && avatarBitmap == newAvatar
                ) {
            btn_sure.setVisibility(View.GONE);
        } else {
            btn_sure.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offers camera or album as the source of a custom avatar. The popup's dismiss callback is
     * this activity's OnDismiss, which restores the window alpha that is dimmed below.
     */
    private void showOperationDialog() {
        PopupMenuView recordMenu = new PopupMenuView(this, this);
        recordMenu.setHeaderTitle(TorneNexTool.getStringFromR(this, R.string.custom_avatar));
        recordMenu.add(1, TorneNexTool.getStringFromR(this, R.string.camera));
        recordMenu.add(2, TorneNexTool.getStringFromR(this, R.string.album));
        recordMenu.setOnItemSelectedListener(new PopupMenuView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(PopupMenuItem item) {
                int itemID = item.getItemId();
                switch (itemID) {
                    case 1:
                        // Camera item: a fresh timestamped name is set first. The capture intent
                        // writes the photo to that file through the "output" extra, and
                        // onActivityResult reopens the file under the same name.
                        CACHE_PIC_NAME = "buddyAvatar_" + System.currentTimeMillis();
                        Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
                        intent2.putExtra("android.intent.extras.CAMERA_FACING", 1);
                        intent2.putExtra("camerasensortype", 2);
                        intent2.putExtra("output", Uri.fromFile(Utils.getFile(EditContactPeopleActivity.this, CACHE_PIC_NAME)));
                        startActivityForResult(intent2, REQUEST_HEAD_CAMERA);
                        break;
                    case 2:
                        // Album item: the picker returns a content Uri in its result data. The
                        // file name is only renamed here and is not written.
                        CACHE_PIC_NAME = "buddyAvatar_" + System.currentTimeMillis();
                        Intent intentAlbum = new Intent(Intent.ACTION_PICK);
                        intentAlbum.setType("image/*");
                        startActivityForResult(intentAlbum, REQUEST_HEAD_PHOTO);
                        break;
                }
            }
        });
        recordMenu.show(false);
        // Dims the whole window to 40% while the popup is open.
        backgroundAlpha(0.4f);
    }

    /**
     * Sets the alpha attribute of the activity window. A value of 1f restores full opacity.
     */
    public void backgroundAlpha(float bgAlpha) {
        if (getWindow() != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = bgAlpha; //0.0-1.0
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Album and camera results both go on to the crop step, which returns as REQUEST_HEAD_FINAL.
     * Only that final result changes newAvatar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_HEAD_PHOTO:
                // A result without data or without a Uri, such as a cancelled picker, is ignored.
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
                    // The captured photo is read back from the file named by CACHE_PIC_NAME, which
                    // is why the camera launch set that name beforehand.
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
                        // The crop returns the bitmap inline under "data" because return-data was
                        // requested. Being a new object, it makes avatarBitmap differ from
                        // newAvatar, and the re-check then shows the save button.
                        newAvatar = extras.getParcelable("data");
                        if (newAvatar != null) {
                            head.setImageBitmap(newAvatar);
                            checkSaveButtonVisable();
                        }
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Launches the system crop action on the image at uri with a 1:1 aspect ratio and a 250x250
     * output. It asks for the bitmap in the result extras rather than in a file. The where
     * argument does not affect the intent.
     */
    public void startPhotoZoom(Uri uri, int where) throws IOException {
        int width = 250;
        int height = 250;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);

        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_HEAD_FINAL);
    }

    /**
     * Sends the bitmap as Base64 under the key "avatar" plus the slot, for example "avatar8",
     * through SetContact. Nothing is sent if encoding returns null or the slot lies outside 1 to
     * 30. The reply arrives in response case 54 with AVATAR_MODE, which ends the chain.
     */
    public void setAvatar(Bitmap newAvatar) {
        String sumbtitAvatar = Util.bitmapToBase64(newAvatar);
        if (sumbtitAvatar != null) {
            currentKey = "avatar" + String.valueOf(roleIndex);
            if (roleIndex >= 1 && roleIndex <= 30) {
                CURRENT_MODE = AVATAR_MODE;
                SetContact(currentKey, sumbtitAvatar);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TorneNexApplication.getInstance().removeActivity(this);
    }

    /**
     * One-button notice for a rejected phone number. It is sized to three quarters of the screen
     * width (810px on a 1080px-wide screen) and centred, and its button only dismisses it.
     */
    private void showInvalidNumberDialog() {
        final NoticeDialog dialog = NoticeDialog.getInstance(EditContactPeopleActivity.this);
        dialog.setTitleText(getString(R.string.notification_string)).setText1(getString(R.string.error_enter_phonenumber_invalid_prompt_string))// 输入的电话不合法,
                .setButtonText(TorneNexTool.getStringFromR(EditContactPeopleActivity.this, R.string.ok_string)).setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TrackerLog.println(TrackerLog.getFileLineMethod(), "width: " + lp.width + "  height: " + lp.height);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Same layout as the phone notice, shown when a short number fails the length or "000" rule.
     */
    private void showInvalidShortNumberDialog() {
        final NoticeDialog dialog = NoticeDialog.getInstance(EditContactPeopleActivity.this);
        dialog.setTitleText(getString(R.string.notification_string)).setText1(getString(R.string.short_num_error)).setButtonText(TorneNexTool.getStringFromR(this, R.string.ok_string)).setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TrackerLog.println(TrackerLog.getFileLineMethod(), "width: " + lp.width + "  height: " + lp.height);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Every branch sits behind the buddy check, so with no active buddy no click has any effect.
     * The soft keyboard is hidden first whenever the window has a token.
     */
    @Override
    public void onClick(View v) {

        if (buddy != null) {
            View view = getWindow().peekDecorView();
            if (view != null && view.getWindowToken() != null) {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            if (v == btn_upto_admin) {// 转让管理者
                showUptoAdminDialog();
            } else if (v == btn_sure) {// 保存
                // Save: the slot's stored contact item must exist. If both the typed number and
                // the stored number are empty, the save is refused with the invalid-number notice.
                sumbitNumber = telephoneNum.getText().toString();
                ArrayList<MyContactItem> contactItems = buddy.getContactItems();
                if (contactItems != null && contactItems.size() > (roleIndex - 1)) {
                    MyContactItem contactItem = contactItems.get(roleIndex - 1);
                    if (contactItem != null) {
                        if (sumbitNumber.equals("") && contactItem.getNumber().equals("")) {
                            showInvalidNumberDialog();
                        } else if (getPackageName().equals("com.huaxunlong.yanxin")) {
                            // Checked build: only the first changed field is sent here, in the
                            // order phone, preset avatar or name, wechat, photo. Response case 54
                            // then sends the next changed field. A phone change is sent only for
                            // slots above 6, since the phone field is disabled for slots 1 to 6.
                            if (checkTelephoneChange()) {
                                if (!Util.isValidPhone(sumbitNumber)) {
                                    showInvalidNumberDialog();
                                } else {
                                    if (roleIndex > 6) {
                                        currentKey = "phonenum" + String.valueOf(roleIndex);
                                        if (roleIndex >= 1 && roleIndex <= 30) {
                                            CURRENT_MODE = TELEPHONE_MODE;
                                            SetContact(currentKey, sumbitNumber);
                                        }
                                    }
                                }
                            } else if (checkAvatarOrNickNameChange()) {
                                SumbitNickName();
                            } else if (checkWechatChange()) {
                                SumbitWechat();
                            } else if (checkAvatarChange()) {
                                setAvatar(newAvatar);
                            }
                        } else {
                            // Other builds chain the requests the same way: phone (answered in
                            // case 19), preset avatar with name (case 44), then short number (case
                            // 40). Each response checks for the next changed field.
                            if (checkTelephoneChange()) {
                                sendChangeTelephoneCommand(sumbitNumber);
                            } else if (checkAvatarOrNickNameChange()) {
                                sendChangeAvatarAndNickname();
                            } else if (checkShortNumChange()) {
                                sendChangeShortNum();
                            }
                        }
                    }
                }
            } else if (v == back) {
                BackToActivity(false);
            } else if (v == btn_del_member) {
                // Delete: slots 1 to 6 are removed as family members through a confirmation dialog
                // and delFamily, which needs an 11-digit stored number. Higher slots are emptied
                // by sending an empty number instead.
                if (getPackageName().equals("com.huaxunlong.yanxin")) {
                    if (roleIndex <= 6 && roleIndex >= 1) {
                        MyContactItem contactItem = mContactList.get(roleIndex - 1);
                        if (contactItem != null && contactItem.getNumber().length() == 11) {
                            showDelFamilyDialog(contactItem.getNumber(), contactItem.getRoleIndex());
                        }
                    } else {
                        // For higher slots this branch sends both the whole-string update with an
                        // empty number and a per-field phonenum request with TELEPHONE_MODE. The
                        // per-field request is skipped when the slot lies past the contact list.
                        sendChangeTelephoneCommand("");
                        currentKey = "phonenum" + String.valueOf(roleIndex);
                        if (roleIndex >= 1 && roleIndex <= mContactList.size()) {
                            CURRENT_MODE = TELEPHONE_MODE;
                            sumbitNumber = "";
                            HttpsComposer.NewSetContacts(mContext, this, currentKey, sumbitNumber);
                        }
                    }
                } else {
                    // Other builds require the current user to be admin for either kind of delete;
                    // otherwise they show a not-admin toast.
                    if (roleIndex <= 6 && roleIndex >= 1) {
                        if (mContactList != null && mContactList.size() > (roleIndex - 1)) {
                            if (buddy.isAdmin()) {
                                TrackerLog.println(TrackerLog.getFileLineMethod(), "position:" + roleIndex);
                                MyContactItem contactItem = mContactList.get(roleIndex - 1);
                                if (contactItem != null && contactItem.getNumber().length() == 11) {
                                    showDelFamilyDialog(contactItem.getNumber(), contactItem.getRoleIndex());
                                }
                            } else {
                                Toast.makeText(mContext, R.string.not_admin, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (buddy != null) {
                            if (buddy.isAdmin()) {
                                sumbitNumber = "";
                                sendChangeTelephoneCommand(sumbitNumber);
                            } else {
                                Toast.makeText(mContext, R.string.not_admin, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            } else if (v == head) {
                // The header image opens the camera/album menu in the checked build.
                if (getPackageName().equals("com.huaxunlong.yanxin")) {
                    showOperationDialog();
                } else {
                    // Other builds toggle the preset gallery overlay instead. If the cover is
                    // showing, the chooser slides out and the cover, chooser and grey background
                    // are hidden; otherwise the same views appear with the "in" animations.
                    checkSaveButtonVisable();
                    if (ll_cover_bg.isShown()) {
                        Animation alphaoutAnimation = AnimationUtils.loadAnimation(EditContactPeopleActivity.this, R.anim.alpha_out);
                        Animation topoutAnimation = AnimationUtils.loadAnimation(EditContactPeopleActivity.this, R.anim.push_bottom_out);
                        ll_choose_avatar.startAnimation(topoutAnimation);
                        ll_cover_bg.startAnimation(alphaoutAnimation);
                        ll_cover_bg.setVisibility(View.GONE);
                        ll_choose_avatar.setVisibility(View.GONE);
                        rl_gray_bg.setVisibility(View.GONE);
                    } else {
                        rl_gray_bg.setVisibility(View.VISIBLE);
                        Animation alphainAnimation = AnimationUtils.loadAnimation(EditContactPeopleActivity.this, R.anim.alpha_in);
                        Animation topinAnimation = AnimationUtils.loadAnimation(EditContactPeopleActivity.this, R.anim.push_bottom_in);
                        ll_choose_avatar.startAnimation(topinAnimation);
                        ll_cover_bg.startAnimation(alphainAnimation);
                        ll_cover_bg.setVisibility(View.VISIBLE);
                        ll_choose_avatar.setVisibility(View.VISIBLE);
                    }
                }
            } else if (v == ll_cover_bg) {
                // Tapping the dim cover, or the hide text below, closes the overlay only while it
                // is showing.
                if (ll_cover_bg.isShown()) {
                    Animation alphaoutAnimation = AnimationUtils.loadAnimation(EditContactPeopleActivity.this, R.anim.alpha_out);
                    Animation topoutAnimation = AnimationUtils.loadAnimation(EditContactPeopleActivity.this, R.anim.push_bottom_out);
                    ll_choose_avatar.startAnimation(topoutAnimation);
                    ll_cover_bg.startAnimation(alphaoutAnimation);
                    ll_cover_bg.setVisibility(View.GONE);
                    ll_choose_avatar.setVisibility(View.GONE);
                    rl_gray_bg.setVisibility(View.GONE);
                }
            } else if (v == tv_hide) {
                if (ll_cover_bg.isShown()) {
                    Animation alphaoutAnimation = AnimationUtils.loadAnimation(EditContactPeopleActivity.this, R.anim.alpha_out);
                    Animation topoutAnimation = AnimationUtils.loadAnimation(EditContactPeopleActivity.this, R.anim.push_bottom_out);
                    ll_choose_avatar.startAnimation(topoutAnimation);
                    ll_cover_bg.startAnimation(alphaoutAnimation);
                    ll_cover_bg.setVisibility(View.GONE);
                    ll_choose_avatar.setVisibility(View.GONE);
                    rl_gray_bg.setVisibility(View.GONE);
                }
            } else if (v == btn_name_clear) {
                // The watcher re-runs the check after setText, so clearing a field still updates
                // the save button.
                checkSaveButtonVisable();
                tv_name.setText("");
            } else if (v == btn_tel_clear) {
                checkSaveButtonVisable();
                telephoneNum.setText("");
            } else if (v == btn_shortNum_clear) {
                checkSaveButtonVisable();
                cornetNum.setText("");
            } else if (v == btn_wechat_clear) {
                checkSaveButtonVisable();
                edt_wechat.setText("");
            }
        }
    }

    /**
     * Rejects an empty name, and also a name whose TorneNexTool.getBase64 form is longer than 12
     * characters. Otherwise it sends the key "name" plus the slot with NICKNAME_MODE, and the
     * reply arrives in response case 54.
     */
    private void SumbitNickName() {
        sumbitNickName = tv_name.getText().toString();
        if (sumbitNickName.equals("")) {
            Toast.makeText(mContext, getString(R.string.error_enter_nickname_is_null_prompt_string), Toast.LENGTH_SHORT).show();
        } else {
            String nickNameBase64 = TorneNexTool.getBase64(sumbitNickName);
            if (nickNameBase64.length() > 12) {
                Toast.makeText(mContext, getString(R.string.error_enter_nickname_length_prompt_string), Toast.LENGTH_SHORT).show();
            } else {
                currentKey = "name" + String.valueOf(roleIndex);
                if (roleIndex >= 1 && roleIndex <= 30) {
                    CURRENT_MODE = NICKNAME_MODE;
                    SetContact(currentKey, sumbitNickName);
                }
            }
        }
    }

    /**
     * An empty field is sent as it is, which clears the short number. A non-empty value must be 2
     * to 7 characters long and not "000": "12" and "1234567" pass, while "1", "12345678" and "000"
     * open the error notice.
     */
    private void SumbitShortNumber() {
        sumbitShortNumber = cornetNum.getText().toString();
        if (sumbitShortNumber.equals("")) {
            currentKey = "shortnum" + String.valueOf(roleIndex);
            if (roleIndex >= 1 && roleIndex <= 30) {
                CURRENT_MODE = SHORT_NUMBER_MODE;
                SetContact(currentKey, sumbitShortNumber);
            }
        } else {
            if (sumbitShortNumber.length() >= 2 && sumbitShortNumber.length() <= 7 && !sumbitShortNumber.equals("000")) {
                currentKey = "shortnum" + String.valueOf(roleIndex);
                if (roleIndex >= 1 && roleIndex <= 30) {
                    CURRENT_MODE = SHORT_NUMBER_MODE;
                    SetContact(currentKey, sumbitShortNumber);
                }
            } else {
                showInvalidShortNumberDialog();
            }
        }
    }

    /**
     * The wechat text is sent without any validation, including an empty string. The slot must lie
     * in 1 to 30.
     */
    private void SumbitWechat() {
        sumbitWechat = edt_wechat.getText().toString();
        currentKey = "wechataccount" + String.valueOf(roleIndex);
        if (roleIndex >= 1 && roleIndex <= 30) {
            CURRENT_MODE = WECHAT_MODE;
            SetContact(currentKey, sumbitWechat);
        }
    }

    /**
     * Two-button confirmation. The left button clears this slot's number through
     * sendChangeTelephoneCommand only when isClearFriendTel is true, and both buttons dismiss the
     * dialog.
     */
    private void showDialog(final boolean isClearFriendTel) {

        String title = TorneNexTool.getStringFromR(this, R.string.notification_string);
        String Content = TorneNexTool.getStringFromR(this, R.string.clear_friend_tel);
        final NoticeDialog dialog = NoticeDialog.getInstance(this);
        dialog.setTitleText(title).setText1(Content).setButtonLeftText(TorneNexTool.getStringFromR(this, R.string.ok_string)).setButtonRightText(TorneNexTool.getStringFromR(this, R.string.cancel_string)).setButtonLeftClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isClearFriendTel) {
                            sendChangeTelephoneCommand("");
                        }
                        dialog.dismiss();
                    }
                })
                .setButtonRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TrackerLog.println(TrackerLog.getFileLineMethod(), "width: " + lp.width + "  height: " + lp.height);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Shows a progress dialog with a 60-second timeout toast, then sends the whole contact-number
     * string with SetContacts. The reply arrives as response case 19, where the dialog is
     * dismissed. Nothing is sent without an active user or buddy.
     */
    private void sendTelephoneCommand(String telephoneStr) {

        UserConnect activeQQ = TorneNexTool.fetchActiveQQ();
        if (activeQQ != null) {
            Buddy activeBuddy = activeQQ.getActiveBuddy();
            if (activeBuddy != null) {
                ProgressDialogUtils.getInstance().createProgressDialog(EditContactPeopleActivity.this, TorneNexTool.getStringFromR(this, R.string.wait_string), getString(R.string.changing_contact), 60L, new ProgressDialogUtils.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(ProgressDialogUtils progressDialogUtils) {
                        Toast.makeText(progressDialogUtils.getmCurContext(), R.string.change_contact_timeout, Toast.LENGTH_SHORT).show();
                    }
                });
                HttpsComposer.SetContacts(EditContactPeopleActivity.this, this, telephoneStr);
            }
        }
    }

    /**
     * Common sender for per-field changes: it shows a 60-second progress dialog, then calls
     * NewSetContacts with the key and value, and the server answers in response case 54. Callers
     * must set currentKey and CURRENT_MODE before calling, because case 54 reads both.
     */
    private void SetContact(String key, String number) {
        ProgressDialogUtils.getInstance().createProgressDialog(EditContactPeopleActivity.this, TorneNexTool.getStringFromR(this, R.string.wait_string),
                getString(R.string.changing_contact), 60L, new ProgressDialogUtils.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(ProgressDialogUtils progressDialogUtils) {
                        if (getPackageName().equals("com.huaxunlong.yanxin")) {
                            Toast.makeText(EditContactPeopleActivity.this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(EditContactPeopleActivity.this, R.string.change_contact_timeout, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        HttpsComposer.NewSetContacts(mContext, this, key, number);
    }

    /**
     * Accepts an empty string (a delete), any length from 2 to 11, or whatever Util.isPhoneNumber
     * accepts. createNumberStr merges the number into the buddy's full number string at this slot.
     * If there is no buddy, or the slot lies past the contact list, an empty string is sent
     * instead.
     */
    private void sendChangeTelephoneCommand(String deleteTel) {
        String telephoneStr = "";

        // 可以删除，手机号可以不填
        if (deleteTel.equals("") || (deleteTel.length() >= 2 && deleteTel.length() <= 11) || Util.isPhoneNumber(deleteTel)) {
            if (buddy != null && roleIndex <= buddy.getContactItems().size()) {
                telephoneStr = buddy.createNumberStr(true, roleIndex, deleteTel);
            }
            sendTelephoneCommand(telephoneStr);
        } else {
            showInvalidNumberDialog();
        }
    }

    /**
     * An empty field is sent as "000", which is why a typed "000" is rejected along with lengths
     * outside 2 to 7. sumbitShortNumber keeps the typed text (empty when cleared), and that is
     * what case 40 stores.
     */
    private void sendChangeShortNum() {
        sumbitShortNumber = cornetNum.getText().toString();
        if ("".equals(sumbitShortNumber)) {
            changeCornet("000");
        } else {
            if (sumbitShortNumber.length() >= 2 && sumbitShortNumber.length() <= 7 && !sumbitShortNumber.equals("000")) {
                changeCornet(sumbitShortNumber);
            } else {
                showInvalidShortNumberDialog();
            }
        }
    }

    /**
     * Applies the same name checks as SumbitNickName, then builds whole avatar and nickname
     * strings with this slot replaced. The chosen one-based avatar index is kept in
     * sumbitAvatarIndex for response case 44. With no buddy, or a slot past the contact list, both
     * strings stay empty, but the request is still sent.
     */
    private void sendChangeAvatarAndNickname() {
        sumbitNickName = tv_name.getText().toString();
        if (sumbitNickName.equals("")) {
            Toast.makeText(mContext, getString(R.string.error_enter_nickname_is_null_prompt_string), Toast.LENGTH_SHORT).show();
        } else {
            String nickNameBase64 = TorneNexTool.getBase64(sumbitNickName);
            if (nickNameBase64.length() > 12) {
                Toast.makeText(mContext, getString(R.string.error_enter_nickname_length_prompt_string), Toast.LENGTH_SHORT).show();
            } else {
                String avatarCommand = "";
                String nickNameCommand = "";
                if (buddy != null && roleIndex <= buddy.getContactItems().size()) {
                    sumbitAvatarIndex = avatar_gallery.getSelectedItemPosition() + 1;
                    avatarCommand = buddy.createAvatarStr(true, roleIndex, String.valueOf(sumbitAvatarIndex));
                    nickNameCommand = buddy.createNickNameStr(true, roleIndex, sumbitNickName);
                }
                setAvatarAndNickname(avatarCommand, nickNameCommand);
            }
        }
    }

    /**
     * Each check*Change method compares the current field with a baseline that response() updates
     * after a confirmed change. A field already saved earlier in the same chain therefore no
     * longer counts as changed.
     */
    private boolean checkTelephoneChange() {
        String currentTel = telephoneNum.getText().toString();
        if (!telephone.equals(currentTel)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean checkShortNumChange() {
        if (!short_number.equals(cornetNum.getText().toString())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the gallery has moved away from avatarIndex-1 or the name text differs from the
     * baseline.
     */
    private boolean checkAvatarOrNickNameChange() {
        if (Integer.valueOf(avatarIndex) - 1 != avatar_gallery.getSelectedItemPosition() || !nickName.equals(tv_name.getText().toString())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reference comparison: it is true only after a crop result has replaced newAvatar.
     */
    private boolean checkAvatarChange() {
        return avatarBitmap != newAvatar;
    }

    private boolean checkWechatChange() {
        String currentWechat = edt_wechat.getText().toString();
        if (!wechat.equals(currentWechat)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 发送请求更换管理员
     *
     * @param newAdminRoleIndex
     */
    public void changeAdmin(int newAdminRoleIndex) {
        // Shows a 10-second progress dialog and asks the server to exchange the admin role with
        // the given slot. The reply is response case 12, which on success returns to the caller
        // with needRefresh set to true.
        TrackerLog.println(TrackerLog.getFileLineMethod(), "newAdminRoleIndex=" + newAdminRoleIndex);
        UserConnect activeQQ = UserConnectList.getInstance().activedUser;
        if (activeQQ != null) {
            Buddy activeBuddy = activeQQ.getActiveBuddy();
            if (activeBuddy != null) {
                ProgressDialogUtils.getInstance().createProgressDialog(EditContactPeopleActivity.this, getString(R.string.wait_string), "", 10L,
                        new ProgressDialogUtils.OnTimeOutListener() {
                            @Override
                            public void onTimeOut(ProgressDialogUtils progressDialogUtils) {
                                TrackerLog.println(TrackerLog.getFileLineMethod(), "change admin timeout!");
                                if (getPackageName().equals("com.huaxunlong.yanxin")) {
                                    Toast.makeText(progressDialogUtils.getmCurContext(), R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(progressDialogUtils.getmCurContext(), R.string.change_admin_timeout, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                HttpsComposer.ExchangeFamilyMember(EditContactPeopleActivity.this, this, "000000", newAdminRoleIndex);
            }
        }
    }

    /**
     * Confirmation dialog naming the number to remove, two thirds of the screen wide. Confirming
     * calls delFamily before dismissing.
     */
    private void showDelFamilyDialog(final String familyNumber, final int deleteRoleIndex) {
        final NoticeDialog dialog = NoticeDialog.getInstance(mContext);
        dialog.setText1(mContext.getString(R.string.fla_tv_del, familyNumber)).setButtonLeftText(TorneNexTool.getStringFromR(mContext, R.string.ok_string)).setButtonRightText(TorneNexTool.getStringFromR(mContext, R.string.cancel_string)).setButtonLeftClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delFamily(deleteRoleIndex, familyNumber);
                        dialog.dismiss();
                    }
                })
                .setButtonRightClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = mContext.getResources().getDisplayMetrics().widthPixels * 2 / 3;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TrackerLog.println(TrackerLog.getFileLineMethod(), "width: " + lp.width + "  height: " + lp.height);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();
    }

    //升级管理员
    private void showUptoAdminDialog() {
        // The slot's nickname goes into the message, or an empty string when the contact list has
        // no item at roleIndex-1. The width is the screen width minus 80dp, which is 1080px minus
        // 240px at density 3.
        String name = "";
        if (mContactList != null && mContactList.size() > (roleIndex - 1)) {
            if (mContactList.get(roleIndex - 1) != null) {
                name = mContactList.get(roleIndex - 1).getNickName();
            }
        }

        final NoticeDialog dialog = NoticeDialog.getInstance(EditContactPeopleActivity.this);
        dialog.setTitleText(getString(R.string.notification_string)).setText1(getString(R.string.upto_admin_notice, name)).setButtonLeftText(getString(R.string.ok_string)).setButtonLeftClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        upToAdmin();
                        dialog.dismiss();
                    }
                }).setButtonRightText(getString(R.string.cancel_string)).setButtonRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (getResources().getDisplayMetrics().widthPixels - Utils.dip2px(EditContactPeopleActivity.this, 80));
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * A slot can be promoted only if its stored number has 11 characters and the current user is
     * admin. An item without such a number is ignored without any message.
     */
    public void upToAdmin() {
        if (mContactList != null && mContactList.size() > (roleIndex - 1)) {
            MyContactItem contactItem = mContactList.get(roleIndex - 1);
            if (contactItem != null && !"".equals(contactItem.getNumber()) && contactItem.getNumber().length() == 11) {
                //判断当前是否是管理员
                if (buddy.isAdmin()) {
                    changeAdmin(contactItem.getRoleIndex());
                } else {
                    Toast.makeText(mContext, R.string.not_admin, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 发送请求删除此成员
     */
    public void delFamily(final int deleteRoleIndex, final String deletePhoneNumber) {
        // Shows a 10-second progress dialog and sends the delete for the given slot and number.
        // The reply is response case 11, which starts the clearing chain.
        TrackerLog.println(TrackerLog.getFileLineMethod(), "deleteRoleIndex=" + deleteRoleIndex + ",deletePhoneNumber=" + deletePhoneNumber);
        UserConnect activeQQ = UserConnectList.getInstance().activedUser;
        if (activeQQ != null) {
            Buddy activeBuddy = activeQQ.getActiveBuddy();
            if (activeBuddy != null) {
                ProgressDialogUtils.getInstance().createProgressDialog(EditContactPeopleActivity.this, getString(R.string.wait_string), "", 10L,
                        new ProgressDialogUtils.OnTimeOutListener() {
                            @Override
                            public void onTimeOut(ProgressDialogUtils progressDialogUtils) {
                                TrackerLog.println(TrackerLog.getFileLineMethod(), "del family timeout!");
                                if (getPackageName().equals("com.huaxunlong.yanxin")) {
                                    Toast.makeText(progressDialogUtils.getmCurContext(), R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(progressDialogUtils.getmCurContext(), R.string.del_member_timeout, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                HttpsComposer.DeleteFamilyMember(EditContactPeopleActivity.this, this, "000000", deleteRoleIndex, deletePhoneNumber);
            }
        }
    }

    /**
     * Shows a 60-second progress dialog and sends the short number for this slot. The reply is
     * response case 40.
     */
    private void changeCornet(String cornet) {
        UserConnect activeQQ = TorneNexTool.fetchActiveQQ();
        if (activeQQ != null) {
            Buddy activeBuddy = activeQQ.getActiveBuddy();
            if (activeBuddy != null) {
                ProgressDialogUtils.getInstance().createProgressDialog(EditContactPeopleActivity.this, TorneNexTool.getStringFromR(this, R.string.wait_string), getString(R.string.changing_cornet), 60L,
                        new ProgressDialogUtils.OnTimeOutListener() {
                            @Override
                            public void onTimeOut(ProgressDialogUtils progressDialogUtils) {
                                Toast.makeText(progressDialogUtils.getmCurContext(), R.string.change_cornet_timeout, Toast.LENGTH_SHORT).show();
                            }
                        });
                HttpsComposer.SetCornet(EditContactPeopleActivity.this, this, roleIndex, cornet);
            }
        }
    }

    /**
     * Sends the whole avatar and nickname strings together with the active user's ID and password
     * and the buddy's IMEI, index and role. The reply is response case 44. Nothing is sent without
     * an active user or buddy.
     */
    private void setAvatarAndNickname(String avatarStr, String nickNameStr) {
        UserConnect activeQQ = TorneNexTool.fetchActiveQQ();
        if (activeQQ != null) {
            Buddy activeBuddy = activeQQ.getActiveBuddy();
            if (activeBuddy != null) {
                ProgressDialogUtils.getInstance().createProgressDialog(EditContactPeopleActivity.this, TorneNexTool.getStringFromR(this, R.string.wait_string),
                        getString(R.string.changing_contact), 60L, new ProgressDialogUtils.OnTimeOutListener() {
                            @Override
                            public void onTimeOut(ProgressDialogUtils progressDialogUtils) {
                                Toast.makeText(progressDialogUtils.getmCurContext(), R.string.change_contact_timeout, Toast.LENGTH_SHORT).show();
                            }
                        });
                HttpsComposer.SetAvatarAndNickname(EditContactPeopleActivity.this, this, activeQQ.getUserID(), activeQQ.getPassword(), activeBuddy.getImei(), activeBuddy.getIndex(), activeBuddy.getRole(), avatarStr, nickNameStr);
            }
        }
    }

    /**
     * 改变选中的点的状态
     *
     * @param index
     */
    private void changeDotSelect(int index) {
        // Paints the dot at index blue and all others grey. An index outside 0 to 19 leaves every
        // dot grey.
        if (dot_list != null && dot_list.size() >= 1) {
            final int len = dot_list.size();
            for (int i = 0; i < len; i++) {
                if (i == index) {
                    dot_list.get(i).setImageResource(R.drawable.dot_blue);
                } else {
                    dot_list.get(i).setImageResource(R.drawable.dot_gray);
                }
            }
        }
    }

    /**
     * Re-checks the save button, marks the selected position in the adapter when it is below 20
     * and refreshes the adapter, then moves the blue dot and shows the chosen preset in the header
     * image.
     */
    @Override
    public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
        checkSaveButtonVisable();
        for (int i = 0; i < 20; i++) {
            if (position == i) {
                galleryadapter.setIsSeleted(position);
            }
            galleryadapter.notifyDataSetChanged();

        }
        changeDotSelect(position);
        head.setImageResource(avatarResouce[position]);
    }

    @Override
    public void onNothingSelected(EcoGalleryAdapterView<?> parent) {

    }

    /**
     * Adds 0.5 before truncating, so the result rounds to the nearest whole value: 152px at
     * density 1.5 is 101.33, plus 0.5 gives 101.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 101dp at density 1.5 is 151.5, plus 0.5 gives 152, so halves round up rather than being
     * truncated to 151.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * First step of the delete chain in the checked build: name, then wechat, then avatar. Each
     * step is sent with NewSetContacts without a progress dialog. Response case 54 sees
     * isDeletedFamilyMember and calls the next step, and the avatar step ends with BackToActivity.
     */
    private void clearNickName() {
        sumbitNickName = "";
        CURRENT_MODE = NICKNAME_MODE;
        currentKey = "name" + String.valueOf(roleIndex);
        HttpsComposer.NewSetContacts(mContext, this, currentKey, sumbitNickName);
    }

    /**
     * Second clearing step: sends an empty wechat value under WECHAT_MODE, and case 54 then calls
     * clearAvatar.
     */
    private void clearWechat() {
        sumbitWechat = "";
        CURRENT_MODE = WECHAT_MODE;
        currentKey = "wechataccount" + String.valueOf(roleIndex);
        HttpsComposer.NewSetContacts(mContext, this, currentKey, sumbitWechat);
    }

    /**
     * Last clearing step: the default contact drawable is encoded and sent as the avatar. Case 54
     * then sets avatarBitmap to that drawable as well and returns.
     */
    private void clearAvatar() {
        CURRENT_MODE = AVATAR_MODE;
        currentKey = "avatar" + String.valueOf(roleIndex);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contact_avatar1);
        String avatarStr = Util.bitmapToBase64(bitmap);
        HttpsComposer.NewSetContacts(mContext, this, currentKey, avatarStr);
    }

    /**
     * Other builds reset a deleted slot in one request: the avatar index is set to the slot number
     * and the name to the role's default from BuddyRole, both sent as whole strings. Response case
     * 44 stores them and, because isDeletedFamilyMember is set, returns without a short-number
     * step. Nothing is sent without an active user, or when the slot lies past the contact list.
     */
    private void ClearNickNameAndAvatar() {
        UserConnect userConnect = UserConnectList.getInstance().activedUser;
        String avatarCommand = "";
        String nickNameCommand = "";
        if (userConnect != null && roleIndex <= buddy.getContactItems().size()) {
            sumbitAvatarIndex = roleIndex;
            sumbitNickName = BuddyRole.getName(roleIndex, mContext);
            avatarCommand = buddy.createAvatarStr(true, roleIndex, String.valueOf(sumbitAvatarIndex));
            nickNameCommand = buddy.createNickNameStr(true, roleIndex, sumbitNickName);
            HttpsComposer.SetAvatarAndNickname(EditContactPeopleActivity.this, this, userConnect.getUserID(), userConnect.getPassword(), buddy.getImei(), buddy.getIndex(), buddy.getRole(), avatarCommand, nickNameCommand);
        }

    }

    /**
     * Returns result code 100 with the baseline fields, which by now hold every server-confirmed
     * change, and finishes the activity. needRefresh is true only after an admin change.
     */
    private void BackToActivity(boolean needRefresh) {
        Intent intent = new Intent();
        intent.setClass(this, NewContactActivity.class);

        intent.putExtra("roleIndex", roleIndex);

        intent.putExtra("telephone", telephone);
        intent.putExtra("nickName", nickName);
        intent.putExtra("shortnum", short_number);
        intent.putExtra("wechat", wechat);
        intent.putExtra("needRefresh", needRefresh);
        intent.putExtra("avatarBitmap", avatarBitmap);
        intent.putExtra("avatar", avatarIndex);
        intent.putExtra("position", position);
        setResult(100, intent);
        finish();
    }

    /**
     * Only onTextChanged does any work here: it re-evaluates the save button after every edit.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkSaveButtonVisable();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Handles the replies to every request sent from this screen, selected by httpsType. The
     * progress dialog is dismissed first for each reply, including the clear* requests that never
     * opened one.
     */
    @Override
    public void response(int httpsType, int httpsState, int errorCode, Object object) {
        ProgressDialogUtils.getInstance().dismissProgressDialog();
        TrackerLog.i(TAG, "httpType=" + httpsType + "   ,errorCode=" + errorCode + "  ,httpsState=" + httpsState + "  ,object="
                + object);
        // httpsState: 0 成功, 1 服务器拒绝, 2 超时
        switch (httpsType) {

            // A successful delete empties the baseline number and sets isDeletedFamilyMember, then
            // starts clearing. The checked build calls clearNickName; other builds first empty the
            // short number and then call ClearNickNameAndAvatar.
            case 11:// 删除家庭成员
                if (httpsState == 1) {
                    Toast.makeText(EditContactPeopleActivity.this, R.string.del_member_failed, Toast.LENGTH_SHORT).show();
                } else if (httpsState == 2) {
                    if (getPackageName().equals("com.huaxunlong.yanxin")) {
                        Toast.makeText(EditContactPeopleActivity.this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(EditContactPeopleActivity.this, R.string.del_member_timeout, Toast.LENGTH_SHORT).show();
                    }
                } else if (httpsState == 0) {

                    if (object != null) {
                        telephone = "";
                        isDeletedFamilyMember = true;
                        if (getPackageName().equals("com.huaxunlong.yanxin")) {
                            clearNickName();
                        } else {
                            short_number = "";
                            ClearNickNameAndAvatar();
                        }
                    } else {
                        Toast.makeText(EditContactPeopleActivity.this, R.string.del_member_failed, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // A confirmed admin change shows a toast and goes back with needRefresh set, so the
            // caller can reload the contacts.
            case 12:// 更换管理员
                if (httpsState == 1) {
                    Toast.makeText(EditContactPeopleActivity.this, R.string.change_admin_failed, Toast.LENGTH_SHORT).show();
                } else if (httpsState == 2) {
                    if (getPackageName().equals("com.huaxunlong.yanxin")) {
                        Toast.makeText(EditContactPeopleActivity.this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(EditContactPeopleActivity.this, R.string.change_admin_timeout, Toast.LENGTH_SHORT).show();
                    }
                } else if (httpsState == 0) {
                    if (object != null) {
                        Toast.makeText(EditContactPeopleActivity.this, R.string.change_admin_succ, Toast.LENGTH_SHORT).show();
                        BackToActivity(true);
                    } else {
                        Toast.makeText(EditContactPeopleActivity.this, R.string.change_admin_failed, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Success means the reply holds 0 under the current IMEI. A missing key throws
            // JSONException, which is only printed. Only other builds act on it: the submitted
            // number becomes the baseline, an empty number starts ClearNickNameAndAvatar, and
            // otherwise the chain moves on to avatar and name, then short number, then back.
            case 19:// 修改联系人信息的返回处理
                if (httpsState == 1) {
                    Toast.makeText(EditContactPeopleActivity.this, R.string.change_contact_fail, Toast.LENGTH_SHORT).show();
                } else if (httpsState == 2) {
                    Toast.makeText(EditContactPeopleActivity.this, R.string.change_contact_timeout, Toast.LENGTH_SHORT).show();
                } else if (httpsState == 0) {
                    if (object != null) {
                        if (object.getClass().equals(JSONObject.class)) {
                            JSONObject jsonObject = ((JSONObject) object);
                            String imei;
                            try {
                                imei = TorneNexTool.getCurrentImei();
                                if (jsonObject.getInt(imei) == 0) {
                                    if (!getPackageName().equals("com.huaxunlong.yanxin")) {
                                        telephone = sumbitNumber;
                                        if (telephone.equals("")) {
                                            isDeletedFamilyMember = true;
                                            ClearNickNameAndAvatar();
                                        } else {
                                            if (checkAvatarOrNickNameChange()) {
                                                sendChangeAvatarAndNickname();
                                            } else if (checkShortNumChange()) {
                                                sendChangeShortNum();
                                            } else {
                                                BackToActivity(false);
                                            }
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(EditContactPeopleActivity.this, R.string.get_contact_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

            // The reply's value under the buddy's IMEI must be 0. Then other builds store the
            // submitted short number and return; a non-zero flag shows a failure toast.
            case 40://修改短号
                if (httpsState == 1) {
                    Toast.makeText(EditContactPeopleActivity.this, R.string.change_cornet_fail, Toast.LENGTH_SHORT).show();
                } else if (httpsState == 2) {
                    Toast.makeText(EditContactPeopleActivity.this, R.string.change_cornet_timeout, Toast.LENGTH_SHORT).show();
                } else if (httpsState == 0) {
                    if (object != null) {
                        if (object.getClass().equals(JSONObject.class)) {
                            JSONObject jsonObject = (JSONObject) object;
                            Buddy buddy = TorneNexTool.getActiveBuddy();
                            if (buddy != null) {
                                final int flag = Util.getIntegerFromJson(jsonObject, buddy.getImei());
                                if (flag == 0) {
                                    if (!getPackageName().equals("com.huaxunlong.yanxin")) {
                                        short_number = sumbitShortNumber;
                                        BackToActivity(false);
                                    }
                                } else {
                                    Toast.makeText(EditContactPeopleActivity.this, R.string.change_cornet_fail, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(EditContactPeopleActivity.this, R.string.change_cornet_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            // On a 0 flag the submitted avatar index and name become the baseline. A deleted slot
            // returns at once; otherwise a pending short-number change is sent before returning.
            case 44:// 修改头像和昵称
                if (httpsState == 1) {
                    Toast.makeText(EditContactPeopleActivity.this, R.string.change_contact_fail, Toast.LENGTH_SHORT).show();
                } else if (httpsState == 2) {
                    if (getPackageName().equals("com.huaxunlong.yanxin")) {
                        Toast.makeText(EditContactPeopleActivity.this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(EditContactPeopleActivity.this, R.string.change_contact_timeout, Toast.LENGTH_SHORT).show();
                    }
                } else if (httpsState == 0) {
                    if (object != null) {
                        if (object.getClass().equals(JSONObject.class)) {
                            JSONObject jsonObject = (JSONObject) object;
                            Buddy buddy = TorneNexTool.getActiveBuddy();
                            if (buddy != null) {
                                int flag = Util.getIntegerFromJson(jsonObject, buddy.getImei());
                                if (flag == 0) {
                                    avatarIndex = sumbitAvatarIndex;
                                    nickName = sumbitNickName;
                                    if (isDeletedFamilyMember) {
                                        BackToActivity(false);
                                    } else {
                                        if (checkShortNumChange()) {
                                            sendChangeShortNum();
                                        } else {
                                            BackToActivity(false);
                                        }
                                    }
                                } else {
                                    Toast.makeText(EditContactPeopleActivity.this, R.string.change_contact_fail, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(EditContactPeopleActivity.this, R.string.change_contact_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            // Per-field replies from SetContact and the clear* methods. The reply must hold 0
            // under both the IMEI and currentKey, and CURRENT_MODE then decides which baseline to
            // update and what to send next.
            case 54:// 按字段修改联系人
                if (httpsState == 1) {
                    Toast.makeText(EditContactPeopleActivity.this, R.string.change_contact_fail, Toast.LENGTH_SHORT).show();
                } else if (httpsState == 2) {
                    if (getPackageName().equals("com.huaxunlong.yanxin")) {
                        Toast.makeText(EditContactPeopleActivity.this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(EditContactPeopleActivity.this, R.string.change_contact_timeout, Toast.LENGTH_SHORT).show();
                    }
                } else if (httpsState == 0) {
                    if (object != null) {
                        if (object.getClass().equals(JSONObject.class)) {
                            JSONObject jsonObject = ((JSONObject) object);
                            String imei;
                            try {
                                imei = TorneNexTool.getCurrentImei();
                                // For example, with the name and wechat changed: SumbitNickName
                                // leads here in NICKNAME_MODE, the name is stored, and wechat
                                // still differs, so SumbitWechat runs. Its reply comes back in
                                // WECHAT_MODE, the wechat value is stored, the photo is unchanged,
                                // and BackToActivity follows.
                                if (jsonObject.getInt(imei) == 0 && jsonObject.getInt(currentKey) == 0) {
                                    // An emptied number marks the slot as deleted and starts the
                                    // name, wechat and avatar clearing chain. Otherwise the
                                    // remaining fields are checked in the same order that Save
                                    // uses.
                                    if (CURRENT_MODE == TELEPHONE_MODE) {
                                        telephone = sumbitNumber;
                                        if (telephone.equals("")) {
                                            isDeletedFamilyMember = true;
                                            clearNickName();
                                        } else {
                                            if (checkAvatarOrNickNameChange()) {
                                                SumbitNickName();
                                            } else if (checkShortNumChange()) {
                                                SumbitShortNumber();
                                            } else if (checkWechatChange()) {
                                                SumbitWechat();
                                            } else if (checkAvatarChange()) {
                                                setAvatar(newAvatar);
                                            } else {
                                                BackToActivity(false);
                                            }
                                        }
                                    } else if (CURRENT_MODE == NICKNAME_MODE) {
                                        // After the name, the next fields are short number, wechat
                                        // and photo, in that order. A deleted slot goes to
                                        // clearWechat instead.
                                        nickName = sumbitNickName;
                                        if (isDeletedFamilyMember) {
                                            clearWechat();
                                        } else {
                                            if (checkShortNumChange()) {
                                                SumbitShortNumber();
                                            } else if (checkWechatChange()) {
                                                SumbitWechat();
                                            } else if (checkAvatarChange()) {
                                                setAvatar(newAvatar);
                                            } else {
                                                BackToActivity(false);
                                            }
                                        }
                                    } else if (CURRENT_MODE == SHORT_NUMBER_MODE) {
                                        // After the short number, only wechat and photo are left
                                        // to check.
                                        short_number = sumbitShortNumber;
                                        if (checkWechatChange()) {
                                            SumbitWechat();
                                        } else if (checkAvatarChange()) {
                                            setAvatar(newAvatar);
                                        } else {
                                            BackToActivity(false);
                                        }
                                    } else if (CURRENT_MODE == WECHAT_MODE) {
                                        // After wechat, a deleted slot goes on to clearAvatar, and
                                        // otherwise only a changed photo is still sent.
                                        wechat = sumbitWechat;
                                        if (isDeletedFamilyMember) {
                                            clearAvatar();
                                        } else {
                                            if (checkAvatarChange()) {
                                                setAvatar(newAvatar);
                                            } else {
                                                BackToActivity(false);
                                            }
                                        }
                                    } else {
                                        // The remaining mode, set by setAvatar and clearAvatar,
                                        // ends the chain. The photo becomes the baseline, or the
                                        // default drawable for a deleted slot, and the screen
                                        // returns.
                                        avatarBitmap = newAvatar;
                                        if (isDeletedFamilyMember) {
                                            avatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contact_avatar1);
                                        }
                                        BackToActivity(false);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(EditContactPeopleActivity.this, R.string.get_contact_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called when the avatar source popup closes. It undoes the 0.4 dimming set in
     * showOperationDialog.
     */
    @Override
    public void OnDismiss() {
        backgroundAlpha(1f);
    }

}
