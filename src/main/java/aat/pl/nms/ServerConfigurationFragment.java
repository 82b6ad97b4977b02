/*
 * Manages the server list held in Root.Devices: users add servers through a dialog, edit them,
 * remove them with a selected row or the long-press menu, and watch each connection attempt in a
 * progress dialog. serverList points at Root.Devices itself, and RefreshAdapter builds a new list
 * adapter after every change. A connect attempt runs in AsyncConnectTask, which polls the device
 * state and reports it to the dialog held in dialogConnect. When a connection fails or is
 * cancelled, the edit dialog reopens for that device; in wizard mode a success closes the hosting
 * activity. While the fragment is resumed, a handler redraws the list once a second.
 */
package aat.pl.nms;

import AdapterServerList.AdapterServerList;

import aat.pl.nms.ConfigurationActivity.ConfigurationActivity;
import aat.pl.nms.Controls.DialogMessage;
import aat.pl.nms.Device.DeviceIPState;
import aat.pl.nms.Device.NmsDevice;
import aat.pl.nms.Device.NmsStream;
import aat.pl.nms.Settings.DevicesConfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Every dialog is built from an inflated layout inside a plain Dialog with no title, and its
 * buttons act through fields and Root.Devices.
 */
public class ServerConfigurationFragment extends Fragment {

    //********************************PopUp variables
    private PopupWindow popupWindowAddNewServer;
    /**
     * The two popup button fields are reassigned whenever the add or edit dialog opens, so they
     * refer to the buttons of the dialog opened last.
     */
    Button buttonPopupCancel, buttonAddNewServer, buttonRemoveServer, buttonPopupAddServer;
    AdapterServerList adapterServerList;
    ListView listViewServerList;
    /**
     * This is the same list object as Root.Devices, so the add dialog's serverList.add changes
     * Root.Devices directly.
     */
    List<NmsDevice> serverList;
    /**
     * Holds the position last tapped in the list, or -1 when no row is selected; the remove button
     * acts only on another value, and every removal sets it back to -1.
     */
    int SelectionIndex = -1;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * runnableRefresh runs on that thread.
     */
    private Handler handler = new Handler();

    // Redraws the server list once per second while the fragment is active
    private Runnable runnableRefresh = new Runnable() {
        @Override
        public void run() {
            // Any adapter exception is printed and swallowed, so the reschedule below still runs.
            try {
                if (adapterServerList != null)
                    adapterServerList.notifyDataSetInvalidated();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The runnable posts itself again, so the one-second loop lasts until StopTimer
            // removes it.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Removing pending callbacks first means repeated calls, from onCreateView and then onResume,
     * leave one refresh chain rather than two running side by side.
     */
    void StartTimer() {
        StopTimer();
        handler.post(runnableRefresh);
    }

    void StopTimer() {
        handler.removeCallbacks(runnableRefresh);
    }

    @Override
    public void onDestroy() {
        StopTimer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        StopTimer();
        super.onPause();
    }

    @Override
    public void onResume() {
        StartTimer();
        super.onResume();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_server_configuration, container, false);
        buttonAddNewServer = (Button) view.findViewById(R.id.buttonAddNewServer);
        buttonAddNewServer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initiatePopupWindow();
            }
        });

