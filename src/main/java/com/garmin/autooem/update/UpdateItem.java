/*
 * Holds an update's URI, its expected size in bytes and an optional token, which the two-argument
 * constructor leaves null.
 */
package com.garmin.autooem.update;

public class UpdateItem {
	String mUri;
	long   mSize;
	String mToken;

	protected UpdateItem(String uri, long size) {
		mUri = uri;
		mSize = size;
		mToken = null;
	}

	protected UpdateItem(String uri, long size, String token) {
		mUri = uri;
		mSize = size;
		mToken = token;
	}
}
