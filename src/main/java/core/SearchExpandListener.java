/*
 * Ties the toolbar search to the main activity: expanding and collapsing set and clear its
 * suppressed flag, which BackCallback reads, and each query change is stored and applied to the
 * adapter's filter, or to the state views when no adapter exists yet.
 */
package core;

import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import com.soldalio.newplayer.MainActivity;

/**
 * The toolbar search: expanding marks the search open, typing filters the server list, and
 * collapsing closes the search and clears its query.
 */
public final class SearchExpandListener implements MenuItem.OnActionExpandListener, SearchView.OnQueryTextListener {

    public final MainActivity activity;

    public SearchExpandListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        activity.suppressed = true;
        // Returning true lets the expand (and below, the collapse) go ahead.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // The search view clears its own query as it collapses, which reaches onQueryTextChange.
        activity.suppressed = false;
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only drops the search field's focus, since the list is already filtered as
        // the user types; returning true marks the submit as handled.
        activity.searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Kept on the activity so that the current query stays available to it.
        activity.searchQuery = query;
        // The filter runs asynchronously, and its results reach the state views through
        // StateObserver; without an adapter the state views are refreshed directly.
        if (activity.adapter != null) {
            activity.adapter.filter.filter(query);
        } else {
            activity.updateStateViews();
        }
        return true;
    }
}
