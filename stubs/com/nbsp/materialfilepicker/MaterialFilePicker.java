/*
 * Stand-in for the Material File Picker library (com.nbsp.materialfilepicker), which no registry
 * here serves: only the builder members this app calls. start() opens FilePickerActivity for the
 * given request code; the picked file's absolute path comes back in the result extra
 * FilePickerActivity.RESULT_FILE_PATH ("result_file_path").
 */
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

public class MaterialFilePicker {
    private Activity activity;
    private Integer requestCode;
    private boolean closeable;
    private boolean showHidden;

    public MaterialFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** Shows a close button that leaves the picker at once. */
    public MaterialFilePicker withCloseMenu(boolean closeable) {
        this.closeable = closeable;
        return this;
    }

    /** Lists files and folders whose names start with a dot. */
    public MaterialFilePicker withHiddenFiles(boolean show) {
        this.showHidden = show;
        return this;
    }

    public void start() {
        if (activity == null) throw new IllegalStateException("You must pass an Activity with withActivity()");
        if (requestCode == null) throw new IllegalStateException("You must pass a request code with withRequestCode()");
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.ARG_CLOSEABLE, closeable);
        intent.putExtra(FilePickerActivity.ARG_SHOW_HIDDEN, showHidden);
        activity.startActivityForResult(intent, requestCode);
    }
}
