/*
 * Wraps a single ContentResolver.call. Only RuntimeException is caught and logged with the uri and
 * method. A null answer from the provider itself also comes back as null, so callers cannot tell
 * the two cases apart.
 */
package ad.bridge;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

/** ContentResolver.call that logs and answers null when the provider is unknown or failed. */
public class ProviderCaller {
    private static final String TAG = "ProviderCaller";

    public static Bundle call(ContentResolver resolver, Uri uri, String method, String arg, Bundle extras) {
        try {
            return resolver.call(uri, method, arg, extras);
        } catch (RuntimeException e) {
            LogUtil.logTagged(TAG, "call " + uri + " " + method + " failed: " + e);
            return null;
        }
    }
}
