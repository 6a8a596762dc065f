/*
 * Bound service that downloads files on background threads and mirrors each download in a
 * status-bar notification keyed by its URL. A client calls DownloadBinder.start, which posts an
 * ongoing notification and runs startDownload on a new thread. That thread passes the shared
 * handler to Download and reports failure (what 2) or cancellation (what 0) to it. The handler
 * runs on the thread that created the service and updates the notification for progress messages
 * (what 1), switching to a finished form at 100 percent. The map from URL to notification blocks
 * duplicate starts, and each entry is removed when its download ends.
 */
package com.talrotec.tikids.bbt.utils.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.talrotec.tikids.bbt.software.myMediaLibrary.activity.MediaLibraryListActivity;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.bbt.utils.download.Download;
import com.talrotec.tikids.unicom.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadService extends Service{
	private NotificationManager mNotificationManager;
	private Context mContext=this;
	/**
	 * Every notification uses id 0, so the URL passed as tag is what keeps concurrent downloads
	 * apart.
	 */
	private static int NOTIFY_ID=0;
	/**
	 * Last percentage seen by the handler; all downloads share it, and each start resets it to 0.
	 */
	private int progress;
	/**
	 * Set by cancel or onDestroy and read by every download thread; each new start clears it
	 * again.
	 */
	private boolean cancelled;
	/**
	 * URL to Notification for downloads still running; a URL present here is not started again.
	 */
	private Map map=new HashMap();
	private DownloadBinder binder=new DownloadBinder();
	/**
	 * Notification the handler is working on, reloaded from the map for every message.
	 */
	private Notification mNotification;
	/**
	 * Most recent Download object, the one that cancel stops.
	 */
	private Download download;

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager=(NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A download thread that finishes after this point reports cancellation (what 0), which
		// removes its notification.
		cancelled=true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class DownloadBinder extends Binder{
		/**
		 * Starting a URL that is still downloading has no effect.
		 */
		public void start(final String url,final String fileName,final boolean is_av){
			if(!map.containsKey(url)){
				progress=0;
				cancelled=false;
				setUpNotification(url,fileName,is_av);
				new Thread(){
					@Override
					public void run() {
						startDownload(url,fileName,is_av);
					};
				}.start();
			}
		}
		public int getProgress(){
			return progress;
		}
		public void cancel(){
			// Besides the flag, the Download object itself is told to stop; before startDownload
			// assigns it, only the flag takes effect.
			cancelled=true;
			if(download!=null){
				download.isCancelDownload=true;
			}
		}
		public boolean isCancelled(){
			return cancelled;
		}
	}

	private void setUpNotification(String url,String fileName,boolean is_av) {
		int icon=R.drawable.icon;
		CharSequence tickerText="开始下载";
		long when=System.currentTimeMillis();
		mNotification=new Notification(icon, tickerText, when);
		// An ongoing notification cannot be swiped away while the download runs.
		mNotification.flags=Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView=new RemoteViews(getPackageName(), R.layout.download_notification_layout);
		contentView.setTextViewText(R.id.fileName, fileName);
		mNotification.contentView=contentView;
		Intent intent;
		// Audio or video downloads open MediaLibraryListActivity when tapped; other downloads get
		// an empty intent until completion replaces it.
		if(!is_av){
			intent = new Intent();
		}else{
			intent=new Intent(this, MediaLibraryListActivity.class);
		}
		// Request code 0 is shared, so FLAG_UPDATE_CURRENT updates a matching pending intent
		// instead of creating another one.
		PendingIntent contentIntent=PendingIntent.getActivity(mContext, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent=contentIntent;
		map.put(url, mNotification);
		int id= NOTIFY_ID;
		mNotificationManager.notify(url, id, mNotification);
	}
	
	private void startDownload(String url,String fileName,boolean is_av) {
		// A cancel that arrives before the thread runs skips the download entirely.
		if(!cancelled){
			try {
				Download vd = null;
				if(is_av){
					vd = new Download(null, mContext, url, handler,
							fileName, "audio_video", false);
				}else{
					vd = new Download(null, mContext, url, handler,
							fileName, "", false);
				}
				download=vd;
				vd.getDownloadData();
			} catch (Exception e) {
				e.printStackTrace();
				// A failure caused by cancelling is not shown as an error; the block below removes
				// the notification instead.
				if(!cancelled){
					Message msg=handler.obtainMessage();
					msg.what=2;
					msg.getData().putString("key", url);
					msg.getData().putString("fileName", fileName);
					handler.sendMessage(msg);
				}
			}
		}
		// Checked again after the download so that a cancel during the transfer clears its
		// notification.
		if(cancelled){
			Message msg=handler.obtainMessage();
			msg.what=0;
			msg.getData().putString("key", url);
			handler.sendMessage(msg);
		}
	}
	
	private Handler handler=new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message carries the URL under key; the lookup gives null once that URL has
			// finished, failed or been cancelled.
			mNotification=(Notification)map.get(msg.getData().getString("key"));
			switch(msg.what){
			case 1:
				// A late progress message after completion or cancellation finds no entry and is
				// dropped.
				if(mNotification==null){
					break;
				}
				msg.arg1 = msg.getData().getInt("size");
				int rate=msg.arg1;
				progress=rate;
				int id=NOTIFY_ID;
				// For example, size 42 shows 42% and a bar at 42 of 100; 100 or more switches to
				// the finished form.
				if(rate<100){
					mNotification.flags=Notification.FLAG_ONGOING_EVENT;
					RemoteViews contentView=mNotification.contentView;
					contentView.setTextViewText(R.id.rate, rate+"%");
					contentView.setProgressBar(R.id.progress, 100, rate,false);
				}else{
					String type=msg.getData().getString("type");
					String fileName=msg.getData().getString("fileName");
					
					// Auto-cancel lets the finished notification disappear when it is tapped.
					mNotification.flags=Notification.FLAG_AUTO_CANCEL;
			    	mNotification.contentView=null;
			    	
			    	Intent intent;
			    	
					// The completion message must carry type; audio and video open the media
					// library, and anything else opens the downloaded file under
					// CacheManagerApp.FILE_PATH as an Android package to install.
					if(type.equals("audio_video")){
						intent = new Intent(mContext,MediaLibraryListActivity.class);
					}else{
						String downloadUrl=msg.getData().getString("key");
				    	intent = new Intent(Intent.ACTION_VIEW);
				        intent.setDataAndType(Uri.fromFile(new File(CacheManagerApp.FILE_PATH,Utils.getFileName(downloadUrl))), "application/vnd.android.package-archive");
				        // NEW_TASK is needed because the pending intent starts the activity from
				        // outside an activity.
				        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					intent.putExtra("completed", "yes");
			    	PendingIntent contentIntent=PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			    	mNotification.contentIntent=contentIntent;
			    	mNotification.setLatestEventInfo(mContext, fileName, "文件已下载完毕", contentIntent);
			    	// Removing the URL lets it be downloaded again; stopSelf ends the service
			    	// unless clients are still bound.
			    	map.remove(msg.getData().getString("key"));
			    	stopSelf();
				}
				mNotificationManager.notify(msg.getData().getString("key"), id, mNotification);
				break;
			case 2:
				// A failure turns the notification into a dismissable one titled with the file
				// name, and it keeps the intent set at start.
				mNotification.flags=Notification.FLAG_AUTO_CANCEL;
				mNotification.contentView=null;
				mNotification.setLatestEventInfo(mContext, msg.getData().getString("fileName"), "下载失败", mNotification.contentIntent);
				mNotificationManager.notify(msg.getData().getString("key"), NOTIFY_ID, mNotification);
				map.remove(msg.getData().getString("key"));
				break;
			case 0:
				// Cancellation removes the notification altogether.
				mNotificationManager.cancel(msg.getData().getString("key"), NOTIFY_ID);
				map.remove(msg.getData().getString("key"));
			}
		}
		
	};
}
