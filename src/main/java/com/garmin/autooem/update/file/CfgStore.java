/*
 * Stores a single object per file using Java serialization. Writing creates any missing parent
 * directories and then overwrites the file. Read and write errors are printed and returned as null
 * or false instead of thrown.
 */
package com.garmin.autooem.update.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one Serializable object in a file. Reading gives null when there is no readable object.
 */
public class CfgStore
{
	public Object load(File file)
	{
		return readObject(file);
	}

	public boolean save(Object obj, File file)
	{
		return writeObject(obj, file);
	}

	public static Object readObject(File file)
	{
		if (!file.exists())
			return null;
		// Reads only the first object in the file.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
		{
			return in.readObject();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static boolean writeObject(Object obj, File file)
	{
		UpdateStorage.makeDirs(UpdateStorage.getParentDir(file.getAbsolutePath()));
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)))
		{
			out.writeObject(obj);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
