/*
 * Checks the commands the PTZ panel sends for the PTZ camera shown fullscreen. OpenPtz reaches the
 * Live grid through the drawer, opens the grid's second camera fullscreen and turns the panel on
 * from the menu. The tests then press the panel with synthetic touches and dialog clicks and read
 * server.getPtzCommands() in arrival order. AssertCommand checks what every command shares, the
 * CAM_PTZ path and direct camera control, along with its X, Y, Z and function.
 */
package aat.pl.nms;

import aat.pl.nms.Commands.PTZPackage;
import aat.pl.nms.Controls.CameraView;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.SeekBar;

import Enums.PTZcameraFunction;
import Enums.PTZfunctionMain;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import standin.nms.NmsServerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The PTZ panel of the PTZ camera in fullscreen and the commands it sends to the stand-in. */
public class PtzTest extends AppTestBase {

    @Test
    public void panelSendsMoveAndStop() {
        MainActivity activity = OpenPtz();
        View up = activity.findViewById(R.id.buttonUp);

        // Pressing sends the move and releasing sends the stop, one command each.
        Touch(up, MotionEvent.ACTION_DOWN);
        assertTrue(WaitFor(() -> server.getPtzCommands().size() == 1));
        Touch(up, MotionEvent.ACTION_UP);
        assertTrue(WaitFor(() -> server.getPtzCommands().size() == 2));

        // A held button whose gesture is taken away stops the camera too.
        Touch(up, MotionEvent.ACTION_DOWN);
        Touch(up, MotionEvent.ACTION_CANCEL);
        assertTrue(WaitFor(() -> server.getPtzCommands().size() == 4));

        List<PTZPackage> sent = server.getPtzCommands();
        // A move carries 32 in Y before the speed popup is used, and no parameter.
        AssertCommand(sent.get(0), 0, 32, 0, PTZcameraFunction.joystickTurboMode);
        assertNull(sent.get(0).Param);
        AssertCommand(sent.get(1), 0, 0, 0, PTZcameraFunction.stop);
        AssertCommand(sent.get(3), 0, 0, 0, PTZcameraFunction.stop);
    }

    @Test
    public void numberedFunctionsSendTheNumberAndSpeedPopupSetsSpeed() {
        MainActivity activity = OpenPtz();
        activity.findViewById(R.id.buttonAdvance).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LinearLayoutAdvance).getVisibility());

        // The two arrays pair up by index, and button i sends number 10 + i. For example, i = 2 is
        // Autoscan, which sends autoscanMove with Param {12}.
        int[] buttons = {R.id.ButtonPreset, R.id.ButtonSetPreset, R.id.ButtonAutoscan, R.id.ButtonTour, R.id.ButtonPattern};
        PTZcameraFunction[] functions = {PTZcameraFunction.presetMove, PTZcameraFunction.presetSet,
                PTZcameraFunction.autoscanMove, PTZcameraFunction.tourMove, PTZcameraFunction.patternMove};
        for (int i = 0; i < buttons.length; i++) {
            final int count = i + 1;
            PickNumber(activity, buttons[i], String.valueOf(10 + i));
            // Each confirmation adds exactly one command, so after button i the count is i + 1.
            assertTrue(WaitFor(() -> server.getPtzCommands().size() == count));
            PTZPackage p = server.getPtzCommands().get(i);
            AssertCommand(p, 0, 0, 0, functions[i]);
            assertArrayEquals(new int[]{10 + i}, p.Param);
        }

        // An empty number sends nothing: the next command to arrive is the move below.
        PickNumber(activity, R.id.ButtonPreset, "");

        // The speed popup's seek bar sets the value that moves carry from then on.
        activity.findViewById(R.id.ButtonPTZSpeed).performClick();
        Dialog speed = LatestDialog();
        ((SeekBar) speed.findViewById(R.id.seekBarPtz)).setProgress(50);
        speed.findViewById(R.id.buttonPresetConfirm).performClick();
        assertFalse(speed.isShowing());

        Touch(activity.findViewById(R.id.buttonUp), MotionEvent.ACTION_DOWN);
        // The count is waited for and then must be exactly 6: five numbered functions and this
        // move. A command from the empty number would make it 7.
        assertTrue(WaitFor(() -> server.getPtzCommands().size() >= 6));
        assertEquals(6, server.getPtzCommands().size());
        // After the seek bar is set to 50, the move carries 50 in Y.
        AssertCommand(server.getPtzCommands().get(5), 0, 50, 0, PTZcameraFunction.joystickTurboMode);
    }

    /** The PTZ camera fullscreen from the Live grid, with the PTZ panel opened from the menu. */
    private MainActivity OpenPtz() {
        MainActivity activity = StartConnected().get();
        ExpandableListView drawer = activity.findViewById(R.id.list_slidermenu);
        // Drawer group 1, child 0 opens the Live grid.
        drawer.expandGroup(1);
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        assertTrue(WaitFor(() -> activity.getVisibleFragment() instanceof LiveFragment));
        GridView grid = activity.findViewById(R.id.gridView1);
        // The grid shows three cameras; position 1 is the PTZ camera.
        assertTrue(WaitFor(() -> grid.getChildCount() == 3));
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertTrue(WaitFor(() -> CameraView.InstanceFullscreen != null
                && CameraView.InstanceFullscreen.getCamera() == Stream(NmsServerStandIn.CAM_PTZ)));

        // Choosing this item turns the PTZ panel on.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_ptz_off));
        assertTrue(activity.isPtzMode());
        assertEquals(View.VISIBLE, activity.ptz.getVisibility());
        return activity;
    }

    /** Clicks a numbered function and confirms the number popup with the given text. */
    private static void PickNumber(MainActivity activity, int button, String number) {
        activity.findViewById(button).performClick();
        Dialog dialog = LatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextPtzValue)).setText(number);
        dialog.findViewById(R.id.buttonPresetConfirm).performClick();
        // Confirming closes the popup whether or not the number is empty.
        assertFalse(dialog.isShowing());
    }

    private static void AssertCommand(PTZPackage p, int x, int y, int z, PTZcameraFunction function) {
        assertEquals(NmsServerStandIn.CAM_PTZ, p.Path);
        assertEquals(x, p.X);
        assertEquals(y, p.Y);
        assertEquals(z, p.Z);
        assertEquals(PTZfunctionMain.cameraDirectControl, p.FunctionMain);
        assertEquals(function, p.Function);
    }

    private static void Touch(View view, int action) {
        // Down time and event time are the same, and the point is (1,1) inside the view. The event
        // is recycled after it is dispatched.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 1, 1, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
