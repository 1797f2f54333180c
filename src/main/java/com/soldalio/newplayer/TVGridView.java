/*
 * Makes the server list a grid with as many columns as its width fits and draws a stroked focus
 * frame over the focused row. The layout starts with two columns, and onSizeChanged recomputes the
 * count from the real width. RowFocusListener calls moveFocusFrame on focus changes; the first
 * call places the frame at once, and later calls chain four short value animations whose
 * GridAnimationListener updates the frame edge by edge. draw paints the frame after the rows, so
 * it sits on top, and only while the grid holds focus.
 */
package com.soldalio.newplayer;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.GridAnimationListener;

/**
 * The server grid: a RecyclerView with its own grid layout, and a focus frame that moves to the
 * focused row edge by edge.
 */
public class TVGridView extends RecyclerView {
    /** Narrowest column, in dp; the grid fits as many columns as the width allows. */
    public static final int COLUMN_WIDTH_DP = 160;
    /**
     * The frame's current bounds in grid coordinates; empty until the first row takes focus.
     */
    public final Rect focusBounds = new Rect();
    public final GradientDrawable focusDrawable = new GradientDrawable();
    /**
     * The running move, kept so that a new focus change can cancel it before starting its own.
     */
    public AnimatorSet focusAnimation;

    public TVGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Two columns serve only until the first size change sets the real count.
        setLayoutManager(new GridLayoutManager(context, 2));
        // A colour of 0 is fully transparent, so only the stroke shows.
        focusDrawable.setColor(0);
        setStrokeWidth(1);
    }

    public void setCornerRadius(int radius) {
        focusDrawable.setCornerRadius(radius);
        invalidate();
    }

    public void setStrokeWidth(int width) {
        focusDrawable.setStroke(width, getResources().getColor(R.color.accent, getContext().getTheme()));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Example: at a density of 2 a column needs 320 px, so a 1920 px wide grid gets 6 columns;
        // a grid narrower than one column still gets 1, through the max.
        float columnWidth = COLUMN_WIDTH_DP * getResources().getDisplayMetrics().density;
        ((GridLayoutManager) getLayoutManager()).setSpanCount(Math.max(1, (int) (width / columnWidth)));
    }

    /**
     * Moves the frame to the row's bounds: left, then top, keeping its size, then right and bottom.
     * The first frame is placed at once.
     */
    public void moveFocusFrame(View row) {
        Rect target = new Rect(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
        // Cancelling first keeps two moves from changing the same bounds at once; the new move
        // reads focusBounds as it now stands.
        if (focusAnimation != null) focusAnimation.cancel();
        // With no frame yet there is nothing to animate from, so the frame jumps to the row and
        // the method returns.
        if (focusBounds.isEmpty()) {
            focusBounds.set(target);
            focusDrawable.setBounds(focusBounds);
            invalidate();
            return;
        }
        // The size is taken before any edge moves; the last two animators start from where the far
        // edges would be if the old size were kept at the new position.
        int width = focusBounds.width();
        int height = focusBounds.height();
        focusAnimation = new AnimatorSet();
        // Example: a frame at left 0, 100 wide, moving to a row spanning 200 to 350 first sends
        // left from 0 to 200, then later sends the right edge from 300 to 350.
        focusAnimation.playSequentially(
                edge(3, focusBounds.left, target.left),
                edge(2, focusBounds.top, target.top),
                edge(1, target.left + width, target.right),
                edge(0, target.top + height, target.bottom));
        focusAnimation.start();
    }

    private ValueAnimator edge(int edge, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        // At 60 ms per edge, a full move takes 240 ms.
        animator.setDuration(60);
        animator.addUpdateListener(new GridAnimationListener(this, edge));
        return animator;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after the rows so it covers their edges; it is hidden while focus is elsewhere.
        if (hasFocus() && !focusBounds.isEmpty()) focusDrawable.draw(canvas);
    }
}
