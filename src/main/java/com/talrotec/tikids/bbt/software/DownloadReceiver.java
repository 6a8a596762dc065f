/*
 * Handles DownloadManager broadcasts. A notification click opens the system downloads list. A
 * completed download is looked up by its id. If the source URL ends in apk and the status is not
 * failed, the package installer opens on the matching file under CacheManagerApp.FILE_PATH. When
 * the reason is ERROR_FILE_ALREADY_EXISTS, the matching SoftwareBean's id goes into
 * MediaLibraryAdapter.file_already_exists_ID.
 */
package com.talrotec.tikids.bbt.software;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.framework.utils.CacheManager;
import com.talrotec.tikids.bbt.software.bean.SoftwareBean;
import com.talrotec.tikids.bbt.software.myMediaLibrary.adapter.MediaLibraryAdapter;
import com.talrotec.tikids.bbt.utils.CacheManagerApp;
import com.talrotec.tikids.bbt.utils.Utils;
import com.talrotec.tikids.unicom.R;

import java.io.File;
import java.util.List;

public class DownloadReceiver extends BroadcastReceiver { 
    DownloadManager mgr = null;
    Cursor cursor = null;
	
	@Override
	public void onReceive(Context context, Intent intent) { 
		mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE); 
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage(context.getPackageName()); 
        if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) { 
        	// A receiver's context is not an Activity, so starting an activity from it requires
        	// FLAG_ACTIVITY_NEW_TASK.
        	Intent i = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS); 
        	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        	context.startActivity(i); 
        }
		//判断是否下载完成的广播
		if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			//获取下载的文件id
			long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			//根据文件id查询下载记录
			cursor = mgr.query(new DownloadManager.Query().setFilterById(downId)); 
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst(); 
				int COLUMN_STATUS = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				String COLUMN_URI = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
				String COLUMN_LOCAL_URI = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				String file_format = Utils.getFileExtension(COLUMN_URI);
				// Every status except STATUS_FAILED passes, and the file path comes from FILE_PATH
				// plus the name in the source URI; for example, a URI ending in game.apk opens
				// FILE_PATH/game.apk.
				if (file_format.equals("apk") && COLUMN_STATUS != DownloadManager.STATUS_FAILED) {
					File file = new File(CacheManagerApp.FILE_PATH, Utils.getFileName(COLUMN_URI));
					Intent i1 = new Intent(Intent.ACTION_VIEW); 
					i1.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive"); 
					i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					context.startActivity(i1);
				}
				// The reason column is read for every found record, whether or not the apk branch
				// ran.
				int COLUMN_REASON = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
				switch (COLUMN_REASON) {
				case DownloadManager.ERROR_FILE_ALREADY_EXISTS:{
					SoftwareBean dbBean = new SoftwareBean();
					// Matches stored rows whose url equals the download's source URI, and uses
					// only the first match.
					List result = dbBean.queryAll(CacheManager.getInstance().getReadableDatabase(), " url = ?",  new String[]{COLUMN_URI});
					SoftwareBean vodBean = null;
					if (result != null && result.size() > 0) {
						vodBean = (SoftwareBean) result.get(0);
						MediaLibraryAdapter.file_already_exists_ID = vodBean._id;
					}
					// The toast appears only for a bean whose type equals this fixed string; the
					// id above is recorded regardless of type.
					if (vodBean != null && vodBean.type.equals("43490F1D45CE54C9E24B893291157A50")) {
						Toast.makeText(context, context.getResources().getString(R.string.software_file_already_exists), 0).show();
					}
					break;
				}
				default:
					break;
				}
			} else {
				Toast.makeText(context, context.getString(R.string.download_not_found), Toast.LENGTH_SHORT).show();
			}
			// The cursor is kept in a field, so it is closed here after both the found and the
			// not-found paths.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	 
}
