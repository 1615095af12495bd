/*
 * Keeps one process-wide helper, bound to the application context, that edits private preference
 * files by name. saveInt opens a fresh editor and commits at once, apart from any batch. putInt
 * and remove share one pending editor per file in batches until apply(file) takes it out and
 * writes it asynchronously, so the next putInt on that file starts a new batch.
 */
package com.garnolia.ad.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Writes to the module's preference files. saveInt writes at once; putInt and remove gather into one
 * batch per file, which apply writes.
 */
public final class SharedPrefsHelper {
    /**
     * Created by the first getInstance and then kept, so later calls ignore the context they pass.
     */
    private static SharedPrefsHelper instance;

    private final Context context;
    private final HashMap<String, SharedPreferences.Editor> batches = new HashMap<>();

    private SharedPrefsHelper(Context context) {
        this.context = context;
    }

    public static SharedPrefsHelper getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the lasting singleton holds no activity.
            instance = new SharedPrefsHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void saveInt(String file, String key, int value) {
        // Uses its own editor, so values gathered by putInt for the same file stay unwritten until
        // apply is called.
        editor(file).putInt(key, value).commit();
    }

    public SharedPrefsHelper putInt(String file, String key, int value) {
        batch(file).putInt(key, value);
        return this;
    }

    public SharedPrefsHelper remove(String file, String key) {
        batch(file).remove(key);
        return this;
    }

    public void apply(String file) {
        // The batch is removed before writing, so a second apply on the same file with nothing new
        // does nothing.
        SharedPreferences.Editor editor = batches.remove(file);
        if (editor != null) {
            editor.apply();
        }
    }

    private SharedPreferences.Editor batch(String file) {
        SharedPreferences.Editor editor = batches.get(file);
        if (editor == null) {
            editor = editor(file);
            batches.put(file, editor);
        }
        return editor;
    }

    private SharedPreferences.Editor editor(String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
    }
}
