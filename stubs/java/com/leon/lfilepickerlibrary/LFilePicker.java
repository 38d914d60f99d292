/* Replacement for LFilePicker (not served by any registry): a builder that opens LFilePickerActivity for a result. */
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;

import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

public class LFilePicker {
    private Activity activity;
    private int requestCode;
    private final Intent intent = new Intent();

    public LFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public LFilePicker withTitle(String title) {
        intent.putExtra("title", title);
        return this;
    }

    /** true: several files are ticked and confirmed; false: a tap picks one file. */
    public LFilePicker withMutilyMode(boolean multi) {
        intent.putExtra("mutilyMode", multi);
        return this;
    }

    public LFilePicker withMaxNum(int maxNum) {
        intent.putExtra("maxNum", maxNum);
        return this;
    }

    /** Icon style of the list rows; this replacement lists plain text rows. */
    public LFilePicker withIconStyle(int style) {
        intent.putExtra("iconStyle", style);
        return this;
    }

    public LFilePicker withStartPath(String path) {
        intent.putExtra("startPath", path);
        return this;
    }

    /** Message shown when confirming with nothing chosen. */
    public LFilePicker withNotFoundBooks(String text) {
        intent.putExtra("notFoundBooks", text);
        return this;
    }

    /** true: keep files larger than the file size; false: keep files up to it. */
    public LFilePicker withIsGreater(boolean greater) {
        intent.putExtra("isGreater", greater);
        return this;
    }

    public LFilePicker withFileSize(long size) {
        intent.putExtra("fileSize", size);
        return this;
    }

    /** true: files are chosen; false: the folder shown is chosen. */
    public LFilePicker withChooseMode(boolean chooseFile) {
        intent.putExtra("chooseMode", chooseFile);
        return this;
    }

    public LFilePicker withFileFilter(String[] extensions) {
        intent.putExtra("fileFilter", extensions);
        return this;
    }

    public void start() {
        intent.setClass(activity, LFilePickerActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
