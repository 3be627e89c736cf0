/*
 * Plain serializable holder for one share request: type, target platform, text, title, url and
 * image file path. Each is a string that stays null until set.
 */
package com.zaltaro.bean;

import java.io.Serializable;

public class AppShare implements Serializable {
	private static final long serialVersionUID = 1L;

	private String shareType;
	private String platform;
	private String content;
	private String title;
	private String url;
	private String imagePath;

	public String getShareType() {
		return shareType;
	}

	public void setShareType(String shareType) {
		this.shareType = shareType;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	@Override
	public String toString() {
		// Lists all six fields in declaration order, and an unset field prints as null. A fresh
		// object therefore gives shareType=null, platform=null and so on.
		return "shareType=" + shareType + ", platform=" + platform + ", content=" + content + ", title=" + title + ", url=" + url
				+ ", imagePath=" + imagePath;
	}
}
