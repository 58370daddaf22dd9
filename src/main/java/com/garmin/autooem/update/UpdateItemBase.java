/*
 * Update item with only a URI and size, turned into a base install request.
 */
package com.garmin.autooem.update;

public class UpdateItemBase extends UpdateItem {
	public UpdateItemBase(String uri, long size) {
		super(uri, size);
	}
}
