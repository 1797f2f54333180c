/*
 * Handles toolbar menu items for a MainActivity, with the item chosen by the integer code given at
 * construction. Action 0 refreshes the server list, using the same loading and deadline check as
 * ActionClickListener.RETRY. Action 1 opens the support dialog, and any other code shows an info
 * dialog. Each branch returns true, so the click counts as handled.
 */
package app.core;

import android.os.SystemClock;
import android.view.MenuItem;

import com.soldalio.newplayer.MainActivity;
import com.soldalio.newplayer.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class MenuClickListener implements MenuItem.OnMenuItemClickListener {

    public final int action;
    public final MainActivity activity;

    public MenuClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (action) {
            case 0:
                if (!activity.loading) {
                    // The time left is rounded up to whole seconds, so a request is sent only when
                    // the deadline has fully passed.
                    long remaining = Math.max(0, activity.retryDeadline.expiresAt - SystemClock.elapsedRealtime());
                    if ((int) ((remaining + 999) / 1000) <= 0) {
                        activity.requestServers();
                    }
                }
                return true;
            case 1:
                activity.showSupportDialog();
                return true;
            default:
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setTitle(R.string.player_info_title);
                builder.setMessage(R.string.player_info_message);
                builder.setIcon(R.drawable.ic_info);
                // A null listener means the button just closes the dialog.
                builder.setPositiveButton(R.string.got_it, null);
                builder.create().show();
                return true;
        }
    }
}
