/*
 * Runs the app's main screen. It holds a navigation drawer, built as an expandable list of six
 * groups, and a content frame whose fragment displayView swaps. Over the fullscreen camera it can
 * show a PlayerView panel for playback and a Ptz panel for camera control. On the first creation
 * in a process it loads the static configs, starts Root.Watchdog, and opens the configuration
 * wizard when no devices exist. The fullscreen camera is always read from the static
 * CameraView.InstanceFullscreen. The flags playerShow, ptzShow and showFullscreenPlayback record
 * which overlay is active, and invalidateActionBar makes onPrepareOptionsMenu rebuild the menu
 * from them. The back key unwinds these states one at a time before it pops a fullscreen fragment
 * or asks to exit. The configs are saved in onDestroy.
 */
package aat.pl.nms;

import NavigationDrawer.NavDrawerChild;
import NavigationDrawer.NavDrawerItem;
import NavigationDrawer.NavDrawerListAdapter;

import aat.pl.nms.Commands.Logs.NMSLog;
import aat.pl.nms.Commands.Logs.NMSLogTable;
import aat.pl.nms.Commands.Logs.TransportLog;
import aat.pl.nms.ConfigurationActivity.ConfigurationActivity;
import aat.pl.nms.Controls.CameraView;
import aat.pl.nms.Controls.PlayerView;
import aat.pl.nms.Controls.Ptz;
import aat.pl.nms.Device.NmsStream;
import aat.pl.nms.Device.PlaybackStream;
import aat.pl.nms.Settings.AppConfig;
import aat.pl.nms.Settings.DevicesConfig;
import aat.pl.nms.Settings.DivisionsConfig;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.legacy.app.ActionBarDrawerToggle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends FragmentActivity {
  /**
   * Set in each onCreate to the latest activity and the application context, so other classes can
   * reach them statically.
   */
  public static Context AppContext;
  public static MainActivity Instance;
  /**
   * Created on demand with one default ViewObjectElement in both onCreate and onResume, so the
   * favourites group is built with at least one child.
   */
  public static List<ViewObjectElement> MyViewList;

  /**
   * Static, so it stays false for the life of the process: a recreated activity does not reload
   * configs or start the watchdog again.
   */
  static boolean firstRun = true;
  public static NMSLogTable logTableReceivedFromServer;
  public static List<NMSLog> LogList = new ArrayList<NMSLog>();
  public static Calendar logTimeStamp, remotelogTimeStamp;
  public static List<TransportLog> currentLogList;

  public Ptz ptz;
  private TypedArray navMenuIcons;
  private String[] navMenuTitles;
  private CharSequence mTitle;
  private CharSequence mDrawerTitle;
  private DrawerLayout mDrawerLayout;
  private ExpandableListView mDrawerList;
  private ActionBarDrawerToggle mDrawerToggle;
  private ArrayList<NavDrawerItem> navDrawerItems;
  private ArrayList<NavDrawerChild> navDrawerChildrenServers,
      navDrawerChildrenFavourite;
  private NavDrawerListAdapter adapter;
    private Button btnClosePopup, btnYes, btnNo;
    private PopupWindow pwindo;
    private Dialog dialog;
  Fragment fragmentMain;

    /**
     * Only reset to zero when the exit popup opens.
     */
    public long mBackPressed;
    @Override
    public void onBackPressed() {
      // Steps run in a fixed order. A hidden action bar is shown first. Next, fullscreen playback
      // is left. Then a zoomed or playback fullscreen camera is handled, then an open PTZ panel,
      // then an open player. After that a pushed fullscreen fragment is popped. Only at the root
      // does the exit popup appear.
      if (!getActionBar().isShowing())
      {
        getActionBar().show();
      }
      else
      {
        // Leaving delayed playback does not return, so the checks below still run on the same
        // press.
        if (showFullscreenPlayback) {
          showFullscreenPlayback = false;
          PlaybackMode(false);
          PtzMode(false);
        }
        CameraView cv = CameraView.InstanceFullscreen;

        if (cv != null) {
          NmsStream stream = cv.getCamera();

          if (stream != null) {
            // Zoom is undone before anything else and consumes the press.
            if (cv.isZoomMode())
            {
              cv.DisableZoomAnimated();
              return;
            } else if (stream instanceof PlaybackStream) {
              PlaybackMode(false);
              return;
            }
          }
        }
        if (ptzShow) {
          PtzMode(false);
        } else
        {
          if (playerShow) {
            PlaybackMode(false);
          } else
          {
            // fragmentMain is non-null only after ShowFullscreen pushed a fragment on the back
            // stack. super pops that fragment, and clearing the field makes the next press at the
            // root open the exit popup.
            if (fragmentMain != null) {
              super.onBackPressed();
              fragmentMain = null;
            } else {
              initiatePopupWindowExitApp();
            }
          }
        }
      }
    }

    /**
     * Called by the exit popup's Yes button. It goes straight to the framework's back handling and
     * skips the state unwinding above.
     */
    public void quit()
    {
      super.onBackPressed();
    }

    @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    AppContext = getApplicationContext();
    Instance = this;
    try {
      // DEBUG_MODE follows the FLAG_DEBUGGABLE bit of the installed package. If the lookup throws,
      // the exception is printed and DEBUG_MODE keeps its earlier value.
      Tools.DEBUG_MODE = (getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    } catch (Exception e) {
      e.printStackTrace();
    }

    Log.d("Main", "Create");

    // Runs once per process. Configs load before the watchdog runs, and Root.Devices is checked
    // only after the watchdog has run.
    if (firstRun) {
      logTimeStamp = Calendar.getInstance();
      remotelogTimeStamp = Calendar.getInstance();
      TransportLogListInitialize();

      firstRun = false;
      AppConfig.Initialize();
      DevicesConfig.Initialize();
      DivisionsConfig.Initialize();

      // Initialize devices
      Root.Watchdog.Run();

      // With no devices the wizard is started, with the runWizard extra set to true.
      if (Root.Devices.size() == 0) {
        Intent i = new Intent(getApplicationContext(),
                ConfigurationActivity.class);
        i.putExtra("runWizard", true);
        startActivity(i);
      }
    }

    setContentView(R.layout.activity_main);

      if (MyViewList == null) {
        MyViewList = new ArrayList<ViewObjectElement>();
        MyViewList.add(new ViewObjectElement());
      }

    // playerView must be found before HidePlayer, which dereferences it. playerShow starts true,
    // so this first call really runs the slide-out.
    playerView = (PlayerView) findViewById(R.id.playerView1);
    HidePlayer();

    ptz = (Ptz) findViewById(R.id.ptz1);
    // ptzShow starts false, so HidePtz does nothing here. The panel is made invisible directly on
    // the next line.
    HidePtz();
    ptz.setVisibility(View.INVISIBLE);

    mTitle = mDrawerTitle = getTitle();

    // load slide menu items
    navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);

    // nav drawer icons from resources
    navMenuIcons = getResources()
        .obtainTypedArray(R.array.nav_drawer_icons);

    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    mDrawerList = (ExpandableListView) findViewById(R.id.list_slidermenu);

    //1st group
    navDrawerChildrenFavourite = new ArrayList<NavDrawerChild>();
    for (int i=0; i < MyViewList.size(); i++) {
      // Icon index 4 of nav_drawer_icons is used for every child, favourites and servers alike.
      navDrawerChildrenFavourite.add( new NavDrawerChild(MyViewList.get(i).ViewName, navMenuIcons.getResourceId(4, -1)));
    }
    //2nd group
    navDrawerChildrenServers = new ArrayList<NavDrawerChild>();
    // One child per device, labelled with the device's toString.
    for (int i=0; i<Root.Devices.size(); i++) {
      navDrawerChildrenServers.add( new NavDrawerChild(Root.Devices.get(i).toString(), navMenuIcons.getResourceId(4, -1)));
    }

    navDrawerItems = new ArrayList<NavDrawerItem>();

    // adding nav drawer items to array

    navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1), true, Integer.toString( MyViewList.size()), navDrawerChildrenFavourite));
    // The drawer's group order (favourites, live, logs, log slides, settings, about) must match
    // the case numbers 0 to 5 in displayView. The count string shown on a group is the size of its
    // list.
    navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(1, -1), true, Integer.toString(Root.Devices.size()), navDrawerChildrenServers));
    // Groups with no children are opened straight from the group click in
    // SlideMenuGroupClickListener.
    navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(2, -1), false, " ", new ArrayList<NavDrawerChild>()));
    // Group 3 reuses the same child list as group 1. In both groups a childPosition therefore
    // counts through Root.Devices in the same order.
    navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(3, -1), true, Integer.toString(Root.Devices.size()), navDrawerChildrenServers));
    navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.settings), R.drawable.setup, false, " ", new ArrayList<NavDrawerChild>()));
    navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_about), R.drawable.info, false, " ", new ArrayList<NavDrawerChild>()));

    // Recycle the typed array
    navMenuIcons.recycle();

    // The listeners read navDrawerItems, which is replaced on every rebuild. A click always sees
    // the list from the latest onCreate or onResume.
    mDrawerList.setOnGroupClickListener(new SlideMenuGroupClickListener());
    mDrawerList.setOnChildClickListener(new SlideMenuChildClickListener());

    // setting the nav drawer list adapter
    adapter = new NavDrawerListAdapter(getApplicationContext(),
        navDrawerItems);
    mDrawerList.setAdapter(adapter);

    getActionBar().setDisplayHomeAsUpEnabled(true);
    getActionBar().setHomeButtonEnabled(true);

    // When the drawer opens or closes, the action bar title swaps between mTitle and mDrawerTitle
    // and the menu is rebuilt.
    mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
        R.drawable.ic_drawer, R.string.app_name,
        R.string.app_name) {
      @Override
      public void onDrawerClosed(View view) {
        getActionBar().setTitle(mTitle);
        invalidateActionBar();
      }

      @Override
      public void onDrawerOpened(View drawerView) {
        getActionBar().setTitle(mDrawerTitle);
        invalidateActionBar();
      }
    };
    mDrawerLayout.setDrawerListener(mDrawerToggle);

    // On a restored instance the fragment manager brings back its own content, so the first group
    // is shown only on a fresh create.
    if (savedInstanceState == null) {
      // on first time display view for first nav item
      displayView(0, 0);
    }

  }

  private void TransportLogListInitialize() {
    currentLogList = new ArrayList<TransportLog>();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Root is told whether the app is in the foreground: true here, false in onPause.
    Root.setAppplicationVisible(true);
    Log.d("Main", "Resume");
    // Hides the status bar on every resume.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

      if (MyViewList == null) {
        MyViewList = new ArrayList<ViewObjectElement>();
        MyViewList.add(new ViewObjectElement());
      }

    // Rebuilds the whole drawer in the same way as onCreate, so device and view lists changed in
    // ConfigurationActivity show up on return. On a fresh start the drawer is therefore built
    // twice.
    mTitle = mDrawerTitle = getTitle();

    // load slide menu items
    navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);

    // nav drawer icons from resources
    navMenuIcons = getResources()
        .obtainTypedArray(R.array.nav_drawer_icons);

    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    mDrawerList = (ExpandableListView) findViewById(R.id.list_slidermenu);

    //1st group
    navDrawerChildrenFavourite = new ArrayList<NavDrawerChild>();
    for (int i=0; i < MyViewList.size(); i++) {
      navDrawerChildrenFavourite.add( new NavDrawerChild(MyViewList.get(i).ViewName, navMenuIcons.getResourceId(4, -1)));
    }
    //2nd group
    navDrawerChildrenServers = new ArrayList<NavDrawerChild>();
    for (int i=0; i<Root.Devices.size(); i++) {
      navDrawerChildrenServers.add( new NavDrawerChild(Root.Devices.get(i).toString(), navMenuIcons.getResourceId(4, -1)));
    }

    navDrawerItems = new ArrayList<NavDrawerItem>();

    // adding nav drawer items to array

    navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1), true, Integer.toString( MyViewList.size()), navDrawerChildrenFavourite));
    navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(1, -1), true, Integer.toString(Root.Devices.size()), navDrawerChildrenServers));
    navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(2, -1), false, " ", new ArrayList<NavDrawerChild>()));
    navDrawerItems.add(new NavDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(3, -1), true, Integer.toString(Root.Devices.size()), navDrawerChildrenServers));
    navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.settings), R.drawable.setup, false, " ", new ArrayList<NavDrawerChild>()));
    navDrawerItems.add(new NavDrawerItem(getResources().getString(R.string.action_about), R.drawable.info, false, " ", new ArrayList<NavDrawerChild>()));

    // Recycle the typed array
    navMenuIcons.recycle();

    mDrawerList.setOnGroupClickListener(new SlideMenuGroupClickListener());
    mDrawerList.setOnChildClickListener(new SlideMenuChildClickListener());

    // setting the nav drawer list adapter
    adapter = new NavDrawerListAdapter(getApplicationContext(),
        navDrawerItems);
    mDrawerList.setAdapter(adapter);

    getActionBar().setDisplayHomeAsUpEnabled(true);
    getActionBar().setHomeButtonEnabled(true);

    mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
        R.drawable.ic_drawer, R.string.app_name,
        R.string.app_name) {
      @Override
      public void onDrawerClosed(View view) {
        getActionBar().setTitle(mTitle);
        invalidateActionBar();
      }

      @Override
      public void onDrawerOpened(View drawerView) {
        getActionBar().setTitle(mDrawerTitle);
        invalidateActionBar();
      }
    };
    mDrawerLayout.setDrawerListener(mDrawerToggle);

    // In wizard mode the activity opens child 0 of group 1 in a LiveFragment.
    if (ConfigurationActivity.isWizardMode()) {
      displayView(1,0);
    }
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.d("Main", "Destroy");

    // Saved in this order: divisions, devices, then app settings.
    DivisionsConfig.Save();
    DevicesConfig.Save();
    AppConfig.Save();
  }

  @Override
  protected void onPause() {
    super.onPause();
    Root.setAppplicationVisible(false);
    Log.d("Main", "Pause");
  }

  /**
   * Slide menu item click listener
   * */
  private class SlideMenuGroupClickListener implements
      ExpandableListView.OnGroupClickListener {
    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int position, long id) {
      // Returning true consumes the click, so a group with no children opens its screen with
      // childPosition -1 and never expands. Returning false lets ExpandableListView toggle the
      // group's expansion.
      if (navDrawerItems.get(position).getChildCount()==0) {
        displayView(position,-1);
        return true;
      }
      else {
        return false;
      }
    }
  }
  private class SlideMenuChildClickListener implements
      ExpandableListView.OnChildClickListener {
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
      // Every child click is passed through with both positions. Returning false leaves any
      // further handling to the list.
      displayView(groupPosition,childPosition);
      return false;
    }
  }
  /**
   * Displaying fragment view for selected nav drawer list item
   * */
  private void displayView(int groupPosition, int childPosition) {
    // update the main content by replacing fragments
    if (groupPosition != 4) {
      // Every group except settings pops the latest back-stack entry, such as a fullscreen
      // fragment pushed by ShowFullscreen. fragmentMain is cleared to match. Settings opens
      // another activity on top, so the current content stays.
      getSupportFragmentManager().popBackStack();
      fragmentMain = null;

      }

    Fragment fragment = null;
    // update selected item and title, then close the drawer
    if (groupPosition < navMenuTitles.length) {
      // The guard means a group index outside the title array keeps the current title instead of
      // throwing.
      setTitle(navMenuTitles[groupPosition]);
    }
    // Before any switch, delayed playback is cleared, the drawer is closed, and playback and PTZ
    // are left for any fullscreen camera.
    showFullscreenPlayback = false;
    mDrawerLayout.closeDrawer(mDrawerList);
    PlaybackMode(false);
    PtzMode(false);




    // Example: a tap on the second child of group 1 arrives as (1, 1). It creates a LiveFragment
    // with SetMyView(1), which replaces the frame content.
    switch (groupPosition) {
      case 0:
        // childPosition is -1 for a group click; groups 0, 1 and 3 then create no fragment and the
        // current content stays.
        if (childPosition!=-1) {
          FavouritesFragment f = new FavouritesFragment();
          fragment = f;
          f.SetMyView(childPosition);
        }
        break;
      case 1:
        if (childPosition!=-1) {
          LiveFragment f = new LiveFragment();
          fragment = f;
          f.SetMyView(childPosition);
        }
        break;
      case 2:
        fragment = new CurrentLogsFragment();
        break;
      case 3:
        if (childPosition!=-1) {
          LogScreenSlidesFragment f = new LogScreenSlidesFragment();
          fragment = f;
          f.SetMyView(childPosition);
        }
        break;
      case 4:
        startActivity(new Intent(getApplicationContext(), ConfigurationActivity.class));
        break;
      case 5:
        initiatePopupWindow();
        break;
      default:
        break;
    }

    if (fragment != null) {
      // This replace is not added to the back stack, so the back key does not return to the
      // previous drawer screen.
      getSupportFragmentManager().beginTransaction()
        .replace(R.id.frame_container, fragment).commit();
    }


    // A menu choice always brings back an action bar that was hidden through item_hide_actionbar.
    if (!getActionBar().isShowing()) {
      getActionBar().show();
    }
      }

  /**
   * Set only by ShowFullscreenWithPlayback. onBackPressed and displayView clear it.
   */
  boolean showFullscreenPlayback = false;

  PlaybackAsyncTask playbackAsync;

  /**
   * Opens the camera fullscreen, then schedules playback from timeStart after a one-second delay.
   * cancel(true) interrupts the previous task's sleep, so after rapid calls only the latest start
   * time plays.
   */
  public void ShowFullscreenWithPlayback(NmsStream camera, final Date timeStart)
  {
    ShowFullscreen(camera);
    if (playbackAsync != null) {
      playbackAsync.cancel(true);
    }

    playbackAsync = new PlaybackAsyncTask();
    playbackAsync.execute(timeStart);
    showFullscreenPlayback = true;
  }

  public void ShowFullscreen(NmsStream camera)
  {
    // A single camera becomes a one-item list at position 0, titled with the camera's name.
    List<NmsStream> cameras = new ArrayList<NmsStream>();
    cameras.add(camera);

    ShowFullscreen(camera.getName(), cameras, 0);
  }

  /**
   * Returns the first fragment the manager reports as visible. It returns null when none is
   * visible or all entries are null.
   */
  public Fragment getVisibleFragment(){
    FragmentManager fragmentManager = getSupportFragmentManager();
    List<Fragment> fragments = fragmentManager.getFragments();
    for(Fragment fragment : fragments){
      if(fragment != null && fragment.isVisible())
        return fragment;
    }
    return null;
  }

  public void ShowFullscreen(String title, List<NmsStream> cameras, int pos)
  {
    FullscreenFragment fragment = new FullscreenFragment();
    fragment.setCameraList(title, cameras, pos);

    // The visible fragment is remembered so onBackPressed knows a fullscreen fragment sits on the
    // back stack.
    fragmentMain = getVisibleFragment();
    // pos chooses the entry animation: 1 gives anim_in4_rt, 2 gives anim_in4_lb, 3 gives
    // anim_in4_rb, and 0 or any other value gives anim_in4_lt. Example: pos 2 slides in with
    // anim_in4_lb and fades the old content out.
    ShowFragment(fragment, pos == 1 ? R.animator.anim_in4_rt : (pos == 2 ? R.animator.anim_in4_lb : (pos == 3 ? R.animator.anim_in4_rb : R.animator.anim_in4_lt)), R.animator.fade_out);
  }

  void ShowFragment(Fragment fragment, int animIn, int animOut)
  {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();

    transaction.setCustomAnimations(animIn, animOut);
    transaction.replace(R.id.frame_container, fragment);
    // Unlike displayView's replace, this one goes on the back stack, so back returns to the
    // earlier fragment.
    transaction.addToBackStack(null);
    transaction.commit();
  }

  @Override
  public void setTitle(CharSequence title) {
    // mTitle is stored so that closing the drawer restores this title and not the drawer title.
    mTitle = title;
    getActionBar().setTitle(mTitle);
  }
  PlayerView playerView;
  /**
   * Starts true so the first HidePlayer in onCreate runs its slide-out. isPlaybackMode reports
   * this panel flag.
   */
  boolean playerShow = true;

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Sync the toggle state after onRestoreInstanceState has occurred.
    mDrawerToggle.syncState();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Pass any configuration change to the drawer toggls
    mDrawerToggle.onConfigurationChanged(newConfig);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The menu key toggles the drawer
    switch (keyCode) {
      case KeyEvent.KEYCODE_MENU:
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
          mDrawerLayout.closeDrawers();
        } else {
          mDrawerLayout.openDrawer(mDrawerList);
        }
        return true;
      default:
        return super.onKeyDown(keyCode, event);
    }
  }


