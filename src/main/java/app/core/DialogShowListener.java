/*
 * Sets up an AlertDialog's buttons once the dialog is shown, since getButton returns them only
 * after display. Mode 0 sizes and styles the dialog on a TV layout, routes its positive button to
 * ClickHandler mode 0 and focuses it. Any other mode expects a SplashActivity context, routes the
 * positive button to SplashClickListener and focuses the negative button.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soldalio.newplayer.SplashActivity;

import ui.ThemeUtils;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    /////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC INSTANCE VARIABLES
    /////////////////////////////////////////////////////////////////////////////////////////////

    public final int mode;
    public final Context context;
    public final AlertDialog dialog;

    /////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    /////////////////////////////////////////////////////////////////////////////////////////////

    public DialogShowListener(Context context, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.context = context;
        this.dialog = dialog;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC INSTANCE METHODS
    /////////////////////////////////////////////////////////////////////////////////////////////

    @Override public void onShow(DialogInterface dialogInterface) {
        switch (mode) {
            case 0:
                if (ThemeUtils.isTvLayout(context)) {
                    ScreenScaler scaler = ThemeUtils.scalerFor(context);
                    // On TV the width is 640 scaled units and the height wraps the content.
                    dialog.getWindow().setLayout(scaler.scaled(640), WindowManager.LayoutParams.WRAP_CONTENT);

                    TextView messageView = dialog.findViewById(android.R.id.message);
                    // The message view may be absent, so it is styled only when found.
                    if (messageView != null) {
                        ThemeUtils.setTextSize(messageView, 16, scaler);
                        messageView.setLineSpacing(scaler.scaled(3), 1.0f);
                    }

                    ThemeUtils.styleDialog(dialog, scaler);
                }

                // Setting a listener on the shown button replaces its default dismiss, so the
                // dialog closes only when ClickHandler dismisses it after the link opens.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ClickHandler(context, 0, dialog));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();
                break;
            default:
                SplashActivity splashActivity = (SplashActivity) context;
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SplashClickListener(splashActivity, 1));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
                break;
        }
    }
}
