/*
 * Lists the log entries held in MainActivity.LogList and lets the user ask the selected device for
 * fresh logs. SendLogRequest clears that shared list and sends the requests. A background poller
 * compares CurrentStamp with MainActivity.remotelogTimeStamp, and when the remote stamp is later
 * it sorts and filters the list on the UI thread and rebinds the adapter to it. The poller lives
 * from onResume (or onCreateView) until onPause or onDestroy clears threadRun. Tapping an entry
 * finds the stream it came from and opens a dialog offering live view or playback at the entry's
 * confirm date.
 */
package aat.pl.nms;

import aat.pl.nms.Commands.LogRequest;
import aat.pl.nms.Commands.Logs.LogCategory;
import aat.pl.nms.Commands.Logs.LogFilter;
import aat.pl.nms.Commands.Logs.NMSLog;
import aat.pl.nms.Commands.Logs.Priority;
import aat.pl.nms.Device.NmsStream;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LogTabViewLogsFragment extends Fragment {

    /**
     * Time of the last list refresh; the poller refreshes whenever the remote log stamp is after
     * it, then resets it to the current time.
     */
    Calendar CurrentStamp;
    /**
     * Read by every poller loop, so writes from lifecycle callbacks on the UI thread are seen by
     * the background thread.
     */
    private volatile boolean threadRun;
    int button_number=0;
    /**
     * The current poller. Each loop checks t == this, so assigning a new thread here makes any
     * older poller leave its loop after its current sleep.
     */
    private volatile Thread t;
    public ProgressBar progresBar;

    private TextView tips;

    private Button buttonDownloadLogs;

    private Button buttonPlay;

    private Button buttonLive;

    private Dialog contextDialog;

    ListView LogsListView;
    Context MyCtx;
    private LogAdapter adapter;
    DatePickerDialog datePickerDialog;
    Button buttonTo;
    Button buttonFrom;
    int mLastFirstVisibleItem;
    public boolean scrollUp = false;
    int mLastVisibleItemCount;
    List<Log> current_logs_list;
    String myDate;
    TimePickerDialog tpd;

    public static LogTabViewLogsFragment newInstance() {

        // The arguments bundle is empty; the fragment reads all its state from static fields
        // elsewhere.
        LogTabViewLogsFragment fragment = new LogTabViewLogsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_logs, container, false);

        MyCtx = rootView.getContext();


        tips = (TextView) rootView.findViewById(R.id.textViewTips);
        CurrentStamp = Calendar.getInstance();
        progresBar = (ProgressBar) rootView.findViewById(R.id.progressBarLogs);
        LogsListView = (ListView) rootView.findViewById(R.id.listViewNmsLogs);
        LogsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int index,
                                    long arg3) {

                try {
                    // The index goes into adapter.LogList, the same list the rows were drawn from;
                    // a stale index throws and the catch below turns the tap into a no-op.
                    NMSLog log = adapter.LogList.get(index);

                    // Every stream whose device address matches SERVERADDRESS and whose name
                    // matches CHANNELNAME opens a dialog, so the loops do not stop at the first
                    // match.
                    for (int i = 0; i < Root.Devices.size(); i++) {
                        if (Root.Devices.get(i).getAddress().equals(log.SERVERADDRESS)) {
                            for (int e = 0; e < Root.Devices.get(i).Streams.size(); e++) {
                                if (Root.Devices.get(i).Streams.get(e).getName().equals(log.CHANNELNAME)) {
                                    LogsContextWindow(Root.Devices.get(i).Streams.get(e), rootView.getContext(), log.CONFIRMDATE);
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        });

        // The adapter field outlives a recreated view. When it already exists, the list has been
        // shown before, so the tips text is hidden.
        if (adapter == null) {
            // The adapter holds the same list object as MainActivity.LogList, so in-place changes
            // to that list appear after notifyDataSetChanged.
            adapter = new LogAdapter(getActivity(), MainActivity.LogList);
        } else {
            tips.setVisibility(View.GONE);
        }
        LogsListView.setAdapter(adapter);

        buttonDownloadLogs = (Button) rootView.findViewById(R.id.ButtonDownloadLogs);
        buttonDownloadLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SendLogRequest();

            }
        });

        // Only starts a poller from here when none is flagged as running. onResume starts its own
        // poller without this check, and the older one ends.
        if (threadRun == false) {
            threadRun = true;
            // Polls once a second and refreshes the list when newer remote logs have arrived.
            t = new Thread() {
                @Override
                public void run() {
                    try {
                        while (threadRun && t == this) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            if (CurrentStamp != null) {
                                // Calendar.before returns false for any argument that is not a
                                // Calendar, including null, so no refresh happens until the remote
                                // stamp is a later Calendar.
                                if (CurrentStamp.before(MainActivity.remotelogTimeStamp)) {
                                    // If the fragment has been detached, getActivity() is null;
                                    // the exception reaches the outer catch and ends this poller.
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Sorting and filtering change MainActivity.LogList in
                                            // place before the adapter is pointed at it again.
                                            // CurrentStamp is reset last, on the UI thread, so the
                                            // next check only fires for stamps after this refresh.
                                            SortLogList();
                                            adapter.LogList = MainActivity.LogList;
                                            adapter.notifyDataSetChanged();
                                            LogsListView.invalidateViews();
                                            CurrentStamp = Calendar.getInstance();
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            t.start();
        }

        return rootView;

    }
    /**
     * Runs only when the selected device is connected. It asks for the newest 700 records, ordered
     * by ADDED descending, and sends one request for each enabled category. The shared req and
     * logFilter objects are reused for the device logs.
     */
    public void SendLogRequest(){

        if (Root.Devices.get(LogScreenSlidesFragment.SelectedDevice).IsConnected() == true) {

            tips.setVisibility(View.GONE);
            // Emptied before sending so that results from this request replace, rather than add
            // to, what was shown.
            MainActivity.LogList.clear();

            if (LogScreenSlidesFragment.req == null) {
                LogScreenSlidesFragment.req = new LogRequest();
            }

            LogScreenSlidesFragment.req.StartRecord = 0;
            LogScreenSlidesFragment.req.CountRecord = 700;
            LogScreenSlidesFragment.req.OrderBy = true;
            LogScreenSlidesFragment.req.AscOrder = false;
            LogScreenSlidesFragment.req.OrderColumnName = "ADDED";
            LogScreenSlidesFragment.req.OrderColumnIndex = 1;

            if (LogScreenSlidesFragment.logFilter == null) {
                LogScreenSlidesFragment.logFilter = new LogFilter();
            }

            LogScreenSlidesFragment.logFilter.Enabled = true;
            LogScreenSlidesFragment.logFilter.IsSaved = true;
            LogScreenSlidesFragment.logFilter.ShowUnreadOnly = false;
            LogScreenSlidesFragment.logFilter.TextFilter = "";
            // The user list is rebuilt each time, so repeated sends do not collect duplicate IDs.
            LogScreenSlidesFragment.logFilter.UserID.clear();
            LogScreenSlidesFragment.logFilter.UserID.add(12);

            // Only missing ends of the range are filled. A range set by an earlier send or
            // elsewhere is kept as is, including an end time now in the past.
            if (LogScreenSlidesFragment.logFilter.DateTimeEnd == null) {

                LogScreenSlidesFragment.logFilter.DateTimeEnd = Calendar.getInstance().getTime();
            }

            if (LogScreenSlidesFragment.logFilter.DateTimeStart == null) {
                Calendar calendar = Calendar.getInstance();
                // Goes back one calendar day at the same clock time: a first send at 10:00 asks
                // for records from 10:00 the day before up to now.
                calendar.add(Calendar.DATE, -1);
                LogScreenSlidesFragment.logFilter.DateTimeStart = calendar.getTime();
            }
            LogScreenSlidesFragment.req.Filter = LogScreenSlidesFragment.logFilter;

            // The device writes a request later, on a background thread, so the application logs go
            // in a copy that the device-log send below cannot change. If neither flag is set,
            // nothing is sent, but the progress bar still shows.
            if (LogScreenSlidesFragment.LogCatApp) {

                LogRequest appReq = new LogRequest();
                appReq.Filter = LogScreenSlidesFragment.req.Filter;
                appReq.StartRecord = LogScreenSlidesFragment.req.StartRecord;
                appReq.CountRecord = LogScreenSlidesFragment.req.CountRecord;
                appReq.OrderBy = LogScreenSlidesFragment.req.OrderBy;
                appReq.OrderColumnIndex = LogScreenSlidesFragment.req.OrderColumnIndex;
                appReq.OrderColumnName = LogScreenSlidesFragment.req.OrderColumnName;
                appReq.AscOrder = LogScreenSlidesFragment.req.AscOrder;
                appReq.SearchedWord = LogScreenSlidesFragment.req.SearchedWord;
                appReq.logCategory = LogCategory.ApplicationLogs;
                Root.Devices.get(LogScreenSlidesFragment.SelectedDevice).SendLogRequest(appReq);
            }
            if (LogScreenSlidesFragment.LogCatDev) {
                LogScreenSlidesFragment.req.logCategory = LogCategory.DeviceLogs;
                Root.Devices.get(LogScreenSlidesFragment.SelectedDevice).SendLogRequest(LogScreenSlidesFragment.req);
            }

            // Stays visible until SortLogList runs on the next poller refresh.
            progresBar.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(MyCtx , "Server is disconnected!", Toast.LENGTH_LONG).show();

        }


    }

    /**
     * Feeds the ListView from LogList. Each row shows the confirm date, the note, the device name
     * and, when set, the channel, on a background chosen by priority.
     */
    public class LogAdapter extends BaseAdapter {

        public int mySelectedItem = 0;
        private Context ctx;
        public List<NMSLog> LogList;


        private int lastPosition = -1;



        public LogAdapter(Context ctx, List<NMSLog> list) {

            // A null list becomes an empty one, so getCount and getView never see null.
            if (list != null) {

                LogList = list;
            } else {

                LogList = new ArrayList<NMSLog>();
            }

            this.ctx = ctx;
        }

        @Override
        public int getCount() {
            return LogList.size();
        }

        @Override
        public Object getItem(int arg0) {

            return null;
        }

        @Override
        public long getItemId(int arg0) {

            return 0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {


            LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated on every call, and convertView is not used.
            View view = layoutInflater.inflate(R.layout.log_item, parent, false);

            TextView textviewDate = (TextView) view.findViewById(R.id.textViewLogDate);
            textviewDate.setText(LogList.get(index).CONFIRMDATE.toLocaleString());

            TextView textviewNotification = (TextView) view.findViewById(R.id.textViewLogDescripiton);
            textviewNotification.setText(LogList.get(index).NOTE);

            TextView textviewDevice = (TextView) view.findViewById(R.id.textViewLogDevice);
            // Only the first device whose address matches is used, since both branches break. A
            // matching entry with a non-null IPADDRESS shows, for example, "DeviceName:
            // ChannelName"; with no match the layout's default text stays.
            for (int i = 0; i < Root.Devices.size(); i++) {
                if (Root.Devices.get(i).getAddress().equals(LogList.get(index).SERVERADDRESS)) {

                    textviewDevice.setText(Root.Devices.get(i).getName());
                    if (LogList.get(index).IPADDRESS != null) {

                        textviewDevice.setText(textviewDevice.getText() + ": " + LogList.get(index).CHANNELNAME);
                        break;
                    }
                    break;
                }
            }

            LinearLayout linearLayoutBg = (LinearLayout) view.findViewById(R.id.log_item_layout);
            // The three checks compare PRIORITY_ID with the Priority values; an ID matching none
            // keeps the layout's default background.
            if (LogList.get(index).PRIORITY_ID == Priority.High.getValue()) {
                linearLayoutBg.setBackgroundResource(R.drawable.log_item_high);
            }
            if (LogList.get(index).PRIORITY_ID == Priority.Medium.getValue()) {
                linearLayoutBg.setBackgroundResource(R.drawable.log_item_med);
            }
            if (LogList.get(index).PRIORITY_ID == Priority.Low.getValue()) {
                linearLayoutBg.setBackgroundResource(R.drawable.log_item_low);
            }

            return view;
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The poller only sees this after its current one-second sleep, and it can still post one
        // refresh in that pass before the loop condition fails.
        threadRun = false;


    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the poller while the fragment is not in front; onResume starts a new one.
        threadRun = false;

    }

    @Override
    public void onResume() {
        super.onResume();

        // A new poller starts on every resume, and an older one still sleeping ends. onPause
        // clears the flag to stop it.
        threadRun = true;

        t = new Thread() {
            @Override
            public void run() {
                try {
                    while (threadRun && t == this) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (CurrentStamp != null) {
                            if (CurrentStamp.before(MainActivity.remotelogTimeStamp)) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        SortLogList();
                                        adapter.LogList = MainActivity.LogList;
                                        adapter.notifyDataSetChanged();
                                        LogsListView.invalidateViews();
                                        CurrentStamp = Calendar.getInstance();
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        t.start();
    }

    /**
     * Sorts the shared list by ADDED, oldest first, then removes every entry whose priority is
     * switched off. Removed entries are gone from MainActivity.LogList itself, so turning a
     * priority back on does not restore them until logs are fetched again.
     */
    private void SortLogList() {
        DateCompare comp = new DateCompare();

        Collections.sort(MainActivity.LogList, comp);

        if (LogScreenSlidesFragment.LogHi == false) {
            // Iterates over a copy so removals from the real list do not disturb the iteration.
            List<NMSLog> tmp_list = new ArrayList<>(MainActivity.LogList);
            for (NMSLog log : tmp_list) {
                if (log.PRIORITY_ID == Priority.High.getValue()) {
                    MainActivity.LogList.remove(log);
                }
            }
        }

        if (LogScreenSlidesFragment.LogMe == false) {
            List<NMSLog> tmp_list = new ArrayList<>(MainActivity.LogList);
            for (NMSLog log : tmp_list) {
                if (log.PRIORITY_ID == Priority.Medium.getValue()) {
                    MainActivity.LogList.remove(log);
                }
            }
        }

        if (LogScreenSlidesFragment.LogLo == false) {
            List<NMSLog> tmp_list = new ArrayList<>(MainActivity.LogList);
            for (NMSLog log : tmp_list) {
                if (log.PRIORITY_ID == Priority.Low.getValue()) {
                    MainActivity.LogList.remove(log);
                }
            }
        }


        // Hides the progress bar that SendLogRequest showed, since a refresh means results have
        // arrived.
        progresBar.setVisibility(View.GONE);

    }

    /**
     * Orders by ADDED ascending; an entry with a null ADDED makes the sort throw.
     */
    class DateCompare implements Comparator<NMSLog> {

        public int compare(NMSLog log_a, NMSLog log_b) {
            return log_a.ADDED.compareTo(log_b.ADDED);
        }
    }

    /**
     * Shows a modal dialog with Live and Playback buttons for the tapped entry's stream. Each
     * button opens the fullscreen view and dismisses the dialog. Playback starts at the date
     * passed in, which is the entry's CONFIRMDATE. Touches outside the dialog do not close it, and
     * any exception while building it is only printed.
     */
    private void LogsContextWindow(final NmsStream stream, Context context, final Date date) {

        try {

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.logs_context_menu, (ViewGroup) getActivity().findViewById(R.id.logs_context_menu));


            contextDialog = new Dialog(layout.getContext());
            contextDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            contextDialog.setContentView(layout);

            contextDialog.setCanceledOnTouchOutside(false);

            contextDialog.show();
            Window window = contextDialog.getWindow();
            // The window exists only after show(), so the blur flag is added after that call.
            window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

            buttonLive = (Button) layout.findViewById(R.id.ButtonLogContextLive);
            buttonLive.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MainActivity.Instance.ShowFullscreen(stream);
                    contextDialog.dismiss();
                }
            });

            buttonPlay = (Button) layout.findViewById(R.id.ButtonLogContextPlayback);
            buttonPlay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MainActivity.Instance.ShowFullscreenWithPlayback(stream, date);
                    contextDialog.dismiss();

                }
            });

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }
}
