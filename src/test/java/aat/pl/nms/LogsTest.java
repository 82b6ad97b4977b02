/*
 * Tests both log screens against the server. The current-log test keeps only High and Low events
 * and lets events arrive quickly. It checks the order and rows of the list, then that tapping the
 * Hall entry plays that camera back from the entry's time. The history test sets the filter:
 * cameras, priorities, and a time range through PickTime. It downloads, checks that the rows are
 * sorted, filtered and drawn, then goes to playback and back and checks the camera choice is kept.
 * The third test downloads after the server stops and expects a toast and an empty list.
 */
package aat.pl.nms;

import aat.pl.nms.Commands.Logs.NMSLog;
import aat.pl.nms.Commands.Logs.Priority;
import aat.pl.nms.Commands.Logs.TransportLog;
import aat.pl.nms.Controls.CameraView;
import aat.pl.nms.Device.ECameraState;
import aat.pl.nms.Device.PlaybackStream;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.host.Launcher;
import standin.nms.NmsServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Current logs pushed by the server, and the log history with its filter. */
public class LogsTest extends AppTestBase {

    @Test
    public void eventsArriveNewestFirstWithoutSwitchedOffPriorityAndOfferPlayback() throws Exception {
        // The stand-in's events take turns: High on Entrance, Medium on Yard PTZ, Low on Hall.
        Root.Settings.CurrentLogPriorityMed = false;
        // Medium is switched off before the activity starts, so the list never receives the Yard
        // PTZ events.
        Root.Settings.CurrentLogCount = 4;
        // An hour's interval keeps events from arriving while the screen is being reached.
        server.setEventIntervalMs(3600 * 1000);
        MainActivity activity = StartConnected().get();
        List<TransportLog> logs = MainActivity.currentLogList;
        // Drawer entry 2 opens the current log list.
        ClickItem(activity.findViewById(R.id.list_slidermenu), 2, -1);
        assertTrue(WaitFor(() -> activity.findViewById(R.id.listViewLogs) != null));
        ListView list = activity.findViewById(R.id.listViewLogs);

        // Events come on the connection's thread: while the UI thread waits, what the list shows
        // stays as its ListView knows it.
        int shown = list.getCount();
        server.setEventIntervalMs(300);
        long end = System.currentTimeMillis() + 5000;
        // Plain sleeping runs no queued UI work, so the adapter keeps its old count; the loop
        // gives up after 5 s.
        while (logs.size() == shown && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertTrue(logs.size() > shown);
        assertEquals(shown, list.getAdapter().getCount());
        // While the list is shown, new events fill it and then replace every entry.
        assertTrue("events fill the list", WaitFor(() -> logs.size() == 3));
        // The ids grow with each event. If the oldest kept entry, at index 2, has an id above the
        // first id seen at index 0, all three entries have been replaced. Example: first 5, then
        // 6, 7 and 8 are kept.
        int firstShown = logs.get(0).Log.Id;
        assertTrue("new events replace the list", WaitFor(() -> logs.get(2).Log.Id > firstShown));
        // Events are slowed again so the list can settle before the rows are compared.
        server.setEventIntervalMs(3600 * 1000);
        Launcher.Run(300, () -> false);
        assertTrue("rows show the kept events", WaitFor(() -> RowsShow(list, logs)));
        assertEquals(3, list.getAdapter().getCount());

        // This ends as the index of the last Low entry, which belongs to the Hall camera.
        int hall = -1;
        for (int i = 0; i < logs.size(); i++) {
            TransportLog log = logs.get(i);
            View row = list.getChildAt(i);
            assertNotEquals(Priority.Medium, log.Log.Priority);
            // Newest first means strictly falling ids and dates that never rise.
            if (i > 0)
                assertTrue("newest first", logs.get(i - 1).Log.Id > log.Log.Id
                        && !logs.get(i - 1).Log.Date.before(log.Log.Date));
            // With Medium gone, priority alone tells the camera: High for Entrance, Low for Hall.
            boolean high = log.Log.Priority == Priority.High;
            String camera = high ? NmsServerStandIn.CAM_DUAL_MAIN_NAME : NmsServerStandIn.CAM_REC_NAME;
            assertEquals("Motion detection", Text(row, R.id.textViewLogDescripiton));
            assertEquals(NmsServerStandIn.SERVER_NAME + ":" + camera, Text(row, R.id.textViewLogDevice));
            // The row background is checked by the drawable resource it was created from.
            assertEquals(high ? R.drawable.log_item_high : R.drawable.log_item_low,
                    shadowOf(row.findViewById(R.id.log_item_layout).getBackground()).getCreatedFromResId());
            if (!high)
                hall = i;
        }

        // Tapping the Hall entry offers Live or Playback; Playback plays the camera from its time.
        assertTrue(hall >= 0);
        Date time = logs.get(hall).Log.Date;
        // Tapping a row opens a context dialog; its Live button is only checked for, and Playback
        // is pressed.
        list.performItemClick(list.getChildAt(hall), hall, 0);
        Dialog menu = LatestDialog();
        assertTrue(menu.isShowing());
        assertNotNull(menu.findViewById(R.id.ButtonLogContextLive));
        ((Button) menu.findViewById(R.id.ButtonLogContextPlayback)).performClick();
        assertFalse(menu.isShowing());
        assertTrue("fullscreen plays back", WaitFor(() -> CameraView.InstanceFullscreen != null
                && CameraView.InstanceFullscreen.getCamera() instanceof PlaybackStream
                && CameraView.InstanceFullscreen.getCamera().getState() == ECameraState.Playback));
        PlaybackStream playback = (PlaybackStream) CameraView.InstanceFullscreen.getCamera();
        assertSame(Stream(NmsServerStandIn.CAM_REC), playback.getLiveStream());
        // The gap between the playback position and the entry's time must be between 0 and 10 s.
        long from = playback.getCurrentTime() - time.getTime();
        assertTrue("plays from the entry's time, " + from + " ms after it", from >= 0 && from < 10000);
    }

    @Test
    public void downloadFillsTheListSortedAndFiltered() {
        MainActivity activity = StartConnected().get();
        // Drawer entry 3, child 0 opens the log history with its filter.
        ClickItem(activity.findViewById(R.id.list_slidermenu), 3, 0);
        assertTrue(WaitFor(() -> activity.findViewById(R.id.listViewStreamCollection) != null
                && activity.findViewById(R.id.ButtonDownloadLogs) != null));

        // Cameras: all, none, then Entrance and Hall one by one.
        LinearLayout cameras = activity.findViewById(R.id.listViewStreamCollection);
        // The server has four cameras; this test checks all four, then none, then two.
        assertEquals(4, cameras.getChildCount());
        activity.findViewById(R.id.buttonLogFilterDeviceSelectAll).performClick();
        assertEquals(4, CheckedCameras(cameras).size());
        activity.findViewById(R.id.buttonLogFilterDeviceUnselectAll).performClick();
        assertEquals(0, CheckedCameras(cameras).size());
        CameraBox(cameras, NmsServerStandIn.CAM_DUAL_MAIN_NAME).performClick();
        CameraBox(cameras, NmsServerStandIn.CAM_REC_NAME).performClick();
        assertEquals(Arrays.asList(NmsServerStandIn.CAM_DUAL_MAIN_NAME, NmsServerStandIn.CAM_REC_NAME),
                CheckedCameras(cameras));

        // Priorities without Medium, application logs as well as device logs, from 3 h to 1 h ago.
        activity.findViewById(R.id.checkBoxLogMe).performClick();
        // Each click flips the box from its default state.
        activity.findViewById(R.id.checkBoxLogsAppLog).performClick();
        Calendar from = Calendar.getInstance();
        from.add(Calendar.HOUR_OF_DAY, -3);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.HOUR_OF_DAY, -1);
        // PickTime zeroes the seconds of from and to in place, so the range check below uses whole
        // minutes.
        PickTime(activity, R.id.ButtonLogsSetFrom, from);
        PickTime(activity, R.id.ButtonLogsSetTo, to);

        activity.findViewById(R.id.ButtonDownloadLogs).performClick();
        ProgressBar progress = activity.findViewById(R.id.progressBarLogs);
        // The progress bar shows at once on the click, before any row arrives.
        assertEquals(View.VISIBLE, progress.getVisibility());
        ListView list = activity.findViewById(R.id.listViewNmsLogs);
        // The adapter's own list is kept by reference and fills while polling, so the helpers copy
        // it before reading.
        List<NMSLog> rows = ((LogTabViewLogsFragment.LogAdapter) list.getAdapter()).LogList;
        assertTrue("the list fills, sorted and without Medium", WaitFor(() -> progress.getVisibility() == View.GONE
                && Shown(rows, "Motion detection") && Shown(rows, "Remote user connected")
                && Sorted(rows) && rows.stream().noneMatch(r -> r.PRIORITY_ID == Priority.Medium.getValue())));

        boolean high = false, low = false;
        // The loop iterates over a copy so that rows still arriving cannot disturb it.
        for (NMSLog row : new ArrayList<>(rows)) {
            assertTrue(row.CHANNELNAME, row.CHANNELNAME.equals(NmsServerStandIn.CAM_DUAL_MAIN_NAME)
                    || row.CHANNELNAME.equals(NmsServerStandIn.CAM_REC_NAME));
            // Both ends of the range are inclusive.
            assertTrue(!row.ADDED.before(from.getTime()) && !row.ADDED.after(to.getTime()));
            high |= row.PRIORITY_ID == Priority.High.getValue();
            low |= row.PRIORITY_ID == Priority.Low.getValue();
        }
        // Each priority that is left must actually occur in the rows.
        assertTrue(high && low);

        NMSLog first = rows.get(0);
        // A null convertView makes the adapter build a fresh row for position 0.
        View row = list.getAdapter().getView(0, null, list);
        // History rows show CONFIRMDATE and put ": " between server and camera, unlike the
        // current-log rows.
        assertEquals(first.CONFIRMDATE.toLocaleString(), Text(row, R.id.textViewLogDate));
        assertEquals(first.NOTE, Text(row, R.id.textViewLogDescripiton));
        assertEquals(NmsServerStandIn.SERVER_NAME + ": " + first.CHANNELNAME, Text(row, R.id.textViewLogDevice));
        assertEquals(first.PRIORITY_ID == Priority.High.getValue() ? R.drawable.log_item_high : R.drawable.log_item_low,
                shadowOf(row.findViewById(R.id.log_item_layout).getBackground()).getCreatedFromResId());

        // Playback from a Hall row, then Back: the screen comes back with the same cameras chosen.
        // The server's address is set again to equal text, as an edit does; the rows still match.
        Root.Devices.get(0).setAddress(new String(Root.Devices.get(0).getAddress()));
        int hall = 0;
        while (!rows.get(hall).CHANNELNAME.equals(NmsServerStandIn.CAM_REC_NAME))
            hall++;
        // The item is clicked by position only, with no row view.
        list.performItemClick(null, hall, 0);
        LatestDialog().findViewById(R.id.ButtonLogContextPlayback).performClick();
        assertTrue(WaitFor(() -> CameraView.InstanceFullscreen != null
                && CameraView.InstanceFullscreen.getCamera() instanceof PlaybackStream));
        activity.onBackPressed();
        assertTrue(WaitFor(() -> activity.findViewById(R.id.listViewStreamCollection) != null));
        LinearLayout camerasAgain = activity.findViewById(R.id.listViewStreamCollection);
        assertEquals(Arrays.asList(NmsServerStandIn.CAM_DUAL_MAIN_NAME, NmsServerStandIn.CAM_REC_NAME),
                CheckedCameras(camerasAgain));
        // The two chosen cameras are all that the shared filter holds after returning.
        assertEquals(2, LogScreenSlidesFragment.logFilter.DevID.size());
    }

