/*
 * Holds a video's title and address, fixed at construction and read back through two getters.
 */
package com.talvator.common.player.info;

/**
 * 播放器要播放的视频：标题和地址。
 */
public class VideoInfo {
	private String title;
	private String url;

	public VideoInfo(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
