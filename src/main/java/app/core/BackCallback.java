/*
 * Handles Back on the main screen: while the activity's suppressed flag is set, Back collapses the
 * toolbar's expanded action view; otherwise it finishes the activity.
 */
package app.core;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import com.soldalio.newplayer.MainActivity;
import com.soldalio.newplayer.R;

/**
 * Back on the main screen: closes an open search first, otherwise leaves the screen.
 */
public final class BackCallback extends OnBackPressedCallback {

    public final MainActivity activity;

    public BackCallback(MainActivity activity) {
        // Passing true enables the callback at once, so it takes every Back press from the moment
        // it is registered.
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        // SearchExpandListener sets suppressed while the search is expanded, and its collapse
        // handler clears it, so the next Back finishes the screen.
        if (activity.suppressed) {
            ((Toolbar) activity.findViewById(R.id.toolbar)).collapseActionView();
        } else {
            activity.finish();
        }
    }
}
