/*
 * Removes hidden entries from a file list and orders the rest, returning a new list and leaving
 * the input unchanged.
 */
package com.ixlevik.licensing;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Prepares a directory listing for FileBrowser: hidden entries are left out, directories come
 * first, and each group is sorted by name ignoring case.
 */
public class FileListFilter {
	public List<File> filter(List<File> files) {
		List<File> result = new ArrayList<File>();
		for (File file : files) {
			if (!file.isHidden())
				result.add(file);
		}
		Collections.sort(result, new Comparator<File>() {
			public int compare(File a, File b) {
				// Directories sort before files whatever their names. "zeta" as a directory comes
				// before "Alpha.txt", which comes before "beta.txt".
				if (a.isDirectory() != b.isDirectory())
					return a.isDirectory() ? -1 : 1;
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		return result;
	}
}
