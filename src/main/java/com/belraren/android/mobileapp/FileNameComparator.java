/*
 * Comparator for File objects that orders directories before plain files and, within the same
 * kind, by lower-cased name.
 */
package com.belraren.android.mobileapp;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator {
	
	final AppLog owner;
	
	public FileNameComparator(AppLog obj1)
	{
		super();
		owner = obj1;
	}

	// directories first, then case-insensitive by name
	public int compareFiles(File file1, File file2)
	{
		// Example: a directory "b" sorts before a file "A", while files "Zeta" and "alpha" compare
		// as "zeta" against "alpha", so alpha comes first.
		if(file1.isDirectory() == file2.isDirectory())
	    {
	        return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
	    }
		else if(file1.isDirectory())
	    {
	        return -1;
	    }
	    else
	    {
	        return 1;
	    }
	}

	public int compare(Object obj, Object obj1)
	    {
	        // Both arguments must be File instances, or the cast throws.
	        return compareFiles((File)obj, (File)obj1);
	    }
}
