/*
 * Runs a chat screen for the single device whose IMEI TorneNexTool reports as current. It pages
 * stored chats from DataBaseManager into chatList, keeps them sorted by dateInterval and shows
 * them through ChatCellAdapter, and sends text, emoji codes and recorded voice through IOService.
 * Live changes arrive as broadcasts, which chatsReceiver uses to add chats, swap in updated copies
 * or move download progress; IOPackageStatusManagerQueue callbacks drive the get-voice and
 * get-photo buttons. chatsHandler is the hub: Timer threads, the download thread and whatever
 * holds the handler given to the adapter post codes to it, so UI changes run on the main thread.
 * initHandler must run before initView, and initView before initFilter and the queue registration,
 * because each later step uses fields the earlier one sets.
 */
package com.tornenex.tracker;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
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
import com.tornenex.tracker.adapter.ChatCellAdapter;
import com.tornenex.tracker.config.Constants;
import com.tornenex.tracker.config.GlobalAction;
import com.tornenex.tracker.datamanager.UserConnect;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.manager.DataBaseManager;
import com.tornenex.tracker.manager.IOService;
import com.tornenex.tracker.manager.TorneNexApplication;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.model.Chat;
import com.tornenex.tracker.model.SoundMeter;
import com.tornenex.tracker.socket.IOPackageStatusManagerQueue;
import com.tornenex.tracker.utils.FileUtils;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.ProgressDialogUtils;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Util;
import com.tornenex.tracker.utils.Utils;
import com.tornenex.tracker.view.FaceRelativeLayout;
import com.tornenex.tracker.view.MsgListView;
import com.tornenex.tracker.view.RoundProgressBar;
import com.tornenex.tracker.widget.CustomDialog;
import com.tornenex.tracker.widget.NoticeDialog;
import com.tornenex.tracker.widget.ResendCustomDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 对讲界面
 */
