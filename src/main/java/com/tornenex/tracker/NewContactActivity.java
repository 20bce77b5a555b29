/*
 * Displays and edits the contact entries of the active Buddy in a swipe-menu list, sending each
 * change to the server through HttpsComposer and updating rows when the reply arrives in response.
 * onCreate binds the views, registers a refresh receiver, creates the Handler and requests the
 * phonebook; the reply is stored on the Buddy and loadContactData rebuilds the list and wires the
 * menu and row listeners. Row and menu actions write their target into shared fields
 * (deletePosition, deleteIndex, localIndex, currentKey) before a request, and response reads them
 * back, so one request should finish before the next action overwrites them. Some clears run as
 * chains, each request started from the previous reply.
 */
package com.tornenex.tracker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.adapter.NewContactListAdapter;
import com.tornenex.tracker.config.GlobalAction;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.https.HttpsComposer;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.model.BuddyRole;
import com.tornenex.tracker.model.MyContactItem;
import com.tornenex.tracker.swipemenulistview.SwipeMenu;
import com.tornenex.tracker.swipemenulistview.SwipeMenuCreator;
import com.tornenex.tracker.swipemenulistview.SwipeMenuItem;
import com.tornenex.tracker.swipemenulistview.SwipeMenuListView;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.ProgressDialogUtils;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Util;
import com.tornenex.tracker.widget.NoticeDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人界面
 */
