/*
 * Exercises the Views page of Settings and how its views reach MainActivity: the drawer, the
 * favourites and fullscreen pages, and the files read on the next start. Tests stop a connected
 * MainActivity, build ConfigurationActivity directly on page 2, and resume MainActivity after
 * pausing Settings. Views live in the static MainActivity.MyViewList, which Settings edits in
 * place. Cells are reached by position through Cell, and the private fields t and currentBitmap
 * are read by reflection to watch the camera list's refresh thread and the drawn picture.
 */
package aat.pl.nms;

import Enums.ScreenDivision;

import aat.pl.nms.ConfigurationActivity.ConfigurationActivity;
import aat.pl.nms.Controls.CameraView;
import aat.pl.nms.Controls.CameraViewConfig;
import aat.pl.nms.Controls.ViewConfigurationDivision;
import aat.pl.nms.Controls.ViewDiv;
import aat.pl.nms.Device.NmsDevice;
import aat.pl.nms.Device.NmsStream;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import NavigationDrawer.NavDrawerChild;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.nms.NmsServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Views made in Settings → Views, shown as favourites, saved and restored. */
public class ViewsTest extends AppTestBase {

    @Test
    public void twoByTwoViewWithCameraShowsInFavouritesAndOpensFullscreen() {
        ActivityController<MainActivity> controller = StartConnected();
        MainActivity activity = controller.get();
        // Stopped as if Settings had been started on top of it.
        controller.pause().stop();
        ActivityController<ConfigurationActivity> config = OpenViewsPage();
        ConfigurationActivity settings = config.get();
        Spinner spinner = settings.findViewById(R.id.spinnerViews);
        ViewConfigurationDivision grid = settings.findViewById(R.id.viewConfigurationDivision1);

        // Adds a 2x2 view. The popup closes, and the spinner lists two views with the new one
        // selected.
        Dialog add = AddView(settings, "Yard view", R.id.radio2x2);
        assertFalse(add.isShowing());
        assertEquals(2, spinner.getCount());
        assertEquals("Yard view", spinner.getSelectedItem().toString());
        // Two rows of two cells, all of them empty.
        assertTrue(WaitFor(() -> grid.getChildCount() == 2));
        for (int i = 0; i < 4; i++)
            assertEquals("", Cell(grid, i).getText());

        // an empty cell lists the device's main streams; the chosen one shows in the cell
        Cell(grid, 1).performClick();
        // Picks CAM_PTZ_NAME; passing true also makes ChooseCamera check the three names and their
        // order.
        ChooseCamera(NmsServerStandIn.CAM_PTZ_NAME, true);
        assertTrue(WaitFor(() -> NmsServerStandIn.CAM_PTZ_NAME.equals(Cell(grid, 1).getText())));
        // a filled cell offers change or remove: change picks another camera
        Cell(grid, 1).performClick();
        LatestDialog().findViewById(R.id.buttonChangeStream).performClick();
        ChooseCamera(NmsServerStandIn.CAM_REC_NAME, false);
        assertTrue(WaitFor(() -> NmsServerStandIn.CAM_REC_NAME.equals(Cell(grid, 1).getText())));
        // Only the clicked cell changed.
        assertEquals("", Cell(grid, 0).getText());

        // Settings is paused, MainActivity restarted and resumed, and then Settings stopped and
        // destroyed, as when returning to MainActivity.
        config.pause();
        controller.restart().resume();
        config.stop().destroy();

        // the drawer lists the view; its child opens the favourites page of that view
        ExpandableListView drawer = activity.findViewById(R.id.list_slidermenu);
        // Group 0 is Favourites, and the view is its child 1, the same as its index in MyViewList.
        assertEquals("Yard view", ((NavDrawerChild) drawer.getExpandableListAdapter().getChild(0, 1)).getTitle());
        ClickItem(drawer, 0, 1);
        assertTrue(WaitFor(() -> activity.getVisibleFragment() instanceof FavouritesFragment
                && "Yard view".equals(((FavouritesFragment) activity.getVisibleFragment()).getCurrentView().getTitle())));
        FavouritesFragment favourites = (FavouritesFragment) activity.getVisibleFragment();
        ViewDiv page = favourites.getCurrentView();
        // A 2x2 view gives four camera views. Cell 1 holds the CAM_REC stream chosen by name in
        // Settings, and cell 0 holds none.
        assertEquals(4, page.getCount());
        NmsStream hall = Stream(NmsServerStandIn.CAM_REC);
        assertSame(hall, page.GetCameraView(1).getCamera());
        assertNull(page.GetCameraView(0).getCamera());
        CameraView cell = page.GetCameraView(1);
        // currentBitmap is read again and again until the cell has drawn something.
        assertTrue("the camera shows a picture", WaitFor(() -> ShownPicture(cell) != null));

        // a tap grows its cell and opens it fullscreen
        Tap(cell);
        assertTrue(WaitFor(() -> activity.getVisibleFragment() instanceof FullscreenFragment));
        // The tapped cell and its row get weight 100 while the other cell and row keep 1. So the
        // cell takes 100/101 of its row's width, and its row takes 100/101 of the height.
        assertTrue(WaitFor(() -> Weight(cell) == 100f));
        assertEquals(100f, Weight((View) cell.getParent()), 0.01f);
        assertEquals(1f, Weight(page.GetCameraView(0)), 0.01f);
        assertEquals(1f, Weight(page.getChildAt(1)), 0.01f);
        FullscreenFragment fullscreen = (FullscreenFragment) activity.getVisibleFragment();
        assertEquals("Yard view", fullscreen.title);
        // Fullscreen lists only the filled cells, here one of four, and starts at page 0.
        assertEquals(Collections.singletonList(hall), fullscreen.getCameraList());
        assertEquals(0, fullscreen.getCurrentPageIndex());
        // The static InstanceFullscreen points at that stream until back is pressed, when it is
        // cleared.
        assertTrue(WaitFor(() -> CameraView.InstanceFullscreen != null && CameraView.InstanceFullscreen.getCamera() == hall));

        // back returns to the favourites page
        activity.onBackPressed();
        assertTrue(WaitFor(() -> activity.getVisibleFragment() == favourites));
        // Back returns to the same fragment object, and its cell still holds its camera.
        assertSame(hall, favourites.getCurrentView().GetCameraView(1).getCamera());
        assertNull(CameraView.InstanceFullscreen);
    }

