/*
 * Applies each frame of an integer ValueAnimator to the focus rectangle of a TVGridView, copies
 * the rectangle to the focus drawable and redraws. edge picks what the value drives: 0 the bottom
 * edge, 1 the right edge, 2 the top position and any other value the left position.
 */
package app.core;

import android.animation.ValueAnimator;
import android.graphics.Rect;

import com.soldalio.newplayer.TVGridView;

public final class GridAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    /////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC INSTANCE VARIABLES
    /////////////////////////////////////////////////////////////////////////////////////////////

    public final int edge;
    public final TVGridView grid;

    /////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    /////////////////////////////////////////////////////////////////////////////////////////////

    public GridAnimationListener(TVGridView grid, int edge) {
        this.edge = edge;
        this.grid = grid;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC INSTANCE METHODS
    /////////////////////////////////////////////////////////////////////////////////////////////

    @Override public void onAnimationUpdate(ValueAnimator animator) {
        // The animator must produce Integer values, as ofInt does; float values would make the
        // casts throw.
        switch (edge) {
            case 0:
                // Cases 0 and 1 resize by moving one edge, while case 2 and the default move the
                // whole rectangle with offsetTo and keep its size: bounds (10,20,110,70) with
                // value 50 in case 2 become (10,50,110,100).
                grid.focusBounds.set(grid.focusBounds.left, grid.focusBounds.top, grid.focusBounds.right, (Integer) animator.getAnimatedValue());
                // The drawable gets the new bounds before invalidate so the next draw uses them.
                grid.focusDrawable.setBounds(grid.focusBounds);
                grid.invalidate();
                break;
            case 1:
                grid.focusBounds.set(grid.focusBounds.left, grid.focusBounds.top, (Integer) animator.getAnimatedValue(), grid.focusBounds.bottom);
                grid.focusDrawable.setBounds(grid.focusBounds);
                grid.invalidate();
                break;
            case 2:
                grid.focusBounds.offsetTo(grid.focusBounds.left, (Integer) animator.getAnimatedValue());
                grid.focusDrawable.setBounds(grid.focusBounds);
                grid.invalidate();
                break;
            default:
                grid.focusBounds.offsetTo((Integer) animator.getAnimatedValue(), grid.focusBounds.top);
                grid.focusDrawable.setBounds(grid.focusBounds);
                grid.invalidate();
                break;
        }
    }
}