public class ChatsActivity extends BaseActivity implements View.OnClickListener, MsgListView.IRefreshListener,
        SoundMeter.MediaRecorderCallBack, IOPackageStatusManagerQueue.PackageStatusManagerCallBack,
        FaceRelativeLayout.OnCorpusSelectedListener {
    private EditText textContentEt;// 编辑文本框
    private TextView sendTv;// 发送按钮

    /**
     * Message codes for chatsHandler, chosen so they cannot collide with the small codes 1 to 7 it
     * also handles. REFRESH_GET_VOICE is posted once a second by the get-voice countdown timer.
     */
    private static final int REFRESH_GET_VOICE = 201512021;
    /**
     * Posted by downVoiceFile from its finally block, so it arrives after failed downloads as well
     * as successful ones.
     */
    private static final int FINISH_DOWNLOAD_VOICE = 201512022;
    /**
     * Posted on every tick of the recording timer, that is every mRefreshProgressDuration
     * milliseconds.
     */
    private static final int UPDATE_PROGRESSBAR = 201512023;
    // 一次加载的下数据库中的聊天数据
    private static final int DATA_FROM_DB = 20;
    private Button emojiBtn;

    private DataBaseManager dataBase;// 数据库管理
    /** 聊天数据 */
    private List<Chat> chatList;
    /**
     * Mirror of chatList keyed by Chat.GetKey(); addChat uses it to drop a chat that is already
     * listed. Entries are added by addChat and replaced by the status broadcast, and nothing in
     * this class removes them, so a key stays present after its row is deleted.
     */
    private Map<String, Chat> chatMap;

    private MsgListView listview;// 聊天的主要内容
    private ChatCellAdapter mAdapter;// 自定义的适配器

    /**
     * Set in initView and compared against chat.imei and manager.imei everywhere, so it must be
     * assigned before the receiver and the queue observers are registered.
     */
    private String imei = ""; // 联系人
    private String userId = "";
    private RelativeLayout sendTextRl;
    private View activityRootView;
    /**
     * True until the first non-empty page loads; it makes that load scroll to the bottom, and once
     * false an empty page shows the no-more-records toast.
     */
    private boolean isFirstLoadData = true;
    private Button getVoiceBtn;
    private Button getImageBtn;
    /** 个人对讲-发送语音 */
    private Button recordInvidualBtn;
    private Button recordGroupBtn;
    private SoundMeter mSensor;
    private ImageView textAudioSwitchIv;// 语音文字切换
    private ImageView moreIv;// 更多功能选项
    private LinearLayout moreAreaLl;// 除文字录音以外的其他所有功能区
    private LinearLayout recordAreaLl;// 语音录制按钮区

    private View rcChat_popup;
    private Timer getRecordingTimer;

    /**
     * Seconds left in the get-voice countdown. The Timer thread decrements it and the main thread
     * reads it in refreshGetVoiceByTimer.
     */
    private int TimerCount = 0;
    private LinearLayout ll_up_cancle;
    private LinearLayout releaseCancelLl;

    private RoundProgressBar mBar;

    private ImageButton ib_back;
    private ImageView iv_del;
    private Timer mRecoderTimer;
    /**
     * Ticks left in the recording countdown. It starts at 1000 / mRefreshProgressDuration * 18 =
     * 180 and drops by one per tick.
     */
    private int mRecoderTime = 0;// 倒计时的时间
    /**
     * Tick interval in milliseconds. Because the start value is derived from it, 100 ms gives 180
     * ticks and 200 ms would give 90, and the total stays 18 seconds either way.
     */
    private int mRefreshProgressDuration = 100;// 进度条刷新间隔
    /**
     * At most one download runs: downloadVoiceImage interrupts and drops the previous thread, and
     * the finish message refreshes only while this field still refers to a thread.
     */
    private Thread downloadVoiceThread;// 下载语音线程
    private FaceRelativeLayout faceRelativeLayout;// 表情菜单布局
    private View emojiRl;

    /**
     * Created in initHandler and nulled in onDestroy; background posts check it for null first,
     * but srollToBottom does not.
     */
    private Handler chatsHandler;

    /**
     * 聊天消息广播
     */
    BroadcastReceiver chatsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action is built with GlobalAction.ActionCreator from the same names initFilter
            // registers, so a new action must be added in both places.
            String action = intent.getAction();
            TrackerLog.println(TrackerLog.getFileLineMethod(), "receive chat broadcast receiver : " + action);
            if (action.equals(GlobalAction.ActionCreator(context, "SendChatInit"))) {
                TrackerLog.println(TrackerLog.getFileLineMethod(), "发送消息初始化... ");
                // Only chats for the device on this screen are shown; displayNewChat ignores one
                // whose key is already listed.
                Chat chat = (Chat) intent.getSerializableExtra("chat");
                if (chat != null && chat.imei.equals(imei))
                    displayNewChat(chat);
            } else if (action.equals(GlobalAction.ActionCreator(context, "ReceiveChatInit"))
                    || action.equals(GlobalAction.ActionCreator(context, "ReceiveChatSuccess"))) {
                TrackerLog.println(TrackerLog.getFileLineMethod(), "接收消息初始化... ");
                Chat chat = (Chat) intent.getSerializableExtra("chat");
                if (chat != null && chat.imei.equals(imei))
                    displayNewChat(chat);
            } else if (action.equals(GlobalAction.ActionCreator(context, "SendChatFailed"))
                    || action.equals(GlobalAction.ActionCreator(context, "SendChatSuccess"))
                    || action.equals(GlobalAction.ActionCreator(context, "SendChatIOSuccess"))
                    || action.equals(GlobalAction.ActionCreator(context, "SendChatOffline"))
                    || action.equals(GlobalAction.ActionCreator(context, "ReceiveChatFailed"))
                    || action.equals(GlobalAction.ActionCreator(context, "ReceiveChatSegmentFinish"))) {
                // Status updates replace an existing row rather than add one, so a status for a
                // chat not yet listed has no visible effect apart from the offline toast below.
                Chat chat = (Chat) intent.getSerializableExtra("chat");
                if (chat != null) {
                    // 仅更新当前界面的状态
                    if (chat.imei.equals(imei)) {
                        // The end of a segmented receive also ends the get-voice countdown on the
                        // button.
                        if (action.equals(GlobalAction.ActionCreator(context, "ReceiveChatSegmentFinish"))) {
                            stopGetVoiceRecordingTimer();
                        }
                        int len = chatList.size();
                        // The search goes backwards from the newest entry, since chatList is
                        // sorted by ascending dateInterval. The first match on imei, type,
                        // roleIndexReceived and dateInterval is replaced by the broadcast copy in
                        // both chatList and chatMap.
                        for (int i = len - 1; i >= 0; i--) {
                            Chat temp = chatList.get(i);
                            if (chat.imei.equals(temp.imei) && chat.type == temp.type
                                    && chat.direction == chat.direction
                                    && chat.roleIndexReceived == temp.roleIndexReceived
                                    && chat.dateInterval == temp.dateInterval) {
                                chatList.set(i, chat);
                                chatMap.put(chat.GetKey(), chat);
                                mAdapter.refresh(chatList);
                                srollToBottom();
                                break;
                            }
                        }
                    }
                    // The offline toast sits outside the imei check, so it appears for an offline
                    // chat to any device.
                    if (action.equals(GlobalAction.ActionCreator(context, "SendChatOffline"))) {
                        String nickname = "";
                        // The nickname stays empty when the active user or the buddy lookup yields
                        // nothing, and the prompt is then formatted with an empty name.
                        if (ChatsActivity.this.imei != null && Util.isIMEI(chat.imei)) {
                            UserConnect user = UserConnectList.getInstance().activedUser;
                            if (user != null) {
                                Buddy buddy = user.getBuddyWithID(chat.imei);
                                if (buddy != null)
                                    nickname = buddy.getNickName();
                            }
                        }
                        Toast.makeText(context, getString(R.string.offline_prompt, nickname), Toast.LENGTH_SHORT).show();
                    }

                }
            } else if (action.equals(GlobalAction.ActionCreator(context, "ReceiveChatSegment"))) {
                TrackerLog.println(TrackerLog.getFileLineMethod(), "接收消息segment... ");
                // The segment branch also requires the row's GetKey() to equal this key before it
                // matches the other fields.
                String key = intent.getStringExtra("key");
                Chat chat = (Chat) intent.getSerializableExtra("chat");
                if (chat != null)
                    if (chat.imei.equals(imei)) {
                        int len = chatList.size();
                        for (int i = len - 1; i >= 0; i--) {
                            Chat temp = chatList.get(i);
                            if (key.equals(temp.GetKey()) && chat.imei.equals(temp.imei) && chat.type == temp.type
                                    && chat.direction == chat.direction
                                    && chat.roleIndexReceived == temp.roleIndexReceived
                                    && chat.dateInterval == temp.dateInterval) {
                                // Values are copied onto the listed object instead of replacing
                                // it, because that object holds the progress views written to
                                // below; the adapter is not refreshed here.
                                temp.totalSegment = chat.totalSegment;
                                temp.currentSegment = chat.currentSegment;
                                // For example, currentSegment 3 of totalSegment 8 gives 300 / 8 =
                                // 37 percent. A totalSegment of 0 divides by 1, so 3 would give
                                // 300, which the clamp below turns into 100.
                                int persent = (chat.currentSegment * 100)
                                        / (chat.totalSegment == 0 ? 1 : chat.totalSegment);
                                if (persent > 100)
                                    persent = 100;
                                else if (persent < 0)
                                    persent = 0;
                                // These views stay null until a row has attached them to the chat,
                                // so progress for an unbound row is only stored in the segment
                                // fields.
                                if (temp.receivingProgressBar != null) {
                                    temp.receivingProgressBar.setMax(100);
                                    temp.receivingProgressBar.setProgress(persent);
                                }
                                if (temp.receivingPersentTv != null) {
                                    TrackerLog.println(TrackerLog.getFileLineMethod(), "totalsegment = "
                                            + chat.totalSegment + ", currentseg = " + chat.currentSegment
                                            + ", persent = " + persent);
                                    temp.receivingPersentTv.setText(String.valueOf(persent) + "%");
                                }
                                break;
                            }
                        }
                    }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        TrackerLog.println(TrackerLog.getFileLineMethod(), "ChatsActivity onCreate---------");
        TorneNexApplication.getInstance().addActivity(this);
        // Keeps the keyboard closed when the screen opens; it appears only once the text field
        // takes focus.
        if (getWindow() != null)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The handler must exist before initView, because the adapter receives it and the first
        // load calls srollToBottom, which posts to it.
        initHandler();
        initView();
        // Registered after initView, because the receiver reads chatList, chatMap, mAdapter and
        // imei.
        initFilter();
        // 注册等待指令包状态管理器观察者
        IOPackageStatusManagerQueue.getInstance(this).NeedRefreshController(imei, -58, getVoiceBtn, this);
        IOPackageStatusManagerQueue.getInstance(this).NeedRefreshController(imei, -57, getImageBtn, this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is not read, so imei and the list stay as onCreate set them.
        super.onNewIntent(intent);
        TrackerLog.println(TrackerLog.getFileLineMethod(), "ChatsActivity onNewIntent---------");
    }

    private void initView() {
        // userId and imei are read once; every database query, send, recording file name and
        // broadcast filter in this class uses these values.
        userId = TorneNexTool.getUserId();
        imei = TorneNexTool.getCurrentImei();
        Buddy buddy = TorneNexTool.getActiveBuddy();
        activityRootView = findViewById(R.id.activityRoot);
        listview = (MsgListView) findViewById(R.id.list);
        textAudioSwitchIv = (ImageView) findViewById(R.id.iv_talk_voice);
        moreIv = (ImageView) findViewById(R.id.chat_more_iv);
        textContentEt = (EditText) findViewById(R.id.et_content);
        sendTv = (TextView) findViewById(R.id.tv_send);
        moreAreaLl = (LinearLayout) findViewById(R.id.chat_more_area_ll);
        recordAreaLl = (LinearLayout) findViewById(R.id.chat_record_area_ll);
        sendTextRl = (RelativeLayout) findViewById(R.id.send_text_rl);
        getVoiceBtn = (Button) findViewById(R.id.ib_get_voice);
        getImageBtn = (Button) findViewById(R.id.ib_get_image);
        recordInvidualBtn = (Button) findViewById(R.id.record_individual_btn);// 个人对讲
        recordGroupBtn = (Button) findViewById(R.id.record_group_btn);// 群组对讲
        rcChat_popup = findViewById(R.id.rcChat_popup);
        ll_up_cancle = (LinearLayout) findViewById(R.id.ll_cancle);
        releaseCancelLl = (LinearLayout) findViewById(R.id.release_cancel_ll);
        mBar = (RoundProgressBar) findViewById(R.id.roundProgressBar1);

        ib_back = (ImageButton) findViewById(R.id.iv_back);
        iv_del = (ImageView) findViewById(R.id.iv_del);
        emojiRl = findViewById(R.id.ll_facechoose);
        emojiBtn = (Button) findViewById(R.id.btn_emoji);
        faceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
        faceRelativeLayout.setOnCorpusSelectedListener(this);
        // For one listed package name the text-input row and the individual-talk button are
        // hidden, leaving group talk and the other controls.
        if (getPackageName().equals("com.erui.tracker")) {
            sendTextRl.setVisibility(View.GONE);
            recordInvidualBtn.setVisibility(View.GONE);
        }
        // For another listed package name the photo button is always hidden. Otherwise it follows
        // the buddy's camera support, and it stays visible when there is no active buddy.
        if (getPackageName().equals("com.topi.tracker")) {
            getImageBtn.setVisibility(View.GONE);
        } else {
            if (buddy != null && !buddy.isSupportCamera()) {
                getImageBtn.setVisibility(View.GONE);
            } else {
                getImageBtn.setVisibility(View.VISIBLE);
            }
        }
        // With no active buddy the emoji button keeps its layout visibility.
        if (buddy != null) {
            if (buddy.isEmojiEnable()) {
                emojiBtn.setVisibility(View.VISIBLE);
            } else {
                emojiBtn.setVisibility(View.GONE);
            }
        }

        emojiBtn.setOnClickListener(this);
        textAudioSwitchIv.setOnClickListener(this);
        moreIv.setOnClickListener(this);
        sendTv.setOnClickListener(this);
        getVoiceBtn.setOnClickListener(this);
        getImageBtn.setOnClickListener(this);
        sendTv.setOnClickListener(this);
        moreIv.setOnClickListener(this);
        recordInvidualBtn.setOnClickListener(this);// 个人对讲
        recordGroupBtn.setOnClickListener(this);// 群组对讲
        ib_back.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        // The delete-all icon starts unclickable; handler code 7 toggles it.
        iv_del.setClickable(false);

        // One listener serves both talk buttons and the text field. It returns false, so click
        // handling and normal text input still receive the events.
        ButtonTouchListener touchListener = new ButtonTouchListener();
        recordInvidualBtn.setOnTouchListener(touchListener);
        recordGroupBtn.setOnTouchListener(touchListener);
        textContentEt.setOnTouchListener(touchListener);
        // Multi-line input with wrapping instead of horizontal scrolling.
        textContentEt.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        textContentEt.setSingleLine(false);
        textContentEt.setHorizontallyScrolling(false);

        TextView tvTitle = (TextView) findViewById(R.id.tv_nickname);
        tvTitle.setText(TorneNexTool.getNicName());

        dataBase = DataBaseManager.getInstance();// 初始化数据库管理类

        mSensor = new SoundMeter(this);
        // Both collections must exist before the adapter, which receives the chatList object
        // itself, so later changes reach it through refresh calls.
        chatMap = new HashMap<String, Chat>();
        chatList = new ArrayList<Chat>();
        // The adapter receives chatsHandler, the only route by which row actions can reach the
        // codes 1 to 7 handled in initHandler.
        mAdapter = new ChatCellAdapter(this, chatList, dataBase, userId, chatsHandler);// 初始化适配器
        listview.setAdapter(mAdapter);// 设置listview的适配器
        listview.setSelection(listview.getCount() - 1);// 设置默认选择的条目
        listview.setInterface(this);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The root view height minus the content height grows when the keyboard shrinks
                // the content; for example 1920 minus 1100 is 820, which exceeds 100 and triggers
                // a scroll to the newest message.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > 100) { // if more than 100 pixels,its
                    // probably a keyboard...
                    srollToBottom();
                }
            }
        });
        // First page; isFirstLoadData is still true, so a non-empty page scrolls to the bottom.
        loadChatDataFromDB();

    }

    private void initHandler() {
        chatsHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Codes 1, 2, 3, 5 and 7 are never sent from this class. For those codes msg.obj
                // carries a row position as an Integer, except 7, where it is a Boolean.
                switch (msg.what) {
                    case 1:
                        int position = (Integer) msg.obj;
                        // Code 1 asks to delete one row; the confirm dialog carries the position
                        // through to deleteChat.
                        showDeleteAllChatConfirmDialog(true, position);
                        break;
                    case 2:
                        position = (Integer) msg.obj;
                        copyChat(position);
                        break;

                    case 3:
                        position = (Integer) msg.obj;
                        showResendChatDialog(position);
                        break;
                    case 5:
                        position = (Integer) msg.obj;
                        // Position is checked against the list size, since the row may have gone
                        // before the message is handled.
                        if (position < chatList.size()) {
                            Chat chat = chatList.get(position);
                            downloadVoiceImage(chat);
                        }
                        break;
                    case 7:
                        boolean isnone = (Boolean) msg.obj;
                        // True disables the delete-all icon and false enables it.
                        if (isnone) {
                            iv_del.setClickable(false);
                        } else {
                            iv_del.setClickable(true);
                        }
                        break;
                    case REFRESH_GET_VOICE:
                        refreshGetVoiceByTimer();
                        break;
                    case FINISH_DOWNLOAD_VOICE:
                        // After a timeout, onTimeOut has already nulled downloadVoiceThread, so a
                        // late finish message neither dismisses the dialog nor refreshes the list.
                        if (downloadVoiceThread != null && !downloadVoiceThread.isInterrupted()) {
                            TrackerLog.println(TrackerLog.getFileLineMethod(), "录音文件下载完成...");
                            ProgressDialogUtils.getInstance().dismissProgressDialog();
                            if (mAdapter != null) {
                                mAdapter.refresh(chatList);
                            }
                        }
                        break;
                    case UPDATE_PROGRESSBAR:
                        TrackerLog.println(TrackerLog.getFileLineMethod(), "更新进度条...");
                        // The progress value is negative: with mRecoderTime 90 it is -90 * 100 /
                        // 180 = -50. Updates stop once the count drops below zero, although the
                        // timer keeps ticking until stopped.
                        if (mRecoderTime >= 0) {
                            TrackerLog.println(TrackerLog.getFileLineMethod(),
                                    "progress = " + mRecoderTime * 100 / (1000 / mRefreshProgressDuration * 18));
                            mBar.setRecordProgress(-mRecoderTime * 100 / (1000 / mRefreshProgressDuration * 18));
                        }
                        break;
                }
                // Reached for every code, including ones the switch ignores.
                super.handleMessage(msg);
            }
        };
    }

    private void initFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GlobalAction.ActionCreator(this, "SendChatInit"));
        intentFilter.addAction(GlobalAction.ActionCreator(this, "ReceiveChatInit"));
        intentFilter.addAction(GlobalAction.ActionCreator(this, "SendChatOffline"));

        intentFilter.addAction(GlobalAction.ActionCreator(this, "SendChatFailed"));
        intentFilter.addAction(GlobalAction.ActionCreator(this, "SendChatSuccess"));
        intentFilter.addAction(GlobalAction.ActionCreator(this, "SendChatIOSuccess"));
        intentFilter.addAction(GlobalAction.ActionCreator(this, "ReceiveChatFailed"));
        intentFilter.addAction(GlobalAction.ActionCreator(this, "ReceiveChatSegment"));
        intentFilter.addAction(GlobalAction.ActionCreator(this, "ReceiveChatSuccess"));
        intentFilter.addAction(GlobalAction.ActionCreator(this, "ReceiveChatSegmentFinish"));

        // Only senders holding GlobalAction.BROADCAST_PERMISSION reach chatsReceiver; onDestroy
        // unregisters it once and nulls the field.
        registerReceiver(chatsReceiver, intentFilter, GlobalAction.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TrackerLog.println(TrackerLog.getFileLineMethod(), "ChatsActivity onCreate---------");
        TorneNexApplication.getInstance().removeActivity(this);
        // Background work is stopped before the handler is cleared, so the timers stop posting;
        // the download thread can still finish, but it checks chatsHandler first.
        clearDownloadThread();
        stopGetVoiceRecordingTimer();
        stopRecordTimer();
        if (chatsHandler != null) {
            // Pending delayed runnables such as the 200 ms scroll are dropped here, so none of
            // them runs after the list is gone.
            chatsHandler.removeCallbacksAndMessages(null);
            chatsHandler = null;
        }
        if (chatsReceiver != null) {
            unregisterReceiver(chatsReceiver);
            chatsReceiver = null;
        }
        if (mSensor != null) {
            // Stops any recording still running when the screen closes mid-press.
            mSensor.stopRecrod();
            mSensor = null;
        }

        if (mAdapter != null) {
            mAdapter.Clear();
            mAdapter = null;
        }

        // chatList is nulled last. Any code reached after this point that reads it, including
        // receiver or handler paths, would find null.
        if (chatList != null) {
            chatList.clear();
            chatList = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back plays the slide-out animation and still passes the key on to the superclass.
            finish();
            overridePendingTransition(0, R.anim.activity_bottom_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // The active buddy is read on each click, so emoji visibility follows its current
        // isEmojiEnable value.
        Buddy buddy = TorneNexTool.getActiveBuddy();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                overridePendingTransition(0, R.anim.activity_bottom_out);
                break;
            case R.id.iv_del:
                showDeleteAllChatConfirmDialog(false, 0);
                break;
            case R.id.iv_talk_voice:
                // Each panel switch hides the soft keyboard first so the panel is not covered.
                hideDecorView();
                // Selected means voice mode: the record area shows and the text field, send button
                // and emoji button hide; unselected reverses this.
                textAudioSwitchIv.setSelected(!textAudioSwitchIv.isSelected());
                moreAreaLl.setVisibility(View.GONE);
                recordAreaLl.setVisibility(textAudioSwitchIv.isSelected() ? View.VISIBLE : View.GONE);
                textContentEt.setVisibility(textAudioSwitchIv.isSelected() ? View.GONE : View.VISIBLE);
                sendTv.setVisibility(textAudioSwitchIv.isSelected() ? View.GONE : View.VISIBLE);
                // The emoji button is only restored when the buddy supports emoji; a null buddy
                // leaves it as it is.
                if (buddy != null)
                    if (buddy.isEmojiEnable()) {
                        emojiBtn.setVisibility(textAudioSwitchIv.isSelected() ? View.GONE : View.VISIBLE);
                    }

                srollToBottom();
                break;
            case R.id.chat_more_iv:
                // Opening the extra-functions area also forces text mode and focuses the text
                // field.
                hideDecorView();
                recordAreaLl.setVisibility(View.GONE);
                moreAreaLl.setVisibility(View.VISIBLE);
                textContentEt.setVisibility(View.VISIBLE);
                textContentEt.setFocusable(true);
                textContentEt.setFocusableInTouchMode(true);
                textContentEt.requestFocus();
                sendTv.setVisibility(View.VISIBLE);
                if (buddy != null)
                    if (buddy.isEmojiEnable()) {
                        emojiBtn.setVisibility(View.VISIBLE);
                    }
                textAudioSwitchIv.setSelected(false);
                srollToBottom();
                break;
            case R.id.tv_send:
                String text = textContentEt.getText().toString();
                // Empty text is not sent, and the field keeps its content in that case.
                if (!TorneNexTool.isEmpty(text))
                    sendTextContent(text);
                break;
            case R.id.btn_emoji:
                // The emoji panel replaces both the record area and the extra-functions area.
                hideDecorView();
                recordAreaLl.setVisibility(View.GONE);
                moreAreaLl.setVisibility(View.GONE);
                faceRelativeLayout.setVisibility(View.VISIBLE);
                emojiRl.setVisibility(View.VISIBLE);
                srollToBottom();
                break;
            case R.id.ib_get_voice:
                getDeviceRecord();
                break;
            case R.id.ib_get_image:
                getDevicePhoto();
                break;

        }
    }

    @Override
    public void onRefresh() {
        // Loading an older page keeps the user's place. For example, with 20 rows listed and 20
        // older ones loaded, the size becomes 40 and the selection moves to index 20, the row that
        // was at the top.
        int lastIndex = chatList.size();
        // 顶部刷新时从数据库加载更早的消息记录
        loadChatDataFromDB();

        int lastPos = chatList.size() - lastIndex;

        listview.setSelection(lastPos);// 设置默认选择的条目
        // Ends the pull-to-refresh state even when nothing new was loaded.
        listview.refreshComplete();

    }

    @Override
    public void onScroll() {
        // Scrolling the list returns the input area to text mode and closes both extra panels.
        hideDecorView();
        moreAreaLl.setVisibility(View.GONE);
        recordAreaLl.setVisibility(View.GONE);
        textContentEt.setVisibility(View.VISIBLE);
        textContentEt.setFocusable(true);
        textContentEt.setFocusableInTouchMode(true);
        textContentEt.requestFocus();
        sendTv.setVisibility(View.VISIBLE);
        textAudioSwitchIv.setSelected(false);
    }

    @Override
    public void MediaRecordStart() {
        TrackerLog.println(TrackerLog.getFileLineMethod(), "MediaRecordStart Callback...");
        // Starts the 18-second countdown ring and shows the recording popup; group presses rely on
        // this call to show it.
        startRecordTimer();
        vissibleRecoder();
    }

    @Override
    public void MediaRecordEnd() {
        TrackerLog.println(TrackerLog.getFileLineMethod(), "MediaRecordEnd Callback...");
        stopRecordTimer();
        // Both talk buttons are enabled again, since a press on one disabled the other.
        recordGroupBtn.setEnabled(true);
        recordInvidualBtn.setEnabled(true);
        if (mSensor != null)
            if (mSensor.willCancel) {
                mSensor.deleteRecordFile(this);
            } else if (mSensor.GetDuration() >= 1) {
                // The SoundMeter flag becomes the integer group marker IOService expects, 1 for
                // group and 0 for individual.
                SendVoice(mSensor.getFileName(), mSensor.isGroup ? 1 : 0, mSensor.GetDuration());
            } else {
                mSensor.deleteRecordFile(this);
                Toast.makeText(this, getString(R.string.short_recording_time), Toast.LENGTH_SHORT).show();
            }
        rcChat_popup.setVisibility(View.GONE);
    }

    /**
     * Resets the popup to the slide-up-to-cancel hint; the touch listener switches it to the
     * release-to-cancel hint while the finger is above the button.
     */
    private void vissibleRecoder() {
        rcChat_popup.setVisibility(View.VISIBLE);
        ll_up_cancle.setVisibility(View.VISIBLE);
        releaseCancelLl.setVisibility(View.GONE);
    }

    class ChatCellComparator implements Comparator<Chat> {
        @Override
        public int compare(Chat obj1, Chat obj2) {
            Chat chat1 = (Chat) obj1;
            Chat chat2 = (Chat) obj2;
            // Ascending dateInterval, so the oldest chat gets index 0. Equal times compare as 0,
            // and because Collections.sort is stable such chats keep the order they were added in.
            return ((chat1.dateInterval > chat2.dateInterval) ? 1
                    : ((chat1.dateInterval < chat2.dateInterval) ? -1 : 0));
        }
    }

    private void loadChatDataFromDB() {
        // The number of chats already listed is passed as the offset together with the page size
        // DATA_FROM_DB, so each call asks for the next older page.
        List<Chat> chatListFromDB = dataBase.GetChatsList(userId, imei, chatList.size(), DATA_FROM_DB);
        if (chatListFromDB != null && chatListFromDB.size() > 0) {
            // Any non-empty page makes the delete-all icon visible.
            iv_del.setVisibility(View.VISIBLE);
            int len = chatListFromDB.size();
            for (int i = 0; i < len; i++) {
                final Chat chat = chatListFromDB.get(i);
                if (chat != null) {
                    // A chat still in state 0 for more than 20 seconds is moved to state 1 and
                    // saved at once. A newer one gets its own Timer that sets state 1 after a
                    // fixed 20 000 ms from load, not the time left: a chat 5 seconds old changes
                    // 20 seconds later.
                    if (chat.state == 0) {
                        long curTimeInterval = new Date().getTime();
                        // Math.abs lets a dateInterval in the future also count as elapsed time.
                        if (Math.abs(curTimeInterval - chat.dateInterval) / 1000 > 20) {
                            chat.state = 1;
                            dataBase.AddChat(chat);
                        } else {
                            Timer checkStateDelayTimer = new Timer();
                            checkStateDelayTimer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    // Runs on the Timer thread; it changes the same object that is
                                    // in chatList, so the new state shows at the next adapter
                                    // refresh.
                                    chat.state = 1;
                                    dataBase.AddChat(chat);
                                }
                            }, 20000);
                        }
                    } else if (chat.state == 3) {
                        long curTimeInterval = new Date().getTime();
                        if (Math.abs(curTimeInterval - chat.dateInterval) / 1000 > 2 * 60) {
                            chat.state = 4;
                            dataBase.AddChat(chat);
                        } else {
                            Timer checkStateDelayTimer = new Timer();
                            checkStateDelayTimer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    chat.state = 4;
                                    dataBase.AddChat(chat);
                                }
                            }, 2 * 60 * 1000);
                        }
                    }
                    // Added after the state is adjusted, so an immediately aged chat is already
                    // shown in its new state.
                    addChat(chat);
                }
            }
            // The older page is appended at the end, so the whole list is sorted again to put it
            // in front.
            Collections.sort(chatList, new ChatCellComparator());
            mAdapter.refresh(chatList);
            if (isFirstLoadData) {
                isFirstLoadData = false;
                srollToBottom();
            }
        } else {
            // The icon hides only when both the page and the whole list are empty.
            if (chatListFromDB.size() == 0 && chatList.size() == 0) {
                iv_del.setVisibility(View.GONE);
            }
            // The no-more-records toast is skipped on the very first load, so an empty history
            // opens silently.
            if (!isFirstLoadData) {
                Toast.makeText(this, getString(R.string.no_more_records), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void hideDecorView() {
        // Does nothing until the window has a decor view.
        View view = ChatsActivity.this.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) ChatsActivity.this
                    .getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void displayNewChat(Chat chat) {
        // A key that is already listed is not added, but the list is still sorted, refreshed and
        // scrolled.
        addChat(chat);
        Collections.sort(chatList, new ChatCellComparator());
        mAdapter.refresh(chatList);
        // The icon follows the list size after every change.
        if (chatList.size() == 0) {
            iv_del.setVisibility(View.GONE);
        } else {
            iv_del.setVisibility(View.VISIBLE);
        }
        srollToBottom();
    }

    private void addChat(Chat chat) {
        // The key from GetKey() is the identity of a chat, so two chats with the same key appear
        // once and the first one wins.
        if (chat != null) {
            String key = chat.GetKey();
            if (!chatMap.containsKey(key)) {
                chatMap.put(key, chat);
                chatList.add(chat);
            }
        } else {
            TrackerLog.e(TrackerLog.getFileLineMethod(), "new chat is null...............");
        }
    }

    /**
     * 发送文字信息
     */
    private void sendTextContent(String textContent) {
        // The chat is not added here; rows appear only through addChat, called from
        // loadChatDataFromDB and displayNewChat. The field is cleared right after the package is
        // handed to IOService.
        IOService.getInstance(this).sendTextPackage(imei, textContent);
        textContentEt.setText("");
    }

    private void SendVoice(String voiceName, int isGroup, int duration) {
        // Voice goes to the current imei, with the group flag decided by which talk button was
        // pressed.
        IOService.getInstance(this).sendVoicePackage(imei, voiceName, isGroup);
    }

    private void deleteChat(int index) {
        // The row is removed from the database and from chatList, while its key remains in
        // chatMap.
        if (chatList == null || chatList.size() < 1)
            return;
        dataBase.DeleteChat(userId, chatList.get(index));
        chatList.remove(index);
        mAdapter.refresh(chatList);
        if (chatList.size() == 0) {
            iv_del.setVisibility(View.GONE);
        } else {
            iv_del.setVisibility(View.VISIBLE);
        }
    }

    private void copyChat(int index) {
        // Only type 1 chats, whose content is text, are copied; other types do nothing.
        if (chatList == null || chatList.size() < 1)
            return;
        if (chatList.size() > index) {
            Chat chat = chatList.get(index);
            if (chat.type == 1) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(chat.content.text);
                TrackerLog.println(TrackerLog.getFileLineMethod(), "复制成功");
            }
        }

    }

    private void deleteAllChats() {
        // Removes every stored chat for this user and device, then empties the list; chatMap keeps
        // its keys.
        dataBase.DeleteAllChats(userId, imei);
        chatList.clear();
        mAdapter.refresh(chatList);
        if (chatList.size() == 0) {
            iv_del.setVisibility(View.GONE);
        } else {
            iv_del.setVisibility(View.VISIBLE);
        }
    }

    private void reSend(int index) {
        // Returns without logging text when the position is past the end of the list.
        if (chatList == null || chatList.size() <= index) {
            TrackerLog.e(TrackerLog.getFileLineMethod(), "");
            return;
        }
        Chat chat = chatList.get(index);
        // The original entry is deleted from the database and the list first, then the same
        // content is sent again as a new package.
        dataBase.DeleteChat(userId, chat);
        chatList.remove(index);
        mAdapter.refresh(chatList);
        // Type 1 resends the text and type 2 resends the voice file with the chat's current
        // isGroup; other types are only logged.
        if (chat.type == 1) {
            IOService.getInstance(this).sendTextPackage(chat.imei, chat.content.text);
        } else if (chat.type == 2) {
            IOService.getInstance(this).sendVoicePackage(chat.imei, chat.content.voiceName, chat.isGroup);
        } else {
            TrackerLog.e(TrackerLog.getFileLineMethod(), "chat is unkonow type : " + chat.type);
        }
    }

    /**
     * 清除下载线程
     */
    private void clearDownloadThread() {
        // interrupt() only sets the thread's flag; nulling the field is what makes a later finish
        // message skip its refresh.
        if (downloadVoiceThread != null) {
            downloadVoiceThread.interrupt();
            downloadVoiceThread = null;
        }
    }

    /**** 文件下载开始 ******/
    public void downloadVoiceImage(final Chat chat) {
        // Any earlier download is abandoned before a new one starts, including when chat is null.
        clearDownloadThread();
        if (chat != null) {
            // The progress dialog carries a timeout of 200 in ProgressDialogUtils' units; on
            // timeout it shows a failure toast and drops the thread.
            ProgressDialogUtils.getInstance().createProgressDialog(this,
                    getString(R.string.notification_string),
                    getString(R.string.downloading_record_prompt_string), 200,
                    new ProgressDialogUtils.OnTimeOutListener() {

                        @Override
                        public void onTimeOut(ProgressDialogUtils dialog) {
                            Toast.makeText(ChatsActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
                            if (downloadVoiceThread != null) {
                                downloadVoiceThread.interrupt();
                                downloadVoiceThread = null;
                            }
                        }
                    });
            downloadVoiceThread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Exceptions that downVoiceFile does not catch itself, such as runtime
                        // ones, are printed here, and its finally block has already run.
                        downVoiceFile(chat);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            downloadVoiceThread.start();
        }
    }

    /**
     * 从服务器端下载语音或图片文件
     */
    private void downVoiceFile(Chat chat) {

        try {
            // Streams chat.servicePath into a temporary file and renames it to the final path only
            // after the copy completes.
            URL url = new URL(chat.servicePath);
            URLConnection conn = url.openConnection();
            if (conn.getReadTimeout() == 5) {
                TrackerLog.println(TrackerLog.getFileLineMethod(), "---------->   当前网络有问题");
            }
            InputStream is = conn.getInputStream();
            String cacheFilePath = null;
            // Type 2 is voice, stored as .amr, and type 3 is an image, stored as .jpg; both use a
            // "temp" prefix in the matching cache directory.
            if (chat.type == 2) {
                cacheFilePath = FileUtils.GetAmrAudioDir(this) + "temp" + chat.content.voiceName + ".amr";
            } else if (chat.type == 3) {
                cacheFilePath = FileUtils.GetJpgImageDir(this) + "temp" + chat.content.imageName + ".jpg";
            }
            File oldFile = new File(cacheFilePath);
            // A leftover temporary file from an earlier attempt is deleted, and an empty one is
            // created for this attempt.
            if (oldFile.exists() && oldFile.isFile()) {
                oldFile.delete();
            }
            oldFile.createNewFile();
            OutputStream os = new FileOutputStream(oldFile);
            byte[] buffer = new byte[1024];
            int ch = 0;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((ch = is.read(buffer)) > 0) {
                os.write(buffer, 0, ch);
            }
            os.flush();
            os.close();
            // Only images are marked read and saved back to the database; voice files are only
            // renamed.
            if (chat.type == 2) {
                oldFile.renameTo(new File(chat.content.voicePath));
            } else if (chat.type == 3) {
                oldFile.renameTo(new File(chat.content.imagePath));
                chat.hasRead = 1;
                dataBase.AddChat(chat);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs after failures too, so duration, thumbnail and the finish
            // message are attempted even when nothing was downloaded.
            TrackerLog.println(TrackerLog.getFileLineMethod() + "---success");
            if (chat.type == 2) {
                // 更新语音时长
                chat.content.GetAmrDuration();
            } else if (chat.type == 3) {
                // The sample size of 3 shrinks the decoded image; the thumbnail is written only
                // when decoding returns a bitmap.
                BitmapFactory.Options localOptions = getBitmapOption(3);
                Bitmap bitmap = BitmapFactory.decodeFile(chat.content.imagePath, localOptions);
                if (bitmap != null) {
                    // 生成缩略图
                    String nailImagePath = chat.GetNailImageFilePath();
                    File nailFile = new File(nailImagePath);
                    try {
                        nailFile.createNewFile();
                        FileOutputStream out = new FileOutputStream(nailFile);
                        // The thumbnail is saved as JPEG at quality 100 at the path
                        // GetNailImageFilePath returns.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
            // 文件下载完成
            if (chatsHandler != null) {
                chatsHandler.sendEmptyMessage(FINISH_DOWNLOAD_VOICE);
            }
        }

    }

    private BitmapFactory.Options getBitmapOption(int inSampleSize) {
        // System.gc() only asks the runtime for a collection before the decode.
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        // BitmapFactory rounds inSampleSize down to a power of two, so 3 acts as 2 and halves each
        // side of the image.
        options.inSampleSize = inSampleSize;
        return options;
    }

    /**
     * get devcie record
     */
    private void getDeviceRecord() {
        // The four titles are passed in order: waiting, getting, progress, finished, together with
        // the button and this activity.
        String[] titleArray = {
                getString(R.string.wait_for_get_record), getString(R.string.getting_record),
                getString(R.string.progress_record), getString(R.string.finish_get_record)
        };

        IOService.getInstance(this).sendGetVoicePackage(imei, (byte) 0x09, (byte) 0x0b, getVoiceBtn, titleArray, this);
    }

    /**
     * get device photo
     */
    private void getDevicePhoto() {
        // Same four-title order as getDeviceRecord, using the photo strings.
        String[] titleArray = {
                getString(R.string.wait_for_get_photo), getString(R.string.getting_photo),
                getString(R.string.progress_photo), getString(R.string.finish_get_photo)
        };
        IOService.getInstance(this).sendGetPhotoPackage(imei, (byte) 0x00, (byte) 0x00, getImageBtn, titleArray, this);

    }

    /**
     * 指令包状态管理器代理方法
     */

    @Override
    public void PackageStatusManagerNormal(
            com.tornenex.tracker.socket.IOPackageStatusManagerQueue.PackageStatusManager manager) {
        TrackerLog.println(TrackerLog.getFileLineMethod(), "PackageStatusManagerNormal Callback");
        // Only updates for this screen's device are handled.
        if (manager != null && manager.imei.equals(imei)) {
            if (manager.packageType == -58) {
                // For the get-voice type, status 1 starts an 11-second countdown on the button, 2
                // stops it, 4 shows the rejection prompt, and 0 does nothing.
                if (manager.commandStatus == 0) {

                } else if (manager.commandStatus == 1) {
                    startGetVoiceRecordingTimer(11);
                } else if (manager.commandStatus == 2) {
                    stopGetVoiceRecordingTimer();
                } else if (manager.commandStatus == 4) {
                    Toast.makeText(
                            this,
                            getString(R.string.get_voice_reject_prompt, UserConnectList.getInstance()
                                    .GetActivedBuddyNickname()), Toast.LENGTH_SHORT).show();
                }
            } else if (manager.packageType == -57) {
                // For the get-photo type only status 4 acts, and it shows the same get-voice
                // rejection string.
                if (manager.commandStatus == 0) {
                } else if (manager.commandStatus == 1) {
                } else if (manager.commandStatus == 4) {
                    Toast.makeText(
                            this,
                            getString(R.string.get_voice_reject_prompt, UserConnectList.getInstance()
                                    .GetActivedBuddyNickname()), Toast.LENGTH_SHORT).show();
                }

            }

        }
    }

    // 指令操作失败回调
    @Override
    public void PackageStatusManagerFailed(
            com.tornenex.tracker.socket.IOPackageStatusManagerQueue.PackageStatusManager manager) {
        TrackerLog.println(TrackerLog.getFileLineMethod(), "PackageStatusManagerFailed Callback");

        if (manager != null) {
            // Unlike the other callbacks, this one compares against the active buddy's imei from
            // UserConnectList rather than the imei field.
            Buddy buddy = UserConnectList.getInstance().GetActivedBuddy();
            // 当前对讲对象
            if (buddy != null && manager.imei.equals(buddy.imei)) {
                if (manager.packageType == -58) {
                    Toast.makeText(this, getString(R.string.function_failed_formate, getString(R.string.get_voice)),
                            Toast.LENGTH_SHORT).show();
                } else if (manager.packageType == -57) {
                    Toast.makeText(this, getString(R.string.function_failed_formate, getString(R.string.get_photo_title)),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // 指令操作成功回调
    @Override
    public void PackageStatusManagerFinish(
            com.tornenex.tracker.socket.IOPackageStatusManagerQueue.PackageStatusManager manager) {
        TrackerLog.println(TrackerLog.getFileLineMethod(), "PackageStatusManagerFinish Callback");
        if (manager != null && manager.imei.equals(imei)) {
            // Restores the button's idle label and stops any get-voice countdown that is still
            // running.
            if (manager.packageType == -58) {
                stopGetVoiceRecordingTimer();
                getVoiceBtn.setText(getString(R.string.get_voice));

            } else if (manager.packageType == -57) {
                getImageBtn.setText(getString(R.string.get_photo_title));
            }
            // Releases the finished command from the queue by its sequence number; no other
            // callback here releases it.
            IOPackageStatusManagerQueue.getInstance(this).clearManager(manager.sequence);

        }

    }

    // 指令操作离线回调
    @Override
    public void PackageStatusManagerOffline(
            com.tornenex.tracker.socket.IOPackageStatusManagerQueue.PackageStatusManager manager) {
        TrackerLog.println(TrackerLog.getFileLineMethod(), "PackageStatusManagerOffline Callback");
        // The offline prompt has no imei check and names the active buddy, whichever device the
        // command was for.
        Buddy buddy = UserConnectList.getInstance().GetActivedBuddy();
        if (buddy != null) {
            String nickname = buddy.getNickName();
            Toast.makeText(this, getString(R.string.offline_prompt, nickname), Toast.LENGTH_SHORT).show();
        }
    }

    // 指令操作超时回调
    @Override
    public void PackageStatusManagerTimeout(
            com.tornenex.tracker.socket.IOPackageStatusManagerQueue.PackageStatusManager manager) {
        TrackerLog.println(TrackerLog.getFileLineMethod(), "PackageStatusManagerTimeout Callback");
        if (manager != null) {
            TrackerLog.println(TrackerLog.getFileLineMethod(), "manager.imei = " + manager.imei + ", imei = " + imei);
            // Button labels are reset only for this screen's device.
            if (manager.imei.equals(imei)) {
                if (manager.packageType == -58) {
                    getVoiceBtn.setText(getString(R.string.get_voice));
                } else if (manager.packageType == -57) {
                    getImageBtn.setText(getString(R.string.get_photo_title));
                }
            }
            // 超时异常
            UserConnect user = UserConnectList.getInstance().activedUser;
            if (user != null) {
                Buddy buddy = user.getBuddyWithID(manager.imei);
                if (buddy != null) {
                    String prompt = "";
                    if (manager.packageType == -58) {
                        prompt = getString(R.string.function_timeout_formate, getString(R.string.get_voice));
                    } else if (manager.packageType == -57) {
                        prompt = getString(R.string.function_timeout_formate, getString(R.string.get_photo_title));
                    }
                    Toast.makeText(this, prompt, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 获取设备音频倒计时
     */

    private void startGetVoiceRecordingTimer(int timeout) {
        // Any running countdown is cancelled first, so repeated status 1 updates restart rather
        // than stack. With timeout 11 the first tick runs at once and shows 10; the eleventh tick
        // reaches 0, stops the timer and shows the getting-record text.
        stopGetVoiceRecordingTimer();
        TrackerLog.println(TrackerLog.getFileLineMethod(), "Start GetVoiceRecordingTimer TimerCount: " + timeout);
        TimerCount = timeout;
        getRecordingTimer = new Timer();

        getRecordingTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread; the label itself changes only in the handler on the
                // main thread.
                TimerCount--;
                if (chatsHandler != null) {
                    chatsHandler.sendEmptyMessage(REFRESH_GET_VOICE);
                }
            }
        }, 0, 1000);
    }

    // 停止计时器
    private void stopGetVoiceRecordingTimer() {
        TrackerLog.println(TrackerLog.getFileLineMethod(), "Stop GetVoiceRecordingTimer");
        // Does nothing when no timer is running, so callers can call it without checking first.
        if (getRecordingTimer != null) {
            getRecordingTimer.cancel();
            getRecordingTimer.purge();
            getRecordingTimer = null;
        }
    }

    private void refreshGetVoiceByTimer() {
        TrackerLog.println(TrackerLog.getFileLineMethod(), "timer count : " + TimerCount);
        // Zero or less ends the countdown and switches the label to the in-progress text;
        // otherwise the label shows the seconds left.
        if (TimerCount <= 0) {
            // 停止计时器
            stopGetVoiceRecordingTimer();
            getVoiceBtn.setText(getString(R.string.getting_record));
        } else {
            getVoiceBtn.setText(getString(R.string.record_timer_prompt, TimerCount));
        }
    }

    private void srollToBottom() {
        // The last index is read when the runnable runs, 200 ms later, so it includes rows added
        // by a refresh made just before. chatsHandler must be non-null, which holds only between
        // initHandler and onDestroy.
        chatsHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                listview.setSelection(listview.getCount() - 1);
            }
        }, 200);
    }

    private class ButtonTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The button's window position gives its top edge, which the move handling uses as the
            // cancel threshold.
            int[] location = new int[2];
            v.getLocationInWindow(location);
            if (v.getId() == R.id.record_individual_btn) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    TrackerLog.println(TrackerLog.getFileLineMethod(), "按住说话------ MotionEvent.ACTION_UP");
                    // Stopping the recorder leads to the MediaRecordEnd callback, which decides
                    // between sending and deleting.
                    if (mSensor != null)
                        mSensor.stopRecrod();
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    TrackerLog.println(TrackerLog.getFileLineMethod(), "按住说话------ MotionEvent.ACTION_DOWN");
                    vissibleRecoder();
                    // The other talk button is disabled for the duration of the press and
                    // re-enabled in MediaRecordEnd.
                    recordGroupBtn.setEnabled(false);
                    // The file name joins userId, imei and the current time formatted by
                    // Utils.sdf_yMdHms_nocommond.
                    String fileName = userId + imei + Utils.sdf_yMdHms_nocommond.format(new Date());
                    TrackerLog.println(TrackerLog.getFileLineMethod(), "record file name = " + fileName);
                    if (mSensor != null) {
                        mSensor.StartRecord(fileName, ChatsActivity.this);
                        // isGroup is set after StartRecord but is read only in MediaRecordEnd,
                        // after the recording stops.
                        mSensor.isGroup = false;
                    }

                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    TrackerLog.println(TrackerLog.getFileLineMethod(), "按住说话------ MotionEvent.ACTION_MOVE");
                    if (event.getRawY() < location[1] - 30)
                        ;
                    TrackerLog.println(TrackerLog.getFileLineMethod(), "event.getRawY()=" + event.getRawY()
                            + ",location[1]= " + location[1]);
                    // Moving more than 30 px above the button's top arms cancellation: with the
                    // top at 1500, a raw Y of 1460 is below 1470 and cancels, while 1480 keeps the
                    // recording. Moving back down clears it again.
                    if (event.getRawY() < location[1] - 30) {
                        TrackerLog.println(TrackerLog.getFileLineMethod(), "release cancel ...");
                        if (mSensor != null)
                            mSensor.willCancel = true;
                        ll_up_cancle.setVisibility(View.GONE);
                        releaseCancelLl.setVisibility(View.VISIBLE);
                    } else {
                        if (mSensor != null)
                            mSensor.willCancel = false;
                        ll_up_cancle.setVisibility(View.VISIBLE);
                        releaseCancelLl.setVisibility(View.GONE);
                    }

                }
            } else {
                if (v.getId() == R.id.record_group_btn) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        TrackerLog.println(TrackerLog.getFileLineMethod(), "群聊------- MotionEvent.ACTION_UP");
                        if (mSensor != null)
                            mSensor.stopRecrod();
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        TrackerLog.println(TrackerLog.getFileLineMethod(), "群聊------- MotionEvent.ACTION_DOWN");
                        // The group branch does not show the popup on press; MediaRecordStart
                        // shows it.
                        recordInvidualBtn.setEnabled(false);
                        String fileName = userId + imei + Utils.sdf_yMdHms_nocommond.format(new Date());
                        TrackerLog.println(TrackerLog.getFileLineMethod(), "record file name = " + fileName);
                        if (mSensor != null) {
                            mSensor.StartRecord(fileName, ChatsActivity.this);
                            mSensor.isGroup = true;
                        }

                    }
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        TrackerLog.println(TrackerLog.getFileLineMethod(), "群聊------- MotionEvent.ACTION_MOVE");
                        if (event.getRawY() < location[1] - 30) {
                            TrackerLog.println(TrackerLog.getFileLineMethod(), "release cancel : ("
                                    + event.getRawY() + ", " + (location[1] - 30) + ")");
                            if (mSensor != null)
                                mSensor.willCancel = true;
                            ll_up_cancle.setVisibility(View.GONE);
                            releaseCancelLl.setVisibility(View.VISIBLE);
                        } else {
                            if (mSensor != null)
                                mSensor.willCancel = false;
                            ll_up_cancle.setVisibility(View.VISIBLE);
                            releaseCancelLl.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (v.getId() == R.id.et_content) {
                        // Touching the text field closes the record and extra-functions areas so
                        // the keyboard has room.
                        recordAreaLl.setVisibility(View.GONE);
                        moreAreaLl.setVisibility(View.GONE);
                    }
                }
            }

            // Returning false leaves each event unconsumed, so click listeners and the EditText's
            // own touch handling still run.
            return false;
        }

    }

    private void showResendChatDialog(final int index) {
        // Voice chats get the three-choice dialog, except for one listed package name, which gets
        // the plain resend dialog; text chats get the plain one, and other types get no dialog.
        if (chatList == null || chatList.size() < index) {
            TrackerLog.e(TrackerLog.getFileLineMethod(), "");
            return;
        }
        final Chat chat = chatList.get(index);
        List<Integer> mDilogList = new ArrayList<Integer>();
        if (chat != null && chat.type == 2) {
            if (getPackageName().equals("com.erui.tracker")) {
                showCustomDialog(mDilogList, index);
            } else {
                showResendCustomDialog(mDilogList, index, chat);
            }
        } else if (chat != null && chat.type == 1) {
            showCustomDialog(mDilogList, index);
        }
    }

    private void showResendCustomDialog(List<Integer> mDilogList, final int index, final Chat chat) {
        // Items are string resource ids: position 0 resends as individual talk, 1 as group talk,
        // and 2 only closes.
        mDilogList.add(R.string.press_to_say);
        mDilogList.add(R.string.group_chatting);
        mDilogList.add(R.string.cancel_string);
        final ResendCustomDialog customDialog = new ResendCustomDialog(this);
        customDialog.setList(mDilogList);
        customDialog.show();
        customDialog.setItemOnClickListener(new ResendCustomDialog.ResendCustomItemOnClickListener() {

            @Override
            public void itemOnClick(int itemPosition) {
                if (itemPosition == 0) {// 重新发送
                    // The group flag is changed on the listed chat before reSend reads it.
                    chat.isGroup = 0;
                    reSend(index);
                } else if (itemPosition == 1) {
                    chat.isGroup = 1;
                    reSend(index);
                }
                customDialog.cancel();
            }
        });
    }

    private void showCustomDialog(List<Integer> mDilogList, final int index) {
        // Position 0 resends; any other position only closes the dialog.
        mDilogList.add(R.string.resend);
        mDilogList.add(R.string.cancel_string);
        final CustomDialog customDialog = new CustomDialog(this);
        customDialog.setList(mDilogList);
        customDialog.show();
        customDialog.setItemOnClickListener(new CustomDialog.MyItemOnClickListener() {
            @Override
            public void itemOnClick(int itemPosition) {
                if (itemPosition == 0) {// 重新发送
                    reSend(index);
                }
                customDialog.cancel();
            }
        });
    }

    private void showDeleteAllChatConfirmDialog(final boolean isSingle, final int position) {
        final NoticeDialog dialog;
        final String msg;
        // isSingle chooses both the message and whether OK deletes the row at position or every
        // chat for this device.
        if (isSingle) {
            msg = getString(R.string.del_single_talk);
        } else {
            msg = getString(R.string.del_all_talk);
        }
        dialog = NoticeDialog.getInstance(this);
        dialog.setTitleText(getString(R.string.notification_string)).setText1(msg)
                .setButtonLeftText(TorneNexTool.getStringFromR(this, R.string.ok_string))
                .setButtonLeftClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isSingle) {
                            deleteChat(position);
                        } else {
                            deleteAllChats();
                        }
                        dialog.dismiss();
                    }
                })
                .setButtonRightText(TorneNexTool.getStringFromR(this, R.string.cancel_string))
                .setButtonRightClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog is as wide as the screen minus Utils.dip2px(this, 80); for example, a
        // 1080-pixel screen where that call returns 240 gives 840 pixels, with height following
        // the content.
        lp.width = getResources().getDisplayMetrics().widthPixels - Utils.dip2px(this, 80);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    private void startRecordTimer() {
        // Any earlier countdown is cancelled, so a new recording always starts from the full
        // value.
        stopRecordTimer();
        mRecoderTime = 1000 / mRefreshProgressDuration * 18;
        TrackerLog.println(TrackerLog.getFileLineMethod(), "start record time  mRecoderTime:" + mRecoderTime);
        // The ring starts at the full count of 180 before the first tick.
        mBar.setProgress(mRecoderTime);
        mRecoderTimer = new Timer();
        // The first tick runs at once and then every mRefreshProgressDuration ms; it stops only
        // through stopRecordTimer.
        mRecoderTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mRecoderTime--;
                if (chatsHandler != null) {
                    chatsHandler.sendEmptyMessage(UPDATE_PROGRESSBAR);
                }
            }
        }, 0, mRefreshProgressDuration);
    }

    private void stopRecordTimer() {
        TrackerLog.println(TrackerLog.getFileLineMethod(), "stop record timer");
        if (mRecoderTimer != null) {
            mRecoderTimer.cancel();
            mRecoderTimer.purge();
            mRecoderTimer = null;
        }
    }

    /***
     * emoji 表情选择
     */
    @Override
    public void onCorpusSelected(int emojiIndex) {
        TrackerLog.println(TrackerLog.getFileLineMethod(), "emojiIndex:" + emojiIndex);
        // emojiIndex must be a valid index into Constants.emojiCodes. The code becomes lowercase
        // hex without padding and is prefixed with "FFFF": an entry of 255 gives "ff" and the
        // command "FFFFff", which is sent as ordinary text.
        int emojiCode = Constants.emojiCodes[emojiIndex];
        String hexCode = Integer.toHexString(emojiCode);
        String command = "FFFF" + hexCode;
        TrackerLog.println(TrackerLog.getFileLineMethod(),"command:"+command);
        sendTextContent(command);
    }

    @Override
    public void onCorpusDeleted() {
    }

}