    @Test
    public void usedNameAddsNothingAndMinusRemovesAllButTheLastView() {
        ActivityController<MainActivity> controller = StartConnected();
        controller.pause().stop();
        ConfigurationActivity settings = OpenViewsPage().get();
        Spinner spinner = settings.findViewById(R.id.spinnerViews);

        // A 1x1 view named Second is added and its popup closes.
        assertFalse(AddView(settings, "Second", R.id.radio1x1).isShowing());
        // The same name is tried again, this time with a different division.
        Dialog again = AddView(settings, "Second", R.id.radio3x3);
        assertEquals("Name already exist!", ShadowToast.getTextOfLatestToast());
        // The popup stays open for another name. Nothing is added, and the stored view keeps its
        // 1x1 division.
        assertTrue(again.isShowing());
        assertEquals(2, MainActivity.MyViewList.size());
        assertEquals(ScreenDivision.div1x1, MainActivity.MyViewList.get(1).division);
        again.findViewById(R.id.btn_close_popup).performClick();

        // "−" asks first; yes removes the selected view
        settings.findViewById(R.id.button_minus).performClick();
        // The confirm dialog opens, and nothing is removed until Yes is pressed.
        Dialog confirm = LatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(2, MainActivity.MyViewList.size());
        confirm.findViewById(R.id.buttonRemoveConfirmYes).performClick();
        // Yes removes Second, the view selected after its add, leaving only the view named
        // default.
        assertEquals(1, MainActivity.MyViewList.size());
        assertEquals("default", MainActivity.MyViewList.get(0).ViewName);
        assertEquals(1, spinner.getCount());

        // the last view stays: "−" asks nothing and removes nothing
        int shown = ShadowDialog.getShownDialogs().size();
        // The count of shown dialogs is the same before and after the press, so no question was
        // asked.
        settings.findViewById(R.id.button_minus).performClick();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(1, MainActivity.MyViewList.size());
    }

