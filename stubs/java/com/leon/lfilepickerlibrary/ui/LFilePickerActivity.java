/* Replacement for LFilePicker's picker screen (not served by any registry): lists the folders and filtered files of a
   folder; returns the chosen paths in the result extra "paths". */
package com.leon.lfilepickerlibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Unlike the library's picker, this screen is built in code with plain text rows and takes none of
 * the library's layout, toolbar or icon styles.
 */
public class LFilePickerActivity extends Activity {
    private final List<File> files = new ArrayList<>();
    private final ArrayList<String> chosen = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;
    private File dir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(in.getStringExtra("title"));
        pathView = new TextView(this);
        Button up = new Button(this);
        up.setText("上一级");
        up.setOnClickListener(v -> {
            if (dir.getParentFile() != null) show(dir.getParentFile());
        });
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            if (!in.getBooleanExtra("chooseMode", true)) chosen.add(dir.getPath());
            if (chosen.isEmpty()) Toast.makeText(this, in.getStringExtra("notFoundBooks"), Toast.LENGTH_SHORT).show();
            else finishWith();
        });
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> onPick(files.get(position), in));
        root.addView(title);
        root.addView(pathView);
        root.addView(up);
        root.addView(ok);
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1f));
        setContentView(root);
        String start = in.getStringExtra("startPath");
        show(start != null ? new File(start) : Environment.getExternalStorageDirectory());
    }

    private void onPick(File file, Intent in) {
        if (file.isDirectory()) {
            show(file);
        } else if (!in.getBooleanExtra("mutilyMode", true)) {
            chosen.add(file.getPath());
            finishWith();
        } else if (chosen.remove(file.getPath()) || chosen.size() >= in.getIntExtra("maxNum", Integer.MAX_VALUE)) {
            refresh();
        } else {
            chosen.add(file.getPath());
            refresh();
        }
    }

    private void show(File folder) {
        dir = folder;
        pathView.setText(folder.getPath());
        files.clear();
        File[] all = folder.listFiles();
        if (all != null) {
            Arrays.sort(all);
            for (File f : all) if (f.isDirectory() || (getIntent().getBooleanExtra("chooseMode", true) && accept(f))) files.add(f);
        }
        refresh();
    }

    private boolean accept(File f) {
        Intent in = getIntent();
        String[] filter = in.getStringArrayExtra("fileFilter");
        boolean typeOk = filter == null || filter.length == 0;
        if (filter != null) for (String ext : filter) typeOk |= f.getName().toLowerCase(Locale.ROOT).endsWith("." + ext.toLowerCase(Locale.ROOT));
        long size = in.getLongExtra("fileSize", 0);
        boolean sizeOk = size <= 0 || (in.getBooleanExtra("isGreater", true) ? f.length() > size : f.length() <= size);
        return typeOk && sizeOk;
    }

    private void refresh() {
        adapter.clear();
        for (File f : files) adapter.add((chosen.contains(f.getPath()) ? "[✓] " : "") + f.getName() + (f.isDirectory() ? "/" : ""));
    }

    private void finishWith() {
        // The library also returns the folder shown under the extra "path"; this stub sets only
        // "paths", so in folder mode the chosen folder arrives as the only entry of that list.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("paths", chosen));
        finish();
    }
}
