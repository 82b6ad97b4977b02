/*
 * Edits which stream shows in each cell of the currently selected screen division, as a grid of
 * clickable camera tiles. initView builds rows × cols tiles into listCam in row-major order, and
 * each tile's click handler reads slot cellId of
 * MainActivity.MyViewList.get(selectedDivision).stream to decide between the stream picker and the
 * change-or-remove popup. The picker lists every device in Root.Devices with its main streams in
 * an ExpandableListView. A background thread redraws that list every 2 s until threadRun is
 * cleared. Picking or removing a stream writes into the shared stream list and then calls
 * RefreshAllText, which copies names and last pictures back onto the tiles.
 */
package aat.pl.nms.Controls;

import Enums.ScreenDivision;

import aat.pl.nms.Device.NmsDevice;
import aat.pl.nms.Device.NmsStream;
import aat.pl.nms.MainActivity;
import aat.pl.nms.R;
import aat.pl.nms.Root;
import aat.pl.nms.Tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ViewConfigurationDivision extends TableLayout
{

    /**
     * Display density is read once at construction and used only by DpiToPix.
     */
    final float scale = getResources().getDisplayMetrics().density;
    /**
     * Index into MainActivity.MyViewList, read on every click and every refresh rather than
     * captured, so changing it retargets all tiles without rebuilding them.
     */
    public int selectedDivision;
    int rows, cols;
    /**
     * Tiles in row-major order, so position i here is the same slot i in the division's stream
     * list.
     */
    List<CameraViewConfig> listCam = new ArrayList<CameraViewConfig>();
    /* popup list stream */
    private ExpandableListAdapter expListAdapter;
    private ExpandableListView expListView;
    private Dialog dialog;
    Context ctx;

    public ViewConfigurationDivision(Context context)
    {
        super(context);
        rows = cols = 1;
        ctx = context;
        initView(context);
    }

    public ViewConfigurationDivision(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        rows = cols = 1;
        ctx = context;
        initView(context);
    }

    @Override
    public void removeAllViews()
    {
        // listCam is cleared together with the child views so that a rebuild restarts cell indexes
        // at 0 and positions stay aligned with stream slots.
        super.removeAllViews();
        listCam.clear();
    }

    /**
     * Builds one TableRow per row, each with weight 1 so rows share the height equally, and fills
     * each row with cols tiles.
     */
    void initView(Context context)
    {
        setBackgroundColor(getResources().getColor(R.color.nms_background_color));
        setStretchAllColumns(true);
        int index = 0;
        for (int i = 0; i < rows; i++)
        {
            TableRow row = new TableRow(context);
            TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams();
            tableRowParams.gravity = Gravity.CENTER;
            tableRowParams.weight = 1F;
            tableRowParams.width = TableRow.LayoutParams.MATCH_PARENT;
            tableRowParams.height = TableRow.LayoutParams.MATCH_PARENT;
            row.setLayoutParams(tableRowParams);

            for (int j = 0; j < cols; j++)
            {
                final CameraViewConfig view = new CameraViewConfig(context);
                TableRow.LayoutParams params = new TableRow.LayoutParams();
                // Width 0 together with setStretchAllColumns lets the table give the columns equal
                // widths instead of sizing them to their content.
                params.width = 0;
                params.height = TableRow.LayoutParams.MATCH_PARENT;
                params.setMargins(Tools.DpiToPix(2), Tools.DpiToPix(2), Tools.DpiToPix(2), Tools.DpiToPix(2));
                view.setLayoutParams(params);
                row.addView(view);
                listCam.add(view);
                // Cell indexes run row-major, e.g. in a 2×2 grid the tile at row 1, column 0 gets
                // cellId 1*2+0 = 2.
                final int cellId = index++;
                // empty cell: pick a stream, otherwise offer change or removal
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        if (MainActivity.MyViewList.get(selectedDivision).stream.get(cellId) == null)
                        {
                            initiatePopupWindowSelectStream(cellId);
                        } else
                        {
                            PopupSetCameraOnDivChangeOrRemove(cellId);
                        }
                    }
                });

            }

            addView(row);
        }
    }



    public void SetDivision(int myrows,int mycols)
    {

        // The grid is rebuilt only when the size changes, so calling this again with the same size
        // keeps the existing tiles and their listeners.
        if(rows!=myrows || cols!=mycols) {
            removeAllViews();
            rows=myrows;
            cols=mycols;
            initView(getContext());
        }
    }

    /**
     * Stream picker for slot cellId: lists devices with their main streams and redraws every 2
     * s while open. Any exception during setup is printed and no picker appears.
     */
    private void initiatePopupWindowSelectStream(final int cellId)
    {
        try {
            // ctx is cast to Activity here and in the refresh thread, so this control must be
            // created with an Activity context.
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup_camera_list,
                    (ViewGroup) ((Activity) ctx).findViewById(R.id.popup_add_camera));
            dialog = new Dialog(layout.getContext());// create new intance of dailog for pop up window.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// disable the title text for pop up window
            dialog.setContentView(layout);// add layout to the popup window
            // Touching outside does not close it; Cancel, a child click and the back key all clear
            // threadRun.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    threadRun = false;
                }
            });
            dialog.show();// set show the pop up window on screen
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            // Both lists must be built before the adapter below is created, because it keeps
            // references to groupList and deviceStreams.
            createGroupList();
            createCollection();

            Button imageButtonCancel = (Button) layout.findViewById(R.id.imageButtonCancel);
            imageButtonCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    threadRun = false;
                    dialog.dismiss();
                }
            });

            // get reference to the views
            expListView = (ExpandableListView) layout.findViewById(R.id.laptop_list);
            // create the adapter by passing your ArrayList data
            expListAdapter = new ExpandableListAdapter(((Activity) ctx), groupList, deviceStreams);
            // attach the adapter to the list
            expListView.setAdapter(expListAdapter);
            // The flag is raised just before t is assigned and started, so the loop condition
            // holds on its first check.
            threadRun = true;
            // refreshes the list every 2 seconds while the popup is open
            t = new Thread() {
                @Override
                public void run() {
                    try {
                        // The flag is checked only after each 2 s sleep, so one more redraw can
                        // run after the popup closes. A picker opened again meanwhile has its own
                        // thread, and this one ends.
                        while (threadRun && t == this) {
                            try {
                                sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            ((Activity) ctx).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Redraws the list so new last pictures appear in the child
                                    // rows, which getChildView reads again on each bind.
                                    expListAdapter.Refresh();
                                    expListAdapter.notifyDataSetChanged();
                                    expListView.invalidateViews();
                                    expListView.refreshDrawableState();

                                }
                            });
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            };
            t.start();
            // listener for child row click
            expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                private NmsStream tempSelectedStream;

                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // get the child info
                    tempSelectedStream = (NmsStream) expListAdapter.getChild(groupPosition, childPosition);

                    if (tempSelectedStream != null) {
                            // Replaces the slot, so the list must already have more than cellId
                            // entries.
                            MainActivity.MyViewList.get(selectedDivision).stream.set(cellId, tempSelectedStream);
                            RefreshAllText();
                    }

                    threadRun = false;
                    dialog.dismiss();
                    return true;

                }
            });

            // With exactly one device its group is expanded at once, so its streams show without
            // an extra tap.
            if (expListAdapter.devices.size() == 1) {
                expListView.expandGroup(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }



    /**
     * Most recently started refresh thread; older threads see they are no longer t and stop
     * looping.
     */
    private volatile Thread t;
    /**
     * Shared between the UI thread and the refresh thread, hence volatile; cleared by Cancel, a
     * child click and the back key.
     */
    private volatile boolean threadRun;

    /**
     * Shown for a cell that already has a stream: one button reopens the stream picker for the
     * same cell and the other clears the slot.
     */
    private void PopupSetCameraOnDivChangeOrRemove(final int cellId) {
        try {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup_set_camera_on_div_change_or_remove,
                    (ViewGroup) ((Activity) ctx).findViewById(R.id.popup_set_camera_on_dic_change_or_remove));
            dialog = new Dialog(layout.getContext());// create new intance of dailog for pop up window.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// disable the title text for pop up window
            dialog.setContentView(layout);// add layout to the popup window
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();// set show the pop up window on screen
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

            Button buttonChangeStream = (Button) layout.findViewById(R.id.buttonChangeStream);
            buttonChangeStream.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Dismissed first because initiatePopupWindowSelectStream overwrites the dialog
                    // field.
                    dialog.dismiss();
                    initiatePopupWindowSelectStream(cellId);
                }
            });


            Button buttonRemoveStream = (Button) layout.findViewById(R.id.buttonRemoveStream);
            buttonRemoveStream.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The slot is set to null rather than removed, so the list keeps its size and
                    // later cells keep their indexes.
                    MainActivity.MyViewList.get(selectedDivision).stream.set(cellId, null);
                    RefreshAllText();
                    dialog.dismiss();

                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Redraws every tile of the selected division from its stream slots. The tile count comes from
     * the division type: 1 for 1×1, 4 for 2×2, 9 for 3×3, and 0 for any other value, in which case
     * nothing is redrawn. An empty slot clears the tile's text and image. If the stream list or
     * listCam holds fewer entries than that count, the index error is caught and printed, and the
     * tiles after it keep their old content.
     */
    public void RefreshAllText()
    {
        try
        {
            int streamCount = 0;

            if (MainActivity.MyViewList.get(selectedDivision).division == ScreenDivision.div1x1)
                streamCount = 1;
            if (MainActivity.MyViewList.get(selectedDivision).division == ScreenDivision.div2x2)
                streamCount = 4;
            if (MainActivity.MyViewList.get(selectedDivision).division == ScreenDivision.div3x3)
                streamCount = 9;
            for (int i = 0; i < streamCount; i++)
            {

                if (MainActivity.MyViewList.get(selectedDivision).stream.get(i) != null)
                {
                    listCam.get(i).setText(MainActivity.MyViewList.get(selectedDivision).stream.get(i).getName());
                    listCam.get(i).setVisibility(View.VISIBLE);
                    Bitmap b = MainActivity.MyViewList.get(selectedDivision).stream.get(i).getLastPicture();
                    listCam.get(i).setImage(b);
                } else
                {
                    listCam.get(i).setText(null);
                    listCam.get(i).setImage(null);
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }


    }

    /**
     * Scales bm to exactly newWidth × newHeight with a matrix, not keeping the aspect ratio;
     * height comes before width in the parameters. E.g. 200×100 to newHeight 50, newWidth 100
     * gives scaleWidth 0.5 and scaleHeight 0.5. A null bitmap is returned as null.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth)
    {
        if (bm == null)
            return bm;
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;

    }



    int DpiToPix(int dp)
    {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. dp 3 at density 1.5 gives
        // (int)(4.5+0.5) = 5.
        return (int) (dp * scale + 0.5f);
    }

    /* The child/item list */
    List<NmsStream> childList;

    /* The group list */
    List<NmsDevice> groupList;

    private void createGroupList()
    {
        // groupList refers to the same list object as Root.Devices, so getChildView can index
        // Root.Devices with the adapter's group positions.
        groupList=Root.Devices;

    }

    /* HashMap for ExpandableListView */
    Map<NmsDevice, List<NmsStream>> deviceStreams;

    /**
     * A LinkedHashMap keeps devices in groupList order. Each device's main stream list is fetched
     * once, each time the picker opens.
     */
    private void createCollection()
    {

        deviceStreams=new LinkedHashMap<NmsDevice, List<NmsStream>>();
        for (NmsDevice device : groupList)
        {
            deviceStreams.put(device, device.getMainStreams());
        }

    }

    /**
     * Adapter for the picker: groups are devices and children are their main streams. Group and
     * child ids are their positions.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter
    {

        private Activity context;
        private Map<NmsDevice, List<NmsStream>> deviceStreams;
        private List<NmsDevice> devices;

        public ExpandableListAdapter(Activity context, List<NmsDevice> devices,
                                     Map<NmsDevice, List<NmsStream>> deviceStreams)
        {
            this.context = context;
            this.deviceStreams = deviceStreams;
            this.devices = devices;
        }

        public Object getChild(int groupPosition, int childPosition)
        {
            // getChild goes through the map with the device at groupPosition, and the child click
            // handler uses it to get the chosen NmsStream.
            return deviceStreams.get(devices.get(groupPosition)).get(
                    childPosition);
        }

        public long getChildId(int groupPosition, int childPosition)
        {
            return childPosition;
        }

        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent)
        {
            // The row label is the stream's toString, while the thumbnail below comes from the
            // stream list fetched again from Root.Devices.
            final String streamName = getChild(groupPosition, childPosition).toString();
            LayoutInflater inflater = context.getLayoutInflater();
            // A recycled row view is reused; only a new one is inflated.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.child_item, null);

            }
            TextView item = (TextView) convertView.findViewById(R.id.laptop);
            ImageView camImage = (ImageView) convertView.findViewById(R.id.camImage);


            List<NmsStream> streams =Root.Devices.get(groupPosition).getMainStreams();
            if (streams.get(childPosition).getLastPicture() != null)
            {
                camImage.setImageBitmap(streams.get(childPosition).getLastPicture());
            } else
            {
                // Streams without a last picture show the bundled live drawable instead.
                camImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.live));
            }
            item.setText(streamName);
            return convertView;
        }

        public int getChildrenCount(int groupPosition) {
            // Positions past the end of the device list report no children instead of throwing.
            if (groupPosition < devices.size()) {
                return deviceStreams.get(devices.get(groupPosition)).size();
            }
            return 0;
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
            String deviceName = getGroup(groupPosition).toString();
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.group_item, null);
            }
            TextView item = (TextView) convertView.findViewById(R.id.laptop);
            item.setTypeface(null, Typeface.BOLD);
            item.setText(deviceName);
            return convertView;
        }

        public boolean hasStableIds()
        {
            return true;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }

        public void Refresh()
        {

        }
    }


}
