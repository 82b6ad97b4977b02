/*
 * Drives the fullscreen recording camera's player against the connected server and checks the
 * frames that CameraView receives. OpenPlayer shows CAM_REC fullscreen and switches to playback;
 * each test then presses the player's buttons or works its pickers. The first test chooses a day
 * and time on the Date_Picker and Time_Picker dialogs, then checks where the frames start and how
 * the date label follows. The second plays backward from the present, pauses, plays forward and
 * goes back to live. stopPlayer destroys the player after every test.
 */
package aat.pl.nms.Controls;

import aat.pl.nms.AppTestBase;
import aat.pl.nms.Commands.DataPackage;
import aat.pl.nms.MainActivity;
import aat.pl.nms.R;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.host.Launcher;
import standin.nms.NmsServerStandIn;
import standin.nms.StandInData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playback of the recording camera shown fullscreen, through the player and its pickers. */
public class PlaybackTest extends AppTestBase {

    @Test
    public void playsFromTheDayAndTimeChosenOnThePickers() throws Exception {
        MainActivity activity = StartConnected().get();
        CameraView cv = OpenPlayer(activity);
        PlayerView player = activity.findViewById(R.id.playerView1);

        // Yesterday's even hours are recorded whole; the picker opens on the current month.
        Calendar day = Calendar.getInstance();
        // Going one day back from the 1st lands in the previous month, which is the only case
        // where the picker needs the "<" step below.
        day.add(Calendar.DATE, -1);
        player.findViewById(R.id.buttonCalendar).performClick();
        View dates = Picker(activity, "Date_Picker");
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH))
            FindByText(dates, "<").performClick();
        // Day cells are found by a tag equal to their day of the month, and their marking appears
        // later, so WaitFor polls for it.
        assertTrue("record days marked", WaitFor(() -> dates.findViewWithTag(day.get(Calendar.DATE)).isActivated()));
        // Each clone keeps yesterday's time of day, so today's cell is tested at a moment just
        // before now and counts as recorded. A day is marked only when it is not before
        // StandInData.midnight(-(RECORD_DAYS - 1)) and not after now.
        for (int d = 1; d <= day.getActualMaximum(Calendar.DATE); d++) {
            Calendar c = (Calendar) day.clone();
            c.set(Calendar.DATE, d);
            boolean recorded = !c.getTime().before(StandInData.midnight(-(StandInData.RECORD_DAYS - 1))) && !c.getTime().after(new Date());
            assertEquals("day " + d, recorded, dates.findViewWithTag(d).isActivated());
        }
        // Choosing the day is what brings up the Time_Picker that is fetched next.
        dates.findViewWithTag(day.get(Calendar.DATE)).performClick();

        // Hour 10 of the shown half of the day (10 or 22) is recorded, 11 is not; then :20:00 is picked.
        View times = Picker(activity, "Time_Picker");
        assertTrue("record hours marked", WaitFor(() -> times.findViewWithTag(10).isActivated()));
        assertFalse(times.findViewWithTag(11).isActivated());
        // The same tags are reused at each stage. Once the hour is picked, tag 30 is a minute
        // cell, and the next two clicks choose minute 20 and then second 0.
        times.findViewWithTag(10).performClick();
        assertEquals("alarm minute marked", 0xFFEF5350, ((ColorDrawable) times.findViewWithTag(30).getBackground()).getColor());
        times.findViewWithTag(20).performClick();
        times.findViewWithTag(0).performClick();
        FindByText(times, "OK").performClick();
        // The test cannot tell which half of the day the picker showed, so the hour is read back
        // from the player. With 22 chosen, day becomes yesterday 22:20:00.000, and 22 % 12 gives
        // 10.
        day.set(Calendar.HOUR_OF_DAY, player.mCalendar.get(Calendar.HOUR_OF_DAY));
        day.set(Calendar.MINUTE, 20);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        assertEquals(10, day.get(Calendar.HOUR_OF_DAY) % 12);
        long chosen = day.getTimeInMillis();

        assertTrue("frames from the chosen time", WaitFor(() -> cv.currentFrame != null && cv.currentBitmap != null));
        long first = cv.currentFrame.TimeStamp.getTime();
        // The first frame must fall in the 10 s window that starts at the chosen second, never
        // before it.
        assertTrue(first >= chosen && first < chosen + 10000);
        // Waiting for a stamp at least 2 s past the first one proves that playback moves forward.
        assertTrue("frames advance", WaitFor(() -> cv.currentFrame.TimeStamp.getTime() >= first + 2000));

        TextView label = player.findViewById(R.id.textViewDate);
        // This pattern matches the label's date and time, which sit on two lines.
        SimpleDateFormat shown = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");
        assertTrue("date label follows", WaitFor(() -> {
            try {
                long t = shown.parse(label.getText().toString()).getTime();
                // Frames have already advanced 2 s, so the label must show at least chosen + 2 s
                // and stay within the same minute.
                return t >= chosen + 2000 && t < chosen + 60000;
            } catch (Exception e) {
                return false;
            }
        }));

        // Paused, then backward: from the player's time back, none of the frames buffered ahead.
        player.findViewById(R.id.buttonPause).performClick();
        // Lets 300 ms pass so the pause takes hold before the player's time is read.
        Launcher.Run(300, () -> false);
        long at = player.getCurrentTime();
        List<Long> back = FramesAfterPress(cv, player.findViewById(R.id.buttonPlayB));
        assertFalse(back.isEmpty());
        // Frames buffered ahead while playing forward would sit well after the paused time; 100 ms
        // allows for one frame of slack.
        for (long t : back)
            assertTrue("frame " + (t - at) + " ms after the player's time", t <= at + 100);
    }

    @Test
    public void playsBackwardPausesAndGoesLive() {
        MainActivity activity = StartConnected().get();
        CameraView cv = OpenPlayer(activity);
        PlayerView player = activity.findViewById(R.id.playerView1);

        // Backward from the player's clock (the present): the latest records, going back.
        long pressed = System.currentTimeMillis();
        player.findViewById(R.id.buttonPlayB).performClick();
        assertTrue("frames arrive", WaitFor(() -> cv.currentFrame != null));
        long first = cv.currentFrame.TimeStamp.getTime();
        assertTrue(first <= pressed);
        assertTrue("frames go back", WaitFor(() -> cv.currentFrame.TimeStamp.getTime() <= first - 2000));

        player.findViewById(R.id.buttonPause).performClick();
        Launcher.Run(300, () -> false);
        Object paused = cv.currentFrame;
        Launcher.Run(1000, () -> false);
        // Same object reference means no new frame was shown during the extra second.
        assertSame("no frames while paused", paused, cv.currentFrame);

        // Forward from there shows none of the frames buffered going back.
        long at = player.getCurrentTime();
        for (long t : FramesAfterPress(cv, player.findViewById(R.id.buttonPlayF)))
            assertTrue("frame " + (at - t) + " ms before the player's time", t >= at - 100);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_live));
        // While the player slides away it holds no camera; its calendar still opens.
        assertNull(player.getCamera());
        player.findViewById(R.id.buttonCalendar).performClick();
        Picker(activity, "Date_Picker");
        // Hiding is animated, so its end is polled for rather than checked at once.
        assertTrue("player hidden", WaitFor(() -> player.getVisibility() == View.INVISIBLE));
        assertFalse(cv.IsPlaybackMode());
        // After going live, the fullscreen view shows the live CAM_REC stream object itself again.
        assertSame(Stream(NmsServerStandIn.CAM_REC), cv.getCamera());
        assertFalse(activity.isPlaybackMode());
    }

    @After
    public void stopPlayer() {
        // Tests that fail before the activity exists leave Instance null, so there is no player to
        // destroy.
        if (MainActivity.Instance != null)
            ((PlayerView) MainActivity.Instance.findViewById(R.id.playerView1)).Destroy();
    }

    /** Opens the recording camera fullscreen, as a tap in a grid does, and chooses Playback. */
    private CameraView OpenPlayer(MainActivity activity) {
        activity.ShowFullscreen(Stream(NmsServerStandIn.CAM_REC));
        assertTrue(WaitFor(() -> CameraView.InstanceFullscreen != null
                && CameraView.InstanceFullscreen.getCamera() == Stream(NmsServerStandIn.CAM_REC)));
        CameraView cv = CameraView.InstanceFullscreen;
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_playback));
        PlayerView player = activity.findViewById(R.id.playerView1);
        // The player becomes visible and the activity enters playback mode asynchronously, so both
        // are polled together.
        assertTrue("player shown", WaitFor(() -> player.getVisibility() == View.VISIBLE && activity.isPlaybackMode()));
        assertTrue(cv.IsPlaybackMode());
        // The player and the fullscreen view must share one camera object, not two equal ones.
        assertSame(cv.getCamera(), player.getCamera());
        return cv;
    }

    /** Presses the button and returns the time stamps of the frames shown in the 1.5 s after. */
    private static List<Long> FramesAfterPress(CameraView cv, View button) {
        // The frame showing before the press is left out, so a stale frame does not count as a
        // result of the press.
        Object before = cv.currentFrame;
        List<Long> times = new ArrayList<>();
        button.performClick();
        Launcher.Run(1500, () -> {
            DataPackage frame = cv.currentFrame;
            // A stamp is added only when a new frame differs from the last recorded stamp;
            // repeated samples of one frame add it once.
            if (frame != before && (times.isEmpty() || times.get(times.size() - 1) != frame.TimeStamp.getTime()))
                times.add(frame.TimeStamp.getTime());
            return false;
        });
        return times;
    }

    /** The content of the picker dialog shown under tag. */
    private static View Picker(MainActivity activity, String tag) {
        // Draining the main looper commits the pending dialog-fragment transaction before it is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog.getView();
    }
}
