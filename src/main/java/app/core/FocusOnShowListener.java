/*
 * Moves initial focus to the positive button of an AlertDialog once it appears; AlertDialog's
 * buttons are created only when the dialog is shown, so this cannot run earlier.
 */
package app.core;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class FocusOnShowListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;

    public FocusOnShowListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();
    }
}
