/*
 * Turns a click into one of several actions on a MainActivity, chosen by the integer code given at
 * construction: opening the banner link or the support address with an ACTION_VIEW intent, asking
 * for the server list again, or clearing the search. When no app can handle a link, a long toast
 * is shown instead of letting ActivityNotFoundException escape. The retry action uses the same
 * loading flag and deadline check that MenuClickListener applies to its refresh item.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.soldalio.newplayer.MainActivity;
import com.soldalio.newplayer.R;

public final class ActionClickListener implements android.view.View.OnClickListener {

    /**
     * These are the codes the constructor expects; any other value falls through to the default
     * branch, which clears the search.
     */
    public static final int BANNER     = 0;
    public static final int SUPPORT    = 1;
    public static final int RETRY      = 2;

    public final int action;
    public final MainActivity activity;

    public ActionClickListener(MainActivity activity, int action) {
        this.action  = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case BANNER:
                // BANNER checks bannerLinkUrl itself and does nothing when it is null or empty.
                if (AppConfig2.bannerLinkUrl != null && !AppConfig2.bannerLinkUrl.isEmpty()) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(AppConfig2.bannerLinkUrl)));
                    } catch (ActivityNotFoundException exception) {
                        Toast.makeText(activity, R.string.splash_website_unavailable, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case SUPPORT:
                // The button is disabled when no URL exists; guard anyway.
                if (MainActivity.hasSupportUrl()) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(AppConfig2.supportUrl)));
                    } catch (ActivityNotFoundException exception) {
                        Toast.makeText(activity, R.string.splash_website_unavailable, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case RETRY:
                if (!activity.loading) {
                    // Milliseconds left until retryDeadline, clamped at zero and then rounded up
                    // to whole seconds, so a retry starts only once the deadline has fully passed.
                    // With 1 ms left, (1 + 999) / 1000 = 1 and the click is ignored; with 0 ms
                    // left the result is 0 and requestServers runs.
                    long remaining =
                            Math.max(0, activity.retryDeadline.expiresAt - SystemClock.elapsedRealtime());
                    if ((int) ((remaining + 999) / 1000) <= 0) {
                        activity.requestServers();
                    }
                }
                break;
            default:
                // The stored query is reset first. The empty query then goes to the search view
                // when one exists, or straight to the adapter's filter when only the adapter does.
                // With neither, only the field changes.
                activity.searchQuery = "";
                if (activity.searchView != null) {
                    activity.searchView.setQuery("", false);
                } else if (activity.adapter != null) {
                    activity.adapter.filter.filter("");
                }
                break;
        }
    }
}
