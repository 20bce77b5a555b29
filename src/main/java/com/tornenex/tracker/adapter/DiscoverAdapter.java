/*
 * Binds a list of Discover items to rows that show a title, a formatted time, a description, an
 * optional voice clip and an optional image. The voice clip is offered for download or for
 * playback. Rows are cached per position in viewMap instead of being recycled through convertView,
 * so each position keeps its own view and ViewHolder until refresh clears the cache. Playback goes
 * through one shared MediaPlayer, and only one row at a time is tracked in inPlayingViewHolder. A
 * Timer adds one to the playing item's currentPlaySeconds every second on its own thread and posts
 * message 1 to OpreateInMainThreadHandler, which redraws the remaining time and the progress.
 * clear() releases the player and the timer when the screen is destroyed.
 */
package com.tornenex.tracker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornenex.c01tracker.R;
import com.tornenex.tracker.model.Discover;
import com.tornenex.tracker.utils.TrackerLog;
import com.tornenex.tracker.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DiscoverAdapter extends BaseAdapter {

	/**
	 * May be null, in which case getCount reports 0.
	 */
	private List<Discover> list;
	
	/**
	 * One inflated row per list position, kept for the adapter's lifetime and never handed out for
	 * a different position.
	 */
	private SparseArray<View> viewMap;
	
	private Context context;
	
	/**
	 * Shared by every row; set to null by clear(), and the null checks in stopPlayVoice rely on
	 * that.
	 */
	private MediaPlayer mediaPlayer;
	
	/**
	 * Row whose voice is playing, or null when nothing plays; read by both the timer thread and
	 * the main-thread handler.
	 */
	private ViewHolder inPlayingViewHolder;
	
	private Timer playingTimer;
	
	public DiscoverAdapter(Context context,List<Discover> list){
		this.context = context;
		this.list = list;
		mediaPlayer = new MediaPlayer();
		viewMap = new SparseArray<View>();
	}
	
	/**
	 * The view cache is emptied so that rows are inflated again and rebound to the new list,
	 * instead of showing views built for the old positions.
	 */
	public void refresh(List<Discover> list){
		this.list = list;
		viewMap.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * 页面需要销毁略调，销毁mediaplay
	 */
	public void clear(){
		// Resets the playing row's UI while the player still exists, before the player is released
		// and cleared.
		stopPlayVoice();
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(playingTimer!=null){
			playingTimer.cancel();
			playingTimer = null;
		}
	}
	
	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Bounds-checked, so a position past the end gives null instead of throwing.
		return (list!=null&&list.size()>position)?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position,  View convertView, ViewGroup parent) 
	{
		// The cached view for this position is used and convertView is ignored, so a given
		// position always gets back the same view and holder.
		View view = viewMap.get(position);
		final ViewHolder holder;
		LayoutInflater inflater = LayoutInflater.from(context);
		if(view == null){
			view = inflater.inflate(R.layout.discover_list_item, null);
			holder = new ViewHolder();
			holder.downloadAreaRl = (RelativeLayout)view.findViewById(R.id.discover_download_area_rl);
			holder.playAreaRl = (RelativeLayout)view.findViewById(R.id.discover_play_area_rl);
			holder.titleTv = (TextView)view.findViewById(R.id.discover_title_tv);
			holder.timeTv = (TextView)view.findViewById(R.id.discover_time_tv);
			holder.descriptionTv = (TextView)view.findViewById(R.id.discover_description_tv);
			holder.voiceDurationTv = (TextView)view.findViewById(R.id.discover_voice_time_tv);
			holder.downloadProgressBar = (ProgressBar)view.findViewById(R.id.discover_download_progressbar);
			holder.playProgressBar = (ProgressBar)view.findViewById(R.id.discover_play_progressbar);
			holder.imageContentView = (ImageView)view.findViewById(R.id.discover_image_iv);
			holder.descriptionMoreBtn = (Button)view.findViewById(R.id.discover_description_more_btn);
			holder.downloadAnimateIv = (ImageView)view.findViewById(R.id.discover_download_indicator_iv);
			holder.downloadIv = (ImageView)view.findViewById(R.id.discover_download_iv);
			holder.playPauseIv = (ImageView)view.findViewById(R.id.discover_play_pause_iv);
			view.setTag(holder);
			viewMap.put(position, view);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		Discover discover = list.get(position);
		holder.discover = discover;
		if(discover != null){
			holder.titleTv.setText(discover.title);
			holder.timeTv.setText(Utils.sdf_yMdHm.format(discover.date));
			holder.descriptionTv.setText(discover.description);
			String voiceURL = discover.voiceURL;
			// With a non-empty voice URL, a downloaded clip shows the play area and the time left;
			// for example, total 125 and current 5 give rest 120, shown as "02:00". Otherwise the
			// download area shows the download progress.
			if(voiceURL!=null&&!"".equals(voiceURL)){
				if(discover.voiceIsExist()){
					holder.downloadAreaRl.setVisibility(View.GONE);
					holder.playAreaRl.setVisibility(View.VISIBLE);
					int rest = discover.totalPlaySeconds - discover.currentPlaySeconds;
					holder.voiceDurationTv.setText(String.format("%02d:%02d", rest/60,rest%60));
					holder.playProgressBar.setMax(discover.totalPlaySeconds);
					holder.playProgressBar.setProgress(discover.currentPlaySeconds);
				}else{
					holder.downloadAreaRl.setVisibility(View.VISIBLE);
					holder.playAreaRl.setVisibility(View.GONE);
					holder.downloadProgressBar.setMax(discover.totalDownloadSize);
					holder.downloadProgressBar.setProgress(discover.currentDownloadSize);
					// Passes this row's download bar to the item, since the bar belongs to this
					// position's cached row.
					discover.RefreshVoiceDownloadProgressBar(holder.downloadProgressBar);
				}
			}else{
				holder.downloadAreaRl.setVisibility(View.GONE);
				holder.playAreaRl.setVisibility(View.GONE);
			}
			// The indicator's drawable must be an AnimationDrawable, or the casts below throw.
			if(discover.inDownloadingAudio){
				holder.downloadAnimateIv.setVisibility(View.VISIBLE);
				((AnimationDrawable)holder.downloadAnimateIv.getDrawable()).start(); 
			}else{
				holder.downloadAnimateIv.setVisibility(View.GONE);
				((AnimationDrawable)holder.downloadAnimateIv.getDrawable()).stop();
			}
			if(discover.imageIsExist()){
				// Recycles the previous drawing-cache bitmap before a new image is decoded into
				// the view.
				Bitmap temp = holder.imageContentView.getDrawingCache();
				if(temp!=null){
					temp.recycle();
					System.gc();
				}
				// GetBitmapFromLocalPath decodes the file at its full size and does not read the
				// width and height passed here.
				int bgWidth = holder.imageContentView.getMeasuredWidth();
				Bitmap bitmap = GetBitmapFromLocalPath(discover.createImageLocalPath(),bgWidth,Utils.dip2px(context, 300));
				if(bitmap != null)
					holder.imageContentView.setImageBitmap(bitmap);
			}else{
				holder.imageContentView.setVisibility(View.GONE);
			}
			// The download button is made unclickable and the indicator is started before
			// downloadVoice runs; clickability is not restored in this class.
			holder.downloadIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						holder.downloadIv.setClickable(false);
						holder.downloadAnimateIv.setVisibility(View.VISIBLE);
						((AnimationDrawable)holder.downloadAnimateIv.getDrawable()).start(); 
						holder.discover.downloadVoice();
				}
			});
			
			// The selected state stands for playing: selecting starts this row, and deselecting
			// stops whatever is playing.
			holder.playPauseIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setSelected(!v.isSelected());
					if(v.isSelected())
						StartPlayVoice(holder);
					else
						stopPlayVoice();
				}
			});
			
			holder.descriptionMoreBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}
		
		return view;
	}
	
	/**
	 * Returns null for an empty path or a missing file; path itself must not be null, because
	 * isEmpty is called on it.
	 */
	private Bitmap GetBitmapFromLocalPath(String path,int bgWidth,int bgHeight)
	{
		
		FileInputStream fis = null;
		Bitmap bitmap =  null;
		if(!path.isEmpty()){
			try
			{
				fis = new FileInputStream(path);
				bitmap = BitmapFactory.decodeStream(fis);
			} 
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	/**
	 * Holds a row's views plus the Discover bound last, so listeners and playback always read the
	 * current item through holder.discover.
	 */
	class ViewHolder{

		public RelativeLayout downloadAreaRl;
		
		public RelativeLayout playAreaRl;
		
		public TextView titleTv;
		
		public TextView timeTv;
		
		public TextView descriptionTv;
		
		public TextView voiceDurationTv;
		
		public ProgressBar downloadProgressBar;
		
		public ProgressBar playProgressBar;
		
		public ImageView imageContentView;
		
		public Button descriptionMoreBtn;
		
		public ImageView downloadAnimateIv;
		
		public ImageView downloadIv;
		
		public ImageView playPauseIv;
		
		public Discover discover;
		
	}
	
	/**
	 * 开始播放
	 */
	private void StartPlayVoice(ViewHolder viewHolder){
		// A null holder is only logged and nothing plays.
		if(viewHolder == null)
			TrackerLog.e(TrackerLog.getFileLineMethod(), "star play void , but viewHolder is null : ");
		else{
			// Any earlier playback is stopped first, so the old row is reset before
			// inPlayingViewHolder switches to the new one.
			stopPlayVoice();
			try{
				File file = new File(viewHolder.discover.createVoiceLocalPath());
				if(file != null){
					// The stream stays open while the clip plays and is closed in the completion
					// listener; prepare() is synchronous, so start() follows at once.
					final FileInputStream fis = new FileInputStream(file);
					viewHolder.discover.inPlayingAudio = true;
					inPlayingViewHolder = viewHolder;
					mediaPlayer.reset();
					mediaPlayer.setDataSource(fis.getFD());
					mediaPlayer.prepare();
					mediaPlayer.start();
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							TrackerLog.println(TrackerLog.getFileLineMethod(),"voice playing completed...................");
							stopPlayVoice();
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
					// The per-second tick starts only after playback has started.
					createPlayingTimer();
				}
			}catch (Exception e) {
				// Any failure while opening, preparing or starting the file ends here with a short
				// toast.
				Toast.makeText(context, R.string.file_error, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * Safe to call when nothing plays. The playing row goes back to its full duration, zero
	 * progress and a deselected button, and currentPlaySeconds is reset. The timer is left
	 * running, and its later ticks find no playing holder.
	 */
	public void stopPlayVoice(){
		TrackerLog.println(TrackerLog.getFileLineMethod(),"stop playing voice...................");
		if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		if(inPlayingViewHolder != null){
			inPlayingViewHolder.discover.inPlayingAudio = false;
			inPlayingViewHolder.discover.currentPlaySeconds = 0;
			inPlayingViewHolder.playPauseIv.setSelected(false);
			// For example, 95 total seconds give 1 and 35, shown as "01:35".
			int minute = inPlayingViewHolder.discover.totalPlaySeconds/ 60;
			int second = inPlayingViewHolder.discover.totalPlaySeconds % 60;
			inPlayingViewHolder.voiceDurationTv.setText(String.format("%02d:%02d", minute,second));
			inPlayingViewHolder.playProgressBar.setProgress(0);
			
		}
		inPlayingViewHolder = null;
	}
	
	/**
	 * Replaces any earlier timer, so one tick source exists at a time. The first tick comes after
	 * 1000 ms and then every 1000 ms.
	 */
	private void createPlayingTimer(){
		deletePlayingTimer();
		playingTimer = new Timer();
		playingTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// The counter changes on the timer thread; all view updates are left to the
				// handler, which runs on the main thread.
				if(inPlayingViewHolder != null)
					inPlayingViewHolder.discover.currentPlaySeconds++;
				Message msg = OpreateInMainThreadHandler.obtainMessage();
                msg.what = 1;
                OpreateInMainThreadHandler.sendMessage(msg);
			}
			
		}, 1000, 1000);
	}
	
	private void deletePlayingTimer(){
		if(playingTimer != null){
			playingTimer.cancel();
			playingTimer = null;
		}
	}
	
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the adapter; that
	 * must be the main thread, because handleMessage touches views.
	 */
	Handler OpreateInMainThreadHandler = new Handler(){
        public void handleMessage(Message msg)
        {
        	switch (msg.what) {
			case 1:{
				if(inPlayingViewHolder != null){
					Discover discover = inPlayingViewHolder.discover;
					if(discover != null){
						// The same arithmetic as getView; for example, total 60 and current 15
						// give "00:45" and progress 15.
						int rest = discover.totalPlaySeconds - discover.currentPlaySeconds;
						inPlayingViewHolder.voiceDurationTv.setText(String.format("%02d:%02d", rest/60,rest%60));
						inPlayingViewHolder.playProgressBar.setProgress(discover.currentPlaySeconds);
					}
				}
				break;
			}
			default:
				break;
			}
        	super.handleMessage(msg);
        }
    };
}
