/*
 * A file picker activity that browses from the external storage root and lists directories and
 * .g2c files. When a file is picked it returns that file's path as a "path" extra with RESULT_OK.
 * loadDirectory builds two index-aligned lists of row labels and full paths. onItemClick uses
 * those lists to either open a directory or return a file. The static currentPath, rootPath and
 * mFromParent outlive each instance, so a recreated activity reopens the last directory instead of
 * the root.
 */
package com.ixlevik.licensing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileBrowser extends Activity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private TextView pathView;
    /**
     * Rebuilt on every loadDirectory call, and indexed by adapter position in onItemClick.
     */
    private List<String> paths = null;
    public static String currentPath = "";
    private static String rootPath = "";
    /**
     * onCreate clears this on the first creation. Later creations reopen currentPath unless
     * something sets it back to true.
     */
    public static boolean mFromParent = true;

    @SuppressLint("DefaultLocale")
    private String getFileType(File aFile) {
        String sRetFileType = "";
        String name = aFile.getName();
        // Takes the text after the last dot, lower-cased, so "map.G2C" gives "g2c". A name without
        // a dot yields the whole name, e.g. "readme".
        String extension = name.substring(name.lastIndexOf(".") + 1,
                name.length()).toLowerCase();

        if (extension.equals("g2c")) {
            sRetFileType = "g2c" + "/*"; 
        } else {
            sRetFileType = "*" + "/*";
        }
        return sRetFileType;
    }

    private void loadDirectory(String path) {
        currentPath = path;
        File f;
        File[] files;
        pathView.setText(path);

        List<String> items = new ArrayList<String>();
        paths = new ArrayList<String>();
        f = new File(path);
        files = f.listFiles();

        // The "b1" and "b2" rows lead to the root and to the parent. items and paths must stay
        // index-aligned, because onItemClick looks up the path by list position.
        if (!path.equals(rootPath)) {

            items.add("b1");
            paths.add(rootPath);
            items.add("b2");
            paths.add(f.getParent());
        }

        final ArrayList<File> auxList = new ArrayList<File>();
        // A directory that cannot be listed shows only the two back rows.
        if (files != null) {
            Collections.addAll(auxList, files);
        }
        // Only the filtered list reaches the directory and .g2c check below.
        FileListFilter filter = new FileListFilter();
        final List<File> filteredList = filter.filter(auxList);

        for (int iIndex = 0; iIndex < filteredList.size(); iIndex++) {

            File currFile = filteredList.get(iIndex);
            // Only directories and .g2c files are listed
            if (currFile.isDirectory() || getFileType(currFile).equals("g2c/*")) {
                items.add(currFile.getName());
                paths.add(currFile.getPath());
            }
        }

        // The adapter receives both lists, so row labels and the paths behind them stay in the
        // same order.
        FileListAdapter fileList = new FileListAdapter(FileBrowser.this, items,
                paths);

        this.listView.setAdapter(fileList);

    }

    private void returnSelectedFile(File file) {

        Bundle bundleRet = new Bundle();
        bundleRet.putString("path", file.getPath());
        Intent resultIntent = new Intent();
        resultIntent.putExtras(bundleRet);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout mainLayout = new RelativeLayout(this);
        // Views get ids 1 and 2 so that the list can be placed BELOW the path text through the
        // rule on params2.
        super.setContentView(mainLayout);
        ViewStyler.applyBorderedLayout(mainLayout);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 10;
        params.topMargin = 10;

        this.pathView = new TextView(this);
        this.pathView.setId(1);
        this.pathView.setTextSize(18);
        this.listView = new ListView(this);
        this.listView.setId(2);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params2.leftMargin = 10;
        params2.topMargin = 10;
        params2.addRule(RelativeLayout.BELOW, 1);

        mainLayout.addView(pathView, params);
        mainLayout.addView(listView, params2);

        // On first creation the root is found and opened. Otherwise the directory last shown is
        // reloaded.
        if (mFromParent) {
            mFromParent = false;
            boolean externalStorageAvailable;

            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // We can read and write the media
                externalStorageAvailable = true;

            } else {
                externalStorageAvailable = false;
            }

            // Without mounted storage nothing is loaded, paths stays as it was and the list has no
            // adapter.
            if (externalStorageAvailable) {
                File sdCard = Environment.getExternalStorageDirectory();

                try {
                    // This canonical string is what loadDirectory compares against to decide
                    // whether to add the back rows.
                    rootPath = sdCard.getCanonicalPath();
                    loadDirectory(rootPath);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                loadDirectory(currentPath);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
                            long id) {

        // The position maps straight into paths, including the back rows. A directory reloads this
        // screen in place, and anything else ends the activity with its path.
        File sel = new File(this.paths.get(position));
        if (sel.isDirectory()) {
            try {
                loadDirectory(this.paths.get(position));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            returnSelectedFile(sel);
    }

}
