/*
 * Keeps unlock codes and GMA files on disk in step with the UnlockRecord tree. storeUnlock records
 * a request in the tree, appends its code to the matching .unl file, writes its GMA bytes to a new
 * .gma file when no identical one exists, and saves the tree. isUnlockStale walks the same ESN,
 * part number and version path and drops a leaf whose code or GMA is no longer on disk. Both use
 * one shared instance whose tree is loaded when that instance is created.
 */
package com.garmin.autooem.update.unlock;

import android.util.Log;

import com.garmin.autooem.update.file.UpdateStorage;
import com.garmin.autooem.update.unlock.UnlockRecord.EsnRecord;
import com.garmin.autooem.update.unlock.UnlockRecord.PnRecord;
import com.garmin.autooem.update.unlock.UnlockRecord.VersionRecord;
import com.garmin.autooem.util.GarminUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class UnlockStore
{
	/**
	 * Creates the store on the first call, which also loads the saved tree; later calls reuse it.
	 */
	public static UnlockStore getInstance()
	{
		if(instance == null)
		{
			instance = new UnlockStore();
		}
		return instance;
	}
	
	private UnlockRecord records;
	
	private  static UnlockStore instance = null;
	
	private UnlockStore()
	{
		records = new UnlockRecord();
	}

	/* true: no valid record for the request (a stale record is removed) */
	public boolean isUnlockStale(UnlockReq req)
	{
		boolean ret = false;
		int index = records.getEsnIndex(req.esn);
		if(-1 == index)
		{
			ret = true;
		}
		else
		{
			EsnRecord esnr = (EsnRecord)(records.mEsnRecords.get(index));
			int pnIndex = esnr.getPnIndex(req.pn);
			if(-1 == pnIndex)
			{
				ret = true;
			}
			else
			{
				PnRecord pnr = (PnRecord)(esnr.mPnRecords.get(pnIndex));
				int versionIndex = pnr.getVersionIndex(req.version);
				if(-1 == versionIndex)
				{
					ret = true;
				}
				else
				{
					VersionRecord vr = (VersionRecord)(pnr.mVersionRecords.get(versionIndex));
					// The request's file name selects the .unl file, so a code is checked only
					// against that one file.
					ArrayList lines =  readLines(req.fileName);
					boolean unlockStale = !lines.contains(vr.mUnl);
					// A leaf is stale when its code is missing from the .unl file or no .gma file
					// in the directory has exactly its bytes; it is removed and the tree saved, so
					// the next check finds no record.
					if(unlockStale || !isKnownGma(vr.mGma))
					{
						pnr.mVersionRecords.remove(versionIndex);
						records.writeCfg();
						ret = true;
					}
				}
			}
		}
		
		return ret;
	}
	
	public boolean storeUnlock(UnlockReq req)
	{
		boolean ret = false;
		try
		{
			// Descends the tree and adds only the first missing level; an existing version leaf is
			// overwritten with the new code and GMA.
			int index = records.getEsnIndex(req.esn);
			if(-1 == index)
			{
				records.add(req);
			}
			else
			{
				EsnRecord esnr = (EsnRecord)(records.mEsnRecords.get(index));
				int pnIndex = esnr.getPnIndex(req.pn);
				if(-1 == pnIndex)
				{
					esnr.add(req);
				}
				else
				{
					PnRecord pnr = (PnRecord)(esnr.mPnRecords.get(pnIndex));
					int versionIndex = pnr.getVersionIndex(req.version);
					if(-1 == versionIndex)
					{
						pnr.add(req);
					}
					else
					{
						VersionRecord vr = (VersionRecord)(pnr.mVersionRecords.get(versionIndex));
						vr.mUnl = req.unl;
						vr.mGma = req.gma;
					}
				}
			}
			boolean unlockOpOK = true;
			// An empty code skips the .unl file, and a code already present is not appended twice.
			if(req.unl.length() > 0)
			{
				ArrayList lines = readLines(req.fileName);
				if(!lines.contains(req.unl))
				{
					lines.add(req.unl);
					unlockOpOK = writeLines(lines,req.fileName);
				}
				else
				{
					//unlock exists;
				}
			}
			boolean gmaOpOK = true;
			if(req.gma.length > 0)
			{
				gmaOpOK = writeGma(req.fileName, req.gma);
			}
			
			// The tree is saved whatever the file results were; isUnlockStale later drops any leaf
			// whose code or GMA is missing on disk.
			ret =  unlockOpOK && gmaOpOK;
			records.writeCfg();
		}
		catch(Exception e)
		{
			GarminUtils.logError("unlock faild: " + e.toString() + ", " + e.getMessage());
		}
		
		return ret;
	}
	
	private static boolean writeGma(String unl, byte[] gma)
	{
		boolean ret = true;
		// GMA content already present in an identical file is not written again, and that case
		// counts as success.
		if(isKnownGma(gma) == false)
		{
			File gmaFile = new File(newGmaPath(unl));
			FileOutputStream fos;
			try {
				if(gmaFile.exists() == false)
				{
					gmaFile.createNewFile();
				}
				fos =  new FileOutputStream(gmaFile);
				fos.write(gma);
				fos.close();
			} catch (IOException e) {
				ret =  false;
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	private static boolean writeLines(ArrayList lines, String unl)
	{
		boolean ret = false;
		File unl_file = new File(buildUnlPath(unl));
		try {
			if(unl_file.exists() ==  false)
			{
				unl_file.createNewFile();
			}
			// FileWriter truncates the file, so the whole list, including the new code, is
			// rewritten one code per line.
			FileWriter wr = new FileWriter(unl_file);
			for(Iterator it = lines.iterator(); it.hasNext();)
			{
				wr.write((String)it.next()+'\n');
			}
			wr.close();
			ret = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	// unlock codes are stored as consecutive 25-character entries
	private static ArrayList readLines(String unl)
	{
		ArrayList ret = new ArrayList();
		
		File unl_file = new File(buildUnlPath(unl));
		
		FileReader fr;
		try {
			fr = new FileReader(unl_file);
			char cbuff[] = new char[(int)unl_file.length()];
			fr.read(cbuff);
			fr.close();
			String str = String.valueOf(cbuff);
			// Line breaks and tabs are stripped first, so codes written one per line join back
			// into a single stream; a missing file yields an empty list.
			str = str.replace("\r\n", "");
			str = str.replace("\r", "");
			str = str.replace("\t", "");
			str = str.replace("\n", "");
			int i = 0;
			int last_i = i;
			// Slices 25 characters at a time; for example, 60 characters yield two codes (0-25 and
			// 25-50) and the trailing 10 are dropped.
			while(str.length() >= 25*(i+1))
			{
				last_i = i;
				i+=1;
				String resolved_str = str.substring(last_i*25, i*25);
				ret.add(resolved_str);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	private static boolean isKnownGma(byte[] gma)
	{
		boolean ret = false;
		ArrayList gmas = listGmaFiles();
		for (Iterator it = gmas.iterator(); it.hasNext();) 
		{
			byte[] cmp = (byte[])it.next();
			if(Arrays.equals(cmp, gma))
			{
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	private static String buildUnlPath(String gmaName)
	{
		// Replaces the extension with .unl in garminDir, so map.gma becomes garminDir + map.unl; a
		// name without a dot makes substring throw.
		String filename = gmaName.substring(0,gmaName.lastIndexOf('.'));
		String unl_path = UpdateStorage.garminDir + filename + ".unl";
		return unl_path;
	}
	
	private static ArrayList listGmaFiles()
	{
		ArrayList ret = new ArrayList();

		File[] files = new File(UpdateStorage.garminDir).listFiles(new GmaFileFilter());
		for (File f : files) {
			try
			{
				byte[] contentBuff =  new byte[(int)f.length()];
				FileInputStream fis =  new FileInputStream(f);
				fis.read(contentBuff);
				ret.add(contentBuff);
				fis.close();
			} 
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			} 
		}
		return ret;
	}
	
	private static String newGmaPath(String unlName)
	{
		// Tries map.gma, then map1.gma up to map99.gma, and returns the first name not yet on
		// disk, or an empty string when all 100 exist.
		for(int i=0; 100>i; ++i)
		{
			int cutAt = unlName.lastIndexOf('.');
			String fileName = unlName.substring(0,cutAt);
			String ret = UpdateStorage.garminDir+fileName+(i==0?"":i)+".gma";
			File f = new File(ret);
			if(f.exists() == false)
			{
				return ret;
			}
		}
		
		Log.e("NaviNative","too many gma files!");
		return "";
	}
}
