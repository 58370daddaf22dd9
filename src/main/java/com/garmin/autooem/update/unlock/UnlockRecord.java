/*
 * Holds a serializable tree of unlock data, keyed by ESN, then part number, then version, with
 * each leaf keeping an unlock string and GMA bytes. The constructor loads the tree from a config
 * file under the update directory through CfgStore, or starts with an empty list when nothing can
 * be read. writeCfg persists the whole object back, so callers change the tree and then call
 * writeCfg. Lookups return list positions, with -1 meaning no match.
 */
package com.garmin.autooem.update.unlock;

import com.garmin.autooem.update.file.CfgStore;
import com.garmin.autooem.update.file.UpdateStorage;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class UnlockRecord implements Serializable
{
	private static final long serialVersionUID =  605903638397834092L;
	
	private static final String CFG_PATH = UpdateStorage.updateDir+"unlock.cfg";
	
	public static final int INVALID_VALUE = -1;
	
	// ArrayList<EsnRecord>
	ArrayList mEsnRecords;
	
	UnlockRecord()
	{
		// When no stored object can be read, start empty; otherwise readCfg has already adopted
		// the saved list.
		if(readCfg() == false)
		{
			mEsnRecords = new ArrayList();
		}
	}
	
	/**
	 * Always appends a new ESN branch holding one part and one version, so callers check
	 * getEsnIndex first to avoid a second branch for the same ESN.
	 */
	public void add(UnlockReq req)
	{
		EsnRecord er = new EsnRecord(req.esn);
		er.add(req);
		mEsnRecords.add(er);
	}
	
	/**
	 * Linear, case-insensitive search that returns the first matching position, or -1.
	 */
	int getEsnIndex(String esn)
	{
		int ret = -1;
		for(int i=0; i<mEsnRecords.size(); ++i)
		{
			if(((EsnRecord)(mEsnRecords.get(i))).mEsn.compareToIgnoreCase(esn) == 0)
			{
				ret =  i;
				break;
			}
		}
		return ret;
	}
	
	private boolean readCfg()
	{
		File f =  new File(CFG_PATH);
		new CfgStore();
		UnlockRecord cfg = (UnlockRecord)CfgStore.readObject(f);
		boolean ret = false;
		if(cfg != null)
		{
			// Only the list reference is taken from the deserialized object, so this instance
			// becomes the live holder of the saved tree.
			mEsnRecords = cfg.mEsnRecords;
			ret = true;
		}
		return ret;
	}

	public void writeCfg()
	{
		File f =  new File(CFG_PATH);
		new CfgStore();
		CfgStore.writeObject(this, f);
	}
	
	public void deleteCfg()
	{
		File f = new File(CFG_PATH);
		f.delete();
	}

	static class EsnRecord implements Serializable
	{
		private static final long serialVersionUID = 4289632570196820725L;
		String mEsn;
		// ArrayList<PnRecord>
		ArrayList mPnRecords;
		
		public EsnRecord(String esn)
		{
			mEsn = esn;
			mPnRecords = new ArrayList();
		}
		
		void add(UnlockReq req)
		{
			PnRecord pr = new PnRecord(req.pn);
			pr.add(req);
			mPnRecords.add(pr);
		}
		
		int getPnIndex(String pn)
		{
			int ret = -1;
			for(int i=0; i<mPnRecords.size(); ++i)
			{
				if(((PnRecord)(mPnRecords.get(i))).mPn.compareToIgnoreCase(pn) == 0)
				{
					ret = i;
					break;
				}
			}
			return ret;
		}
	}

	static class PnRecord implements Serializable
	{
		private static final long serialVersionUID =  -2852872495215903434L;
		String mPn;
		// ArrayList<VersionRecord>
		ArrayList mVersionRecords;
		
		PnRecord(String pn)
		{
			mPn = pn;
			mVersionRecords = new ArrayList();
		}
		
		void add(UnlockReq req)
		{
			// Each call appends a new version leaf; duplicate versions are not checked here.
			VersionRecord vr = new VersionRecord(req.version, req.unl,req.gma);
			mVersionRecords.add(vr);
		}
		
		int getVersionIndex(String version)
		{
			int ret = -1;
			for(int i=0; i<mVersionRecords.size(); ++i)
			{
				if(((VersionRecord)(mVersionRecords.get(i))).mVersion.compareToIgnoreCase(version) == 0)
				{
					ret = i;
					break;
				}
			}
			return ret;
		}
	}

	static class VersionRecord implements Serializable
	{
		private static final long serialVersionUID =  -1189397330733677862L;
		String mVersion;
		String mUnl;
		byte[] mGma;
		
		public VersionRecord(String version, String unl, byte[] gma)
		{
			mVersion = version;
			mUnl = unl;
			mGma = gma;
		}
	}
}
