// Stand-in for the bokecc CC video SDK's VideoInfo (com.bokecc.sdk.mobile.upload): a video to upload,
// and the id the store gives it.
package com.bokecc.sdk.mobile.upload;

public class VideoInfo {
	private String title;
	private String tags;
	private String description;
	private String filePath;
	String videoId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getVideoId() {
		return videoId;
	}
}