    @Test
    public void cameraListStopsRefreshingOnceClosed() {
        ActivityController<MainActivity> controller = StartConnected();
        controller.pause().stop();
        ConfigurationActivity settings = OpenViewsPage().get();
        ViewConfigurationDivision grid = settings.findViewById(R.id.viewConfigurationDivision1);
        AddView(settings, "Picker view", R.id.radio2x2);
        assertTrue(WaitFor(() -> grid.getChildCount() == 2));

        // closed with the back key
        Cell(grid, 0).performClick();
        // The thread is read from the grid's field t right after the list opens.
        Thread refresh = RefreshThread(grid);
        LatestDialog().onBackPressed();
        // The back key closes the list, and its refresh thread ends.
        assertTrue(WaitFor(() -> !refresh.isAlive()));

        // closed with Cancel and opened again at once: only the new list refreshes
        Cell(grid, 0).performClick();
        Thread first = RefreshThread(grid);
        LatestDialog().findViewById(R.id.imageButtonCancel).performClick();
        Cell(grid, 0).performClick();
        // Cancel ends the first thread even though a new list opened at once, while the grid's
        // field now holds a new thread that is running.
        assertTrue(WaitFor(() -> !first.isAlive()));
        assertTrue(RefreshThread(grid).isAlive());
        // The second list is closed as well.
        LatestDialog().findViewById(R.id.imageButtonCancel).performClick();
    }

    @Test
    public void viewsWithTheirCamerasComeBackAfterRestart() {
        ActivityController<MainActivity> controller = StartConnected();
        controller.pause().stop();
        // Settings is built directly, without going through the drawer.
        ActivityController<ConfigurationActivity> config = Robolectric.buildActivity(ConfigurationActivity.class).setup();
        // a view already holding three cameras; added once Settings is up, because Robolectric
        // still lays out the stopped MainActivity's favourites pager while Settings starts
        ViewObjectElement saved = new ViewObjectElement(4);
        saved.division = ScreenDivision.div2x2;
        saved.ViewName = "Saved";
        saved.stream.set(0, Stream(NmsServerStandIn.CAM_PTZ));
        saved.stream.set(1, Stream(NmsServerStandIn.CAM_DUAL_MAIN));
        saved.stream.set(3, Stream(NmsServerStandIn.CAM_REC));
        MainActivity.MyViewList.add(saved);

        // a filled cell offers change or remove: remove empties it
        ViewsPage(config);
        Spinner spinner = config.get().findViewById(R.id.spinnerViews);
        ViewConfigurationDivision grid = config.get().findViewById(R.id.viewConfigurationDivision1);
        // Position 1 of the spinner is Saved.
        spinner.setSelection(1);
        assertTrue(WaitFor(() -> grid.getChildCount() == 2 && NmsServerStandIn.CAM_PTZ_NAME.equals(Cell(grid, 0).getText())));
        Cell(grid, 0).performClick();
        LatestDialog().findViewById(R.id.buttonRemoveStream).performClick();
        assertEquals("", Cell(grid, 0).getText());
        // The cell edits the very object held in MyViewList, so slot 0 of saved is cleared as
        // well.
        assertNull(saved.stream.get(0));
        config.pause();
        controller.restart().resume();
        config.stop().destroy();

        // closing saves; a new process starts with empty statics and loads the saved files
        controller.pause().stop().destroy();
        // The old connections are ended and firstRun, MyViewList and Root.Devices are reset, as in
        // a new process, so what follows comes only from the saved files.
        for (NmsDevice device : Root.Devices)
            device.Disconnect();
        MainActivity.firstRun = true;
        MainActivity.MyViewList = null;
        Root.Devices = new ArrayList<>();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The restored device must reconnect and list its four streams before the views can be
        // matched against them.
        assertTrue(WaitFor(() -> Root.Devices.size() == 1 && Root.Devices.get(0).IsConnected()
                && Root.Devices.get(0).Streams.size() == 4));

        assertEquals(2, MainActivity.MyViewList.size());
        ViewObjectElement restored = MainActivity.MyViewList.get(1);
        assertEquals("Saved", restored.ViewName);
        assertEquals(ScreenDivision.div2x2, restored.division);
        // Slot 0 stays empty after the removal and slot 2 was never filled. The other two slots
        // equal the streams of the reconnected device.
        assertEquals(Arrays.asList(null, Stream(NmsServerStandIn.CAM_DUAL_MAIN), null, Stream(NmsServerStandIn.CAM_REC)),
                restored.stream);
        ExpandableListView drawer = activity.findViewById(R.id.list_slidermenu);
        // The restored view is listed in the drawer again, as child 1 of Favourites.
        assertEquals("Saved", ((NavDrawerChild) drawer.getExpandableListAdapter().getChild(0, 1)).getTitle());
    }

