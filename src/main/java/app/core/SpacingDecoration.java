/*
 * Adds equal spacing on all four sides of every grid item. The size comes from the item_offset
 * dimension, or from four scaled units when isTvLayout is true, and it is checked again for every
 * item.
 */
package app.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldalio.newplayer.R;

/**
 * Item decoration for GridView.
 */
public final class SpacingDecoration extends RecyclerView.ItemDecoration {

    public final int spacing;

    public SpacingDecoration(Context context) {
        this.spacing = context.getResources().getDimensionPixelSize(R.dimen.item_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int spacing = ui.ThemeUtils.isTvLayout(parent.getContext()) ? ui.ThemeUtils.scalerFor(parent.getContext()).scaled(4) : this.spacing;
        // Because each side gets the full spacing, neighbours end up twice as far apart as the
        // edges. For example, a spacing of 4 px leaves 8 px between adjacent items and 4 px at the
        // grid border.
        outRect.set(spacing, spacing, spacing, spacing);
    }

}
