/*
 * Accepts only file names ending in .gma, compared case-insensitively after lowercasing.
 */
package com.garmin.autooem.update.unlock;

import java.io.File;
import java.io.FilenameFilter;

final class GmaFileFilter implements FilenameFilter {

	@Override
	public final boolean accept(File dir, String filename) {
		return filename.toLowerCase().endsWith(".gma");
	}

}
