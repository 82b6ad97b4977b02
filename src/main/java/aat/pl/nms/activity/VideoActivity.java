/*
 * Full-screen view of one camera stream, opened with device URL and stream path extras that
 * onCreate resolves through Root.FindStream. The static Instance and FullscreenIntent let other
 * code query, close or open the screen, and the ShowFullscreen methods start nothing while
 * FullscreenIntent is set; finish and onDestroy clear both. Menu actions switch live or playback,
 * quality and PTZ, then invalidate the menu so onPrepareOptionsMenu recomputes visibility. The
 * action bar hides after a delay through an AsyncTask.
 */
package aat.pl.nms.activity;

import aat.pl.nms.Controls.CameraView;
import aat.pl.nms.Controls.PlayerView;
import aat.pl.nms.Controls.Ptz;
import aat.pl.nms.Device.NmsStream;
import aat.pl.nms.Device.PlaybackStream;
import aat.pl.nms.R;
import aat.pl.nms.Root;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.TimerTask;

public class VideoActivity extends Activity {

    /**
     * Set when one of the static launchers starts this activity and cleared by finish or
     * onDestroy; while it is non-null further launch requests are ignored.
     */
    static Intent FullscreenIntent;
    /**
     * Set in onCreate; the static helpers do nothing while it is null.
     */
    public static VideoActivity Instance;
    HideActionBarAsyncTask taskHideActionBar;
    CameraView cameraView;
    PlayerView playerView;
    TextView labelName;
    NmsStream stream;
    public Ptz ptz;
    private boolean ShowPtz;
    /**
     * Starts true so that the HidePlayer call in onCreate takes its branch and slides the player
     * away.
     */
    boolean playerShow = true;
    /**
     * True while PtzMode has shown the PTZ panel; onPrepareOptionsMenu shows item_ptz_on when true
     * and item_ptz_off when false.
     */
    private boolean IsPtz = false;
    /**
     * Follows the panel's animated state so ShowPtz and HidePtz never repeat an animation.
     */
    private boolean ptzShow = false;


    /**
     * True only when c is the very view object of the open instance, compared by reference.
     */
    public static boolean IsInFullscreen(CameraView c)
    {
        if (Instance != null && Instance.cameraView == c) {
            return true;
        }
        return false;
    }

    public static void CloseFullscreen() {
        if (Instance!=null) {
            Instance.finish();
        }
    }
    /**
     * true shows the bar and schedules a hide after 5000 ms; false hides it at once by passing
     * delay 0.
     */
    public static void ShowActionBar(boolean b) {
        if (Instance==null) return;
        if (b) {
            Instance.ShowActionBar();
            Instance.HideActionBar(5000);
        }
        else {
            Instance.HideActionBar(0);
        }
    }

    /**
     * Nothing starts when the view has no stream, and FullscreenIntent then stays null so a later
     * call can try again.
     */
    public static void ShowFullscreen(CameraView cam ,Context context)
    {
        if (FullscreenIntent==null) {
            Intent i = new Intent(context, VideoActivity.class);
            NmsStream s = cam.getCamera();
            if (s != null) {
                FullscreenIntent = i;
                i.putExtra("devAddress", s.getDevice().getURL());
                i.putExtra("streamPath", s.getPath());
                context.startActivity(i);
            }
        }
    }

    public static void ShowFullscreen(NmsStream s,Context context)
    {
        if (FullscreenIntent==null) {
            Intent i = new Intent(context, VideoActivity.class);

            if (s != null) {
                FullscreenIntent = i;
                i.putExtra("devAddress", s.getDevice().getURL());
                i.putExtra("streamPath", s.getPath());
                context.startActivity(i);
            }
        }
    }

    /**
     * The Date travels as a Serializable extra, and the playback value play makes onCreate call
     * Playback with it.
     */
    public static void ShowFullscreenWithPlayback(NmsStream s,Context context, Date time)
    {
        if (FullscreenIntent==null) {
            Intent i = new Intent(context, VideoActivity.class);

            if (s != null) {
                FullscreenIntent = i;
                i.putExtra("devAddress", s.getDevice().getURL());
                i.putExtra("streamPath", s.getPath());
                i.putExtra("playback","play");
                i.putExtra("time", time);
                context.startActivity(i);
            }
        }
    }

    /**
     * Slides the player back to offset 0, hides the PTZ panel, clears IsPtz and refreshes the
     * menu; nothing happens when the player is already shown.
     */
    void ShowPlayer()
    {if (playerShow==false) {
        playerShow = true;

            playerView.setVisibility(View.VISIBLE);

            playerView.animate().translationY(0).withEndAction(new Runnable() {
                @Override
                public void run() {
                    playerView.setVisibility(View.VISIBLE);
                    playerShow = true;
                }
            });
            HidePtz();
            IsPtz = false;
            invalidateOptionsMenu();
        }
    }

