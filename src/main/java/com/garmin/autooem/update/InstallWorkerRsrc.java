package com.garmin.autooem.update;

import android.content.res.AssetManager;

import com.garmin.autooem.update.file.UpdateStorage;
import com.garmin.autooem.util.ProgressInfo;
import com.garmin.autooem.util.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Install img_rsrc_800x480.gir and language
 */
public class InstallWorkerRsrc extends InstallWorker
{
	private static final String GIR_ORI_NAME	= "img_rsrc.bin";
	private static final String GIR_DEST_PATH	= UpdateStorage.garminDir + "img_rsrc_800x480.gir";
	private static final String LANG_DEST_DIR	= UpdateStorage.garminDir + "langs" + File.separator;

	/**
	 * Set by needInstall. While the name stays null, install() skips the language step and run()
	 * still completes.
	 */
	private static String LANG_ORI_NAME = null;
	private static String LANG_DEST_PATH = null;
	// These must match the .glr files in the app's assets
	private static final String VALID_LANGS[] = new String[]{"id_ID.glr"};

	/**
	 * Accumulates across both files, so progress continues from the image into the language file.
	 */
	private long mInstalledSize;
	// The source includes img_rsrc and one langs file
	private static long RSRC_SIZE = 0;

	InstallWorkerRsrc(InstallReq installReq, ProgressListener callback)
	{
		super(installReq, callback);
	}

	//
	// Install one resource file.  Copy from App assets to Update storage dir
	//	Destination file needs to be overwritten.
	//
	private boolean install(String oriName, String dstPath)
	{
		InputStream is;

		if ((null == oriName) || (null == dstPath))
		{
			// A null name or path counts as success.
			return true;
		}
		
		// Create a new file
		File dstFile = new File(dstPath);
		// An existing file is deleted. Otherwise the parent directories are created first.
		if (dstFile.exists())
		{
			dstFile.delete();
		}
		else
		{
			UpdateStorage.makeDirs(dstFile.getParent());
		}
		
		try 
		{
			dstFile.createNewFile();

			// Read from assets resources
			is = UpdateStorage.appContext.getAssets().open(oriName);
			byte[] b = new byte[18192];
			int length;

			try (is; FileOutputStream fos = new FileOutputStream(dstPath))
			{
				//writing into sink
				while ((length = is.read(b)) > 0)
				{
					fos.write(b, 0, length);
					mInstalledSize += length;
					// Reports the bytes written so far after each chunk.
					mCallback.progressMsg((new ProgressInfo()).setLongValue(mInstalledSize));
				}
			}
  		}
		catch (Exception e) 
		{
			// Reports the error text and returns false, so run() sends no completion.
			mCallback.progressMsg((new ProgressInfo()).setStringValue(e.getMessage()));
			return false;
		}

		return true;
	}

	/**
	 * Static because it must run before the worker is built. It sets RSRC_SIZE and LANG_DEST_PATH,
	 * which the size methods read. The asset's available() count is taken as its length.
	 */
	public static boolean needInstall()
	{
		RSRC_SIZE = 0;
		long oriLen = 0;
		boolean retVal = false;
		InputStream is;
		AssetManager assets = UpdateStorage.appContext.getAssets();

		// Check img_rsrc.bin
		try
		{
			is = assets.open(GIR_ORI_NAME);
			oriLen = is.available();

			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// The image counts only when the asset is non-empty and the installed file's size differs.
		if ((0 < oriLen) && !UpdateStorage.isFileSizeMatch(GIR_DEST_PATH, oriLen))
		{
			RSRC_SIZE += oriLen;
			retVal = true;
		}

		// Check if any language *.glr file is available
		oriLen = 0;
		// Only the first non-empty language asset is used.
		for (String lang : VALID_LANGS)
		{
			try
			{
				is = assets.open(lang);
				oriLen = is.available();

				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			if (0 < oriLen)
			{
				LANG_ORI_NAME = lang;
				break;
			}
		}
		// Check language
		if ((0 < oriLen) && (null != LANG_ORI_NAME) && (LANG_ORI_NAME.length() > 0)) {
			LANG_DEST_PATH = LANG_DEST_DIR + LANG_ORI_NAME;
			if (!UpdateStorage.isFileSizeMatch(LANG_DEST_PATH, oriLen))
			{
				RSRC_SIZE += oriLen;
				retVal = true;
			}
		}

		return retVal;	// if either file needs to be installed
	}

	// Returns the total install files size;
	protected long initDestSize()
	{
		return RSRC_SIZE;
	}

	// Returns the total size of files to be overwritten.
	protected long initOverwriteSize()
	{
		long sumSize = 0;

		File rsrcFile = new File(GIR_DEST_PATH);
		sumSize += rsrcFile.length();

		File langFile;
		if (null == LANG_DEST_PATH)
		{
			sumSize += 0;
		}
		else
		{
			langFile = new File(LANG_DEST_PATH);
			sumSize += langFile.length();
		}

		return sumSize;
	}

	public void run()
	{
		// Reset so the progress count starts from zero. Both files are copied whenever this worker
		// runs, even if only one differed. The language file is copied only after the image
		// succeeds, and type 0 is sent only when both succeed.
		mInstalledSize = 0;

		if (install(GIR_ORI_NAME, GIR_DEST_PATH)
			&& install(LANG_ORI_NAME, LANG_DEST_PATH))
		{
			// type 0: install finished
			ProgressInfo progressInfo = new ProgressInfo();
			progressInfo.type = 0;
			mCallback.progressMsg(progressInfo);
		}
	}
}