    @Test
    public void downloadFromDisconnectedServerSaysSo() {
        MainActivity activity = StartConnected().get();
        ClickItem(activity.findViewById(R.id.list_slidermenu), 3, 0);
        assertTrue(WaitFor(() -> activity.findViewById(R.id.ButtonDownloadLogs) != null));
        // Stopping the server makes the device drop its connection; the next line waits for that.
        server.stop();
        assertTrue(WaitFor(() -> !Root.Devices.get(0).IsConnected()));

        activity.findViewById(R.id.ButtonDownloadLogs).performClick();
        assertEquals("Server is disconnected!", ShadowToast.getTextOfLatestToast());
        // The toast comes instead of a download, so the progress bar never shows and no rows
        // appear.
        assertEquals(View.GONE, ((ProgressBar) activity.findViewById(R.id.progressBarLogs)).getVisibility());
        assertEquals(0, ((ListView) activity.findViewById(R.id.listViewNmsLogs)).getAdapter().getCount());
    }

    /** Chooses the day, then the hour and minute of `time` with the pickers the button opens. */
    private static void PickTime(MainActivity activity, int button, Calendar time) {
        // The button opens a date dialog first; confirming it brings up the time dialog.
        activity.findViewById(button).performClick();
        DatePickerDialog date = (DatePickerDialog) LatestDialog();
        date.getDatePicker().updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time dialog appears after the date dialog closes, so it is polled for.
        assertTrue(WaitFor(() -> LatestDialog() instanceof TimePickerDialog && LatestDialog().isShowing()));
        TimePickerDialog clock = (TimePickerDialog) LatestDialog();
        clock.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pickers carry no seconds, so the caller's Calendar is truncated to match the button
        // text and the later range check.
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        assertEquals(time.getTime().toLocaleString(), ((Button) activity.findViewById(button)).getText().toString());
    }

