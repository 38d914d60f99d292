/* Replacement for FileScanner (not served by any registry): walks external storage (or a set root) on a background
   thread, collects the files whose names end with the type, and reports to the listener on the main thread. */
package io.haydar.filescanner;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;

public class FileScanner {
    private static FileScanner instance;
    private static File root;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ArrayList<FileInfo> allFiles = new ArrayList<>();
    private String type = "";

    public interface ScannerListener {
        void onScanBegin();

        void onScanEnd();

        void onScanning(String path, int progress);

        /** type 1: the file was added to the results. */
        void onScanningFiles(FileInfo info, int type);
    }

    private FileScanner() {
    }

    public static synchronized FileScanner getInstance(Context context) {
        if (instance == null) instance = new FileScanner();
        return instance;
    }

    /** Scans this folder instead of external storage (null: external storage again). */
    public static void setRoot(File dir) {
        root = dir;
    }

    public synchronized void clear() {
        allFiles.clear();
    }

    public FileScanner setType(String type) {
        this.type = type;
        return this;
    }

    public synchronized ArrayList<FileInfo> getAllFiles() {
        return new ArrayList<>(allFiles);
    }

    public void start(ScannerListener listener) {
        main.post(listener::onScanBegin);
        new Thread(() -> {
            File dir = root != null ? root : Environment.getExternalStorageDirectory();
            File[] top = dir.listFiles();
            int n = top == null ? 0 : top.length;
            for (int i = 0; i < n; i++) {
                walk(top[i], listener);
                int progress = (i + 1) * 100 / n;
                String path = top[i].getPath();
                main.post(() -> listener.onScanning(path, progress));
            }
            main.post(listener::onScanEnd);
        }, "FileScanner").start();
    }

    private void walk(File f, ScannerListener listener) {
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) for (File c : children) walk(c, listener);
        } else if (f.getName().toLowerCase().endsWith(type.toLowerCase())) {
            FileInfo info = new FileInfo(f.getPath(), f.length());
            synchronized (this) {
                allFiles.add(info);
            }
            main.post(() -> listener.onScanningFiles(info, 1));
        }
    }
}