    /** Starts Settings and turns its pager to the Views page. */
    private ActivityController<ConfigurationActivity> OpenViewsPage() {
        return ViewsPage(Robolectric.buildActivity(ConfigurationActivity.class).setup());
    }

    private ActivityController<ConfigurationActivity> ViewsPage(ActivityController<ConfigurationActivity> config) {
        ((ViewPager) config.get().findViewById(R.id.pager)).setCurrentItem(2);
        // The page's views may come later, so the plus button is awaited before the controller is
        // returned.
        assertTrue(WaitFor(() -> config.get().findViewById(R.id.button_plus) != null));
        return config;
    }

    /** "+", a name, a division and Add; returns the add dialog. */
    private Dialog AddView(ConfigurationActivity settings, String name, int radio) {
        // The plus button opens the add popup, which is the newest dialog here.
        settings.findViewById(R.id.button_plus).performClick();
        Dialog dialog = LatestDialog();
        ((TextView) dialog.findViewById(R.id.AutoCompleteTextViewViewName)).setText(name);
        ((RadioButton) dialog.findViewById(radio)).performClick();
        // The dialog is returned so callers can check whether Add closed it or kept it open.
        dialog.findViewById(R.id.btn_add_popup).performClick();
        return dialog;
    }

    /** In the open camera list, checks it lists the device's main streams and picks the named one. */
    private void ChooseCamera(String name, boolean checkList) {
        Dialog dialog = LatestDialog();
        ExpandableListView list = dialog.findViewById(R.id.laptop_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // One group, the single configured device, whose children are its streams in the order
        // listed.
        assertEquals(1, adapter.getGroupCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(0); i++)
            names.add(((NmsStream) adapter.getChild(0, i)).getName());
        // checkList is false when the list was opened through Change, where only the pick is
        // checked.
        if (checkList)
            assertEquals(Arrays.asList(NmsServerStandIn.CAM_DUAL_MAIN_NAME, NmsServerStandIn.CAM_PTZ_NAME,
                    NmsServerStandIn.CAM_REC_NAME), names);
        ClickItem(list, 0, names.indexOf(name));
        // Picking a stream closes the list.
        assertFalse(dialog.isShowing());
    }


    private static CameraViewConfig Cell(ViewConfigurationDivision grid, int index) {
        // Two cells per row, which fits the 2x2 views used here: index 3 is row 1, column 1.
        ViewGroup row = (ViewGroup) grid.getChildAt(index / 2);
        return (CameraViewConfig) row.getChildAt(index % 2);
    }

    private static float Weight(View view) {
        // The cast holds only for children of a LinearLayout.
        return ((LinearLayout.LayoutParams) view.getLayoutParams()).weight;
    }


    /** The thread that refreshes the grid's open camera list. */
    private static Thread RefreshThread(ViewConfigurationDivision grid) {
        try {
            // t is a private field of ViewConfigurationDivision.
            Field field = ViewConfigurationDivision.class.getDeclaredField("t");
            field.setAccessible(true);
            return (Thread) field.get(grid);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test instead of letting it pass.
            throw new AssertionError(e);
        }
    }

    /** The picture the camera view last drew. */
    private static Object ShownPicture(CameraView view) {
        try {
            // currentBitmap is a private field of CameraView, read the same way as t.
            Field field = CameraView.class.getDeclaredField("currentBitmap");
            field.setAccessible(true);
            return field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
