/*
 * Holds process-wide settings as mutable static fields that other classes read directly, including
 * the base, support and banner link addresses.
 */
package app.core;

import java.io.Serializable;

public abstract class AppConfig2 implements Serializable {
	public static int configVersion = 0;
    public static boolean adsEnabled = false;
    public static boolean trialActive = false;
    public static String baseUrl = "https://player.example";

    public static String supportUrl = "https://player.example";
    public static String bannerLinkUrl;
    public static String bannerImageUrl;
}
