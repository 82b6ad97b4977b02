/*
 * Lets the user build named camera views: a spinner lists the shared MainActivity.MyViewList, and
 * picking an entry lays out the ViewConfigurationDivision grid as 1x1, 2x2 or 3x3 through
 * SetDivision. The plus button opens a dialog that appends a uniquely named view. The minus button
 * opens a confirmation dialog that removes the selected view. After either change the spinner
 * adapter is rebuilt over the same list. A further dialog shows Root.Devices and their main
 * streams in an expandable list. While threadRun is true, a background thread refreshes that list
 * every ten seconds, and a tapped stream is written into slot camnum of the selected view.
 */
package aat.pl.nms;

import Enums.ScreenDivision;

import aat.pl.nms.Controls.ViewConfigurationDivision;
import aat.pl.nms.Device.NmsDevice;
import aat.pl.nms.Device.NmsStream;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ViewConfigurationFragment extends Fragment {

    /**
     * Grid control whose layout and selectedDivision SetDivision keeps in step with the spinner's
     * choice.
     */
    ViewConfigurationDivision viewDivision;

    /**
     * Wraps MainActivity.MyViewList itself, so the spinner shows each entry by
     * ViewObjectElement.toString, which is the view name.
     */
    ArrayAdapter<ViewObjectElement> adapter;
    private Button button_remove, button_create;
    private Button btnClosePopup;
    private Button btnAddViewPopup;
    private Button buttonConfirmYes,buttonConfirmNo;

    /**
     * Its selected position doubles as the MyViewList index when a view is removed or a stream is
     * stored.
     */
    private Spinner spinner_selected_view;
    private PopupWindow pwindo;
    private String[] array_spinner_views;

    /**
     * Adapter of the stream dialog; the refresh thread and the child-click handler both go through
     * it.
     */
    private ExpandableListAdapter expListAdapter;
    ExpandableListView expListView;
    /**
     * Built by createGroupList and createCollection each time the stream dialog opens; the adapter
     * holds these same references.
     */
    List<NmsDevice> groupList;
    List<NmsStream> childList;
    Map<NmsDevice, List<NmsStream>> deviceStreams;
    ListView prosta_lista;
    /**
     * Cell index that a picked stream is written into; only 0 to 3 are acted on, so at -1 a pick
     * stores nothing.
     */
    int camnum = -1;
    /**
     * Set true just before the refresh thread starts and cleared by the cancel, close and
     * child-click paths; volatile so the background loop sees the change.
     */
    volatile boolean threadRun = false;
    /**
     * Shared by the add-view and stream dialogs: each open assigns it, and their listeners dismiss
     * through this field.
     */
    private Dialog dialog;
    private Dialog removeConfirmDialog;
    /**
     * Last stream tapped in the stream dialog, null until the first tap.
     */
    public NmsStream tempSelectedStream=null;
    private Thread refreshThread;


    /**
     * Inflates the layout, shows view 0 if any view exists, and wires the spinner and both
     * buttons. With an empty list SetDivision is skipped, because it would read index 0 of an
     * empty list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_view_configuration, container, false);
        viewDivision = (ViewConfigurationDivision) v.findViewById(R.id.viewConfigurationDivision1);

        if(MainActivity.MyViewList.size()>0) {
            SetDivision(0);
        }


        //View selector spinner
        spinner_selected_view = (Spinner) v.findViewById(R.id.spinnerViews);
        adapter = new ArrayAdapter<ViewObjectElement>(getActivity(), android.R.layout.simple_spinner_dropdown_item, MainActivity.MyViewList);
        spinner_selected_view.setAdapter(adapter);

        // Position maps straight to a MyViewList index because the adapter wraps that list
        // directly, so selecting an entry re-lays the grid for that view.
        spinner_selected_view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ViewObjectElement obj = (ViewObjectElement) parent.getItemAtPosition(position);
                ScreenDivision current_select = obj.division;
                SetDivision(position);

                if (MainActivity.MyViewList.get(position) != null)  {
                    SetDivision(position);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });


        // Plus opens the add-view dialog.
        button_create = (Button) v.findViewById(R.id.button_plus);
        button_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiatePopupWindow();
            }
        });

        // Minus goes through MyContextRemoveConfirm, which opens nothing while fewer than two
        // views exist.
        button_remove = (Button) v.findViewById(R.id.button_minus);
        button_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyContextRemoveConfirm();
            }

        });


        return v;
    }

    /**
     * Maps the view's ScreenDivision to rows and columns, e.g. div2x2 gives SetDivision(2,2); any
     * other value leaves the previous layout. selectedDivision is stored before RefreshAllText so
     * the refresh sees the new index. ID must be a valid MyViewList index.
     */
    public void SetDivision(int ID)
    {

        if(MainActivity.MyViewList.get(ID).division==ScreenDivision.div1x1){
            viewDivision.SetDivision(1,1);
        }
        if(MainActivity.MyViewList.get(ID).division==ScreenDivision.div2x2){
            viewDivision.SetDivision(2,2);
        }
        if(MainActivity.MyViewList.get(ID).division==ScreenDivision.div3x3){
            viewDivision.SetDivision(3,3);
        }

        viewDivision.selectedDivision=ID;

        viewDivision.RefreshAllText();
    }

    /**
     * Scales bm to exactly newWidth by newHeight with no aspect-ratio lock; note height comes
     * before width. E.g. a 200x100 bitmap with newHeight 60 and newWidth 100 gets factors 0.5 and
     * 0.6 and comes out 100x60. Filtering is off, so pixels are sampled without smoothing. A null
     * bitmap is returned as null.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {

        if(bm!=null) {
            int width = bm.getWidth();
            int height = bm.getHeight();
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight);

            // "RECREATE" THE NEW BITMAP
            Bitmap resizedBitmap = Bitmap.createBitmap(bm,
                    0, 0, width, height, matrix, false);
            return resizedBitmap;
        }
        else
        {
            return bm;
        }
    }
/*
Pop-up list of cameras. A clicked stream is put at position camnum of the view selected by the spinner
 */
    private void initiatePopupWindowSelectStream()  {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup_camera_list, (ViewGroup) getActivity().findViewById(R.id.popup_add_camera));
            dialog = new Dialog(layout.getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            // A tap outside cannot close the dialog. The back key and both ways out below clear
            // threadRun so the refresh loop ends.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    threadRun = false;
                }
            });
            dialog.show();
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

            // createGroupList must run first because createCollection iterates groupList; both
            // must precede the adapter, which captures the two references.
            createGroupList();
            createCollection();

            // A local button, separate from the field of the same name used by the add-view
            // dialog.
            Button btnClosePopup = (Button) layout.findViewById(R.id.imageButtonCancel);

            btnClosePopup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    threadRun=false;
                    dialog.dismiss();
                }
            });


            expListView = (ExpandableListView) layout.findViewById(R.id.laptop_list);
            expListAdapter = new ExpandableListAdapter(
                    getActivity(), groupList,deviceStreams);
            expListView.setAdapter(expListAdapter);


            // The flag is set before start so the loop's first check passes. The loop sleeps
            // before each refresh, so the first refresh comes ten seconds after opening. If
            // threadRun is cleared mid-sleep, one more refresh is still posted before the loop
            // sees the flag.
            threadRun=true;
            refreshThread=(new Thread()  {
                @Override
                public void run() {
                    try {
                        while (threadRun) {
                            try {
                                // An interrupt is only printed; the loop then carries on to post a
                                // refresh.
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Adapter and list views may only be touched on the UI thread, hence
                            // the post. If the fragment is detached, getActivity returns null, and
                            // the resulting exception reaches the outer catch, which ends the
                            // loop.
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()  {


                                    expListAdapter.Refresh();
                                    expListAdapter.notifyDataSetChanged();
                                    expListView.invalidateViews();
                                    expListView.refreshDrawableState();
                                    Log.e("test3","test3");
                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            );
            refreshThread.start();

            expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
            {
                @Override
                public boolean onChildClick(ExpandableListView parentView, View clickedView, int groupPosition,
                                            int childPosition, long id) {

                    // getChild finds the device at groupPosition, then the stream at childPosition
                    // in that device's list in the map.
                    tempSelectedStream = (NmsStream) expListAdapter.getChild(groupPosition, childPosition);


                    // stream.set needs camnum below the selected view's slot count: a 1x1 view has
                    // one slot, so only camnum 0 fits it, while a 2x2 view takes 0 to 3.
                    if (tempSelectedStream != null)
                    {
                        if (camnum==0) {
                            MainActivity.MyViewList.get(spinner_selected_view.getSelectedItemPosition()).stream.set(0,tempSelectedStream);
                        }
                        if (camnum==1) {
                            MainActivity.MyViewList.get(spinner_selected_view.getSelectedItemPosition()).stream.set(1,tempSelectedStream);
                        }
                        if (camnum==2) {
                            MainActivity.MyViewList.get(spinner_selected_view.getSelectedItemPosition()).stream.set(2,tempSelectedStream);
                        }
                        if (camnum==3) {
                            MainActivity.MyViewList.get(spinner_selected_view.getSelectedItemPosition()).stream.set(3,tempSelectedStream);
                        }
                    }

                    // Every child click ends the refresh loop and closes the dialog, even when no
                    // stream was stored; returning true marks the click handled.
                    threadRun=false;
                    dialog.dismiss();

                    return true;
                }
            });

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /*
    * Asks the user to confirm removing the selected view*/
    private void MyContextRemoveConfirm() {
        try {
            // At least one view must remain, so with one view or none no dialog is shown.
            if (MainActivity.MyViewList.size()<2) {return;}

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup_remove_view_confirm, (ViewGroup) getActivity().findViewById(R.id.popup_remove_view_popup));
            removeConfirmDialog = new Dialog(layout.getContext());
            removeConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            removeConfirmDialog.setContentView(layout);
            removeConfirmDialog.setCanceledOnTouchOutside(false);
            removeConfirmDialog.show();
            removeConfirmDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

                buttonConfirmYes = (Button) layout.findViewById(R.id.buttonRemoveConfirmYes);
                buttonConfirmYes.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // At -1 (nothing selected) nothing is removed, but the adapter is still
                        // rebuilt and the dialog closed.
                        if(spinner_selected_view.getSelectedItemPosition()!=-1)
                        {
                            MainActivity.MyViewList.remove(spinner_selected_view.getSelectedItemPosition());
                        }
                        // A fresh adapter over the same list makes the spinner read the shortened
                        // list.
                        adapter = new ArrayAdapter<ViewObjectElement>(getActivity(), android.R.layout.simple_spinner_dropdown_item, MainActivity.MyViewList);
                        spinner_selected_view.setAdapter(adapter);
                        removeConfirmDialog.dismiss();
                    }
                });

                buttonConfirmNo = (Button) layout.findViewById(R.id.buttonRemoveConfirmNo);
                buttonConfirmNo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        removeConfirmDialog.dismiss();
                    }
                });

            }

        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * Opening pop-up window for user to select view layout
    * Saving configuration in ViewObjectElement class
    * */

    private void initiatePopupWindow() {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup_add_view, (ViewGroup) getActivity().findViewById(R.id.popup_add_view));
            dialog = new Dialog(layout.getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

            // The three radio buttons decide the grid size of the new view; the text field gives
            // its name.
            final RadioButton radio1x1 = (RadioButton) layout.findViewById(R.id.radio1x1);
            final RadioButton radio2x2 = (RadioButton) layout.findViewById(R.id.radio2x2);
            final RadioButton radio3x3 = (RadioButton) layout.findViewById(R.id.radio3x3);
            final AutoCompleteTextView viewnameinput = (AutoCompleteTextView) layout.findViewById(R.id.AutoCompleteTextViewViewName);


            btnClosePopup = (Button) layout.findViewById(R.id.btn_close_popup);
            btnClosePopup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnAddViewPopup = (Button) layout.findViewById(R.id.btn_add_popup);
            btnAddViewPopup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    boolean result=false;

                    // The duplicate check is an exact, case-sensitive compare of the typed text
                    // against every existing name.
                    for(int i=0;i<MainActivity.MyViewList.size();i++)
                    {
                        //Check if name exist
                        if(MainActivity.MyViewList.get(i).ViewName.contentEquals(viewnameinput.getText().toString()))
                        {
                            result=true;
                        }
                    }


                    if (!result)
                    {
                        // Each checked radio adds a view whose stream list has one null slot per
                        // cell: 1, 4 or 9. If none is checked, nothing is added, yet the adapter
                        // is still rebuilt and the dialog closes.
                        if(radio1x1.isChecked()) {
                            //Add new 1x1 view

                            ViewObjectElement tempobject = new ViewObjectElement(1);
                            tempobject.division=ScreenDivision.div1x1;
                            tempobject.ViewName=viewnameinput.getText().toString();

                            MainActivity.MyViewList.add(tempobject);
                        }
                        if(radio2x2.isChecked()) {
                            //Add new 2x2 view
                            ViewObjectElement tempobject = new ViewObjectElement(4);
                            tempobject.division=ScreenDivision.div2x2;
                            tempobject.ViewName=viewnameinput.getText().toString();
                            MainActivity.MyViewList.add(tempobject);
                        }
                        if(radio3x3.isChecked()) {
                            //Add new 3x3 view
                            ViewObjectElement tempobject = new ViewObjectElement(9);
                            tempobject.division=ScreenDivision.div3x3;
                            tempobject.ViewName=viewnameinput.getText().toString();
                            MainActivity.MyViewList.add(tempobject);
                        }

                        adapter = new ArrayAdapter<ViewObjectElement>(getActivity(), android.R.layout.simple_spinner_dropdown_item, MainActivity.MyViewList);
                        spinner_selected_view.setAdapter(adapter);
                        // Selects the last entry, which after an add is the view just appended.
                        spinner_selected_view.setSelection(spinner_selected_view.getCount()-1);
                        adapter.notifyDataSetChanged();

                        dialog.dismiss();
                    }
                    else
                    {
                        // On a duplicate the dialog stays open, with the name field reset to
                        // MyLayout1 for another try.
                        Toast.makeText(layout.getContext(),"Name already exist!",Toast.LENGTH_LONG).show();
                        viewnameinput.setText("MyLayout1");
                    }

                }
            });
        }
        catch(
                Exception e
                )

        {
            e.printStackTrace();
        }

    }

    private void createGroupList() {
        // Assigns the reference to Root.Devices; no elements are copied.
        groupList = Root.Devices;

    }
    /*
    * Map each device to its main streams
    * */
    private void createCollection()
    {
        // LinkedHashMap keeps devices in groupList order. Each value is whatever getMainStreams
        // returns at this moment.
        deviceStreams = new LinkedHashMap<>();

        for (NmsDevice device : groupList)
        {
            deviceStreams.put(device, device.getMainStreams());
        }
    }
