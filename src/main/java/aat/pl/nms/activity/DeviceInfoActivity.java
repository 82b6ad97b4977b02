/*
 * Shows the first device in Root.Devices and keeps its state, server time, version and stream list
 * on screen. A Timer task refreshes these once a second on the UI thread. The connect button
 * creates and registers a device when none exists, connects it and saves the device configuration.
 * Tapping a stream opens VideoActivity with the device URL and stream path as extras, which
 * VideoActivity resolves back to a stream through Root.FindStream.
 */
package aat.pl.nms.activity;

import aat.pl.nms.Device.NmsDevice;
import aat.pl.nms.Device.NmsStream;
import aat.pl.nms.R;
import aat.pl.nms.Root;
import aat.pl.nms.Settings.DevicesConfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceInfoActivity extends Activity {
    /**
     * Device shown and connected here; it is null until Root.Devices has an entry or the connect
     * button creates one, so every timer tick checks for null.
     */
    NmsDevice dev;
    ListView listViewStreams;
    TextView labelState, labelTime, labelVersion;
    Timer timer;
    ArrayAdapter<NmsStream> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        Button button = (Button)findViewById(R.id.buttonConnect);


        labelState =(TextView) findViewById(R.id.textViewState);
        labelTime = (TextView)findViewById(R.id.textViewTime);
        labelVersion = (TextView)findViewById(R.id.textViewVersion);

        listViewStreams = (ListView)findViewById(R.id.listViewStreams);
        listViewStreams.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getApplicationContext(), VideoActivity.class);
                // Items come from an adapter built over dev.Streams, so the cast holds. The stream
                // is passed on as its device URL and path, the keys VideoActivity.onCreate reads.
                NmsStream s = (NmsStream) listViewStreams.getItemAtPosition(position);
                if (s!= null) {
                    i.putExtra("devAddress", s.getDevice().getURL());
                    i.putExtra("streamPath", s.getPath());
                    startActivity(i);
                }
                return;
            }
        });

        // Only the first registered device is used; with an empty list dev stays null and the
        // timer leaves the labels untouched.
        if (Root.Devices.size()>0) {
            dev = Root.Devices.get(0);
        }

        StartTimer();


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A device is created only when none exists; later presses connect the same object
                // again.
                if (dev == null) {
                    dev = new NmsDevice();
                    dev.setAddress("192.168.20.4");
                    Root.Devices.add(dev);
                }
                dev.Connect();
                DevicesConfig.Save();

                }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Root.setAppplicationVisible(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Root.setAppplicationVisible(false);
    }

    @Override
    protected void onDestroy() {
        // The refresh timer started in onCreate would otherwise run on, holding this activity.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.device_info, menu);
        return true;
    }
    public void StartTimer(){
        timer = new Timer();
        myTimerTask myTask = new myTimerTask();
        // The first run is immediate, then one every 1000 ms. Timer runs tasks on its own
        // background thread, hence runOnUiThread in the task.
        timer.schedule(myTask, 0, 1000);

    }




    private class myTimerTask extends TimerTask {

        @Override
        public void run() {
            // Views may only be changed on the main thread.
            runOnUiThread(new Runnable(){
                public void run(){
                    if (dev!=null) {
                        if (dev.getState() != null) {
                            labelState.setText(String.format(dev.getState().toString()));
                        }
                        if (dev.getServerTime() != null) {
                            labelTime.setText(String.format(dev.getServerTime().toString()));

                        }
                        if (dev.getServerVersion() != null) {
                            labelVersion.setText(dev.getServerVersion().toString());
                        }
                        // The adapter is rebuilt only when the counts differ, e.g. an empty list
                        // while dev now has 3 streams. With equal counts the existing adapter is
                        // just notified, so changed stream text still shows without a rebuild.
                        if (dev.Streams.size() != listViewStreams.getCount()) {
                            adapter = new ArrayAdapter<NmsStream>(listViewStreams.getContext(),
                                    android.R.layout.simple_list_item_1, dev.Streams);
                            listViewStreams.setAdapter(adapter);
                        }
                        else if (adapter!= null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }
}
