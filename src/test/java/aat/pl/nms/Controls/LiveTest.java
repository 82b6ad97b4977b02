/*
 * Exercises the live features through MainActivity against NmsServerStandIn. A picture counts as
 * shown when it is the exact bitmap the adapter or CameraView holds and its centre pixel is close
 * to the camera's background colour. The tests cover grid refresh and its thread after pause and
 * resume, and fullscreen taps, swipes, zoom and back. They also cover the long-press description
 * dialog with its saved decoder choice, and the fullscreen quality and action-bar menu items.
 * OpenLive, ShowsPicture, ShowsLive and MenuItemVisible serve all three tests.
 */
package aat.pl.nms.Controls;

import aat.pl.nms.AppTestBase;
import aat.pl.nms.Commands.DataPackage;
import aat.pl.nms.Commands.LiveDataPackage;
import aat.pl.nms.Device.NmsStream;
import aat.pl.nms.LiveFragment;
import aat.pl.nms.MainActivity;
import aat.pl.nms.R;
import aat.pl.nms.Root;
import aat.pl.nms.Settings.DevicesConfig;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.host.Launcher;
import standin.nms.NmsServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live grid of a device, fullscreen live video, the camera description and the
 * fullscreen menu. In this package to read what CameraView last showed (native graphics, so the
 * pictures' pixels are real).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveTest extends AppTestBase {

    // Background colours of the stand-in's pictures (StandInData.CAMS).
    static final int COLOR_DUAL_DIV = Color.rgb(40, 100, 140);
    static final int COLOR_PTZ = Color.rgb(50, 110, 50);
    static final int COLOR_REC = Color.rgb(120, 60, 40);

    @Test
    public void gridPictureTapShowsLiveFullscreenAndBackReturnsToGrid() throws Exception {
        ActivityController<MainActivity> controller = StartConnected();
        MainActivity activity = controller.get();
        GridView grid = OpenLive(activity);
        // Cell 0 shows the dual camera's division stream, cell 1 the PTZ camera and cell 2 the
        // recording camera.
        assertTrue("grid shows the stand-in's pictures", WaitFor(() -> ShowsPicture(grid, 0, COLOR_DUAL_DIV)
                && ShowsPicture(grid, 1, COLOR_PTZ) && ShowsPicture(grid, 2, COLOR_REC)));
        Object lastCell = grid.getAdapter().getItem(2);
        // Compared by identity: the adapter must hand out a new bitmap for the last cell, not just
        // keep the first one.
        assertTrue("the last visible cell gets new pictures too", WaitFor(() -> grid.getAdapter().getItem(2) != lastCell
                && ShowsPicture(grid, 2, COLOR_REC)));

        // Paused and at once resumed, the grid is refreshed by the new thread alone.
        Field field = LiveFragment.class.getDeclaredField("refreshThread");
        // Lets the test read the refreshThread field whatever its access.
        field.setAccessible(true);
        Thread before = (Thread) field.get(activity.getVisibleFragment());
        controller.pause().resume();
        // The thread that ran before pause must end, leaving only the one started on resume.
        assertTrue(WaitFor(() -> !before.isAlive()));

        // Position 1 is the PTZ camera.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertTrue("live frames of the tapped camera", WaitFor(() -> ShowsLive(CameraView.InstanceFullscreen, NmsServerStandIn.CAM_PTZ)));
        CameraView ptzView = CameraView.InstanceFullscreen;
        DataPackage first = ptzView.currentFrame;
        // A different currentFrame object proves a newer frame arrived.
        assertTrue("frames keep coming", WaitFor(() -> ptzView.currentFrame != first && ShowsLive(ptzView, NmsServerStandIn.CAM_PTZ)));
        // The PTZ stream's live frames are 640x480.
        assertEquals(640, ptzView.currentBitmap.getWidth());
        assertEquals(480, ptzView.currentBitmap.getHeight());

        // Swiping shows the device's next camera.
        ViewPager pager = activity.findViewById(R.id.pager_fullscreen);
        // Index 2 of the fullscreen pager is the recording camera, the same order as the grid.
        pager.setCurrentItem(2);
        assertTrue(WaitFor(() -> ShowsLive(CameraView.InstanceFullscreen, NmsServerStandIn.CAM_REC)));
        CameraView view = CameraView.InstanceFullscreen;

        // A double tap zooms; back leaves the zoom first and only then the fullscreen.
        DoubleTap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        assertTrue(view.isZoomMode());
        activity.onBackPressed();
        assertFalse(view.isZoomMode());
        // The same CameraView is still fullscreen after the first back.
        assertSame(view, CameraView.InstanceFullscreen);

        activity.onBackPressed();
        // The second back returns to the grid, and the fullscreen instance is cleared.
        assertTrue(WaitFor(() -> activity.getVisibleFragment() instanceof LiveFragment && CameraView.InstanceFullscreen == null));
        GridView gridAgain = activity.findViewById(R.id.gridView1);
        assertTrue(WaitFor(() -> ShowsPicture(gridAgain, 2, COLOR_REC)));

        // The 1x1 button swaps the grid for a pager of the cameras opened from it.
        activity.findViewById(R.id.button_fast_div1x1).performClick();
        ViewPager cameras = activity.findViewById(R.id.pager);
        assertEquals(View.GONE, gridAgain.getVisibility());
        assertEquals(View.VISIBLE, cameras.getVisibility());
        // One page for each of the three cameras in the grid.
        assertEquals(3, cameras.getAdapter().getCount());
    }

    @Test
    public void longPressShowsCameraDescriptionAndSavesDecoderChoice() {
        MainActivity activity = StartConnected().get();
        GridView grid = OpenLive(activity);
        // The description text needs the server version and stream parameters, so the test waits
        // for all of them.
        assertTrue(WaitFor(() -> grid.getChildCount() == 3 && Root.Devices.get(0).getServerVersion() != null
                && Stream(NmsServerStandIn.CAM_DUAL_MAIN).getStreamParameters() != null
                && Stream(NmsServerStandIn.CAM_DUAL_DIV).getStreamParameters() != null
                && Stream(NmsServerStandIn.CAM_REC).getStreamParameters() != null));

        // A long press on the grid shows the description, and its release opens no fullscreen.
        Root.Settings.EnableMediaCodec = true;
        View cell = grid.getChildAt(0);
        // Coordinates are in the grid's frame: the centre of cell 0.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the main looper past the tap and long-press timeouts, with 100 ms to spare, so
        // the long press fires before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()
                + ViewConfiguration.getLongPressTimeout() + 100));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The condition is never true, so this only lets 500 ms pass for a fullscreen that must
        // not open.
        Launcher.Run(500, () -> false);
        assertTrue(activity.getVisibleFragment() instanceof LiveFragment);
        assertNull(CameraView.InstanceFullscreen);
        Dialog dialog = LatestDialog();
        assertTrue(dialog.isShowing());
        // The dual camera lists both paths and both video formats: main first, division after the
        // slash.
        assertEquals("Camera name: Entrance\nDevice: NMS stand-in (127.0.0.1) v3.2.1\nPath: cam1 / cam1d"
                        + "\nVideo: MJPEG 640x480 / MJPEG 320x240\nRecording: No",
                ((TextView) dialog.findViewById(R.id.TextViewDescribe)).getText().toString());
        CheckBox box = dialog.findViewById(R.id.checkBoxDisableHwDecoder);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertFalse(box.isChecked());
        box.performClick();
        dialog.findViewById(R.id.ButtonOk).performClick();
        assertFalse(dialog.isShowing());
        // One tick disables the hardware decoder on both streams of the dual camera.
        assertTrue(Stream(NmsServerStandIn.CAM_DUAL_MAIN).isHWDecoderDisabled());
        assertTrue(Stream(NmsServerStandIn.CAM_DUAL_DIV).isHWDecoderDisabled());
        int saved = 0;
        // Reloads the saved device config to prove the choice was stored, not just set in memory.
        for (NmsStream s : DevicesConfig.Load().Devices.get(0).Streams)
            if (s.getPath().equals(NmsServerStandIn.CAM_DUAL_MAIN) || s.getPath().equals(NmsServerStandIn.CAM_DUAL_DIV))
                saved += s.isHWDecoderDisabled() ? 1 : 0;
        assertEquals("saved for both streams", 2, saved);

        // A single recording stream; without MediaCodec no decoder box.
        Root.Settings.EnableMediaCodec = false;
        // Calls the long-click listener directly, without touch events.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 0);
        dialog = LatestDialog();
        assertEquals("Camera name: Hall\nDevice: NMS stand-in (127.0.0.1) v3.2.1\nPath: cam3\nVideo: MJPEG 640x480\nRecording: Yes",
                ((TextView) dialog.findViewById(R.id.TextViewDescribe)).getText().toString());
        // With MediaCodec off the box is gone.
        assertEquals(View.GONE, dialog.findViewById(R.id.checkBoxDisableHwDecoder).getVisibility());
    }

    @Test
    public void fullscreenMenuSwitchesQualityAndHidesActionBar() {
        MainActivity activity = StartConnected().get();
        // Low quality makes the dual camera open on its division stream.
        Root.Settings.VideoHighQuality = false;
        GridView grid = OpenLive(activity);
        assertTrue(WaitFor(() -> grid.getChildCount() == 3));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue("division stream in low quality", WaitFor(() -> ShowsLive(CameraView.InstanceFullscreen, NmsServerStandIn.CAM_DUAL_DIV)));
        CameraView view = CameraView.InstanceFullscreen;
        // In low quality only the "bad" item is visible; selecting it switches to the main stream.
        assertTrue(MenuItemVisible(activity, R.id.item_quality_bad));
        assertFalse(MenuItemVisible(activity, R.id.item_quality_good));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_quality_bad));
        assertSame(Stream(NmsServerStandIn.CAM_DUAL_MAIN), view.getCamera());
        assertTrue("main stream in high quality", WaitFor(() -> ShowsLive(view, NmsServerStandIn.CAM_DUAL_MAIN)));
        assertEquals(640, view.currentBitmap.getWidth());
        assertTrue(MenuItemVisible(activity, R.id.item_quality_good));

        // The "good" item switches back to the 320-pixel-wide division stream.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_quality_good));
        assertTrue(WaitFor(() -> ShowsLive(view, NmsServerStandIn.CAM_DUAL_DIV)));
        assertEquals(320, view.currentBitmap.getWidth());

        // Hiding the action bar; back shows it again and stays in fullscreen.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_hide_actionbar));
        assertFalse(activity.getActionBar().isShowing());
        activity.onBackPressed();
        assertTrue("the action bar slides in", WaitFor(() -> activity.getActionBar().isShowing()));
        assertSame(view, CameraView.InstanceFullscreen);
    }

    /** Drawer Live → the stand-in device; returns the grid of its cameras. */
    private static GridView OpenLive(MainActivity activity) {
        ClickItem(activity.findViewById(R.id.list_slidermenu), 1, 0);
        assertTrue(WaitFor(() -> activity.getVisibleFragment() instanceof LiveFragment));
        return activity.findViewById(R.id.gridView1);
    }

    /** Cell i shows a picture of the grid's adapter (not the placeholder) in the camera's colour. */
    private static boolean ShowsPicture(GridView grid, int i, int color) {
        // A null adapter item is a cell that still shows the placeholder.
        if (grid.getChildCount() <= i || grid.getAdapter().getItem(i) == null)
            return false;
        Drawable d = ((ImageView) grid.getChildAt(i)).getDrawable();
        if (!(d instanceof BitmapDrawable))
            return false;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // The drawable must be the adapter's own bitmap, not an earlier one of the same colour.
        return b == grid.getAdapter().getItem(i) && IsColor(b.getPixel(b.getWidth() / 2, b.getHeight() / 2), color);
    }

    private static boolean IsColor(int pixel, int color) {
        // Each channel may differ by up to 15: (45, 100, 140) matches COLOR_DUAL_DIV (40, 100,
        // 140), but (60, 100, 140) does not.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 16 && Math.abs(Color.green(pixel) - Color.green(color)) < 16
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 16;
    }

    /** The view shows the stream of the path and its last picture came as live data of that path. */
    private static boolean ShowsLive(CameraView view, String path) {
        // Identity check: the view must hold the very stream object the device lists for the path.
        if (view == null || view.getCamera() != Stream(path))
            return false;
        DataPackage frame = view.currentFrame;
        // A LiveDataPackage whose StreamPath matches proves the frame came from live data of that
        // path.
        return frame instanceof LiveDataPackage && path.equals(frame.StreamPath) && view.currentBitmap != null;
    }

    private static boolean MenuItemVisible(MainActivity activity, int id) {
        // A fresh menu each call, created and then prepared as the framework does, so visibility
        // reflects the current state.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(id));
        return menu.findItem(id).isVisible();
    }

    private static void DoubleTap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down at 0 ms, up at 50, down at 150, up at 200: two taps 100 ms apart.
        long[][] steps = {{0, MotionEvent.ACTION_DOWN}, {50, MotionEvent.ACTION_UP}, {150, MotionEvent.ACTION_DOWN}, {200, MotionEvent.ACTION_UP}};
        for (long[] step : steps) {
            // The second tap's events carry a downTime of t+150, as a new gesture does.
            long down = step[0] < 150 ? t : t + 150;
            MotionEvent e = MotionEvent.obtain(down, t + step[0], (int) step[1], x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
