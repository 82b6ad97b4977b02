/*
 * Start of the app on this machine, with Robolectric as its host and the NMS server's stand-in.
 */
package standin.host;

import aat.pl.nms.MainActivity;
import aat.pl.nms.Device.NmsDevice;
import aat.pl.nms.Settings.DevicesConfig;
import aat.pl.nms.Root;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.nms.NmsServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start of the app on this machine. Robolectric is the host here, as an Android device would be:
 * this launcher starts the NMS stand-in server on 127.0.0.1, writes the device setting as the app
 * saves it (DevicesConfig.json), launches MainActivity, lets the app run for launch.seconds while
 * the device connects and saves a PNG of the window as target/launch.png. It does the host's part
 * and nothing more; the tests use its helpers to start the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    public static final String USER = "admin";
    public static final String PASSWORD = "secret";

    @Test
    public void launch() throws Exception {
        NmsServerStandIn server = new NmsServerStandIn(0, USER, PASSWORD);
        int port = server.start();
        System.out.println("NMS stand-in listening on 127.0.0.1:" + port);
        try {
            WriteDeviceSetting(port, USER, PASSWORD);
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Run(Integer.getInteger("launch.seconds", 20) * 1000L, () -> false);
            File png = new File("target/launch.png");
            SaveWindow(activity, png);
            System.out.println("Window saved to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Saves DevicesConfig.json with one enabled device at 127.0.0.1:port, as the app's own
     * DevicesConfig.Save writes it, and leaves Root.Devices empty for MainActivity to load it.
     */
    public static NmsDevice WriteDeviceSetting(int port, String user, String password) {
        MainActivity.AppContext = RuntimeEnvironment.getApplication();
        NmsDevice device = new NmsDevice();
        device.setAddress("127.0.0.1");
        device.setPort(port);
        device.setUserName(user);
        device.setPassword(password);
        Root.Devices = new ArrayList<>();
        Root.Devices.add(device);
        DevicesConfig.Save();
        Root.Devices = new ArrayList<>();
        return device;
    }

    /**
     * Runs the main looper for up to ms of real time, while the app's threads work, until the
     * condition holds; returns whether it did.
     */
    public static boolean Run(long ms, BooleanSupplier until) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (until.getAsBoolean())
                return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return until.getAsBoolean();
    }

    public static void SaveWindow(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
