/*
 * Covers screens outside the camera grid. Two tests need only MainActivity: the About dialog from
 * drawer entry 5, and the exit question on Back. The third registers one NmsDevice with the
 * server's port and login and opens DeviceInfoActivity. It connects, checks the stream list and
 * the version, then taps the Hall stream. It then starts VideoActivity from the intent that tap
 * produced, and checks its camera, title, menu and self-hiding action bar. Along the way, Root's
 * visibility flag is followed through the info screen's pause and destroy.
 */
package aat.pl.nms;

import aat.pl.nms.Controls.CameraView;
import aat.pl.nms.Device.DeviceIPState;
import aat.pl.nms.Device.NmsDevice;
import aat.pl.nms.activity.DeviceInfoActivity;
import aat.pl.nms.activity.VideoActivity;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import standin.host.Launcher;
import standin.nms.NmsServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about popup, the exit question, device information and the single-camera activity. */
public class ScreensTest extends AppTestBase {

    @Test
    public void drawerAboutShowsTheVersion() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ClickItem(activity.findViewById(R.id.list_slidermenu), 5, -1);
        Dialog about = LatestDialog();
        assertTrue(about.isShowing());
        // The About dialog shows a fixed version string.
        assertEquals("Version number 1.5.7", ((TextView) about.findViewById(R.id.textView3)).getText().toString());
        about.findViewById(R.id.btn_about_ok).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void backOnTheMainScreenAsksBeforeExit() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back opens the question first; No closes it and the activity keeps running.
        activity.onBackPressed();
        Dialog question = LatestDialog();
        question.findViewById(R.id.buttonExitConfirmNo).performClick();
        assertFalse(question.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        LatestDialog().findViewById(R.id.buttonExitConfirmYes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceInformationConnectsAndOpensAStream() {
        // No MainActivity is built here, so its static AppContext is filled directly from
        // Robolectric's application.
        MainActivity.AppContext = RuntimeEnvironment.getApplication();
        NmsDevice device = new NmsDevice();
        device.setPort(port);
        device.setUserName(Launcher.USER);
        device.setPassword(Launcher.PASSWORD);
        Root.Devices.add(device);

        // Shown, the screen keeps the app visible to the watchdog, which would otherwise
        // disconnect the device; its menu offers nothing it does not handle.
        Root.setAppplicationVisible(false);
        ActivityController<DeviceInfoActivity> infoController = Robolectric.buildActivity(DeviceInfoActivity.class).setup();
        DeviceInfoActivity info = infoController.get();
        assertTrue(Root.isAppplicationVisible());
        Menu infoMenu = new RoboMenu(info);
        info.onCreateOptionsMenu(infoMenu);
        // An empty menu means the screen adds no items.
        assertEquals(0, infoMenu.size());
        info.findViewById(R.id.buttonConnect).performClick();
        // The state is Connected immediately after the click, with no waiting.
        assertEquals(DeviceIPState.Connected, device.getState());
        ListView streams = info.findViewById(R.id.listViewStreams);
        // Four streams and the server's version appear asynchronously, so both are polled.
        assertTrue(WaitFor(() -> streams.getCount() == 4
                && "3.2.1".equals(((TextView) info.findViewById(R.id.textViewVersion)).getText().toString())));
        assertEquals("Connected", ((TextView) info.findViewById(R.id.textViewState)).getText().toString());

        // The stream's index in device.Streams is used as the list position to tap.
        int hall = device.Streams.indexOf(device.GetStreamByPath(NmsServerStandIn.CAM_REC));
        streams.performItemClick(null, hall, hall);
        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing the screen clears the visibility flag again.
        infoController.pause();
        assertFalse(Root.isAppplicationVisible());
        // Left for good, the screen is refreshed no more.
        infoController.stop().destroy();
        TextView state = info.findViewById(R.id.textViewState);
        // Text written after destroy must survive 1.5 s, which shows that no refresh rewrites it.
        state.setText("left");
        Launcher.Run(1500, () -> false);
        assertEquals("left", state.getText().toString());

        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        CameraView camera = video.findViewById(R.id.cameraView);
        assertSame(device.GetStreamByPath(NmsServerStandIn.CAM_REC), camera.getCamera());
        // The title is the camera name, then " @ ", then the server name.
        assertEquals("Hall @ NMS stand-in", video.getActionBar().getTitle().toString());
        Menu menu = new RoboMenu(video);
        video.onCreateOptionsMenu(menu);
        video.onPrepareOptionsMenu(menu);
        assertFalse("no Hide bar item here", menu.findItem(R.id.item_hide_actionbar).isVisible());
        // The bar is expected to hide on its own, about 4 s after the activity starts.
        assertTrue("the action bar hides after 4 s", WaitFor(() -> !video.getActionBar().isShowing()));

        // Tap is given by AppTestBase; a tap on the camera brings the bar back.
        Tap(camera);
        assertTrue("a tap shows it again", WaitFor(() -> video.getActionBar().isShowing()));
    }
}
