package app.core;

import android.content.DialogInterface;

import androidx.appcompat.app.k_2;

public final class FocusOnShowListener implements DialogInterface.OnShowListener {

    public final k_2 dialog;

    public FocusOnShowListener(k_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Focuses the positive button on show so the first D-pad Enter acts on it.
        dialog.i(DialogInterface.BUTTON_POSITIVE).requestFocus();
    }
}
