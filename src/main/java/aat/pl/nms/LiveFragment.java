/*
 * Shows one device's streams as a grid of preview pictures, where the device is the
 * SelectedPosition entry of Root.Devices, and hands a tapped camera to the main activity for
 * full-screen viewing. ImageAdapter builds one bitmap per main stream. It requests new pictures
 * only for the cells in the visible range that getView records. onResume starts a background
 * thread that posts a grid refresh to the UI thread every two seconds while threadRun stays true.
 * A long press shows a camera's description, and the 1x1 button swaps the grid for an embedded
 * pager. In wizard mode, onResume also asks about the hardware video decoder.
 */
package aat.pl.nms;

import aat.pl.nms.ConfigurationActivity.ConfigurationActivity;
import aat.pl.nms.Controls.DialogMessage;
import aat.pl.nms.Controls.DialogQuestion;
import aat.pl.nms.Controls.VideoPagerAdapter;
import aat.pl.nms.Device.NmsDevice;
import aat.pl.nms.Device.NmsStream;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class LiveFragment extends Fragment {

    GridView mygallery;
    ViewPager myPager;
    /**
     * Pages for the embedded pager; a grid tap refills this list, and the pager adapter holds the
     * same list.
     */
    List<ViewObjectElement> MyViewList;
    VideoPagerAdapter adapter;

    /**
     * Index into Root.Devices set by SetMyView; a value out of range leaves the grid without an
     * adapter.
     */
    int SelectedPosition = 0;
    int currentPage = 0;
    /**
     * volatile so the refresh thread sees the UI thread clearing it.
     */
    volatile boolean threadRun = false;
    int timeRefresh = 1000;
    ImageAdapter imgAdapter;
    /**
     * Each loop pass checks that this field still refers to its own thread, so an older thread
     * stops once a newer one is started.
     */
    private volatile Thread refreshThread;

    public LiveFragment() {
    }

    public NmsDevice getCurrentDevice()
    {
        // Only has a device after onCreateView or onResume has built an image adapter.
        return imgAdapter.dev;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_live, container, false);

        Button buttonPicture = (Button) rootView.findViewById(R.id.button_picture);
        buttonPicture.setVisibility(View.GONE);

        if (MyViewList == null) {
            MyViewList = new ArrayList<ViewObjectElement>();
        }

        mygallery = ((GridView) rootView.findViewById(R.id.gridView1));

        NmsDevice dev = null;

        if (SelectedPosition > -1 && SelectedPosition < Root.Devices.size()) {
            dev = Root.Devices.get(SelectedPosition);
        }

        // With no device, the view is returned without adapters, listeners or a pager lookup.
        if (dev == null)
            return rootView;

        imgAdapter = new ImageAdapter(rootView.getContext(), dev);
        mygallery.setAdapter(imgAdapter);

        // The title is the second navigation drawer entry followed by the device's text.
        MainActivity.Instance.setTitle(getResources().getStringArray(R.array.nav_drawer_items)[1] + " - " + getCurrentDevice().toString());

        mygallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Stops the refresh loop before the main activity switches to full screen.
                threadRun = false;

                // Rebuilds the pager pages from the device's main streams, one element per stream
                // with the stream in slot 0.
                MyViewList.clear();

                List<NmsStream> lst = Root.Devices.get(SelectedPosition).getMainStreams();

                for (int i=0; i<lst.size(); i++)
                {
                    ViewObjectElement o = new ViewObjectElement();
                    o.stream.set(0, lst.get(i));
                    MyViewList.add(o);
                }

                // arg2 is the tapped cell, which matches the stream index because ImageAdapter
                // adds one bitmap per main stream in getMainStreams order.
                MainActivity.Instance.ShowFullscreen(Root.Devices.get(SelectedPosition).toString(), lst, arg2);
            }

        });

        mygallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
                                           long arg3) {
                List<NmsStream> lst = Root.Devices.get(SelectedPosition).getMainStreams();

                // Only positions inside the stream list show a description. Returning true
                // consumes the long press, so the release is not taken as a tap.
                if (arg2 > -1 && arg2 < lst.size()) {
                    NmsStream cameraShowDescription = lst.get(arg2);
                    MainActivity.Instance.ShowCameraDescription(cameraShowDescription);
                }

                return true;
            }
        });

        ImageButton imageFullscreen = (ImageButton) rootView.findViewById(R.id.button_fast_div1x1);
        imageFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The embedded pager shows MyViewList, which stays empty until a grid tap fills
                // it.
                mygallery.setVisibility(View.GONE);
                myPager.setVisibility(View.VISIBLE);
            }
        });

        // Keeps an existing adapter when the view is created again.
        if (adapter == null)
            adapter = new VideoPagerAdapter(MyViewList, "");

        myPager = (ViewPager)  rootView.findViewById(R.id.pager);

        myPager.setAdapter(adapter);
        myPager.setCurrentItem(0);

        myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The grid starts visible, which onResume requires before it starts the refresh thread.
        mygallery.setVisibility(View.VISIBLE);
        myPager.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onResume() {

        // Views are looked up through the activity, so this relies on the fragment's layout being
        // attached to it.
        mygallery = ((GridView) getActivity().findViewById(R.id.gridView1));

        if (SelectedPosition > -1 && SelectedPosition < Root.Devices.size()) {
            imgAdapter = new ImageAdapter(getActivity(), Root.Devices.get(SelectedPosition));
        } else {
            // Without a valid device, the grid gets no adapter and no refresh thread starts.
            imgAdapter = null;
        }

        mygallery.setAdapter(imgAdapter);

        // A new adapter on every resume, since onPause called StopAll on the previous one.
        adapter = new VideoPagerAdapter(MyViewList, "");

        myPager = (ViewPager) getActivity().findViewById(R.id.pager);
        myPager.setAdapter(adapter);

        if (imgAdapter != null) {
            myPager.setCurrentItem(currentPage);

            // Refreshing only while the grid is shown; after switching to the pager, a resume
            // starts no thread.
            if (mygallery.getVisibility() == View.VISIBLE) {

                threadRun = true;
                // Posts a grid refresh to the UI thread every 2 s until onPause or onDestroy
                // clears threadRun, or a later onResume starts the next thread. If getActivity()
                // returns null after detach, the outer catch ends the loop.
                refreshThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            while (threadRun && refreshThread == this) {

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Refresh rebuilds the bitmap list, and the next calls
                                            // make the grid redraw its cells with it.
                                            imgAdapter.Refresh();
                                            imgAdapter.notifyDataSetChanged();
                                            mygallery.invalidateViews();
                                            mygallery.refreshDrawableState();

                                            Log.d("LiveFragment", "Refresh");
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                });

                                try {
                                    // An interruption is only printed, and the loop keeps running
                                    // until threadRun or refreshThread changes.
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };

                refreshThread.start();
            }
        }

        super.onResume();

        if (ConfigurationActivity.isWizardMode()) {

            String message = String.format("%s\n\n%s!\n%s", getActivity().getResources().getString(R.string.select_decoder_question),
                    getActivity().getResources().getString(R.string.warning),
                    getActivity().getResources().getString(R.string.select_decoder_alert));

            DialogQuestion.ShowQuestion(getActivity(), getActivity().getResources().getString(R.string.select_video_decoder), message).
                    setOnQuestionResponse(new DialogQuestion.QuestionResponse() {
                        @Override
                        public void OnPositiveResponse() {

                            // Accepting enables the hardware decoder and then shows where the
                            // setting lives, built as Settings > Application > Hardware video
                            // decoder from string resources.
                            Root.Settings.EnableMediaCodec = true;
                            try {
                                Resources res = getActivity().getResources();

                                String instructionMsg = String.format("%s\n%s", res.getString(R.string.hw_decoder_alert),
                                        res.getString(R.string.settings) + ">" +
                                                res.getString(R.string.application) + ">" +
                                                res.getString(R.string.hardware_video_decoder));

                                DialogMessage.ShowMessage(getActivity(), res.getString(R.string.warning) + "!",
                                        instructionMsg);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void OnNegativeResponse() {
                            Root.Settings.EnableMediaCodec = false;
                        }
                    });

            // Wizard mode ends as soon as the question is shown, before it is answered, so later
            // resumes do not ask again.
            ConfigurationActivity.cancelWizardMode();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapter != null)
            adapter.StopAll();

        // The refresh loop ends after its current sleep, when it next reads the flag.
        this.threadRun = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adapter != null)
            adapter.StopAll();

        this.threadRun = false;
    }

    public void SetMyView(int devNo)
    {
        SelectedPosition = devNo;
    }

    /**
     * Grid adapter with one cell per main stream of dev. Refresh swaps in a new bitmap list, and
     * getView records which cells are visible so the next Refresh requests pictures only for them.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        NmsDevice dev;
        /**
         * firstItem and itemsCount describe the visible range written by getView; both are 0 until
         * getView first runs, so the first Refresh requests nothing.
         */
        int firstItem;
        int itemsCount;

        boolean[] visibleItems = new boolean[1000];

        /**
         * Minimum time in ms between picture requests for one preview stream.
         */
        int timePictureRefresh = 5000;

        public ImageAdapter(Context c, NmsDevice d) {
            mContext = c;
            this.dev = d;

            Refresh();
        }

        List<Bitmap> bitmaps = new ArrayList<Bitmap>();

        public void Refresh() {
            try {
                List<NmsStream> mainStreams = dev.getMainStreams();

                dev.DisplayPreviewGrid = true;

                List<Bitmap> newBitMaps = new ArrayList<Bitmap>();

                int cnt = 0;

                for (NmsStream s : mainStreams) {
                    NmsStream preview = s.getStreamPreview();

                    // Requests only for streams in the visible range; for example, firstItem 3 and
                    // itemsCount 7 cover streams 3 to 9.
                    if (cnt >= firstItem && cnt < firstItem +  itemsCount) {
                        // Tools.IsTimeout compares against the preview's last request time, so
                        // each preview is asked at most about once per timePictureRefresh.
                        if (Tools.IsTimeout(timePictureRefresh, preview.getTimeLastPictureReq()))
                        {
                            preview.RequestLivePicture();
                        }
                    }

                    cnt ++;

                    // Falls back to the main stream's last picture; a null is still added so cell
                    // positions stay aligned with stream indexes.
                    Bitmap bitmap = preview.getLastPicture();
                    if (bitmap == null) {
                        bitmap = preview.getStreamMain().getLastPicture();
                    }

                    newBitMaps.add(bitmap);
                }

                // Assigned only after the loop completes. An exception keeps the previous list, or
                // the empty one before the first success.
                bitmaps = newBitMaps;

                Log.d("Video", "Refresh image grid ");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Equals the number of main streams at the last Refresh that completed.
         */
        public int getCount() {
            return bitmaps.size();
        }

        public Object getItem(int position) {
            return bitmaps.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();

                imageView = new ImageView(mContext);
                // Three square cells per row, for example a 1080 px wide display gives 1080 / 3 -
                // 4 = 356 px.
                int columnWidth = display.getWidth() / 3 - 4;
                int columnHeight = columnWidth;

                imageView.setLayoutParams(new GridView.LayoutParams(columnWidth, columnHeight));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(1, 1, 1, 1);
            }
            else {
                // A recycled cell gets the same size, scaling and padding as a new one.
                imageView = (ImageView) convertView;
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();

                int columnWidth = display.getWidth() / 3 - 4;
                int columnHeight = columnWidth;


                imageView.setLayoutParams(new GridView.LayoutParams(columnWidth, columnHeight));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(1, 1, 1, 1);
            }

            GridView gv = (GridView) parent;

            // Records the visible range for the next Refresh. The grid adds the cell made here
            // only after this call, so it is counted in.
            firstItem = gv.getFirstVisiblePosition();
            itemsCount = gv.getChildCount() + 1;

            Bitmap bmp = bitmaps.get(position);

            // Streams with no picture yet show the no_camera drawable.
            if (bmp == null)
            {
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.no_camera);
            }

            imageView.setImageBitmap(bmp);
            return imageView;
        }

        // references to our images
        private Integer[] mThumbIds = {
                R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos, R.drawable.ic_photos, R.drawable.ic_photos,
                R.drawable.ic_photos, R.drawable.ic_photos, R.drawable.ic_photos, R.drawable.ic_photos
        };
    }
}
