/*
 * Clears an activity's references to a dialog once that dialog closes, choosing the activity type
 * by the integer code given at construction. The retry-dialog branch only nulls
 * SplashActivity.retryDialog.
 */
package app.core;

import android.content.DialogInterface;

import com.soldalio.newplayer.MainActivity;
import com.soldalio.newplayer.SplashActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {

	public final int action;
	public final androidx.appcompat.app.AppCompatActivity dialog;

	public DialogDismissListener(androidx.appcompat.app.AppCompatActivity dialog, int action) {
		this.action = action;
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		switch(action) {
			case 0:
				MainActivity activity = (MainActivity)this.dialog;
				activity.dialog = null;
				activity.activePrompt = null;
				// The next pending prompt is shown only while the activity is alive, so a dialog
				// closed during teardown does not open another.
				if (!activity.destroyed) {
					activity.showPendingPrompt();
				}
				break;
			default:
				SplashActivity splash = (SplashActivity)this.dialog;
				splash.retryDialog = null;
				break;
		}
	}
}
