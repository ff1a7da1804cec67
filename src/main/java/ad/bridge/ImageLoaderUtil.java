/*
 * Wraps Glide so callers pass a view, a url, and optionally a placeholder and a corner radius; one
 * placeholder resource covers loading, failure and a missing url.
 */
package ad.bridge;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/** Image loading on Glide. */
public class ImageLoaderUtil {
    private static RequestOptions placeholder(int placeholderResId) {
        // placeholder shows while loading, error after a failed load, and fallback when the model
        // is null.
        return new RequestOptions().placeholder(placeholderResId).error(placeholderResId).fallback(placeholderResId);
    }

    public static void loadImage(ImageView view, String url, int placeholderResId) {
        // An empty url counts as null, so the fallback drawable is shown.
        Glide.with(view).load(StringUtils.isNotEmpty(url) ? url : null).apply(placeholder(placeholderResId)).into(view);
    }

    public static void loadImage(ImageView view, String url) {
        // No options are applied, so Glide's defaults decide what shows while loading, on failure
        // and for a null url.
        Glide.with(view).load(url).into(view);
    }

    public static void loadImage(ImageView view, String url, int cornerRadiusPx, int placeholderResId) {
        // CenterCrop runs before RoundedCorners, so the image fills the view before the corners
        // are cut.
        Glide.with(view).load(StringUtils.isNotEmpty(url) ? url : null)
                .apply(placeholder(placeholderResId).transforms(new CenterCrop(), new RoundedCorners(cornerRadiusPx)))
                .into(view);
    }

    public static void loadRoundImage(ImageView view, String url, int cornerRadiusPx, int placeholderResId) {
        loadImage(view, url, cornerRadiusPx, placeholderResId);
    }
}
