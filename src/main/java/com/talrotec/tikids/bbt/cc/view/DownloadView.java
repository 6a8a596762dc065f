/*
 * Builds a vertical list row in code from four child views. The id and status are fixed at
 * construction, while setProgress and setProgressText change only the bar and its text, so a
 * status change needs a new row. getVideoId lets a list find the row that belongs to a video.
 */
package com.talrotec.tikids.bbt.cc.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A row of the video download list: the video id, its status, a progress bar and the progress
 * text ("1.20 M / 5.00 M").
 */
public class DownloadView extends LinearLayout {
	private String videoId;
	private ProgressBar progressBar;
	private TextView progressTextView;

	public DownloadView(Context context, String videoId, String statusInfo, String progressText, int progress) {
		super(context);
		this.videoId = videoId;
		setOrientation(VERTICAL);
		setPadding(10, 10, 10, 10);
		TextView videoIdView = new TextView(context);
		videoIdView.setText(videoId);
		videoIdView.setTextColor(Color.BLACK);
		videoIdView.setSingleLine();
		addView(videoIdView);
		TextView statusView = new TextView(context);
		statusView.setText(statusInfo);
		addView(statusView);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// The bar runs from 0 to 100, so progress is a percentage; a value of 45 fills 45% of the
		// bar.
		progressBar.setMax(100);
		progressBar.setProgress(progress);
		addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		progressTextView = new TextView(context);
		progressTextView.setText(progressText);
		addView(progressTextView);
	}

	public String getVideoId() {
		return videoId;
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	public void setProgressText(String progressText) {
		progressTextView.setText(progressText);
	}
}
