/*
 * Gathers the helpers that the screens share. TV detection drives both the scaled layout and
 * whether the system bars are hidden; ScreenScaler, built from the display's pixel size, converts
 * sizes for the text, dialog, toolbar and background helpers. serverCode makes a row's short code
 * from its title, and packValue and encodeSegment prepare values for the connection link.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import app.core.ScreenScaler;

/**
 * The app's layout helpers: the TV layout and its scaling, system bars, the server code and the
 * parts of the connection link.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** True on a television, whose screens are laid out scaled. */
    public static boolean isTvLayout(Context context) {
        // Masking keeps only the device-type bits of uiMode, leaving out the night-mode bits.
        int type = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return type == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static ScreenScaler scalerFor(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Built from the current display size in pixels, so a new scaler is needed after that size
        // changes.
        return new ScreenScaler(metrics.widthPixels, metrics.heightPixels);
    }

    public static void setSize(View view, int width, int height) {
        // Needs the view to already have layout params, as it does once inflated or added to a
        // parent.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /** Sets the text size in pixels from a size in scaled units. */
    public static void setTextSize(TextView view, float size, ScreenScaler scaler) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaled(size));
    }

    public static void setTopMargin(View view, int margin) {
        // The cast needs the parent's params to support margins.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = margin;
        view.setLayoutParams(params);
    }

    /** Scales the toolbar's own texts, such as its title. */
    public static void styleToolbar(Toolbar toolbar, ScreenScaler scaler) {
        // Only direct TextView children are scaled, each to 20 scaled units; views nested deeper
        // are left as they are.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                setTextSize((TextView) toolbar.getChildAt(i), 20f, scaler);
            }
        }
    }

    /** A rounded fill with a stroke, both scaled, from two colour resources. */
    public static Drawable outlinedBackground(View view, ScreenScaler scaler, int fillColor, int strokeColor) {
        Context context = view.getContext();
        GradientDrawable background = new GradientDrawable();
        // fillColor and strokeColor are colour resource ids; the corner radius is 10 and the
        // stroke 2, both in scaled units.
        background.setCornerRadius(scaler.scaled(10));
        background.setColor(context.getColor(fillColor));
        background.setStroke(scaler.scaled(2), context.getColor(strokeColor));
        return background;
    }

    /** Scales a shown dialog's title and buttons. */
    public static void styleDialog(AlertDialog dialog, ScreenScaler scaler) {
        // Call this after show, because the dialog's views exist only from then on; missing parts
        // are skipped.
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        if (title != null) setTextSize(title, 20f, scaler);
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int which : buttons) {
            Button button = dialog.getButton(which);
            if (button != null) setTextSize(button, 14f, scaler);
        }
    }

    /** Pads the root by the system bars, so content never sits beneath them. */
    public static void applyInsets(Activity activity, View root) {
        // The listener runs again each time the insets change, so the padding follows rotation and
        // bar changes.
        ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            // The insets are returned as they were, so child views still receive them.
            return insets;
        });
    }

    /** A television shows the screen without system bars; other devices keep them. */
    public static void syncSystemBars(Activity activity) {
        WindowInsetsControllerCompat bars =
                WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        // Without an inset controller the bars are left as they are.
        if (bars == null) return;
        if (isTvLayout(activity)) bars.hide(WindowInsetsCompat.Type.systemBars());
        else bars.show(WindowInsetsCompat.Type.systemBars());
    }

    public static void requestGridFocus(View grid) {
        grid.requestFocus();
    }

    /**
     * The row's headline code: the leading four letters and digits when the title starts with such
     * a code, otherwise the title's first four letters or digits; upper-cased, and empty for null.
     */
    public static String serverCode(String title) {
        if (title == null) return "";
        String trimmed = title.trim();
        // Counting code points rather than chars keeps a letter outside the Basic Multilingual
        // Plane from being split.
        if (trimmed.codePointCount(0, trimmed.length()) >= 4) {
            String head = trimmed.substring(0, trimmed.offsetByCodePoints(0, 4));
            // Example: "ab12 Hall" gives "AB12", since the head holds both a letter and a digit;
            // "Main Hall" fails this test because "Main" has no digit.
            if (head.matches("(?=.*\\p{L})(?=.*\\p{N})[\\p{L}\\p{N}]{4}")) return head.toUpperCase(Locale.ROOT);
        }
        StringBuilder code = new StringBuilder();
        // Skips anything that is not a letter or digit and stops after four; example: "Main Hall"
        // gives "MAIN" and "A-1 B2" gives "A1B2".
        for (int i = 0, count = 0; i < trimmed.length() && count < 4; i += Character.charCount(trimmed.codePointAt(i))) {
            int codePoint = trimmed.codePointAt(i);
            if (Character.isLetterOrDigit(codePoint)) {
                code.appendCodePoint(codePoint);
                count++;
            }
        }
        // Shorter titles give shorter codes; example: " x " gives "X" and an empty title gives "".
        return code.toString().toUpperCase(Locale.ROOT);
    }

    /** A connection value as the link carries it: trimmed. */
    public static String packValue(String value) {
        // Needs a non-null value.
        return value.trim();
    }

    /** One segment of the connection link: URL-safe Base64 of the UTF-8 text, without padding. */
    public static String encodeSegment(String value) {
        // URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP keeps line breaks out;
        // example: "hi" gives "aGk".
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