    void HidePlayer()
    {
        // The player is destroyed on every call, even when already hidden. translationYBy adds 500
        // pixels to the current offset, which ShowPlayer later resets to 0.
        playerView.Destroy();
        if (playerShow==true) {
            playerShow = false;
            playerView.animate().translationYBy(500).withEndAction(new Runnable() {
                @Override
                public void run() {
                    playerView.setVisibility(View.INVISIBLE);
                    playerShow = false;
                }
            });
        }
    }

    void ShowPtz()
    {
        // Nothing happens for streams without PTZ.
        if (stream.isEnabledPtz()&& !ptzShow)
        {
            ptzShow =  true;
            ptz.setVisibility(View.VISIBLE);
            ptz.animate().translationY(0);
        }
    }
    void HidePtz()
    {
        if (stream.isEnabledPtz()&& ptzShow)
        {
            ptzShow = false;
            // The advanced options are hidden first; the slide-out starts from their callback, and
            // the panel becomes invisible only when that slide ends.
            ptz.HideAdvanceOption(new Runnable() {
                @Override
                public void run() {
                    ptz.animate().translationYBy(500).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            ptz.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_video);
        labelName = (TextView) findViewById(R.id.textViewCameraName);
        cameraView = (CameraView)findViewById(R.id.cameraView);
        playerView = (PlayerView)findViewById(R.id.playerView1);
        cameraView.HideOutlineFrame();
        // Runs before the stream is known; since playerShow starts true, the player begins its
        // slide off screen.
        HidePlayer();
        Instance = this;
        Intent i = getIntent();
        String devAddr = (String)i.getSerializableExtra("devAddress");
        String path = (String)i.getSerializableExtra("streamPath");
        // When no stream matches the extras, the title and camera stay unset and Ptz.Ns receives
        // null.
        stream = Root.FindStream(devAddr, path);
        if (stream!=null) {
            getActionBar().setTitle(String.format("%s @ %s", stream.getName(), stream.getDevice().toString()));
            cameraView.setCamera(stream);
        }
        // The bar stays visible for 4000 ms after opening.
        HideActionBar(4000);
        ptz = (Ptz)findViewById(R.id.ptz1);
        Ptz.Ns = stream;
        IsPtz = false;
        ptz.setVisibility(View.INVISIBLE);

        // Only the value play starts playback, at the time extra.
        String play = (String)i.getSerializableExtra("playback");
        if (play!=null) {
            if (play.equals("play")) {
                Date time = (Date)i.getSerializableExtra("time");
                Playback(time );
            }
        }
    }

    /**
     * Clearing the statics lets the next static launcher call start the activity again.
     */
    @Override
    public void finish() {
        Instance = null;
        FullscreenIntent = null;
        if (cameraView!=null) {
            cameraView.setStopped(true);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Destroyed without finish, for example by the system, the statics are cleared as finish
        // does; a new instance after a configuration change keeps them.
        if (Instance == this && !isChangingConfigurations()) {
            Instance = null;
            FullscreenIntent = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.video, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Each press undoes one state: zoom first, then playback, and only then does the default
        // handling close the activity.
        NmsStream s = cameraView.getCamera();
        if (s!= null) {
            if (cameraView.isZoomMode()) {
                cameraView.DisableZoomAnimated();
                return;
            }

            if (s instanceof PlaybackStream) {
                PlaybackMode(false);
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Any pending hide is cancelled so only the latest delay counts, e.g. two ShowActionBar(true)
     * calls one second apart hide the bar 5000 ms after the second. A delay of 0 or less hides
     * immediately.
     */
    public void HideActionBar(int delay) {
        if (taskHideActionBar!= null) taskHideActionBar.cancel(true);
        if (delay>0) {
            taskHideActionBar = new HideActionBarAsyncTask();
            taskHideActionBar.execute(delay);

        }
        else {
            getActionBar().hide();
        }
    }


    public void ShowActionBar() {
        // Menu items depend on the current mode, so they are recomputed whenever the bar shows.
        invalidateOptionsMenu();
        getActionBar().show();

    }

    @Override
    protected void onPause() {
        super.onPause();
        Root.setAppplicationVisible(false);
        if (cameraView!=null) {
            cameraView.setStopped(true);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        NmsStream s = cameraView.getCamera();
        if (s!=null) {
            // Live and playback items are exclusive by the view's mode, and playback also needs
            // hasRecords. For dual streams the visible quality item switches to the other setting,
            // e.g. with VideoHighQuality false item_quality_bad shows and selects high quality.
            menu.findItem(R.id.item_live).setVisible(cameraView.IsPlaybackMode());
            menu.findItem(R.id.item_playback).setVisible(!cameraView.IsPlaybackMode()&&s.hasRecords());
            menu.findItem(R.id.item_ptz_on).setVisible(IsPtz&&s.isEnabledPtz());
            menu.findItem(R.id.item_ptz_off).setVisible((! IsPtz)&&s.isEnabledPtz());
            if (s!=null && s.isDualStream()) {
                menu.findItem(R.id.item_quality_bad).setVisible(!Root.Settings.VideoHighQuality);
                menu.findItem(R.id.item_quality_good).setVisible(Root.Settings.VideoHighQuality);
            }
            else {
                menu.findItem(R.id.item_quality_bad).setVisible(false);
                menu.findItem(R.id.item_quality_good).setVisible(false);
            }
        }
        else {
            // Without a stream every mode item is hidden.
            menu.findItem(R.id.item_live).setVisible(false);
            menu.findItem(R.id.item_playback).setVisible(false);
            menu.findItem(R.id.item_ptz_on).setVisible(false);
            menu.findItem(R.id.item_ptz_off).setVisible(false);
            menu.findItem(R.id.item_quality_bad).setVisible(false);
            menu.findItem(R.id.item_quality_good).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_live:
                PlaybackMode(false);
                return true;
            case R.id.item_playback:
                PlaybackMode(true);
                return true;
            case R.id.item_quality_good:
                ChangeVideoQuality(false);
                return true;
            case R.id.item_quality_bad:
                ChangeVideoQuality(true);
                return true;
            case R.id.item_ptz_on:
                PtzMode(true);
                return true;
            case R.id.item_ptz_off:
                PtzMode(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    void ChangeVideoQuality(boolean highQuality) {
        // The setting is written first so that setCamera, called with the unchanged stream, runs
        // with the new value.
        Root.Settings.VideoHighQuality = highQuality;
        cameraView.setCamera(cameraView.getCamera());
        invalidateOptionsMenu();
    }

    private void PtzMode(boolean onOff) {
        // PTZ changes only in live mode and only on PTZ-capable streams; otherwise a toast
        // explains why. onOff true hides the panel and false shows it.
        if (!cameraView.IsPlaybackMode())
        {    if (stream.isEnabledPtz()) {
                if (onOff) {
                    HidePtz();
                    IsPtz = false;
                }
                else {
                    ShowPtz();
                    IsPtz = true;
                }
            }
        else
        {
            Toast.makeText(this, R.string.ptz_is_not_avaible_for_this_device, Toast.LENGTH_LONG).show();
        }
        }
        else
        {
            Toast.makeText(this, R.string.please_turn_off_playback_first, Toast.LENGTH_LONG).show();
        }
        // Runs on every path, including the toast cases.
        invalidateOptionsMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Root.setAppplicationVisible(true);
        if (cameraView!=null) {
            cameraView.setStopped(false);
        }
    }

    void PlaybackMode(boolean playback)
    {
        // getCamera is read after setPlaybackMode, and the player is attached and shown only when
        // the result is a PlaybackStream.
        cameraView.setPlaybackMode(playback);
        if (playback) {
            NmsStream s = cameraView.getCamera();
            if (s instanceof  PlaybackStream) {
                playerView.setCamera((PlaybackStream) s);
                ShowPlayer();
            }

        }
        else {
            // Leaving playback destroys the player and slides it away.
            HidePlayer();
        }
        invalidateOptionsMenu();
    }

    public void Playback(Date time) {
        // Play(time) is called only when entering playback left a PlaybackStream in the camera
        // view.
        PlaybackMode(true);
        NmsStream s = cameraView.getCamera();
        if (s instanceof  PlaybackStream) {
            playerView.Play(time);
        }
    }

    public boolean isPlaybackMode() {
        // Decided by the stream's type, not by cameraView.IsPlaybackMode.
        NmsStream cam = cameraView.getCamera();
        if (cam instanceof PlaybackStream) {
            return true;
        }
        return false;
    }


    /**
     * Hides the bar through the static helper, printing any exception instead of letting it end
     * the timer thread.
     */
    class HideActionBarTask extends TimerTask {

        @Override
        public void run() {
            try {
                VideoActivity.ShowActionBar(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Sleeps the requested milliseconds off the UI thread, then hides the bar in onPostExecute on
     * the UI thread. A cancel from HideActionBar interrupts the sleep, and a cancelled task never
     * reaches onPostExecute, so the old hide is dropped.
     */
    class HideActionBarAsyncTask extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                Thread.sleep(params[0]);
                return true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // An interrupted sleep returns false and leaves the bar visible.
            if (result) {
                getActionBar().hide();
            }
            super.onPostExecute(result);
        }
    }
}