public class NewContactActivity extends BaseActivity implements View.OnClickListener, SwipeMenuListView.OnSwipeListener,
        HttpsComposer.HttpCallback, SwipeMenuListView.OnMenuStateChangeListener {
    /**
     * Used only as the log tag for the reply trace at the top of response.
     */
    private static final String TAG = "NewContactActivity";
    /**
     * The activity itself, set in onCreate before any init step; the handler, the delete dialog
     * and the Clear* methods pass it to dialogs and HttpsComposer.
     */
    private Activity mContext;
    private ImageButton btn_back;
    private ImageButton btn_refresh;
    private TextView contact_title_tv;
    /**
     * Created only in loadContactData, and a new one replaces it on every load, so it stays null
     * until the first contact list has loaded. onActivityResult, the Clear* methods,
     * LocalRefreshAdapter and the whitelist reply all dereference it and depend on a load having
     * happened.
     */
    private NewContactListAdapter mFamilyListAdapter;
    /**
     * Built once by initHandler; loadContactData hands this same handler to each new
     * NewContactListAdapter, and onDestroy clears its queue and nulls it.
     */
    private Handler handler;
    /**
     * Refreshed by initView, fetchContracts and getPhoneBook; ClearNickNameAndAvatar reads its
     * IMEI, index and role. Methods that declare a local activeBuddy leave this field untouched.
     */
    private Buddy activeBuddy;
    /**
     * The list returned by the Buddy's getContactItems, in the Buddy's order. The menu handlers
     * index it with roleIndex - 1, and deleteFriendTelephone builds its payload from its numbers.
     */
    private ArrayList<MyContactItem> mContactList;
    private SwipeMenuListView family_listview;
    /**
     * roleIndex of the row whose short-number menu was used last, stored only when it lies in
     * 1..16; changeCornet sends it, so a value outside that range leaves the previous index in
     * place.
     */
    private int localIndex = 0;
    /**
     * Index into mContactList of the number that deleteFriendTelephone blanks; it is set to
     * roleIndex - 1 right before that call.
     */
    private int deleteIndex=0;
    /** 长号码序号 */
    private int roleIndex=0;
    /**
     * Registered in initBroadcast and unregistered in onDestroy; any matching broadcast triggers
     * the silent getPhoneBook refresh.
     */
    public BroadcastReceiver broadcastReceiver;

    /**
     * Display order built by loadContactData; the positions the list view reports index into this
     * list, not into mContactList.
     */
    private ArrayList<MyContactItem> mFriendList=new ArrayList<MyContactItem>();
    /**
     * Message codes handled by the handler; this one opens the unsubscribe confirmation.
     */
    public static final int CONTACTACTIVITY_UNSUBCRIBE = 1;
    public static final int WHITELIST_CHANGED = 2;// 白名单状态改变
    /**
     * List position of the row being cleared or deleted, written before a request and read by
     * response to choose which row to clear locally or to continue the clear chain for.
     */
    public int deletePosition=0;
    /**
     * Name of the single field sent by the last NewSetContacts call: "whitelistenable", or a
     * prefix plus a role index, e.g. "shortnum" with roleIndex 3 gives "shortnum3". response
     * checks the reply value under this same key and chooses the next step from its prefix.
     */
    public String currentKey;
    /**
     * Set to true when a member deletion succeeds or a phone-number clear reply succeeds; this
     * class never sets it back to false.
     */
    public boolean isDeleteFamilyMember=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity with the application's activity registry; onDestroy removes it
        // again.
        TorneNexApplication.getInstance().addActivity(this);
        setContentView(R.layout.contact_manage_activity);
        mContext = this;
        // Views are bound before the fetch because loadContactData, run from the phonebook reply,
        // sets the adapter on family_listview; initHandler also runs before the fetch so the
        // adapter is built with a non-null handler.
        initView();
        initBroadcast();
        initHandler();
        fetchContracts();
    }

    private void initView() {
        btn_back = (ImageButton) this.findViewById(R.id.btn_back);
        btn_refresh = (ImageButton) this.findViewById(R.id.btn_refresh);
        family_listview = (SwipeMenuListView) this.findViewById(R.id.family_listview);
        contact_title_tv = (TextView) this.findViewById(R.id.family_tv_title);
        // The title shows the nickname from TorneNexTool rather than a fixed string.
        contact_title_tv.setText(TorneNexTool.getNicName());
        btn_back.setOnClickListener(this);
        btn_refresh.setOnClickListener(this);
        // roleIndex picks the contact that loadContactData moves to the top; with no active buddy
        // it stays 0, and because i + 1 is never 0, no row moves.
        activeBuddy = TorneNexTool.getActiveBuddy();
        if (activeBuddy != null && (activeBuddy.getRoleIndex() >= 1
                || activeBuddy.getRoleIndex() <= 6)) {
            // 获取当前手表的序号
            roleIndex = activeBuddy.getRoleIndex();
        }
    }

    private void initBroadcast() {
        // The receiver refreshes through getPhoneBook, which shows no progress dialog, so a
        // background avatar update does not block the screen.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getPhoneBook();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        // The action string comes from GlobalAction.ActionCreator with this context, and passing
        // BROADCAST_PERMISSION to registerReceiver limits delivery to senders holding that
        // permission.
        intentFilter.addAction(GlobalAction.ActionCreator(this, "RefreshContactAvatar"));
        registerReceiver(broadcastReceiver, intentFilter, GlobalAction.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the receiver after unregistering keeps a repeated pass from unregistering it
        // twice.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        TorneNexApplication.getInstance().removeActivity(this);
        if (handler != null) {
            // Dropping queued messages keeps a pending unsubscribe or whitelist message from
            // opening a dialog on a destroyed activity.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Two items, in this order: clear short number, then delete member; onMenuItemClick for view
     * type 2 treats index 0 as the short-number action and index 1 as the delete action.
     */
    private void createMenu1(SwipeMenu menu) {
        SwipeMenuItem item1 = new SwipeMenuItem(getApplicationContext());
        item1.setBackground(new ColorDrawable(Color.rgb(0xFE, 0x9D, 1)));
        // dp2px converts the 80 dp width to pixels, e.g. 240 px at density 3.0.
        item1.setWidth(dp2px(80));
        item1.setTitleSize(16);
        item1.setTitleColor(Color.WHITE);
        item1.setTitle(getString(R.string.clear_short_number));
        menu.addMenuItem(item1);

        SwipeMenuItem item2 = new SwipeMenuItem(getApplicationContext());
        item2.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3f, 0x25)));
        item2.setWidth(dp2px(80));
        item2.setTitleSize(16);
        item2.setTitleColor(Color.WHITE);
        item2.setTitle(getString(R.string.del_member));
        menu.addMenuItem(item2);
    }

    /**
     * A single delete item at index 0, used for view type 1 and, for one package name, also for
     * view type 2.
     */
    private void createMenu2(SwipeMenu menu) {
        SwipeMenuItem item1 = new SwipeMenuItem(getApplicationContext());
        item1.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
        item1.setWidth(dp2px(80));
        item1.setTitleSize(16);
        item1.setTitleColor(Color.WHITE);
        item1.setTitle(getString(R.string.del_member));
        menu.addMenuItem(item1);
    }

    private void initHandler() {
        // The guard keeps a second call from replacing the handler that the current adapter
        // already holds.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    int what = msg.what;
                    switch (what) {
                    case CONTACTACTIVITY_UNSUBCRIBE:
                        showUnsubscribeDialog();
                        break;
                    case WHITELIST_CHANGED:
                        // arg1 carries the whitelist value to send; it is written as a decimal
                        // string into the request.
                        int whitelistenable = msg.arg1;
                        // Setting currentKey here lets response show the whitelist-specific
                        // failure and timeout texts and, on success, flip the Buddy's whitelist
                        // flag.
                        currentKey = "whitelistenable";
                        // 60-second progress dialog; response dismisses it, otherwise its timeout
                        // shows a toast whose text depends on the package name.
                        ProgressDialogUtils.getInstance().createProgressDialog(mContext,TorneNexTool.getStringFromR(mContext, R.string.wait_string), mContext.getString(R.string.setting_whitelist), 60,
                                new ProgressDialogUtils.OnTimeOutListener() {
                                    @Override
                                    public void onTimeOut(ProgressDialogUtils dialog) {
                                        if (NewContactActivity.this.getPackageName().equals("com.huaxunlong.yanxin")) {
                                            Toast.makeText(NewContactActivity.this, R.string.yanxin_network_problem,
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(NewContactActivity.this, R.string.set_whitelist_timeout,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                        HttpsComposer.NewSetContacts(mContext, NewContactActivity.this,currentKey,String.valueOf(whitelistenable));
                        break;
                    }
                    // Forwarded to Handler so default processing still runs after the switch.
                    super.handleMessage(msg);
                }
            };
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The child's result arrives here and patches one row in place when possible, so a full
        // reload is needed only when the child asks for it.
        TrackerLog.println(TrackerLog.getFileLineMethod(), "----" + resultCode);
        // resultCode 100 carries every edited field plus the row position; a missing position
        // defaults to 0, so the first row would be patched.
        if (100 == resultCode) {
            int role = data.getIntExtra("roleIndex", 0);
            String tele = data.getStringExtra("telephone");
            String nicname = data.getStringExtra("nickName");
            String shortnum = data.getStringExtra("shortnum");
            String wechat = data.getStringExtra("wechat");
            Bitmap avatarBitmap = (Bitmap) data.getParcelableExtra("avatarBitmap");
            // With no "avatar" extra the avatar index falls back to 1.
            int avatarIndex = data.getIntExtra("avatar", 1);
            int position = data.getIntExtra("position", 0);
            boolean needRefresh = data.getBooleanExtra("needRefresh", false);
            // needRefresh makes the screen reload the whole phonebook, with its progress dialog,
            // instead of patching the single row.
            if (needRefresh) {
                fetchContracts();
            } else {
                // Only the upper bound is checked; the item is edited in place in the adapter's
                // list and notifyDataSetChanged redraws it.
                if (position < mFamilyListAdapter.mContactList.size()) {
                    MyContactItem item = (MyContactItem) mFamilyListAdapter.mContactList.get(position);
                    if (item != null) {
                        item.setNumber(tele);
                        item.setNickName(nicname);
                        item.setCornetNum(shortnum);
                        item.setWechat(wechat);
                        item.setAvatarBitmap(avatarBitmap);
                        item.setAvatarIndex(avatarIndex);
                        mFamilyListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }else if (99 == resultCode) {
            int position = data.getIntExtra("position", 0);
            String tele = data.getStringExtra("telephone");
            if (position < mFamilyListAdapter.mContactList.size()) {
                MyContactItem item = (MyContactItem) mFamilyListAdapter.mContactList.get(position);
                if (item != null) {
                    item.setNumber(tele);
                    item.setWechat("");
                    mFamilyListAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key closes the screen with the same bottom slide-out animation as the back
        // button and consumes the event, so the default handling does not run.
        if (keyCode == event.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_bottom_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.btn_refresh:
            fetchContracts();
            break;
        case R.id.btn_back:
            finish();
            overridePendingTransition(0, R.anim.activity_bottom_out);
            break;
        default:
            break;
        }
    }

    /**
     * 获取通讯录
     */
    public void fetchContracts(){
        // Needs both an active user and an active buddy; if either is missing nothing is requested
        // and no dialog appears.
        UserConnect user = TorneNexTool.fetchActiveQQ();
        if (user != null) {
            activeBuddy = user.getActiveBuddy();
            if (activeBuddy != null) {
                // The 30-second dialog stays up until response dismisses it on the reply or its
                // timeout fires.
                ProgressDialogUtils.getInstance().createProgressDialog(this, getString(R.string.wait_string),
                        getString(R.string.getting_contact), 30, new ProgressDialogUtils.OnTimeOutListener() {
                            @Override
                            public void onTimeOut(ProgressDialogUtils dialog) {
                                if (NewContactActivity.this.getPackageName().equals("com.huaxunlong.yanxin")) {
                                    Toast.makeText(NewContactActivity.this, R.string.yanxin_network_problem,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(dialog.getmCurContext(), R.string.get_contact_timeout,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                HttpsComposer.GetPhonebook(this, this);
            }
        }
    }

    /**
     * 刷新通讯录，暂时不加进度显示框
     */
    public void getPhoneBook(){
        // Same checks as fetchContracts but sends NewGetPhonebook with no progress dialog; it is
        // used by the broadcast receiver and by one reply path.
        UserConnect user = TorneNexTool.fetchActiveQQ();
        if (user != null) {
            activeBuddy = user.getActiveBuddy();
            if (activeBuddy != null) {
                HttpsComposer.NewGetPhonebook(this, this);
            }
        }
    }

    /**
     * 解除订阅弹出框
     */
    private void showUnsubscribeDialog() {
        // The left (OK) button sends the unsubscribe request; the right one only closes the
        // dialog.
        String text = getString(R.string.unsubscribe_message);
        // 显示提示dialog
        final NoticeDialog dialog = NoticeDialog.getInstance(this);
        dialog.setText1(text).setButtonLeftText(getString(R.string.ok_string))
                .setButtonRightText(getString(R.string.cancel_string))
                .setButtonLeftClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        sendUnsubscribeInfo();
                        dialog.dismiss();
                    }
                }).setButtonRightClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog is two thirds of the screen width, e.g. 720 px on a 1080 px wide display, and
        // as tall as its content.
        lp.width = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TrackerLog.println(TrackerLog.getFileLineMethod(), "width: " + lp.width + "  height: " + lp.height);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();
    }

    // 发送解除订阅指令
    private void sendUnsubscribeInfo() {
        // 10-second progress dialog; response dismisses it when the reply comes back.
        ProgressDialogUtils.getInstance().createProgressDialog(this, getString(R.string.wait_string), "",
                10, new ProgressDialogUtils.OnTimeOutListener() {

                    @Override
                    public void onTimeOut(ProgressDialogUtils dialog) {
                        TrackerLog.println(TrackerLog.getFileLineMethod(), "unsubscribe timeout!");
                        Toast.makeText(dialog.getmCurContext(), R.string.unsubscribe_string_timeout,
                                Toast.LENGTH_SHORT).show();
                    }
                });
        // Reads the active user straight from UserConnectList; the request goes out only when that
        // user has an active buddy.
        UserConnect user = UserConnectList.getInstance().activedUser;
        if (user != null) {
            Buddy activeBuddy = user.getActiveBuddy();
            if (activeBuddy != null) {
                HttpsComposer.Unsubscribe(this, this);
            }
        }
    }

    /**
     * 刷新通讯录
     */
    private void loadContactData() {
        TrackerLog.println(TrackerLog.getFileLineMethod(), "downloadData.....");
        // Rebuilds the whole list from the Buddy data that response has just stored, then installs
        // a new adapter, menu creator and listeners.
        UserConnect qqConnect = UserConnectList.getInstance().activedUser;
        if (qqConnect != null) {
            Buddy activeBuddy = qqConnect.getActiveBuddy();
            if (activeBuddy != null) {
                // Items are shared: mFriendList receives the same MyContactItem objects, so
                // changes through either list reach the same item.
                mContactList = activeBuddy.getContactItems();
                TrackerLog.println(TrackerLog.getFileLineMethod(), "size of mContactList=" + mContactList.size());
                 // Cleared first so repeated loads do not append duplicates.
                 mFriendList.clear();
                int len = mContactList.size();
                for (int i = 0; i < len; i++) {
                    // The entry whose position + 1 equals roleIndex goes to the front with type 0;
                    // the others keep their order. For roleIndex 3 and items a..g, the list
                    // becomes c,a,b,d,e,f,g.
                    if (roleIndex == i + 1) {
                        mContactList.get(i).setType(0);
                        mFriendList.add(0, mContactList.get(i));
                    } else {
                        mFriendList.add(mContactList.get(i));
                    }
                }
                 // Inserts an extra item built from empty strings at index 6, so c,a,b,d,e,f,g
                 // becomes c,a,b,d,e,f,X,g. add(6, ...) needs at least six entries already
                 // present, or it throws IndexOutOfBoundsException.
                 mFriendList.add(6, new MyContactItem(mContext,0, "","", 1, "", "", "", false, -1));
                // A fresh adapter gets the handler, so the adapter can post the unsubscribe and
                // whitelist messages.
                mFamilyListAdapter = new NewContactListAdapter(NewContactActivity.this, mFriendList, handler);
                family_listview.setAdapter(mFamilyListAdapter);
                mFamilyListAdapter.notifyDataSetChanged();
                // Any swipe menu left open from the previous list is closed so it does not stay
                // open over the new rows.
                if (family_listview.mTouchView != null) {
                    family_listview.mTouchView.smoothCloseMenu();
                }

                // 为删除创建侧滑菜单
                SwipeMenuCreator creator = new SwipeMenuCreator() {
                    @Override
                    public void create(SwipeMenu menu) {
                        // The view type comes from the adapter; types other than 1 and 2 get no
                        // menu items.
                        switch (menu.getViewType()) {
                        case 1:
                            TrackerLog.println(TrackerLog.getFileLineMethod(), "case 1");
                            createMenu2(menu);
                            break;
                        case 2:
                            TrackerLog.println(TrackerLog.getFileLineMethod(), "case 2");
                            // For one package name, type 2 rows get only the delete item instead
                            // of both items.
                            if (NewContactActivity.this.getPackageName().equals("com.huaxunlong.yanxin")) {
                                createMenu2(menu);
                            } else {
                                createMenu1(menu);
                            }
                            break;
                        }
                    }
                };

                // set creator
                family_listview.setMenuCreator(creator);

                // listener item click event
                family_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                        // The row's roleIndex maps the display row back to mContactList at
                        // roleIndex - 1; e.g. display row 0 with roleIndex 3 refers to
                        // mContactList index 2, because loadContactData reordered the rows.
                        int roleIndex = mFriendList.get(position).getRoleIndex();
                        final Buddy activeBuddy = TorneNexTool.getActiveBuddy();
                        switch (menu.getViewType()) {
                        case 1:
                            switch (index) {
                            case 0: // 删除号码
                                // Rows 1..5 are family members: deletion needs admin rights and an
                                // 11-character number, and the confirmation dialog records the
                                // position before sending.
                                if (position >= 1 && position <= 5) {
                                    if (mContactList != null
                                            && mContactList.size() > roleIndex - 1) {
                                        if (activeBuddy.isAdmin()) {
                                            TrackerLog.println(TrackerLog.getFileLineMethod(),
                                                    "position:" + roleIndex);
                                            MyContactItem item = mContactList.get(roleIndex - 1);
                                            if (item != null && item.getNumber() != null && item.getNumber().length() == 11) {
                                                // 是管理员
                                                deletePosition = position;
                                                showDelFamilyDialog(item.getNumber(), item.getRoleIndex());
                                            }
                                        } else {
                                            Toast.makeText(NewContactActivity.this, R.string.not_admin,Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                } else if (mContactList != null
                                        && mContactList.size() > roleIndex - 1
                                        && !mContactList.get(roleIndex - 1).getNumber().equals("")) {
                                    // 清空手表朋友的电话号码
                                    deleteIndex = roleIndex - 1;
                                    deletePosition = position;
                                    // For one package name, rows with roleIndex above 6 also send
                                    // a "phonenum" key clear, whose successful reply starts the
                                    // name, wechat and avatar clear chain in response.
                                    if (NewContactActivity.this.getPackageName().equals("com.huaxunlong.yanxin")) {
                                        deleteFriendTelephone();
                                        if (roleIndex>6) {
                                            currentKey = "phonenum" + roleIndex;
                                            HttpsComposer.NewSetContacts(mContext,NewContactActivity.this, currentKey, "");
                                        }
                                    } else {
                                        deleteFriendTelephone();
                                    }
                                }
                                break;
                            }
                            break;
                        case 2:
                            // Only role indexes 1..16 update localIndex, which changeCornet then
                            // sends.
                            if( roleIndex >= 1&& roleIndex<=16){
                                localIndex = roleIndex;
                            }
                            switch (index) {
                            case 0:// 修改短号码
                                if (activeBuddy != null) {
                                    if (activeBuddy.isAdmin()) {
                                        // Nothing happens for rows past position 5, for a
                                        // roleIndex beyond mContactList, or when the short number
                                        // is already empty; e.g. row 2 with roleIndex 2 and short
                                        // number "666" goes on to the clear.
                                        if (position > 5
                                                || roleIndex - 1 >= mContactList
                                                        .size()
                                                || mContactList.get(roleIndex - 1).getCornetNum().equals("")) {
                                            // don't need clear
                                        } else {
                                            deletePosition = position;
                                            // For one package name, the short number is also
                                            // cleared through a "shortnum" key request, and the
                                            // local row is cleared from that reply; otherwise the
                                            // SetCornet reply clears the row.
                                            if( NewContactActivity.this.getPackageName().equals("com.huaxunlong.yanxin") ){
                                                changeCornet();
                                                currentKey = "shortnum" + roleIndex;
                                                if( roleIndex>=1 && roleIndex<=30){
                                                    HttpsComposer.NewSetContacts(mContext, NewContactActivity.this,currentKey, "");
                                                }
                                            }else{
                                                changeCornet();
                                            }
                                        }
                                    } else {
                                        Toast.makeText(NewContactActivity.this,R.string.not_admin, Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                                break;
                            case 1: // 删除家庭成员
                                // Same checks as the view type 1 delete: bounds, admin rights and
                                // an 11-character number before the confirmation dialog.
                                if (mContactList != null
                                        && mContactList.size() > roleIndex - 1) {
                                    if (activeBuddy.isAdmin()) {
                                        TrackerLog.println(TrackerLog.getFileLineMethod(),
                                                "position:" + roleIndex);
                                        MyContactItem item = mContactList.get(roleIndex - 1);
                                        if (item != null && item.getNumber() != null && item.getNumber().length() == 11) {
                                            // 是管理员
                                            deletePosition = position;
                                            showDelFamilyDialog(item.getNumber(), item.getRoleIndex());
                                        }
                                    } else {
                                        Toast.makeText(NewContactActivity.this, R.string.not_admin,Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                                break;
                            }
                            break;
                        }
                        // Returning true on every path, including when nothing was done.
                        return true;
                    }
                });

                // 设置列表项单击事件
                family_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The bounds check guards against positions past the display list.
                        if( position < mFriendList.size()){
                            final String tele = mFriendList.get(position).getNumber();
                            int roleIndex = mFriendList.get(position).getRoleIndex();
                            int avatarIndex = mFriendList.get(position).getAvatarIndex();
                            String nicName = mFriendList.get(position).getNickName();
                            Bitmap avaBitmap = mFriendList.get(position).getAvatarBitmap();
                            String wechat = mFriendList.get(position).getWechat();
                            String cornet = mFriendList.get(position).getCornetNum();
                            // Rows up to 6 with no number are empty slots: rows 0..5 open the
                            // invite screen for admins whose buddy has an IMEI, and row 6 does
                            // nothing.
                            if ((tele == null || "".equals(tele)) && position <= 6) {
                                if (position <= 5) {
                                    Buddy activeBuddy = TorneNexTool.getActiveBuddy();
                                    if (activeBuddy != null) {
                                        if (activeBuddy.isAdmin()) {
                                            String deviceID = activeBuddy.getImei();
                                            if (deviceID != null) {
                                                Intent intent = new Intent(
                                                        NewContactActivity.this, InviteActivity.class);
                                                intent.putExtra("addRoleIndex", roleIndex);
                                                intent.putExtra("position", position);
                                                // The position travels with the request so the
                                                // result can update the same row.
                                                startActivityForResult(intent, 99);
                                            }

                                        } else {
                                            Toast.makeText(NewContactActivity.this, R.string.not_admin,Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                }

                            } else {
                                // Rows with a number, or past position 6, open the editor with all
                                // current fields for admins; non-admins only see a toast.
                                if (TorneNexTool.getActiveBuddy().isAdmin()) {
                                    Intent intent = new Intent();
                                    intent.putExtra("roleIndex", roleIndex);
                                    intent.putExtra("telephone", tele);
                                    intent.putExtra("avatar", avatarIndex);
                                    intent.putExtra("avatarBitmap", avaBitmap);
                                    intent.putExtra("nickName", nicName);
                                    intent.putExtra("shortnum", cornet);
                                    intent.putExtra("wechat", wechat);
                                    intent.putExtra("position", position);
                                    intent.setClass(NewContactActivity.this, EditContactPeopleActivity.class);
                                    // The editor receives the position so onActivityResult can
                                    // patch this row without reloading.
                                    startActivityForResult(intent, 100);
                                } else {
                                    Toast.makeText(NewContactActivity.this, R.string.not_admin, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        }

                    }
                });
            }// end if

        }
    }

    // 设置listview的高度
    public void setContactListViewHeight(ListView listView) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there are no rows to measure, so the height is left unchanged.
        if (listAdapter == null) {
            return;
        }
        // 列表项数量
        int len = listAdapter.getCount();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        // Each row counts as 60 dp, whatever its content: 8 rows at density 2.0 give 8 × 2.0 × 60
        // = 960 px.
        int totalHeight = (int) (len * density * 60);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight ;
        listView.setLayoutParams(params);
    }

    /**
     * 清空朋友号码
     * 
     * @param isClearFriendTel
     */
    private void showDialog(final boolean isClearFriendTel) {
        // Confirmation for clearing a friend's number; OK clears it only when isClearFriendTel is
        // true, and the dialog spans three quarters of the screen width, e.g. 810 px on 1080 px.
        String titleText = TorneNexTool.getStringFromR(this, R.string.notification_string);
        String text1 = TorneNexTool.getStringFromR(this, R.string.clear_friend_tel);
        // 显示提示dialog
        final NoticeDialog dialog = NoticeDialog.getInstance(this);
        dialog.setTitleText(titleText).setText1(text1)
                .setButtonLeftText(TorneNexTool.getStringFromR(this, R.string.ok_string))
                .setButtonRightText(TorneNexTool.getStringFromR(this, R.string.cancel_string))
                .setButtonLeftClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (isClearFriendTel) {
                            deleteFriendTelephone();
                        }
                        dialog.dismiss();
                    }
                }).setButtonRightClickListener(new View.OnClickListener() {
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
     * 删除家庭成员弹出框
     * @param number
     * @param deleteRoleIndex
     */
    private void showDelFamilyDialog(final String number,final int deleteRoleIndex) {
        // The message is formatted with the number to delete; OK sends the deletion with the role
        // index and number captured at creation.
        final NoticeDialog dialog = NoticeDialog.getInstance(mContext);
        dialog.setText1(mContext.getString(R.string.fla_tv_del, number))
                .setButtonLeftText(TorneNexTool.getStringFromR(mContext, R.string.ok_string))
                .setButtonRightText(TorneNexTool.getStringFromR(mContext, R.string.cancel_string))
                .setButtonLeftClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        delFamily(deleteRoleIndex,number);
                        dialog.dismiss();
                    }
                }).setButtonRightClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = mContext.getResources().getDisplayMetrics().widthPixels*2/3;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TrackerLog.println(TrackerLog.getFileLineMethod(), "width: " + lp.width + "  height: " + lp.height);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();
    }

    public void delFamily(int deleteRoleIndex,String deletePhoneNumber) {
        TrackerLog.println(TrackerLog.getFileLineMethod(), "deleteRoleIndex=" + deleteRoleIndex + ",deletePhoneNumber=" + deletePhoneNumber);
        UserConnect qqConnect = UserConnectList.getInstance().activedUser;
        if (qqConnect != null) {
            Buddy activeBuddy = qqConnect.getActiveBuddy();
            if (activeBuddy != null) {
                // 10-second progress dialog; response dismisses it when the deletion reply
                // arrives, and on success the name (and avatar) clear follows for deletePosition.
                ProgressDialogUtils.getInstance().createProgressDialog(this, getString(R.string.wait_string), "", 10, new ProgressDialogUtils.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(ProgressDialogUtils dialog) {
                        TrackerLog.println(TrackerLog.getFileLineMethod(), "del family timeout!");
                        if ( NewContactActivity.this.getPackageName().equals("com.huaxunlong.yanxin") ){
                            Toast.makeText(NewContactActivity.this, R.string.yanxin_network_problem,Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(dialog.getmCurContext(), R.string.del_member_timeout,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                HttpsComposer.DeleteFamilyMember(this, this,"000000", deleteRoleIndex,deletePhoneNumber);
            }
        }
    }


    private void changeCornet() {
        // Sends localIndex, so onMenuItemClick must set it before calling; the 60-second dialog
        // closes on the reply.
        UserConnect user = TorneNexTool.fetchActiveQQ();
        if (user != null) {
            Buddy activeBuddy = user.getActiveBuddy();
            if (activeBuddy != null) {
                ProgressDialogUtils.getInstance().createProgressDialog(this, TorneNexTool.getStringFromR(this, R.string.wait_string),
                        getString(R.string.changing_cornet), 60, new ProgressDialogUtils.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(ProgressDialogUtils dialog) {
                        Toast.makeText(dialog.getmCurContext(), R.string.change_cornet_timeout, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
                HttpsComposer.SetCornet(this, this, localIndex, "000");
            }
        }
    }

    /**
     * 清空朋友号码
     */
    private void deleteFriendTelephone() {
        // Copies every number, blanks the one at deleteIndex and sends the entries from index 6
        // on, each followed by a comma; with 9 numbers and deleteIndex 7 the payload is "n6,,n8,".
        // deleteIndex must lie inside the list or set throws.
        final ArrayList<String> teles = new ArrayList<String>();
        if (mContactList != null && mContactList.size() > 0) {
            for (int i = 0; i < mContactList.size(); i++) {
                teles.add(mContactList.get(i).getNumber());
            }
            teles.set(deleteIndex, "");
            StringBuffer str = new StringBuffer();
             int len = teles.size();
            if( len != 0 ){
                // Entries 0..5 are never part of the payload, so a deleteIndex below 6 leaves the
                // sent string unchanged.
                for (int i = 6; i < len; i++) {
                    str.append(teles.get(i)).append(",");
                }
            }
            TrackerLog.println(TrackerLog.getFileLineMethod(), "command:" + str.toString());
            UserConnect user = TorneNexTool.fetchActiveQQ();
            if (user != null) {
                Buddy activeBuddy = user.getActiveBuddy();
                if (activeBuddy != null) {
                    ProgressDialogUtils.getInstance().createProgressDialog(this,
                            TorneNexTool.getStringFromR(this, R.string.wait_string), getString(R.string.changing_contact),
                            60, new ProgressDialogUtils.OnTimeOutListener() {
                                @Override
                                public void onTimeOut(ProgressDialogUtils dialog) {
                                    Toast.makeText(dialog.getmCurContext(), R.string.change_contact_timeout, Toast.LENGTH_SHORT).show();
                                }
                            });
                    // The reply is checked against the current IMEI; on success the nickname and
                    // avatar reset follows, except for one package name.
                    HttpsComposer.SetContacts(this, this, str.toString());
                }
            }
        }
    }

    /**
     * Empties the "name" field for the row's role index, e.g. "name8" for roleIndex 8; a
     * successful reply moves on to ClearWechat for the same position.
     */
    private void ClearNickName( int position){
        if( position < mFamilyListAdapter.mContactList.size()  ){
            MyContactItem item = mFamilyListAdapter.mContactList.get(position);
            if( item != null){
                currentKey = "name" + item.getRoleIndex();
                HttpsComposer.NewSetContacts(mContext,this, currentKey, "");
            }
        }
    }

    /**
     * Empties "wechataccount" plus the role index; a successful reply moves on to ClearAvatar.
     */
    private void ClearWechat(int position){
        if( position < mFamilyListAdapter.mContactList.size()  ){
            MyContactItem item = mFamilyListAdapter.mContactList.get(position);
            if( item != null){
                currentKey = "wechataccount" + item.getRoleIndex();
                HttpsComposer.NewSetContacts(mContext,this, currentKey, "");
            }
        }
    }

    private void ClearAvatar( int position){
        if( position < mFamilyListAdapter.mContactList.size()  ){
            MyContactItem item = mFamilyListAdapter.mContactList.get(position);
            if( item != null){
                // The default contact drawable is sent as Base64 via Util.bitmapToBase64 instead
                // of an empty value; its successful reply falls to the final branch in response,
                // which resets the whole row locally.
                Bitmap c01_ava = BitmapFactory.decodeResource(getResources(), R.drawable.contact_avatar1);
                currentKey = "avatar" + item.getRoleIndex();
                String avatarStr = Util.bitmapToBase64(c01_ava);
                HttpsComposer.NewSetContacts(mContext,this, currentKey, avatarStr);
            }
        }
    }

    private void ClearNickNameAndAvatar(int position) {
        UserConnect qqConnect = UserConnectList.getInstance().activedUser;
        if (qqConnect != null) {
            Buddy buddy = TorneNexTool.getActiveBuddy();
            if (buddy != null) {
                if (position < mFamilyListAdapter.mContactList.size()) {
                    MyContactItem item = mFamilyListAdapter.mContactList.get(position);
                    if (item != null) {
                        int curIndex = item.getRoleIndex();
                        // Runs only when the role index is within the Buddy's contact count; the
                        // avatar string carries the index as its text and the nickname is the
                        // default role name from BuddyRole.
                        if (curIndex <= buddy.getContactItems().size()) {
                            String avatarStr = buddy.createAvatarStr(true, curIndex, String.valueOf(curIndex));
                            String nicknameStr = buddy.createNickNameStr(true, curIndex,BuddyRole.getName(curIndex, mContext));
                            // Credentials come from the active user, while IMEI, index and role
                            // come from the activeBuddy field, not from the local buddy used to
                            // build the strings.
                            HttpsComposer.SetAvatarAndNickname(this, this, qqConnect.getUserID(),
                                    qqConnect.getPassword(), activeBuddy.getImei(),
                                    activeBuddy.getIndex(), activeBuddy.getRole(), avatarStr, nicknameStr);
                        }
                    }
                }
            }
        }
    }

    /**
     * Changes only local data, no request. delShortNum true clears just the short number; false
     * also clears number and wechat, restores the default role name, and resets the avatar to a
     * bitmap (one package name) or to the role index.
     */
    private void LocalRefreshAdapter(int position,boolean delShortNum){
        if( position < mFamilyListAdapter.mContactList.size() ){
            MyContactItem item = mFamilyListAdapter.mContactList.get(position);
            if( item != null){
                if( delShortNum == false){
                    item.setNumber("");
                    item.setNickName(BuddyRole.getName(item.getRoleIndex(), mContext));
                    item.setWechat("");
                    if (getPackageName().equals("com.huaxunlong.yanxin")) {
                        Bitmap c01_ava = BitmapFactory.decodeResource(getResources(), R.drawable.contact_avatar1);
                        item.setAvatarBitmap(c01_ava);
                    }else{
                        item.setAvatarIndex(item.getRoleIndex());
                    }
                }
                item.setCornetNum("");
                mFamilyListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Required by OnSwipeListener and OnMenuStateChangeListener; swipe and menu state changes need
     * no handling here.
     */
    @Override
    public void onSwipeStart(int position) {
    }

    @Override
    public void onSwipeEnd(int position) {
    }

    @Override
    public void onMenuOpen(int position) {
    }

    @Override
    public void onMenuClose(int position) {
    }

    private int dp2px(int dp) {
        // Uses the screen density, e.g. 80 dp is 240 px at density 3.0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @SuppressWarnings("deprecation")
    @Override
    public void response(int httpType, int states, int errorCode, Object object) {
        // Every reply first closes whatever progress dialog is showing, including when it came
        // from the silent getPhoneBook refresh.
        ProgressDialogUtils.getInstance().dismissProgressDialog();
        TrackerLog.i(TAG,"httpType="+httpType+"   ,errorCode="+errorCode+"  ,httpsState="+states+"  ,object="+object);
        // In each case states 1 shows the failure toast, 2 the timeout toast (for one package name
        // a generic network message), and 0 processes the reply object.
        switch (httpType) {
        case 9:
            if (states == 1) {
                Toast.makeText(this, R.string.unsubscribe_string_failed, Toast.LENGTH_SHORT).show();
            } else if (states == 2) {
                if( this.getPackageName().equals("com.huaxunlong.yanxin")){
                    Toast.makeText(this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this, R.string.unsubscribe_string_timeout, Toast.LENGTH_SHORT).show();
                }
            } else if (states == 0) {
                // On success the buddy is removed from the user; the screen closes either way, and
                // when no valid buddy is left a "tracker.action.hasNoValidBuddy" broadcast goes
                // out first.
                if (object != null) {
                    if (object.getClass().equals(JSONObject.class)) {
                        JSONObject json = (JSONObject) object;
                        UserConnect user = UserConnectList.getInstance().activedUser;
                        user.UnsubscribedBuddy(json);
                        if (user.hasValidBuddy()) {
                            finish();
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("tracker.action.hasNoValidBuddy");
                            sendBroadcast(intent);
                            finish();
                        }
                    } else {
                        Toast.makeText(this, R.string.unsubscribe_string_failed, Toast.LENGTH_SHORT)
                                .show();
                    }
                } 
            }
            break;

        case 18:
            if (states == 1) {
                Toast.makeText(this, R.string.get_contact_failed, Toast.LENGTH_SHORT).show();
            } else if (states == 2) {
                if( NewContactActivity.this.getPackageName().equals("com.huaxunlong.yanxin")) {
                    Toast.makeText(NewContactActivity.this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this, R.string.get_contact_timeout, Toast.LENGTH_SHORT).show();
                }
            } else if (states == 0) {
                if( object != null ){
                    if( object.getClass().equals(JSONObject.class)){
                        JSONObject json = (JSONObject) object;
                        try {
                            // The "IN" value selects the buddy that takes the reply; without it
                            // getInt throws, the exception is caught and the list is not reloaded.
                            int index = json.getInt("IN");
                            UserConnect qqConnect = UserConnectList.getInstance().activedUser;
                            if (qqConnect != null) {
                                Buddy activeBuddy = qqConnect.getBuddyWithIndex(index);
                                if (activeBuddy != null) {
                                    activeBuddy.decomposeJson(NewContactActivity.this, json);
                                }
                                // For one package name a second, silent phonebook request is sent
                                // instead of loading the list at once.
                                if ( NewContactActivity.this.getPackageName().equals("com.huaxunlong.yanxin")) {
                                    getPhoneBook();
                                }else{
                                    loadContactData();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(this, R.string.get_contact_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;

        case 53:
            if (states == 1) {
                Toast.makeText(this, R.string.get_contact_failed, Toast.LENGTH_SHORT).show();
            } else if (states == 2) {
                if( NewContactActivity.this.getPackageName().equals("com.huaxunlong.yanxin")) {
                    Toast.makeText(NewContactActivity.this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this, R.string.get_contact_timeout, Toast.LENGTH_SHORT).show();
                }
            } else if (states == 0) {
                if( object != null ){
                    if (object.getClass().equals(JSONObject.class)) {
                        JSONObject json = (JSONObject) object;
                        try {
                            // The "did" string selects the buddy; the list is rebuilt even when no
                            // buddy matches, using whatever data the active buddy already holds.
                            String did = json.getString("did");
                            UserConnect qqConnect = UserConnectList.getInstance().activedUser;
                            if (qqConnect != null) {
                                Buddy activeBuddy = qqConnect.getBuddyWithID(did);
                                if (activeBuddy != null) {
                                    activeBuddy.decomposeContactJson(NewContactActivity.this, json);
                                }
                                loadContactData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(this, R.string.get_contact_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;

        case 11:
            if (states == 1) {
                Toast.makeText(this, R.string.del_member_failed, Toast.LENGTH_SHORT).show();
            } else if (states == 2) {
                if( this.getPackageName().equals("com.huaxunlong.yanxin") ){
                    Toast.makeText(this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this, R.string.del_member_timeout, Toast.LENGTH_SHORT).show();
                }
            } else if (states == 0) {
                // Any non-null reply counts as success here; the name is then cleared by key for
                // one package name, otherwise nickname and avatar are reset together.
                if (object != null) {
                    isDeleteFamilyMember = true;
                    if (this.getPackageName().equals("com.huaxunlong.yanxin") ) {
                        ClearNickName(deletePosition);
                    }else{
                        ClearNickNameAndAvatar(deletePosition);
                    }
                } else {
                    Toast.makeText(this, R.string.del_member_failed, Toast.LENGTH_SHORT).show();
                }
            }
            break;

        case 19:
            if (states == 1) {
                Toast.makeText(this, R.string.change_contact_fail, Toast.LENGTH_SHORT).show();
            } else if (states == 2) {
                Toast.makeText(this, R.string.change_contact_timeout, Toast.LENGTH_SHORT).show();
            } else if (states == 0) {
                if (object != null) {
                    if (object.getClass().equals(JSONObject.class)) {
                        JSONObject json = (JSONObject) object;
                        try {
                            String des = TorneNexTool.getCurrentImei();
                            // The reply maps the current IMEI to a status; status 0 resets
                            // nickname and avatar, except for one package name, where the
                            // key-based chain does that instead.
                            if (json.getInt(des) == 0 && !this.getPackageName().equals("com.huaxunlong.yanxin")) {
                                ClearNickNameAndAvatar(deletePosition);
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

        case 40:
            if (states == 1) {
                Toast.makeText(this, R.string.change_cornet_fail, Toast.LENGTH_SHORT).show();
            } else if (states == 2) {
                Toast.makeText(this, R.string.change_cornet_timeout, Toast.LENGTH_SHORT).show();
            } else if (states == 0) {
                if (object != null) {
                    if (object.getClass().equals(JSONObject.class)) {
                        JSONObject json = (JSONObject) object;
                        final Buddy activeBuddy = TorneNexTool.getActiveBuddy();
                        if (activeBuddy != null) {
                            // Status 0 under the buddy's IMEI clears only the short number
                            // locally; for one package name the "shortnum" key reply does it
                            // instead.
                            int status = Util.getIntegerFromJson(json, activeBuddy.getImei());
                            if (status == 0) { // 修改成功
                                if( ! this.getPackageName().equals("com.huaxunlong.yanxin")) {
                                    LocalRefreshAdapter(deletePosition, true);
                                }
                            } else {
                                Toast.makeText(this, R.string.change_cornet_fail, Toast.LENGTH_SHORT).show();
                            }

                        }
                    } else {
                        Toast.makeText(this, R.string.change_cornet_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;

        case 44:
            if (states == 1) {
                Toast.makeText(this, R.string.change_contact_fail, Toast.LENGTH_SHORT).show();
            } else if (states == 2) {
                Toast.makeText(this, R.string.change_contact_timeout, Toast.LENGTH_SHORT).show();
            } else if (states == 0) {
                if (object != null) {
                    if (object.getClass().equals(JSONObject.class)) {
                        JSONObject json = (JSONObject) object;
                        final Buddy activeBuddy = TorneNexTool.getActiveBuddy();
                        if (activeBuddy != null) {
                            // Status 0 resets the whole row locally through LocalRefreshAdapter
                            // with delShortNum false.
                            int status = Util.getIntegerFromJson(json, activeBuddy.getImei());
                            if (status == 0) { // 修改成功
                                LocalRefreshAdapter(deletePosition, false);
                            } else {
                                Toast.makeText(this, R.string.change_contact_fail, Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        Toast.makeText(this, R.string.change_contact_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;

        /** Https : New Setting sos contacts */
        case 54:
            if (states == 1) {
                // currentKey tells the whitelist request apart from contact-field requests, so the
                // failure text matches what was being set.
                if (currentKey == "whitelistenable") {
                    Toast.makeText(this, R.string.set_whitelist_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.change_contact_fail, Toast.LENGTH_SHORT).show();
                }
            } else if (states == 2) {
                if (this.getPackageName().equals("com.huaxunlong.yanxin")){
                    Toast.makeText(this, R.string.yanxin_network_problem, Toast.LENGTH_SHORT).show();
                }else{
                    if (currentKey == "whitelistenable") {
                        Toast.makeText(this, R.string.set_whitelist_timeout, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, R.string.change_contact_timeout, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (states == 0) {
                if (object != null) {
                    if (object.getClass().equals(JSONObject.class)) {
                        JSONObject json = (JSONObject) object;
                        try {
                            String des = TorneNexTool.getCurrentImei();
                            int status = json.getInt(des);
                            // Both the IMEI status and the value under currentKey must be 0; if
                            // either key is missing getInt throws, which is caught, and nothing
                            // changes.
                            if (status == 0 && json.getInt(currentKey) == 0) {
                                if (currentKey == "whitelistenable") { // 切换白名单开关状态并刷新adapter
                                    Buddy activeBuddy = TorneNexTool.getActiveBuddy();
                                    if (activeBuddy != null) {
                                        int curstatus = activeBuddy.getWhitelistEnable();
                                        // 1 - curstatus flips 0 to 1 and 1 to 0, matching the
                                        // toggle just confirmed by the server, then the rows
                                        // redraw.
                                        activeBuddy.setWhitelistEnable(1 - curstatus);
                                        mFamilyListAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // The prefix chooses the next step in the clear chain:
                                    // phonenum leads to name, name to wechataccount, wechataccount
                                    // to avatar, and avatar falls to the final branch that resets
                                    // the row; shortnum clears only the short number.
                                    if (currentKey.startsWith("phonenum")){
                                        isDeleteFamilyMember = true;
                                        ClearNickName(deletePosition);
                                    }else if (currentKey.startsWith("name")){
                                        ClearWechat(deletePosition);
                                    }else if( currentKey.startsWith("wechataccount")){
                                        ClearAvatar(deletePosition);
                                    }else if (currentKey.startsWith("shortnum")){
                                        LocalRefreshAdapter(deletePosition, true);
                                    }else{
                                        LocalRefreshAdapter(deletePosition, false);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        if (currentKey == "whitelistenable") {
                            Toast.makeText(this, R.string.set_whitelist_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, R.string.get_contact_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            break;
        }
    }
}
