/*
 * Runs one video download at a time through the bokecc Downloader, shows its progress in a single
 * notification and reports changes as broadcasts. onStartCommand reads the videoId extra, creates
 * the target file and starts the downloader. The listener then turns status, progress, error and
 * cancel callbacks into broadcasts, toasts, notification updates and writes to the DownloadInfo
 * held in DataSet. The videoId, progress, progressText, downloader and stop fields are shared by
 * the listener, the binder and the lifecycle methods. resetDownloadService clears them so that the
 * next start request is accepted.
 */
package com.talrotec.tikids.bbt.cc.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bokecc.sdk.mobile.download.DownloadListener;
import com.bokecc.sdk.mobile.download.Downloader;
import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.talrotec.tikids.bbt.cc.DataSet;
import com.talrotec.tikids.bbt.cc.MediaUtil;
import com.talrotec.tikids.bbt.cc.ParamsUtil;
import com.talrotec.tikids.bbt.cc.model.DownloadInfo;
import com.talrotec.tikids.unicom.R;

import java.io.File;

public class DownloadService extends Service {

    /**
     * Every notification here uses this one ID, so each notify or cancel replaces or removes the
     * previous download notification.
     */
    private final int NOTIFY_ID = 10;
    private final String TAG = "com.bokecc.sdk.mobile.demo.download.DownloadService";

    private NotificationManager notificationManager;
    private Notification notification;
    private File file;     
    private Downloader downloader;
    private String videoId;
    private int progress;
    private String progressText;
    /**
     * True while no download is running. handleProcess ignores callbacks until onStartCommand sets
     * this to false, after the notification exists, and resetDownloadService sets it back to true.
     */
    private boolean stop = true;
    
    private DownloadBinder binder = new DownloadBinder();

    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void handleStatus(String videoId, int status) {
            Intent intent = new Intent("demo.service.downloading");
            intent.putExtra("status", status);
            intent.putExtra("videoId", videoId);

            // Runs before the switch so the stored DownloadInfo gets the new status together with
            // the last progress, before a finished download clears progress in
            // resetDownloadService.
            updateDownloadInfoByStatus(status);

            switch (status) {
            case 200: // 下载中
                sendBroadcast(intent);
                Log.i(TAG, "download");
                break;
            case 300: // 暂停
                sendBroadcast(intent);
                showToast("下载已暂停！");
                notificationManager.cancel(NOTIFY_ID);
                // Cancelling first and then notifying under the same ID replaces the progress view
                // with a plain paused notice.
                updateNotificationDone("下载已暂停！",videoId,0);
                Log.i(TAG, "pause");
                break;
            case 400: // 完成
                sendBroadcast(intent);
                showToast("下载完成！已存储在" + MediaUtil.videoPathStr + "文件中");
                // Clearing the downloader lets the next onStartCommand start another video. The
                // done broadcast that follows carries no extras, unlike the status broadcast
                // above.
                stopSelf();
                resetDownloadService();
                Intent done = new Intent("demo.service.downloaded");
                sendBroadcast(done);
                Log.i(TAG, "download finished.");
                break;
            default:
                break;
            }
        }

        @Override
        public void handleProcess(long currentSize, long totalSize, String videoId) {
            if (stop)
                return;
            // Percentage from bytes: 5,242,880 of 10,485,760 gives 50. A zero total with a nonzero
            // current size gives Infinity, which casts to Integer.MAX_VALUE and is dropped by the
            // check below.
            progress = (int) ((double) currentSize / (double) totalSize * 100);
            if (progress > 100)
                return;
            progressText = ParamsUtil.byteToM(currentSize).concat(" M / ").concat(ParamsUtil.byteToM(totalSize).concat(" M"));
            // The notification is redrawn only at multiples of ten, so 50 updates it and 53 does
            // not. progressText is still kept on every callback for the binder.
            if (progress % 10 == 0) {
                RemoteViews contentView = notification.contentView;
                contentView.setTextViewText(R.id.progressRate, progress + "%");
                contentView.setProgressBar(R.id.progress, 100, progress, false);
                notificationManager.notify(NOTIFY_ID, notification);
            }
        }

        @Override
        public void handleException(DreamwinException e, int status) {
            Log.i("Download exception", e.getErrorCode().Value() + " : " + videoId);
            stopSelf();
            // Status and progress are saved before resetDownloadService zeroes them.
            // updateDownloadInfoByStatus skips a zero progress or null text, so saving afterwards
            // would store only the status.
            updateDownloadInfoByStatus(status); 
            resetDownloadService();

            Intent intent = new Intent("demo.service.downloading");
            intent.putExtra("errorCode", e.getErrorCode().Value());
            intent.putExtra("videoId",videoId);
            sendBroadcast(intent);
            showToast("无法完成下载！errorCode:" + e.getErrorCode().Value());
            notificationManager.cancel(NOTIFY_ID);
        }

