/*
 * Runs one of three jobs on a MainActivity, chosen by the integer code given at construction:
 * refreshing the banner, updating the refresh countdown, or restyling the screen. Any code other
 * than 0 or 1 restyles the toolbar, the server grid, the empty-state icon, texts and button, and
 * the banner frame. Every size passes through one ScreenScaler, so the whole layout grows or
 * shrinks together. The restyle looks views up by id, so it needs the activity's content view to
 * be set first.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.soldalio.newplayer.MainActivity;
import com.soldalio.newplayer.R;
import com.soldalio.newplayer.TVGridView;

public final class ActivityRunnable implements Runnable {

    public final int action;
    public final MainActivity activity;

    public ActivityRunnable(MainActivity activity, int action) {
        this.action = action;
        this.activity  = activity;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                activity.refreshBanner();
                break;
            case 1:
                activity.updateRefreshCountdown();
                break;
            default:
                // Numbers passed to scaled() are units before scaling, not pixels.
                ScreenScaler scale = ui.ThemeUtils.scalerFor(activity);
                Toolbar toolbar = activity.findViewById(R.id.toolbar);
                // The toolbar spans the full width at 54 scaled units high.
                ui.ThemeUtils.setSize(toolbar, ViewGroup.LayoutParams.MATCH_PARENT, scale.scaled(54));
                toolbar.setPadding(scale.scaled(16), 0, scale.scaled(16), 0);
                // Start and end content insets are equal, so the title and any navigation icon get
                // the same spacing on both sides.
                int insetStart = scale.scaled(8);
                int insetEnd = scale.scaled(8);
                toolbar.setContentInsetsRelative(insetStart, insetEnd);
                toolbar.setTitleMarginStart(scale.scaled(8));
                toolbar.setTitleMarginTop(0);
                toolbar.setTitleMarginBottom(0);
                ui.ThemeUtils.styleToolbar(toolbar, scale);
                // The catalogue header is hidden completely and takes no layout space.
                activity.findViewById(R.id.catalogueHeader).setVisibility(View.GONE);
                TVGridView grid = activity.gridView;
                grid.setPadding(scale.scaled(20), scale.scaled(4), scale.scaled(20), scale.scaled(8));
                grid.setCornerRadius(scale.scaled(10));
                grid.setStrokeWidth(scale.scaled(2));
                // Re-apply item decorations so the new spacing takes effect.
                grid.invalidateItemDecorations();
                activity.findViewById(R.id.lyt_not_found).setPadding(scale.scaled(16), scale.scaled(8), scale.scaled(16), scale.scaled(8));
                ui.ThemeUtils.setSize(activity.findViewById(R.id.stateIcon), scale.scaled(26), scale.scaled(26));
                ui.ThemeUtils.setSize(activity.findViewById(R.id.progressBar), scale.scaled(26), scale.scaled(26));
                TextView title = activity.findViewById(R.id.stateTitle);
                TextView body = activity.findViewById(R.id.stateMessage);
                ui.ThemeUtils.setTextSize(title, 20f, scale);
                ui.ThemeUtils.setTextSize(body, 14f, scale);
                // The first argument is extra spacing in pixels added to each line; the multiplier
                // of 1 keeps the font's own line height.
                body.setLineSpacing(scale.scaled(2), 1f);
                ui.ThemeUtils.setTopMargin(title, scale.scaled(8));
                ui.ThemeUtils.setTopMargin(body, scale.scaled(4));
                MaterialButton retry = activity.findViewById(R.id.stateAction);
                ui.ThemeUtils.setTextSize(retry, 14f, scale);
                // TextView keeps its own minimum height and width apart from View's minimum, and
                // measurement honours both, so each one is set.
                retry.setMinHeight(scale.scaled(40));
                retry.setMinimumHeight(scale.scaled(40));
                retry.setMinWidth(scale.scaled(96));
                retry.setMinimumWidth(scale.scaled(96));
                // Removing MaterialButton's default top and bottom insets lets the visible button
                // fill the whole 40-unit minimum height.
                retry.setInsetTop(0);
                retry.setInsetBottom(0);
                ui.ThemeUtils.setTopMargin(retry, scale.scaled(8));
                View banner = activity.findViewById(R.id.bannerFrame);
                // This cast needs the banner's parent to supply margin layout params; otherwise it
                // throws ClassCastException.
                ViewGroup.MarginLayoutParams bannerLayout = (ViewGroup.MarginLayoutParams) banner.getLayoutParams();
                bannerLayout.setMarginStart(scale.scaled(24));
                bannerLayout.setMarginEnd(scale.scaled(24));
                bannerLayout.topMargin = scale.scaled(4);
                bannerLayout.bottomMargin = scale.scaled(10);
                // The changed params are assigned back so the new margins trigger a layout pass.
                banner.setLayoutParams(bannerLayout);
                break;
        }
    }
}
