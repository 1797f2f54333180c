/*
 * Follows the toolbar search through one run of MainActivity. It opens the search view, filters
 * rows by text regardless of case, shows the no-results state and its Clear search action, keeps
 * the query and filtered rows across recreation, and closes with Back. Filtering takes effect
 * through the adapter, so each step waits on the adapter's item count before reading rows.
 */
package com.soldalio.newplayer;

import static com.soldalio.newplayer.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import app.core.AppConfig;
import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private ApiServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void searchFiltersClearsSurvivesRecreationAndClosesWithBack() throws Exception {
        server = serve(data());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor(() -> !main.loading && AppConfig.ready);

        searchItem(main).expandActionView();
        // Opening the search sets suppressed, and closing it must clear it again.
        assertTrue(main.suppressed);
        // Matching ignores case: "north" finds North America, and "AMERICA" finds two rows.
        main.searchView.setQuery("north", false);
        waitFor(() -> main.adapter.getItemCount() == 1);
        assertEquals(Collections.singletonList("US22|North America"), rows(main));

        main.searchView.setQuery("nowhere", false);
        waitFor(() -> main.adapter.getItemCount() == 0);
        assertEquals("No results", main.stateTitle.getText().toString());
        assertEquals("Clear search", main.stateAction.getText().toString());
        // Clear search empties the query and brings all four rows back.
        main.stateAction.performClick();
        waitFor(() -> main.adapter.getItemCount() == 4);
        assertEquals("", main.searchQuery);

        main.searchView.setQuery("AMERICA", false);
        waitFor(() -> main.adapter.getItemCount() == 2);
        // Recreation must restore both the query text and the filtered list.
        MainActivity recreated = controller.recreate().get();
        waitFor(() -> !recreated.loading && recreated.adapter != null && recreated.adapter.getItemCount() == 2);
        assertEquals("AMERICA", recreated.searchView.getQuery().toString());
        assertEquals(Arrays.asList("US22|North America", "LA07|Latin America"), rows(recreated));

        // The first Back closes the search and restores the full list without finishing; only the
        // second Back finishes the activity.
        recreated.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(searchItem(recreated).isActionViewExpanded());
        assertFalse(recreated.suppressed);
        waitFor(() -> recreated.adapter.getItemCount() == 4);
        assertFalse(recreated.isFinishing());
        recreated.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(recreated.isFinishing());
        // The grid stays visible while the activity finishes.
        assertEquals(View.VISIBLE, recreated.gridView.getVisibility());
    }

    private static MenuItem searchItem(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
    }
}
