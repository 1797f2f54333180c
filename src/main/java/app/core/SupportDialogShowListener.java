/*
 * Finishes the support dialog once it is shown. When isTvLayout is true, the dialog is widened to
 * 90% of the display and its texts, QR image and caption are resized through a ScreenScaler. On
 * every show it then saves the current time under "lastExecutedDate" and wires the positive button
 * to ActionClickListener.SUPPORT. Finally it gives focus to whichever button can act. The dialog's
 * buttons exist only after it is shown, which is why this runs in onShow.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soldalio.newplayer.MainActivity;
import com.soldalio.newplayer.R;

public final class SupportDialogShowListener implements DialogInterface.OnShowListener {

    public final MainActivity activity;
    public final AlertDialog dialog;

    public SupportDialogShowListener(MainActivity activity, AlertDialog dialog, View contentView) {
        this.activity = activity;
        this.dialog = dialog;
        this.contentView = contentView;
    }

    public final View contentView;

    @Override
    public void onShow(DialogInterface dialogInterface) {
        if (ui.ThemeUtils.isTvLayout(activity)) {
            ScreenScaler scale = ui.ThemeUtils.scalerFor(activity);
            // On a display 1920 px wide, this gives a dialog width of Math.round(1728.0) = 1728
            // px.
            int width = Math.round(activity.getResources().getDisplayMetrics().widthPixels * 0.90f);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentView.setPadding(scale.scaled(24), scale.scaled(8), scale.scaled(24), scale.scaled(8));
            TextView paragraph = contentView.findViewById(R.id.tvSupportMessage);
            TextView waiver = contentView.findViewById(R.id.tvSupportOptional);
            ui.ThemeUtils.setTextSize(paragraph, 16f, scale);
            paragraph.setLineSpacing(scale.scaled(3), 1f);
            ui.ThemeUtils.setTextSize(waiver, 12f, scale);
            waiver.setLineSpacing(scale.scaled(2), 1f);
            ui.ThemeUtils.setTopMargin(waiver, scale.scaled(16));
            View textColumn = contentView.findViewById(R.id.tvSupportText);
            textColumn.setPadding(0, 0, scale.scaled(24), 0);
            // QR side: a third of the width left after the dialog padding, at most 216 scaled units.
            int qrBudget = width - scale.scaled(48);
            int preferred = scale.scaled(216);
            // The QR side is the smaller of 216 scaled units and a third of the budget, and never
            // less than 1. For example, if scaled() returned its input unchanged, a width of 1728
            // would leave a budget of 1680. A third of that is 560, so the size would be 216.
            int size = Math.max(1, Math.min(scale.scaled(216), Math.min(qrBudget / 3, preferred)));
            ImageView qrView = contentView.findViewById(R.id.supportQr);
            ui.ThemeUtils.setSize(qrView, size, size);
            qrView.setPadding(scale.scaled(8), scale.scaled(8), scale.scaled(8), scale.scaled(8));
            TextView qrCaption = contentView.findViewById(R.id.tvSupportCaption);
            ui.ThemeUtils.setTextSize(qrCaption, 12f, scale);
            // The caption is given the QR's width so that its text wraps under the image.
            ui.ThemeUtils.setSize(qrCaption, size, ViewGroup.LayoutParams.WRAP_CONTENT);
            ui.ThemeUtils.setTopMargin(qrCaption, scale.scaled(6));
            ui.ThemeUtils.styleDialog(dialog, scale);
        }
        // The time is saved on every show, whether or not isTvLayout is true.
        activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .edit().putLong("lastExecutedDate", System.currentTimeMillis()).apply();

        // The positive button is enabled only when a support URL exists, matching the guard in
        // ActionClickListener.SUPPORT.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setEnabled(MainActivity.hasSupportUrl());
        // Setting the button's own click listener after show replaces AlertDialog's default
        // handler. Pressing it then opens the link without closing the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new ActionClickListener(activity, ActionClickListener.SUPPORT));

        // Choose the focus target only after enablement. A disabled prominent
        // action should not receive initial Enter/D-pad focus.
        int focusButton = MainActivity.hasSupportUrl()
                ? DialogInterface.BUTTON_POSITIVE
                : DialogInterface.BUTTON_NEGATIVE;
        dialog.getButton(focusButton)
                .requestFocus();
    }
}