/* The menus */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.video, menu);

    return true;
  }

  /**
   * The menu is rebuilt from the fullscreen camera's state each time. Example: a live stream that
   * has records and PTZ, with ptzShow false, shows item_playback and item_ptz_off and hides
   * item_live and item_ptz_on.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    NmsStream stream = null;

    CameraView cv = CameraView.InstanceFullscreen;
    if (cv != null) {
      stream = cv.getCamera();
    }



    if (stream != null) {
      menu.findItem(R.id.item_hide_actionbar).setVisible(true);

      // Live and playback items are mutually exclusive. Playback is offered only when the stream
      // has records.
      menu.findItem(R.id.item_live).setVisible(cv.IsPlaybackMode());
      menu.findItem(R.id.item_playback).setVisible(!cv.IsPlaybackMode() && stream.hasRecords());
      menu.findItem(R.id.item_ptz_on).setVisible(ptzShow && stream.isEnabledPtz());
      menu.findItem(R.id.item_ptz_off).setVisible(!ptzShow && stream.isEnabledPtz());
      // Panels the current stream cannot use are closed here, whenever the menu is prepared.
      if (!stream.isEnabledPtz()) {
        HidePtz();
      }
      if (!cv.IsPlaybackMode()) {
        HidePlayer();
      }

      if (stream != null && stream.isDualStream()) {
        // The visible quality item matches the current setting, and selecting it switches to the
        // other setting. Example: with high quality off, item_quality_bad is shown and its
        // selection calls ChangeVideoQuality(true).
        menu.findItem(R.id.item_quality_bad).setVisible(!Root.Settings.VideoHighQuality);
        menu.findItem(R.id.item_quality_good).setVisible(Root.Settings.VideoHighQuality);
      } else {
        menu.findItem(R.id.item_quality_bad).setVisible(false);
        menu.findItem(R.id.item_quality_good).setVisible(false);
      }
    }
    else {
      // With no fullscreen stream, every video item is hidden and both panels are closed.
      menu.findItem(R.id.item_hide_actionbar).setVisible(false);
      menu.findItem(R.id.item_live).setVisible(false);
      menu.findItem(R.id.item_playback).setVisible(false);
      menu.findItem(R.id.item_ptz_on).setVisible(false);
      menu.findItem(R.id.item_ptz_off).setVisible(false);
      menu.findItem(R.id.item_quality_bad).setVisible(false);
      menu.findItem(R.id.item_quality_good).setVisible(false);
      HidePtz();
      HidePlayer();
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The action bar home/up action should open or close the drawer.
    // ActionBarDrawerToggle will take care of this.
    if (mDrawerToggle.onOptionsItemSelected(item)) {
      return true;
    }

    // Handle item selection
    switch (item.getItemId()) {
      case R.id.item_hide_actionbar:
        getActionBar().hide();
        return true;
      case R.id.item_live:
        PlaybackMode(false);
        return true;
      case R.id.item_playback:
        PlaybackMode(true);
        return true;
      case R.id.item_ptz_off:
        // item_ptz_off is shown while PTZ is closed, so selecting it opens the panel. item_ptz_on
        // works the other way.
        PtzMode(true);
        return true;
      case R.id.item_ptz_on:
        PtzMode(false);
        return true;
      case R.id.item_quality_bad:
        ChangeVideoQuality(true);
        return true;
      case R.id.item_quality_good:
        ChangeVideoQuality(false);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }


  private boolean ptzShow = false;

  public void invalidateActionBar() {
    // Makes the framework call onPrepareOptionsMenu again, which recomputes the items from the
    // current flags.
    invalidateOptionsMenu();
    Log.d("MainActivity", "invalidateOptionsMenu ");
  }

  void ShowPlayer() {
    // The flag is set before the animation, so repeated calls during the slide do nothing. Opening
    // the player closes PTZ, so at most one panel is open.
    if (!playerShow) {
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
      invalidateActionBar();
    }
  }

  void HidePlayer() {
    // Destroy runs on every call, even when the panel is already hidden. Only the slide-out
    // depends on the flag.
    playerView.Destroy();
    if (playerShow) {
      playerShow = false;
      // translationYBy is relative. The flag guard keeps it to one 500-pixel step per hide, and
      // ShowPlayer returns to the absolute 0.
      playerView.animate().translationYBy(500).withEndAction(new Runnable() {
        @Override
        public void run() {
          playerView.setVisibility(View.INVISIBLE);
          playerShow = false;
        }
      });
    }
  }

  void ShowPtz() {
    CameraView cv = CameraView.InstanceFullscreen;
    // PTZ needs a fullscreen camera and does nothing without one.
    if (cv == null) {
      return;
    }
    if (!ptzShow) {
      ptzShow = true;
      // The static Ptz.Ns is pointed at the fullscreen camera before the panel appears.
      Ptz.Ns = cv.getCamera();
      ptz.setVisibility(View.VISIBLE);
      ptz.animate().translationY(0).withEndAction(new Runnable() {
        @Override
        public void run() {
          ptz.setVisibility(View.VISIBLE);

          ptzShow = true;
        }
      });
      HidePlayer();
    }
  }

  void HidePtz() {
    if (ptzShow) {
      ptzShow = false;

      // The advanced options are collapsed first, and the panel slides out only in their callback.
      ptz.HideAdvanceOption(new Runnable() {
        @Override
        public void run() {
          ptz.animate().translationYBy(500).withEndAction(new Runnable() {
            @Override
            public void run() {
              ptz.setVisibility(View.INVISIBLE);
              ptzShow = false;
            }
          });
        }
      });
    }
  }

  void ChangeVideoQuality(boolean high)
  {
    CameraView cv = CameraView.InstanceFullscreen;

    if (cv != null) {
      // The global quality flag changes first, and then the same camera is passed to setCamera
      // again. The fullscreen view goes through setCamera under the new setting.
      Root.Settings.VideoHighQuality = high;
      cv.setCamera(cv.getCamera());
      invalidateActionBar();
      return;
    }
  }

  private void PtzMode(boolean en)
  {
    CameraView cv = CameraView.InstanceFullscreen;

    if (cv != null) {
      // PTZ is refused while in playback. Opening also needs a PTZ-capable camera. Each refusal
      // shows a long toast, and the menu is refreshed in every case.
      if (!cv.IsPlaybackMode()) {
        if (!en) {
          HidePtz();
        } else if (cv.getCamera().isEnabledPtz()) {
          ShowPtz();
        } else {
          Toast.makeText(this, R.string.ptz_is_not_avaible_for_this_device, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.please_turn_off_playback_first, Toast.LENGTH_LONG).show();
      }
      invalidateActionBar();
    }
  }

  void PlaybackMode(boolean on)
  {
    CameraView cv = CameraView.InstanceFullscreen;

    if (cv != null) {
      // The camera is read after setPlaybackMode. The player is bound and shown only when that
      // camera is a PlaybackStream.
      cv.setPlaybackMode(on);
      if (on) {
        NmsStream stream = cv.getCamera();
        if (stream instanceof PlaybackStream) {
          playerView.setCamera((PlaybackStream) stream);
          ShowPlayer();
        }
      } else
      {
        HidePlayer();
      }
      invalidateActionBar();
    }
  }


  public void Playback(Date time)
  {
    CameraView cv = CameraView.InstanceFullscreen;

    if (cv != null) {
      // Enters playback mode first so the player is bound, then seeks only when the camera is a
      // PlaybackStream.
      PlaybackMode(true);

      if (cv.getCamera() instanceof PlaybackStream)
      {
        playerView.Play(time);
      }
    }
  }

  public void ShowCameraDescription(final NmsStream camera)
  {
    // Takes the inflater from the visible fragment's activity, so a visible fragment must exist.
    LayoutInflater li = LayoutInflater.from(Instance.getVisibleFragment().getActivity());
    View promptsView = li.inflate(R.layout.popup_camera_info, null);

    TextView txtDescribe = (TextView) promptsView.findViewById(R.id.TextViewDescribe);
    final CheckBox chkBox = (CheckBox) promptsView.findViewById(R.id.checkBoxDisableHwDecoder);
    chkBox.setVisibility(View.GONE);
    final Dialog alertDialog = new Dialog(promptsView.getContext());
    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    alertDialog.setContentView(promptsView);

    alertDialog.show();

    StringBuilder deviceInfoBuilder = new StringBuilder();

    if (camera != null)
    {
      NmsStream cameraMain = camera.getStreamMain();
      NmsStream cameraPreview = camera.getStreamPreview();
      String version;

      // The hardware-decoder checkbox appears only when MediaCodec is enabled. It starts from the
      // camera's current setting.
      if (Root.Settings.EnableMediaCodec) {
        chkBox.setVisibility(View.VISIBLE);
        chkBox.setChecked(camera.isHWDecoderDisabled());
      }

      // Lines are joined with newline characters. Example: name, then device name with address and
      // version, then path, video, and recording yes or no.
      deviceInfoBuilder.append(String.format("%s: %s",getResources().getText(R.string.camera_name), cameraMain.getName()));
      if (cameraMain.getDevice() != null) {
        if (cameraMain.getDevice().getServerVersion() != null) {
          // With no server version the device line ends in an empty string, not a version.
          version = "v" + cameraMain.getDevice().getServerVersion().toString();
        } else {
          version = "";
        }
        deviceInfoBuilder.append(String.format("\n%s: %s (%s) %s", getResources().getText(R.string.device), cameraMain.getDevice().getName(), cameraMain.getDevice().getAddress(), version));
      }
      deviceInfoBuilder.append(String.format("\n%s: %s", getResources().getText(R.string.path), cameraMain.getPath()));
      if (cameraMain.hasPreviewStream())
      {
        // The division path is appended after " / " only when a preview stream exists.
        deviceInfoBuilder.append(String.format(" / %s", cameraMain.getPathDivision()));
      }

      if (cameraMain.getStreamParameters() != null)
      {
        deviceInfoBuilder.append(String.format("\n%s: %s %dx%d", getResources().getText(R.string.video), cameraMain.getStreamParameters().VideoCodec.toString(), cameraMain.getStreamParameters().VideoWidth, cameraMain.getStreamParameters().VideoHeight));
        // Preview codec and size are added after " / " only when the main stream has parameters
        // and the preview has its own.
        if (cameraMain.hasPreviewStream() && cameraPreview.getStreamParameters() != null) {
          deviceInfoBuilder.append(String.format(" / %s %dx%d", cameraPreview.getStreamParameters().VideoCodec.toString(), cameraPreview.getStreamParameters().VideoWidth, cameraPreview.getStreamParameters().VideoHeight));
        }
      }
      deviceInfoBuilder.append(String.format("\n%s: %s", getResources().getText(R.string.recording), (cameraMain.hasRecords() ? getResources().getText(R.string.yes) : getResources().getText(R.string.no))));

    }
    else
    {
      deviceInfoBuilder.append(getResources().getText(R.string.no_camera));
    }

    txtDescribe.setText(deviceInfoBuilder.toString());

    Button btnOk = (Button) promptsView.findViewById(R.id.ButtonOk);
    // if button is clicked, close the custom dialog
    btnOk.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Saves only when the checkbox differs from the main stream's state. The new value is
        // applied to both main and preview streams before DevicesConfig is written.
        if (camera != null && Root.Settings.EnableMediaCodec && (camera.getStreamMain().isHWDecoderDisabled() != chkBox.isChecked())) {
          camera.getStreamMain().setHWDecoderDisabled(chkBox.isChecked());
          camera.getStreamPreview().setHWDecoderDisabled(chkBox.isChecked());
          DevicesConfig.Save();
        }

        alertDialog.dismiss();
      }
    });
  }

  public boolean isPlaybackMode()
  {
    // Reports the player panel flag, not CameraView's own playback mode.
    return playerShow;
  }
  public boolean isPtzMode()
  {
    return ptzShow;
  }

    private void initiatePopupWindow() {
    // Any exception, such as a failed package lookup, is printed and the rest of the popup setup
    // is skipped.
    try {
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View layout = inflater.inflate(R.layout.popup_about,
        (ViewGroup) findViewById(R.id.popup_about));

    PackageManager pm = getPackageManager();
    PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
    TextView wersja= (TextView)layout.findViewById(R.id.textView3);
    // Shows the installed package's versionName.
    wersja.setText("Version number "+pi.versionName );

      dialog = new Dialog(layout.getContext());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(layout);
    // Touches outside do not close the dialog, so it closes only through its OK button.
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

      btnClosePopup = (Button) layout.findViewById(R.id.btn_about_ok);
      btnClosePopup.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          dialog.dismiss();
        }
      });

    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  private void initiatePopupWindowExitApp() {
    try {
      LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View layout = inflater.inflate(R.layout.popup_exit_app,
          (ViewGroup) findViewById(R.id.popup_exit_app));
      // Both buttons dismiss the dialog. Yes first calls quit, which leaves the activity.
      mBackPressed = 0;
      dialog = new Dialog(layout.getContext());

      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(layout);
      dialog.setCanceledOnTouchOutside(false);
      dialog.show();
      dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

      btnNo = (Button) layout.findViewById(R.id.buttonExitConfirmNo);
      btnNo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          dialog.dismiss();
        }
      });
      btnYes = (Button) layout.findViewById(R.id.buttonExitConfirmYes);
      btnYes.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          quit();
          dialog.dismiss();
        }
      });


    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Delays the start of playback for ShowFullscreenWithPlayback. It returns true only when
   * playback was posted.
   */
  class PlaybackAsyncTask extends AsyncTask<Date, Void, Boolean> {
    @Override
    protected Boolean doInBackground(Date... timeStart) {
      // delay
      try {
        // The fullscreen check happens only after this one-second wait.
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        // Interrupted by cancel: a newer start time has taken over.
        return false;
      }
      if (CameraView.InstanceFullscreen != null) {
        final Date time = timeStart[0];
        // Playback changes views, so it is posted to the UI thread instead of running on the
        // worker.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Playback(time);
          }
        });
        return true;
      }
      return false;
    }

    @Override
    protected void onPostExecute(Boolean res) {
      super.onPostExecute(res);
    }
  }


}
