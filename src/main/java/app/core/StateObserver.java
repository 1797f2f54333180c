/*
 * Watches the server adapter and, after each whole-list change, refreshes the main screen's state
 * views while the activity still exists.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;

import com.soldalio.newplayer.MainActivity;

/**
 * Refreshes the main screen's state panel whenever the server list changes.
 */
public final class StateObserver extends RecyclerView.AdapterDataObserver {

    public final MainActivity activity;

    public StateObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        // Only onChanged is overridden, so only notifyDataSetChanged (which ServerFilter uses)
        // triggers a refresh; the guard keeps late filter results away from a destroyed activity.
        if (!activity.isDestroyed()) activity.updateStateViews();
    }
}
