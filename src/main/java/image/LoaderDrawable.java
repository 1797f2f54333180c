/*
 * Draws a loaded bitmap and, when indicators are on, a small triangle in its top-left corner
 * coloured by where the bitmap came from; setBitmap wraps the bitmap and sets it on the view.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * A loaded bitmap on its view; with indicators on, a corner mark shows where it came from
 * (green: memory cache, red: a load).
 */
public final class LoaderDrawable extends BitmapDrawable {
    public final int loadedFrom;
    public final boolean indicators;

    public LoaderDrawable(Context context, Bitmap bitmap, int loadedFrom, boolean indicators) {
        super(context.getResources(), bitmap);
        this.loadedFrom = loadedFrom;
        this.indicators = indicators;
    }

    /** noFade is accepted for the callers' sake: the bitmap is set without a fade. */
    public static void setBitmap(ImageView target, Context context, Bitmap bitmap, int loadedFrom, boolean noFade, boolean indicators) {
        // A new drawable is made for each bitmap, carrying its source and the indicator setting.
        target.setImageDrawable(new LoaderDrawable(context, bitmap, loadedFrom, indicators));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!indicators) return;
        // Paint fills by default, so the path draws as a solid triangle.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(loadedFrom == ImageUtils.FROM_MEMORY ? Color.GREEN : Color.RED);
        Path corner = new Path();
        // The triangle's two legs run 16 px along the top and left edges of the drawable's bounds,
        // whatever its size.
        corner.moveTo(getBounds().left, getBounds().top);
        corner.lineTo(getBounds().left + 16, getBounds().top);
        corner.lineTo(getBounds().left, getBounds().top + 16);
        canvas.drawPath(corner, paint);
    }
}
