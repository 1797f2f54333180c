/*
 * Filters the adapter's allItems by a case-insensitive substring match on the title.
 * performFiltering builds the matches off the main thread, as Filter does, and publishResults
 * replaces the adapter's items and notifies it on the main thread, which reaches StateObserver.
 */
package search;

import android.widget.Filter;

import app.core.ServerAdapter;
import app.core.ServerEntry;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Filters the adapter's allItems into its items by title, ignoring case.
 */
public final class ServerFilter extends Filter {

    public final ServerAdapter adapter;

    public ServerFilter(ServerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // Example: a query of "  Ab " becomes "ab" and matches a title such as "Lab One"; a null
        // constraint counts as empty.
        String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
        ArrayList<ServerEntry> matches = new ArrayList<>();
        for (ServerEntry entry : adapter.allItems) {
            // An empty query keeps every entry, including those with a null title; otherwise a
            // null title never matches.
            if (query.isEmpty() || (entry.title != null && entry.title.toLowerCase(Locale.ROOT).contains(query))) {
                matches.add(entry);
            }
        }
        FilterResults results = new FilterResults();
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // The shown list is cleared and refilled in place, so it ends up in allItems order.
        adapter.items.clear();
        adapter.items.addAll((ArrayList<ServerEntry>) results.values);
        // A whole-list notification, so StateObserver.onChanged runs after every filter pass.
        adapter.notifyDataSetChanged();
    }
}
