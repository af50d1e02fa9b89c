/*
 * Builds the request URIs the data layer sends to the arcade server, each from BASE_URI plus a
 * path and, for search and paging, query parameters. BASE_URI is a mutable static, so changing it
 * affects every URI built afterwards except the feedback and upgrade addresses, which are fixed
 * strings.
 */
package com.dorrevik.xarcade.jietoulanqiu.data;

import android.net.Uri;

public class UriUtil {

	public static String BASE_URI = "http://api.arcade.example/";
	
	// 开始日志接口
	public static Uri getStartlogUri() {
		return Uri.parse(BASE_URI + "game/startlog");
	}
	
	public static Uri getAdvUri(){
		return Uri.parse(BASE_URI+"listadv");
	}
	
	/**
	 * The key is URL-encoded; results are fixed to page 1 with up to 1000 entries.
	 */
	public static Uri getSearchUri(String key){
		StringBuffer buffer = new StringBuffer();
		// Every parameter appends its own leading "&", so the query begins "?&k=..." with an empty
		// first parameter.
		buffer.append(BASE_URI).append("game/search?");
		buffer.append("&").append("k=").append(Uri.encode(key));
		buffer.append("&").append("pn=").append(1);
		buffer.append("&").append("ps=").append(1000);
		return Uri.parse(buffer.toString());
	}

	public static Uri getMoreGameListUri(int pn,int ps){
		StringBuffer buffer = new StringBuffer();
		buffer.append(BASE_URI).append("game/more?");
		buffer.append("&").append("pn=").append(pn);
		buffer.append("&").append("ps=").append(ps);
		// Sort is fixed at 2; only page number and page size vary per call.
		buffer.append("&").append("sort=").append(2);
		return Uri.parse(buffer.toString());
	}
	
	public static Uri getExceptionUri(String e) {
		StringBuffer buffer = new StringBuffer();
		// Unlike getSearchUri, e is appended as given, with no Uri.encode.
		buffer.append(BASE_URI).append("exception?e=").append(e);
		return Uri.parse(buffer.toString());
	}

	public static Uri getExceptionUri() {
		return Uri.parse(BASE_URI+"exception");
	}

	public static String getFeedbackUrl() {
		return "http://apps.arcade.example/gofeedback.html";
	}

	public static Uri getCheckVersionUrl() {
		return Uri.parse("http://apps.arcade.example/upgrade") ;
	}

}
