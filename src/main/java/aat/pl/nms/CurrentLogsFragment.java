/*
 * Shows the shared MainActivity.currentLogList as a list of log entries and opens a live or
 * playback view of the camera an entry came from. A polling thread wakes every 200 ms and starts
 * an UpdateListAsyncTask. When MainActivity.logTimeStamp is later than CurrentStamp, that task
 * copies the shared list into the LogAdapter on the UI thread; it redraws the visible rows after
 * every pass. onPause and onDestroy clear threadRun to stop polling, onResume starts a fresh
 * thread, and replacing logPollThread ends any older one. Tapping a row matches its Ip to a device
 * in Root.Devices and its channel name to one of that device's streams, then shows a dialog whose
 * buttons call MainActivity.Instance.
 */
package aat.pl.nms;

import aat.pl.nms.Commands.Command;
import aat.pl.nms.Commands.Logs.Priority;
import aat.pl.nms.Commands.Logs.TransportLog;
import aat.pl.nms.Device.NmsStream;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CurrentLogsFragment extends Fragment {
    /**
     * Time the adapter last took its copy of the shared list; a later MainActivity.logTimeStamp
     * means the copy is out of date.
     */
    Calendar CurrentStamp;
    private Button buttonLive;

    private Button buttonPlay;

    private Dialog contextDialog;
    private Button button_live;
    List<Log> current_logs_list;

    Button buttonFrom;
    Button buttonTo;

    ListView LogsListView;

    int button_number = 0;
    DatePickerDialog datePickerDialog;

    String myDate;
    TimePickerDialog timePickerDialog;

    private LinearLayout myLogList;
    /**
     * These fields are volatile so the polling thread sees a replacement thread or a cleared flag,
     * written on the UI thread, at its next loop check.
     */
    private volatile Thread logPollThread;
    private volatile boolean threadRun;

    int mLastFirstVisibleItem;
    int mLastVisibleItemCount;
    public boolean scrollUp =false;
    private LogAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_current_logs, container, false);
        current_logs_list = new ArrayList<>();
        LogsListView = (ListView) rootView.findViewById(R.id.listViewLogs);
        // The adapter holds its own copy of the shared list, taken on the UI thread, so the
        // connection's thread never changes what the ListView shows; new entries appear on the
        // next refresh.
        CurrentStamp = Calendar.getInstance();
        adapter = new LogAdapter(this.getActivity(),new ArrayList<>(MainActivity.currentLogList), LogsListView);
        LogsListView.setAdapter(adapter);

        LogsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                try {
                    // The position indexes adapter.logs, the same copy the rows were built from,
                    // so the entry matches the tapped row even if the shared list has grown since.
                    TransportLog tl = adapter.logs.get(i);
                    NmsStream ns;
                    // Each matching stream on each device with a matching address opens a dialog.
                    // With no match nothing happens, and any exception during the search is
                    // dropped.
                    for (int k = 0; k < Root.Devices.size(); k++) {
                        if (Root.Devices.get(k).getAddress().equals(tl.Ip)) {
                            for (int j = 0; j < Root.Devices.get(k).Streams.size(); j++) {
                                if(Root.Devices.get(k).Streams.get(j).getName().equals(tl.Log.ChannelName)){
                                    ns =Root.Devices.get(k).Streams.get(j);
                                    LogsContextWindow(ns, rootView.getContext(),tl.Log.Date);
                                }
                            }
                        }
                    }
                }
                catch(Exception ex){
                }
            }
        });
        // The flag, and a newer thread taking logPollThread, are checked once per cycle, so a
        // loop ends within about 200 ms of either.
        threadRun = true;
        // Polls for new log entries every 200 ms while the fragment is active
        logPollThread = new Thread() {
            public void run() {
                try {
                    while(threadRun && logPollThread == this) {
                        try {
                            // The sleep comes before the task, so the first check happens 200 ms
                            // after start; an interrupt only ends the current sleep early.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // An AsyncTask instance can run only once, so each cycle creates a new
                        // one.
                        new UpdateListAsyncTask().execute();
                    } }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        logPollThread.start();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        threadRun=false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag stops polling within one cycle while the fragment is paused.
        threadRun=false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A Java Thread cannot be restarted, so a new one is created each time polling resumes;
        // an older one still sleeping then ends.
        threadRun=true;
        // onResume also follows onCreateView, so this thread replaces the one started there, which
        // then sees it is no longer logPollThread and ends.
        logPollThread = new Thread() {
            public void run() {
                try {
                    while(threadRun && logPollThread == this) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        new UpdateListAsyncTask().execute();
                    } }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        logPollThread.start();
    }

    /**
     * One refresh pass per poll cycle. The list is redrawn only when MainActivity.logTimeStamp is
     * later than the time the adapter last copied the list.
     */
    private class UpdateListAsyncTask extends AsyncTask<Command, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Command... commands) {
            try {
                if (CurrentStamp.before(MainActivity.logTimeStamp)){
                    // Views may only be touched on the UI thread, so the copy is taken and the
                    // list told there.
                    publishProgress();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // The stamp moves with the copy, so an event added after it is shown on a later pass.
            CurrentStamp=Calendar.getInstance();
            adapter.logs = new ArrayList<>(MainActivity.currentLogList);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the UI thread after every pass, copied or not, so the visible rows are
            // rebuilt through getView about every 200 ms. A failed pass leaves them as they were.
            if (success) {
                LogsListView.invalidateViews();
                return;
            } else {
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds a title-less dialog from logs_context_menu that a tap outside does not dismiss. Live
     * opens the stream fullscreen and Playback opens it at the entry's time; each button then
     * closes the dialog. A failure while building it is printed.
     */
    private void LogsContextWindow(final NmsStream stream, final Context c, final Date logDate) {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.logs_context_menu, (ViewGroup) getActivity().findViewById(R.id.logs_context_menu));

            contextDialog = new Dialog(layout.getContext());
            contextDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            contextDialog.setContentView(layout);

            contextDialog.setCanceledOnTouchOutside(false);
            contextDialog.show();
            contextDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            buttonLive = (Button) layout.findViewById(R.id.ButtonLogContextLive);
            buttonLive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.Instance.ShowFullscreen(stream);
                    contextDialog.dismiss();
                }
            });
            buttonPlay = (Button) layout.findViewById(R.id.ButtonLogContextPlayback);
            buttonPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.Instance.ShowFullscreenWithPlayback(stream,logDate);
                    contextDialog.dismiss();
                }
            });
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Rows are read straight from logs. getItem returns null and getItemId returns 0, so callers
     * such as the click handler index logs themselves.
     */
    public class LogAdapter extends BaseAdapter {

        private Thread animationResetThread;
        private Context ctx;
        protected int lastIndex;
        public int mySelectedItem = 0;
        /**
         * This flag is true for about 200 ms after each notifyDataSetChanged, and rows built in
         * that window slide in.
         */
        boolean animateRows = false;
        public ListView lv;
        protected List<TransportLog> logs ;


        public LogAdapter(Context ctx, List<TransportLog> logs ,ListView lv) {

            this.lv = lv;
            this.ctx = ctx;
            this.logs = logs;
        }

        @Override
        public int getCount() {
            return logs.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }


        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // The flag is raised after super returns but before the ListView lays out again, so
            // the rows rebuilt for this change see it set.
            animateRows = true;
            try{
                // Turns the item animation off again after 200 ms
                animationResetThread = new Thread() {
                    public void run() {
                        try {
                            try {
                                sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            animateRows = false;
                        } catch (Exception e) {
                        }
                    }
                };
                animationResetThread.start();

            }
            catch (Exception ex){}
        }

        private int lastPosition = -1;
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; convertView is not used.
            View view = inflater.inflate(R.layout.log_item, parent, false);

            if (animateRows) {
                TranslateAnimation anim = null;
                // Both branches build the same animation: the row starts one parent height above
                // its place and moves down to it over 180 ms.
                if (position >= lastPosition) {
                    anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                            TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                            TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
                            TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
                }

                else {
                    anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                            TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                            TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
                            TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);

                }
                anim.setDuration(180);
                view.startAnimation(anim);
            }
            lastPosition = position;

            TextView textViewDate = (TextView) view.findViewById(R.id.textViewLogDate);

            // Shows day/month/year and 24-hour time with seconds, in the device's default locale.
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy' 'HH:mm:ss", Locale.getDefault());
            textViewDate.setText(format.format(logs.get(position).Log.Date));

            TextView textViewDescription = (TextView) view.findViewById(R.id.textViewLogDescripiton);
            textViewDescription.setText(logs.get(position).Log.Name);

            TextView textViewDevice = (TextView) view.findViewById(R.id.textViewLogDevice);

            // The device text is the name of the first device whose address equals the entry's Ip;
            // with no match, the layout's own text stays.
            for (int i = 0; i < Root.Devices.size(); i++) {
                if (Root.Devices.get(i).getAddress().equals(logs.get(position).Ip)) {
                    textViewDevice.setText( Root.Devices.get(i).getName());
                    break;

                }
            }
            // The channel is appended after a colon: a device Gate with channel Cam1 shows as
            // Gate:Cam1. An entry without a channel shows only the device.
            if(logs.get(position).Log.ChannelName!=null){
               textViewDevice.setText(textViewDevice.getText()+":" + logs.get(position).Log.ChannelName);
            }


            LinearLayout ll = (LinearLayout) view.findViewById(R.id.log_item_layout);

            // The background follows the priority; any other priority keeps the layout's default.
            if(logs.get(position).Log.Priority== Priority.High){
                ll.setBackgroundResource(R.drawable.log_item_high);
            }
            if(logs.get(position).Log.Priority== Priority.Medium){
                ll.setBackgroundResource(R.drawable.log_item_med);
            }
            if(logs.get(position).Log.Priority== Priority.Low){
                ll.setBackgroundResource(R.drawable.log_item_low);

            }
            return view;
        }


    }


}
