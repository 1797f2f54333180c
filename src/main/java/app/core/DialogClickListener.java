/*
 * Handles a dialog button press for an activity, with the action chosen at construction. Action 0
 * opens baseUrl in a browser from a MainActivity. Any other action retries startup on a
 * SplashActivity. Each branch casts the stored activity to the type it needs, so a listener built
 * with the wrong activity for its code throws ClassCastException on the first click.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.soldalio.newplayer.MainActivity;
import com.soldalio.newplayer.R;
import com.soldalio.newplayer.SplashActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {

	public final int action;
	public final androidx.appcompat.app.AppCompatActivity dialog;

	public DialogClickListener(androidx.appcompat.app.AppCompatActivity dialog, int action) {
		this.action = action;
		this.dialog = dialog;
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(action) {
			case 0:
				MainActivity activity = (MainActivity)this.dialog;
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig2.baseUrl)));
				} catch (ActivityNotFoundException exception) {
					Toast.makeText(activity, R.string.splash_website_unavailable, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				// Retrying closes the old error dialog and clears showingError, then sends a fresh
				// configuration request and starts the loading state.
				SplashActivity splash = (SplashActivity)this.dialog;
				if (splash.retryDialog != null) {
					splash.retryDialog.dismiss();
				}
				splash.showingError = false;
				AppConfig.requestConfig(splash, new network.ApiClient());
				splash.startLoading();
				break;
		}
	}
}
