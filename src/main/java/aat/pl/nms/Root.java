/*
 * Holds application-wide static state: the known devices, a watchdog, settings and whether the app
 * is visible. FindStream and FindDevice search Devices by URL. setAppplicationVisible records when
 * the app last became visible and runs the watchdog at that moment. IsApplicationForeground is
 * true while the app is visible, and otherwise depends on Tools.IsTimeout with a 10000 limit
 * against the last time it became visible.
 */
package aat.pl.nms;

import aat.pl.nms.Device.NmsDevice;
import aat.pl.nms.Device.NmsStream;
import aat.pl.nms.Settings.AppConfig;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Root {
    public static List<NmsDevice> Devices = new ArrayList<NmsDevice>();
    public static Watchdog Watchdog = new Watchdog();

    /**
     * Set when the class loads, so the foreground check has a reference time before any visibility
     * update.
     */
    static long TimestampApplicationVisible = System.currentTimeMillis();
    private static boolean AppplicationVisible = false;

    public static AppConfig Settings = new AppConfig();

    public Root() {
    }

    /**
     * Returns the first stream with the given path, on the first device whose URL
     * equals url, or null if none. A null url throws.
     */
    public static NmsStream FindStream(String url, String path) {
        for (NmsDevice device : Devices) {
            if (url.equals(device.getURL())) {
                for (NmsStream stream : device.Streams) {
                    if (path.equals(stream.getPath())) {
                        return stream;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the first device whose URL equals url, or null if none; a null url throws.
     */
    public static NmsDevice FindDevice(String url) {
        for (NmsDevice d : Devices) {
            if (url.equals(d.getURL())) {
                return d;
            }
        }

        return null;
    }

    public static void setAppplicationVisible(boolean appplicationVisible) {
        AppplicationVisible = appplicationVisible;
        // Only becoming visible updates the timestamp; hiding keeps the last value for
        // IsApplicationForeground to measure from.
        if (appplicationVisible) {
            TimestampApplicationVisible = System.currentTimeMillis();
            Watchdog.Run();
        }

        Log.d("Main", "Visible: " + appplicationVisible);
    }

    public static boolean IsApplicationForeground() {
        return isAppplicationVisible() || !Tools.IsTimeout(10000, TimestampApplicationVisible);
    }

    public static boolean isAppplicationVisible() {
        return AppplicationVisible;
    }
}
