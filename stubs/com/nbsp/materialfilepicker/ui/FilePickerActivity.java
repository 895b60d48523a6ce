/*
 * Stand-in for the Material File Picker library's FilePickerActivity
 * (com.nbsp.materialfilepicker.ui). It lists the folders and files of a folder, starting at the
 * external storage root: tapping a folder opens it, ".." goes up, tapping a file returns RESULT_OK
 * with the file's absolute path in RESULT_FILE_PATH. Back in a subfolder goes up; back at the
 * start folder, or the close button, returns RESULT_CANCELED.
 */
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FilePickerActivity extends Activity {
    public static final String ARG_CLOSEABLE = "arg_closeable";
    public static final String ARG_SHOW_HIDDEN = "arg_show_hidden";
    public static final String ARG_START_PATH = "arg_start_path";
    public static final String RESULT_FILE_PATH = "result_file_path";
    private static final String UP = "..";

    private File root;
    private File current;
    private boolean showHidden;
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showHidden = getIntent().getBooleanExtra(ARG_SHOW_HIDDEN, false);
        String start = getIntent().getStringExtra(ARG_START_PATH);
        root = start != null ? new File(start) : Environment.getExternalStorageDirectory();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        pathView = new TextView(this);
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        pathView.setPadding(pad, pad, pad, pad);
        header.addView(pathView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (getIntent().getBooleanExtra(ARG_CLOSEABLE, false)) {
            Button close = new Button(this);
            close.setText(android.R.string.cancel);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            header.addView(close);
        }
        layout.addView(header);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File picked = entries.get(position);
                if (picked == null) {
                    open(current.getParentFile());
                } else if (picked.isDirectory()) {
                    open(picked);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, picked.getAbsolutePath()));
                    finish();
                }
            }
        });
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        open(root);
    }

    /** Lists folder: ".." first (below the start folder), then folders, then files, by name. */
    private void open(File folder) {
        current = folder;
        pathView.setText(folder.getAbsolutePath());
        entries.clear();
        adapter.clear();
        if (!folder.equals(root)) {
            entries.add(null);
            adapter.add(UP);
        }
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File f : files) {
                if (!showHidden && f.getName().startsWith(".")) continue;
                entries.add(f);
                adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (current != null && !current.equals(root) && current.getParentFile() != null) {
            open(current.getParentFile());
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }
}
