/*
 * Update item that also carries the install path, relative to the install root.
 */
package com.garmin.autooem.update;

public class UpdateItemSW extends UpdateItem {
	String mInstPath;
	public UpdateItemSW(String uri, long size, String instPath) {
		super(uri, size);
		mInstPath = instPath;
	}
}
