package com.soltara.hdwallpaper.api;

/**
 * Network settings, read from Java system properties at each call so that runs and tests can
 * point the app at a server on this machine.
 */
public final class ApiSettings {
    private ApiSettings() {
    }

    /** Base URL of the wallpaper API ("hdwallpaper.api.url"), ending with a slash. */
    public static String baseUrl() {
        return System.getProperty("hdwallpaper.api.url", "http://127.0.0.1:8089/");
    }

    /** Host the connectivity probe connects to ("hdwallpaper.probe.host"). */
    public static String probeHost() {
        return System.getProperty("hdwallpaper.probe.host", "8.8.8.8");
    }

    /** Port the connectivity probe connects to ("hdwallpaper.probe.port"). */
    public static int probePort() {
        return Integer.parseInt(System.getProperty("hdwallpaper.probe.port", "53"));
    }
}
