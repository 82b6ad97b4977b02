package aat.pl.nms;

import aat.pl.nms.Device.DeviceIPState;
import aat.pl.nms.Device.NmsDevice;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Every 10 s, brings each device to the connection state it should be in.
 */
public class Watchdog {

    Timer timerWork;

    public synchronized void Run()
    {
        // While a timer exists, calling Run does nothing, so repeated calls never add a second
        // schedule.
        if(timerWork==null) {

            timerWork = new Timer();
            CheckTask checkTask = new CheckTask();

            //first check after 1 s, then every 10 s
            timerWork.schedule(checkTask, 1000, 10000);
        }
    }

    public synchronized void Stop()
    {
        // A cancelled Timer cannot be reused, so it is cleared and the next Run creates a new one.
        if(timerWork!=null)
            timerWork.cancel();

        timerWork = null;
    }

    class CheckTask extends TimerTask
    {
        @Override
        public void run() {

            try {

                boolean foreground = Root.IsApplicationForeground();

                for (NmsDevice device : Root.Devices) {

                    DeviceIPState state = device.getState();

                    // A device connects only when it is enabled and the app is in the foreground;
                    // otherwise it is disconnected. Devices already in a transitional state are
                    // left alone so calls are not repeated.
                    if(device.isEnabled() && foreground)
                    {
                        if(state!= DeviceIPState.Connected && state!= DeviceIPState.Connecting)
                        {
                            device.ConnectAsync();
                            Log.d("Watchdog", "Connecting " + device.toString());

                        }

                    }else
                    {
                        if(state!= DeviceIPState.Disconnected && state!= DeviceIPState.Disconnecting)
                        {
                            device.Disconnect();
                            Log.d("Watchdog", "Disconnected " + device.toString());

                        }
                    }
                }

                // In the background the watchdog stops itself after the disconnect pass. Run must
                // be called again to resume. The app may have come back meanwhile while Run found
                // this timer and added none, so the check is made again under Run's lock.
                if(!foreground)
                {
                    synchronized (Watchdog.this) {
                        if (!Root.IsApplicationForeground()) {
                            Stop();
                            Log.d("Watchdog", "Application go to sleep mode");
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }
}
