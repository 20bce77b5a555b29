/*
 * Shows a list of chat messages (text, emoji, voice and photo) as list rows, picking a receive or
 * send layout by each message's direction, and plays voice clips in place. getView builds or
 * reuses a cached row for a position, attaches click and long-click listeners, then calls
 * refreshLayout, which fills content and status flags from the Chat's type, direction and state.
 * Actions the adapter does not carry out itself are posted to the supplied Handler as messages
 * whose what is a CHAT_CELL_HANDLER_TYPE code and whose obj is the row position. Playback state
 * lives in inPlayingChat and inPlayingAnimateIv, and stopPlayVoice resets it; refresh and Clear
 * call it before replacing or dropping data.
 */
package com.tornenex.tracker.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.ChatsPhotoActivity;
import com.tornenex.tracker.config.Constants;
import com.tornenex.tracker.datamanager.UserConnectList;
import com.tornenex.tracker.manager.DataBaseManager;
import com.tornenex.tracker.model.Buddy;
import com.tornenex.tracker.model.Chat;
import com.tornenex.tracker.model.ChatEmoji;
import com.tornenex.tracker.model.MyContactItem;
import com.tornenex.tracker.utils.TorneNexTool;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Utils;
import com.tornenex.tracker.widget.CustomDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatCellAdapter extends BaseAdapter{
    
	/**
	 * Scratch field: getMyContactItem overwrites it with the active buddy's contacts on every
	 * lookup.
	 */
	private ArrayList<MyContactItem> mContactList;
	private Context context;
	private List<Chat> chatList;
	private LayoutInflater mInflater;
	/**
	 * Keeps one inflated row per position, so the convertView the list passes in is not recycled.
	 * A position keeps its layout until refresh clears this map.
	 */
	private SparseArray<View> viewMap;
	private Handler handler;
	private DataBaseManager dataBase;
	/**
	 * The chat whose clip is playing and the image view running its animation. StarPlayVoice sets
	 * both together, stopPlayVoice clears both, and both are null when nothing plays.
	 */
	private Chat inPlayingChat;
	private ImageView inPlayingAnimateIv;
	// 音频播放器
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Measured in seconds, matching the seconds difference computed in checkTimeShow. 120 means
	 * two minutes.
	 */
	private long intervalTime = 120;
	
	public ChatCellAdapter(Context context,List<Chat> talklist , DataBaseManager dataBase ,String userId , Handler handler ) {
		this.context= context;
		this.chatList= talklist;
		this.mInflater = LayoutInflater.from(context);
		this.viewMap = new SparseArray<View>();
		this.dataBase = dataBase;
		this.handler = handler;
	}
	
	@Override
	public int getCount() {
		return this.chatList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids do not stay tied to a message across refresh.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		
		// Out-of-range positions are logged and give a null row.
		if(position<0 || position>= this.chatList.size()){
			TrackerLog.e(TrackerLog.getFileLineMethod(), "position = " + position);
			return null;
		}
		
		final Chat chat = (Chat) getItem(position);
		if(chat==null){
			return null;
		}
		ViewHolder viewHolder = null;  
		// The cached row for this position replaces the recycled view, so each position is
		// inflated once per refresh.
		convertView = viewMap.get(position);
		if (convertView == null)
		{  
			// Direction 2 is a received message. Any other value uses the send layout.
			int layoutId = chat.direction==2 ? R.layout.chat_cell_receive:R.layout.chat_cell_send;
			
			convertView = mInflater.inflate(layoutId, null);  
			//初始化控件
			viewHolder = initializeViewHolder(convertView);
			convertView.setTag(viewHolder); 
			if (chat != null)
			{
				viewMap.put(position, convertView);
			}
		}else{  
			 viewHolder = (ViewHolder) convertView.getTag(); 
		} 
		
		// Final copies let the listeners below reach this row's views when they are clicked later.
		final ImageView iview = viewHolder.voiceContentIv;
		final ImageView unreadview = viewHolder.unreadFalgIv;
		// 音频
		viewHolder.voiceContentIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Acts only on voice messages with a non-empty path. A received clip that has a
				// server path but no local file is sent to the handler for download instead.
				// Otherwise an unread clip is marked read (flag hidden, hasRead 1, stored for the
				// active user) before it plays.
				if (chat.content.voicePath.isEmpty() == false) {
					if (chat.type == 2) {
						String path = chat.content.voicePath;
						File file = new File(path);
						if(chat.direction == 2 && chat.servicePath != null && !chat.servicePath.isEmpty() && (file == null || file.exists() == false)) {
							Message msg = handler.obtainMessage();
							msg.what = CHAT_CELL_HANDLER_TYPE.DOWNLOAD_VOICE_IMAGE;
							msg.obj = position;
							handler.sendMessage(msg);
						}else{
							if(chat.direction == 2 && chat.hasRead == 0){
								unreadview.setVisibility(View.GONE);
								chat.hasRead = 1;
								ChatCellAdapter.this.dataBase.SetChatUnreadState(
										UserConnectList.getInstance().activeUserID, chat);
							}
							// Toggles playback: tapping the clip that is already playing stops it.
							StarPlayVoice(position, iview);
						}
					}
				}
			}
		});
		
		// 图片
		viewHolder.photoCoverView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(chat != null){
					// Opens the full image when it exists locally. Otherwise it asks for a
					// download when a server path exists, and shows file_error when neither
					// applies.
					File imageFile = new File(chat.content.imagePath);
					if(imageFile != null && imageFile.exists()){
						ChatCellAdapter.this.showImageBrower(position,null);
					}else if(chat.servicePath != null && ! chat.servicePath.isEmpty()){
						Message msg = handler.obtainMessage();
						msg.what = CHAT_CELL_HANDLER_TYPE.DOWNLOAD_VOICE_IMAGE;
						msg.obj = position;
						handler.sendMessage(msg);
					}else {
						Toast.makeText(context, R.string.file_error, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		//再次发送
		viewHolder.sendFailFlagIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only sent messages (direction 1) can be resent. The chat is read from the list
				// at click time.
				if (chatList.get(position).direction == 1) {
					Message msg = handler.obtainMessage();
					msg.what = CHAT_CELL_HANDLER_TYPE.RESEND;
					msg.obj = position;
					handler.sendMessage(msg);
				}
			}
		});
		
		// Tapping the offline flag posts the same RESEND request as the failure flag.
		viewHolder.sendOfflineFlagIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chatList.get(position).direction == 1) {
					Message msg = handler.obtainMessage();
					msg.what = CHAT_CELL_HANDLER_TYPE.RESEND;
					msg.obj = position;
					handler.sendMessage(msg);
				}
				
			}
		});
		
		//下载   Download
		viewHolder.downloadFlagIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Download requests carry only the position; the handler decides what to fetch.
				Message msg = handler.obtainMessage();
				msg.what = CHAT_CELL_HANDLER_TYPE.DOWNLOAD_VOICE_IMAGE;
				msg.obj = position;
				handler.sendMessage(msg);
			}
		});
		
		//长按事件，选择删除和复制分类的提示框
		View.OnLongClickListener listenter = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Text messages get Copy at index 0 and Delete at index 1; every other type gets
				// Delete alone at index 0. itemOnClick maps the index back with the same type
				// test, so the list order and that branch must stay in step.
				List<Integer> mDilogList = new ArrayList<Integer>();
				if(chat.type == 1){
					mDilogList.add(R.string.copy);
					mDilogList.add(R.string.delete_string);
				}else{
					mDilogList.add(R.string.delete_string);
				}
				CustomDialog customDialog = new CustomDialog(
						ChatCellAdapter.this.context);
				customDialog.setList(mDilogList);
				customDialog.show();
				customDialog.setItemOnClickListener(new CustomDialog.MyItemOnClickListener() {

					@Override
					public void itemOnClick(int itemPosition) {
						Message msg = handler.obtainMessage();
						if (chat.type == 1) {
							if (itemPosition == 0) {
								msg.what = CHAT_CELL_HANDLER_TYPE.COPY;
							} else {
								msg.what = CHAT_CELL_HANDLER_TYPE.DELETE;
							}
						} else {
							msg.what = CHAT_CELL_HANDLER_TYPE.DELETE;
						}
						// The position is boxed as an Integer for the handler.
						msg.obj = position;
						handler.sendMessage(msg);
					}
				});

				// Returning true consumes the long press.
				return true;
			}
		};
		// One listener serves the text, photo and voice views of this row.
		viewHolder.textContentTv.setOnLongClickListener(listenter);
		viewHolder.photoCoverView.setOnLongClickListener(listenter);
		viewHolder.voiceContentIv.setOnLongClickListener(listenter);
		
		// Runs on every getView, including cached rows, so changes to a chat's state show on the
		// next bind.
		refreshLayout(viewHolder,position);
		
		return convertView;
	}
	
	/**
	 * Stops playback first so no animation runs in a row that is about to be dropped, and clears
	 * the cache so every row inflates again. It then posts NONE with a Boolean that is true only
	 * for an empty list; a null list leaves it false.
	 */
	public void refresh(List<Chat> chatList) {
		stopPlayVoice();
		this.chatList = chatList;
		viewMap.clear();
		// 刷新数据源
		notifyDataSetChanged();
		
		boolean isNone = false;
		if(this.chatList != null && this.chatList.size() == 0){
			isNone = true;
		}else if(this.chatList != null && this.chatList.size() > 0){
			isNone = false;
		}
		Message message = handler.obtainMessage();
		message.what = CHAT_CELL_HANDLER_TYPE.NONE;
		message.obj = isNone;
		handler.sendMessage(message);
	}
	
	/**
	 * Stops playback and drops the player and the row cache. getView and StarPlayVoice use both
	 * without null checks, so call this only when the adapter is finished.
	 */
	public void Clear(){
		stopPlayVoice();
		
		if(mMediaPlayer != null){
			mMediaPlayer = null;
		}
		if(viewMap != null){
			viewMap.clear();
			viewMap =null;
		}
	}
	
	/**
	 * Looks up each child once per inflated row. Both layouts must define every id, or the
	 * listener setup in getView fails on a null view.
	 */
	private ViewHolder initializeViewHolder(View rootView){
		
		ViewHolder viewHolder = new ViewHolder();
		
		viewHolder.avatarIv =(ImageView)rootView.findViewById(R.id.avatar_iv);
		//send_time
		viewHolder.tvSendTime = (TextView) rootView.findViewById(R.id.tv_sendtime);
		viewHolder.tvNickname = (TextView) rootView.findViewById(R.id.nickname_tv);
		viewHolder.rl_talk_content = (RelativeLayout) rootView.findViewById(R.id.rl_talk_content);
		
		viewHolder.ll_content = (LinearLayout) rootView.findViewById(R.id.ll_content);
		viewHolder.textContentTv=(TextView) rootView.findViewById(R.id.tv_chatcontent);
		viewHolder.voiceDurationTv = (TextView) rootView.findViewById(R.id.tv_time);
		viewHolder.voiceContentIv = (ImageView) rootView.findViewById(R.id.iv_voice);
		viewHolder.photoCoverView = rootView.findViewById(R.id.iv_cover);
		viewHolder.photoContentFl = (FrameLayout) rootView.findViewById(R.id.fl_pic);
		viewHolder.photoContentIv = (ImageView) rootView.findViewById(R.id.iv_picture);
		viewHolder.sendingFlagPb = (ProgressBar)rootView.findViewById(R.id.pb_sending);
		viewHolder.sendFailFlagIv = (ImageView)rootView.findViewById(R.id.iv_send_fail);
		viewHolder.unreadFalgIv = (ImageView)rootView.findViewById(R.id.iv_unread);
		
		viewHolder.sendOfflineFlagIv = (ImageView)rootView.findViewById(R.id.send_offline_iv);
		//下载   Download
		viewHolder.downloadFlagIv = (ImageView) rootView.findViewById(R.id.download_iv);
		viewHolder.ll_receivingDownload = (LinearLayout)rootView.findViewById(R.id.ll_loading);
		viewHolder.receivingFalgIv = (ImageView)rootView.findViewById(R.id.iv_load_icon);
		viewHolder.receivingPersentTv = (TextView)rootView.findViewById(R.id.tv_progress);
		viewHolder.receivingProgressBar = (ProgressBar)rootView.findViewById(R.id.loadP_progressbar);
		
		return viewHolder;
	}
	
	private void refreshLayout(ViewHolder viewHolder , int position){
		
		Chat chat = (Chat) getItem(position);
		Buddy buddy = UserConnectList.getInstance().GetActivedBuddy();
		
		// With no active buddy the row is left as it was, including a freshly inflated blank
		// layout.
		if(buddy == null || chat == null){
			return;
		}
		
		if(checkTimeShow(position)){
			viewHolder.tvSendTime.setText(Utils.sdf_yMdHm.format(chat.date));
			viewHolder.tvSendTime.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tvSendTime.setVisibility(View.GONE);
		}
		
		TrackerLog.println(TrackerLog.getFileLineMethod(), "===roleIndexReceived=" + chat.roleIndexReceived);
		if(chat.direction == 2){
			// The contact's avatar index is 1-based into buddy.avatarArray, so avatarIndex 3 picks
			// avatarArray[2]. A missing contact falls back to contact_avatar1.
			if(chat.roleIndexReceived > 0){
				MyContactItem item = getMyContactItem(chat.roleIndexReceived);
				if(item != null && item.getAvatarIndex() -1 < buddy.avatarArray.length){
					viewHolder.avatarIv.setImageResource(buddy.avatarArray[item.getAvatarIndex()-1]);
				}else{
					viewHolder.avatarIv.setImageResource(R.drawable.contact_avatar1);
				}
			}else{
				if(buddy != null){
					viewHolder.avatarIv.setImageBitmap(buddy.getAvatarBitmap());
				}
			}
		}else{
			// Sent rows show the avatar of the contact matching the buddy's own role index, or the
			// buddy bitmap when there is no match.
			if(buddy != null){
				//头像显示。设置为联系人的头像索引所对应的头像
				MyContactItem item = getMyContactItem(buddy.getRoleIndex());
				if(item != null && item.getAvatarIndex() -1 < buddy.avatarArray.length){
					viewHolder.avatarIv.setImageResource(buddy.avatarArray[item.getAvatarIndex() -1 ]);
				}else{
					viewHolder.avatarIv.setImageBitmap(buddy.getAvatarBitmap());
				}
			}
		}
		
		if(chat.direction == 2){
			
			// Only received rows get a nickname. Roles 1 to 6 use the contact's nickname, which
			// stays unchanged if no contact matches; other roles use the active buddy's nickname.
			if(chat.roleIndexReceived > 0 && chat.roleIndexReceived <= 6){
				MyContactItem item = getMyContactItem(chat.roleIndexReceived);
				if(item != null){
					viewHolder.tvNickname.setText(item.getNickName());
				}
			}else{
				viewHolder.tvNickname.setText(UserConnectList.getInstance().GetActivedBuddyNickname());
			}
			
		} 
		
		// Sent bubbles pick a group or single background from isGroup.
		if (chat.direction == 1) {
			if (chat.isGroup > 0) {
				viewHolder.textContentTv.setBackgroundResource(R.drawable.chatto_bg_selector);
				viewHolder.voiceContentIv.setBackgroundResource(R.drawable.chatto_bg_selector);
			}else{
				viewHolder.textContentTv.setBackgroundResource(R.drawable.chatto_single_bg_selector);
				viewHolder.voiceContentIv.setBackgroundResource(R.drawable.chatto_single_bg_selector);
			}
		}
		
		// State 3 means receiving. For example, segment 3 of 8 gives 300/8 = 37%. A totalSegment
		// of 0 counts as 1, so the division cannot fail, and the result is clamped to 0..100.
		if (chat.state == 3) {
			viewHolder.ll_receivingDownload.setVisibility(View.VISIBLE);
			
			int totalSegment = chat.totalSegment==0?1:chat.totalSegment;
			int persent = (chat.currentSegment*100/totalSegment);
			
			if(persent > 100){
				persent = 100;
			}else if ( persent < 0){
				persent = 0;
			}
			
			TrackerLog.println(TrackerLog.getFileLineMethod(),"persent = "+persent);
			
			viewHolder.receivingPersentTv.setText(String.valueOf(persent) + "%");
			viewHolder.receivingProgressBar.setProgress(persent);
			
			int eleImage = R.drawable.get_voice_icon;
			
			if(chat.type == 3){
				eleImage = R.drawable.get_image_icon;
			}else{
				eleImage = R.drawable.get_voice_icon;
			}
			
			viewHolder.receivingFalgIv.setImageResource(eleImage);
			
			// Passes this row's progress views to the chat so it can update them while segments
			// arrive.
			chat.RefreshReceivingController(viewHolder.receivingProgressBar, viewHolder.receivingPersentTv);
		}else{
			viewHolder.ll_receivingDownload.setVisibility(View.GONE);
		}

		// A photo is shown only in state 4. Both image views are sized to the thumbnail's pixel
		// size, or to the placeholder's intrinsic size when the thumbnail cannot be decoded.
		if (chat.type == 3 && chat.state == 4) {

			viewHolder.photoContentFl.setVisibility(View.VISIBLE);
			viewHolder.photoCoverView.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams imagePara = viewHolder.photoCoverView
					.getLayoutParams();
			ViewGroup.LayoutParams coverPara = viewHolder.photoContentIv
					.getLayoutParams();

			Bitmap bitmap = BitmapFactory.decodeFile(chat.content.imageNailPath);
			if (bitmap != null) {
				viewHolder.photoContentIv.setImageBitmap(bitmap);
				imagePara.height = bitmap.getHeight();
				imagePara.width = bitmap.getWidth();
				coverPara.height = bitmap.getHeight();
				coverPara.width = bitmap.getWidth();
			}else{
				Drawable drawable = context.getResources().getDrawable(R.drawable.get_image);
				viewHolder.photoContentIv.setImageDrawable(drawable);
				imagePara.height = drawable.getIntrinsicHeight();
				imagePara.width = drawable.getIntrinsicWidth();
				coverPara.height = drawable.getIntrinsicHeight();
				coverPara.width = drawable.getIntrinsicWidth();
			}
			viewHolder.photoContentIv.setLayoutParams(imagePara);
			viewHolder.photoCoverView.setLayoutParams(coverPara);
			
		} else {
			viewHolder.photoCoverView.setVisibility(View.GONE);
		}
		
		// Types 1, 2 and 3 use the content container; any other type hides it.
		if (chat.type == 1 || chat.type == 2 || chat.type == 3) {
			viewHolder.rl_talk_content.setVisibility(View.VISIBLE);
		}else{
			viewHolder.rl_talk_content.setVisibility(View.GONE);
		}
		
		if (chat.type == 1) {
			viewHolder.textContentTv.setVisibility(View.VISIBLE);
			
			// An emoji is sent as "FFFF" plus four hex digits. For example, "FFFF00A1" parses to
			// 161, which is looked up among Constants.emojiCodes. The matching index picks a
			// ChatEmoji drawable, scaled to 35×35 px and shown as an ImageSpan over the four
			// digits. Unparsable or unknown codes show the raw text.
			if(chat.content.text != null && chat.content.text.startsWith("FFFF")){

				if(chat.content.text.length() == 8){
					String emojiTexts = chat.content.text.substring(4, 8);
					
					Integer emojiValue = null;
					try {
						emojiValue = Integer.valueOf(emojiTexts, 16);
					} catch (NumberFormatException e) {
						emojiValue = null;
					}
					
					int emojiIndex = 0;
					// Rebuilt on every bind. If a code repeats, put keeps the later index.
					Map<Integer, Integer> mapCodes = new HashMap<Integer, Integer>();
					for(int i =0 ; i< Constants.emojiCodes.length ; i++){
						mapCodes.put(Constants.emojiCodes[i], i);
					}
					Integer foundIndex = emojiValue == null ? null : mapCodes.get(emojiValue);
					if (foundIndex == null) {
						viewHolder.textContentTv.setText(chat.content.text);
					} else {
					emojiIndex = foundIndex;
					TrackerLog.println(TrackerLog.getFileLineMethod(), "emojiIndex="+emojiIndex);
					
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), ChatEmoji.emojis[emojiIndex]);
					bitmap = Bitmap.createScaledBitmap(bitmap, 35, 35, true);

					ImageSpan imageSpan = new ImageSpan(context, bitmap);
					SpannableString spannableString = new SpannableString(emojiTexts);
					spannableString.setSpan(imageSpan, 0,spannableString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					viewHolder.textContentTv.setText(spannableString); 
					}
					
				}
			}else{
				viewHolder.textContentTv.setText(chat.content.text);
			}
		
		} else {
			viewHolder.textContentTv.setVisibility(View.GONE);
		}
		// The bubble widens by 5 dp per second plus 20 dp, padded on the left for sent rows and on
		// the right for received ones; 4 s gives 40 dp. The label reads 75 s as 1'15" and 9 s as
		// 9".
		if (chat.type == 2&&chat.state!=3) {
			viewHolder.voiceDurationTv.setVisibility(View.VISIBLE);
			viewHolder.voiceContentIv.setVisibility(View.VISIBLE);

			int iVoiceLen = chat.content.voiceDuration;
			int px = Utils.dip2px(context, 15);
			if (chat.direction == 1) {
				viewHolder.voiceContentIv.setPadding(Utils.dip2px(context, iVoiceLen * 5 + 20), 0, px, 0);

			} else if (chat.direction == 2) {

				viewHolder.voiceContentIv.setPadding(px, 0, Utils.dip2px(context, iVoiceLen * 5 + 20), 0);
			}

			String voiceTime = (iVoiceLen / 60 > 0? (iVoiceLen / 60 + "'"): "")	+ iVoiceLen % 60 + "\"";
			viewHolder.voiceDurationTv.setText(voiceTime);
		} else {
			viewHolder.voiceDurationTv.setVisibility(View.GONE);
			viewHolder.voiceContentIv.setVisibility(View.GONE);
		}

		// The unread dot shows only for a received, unplayed voice clip that is not downloading.
		// States 5, 0 and 1 show the offline, sending and failed flags.
		viewHolder.unreadFalgIv.setVisibility((chat.type == 2
				&& chat.direction == 2 && chat.hasRead == 0&&chat.state!=3) ? View.VISIBLE : View.GONE);
		viewHolder.sendOfflineFlagIv.setVisibility(chat.state == 5 ? View.VISIBLE : View.GONE);
		viewHolder.sendingFlagPb.setVisibility(chat.state == 0 ? View.VISIBLE : View.GONE);
		viewHolder.sendFailFlagIv.setVisibility(chat.state == 1 ? View.VISIBLE : View.GONE);

		//下载   Download
		if ((chat.type == 2 && chat.content.voiceDuration == 0 || 
				chat.type == 3 ) && 
				chat.direction == 2 && 
				chat.state != 3 )
		{
			String path = null;
			if(chat.type == 2)
			{
				path = chat.content.voicePath;
			}else if(chat.type == 3)
			{
				path = chat.content.imageNailPath;
			}
			File file = new File(path);
			if(chat.servicePath != null && !chat.servicePath.isEmpty() && (file == null || file.exists() == false)){
				viewHolder.unreadFalgIv.setVisibility(View.GONE);
				viewHolder.voiceDurationTv.setVisibility(View.GONE);
				viewHolder.downloadFlagIv.setVisibility(View.VISIBLE);
			}else{
				viewHolder.downloadFlagIv.setVisibility(View.GONE);
			}
		} else {
			viewHolder.downloadFlagIv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Scans the active buddy's contacts in order and returns the first with this role index. It
	 * returns null when there is no buddy, no contacts or no match.
	 */
	private MyContactItem getMyContactItem(int roleIndex){
		if(TorneNexTool.getActiveBuddy() == null){
			return null;
		}
		mContactList = TorneNexTool.getActiveBuddy().getContactItems();
		if (mContactList == null || mContactList.size() == 0) {
			return null;
		}
		for (MyContactItem item : mContactList) {
			if (item.getRoleIndex() == roleIndex) {
				TrackerLog.println(TrackerLog.getFileLineMethod(), "===RoleIndex=" + item.getRoleIndex() + ", AvatarIndex=" + item.getAvatarIndex()
						+ " ,NickName=" + item.getNickName());
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Child views of one row, stored as that row's tag.
	 */
	static class ViewHolder{
		public boolean isComMsg = true;
		
		public ImageView avatarIv;
		public TextView tvSendTime;
		public TextView tvNickname;
		public RelativeLayout rl_talk_content;
		public LinearLayout ll_content;
		public TextView textContentTv;
		public TextView voiceDurationTv;
		public ImageView voiceContentIv;
		public View photoCoverView;
		public FrameLayout photoContentFl;
		public ImageView photoContentIv;
		public ProgressBar sendingFlagPb;
		public ImageView sendFailFlagIv;
		public ImageView unreadFalgIv;
		public ImageView sendOfflineFlagIv;
		public ImageView downloadFlagIv;
		public LinearLayout ll_receivingDownload;
		public ImageView receivingFalgIv;
		public TextView receivingPersentTv;
		public ProgressBar receivingProgressBar;
	}
	
	/**
	 * Starts ChatsPhotoActivity with a one-item array holding the local image path. image_index is
	 * set to the list position, not an index into that array.
	 */
	private void showImageBrower(int position , String[] urls){
		Chat chat =chatList.get(position) ;
		if (chat != null) {
			String imageUrl = chat.content.imagePath;
			File imageFile = new File(imageUrl);
			if(imageFile.exists()){
				Intent intent = new Intent(context, ChatsPhotoActivity.class);
				intent.putExtra("image_urls", new String[]{ imageUrl });
				intent.putExtra("image_index", position);
				context.startActivity(intent);
			}else{
				Toast.makeText(context, R.string.file_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * The time is hidden when a message follows the previous one by less than intervalTime. For
	 * example, 10:00:00 then 10:01:30 is 90 s, so it is hidden. A negative gap also hides it.
	 * Positions 0 and 1 always show the time, because the test requires pos > 1.
	 */
	private boolean checkTimeShow(int pos) {
		// 与前一条消息的时间间隔小于 intervalTime 秒时不显示时间
		if (pos > 1 && pos < chatList.size()) {
			long time1 = chatList.get(pos).date.getTime();
			long time2 = chatList.get(pos - 1).date.getTime();
			long difference = (time1 - time2) / 1000;
			if (difference < intervalTime) {
				return false;
			}
		}
		return true;
	}

	private void StarPlayVoice(int position, final ImageView voidAnimateIv) {
		if (position < 0 || position >= this.chatList.size()) {
			TrackerLog.e(TrackerLog.getFileLineMethod(), "star play void , but position is invalid value : " + position);
			return;
		}
		Chat chat = this.chatList.get(position);
		if (chat == null) {
			TrackerLog.e(TrackerLog.getFileLineMethod(), "star play void , but chat is null : " + position);
			return;
		}

		// A tap on the chat that is already playing stops it instead of restarting it.
		if (inPlayingChat != null && inPlayingChat.equals(chat)) {
			TrackerLog.println(TrackerLog.getFileLineMethod(), "the voice is same...................");
			stopPlayVoice();
			return;
		}
		stopPlayVoice();

		try {
			// 播放音频
			final File file = new File(chat.content.voicePath);
			if (file != null) {
				final FileInputStream fis = new FileInputStream(file);
				// The player may still hold the previous clip, and setDataSource needs the idle
				// state that reset restores. Any failure from here, such as a missing file, ends
				// in the file_error toast.
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(fis.getFD());
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						TrackerLog.println(TrackerLog.getFileLineMethod(), "voice playing completed...................");
						// The stream stays open for the whole clip and is closed only once
						// playback completes.
						stopPlayVoice();
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				// 播放动画
				if (chat.direction == 1) {
					voidAnimateIv.setImageResource(R.drawable.voice_right_anim);
				} else {
					voidAnimateIv.setImageResource(R.drawable.voice_left_anim);
				}
				// These are recorded only after start succeeds. If an earlier step throws, they
				// stay null from the stopPlayVoice call above.
				inPlayingChat = chat;
				inPlayingAnimateIv  = voidAnimateIv;
				// The cast relies on voice_right_anim and voice_left_anim being animation-list
				// drawables.
				AnimationDrawable animationDrawable = (AnimationDrawable) voidAnimateIv.getDrawable();
				animationDrawable.start();
			}
		} catch (Exception e) {
			Toast.makeText(this.context, R.string.file_error, Toast.LENGTH_SHORT)
					.show();
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Can be called when nothing is playing. It stops the player and animation, restores the
	 * static icon for the playing chat's direction, and clears both playback fields.
	 */
	private void stopPlayVoice() {
		TrackerLog.println(TrackerLog.getFileLineMethod(), "stop playing voice...................");
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		if (inPlayingAnimateIv != null) {
			AnimationDrawable animationDrawable = (AnimationDrawable) inPlayingAnimateIv.getDrawable();
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
			if (inPlayingChat != null) {
				inPlayingAnimateIv.setImageResource(inPlayingChat.direction == 1 ? R.drawable.right_voice : R.drawable.left_voice);
			} else {
				inPlayingAnimateIv.setImageResource(R.drawable.right_voice);
			}
		}
		inPlayingAnimateIv = null;
		inPlayingChat = null;
	}
	
	/**
	 * Message codes for the handler. This adapter posts DELETE, COPY, RESEND and
	 * DOWNLOAD_VOICE_IMAGE with the position in obj, and NONE with a Boolean.
	 */
	public static class CHAT_CELL_HANDLER_TYPE{
		public static final int DELETE = 1;
		public static final int COPY = 2;
		public static final int RESEND = 3;
		public static final int PLAY_VOICE = 4;
		public static final int DOWNLOAD_VOICE_IMAGE = 5;
		public static final int SHOW_ORIGINAL_IMAGE = 6;
		public static final int NONE = 7;
	}
}
