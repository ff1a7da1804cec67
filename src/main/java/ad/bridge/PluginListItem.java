/*
 * Plain holder for one storage row: the package name, its measured sizes, and the icon and label
 * shown.
 */
package ad.bridge;

import android.graphics.drawable.Drawable;

/** One row of the storage screens: a plugin (or the host app) with its sizes. */
public class PluginListItem {
    public String packageName;
    public PluginStorageStats.StorageStats stats;
    public Drawable icon;
    public CharSequence label;
}
