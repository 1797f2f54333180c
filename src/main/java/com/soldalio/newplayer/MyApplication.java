/*
 * Application subclass that adds nothing to the base Application.
 */
package com.soldalio.newplayer;

import android.app.Application;

public class MyApplication extends Application {
}