        @Override
        public void handleCancel(String videoId) {
            Log.i(TAG, "cancle download, videoId: " + videoId);
            stopSelf();
            resetDownloadService();
            showToast("下载已取消！");
            notificationManager.cancel(NOTIFY_ID);
        }
    };

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 获取videoId，下载的视频id
     * getProgress，获取进度
     * getProgressText 获取进度文本
     * isStop,download方法是否已停止
     *
     */
    public class DownloadBinder extends Binder {
        public String getVideoId() {
            return videoId;
        }

        public int getProgress() {
            return progress;
        }

        public String getProgressText() {
            return progressText;
        }

        public boolean isStop() {
            return stop;
        }

        public void pause() {
            if (downloader != null) {
                downloader.pause();
            }
        }

        public void download() {
            if (downloader != null) {
                // Status 100 is also the value this service broadcasts on start and reports when
                // no downloader exists; in that case the download is started fresh.
                if (downloader.getStatus() == 100) {
                    downloader.start();
                }
                // The status is read again after a possible start. For example, a download created
                // six hours ago gives 21,600,000 ms, which is above 18,000,000 ms, so start is
                // called instead of resume.
                if (downloader.getStatus() == 300) {
                	DownloadInfo download = DataSet.getDownloadInfo(videoId); 
                	// 创建超过5小时则重新开始下载，否则继续
                	if(System.currentTimeMillis() - download.getCreateTime().getTime() > 5*60*60*1000)
                		 downloader.start();
                	else
                		 downloader.resume();
                }
            }
        }

        public void cancel() {
            if (downloader != null) {
                downloader.cancel();
            }
        }

        public int getDownloadStatus() {
            return downloader == null ? 100 : downloader.getStatus();
        }
    }

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent arrives when the system restarts this sticky service, and there is nothing
        // to download then.
        if (intent == null) {
            Log.i(TAG, "intent is null.");
            return START_STICKY;
        }
        // Only one download runs at a time: a request made while a downloader exists is ignored,
        // not queued.
        if (downloader != null) {
            Log.i(TAG, "downloader exists.");
            return START_STICKY;
        }
        videoId = intent.getStringExtra("videoId");
        if (videoId == null) {
            Log.i(TAG, "videoId is null");
            return START_STICKY;
        }
        file = MediaUtil.createFile(videoId);  //获取该videoId的下载路径
        if (file == null) {
            Log.i(TAG, "File is null");
            return START_STICKY;
        }

        downloader = new Downloader(file, videoId, "YOUR_CC_USER_ID", "YOUR_CC_API_KEY");
        downloader.setDownloadListener(downloadListener); 
        downloader.start();

        Intent intent1 = new Intent("demo.service.downloading");
        intent1.putExtra("status", 100);
        intent1.putExtra("videoId", videoId);
        sendBroadcast(intent1);
       
        // The notification is built before stop is cleared, because handleProcess writes into
        // notification.contentView once stop is false.
        setUpNotification();  //刷新通知 
        stop = false;
        Log.i(TAG, "Start download service");
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onTaskRemoved(Intent rootIntent){
        // When the app's task is removed, the download is cancelled and the state is cleared so
        // that a later start is accepted.
        if (downloader != null) {
        	downloader.cancel();
        	resetDownloadService();
        }
        notificationManager.cancel(NOTIFY_ID);
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Posts the toast to the main looper, so it shows from the downloader's thread too and the
     * caller goes on at once.
     */
    public void showToast(final String msg) {

        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show());
    }

    private void setUpNotification() {
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
        contentView.setTextViewText(R.id.fileName, videoId);

        
        Notification.Builder builder = new Notification.Builder(getApplicationContext()).setContentTitle("开始下载").setContent(contentView).setSmallIcon(R.drawable.notice_download)
                .setWhen(System.currentTimeMillis()).setAutoCancel(true);
        notification = builder.getNotification();

        Toast.makeText(getApplicationContext(), "已加入到下载队列中！", Toast.LENGTH_SHORT).show();
        notificationManager.notify(NOTIFY_ID, notification);

    }

    private void updateNotificationDone(String title, String videoId, int isDone) {

    	// isDone picks the small icon: 1 gives the done icon, 0 gives the checking icon and any
    	// other value sets none.
    	Notification.Builder builder = new Notification.Builder(getApplicationContext()).setContentTitle(title).setContent(null);
    	if(isDone == 1)
    		builder.setSmallIcon(R.drawable.notice_ok);
    	else if(isDone == 0)
    		builder.setSmallIcon(R.drawable.notice_checking);
    	builder.setWhen(System.currentTimeMillis()).setAutoCancel(true);
        notification = builder.getNotification();
        notification.setLatestEventInfo(getApplicationContext(), title, this.videoId, null);
        notificationManager.notify(NOTIFY_ID, notification);
    }

    private void resetDownloadService() {
        progress = 0;
        progressText = null;  
        downloader = null;
        stop = true;
    }
    
    /**
     * Copies the status, and the progress values if they are set, into the DataSet entry for the
     * current videoId. If there is no entry, nothing is written.
     */
    private void updateDownloadInfoByStatus(int status){
    	DownloadInfo downloaded = DataSet.getDownloadInfo(videoId);
        if (downloaded != null) {
        	downloaded.setStatus(status);
            if (progress > 0) {
            	downloaded.setProgress(progress);
            }
            if (progressText != null) {
            	downloaded.setProgressText(progressText);
            }
            DataSet.updateDownloadInfo(downloaded);
        }
    }
}
