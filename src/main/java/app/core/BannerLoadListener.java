package app.core;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.soldalio.newplayer.MainActivity;

import image.ImageCallback;

/**
 * Stretches the banner image to fill its view and fits the banner container to the
 * loaded drawable's aspect ratio via {@link MainActivity#aspectRatio}.
 */
public final class BannerLoadListener implements ImageCallback {

    public final MainActivity activity;

    public BannerLoadListener(MainActivity activity) {
        this.activity = activity;
    }

    public final void onSuccess() {
        // FIT_XY is applied even when the ratio cannot be read.
        activity.adsImage.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable drawable = activity.adsImage.getDrawable();
        // A missing drawable or a non-positive intrinsic height is skipped, which avoids dividing
        // by zero; aspectRatio keeps its previous value. A 728×90 image gives about 8.09.
        if (drawable != null && drawable.getIntrinsicHeight() > 0) {
            activity.aspectRatio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
            activity.resizeBanner(); // re-fit the container to the loaded aspect
            Log.d("PlayerConfig", "Remote banner loaded; aspect=" + activity.aspectRatio);
        }
    }
}