        buttonRemoveServer = (Button) view.findViewById(R.id.buttonRemoveServer);
        buttonRemoveServer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is used as an index into Root.Devices, and remove returns the
                // device that was taken out so its streams and connection can be cleared.
                if (SelectionIndex != -1) {
                    // As with Remove in the long-press menu, the device leaves the views and is
                    // disabled, which disconnects it.
                    NmsDevice dev = Root.Devices.remove(SelectionIndex);
                    RemoveDeviceFromViews(dev);
                    serverList = Root.Devices;
                    RefreshAdapter();
                    SelectionIndex = -1;
                    dev.setEnabled(false);
                }
            }
        });

        listViewServerList = (ListView) view.findViewById(R.id.listViewServerList);
        // serverList must be set before RefreshAdapter, because the adapter is built from it.
        serverList = Root.Devices;
        RefreshAdapter();
        listViewServerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SetServerSelection(position);
                // The tapped position is stored for the remove button, and the rows are
                // invalidated so they redraw.
                SelectionIndex = position;
                adapterServerList.notifyDataSetInvalidated();
            }
        });

        listViewServerList.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the list does not also deliver an
                // ordinary item click.
                MyContextMenuPopup(position);
                return true;
            }
        });

        // The timer is also started in onResume; StartTimer clears pending callbacks first, so
        // only one refresh loop runs.
        StartTimer();

        return view;
    }


    void RefreshAdapter() {
        // A new adapter replaces the old one on every call, so the enabled-change listener below
        // is attached to each new adapter.
        adapterServerList = new AdapterServerList(this.getActivity(), serverList);
        listViewServerList.setAdapter(adapterServerList);
        adapterServerList.notifyDataSetChanged();
        adapterServerList.setOnServerEnabledChanged(new AdapterServerList.ServerEnabledChanged() {
            @Override
            public void onEnabledChanged(NmsDevice server) {
                // Only switching a server on starts a connect dialog; switching it off does
                // nothing here.
                if (server.isEnabled()) {
                    dialogConnectToServer(server);
                }
            }
        });
    }

    public ServerConfigurationFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // In wizard mode the add-server dialog opens as soon as the fragment attaches.
        if (ConfigurationActivity.isWizardMode())
            showDialogAddServer();
    }

    //*************************************************AsyncTask class for connecting to server

    private class AsyncConnectTask extends AsyncTask<NmsDevice, NmsDevice, Boolean> {

        /**
         * The device being connected; onPostExecute uses it to find its position again.
         */
        NmsDevice dev;
        /**
         * Set to true on the UI thread by onProgressUpdate when the device reports a failure
         * state, which ends the background wait loop.
         */
        boolean cancel = false;

        @Override
        protected Boolean doInBackground(NmsDevice... devices) {

            // Only the first device is used; with no argument the task returns false at once.
            if (devices.length > 0) {
                this.dev = devices[0];

                DeviceIPState status = DeviceIPState.Disconnected;
                // ConnectAsync only starts the attempt; the loop below waits for the result by
                // checking the state every 100 ms.
                this.dev.ConnectAsync();

                // The loop ends when the device is connected, when a failure state sets cancel, or
                // when the dialog has gone or is no longer showing, for example after it is
                // cancelled.
                while (this.dev.getState() != DeviceIPState.Connected && cancel == false && dialogConnect != null && dialogConnect.isShowing())
                {
                    // A state is published only when it changes. For example, Disconnected then
                    // Connecting publishes once, and a later AuthenticationFailed publishes again
                    // and sets cancel. A device that stays Disconnected from the start publishes
                    // nothing.
                    if (status != this.dev.getState()) {
                        status = this.dev.getState();
                        publishProgress(this.dev);
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // On failure the dialog keeps showing why for one second, waited here and not
                // on the UI thread.
                boolean connected = this.dev.IsConnected();
                // The result is read from IsConnected after the loop, not from the reason the loop
                // ended.
                if (!connected) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return connected;
            }

            return false;
        }


        /**
         * Runs on the UI thread. If the task was cancelled through the dialog's cancel or OK
         * button, AsyncTask calls onCancelled in place of this method, and those handlers reopen
         * the edit dialog themselves.
         */
        protected void onPostExecute(Boolean connected) {
            if (dialogConnect != null) {
                if (connected == false) {
                    // doInBackground has already waited one second before the dialog closes.
                    dialogConnect.dismiss();
                    // A -1 index means the device was removed from Root.Devices while it was
                    // connecting, so no edit dialog opens.
                    int index = Root.Devices.indexOf(dev);
                    if (index > -1) {
                        initiatePopupWindowEdit(index);
                    }

                } else {
                    dialogConnect.dismiss();
                    // In wizard mode one successful connection ends the wizard by finishing the
                    // hosting activity.
                    if (ConfigurationActivity.isWizardMode()) {
                        getActivity().finish();
                    }
                }
            }
        }

        /**
         * Writes the latest state into connectState, the text of the current connect dialog. The
         * two failure states also set cancel so doInBackground stops waiting. Connected falls to
         * the default branch and leaves the text unchanged.
         */
        protected void onProgressUpdate(NmsDevice... progress) {
            if (dialogConnect != null) {
                NmsDevice devProgress = progress[0];
                switch (devProgress.getState()) {
                    //AuthenticationFailed,
                    case AuthenticationFailed:
                        connectState.setText(String.format("%s", getResources().getString(R.string.authorization_failed)));
                        cancel = true;
                        break;

                    //Connecting,
                    case Connecting:
                        connectState.setText(String.format("%s...", getResources().getString(R.string.connecting)));
                        break;

                    //Disconnected,
                    case Disconnected:
                        connectState.setText(String.format("%s", getResources().getString(R.string.can_not_connect_to_server)));
                        cancel = true;
                        break;

                    //Connected
                    default:
                        break;

                }

            }
        }

    }


    /**
     * Reuses the add-server layout with an edit title, filled from the device at this position. A
     * position outside Root.Devices makes get throw, and the outer catch prints that exception and
     * no dialog is configured.
     */
    private void initiatePopupWindowEdit(int index) {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup_add_server,
                    (ViewGroup) getActivity().findViewById(R.id.popup_element));
            TextView title = (TextView) layout.findViewById(R.id.textViewAddServerTitle);
            title.setText(getResources().getString(R.string.edit));

            final Dialog dialogEditServer = new Dialog(layout.getContext());
            dialogEditServer.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogEditServer.setContentView(layout);
            dialogEditServer.setCanceledOnTouchOutside(false);
            dialogEditServer.show();
            // The blur flag is added after show, as in the other dialogs.
            dialogEditServer.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

            final NmsDevice dev = Root.Devices.get(index);

            EditText txtAddress = (EditText) layout.findViewById(R.id.EditTextAddress);
            txtAddress.setText(dev.getAddress());

            EditText txtPort = (EditText) layout.findViewById(R.id.EditTextPort);
            txtPort.setText(Integer.toString(dev.getPort()));

            EditText txtLogin = (EditText) layout.findViewById(R.id.EditTextLogin);
            txtLogin.setText(dev.getUserName());

            EditText txtPassword = (EditText) layout.findViewById(R.id.editTextPassword);
            txtPassword.setText(dev.getPassword());

            txtAddress.requestFocus();

            buttonPopupCancel = (Button) layout.findViewById(R.id.btn_close_popup);
            buttonPopupCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogEditServer.dismiss();
                }
            });

            buttonPopupAddServer = (Button) layout.findViewById(R.id.btn_add_popup);
            buttonPopupAddServer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without a port that is a number nothing changes and the dialog stays open.
                    int newPort;
                    try {
                        newPort = Integer.parseInt(((EditText) layout.findViewById(R.id.EditTextPort)).getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // The connection is dropped only after the port parses, so bad input leaves
                    // the device connected and unchanged.
                    dev.Disconnect();


                    try {
                        dev.setAddress(((EditText) layout.findViewById(R.id.EditTextAddress)).getText().toString());
                        dev.setPort(newPort);
                        dev.setUserName(((EditText) layout.findViewById(R.id.EditTextLogin)).getText().toString());
                        String newPass = ((EditText) layout.findViewById(R.id.editTextPassword)).getText().toString();
                        // The password is set only when the text differs from the stored one, so
                        // an unchanged field does not call setPassword.
                        if (newPass.equals(dev.getPassword()) == false)
                            dev.setPassword(newPass);
                        // The adapter is rebuilt so the list shows the new address and port.
                        RefreshAdapter();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Only an enabled device reconnects with the new settings; a disabled one
                    // keeps them and stays disconnected. The connect dialog opens before this
                    // dialog closes.
                    if (dev.isEnabled()) {
                        dialogConnectToServer(dev);
                    }
                    dialogEditServer.dismiss();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Public entry to the add dialog; onAttach uses it in wizard mode.
     */
    public void showDialogAddServer() {
        initiatePopupWindow();
    }


    /**
     * Builds the add-server dialog. A device is created only when Add is pressed, so cancelling
     * leaves Root.Devices untouched.
     */
    private void initiatePopupWindow() {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup_add_server,
                    (ViewGroup) getActivity().findViewById(R.id.popup_element));
            final Dialog dialogAddServer = new Dialog(layout.getContext());
            dialogAddServer.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogAddServer.setContentView(layout);
            dialogAddServer.setCanceledOnTouchOutside(false);
            dialogAddServer.show();
            dialogAddServer.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            EditText txtAddress = (EditText) layout.findViewById(R.id.EditTextAddress);
            txtAddress.requestFocus();

            // Keeps the soft keyboard showing so the focused address field can be typed into at
            // once.
            dialogAddServer.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            buttonPopupCancel = (Button) layout.findViewById(R.id.btn_close_popup);
            buttonPopupCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogAddServer.dismiss();
                    // Cancelling the first add in wizard mode ends the wizard and closes the
                    // activity instead of leaving an empty list.
                    if (ConfigurationActivity.isWizardMode()) {
                        ConfigurationActivity.cancelWizardMode();
                        getActivity().finish();
                    }
                }
            });

            buttonPopupAddServer = (Button) layout.findViewById(R.id.btn_add_popup);
            buttonPopupAddServer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A new device is built on each press of Add, so a rejected attempt leaves no
                    // partly filled object in the list.
                    NmsDevice dev = new NmsDevice();

                    dev.setAddress(((EditText) layout.findViewById(R.id.EditTextAddress)).getText().toString());
                    // The port field must hold a decimal integer, for example "8080"; without one
                    // nothing is added and the dialog stays open for correction.
                    try {
                        dev.setPort(Integer.parseInt(((EditText) layout.findViewById(R.id.EditTextPort)).getText().toString()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    dev.setUserName(((EditText) layout.findViewById(R.id.EditTextLogin)).getText().toString());
                    dev.setPassword(((EditText) layout.findViewById(R.id.editTextPassword)).getText().toString());

                    // Root.FindDevice returns null when no device has this URL; a match shows a
                    // warning with the URL, and the dialog stays open so the fields can be
                    // corrected.
                    if (Root.FindDevice(dev.getURL()) == null) {

                        serverList.add(dev);
                        // The list is saved before the device is enabled and connected, so the new
                        // entry is stored whatever the connection outcome.
                        DevicesConfig.Save();
                        RefreshAdapter();

                        dev.setEnabled(true);

                        // The connect dialog opens before the add dialog closes, and the attempt
                        // starts there.
                        dialogConnectToServer(dev);
                        dialogAddServer.dismiss();
                    } else {
                        DialogMessage.ShowMessage(getActivity(), getResources().getString(R.string.warning), String.format("%s\n%s", getResources().getString(R.string.server_is_already_added), dev.getURL()));

                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void SetServerSelection(int position) {

    }

    /**
     * connectState and dialogConnect belong to the most recent connect dialog; each
     * dialogConnectToServer call overwrites them, and AsyncConnectTask reads these fields, not its
     * own copies.
     */
    TextView connectState;

    Dialog dialogConnect;

    /**
     * Opens a connect dialog titled with the device URL and runs a new AsyncConnectTask for the
     * device. Cancelling the dialog or pressing OK stops the task and reopens the edit dialog, if
     * the device is still listed.
     */
    private void dialogConnectToServer(final NmsDevice dev) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_connect,
                (ViewGroup) getActivity().findViewById(R.id.popup_default));
        dialogConnect = new Dialog(layout.getContext());
        dialogConnect.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConnect.setContentView(layout);
        dialogConnect.setCanceledOnTouchOutside(false);

        connectState = (TextView) layout.findViewById(R.id.textViewContent);


        TextView title = (TextView) layout.findViewById(R.id.textViewTitle);
        title.setText(dev.getURL());

        // connectState shows dev.toString() until the first progress update replaces it.
        connectState.setText(dev.toString());


        final AsyncConnectTask connectTask = new AsyncConnectTask();

        dialogConnect.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) interrupts the background thread; that dialog is no longer showing,
                // so the wait loop ends on its next check.
                connectTask.cancel(true);
                int index = Root.Devices.indexOf(dev);
                if (index > -1) {
                    initiatePopupWindowEdit(index);
                }
            }
        });

        // The dialog is shown before execute so that dialogConnect.isShowing() is already true
        // when the background loop first checks it.
        dialogConnect.show();
        connectTask.execute(dev);

        Button btnOk = (Button) layout.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                connectTask.cancel(true);
                dialogConnect.dismiss();
                int index = Root.Devices.indexOf(dev);
                if (index > -1) {
                    initiatePopupWindowEdit(index);
                }
            }
        });

    }

    /**
     * Long-press menu for one row, headed by the device's toString; Remove goes through a
     * confirmation dialog, and Edit opens the edit dialog for the same position.
     */
    private void MyContextMenuPopup(final int index) {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.my_context_menu,
                    (ViewGroup) getActivity().findViewById(R.id.my_context_menu));
            final Dialog contextMenuDialog = new Dialog(layout.getContext());
            contextMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            contextMenuDialog.setContentView(layout);
            contextMenuDialog.setCanceledOnTouchOutside(false);
            contextMenuDialog.show();
            contextMenuDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

            TextView txt = (TextView) layout.findViewById(R.id.textViewContextHeader);
            txt.setText(Root.Devices.get(index).toString());

            Button buttonRemove = (Button) layout.findViewById(R.id.ButtonContextRemove);
            buttonRemove.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The confirmation opens before the menu closes, and it keeps the position
                    // taken when the menu opened.
                    MyContextRemoveConfirm(index);
                    contextMenuDialog.dismiss();
                }
            });


            Button buttonEdit = (Button) layout.findViewById(R.id.ButtonContextEdit);
            buttonEdit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (index != -1)
                        initiatePopupWindowEdit(index);
                    contextMenuDialog.dismiss();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks before removing the device at this position. On Yes it does the same steps as the
     * remove button: remove from Root.Devices, clear its streams, rebuild the adapter, reset the
     * selection and disable the device.
     */
    private void MyContextRemoveConfirm(final int index) {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup_remove_confirm,
                    (ViewGroup) getActivity().findViewById(R.id.popup_remove_popup));
            final Dialog dialogContextRemoveConfirm = new Dialog(layout.getContext());
            dialogContextRemoveConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogContextRemoveConfirm.setContentView(layout);
            dialogContextRemoveConfirm.setCanceledOnTouchOutside(false);
            dialogContextRemoveConfirm.show();
            dialogContextRemoveConfirm.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);


            Button buttonRemoveYes = (Button) layout.findViewById(R.id.buttonRemoveConfirmYes);
            buttonRemoveYes.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (index != -1) {
                        NmsDevice dev = Root.Devices.get(index);
                        // The device is read before removal so the steps below still have it after
                        // it leaves the list.
                        Root.Devices.remove(index);
                        RemoveDeviceFromViews(dev);
                        serverList = Root.Devices;
                        RefreshAdapter();
                        // Positions have moved, so the remove button's choice is dropped.
                        SelectionIndex = -1;
                        // Disabling comes last, after the device has left the list and the views.
                        dev.setEnabled(false);
                    }
                    dialogContextRemoveConfirm.dismiss();

                }
            });

            Button buttonRemoveNo = (Button) layout.findViewById(R.id.buttonRemoveConfirmNo);
            buttonRemoveNo.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogContextRemoveConfirm.dismiss();
                }
            });


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears every stream slot in every entry of MainActivity.MyViewList whose stream belongs to
     * this device. Slots are set to null, not removed, so the size of each stream list and the
     * positions of other streams stay the same. A null device changes nothing.
     */
    void RemoveDeviceFromViews(NmsDevice dev) {
        if (dev != null) {
            for (ViewObjectElement el : MainActivity.MyViewList) {
                for (int i = 0; i < el.stream.size(); i++) {
                    NmsStream stream = el.stream.get(i);
                    if (stream != null) {
                        // The device is matched by reference, so only streams holding this exact
                        // object are cleared.
                        if (stream.getDevice() == dev) {
                            el.stream.set(i, null);
                        }
                    }
                }
            }

        }


    }


}
