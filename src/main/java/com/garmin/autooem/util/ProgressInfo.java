/*
 * Carries one progress value, where type 1 marks a numeric value and -1 a text value; the setters
 * return this for chaining.
 */
package com.garmin.autooem.util;

public final class ProgressInfo {
	public int type;
	public long longValue;
	public String stringValue;

	public final ProgressInfo setLongValue(long longValue) {
		this.type = 1;
		this.longValue = longValue;
		return this;
	}

	public final ProgressInfo setStringValue(String stringValue) {
		this.type = -1;
		this.stringValue = stringValue;
		return this;
	}
}
