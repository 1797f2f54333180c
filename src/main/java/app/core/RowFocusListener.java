/*
 * Moves the grid's focus frame to a row each time that row gains focus.
 */
package app.core;

import android.view.View;

import com.soldalio.newplayer.TVGridView;

/**
 * Moves the grid's focus frame to a row when the row takes focus.
 */
public final class RowFocusListener implements View.OnFocusChangeListener {

    public final TVGridView grid;

    public RowFocusListener(TVGridView grid) {
        this.grid = grid;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus is ignored, so the frame stays where it is until another row gains focus.
        if (hasFocus) grid.moveFocusFrame(view);
    }
}
