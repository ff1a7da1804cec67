/*
 * Base list adapter whose subclasses supply the two text lines for an item. load runs a Callable
 * on a new thread and posts the result to the main looper, where the adapter's contents are
 * replaced as a whole. Plugins uses this to show PluginManager's installed packages.
 */
package com.example.TestPlugin;

import ad.bridge.PluginManager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Rows of android.R.layout.simple_list_item_2 for the plugin manager's lists. Rows are loaded on a
 * worker thread and handed to the adapter on the UI thread.
 */
abstract class TwoLineAdapter<T> extends ArrayAdapter<T> {
    private final Handler handler = new Handler(Looper.getMainLooper());

    TwoLineAdapter(Context context) {
        // The text1 id lets ArrayAdapter fill in the item's toString first; getView then
        // overwrites both lines.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1);
    }

    abstract CharSequence text1(T item);

    abstract CharSequence text2(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView handles inflation and view recycling, so only the two texts are set here.
        View view = super.getView(position, convertView, parent);
        T item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(text1(item));
        ((TextView) view.findViewById(android.R.id.text2)).setText(text2(item));
        return view;
    }

    void load(final Callable<List<T>> loader) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<T> rows = loader.call();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread, which the ListView requires for adapter
                            // changes; when two loads overlap, the result posted later replaces
                            // the earlier one.
                            clear();
                            addAll(rows);
                        }
                    });
                } catch (Exception e) {
                    // On failure the current rows stay as they were, and nothing is retried.
                    Log.w("TwoLineAdapter", "loading failed", e);
                }
            }
        }, "ListLoader").start();
    }

    /** The installed plugins: label and "package version". */
    static class Plugins extends TwoLineAdapter<PackageInfo> {
        Plugins(Context context) {
            super(context);
        }

        @Override
        CharSequence text1(PackageInfo item) {
            return getContext().getPackageManager().getApplicationLabel(item.applicationInfo);
        }

        @Override
        CharSequence text2(PackageInfo item) {
            // Shown as the package name, a space and the version name, for example "pkg 1.2".
            return item.packageName + " " + item.versionName;
        }

        void reload() {
            load(new Callable<List<PackageInfo>>() {
                @Override
                public List<PackageInfo> call() {
                    // Runs on the loader thread; flags 0 is passed straight through.
                    return PluginManager.getInstance().getInstalledPackages(0);
                }
            });
        }
    }
}
