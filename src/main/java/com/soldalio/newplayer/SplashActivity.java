/*
 * Waits on the shared AppConfig state while started. onStart registers the activity as a ready
 * listener, begins a load if none is ready or under way, and then checks the state once at once.
 * run opens MainActivity when the configuration is ready, or shows a retry dialog that cannot be
 * cancelled when the load has failed. onStop unregisters the activity, so outcomes are only acted
 * on while it is visible.
 */
package com.soldalio.newplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.core.AppConfig;
import app.core.DialogClickListener;
import app.core.DialogDismissListener;
import app.core.DialogShowListener;
import network.ApiClient;

/**
 * The launcher: loads the app configuration, then opens MainActivity; on failure offers a retry.
 */
public class SplashActivity extends AppCompatActivity implements Runnable {
    /**
     * The dialog currently shown, if any; SplashClickListener hands it on when forwarding a click.
     */
    public AlertDialog retryDialog;
    /**
     * Set when the retry dialog is shown, so that later calls to run do not open a second one.
     */
    public boolean showingError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering before checking the flags means an outcome that arrives after this point
        // still reaches run.
        AppConfig.readyListeners.add(this);
        // A load is started only once: a load already under way or an already ready configuration
        // is left alone.
        if (!AppConfig.ready && !AppConfig.loading) {
            AppConfig.requestConfig(this, new ApiClient());
            startLoading();
        }
        // Handles an outcome that happened while the activity was stopped, or before it
        // registered, because no listener call will come for it.
        run();
    }

    @Override
    public void onStop() {
        // Unregistering here keeps outcomes from opening activities or dialogs while the screen is
        // hidden; the next onStart catches up by calling run.
        AppConfig.readyListeners.remove(this);
        super.onStop();
    }

    /** Runs on each configuration outcome while started. */
    @Override
    public void run() {
        // Outcomes can arrive while the activity is closing, and starting an activity or a dialog
        // then would act on a dead screen.
        if (isFinishing() || isDestroyed()) return;
        // A ready configuration wins over a failure flag, so MainActivity opens even if an earlier
        // attempt failed.
        if (AppConfig.ready) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (AppConfig.failed && !showingError) {
            showRetryDialog();
        }
    }

    public void startLoading() {
        findViewById(R.id.splashProgress).setVisibility(View.VISIBLE);
    }

    public void showRetryDialog() {
        // Set before the dialog is built, so a run arriving during showing already sees the error
        // as handled.
        showingError = true;
        findViewById(R.id.splashProgress).setVisibility(View.INVISIBLE);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.failure_title);
        builder.setMessage(R.string.splash_failure_message);
        // Back and outside taps cannot dismiss the dialog, so the user must choose retry or exit.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.retry, new DialogClickListener(this, 1));
        // Exit closes only the splash screen, and the dialog goes with it.
        builder.setNegativeButton(R.string.exit, (dialog, which) -> finish());
        retryDialog = builder.create();
        // Mode 1 is passed to all three listeners, matching the positive button's
        // DialogClickListener.
        retryDialog.setOnDismissListener(new DialogDismissListener(this, 1));
        retryDialog.setOnShowListener(new DialogShowListener(this, retryDialog, 1));
        retryDialog.show();
    }
}
