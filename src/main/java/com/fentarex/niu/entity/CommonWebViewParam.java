/*
 * Carries the options for opening a web view screen and moves them through an Android Intent as
 * extras. A caller fills the fields with setters and calls putToIntent on the outgoing Intent, and
 * the receiving side rebuilds an equal object with fromIntent. Both methods use the same six
 * string keys, so a key renamed in one must be renamed in the other.
 */
package com.fentarex.niu.entity;

import android.content.Intent;

import com.fentarex.niu.util.StringUtils;

public class CommonWebViewParam {
	
	/**
	 * These defaults are what fromIntent keeps when an extra is absent: the header is shown and
	 * the other three flags are off.
	 */
	private boolean showHeader = true;
	private boolean showLoading = false;
	private boolean supportPullToRefresh = false;
	private boolean proceedSslError = false;
	private String url;
	private String title;

	public boolean isShowHeader() {
		return showHeader;
	}

	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
	}

	public boolean isShowLoading() {
		return showLoading;
	}

	public void setShowLoading(boolean showLoading) {
		this.showLoading = showLoading;
	}

	public boolean isSupportPullToRefresh() {
		return supportPullToRefresh;
	}

	public void setSupportPullToRefresh(boolean supportPullToRefresh) {
		this.supportPullToRefresh = supportPullToRefresh;
	}

	public boolean isProceedSslError() {
		return proceedSslError;
	}

	public void setProceedSslError(boolean proceedSslError) {
		this.proceedSslError = proceedSslError;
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
	
	public void putToIntent(Intent intent) {
		// A blank url or title is left out, so fromIntent reads it back as null; a title of three
		// spaces, for example, arrives as null rather than as spaces.
		if (!StringUtils.isBlank(getUrl())) {
			intent.putExtra("url", getUrl());
		}
		
		if (!StringUtils.isBlank(getTitle())) {
			intent.putExtra("title", getTitle());
		}
		
		intent.putExtra("showHeader", isShowHeader());
		intent.putExtra("supportPullToRefresh", isSupportPullToRefresh());
		intent.putExtra("showLoading", isShowLoading());
		intent.putExtra("proceedSslError", isProceedSslError());
	}
	
	public static CommonWebViewParam fromIntent(Intent intent) {
		CommonWebViewParam p = new CommonWebViewParam();
		
		p.setUrl(intent.getStringExtra("url"));
		p.setTitle(intent.getStringExtra("title"));
		
		// The hasExtra guard keeps the field default when the key is missing, so the fallback
		// passed to getBooleanExtra is never the value that ends up set.
		if (intent.hasExtra("showHeader")) {
			p.setShowHeader(intent.getBooleanExtra("showHeader", true));
		}
		
		if (intent.hasExtra("supportPullToRefresh")) {
			p.setSupportPullToRefresh(intent.getBooleanExtra("supportPullToRefresh", false));
		}
		
		if (intent.hasExtra("showLoading")) {
			p.setShowLoading(intent.getBooleanExtra("showLoading", false));
		}
		
		if (intent.hasExtra("proceedSslError")) {
			p.setProceedSslError(intent.getBooleanExtra("proceedSslError", false));
		}
		
		return p;
	}
}
