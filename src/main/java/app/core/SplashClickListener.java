/*
 * Makes a plain view click behave as a press of the splash retry dialog's positive button, handing
 * on the same activity and mode.
 */
package app.core;

import android.content.DialogInterface;
import android.view.View;

import com.soldalio.newplayer.SplashActivity;

/**
 * The retry dialog's positive button: mode 1 retries the configuration load as
 * DialogClickListener action 1 does.
 */
public final class SplashClickListener implements View.OnClickListener {

    public final int mode;
    public final SplashActivity splash;

    public SplashClickListener(SplashActivity splash, int mode) {
        this.mode = mode;
        this.splash = splash;
    }

    @Override
    public void onClick(View view) {
        // A new DialogClickListener is made for each click and given the activity's current
        // retryDialog.
        new DialogClickListener(splash, mode).onClick(splash.retryDialog, DialogInterface.BUTTON_POSITIVE);
    }
}
