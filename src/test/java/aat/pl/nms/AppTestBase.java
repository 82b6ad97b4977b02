/*
 * Base for Robolectric tests that drive MainActivity against a local NmsServerStandIn. Before each
 * test it starts the server on a free port and resets the app's static state. After each test it
 * disconnects every device, stops the watchdog and then the server. StartConnected writes a device
 * setting for that port before building the activity, then waits for the connection. WaitFor is
 * the polling wait all tests use, and the click, tap and text-search helpers act on views the way
 * a user's touch would.
 */
package aat.pl.nms;

import aat.pl.nms.ConfigurationActivity.ConfigurationActivity;
import aat.pl.nms.Controls.CameraView;
import aat.pl.nms.Device.NmsDevice;
import aat.pl.nms.Device.NmsStream;
import aat.pl.nms.Settings.AppConfig;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.host.Launcher;
import standin.nms.NmsServerStandIn;

import static org.junit.Assert.assertTrue;

/**
 * Starts a fresh NMS stand-in for each test and resets the app's static state (Robolectric keeps
 * statics between tests of one run); helpers start MainActivity as the launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected NmsServerStandIn server;
    protected int port;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, and start returns it. The credentials are the
        // same ones StartConnected writes, so the connection is accepted.
        server = new NmsServerStandIn(0, Launcher.USER, Launcher.PASSWORD);
        port = server.start();
        // Reset before any activity is built, so each test starts MainActivity as on a first run.
        MainActivity.firstRun = true;
        MainActivity.Instance = null;
        MainActivity.MyViewList = null;
        MainActivity.LogList = new ArrayList<>();
        MainActivity.currentLogList = new ArrayList<>();
        // A new list, so a device left over from an earlier test can't break StartConnected's
        // check for exactly one device.
        Root.Devices = new ArrayList<>();
        Root.Settings = new AppConfig();
        CameraView.InstanceFullscreen = null;
        ConfigurationActivity.cancelWizardMode();
        LogScreenSlidesFragment.logFilter = null;
        LogScreenSlidesFragment.req = null;
        LogScreenSlidesFragment.SelectedDevice = 0;
        // All three log levels are on again, and device logs are selected rather than app logs.
        LogScreenSlidesFragment.LogHi = LogScreenSlidesFragment.LogMe = LogScreenSlidesFragment.LogLo = true;
        LogScreenSlidesFragment.LogCatApp = false;
        LogScreenSlidesFragment.LogCatDev = true;
    }

    @After
    public void stopServer() {
        // Iterates over a copy, so the loop doesn't depend on whether Disconnect changes
        // Root.Devices.
        for (NmsDevice device : new ArrayList<>(Root.Devices))
            device.Disconnect();
        Root.Watchdog.Stop();
        server.stop();
    }

    /** Starts MainActivity with one device set to the stand-in and waits until it is connected. */
    protected ActivityController<MainActivity> StartConnected() {
        // Written before setup(), so the activity starts with exactly this device.
        Launcher.WriteDeviceSetting(port, Launcher.USER, Launcher.PASSWORD);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Four streams are the three main streams plus the dual camera's division stream
        // (ConnectionTest checks the three).
        assertTrue("device connects", WaitFor(() -> Root.Devices.size() == 1 && Root.Devices.get(0).IsConnected()
                && Root.Devices.get(0).Streams.size() == 4));
        return controller;
    }

    protected static boolean WaitFor(BooleanSupplier condition) {
        // Gives the condition up to 20000 ms through Launcher.Run; callers assert the result.
        return Launcher.Run(20000, condition);
    }

    protected static NmsStream Stream(String path) {
        return Root.Devices.get(0).GetStreamByPath(path);
    }

    protected static Dialog LatestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a group (child -1) or a child of an expandable list, as a user's tap does. */
    protected static void ClickItem(ExpandableListView list, int group, int child) {
        long packed = ExpandableListView.getPackedPositionForGroup(group);
        if (child >= 0) {
            // A collapsed group's children have no flat position, so the group is expanded before
            // the child is packed.
            list.expandGroup(group);
            packed = ExpandableListView.getPackedPositionForChild(group, child);
        }
        int flat = list.getFlatListPosition(packed);
        // getChildAt counts only rows on screen, so the flat position is shifted by the first
        // visible one, e.g. flat 5 with first visible 2 gives child 3. The id passed is the child
        // index, -1 for a group.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, child);
    }

    /** A single tap as the user's finger gives it. */
    protected static void Tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Down and up share one downTime and the view's centre, 50 ms apart.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The first view under root whose text is the given one, or null. */
    protected static View FindByText(View root, String text) {
        // contentEquals compares against any CharSequence, styled text included. The search is
        // depth-first and returns the first match in child order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = FindByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