/*
* Loading the stream list
* */
    private void loadChild(List<NmsStream> tempstream) {
        // Builds a fresh childList with the same streams in the same order; an empty input gives
        // an empty list.
        childList = new ArrayList<>();

        for (NmsStream stream : tempstream)
        {
            childList.add(stream);
        }

    }

    /*
    * Moves the group indicator to the right edge of the screen
    * */
    private void setGroupIndicatorToRight() {
        // Puts the expand arrow between 35 dp and 5 dp from the right of the full display width.
        // E.g. on a 1080 px screen at density 3 the bounds are 975 to 1065.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        expListView.setIndicatorBounds(width - getPixelsFromDips(35), width - getPixelsFromDips(5));
    }

    /**
     * Adding 0.5 before the int cast rounds to nearest. E.g. 5 dp at density 1.5 is 7.5, plus 0.5
     * gives 8, where plain truncation would give 7.
     */
    public int getPixelsFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }




    /**
     * One group per device in the given list and one child per entry of that device's list in the
     * map. Group positions index the device list, and child positions index the mapped list.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {

        private Activity context;
        private Map<NmsDevice, List<NmsStream>> deviceStreams;
        private List<NmsDevice> devices;


        public ExpandableListAdapter(Activity context, List<NmsDevice> devices,
                                     Map<NmsDevice, List<NmsStream>> deviceStreams) {
            this.context = context;
            this.deviceStreams = deviceStreams;
            this.devices = devices;
        }

        public Object getChild(int groupPosition, int childPosition) {
            // A device with no map entry makes get return null, and the chained get then throws.
            return deviceStreams.get(devices.get(groupPosition)).get(childPosition);
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * The label comes from the map built when the dialog opened. The thumbnail is read fresh
         * from Root.Devices on every bind, so each ten-second refresh can show a newer picture.
         */
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            final String streamName = getChild(groupPosition, childPosition).toString();
            LayoutInflater inflater = context.getLayoutInflater();


            // A recycled row is reused, and only a missing one is inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.child_item, null);
            }
            TextView item = (TextView) convertView.findViewById(R.id.laptop);
            ImageView camImage = (ImageView) convertView.findViewById(R.id.camImage);

            List<NmsStream> mainStreams = Root.Devices.get(groupPosition).getMainStreams();
            // Falls back to the bundled live drawable, decoded on each bind, when the stream has
            // no picture yet.
            if (mainStreams.get(childPosition).getLastPicture() != null)
                camImage.setImageBitmap(mainStreams.get(childPosition).getLastPicture());
            else
                camImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.live));


            item.setText(streamName);





            return convertView;
        }
            public void Refresh() {

        }

        public int getChildrenCount(int groupPosition) {
            return deviceStreams.get(devices.get(groupPosition)).size();
        }

        public Object getGroup(int groupPosition) {
            return devices.get(groupPosition);
        }

        public int getGroupCount() {
            return devices.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // The group label is the device's toString, set in bold.
            String deviceName = getGroup(groupPosition).toString();
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.group_item,
                        null);
            }
            TextView item = (TextView) convertView.findViewById(R.id.laptop);
            item.setTypeface(null, Typeface.BOLD);
            item.setText(deviceName);
            return convertView;
        }



        /**
         * Ids are plain positions from getGroupId and getChildId, reported to the list as stable.
         */
        public boolean hasStableIds() {
            return true;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

}