    /**
     * Finds a camera's checkbox by the label in its row and fails the test when no row has that
     * name.
     */
    private static CheckBox CameraBox(LinearLayout cameras, String name) {
        for (int i = 0; i < cameras.getChildCount(); i++) {
            View row = cameras.getChildAt(i);
            if (Text(row, R.id.text_view_stream_log_filter_item).equals(name))
                return row.findViewById(R.id.checkBox_stream_log_filter_item);
        }
        throw new AssertionError("no camera " + name);
    }

    /**
     * Returns the checked cameras' names in display order.
     */
    private static List<String> CheckedCameras(LinearLayout cameras) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cameras.getChildCount(); i++) {
            View row = cameras.getChildAt(i);
            if (((CheckBox) row.findViewById(R.id.checkBox_stream_log_filter_item)).isChecked())
                names.add(Text(row, R.id.text_view_stream_log_filter_item));
        }
        return names;
    }

    /**
     * Copies the list first, because the rows may still be changing.
     */
    private static boolean Shown(List<NMSLog> rows, String note) {
        return new ArrayList<>(rows).stream().anyMatch(r -> note.equals(r.NOTE));
    }

    /**
     * Rows pass when ADDED never decreases; equal times are allowed. For example, times 1, 1, 2
     * pass, while 2, 1 fails.
     */
    private static boolean Sorted(List<NMSLog> rows) {
        List<NMSLog> copy = new ArrayList<>(rows);
        for (int i = 1; i < copy.size(); i++)
            if (copy.get(i - 1).ADDED.after(copy.get(i).ADDED))
                return false;
        return true;
    }

    /**
     * The row count must match first; then each row's date, in this format, and its device text
     * ending in ":" plus the channel must match the log at the same index.
     */
    private static boolean RowsShow(ListView list, List<TransportLog> logs) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy' 'HH:mm:ss", Locale.getDefault());
        if (list.getChildCount() != logs.size())
            return false;
        for (int i = 0; i < logs.size(); i++)
            if (!Text(list.getChildAt(i), R.id.textViewLogDate).equals(format.format(logs.get(i).Log.Date))
                    || !Text(list.getChildAt(i), R.id.textViewLogDevice).endsWith(":" + logs.get(i).Log.ChannelName))
                return false;
        return true;
    }

    private static String Text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
