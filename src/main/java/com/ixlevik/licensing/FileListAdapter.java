/*
 * Adapter that relabels the rows of a simple text list. The two navigation markers get readable
 * labels and directories get a trailing slash; file rows keep their plain name.
 */
package com.ixlevik.licensing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * One text row per FileBrowser entry. items and paths are index-aligned: the "b1" item leads back
 * to the storage root and "b2" up one level, every other item is a file or directory name, and a
 * directory's row ends in "/".
 */
public class FileListAdapter extends ArrayAdapter<String> {
	private final List<String> paths;

	public FileListAdapter(Context context, List<String> items, List<String> paths) {
		super(context, android.R.layout.simple_list_item_1, items);
		this.paths = paths;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		String item = getItem(position);
		if (item.equals("b1"))
			row.setText("/ (storage root)");
		else if (item.equals("b2"))
			row.setText("../ (up one level)");
		else if (new File(paths.get(position)).isDirectory())
			row.setText(item + "/");
		return row;
	}
}
