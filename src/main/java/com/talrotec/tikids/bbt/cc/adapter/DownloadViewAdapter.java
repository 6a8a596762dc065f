/*
 * List adapter that shows one DownloadView for each DownloadInfo in the list it was given. It
 * reads that list live, so changes appear once the list view refreshes. getView reuses a recycled
 * DownloadView only when it already belongs to the same video, and then updates just its progress
 * and progress text.
 */
package com.talrotec.tikids.bbt.cc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrotec.tikids.bbt.cc.model.DownloadInfo;
import com.talrotec.tikids.bbt.cc.view.DownloadView;

import java.util.List;

/**
 * 视频下载列表的adapter
 * 
 */
public class DownloadViewAdapter extends BaseAdapter {

	private Context context;
	private List<DownloadInfo> downloadInfos;  

	public DownloadViewAdapter(Context context, List<DownloadInfo> downloadInfos) {
		this.context = context; 
		this.downloadInfos = downloadInfos;
	}
	
	@Override
	public int getCount() {
		return downloadInfos.size();
	}
	
	@Override
	public Object getItem(int position) { 
		return downloadInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadInfo downloadInfo = downloadInfos.get(position);
		
		View view = convertView;
		if (convertView == null) {
			view = new DownloadView(context, downloadInfo.getVideoId(), downloadInfo.getStatusInfo(), downloadInfo.getProgressText(), downloadInfo.getProgress());
			view.setTag(downloadInfo.getVideoId());
		} else if(convertView instanceof DownloadView){
			DownloadView v = (DownloadView) convertView;
			// Same video: only the progress and its text change, and the status info set when the
			// view was built stays as it was.
			if (v.getVideoId().equals(downloadInfo.getVideoId())){
				v.setProgress(downloadInfo.getProgress());
				v.setProgressText(downloadInfo.getProgressText());
			}else{
				// Different video: a new view is built and tagged with its videoId instead of
				// resetting the recycled one.
				v = new DownloadView(context, downloadInfo.getVideoId(), downloadInfo.getStatusInfo(), downloadInfo.getProgressText(), downloadInfo.getProgress());
				view = v;
				view.setTag(downloadInfo.getVideoId());
			}
		}
		return view;
	}
}
