/*
 * Update item with a URI, size and optional token, turned into a map install request.
 */
package com.garmin.autooem.update;

public class UpdateItemMap extends UpdateItem {
	public UpdateItemMap(String uri, long size) {
		super(uri, size);
	}
	public UpdateItemMap(String uri, long size, String token) {
		super(uri, size, token);
	}
}
