/*
 * Starts MainActivity under Robolectric twice. With a connected device it checks the drawer's six
 * groups and the server listed under Live and Logs. With no device it checks only that the wizard
 * is asked for through the recorded intent.
 */
package aat.pl.nms;

import aat.pl.nms.ConfigurationActivity.ConfigurationActivity;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import NavigationDrawer.NavDrawerChild;
import NavigationDrawer.NavDrawerItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.nms.NmsServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start of MainActivity, with and without a configured device. */
public class StartTest extends AppTestBase {

    @Test
    public void startWithDeviceShowsDrawerAndListsTheConnectedServer() {
        ActivityController<MainActivity> controller = StartConnected();
        ExpandableListView drawer = controller.get().findViewById(R.id.list_slidermenu);
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        // The group order fixed here is what other tests rely on, such as index 4 for Settings.
        String[] titles = {"Favourites", "Live", "Current logs", "Logs", "Settings", "About"};
        assertEquals(titles.length, adapter.getGroupCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], ((NavDrawerItem) adapter.getGroup(i)).getTitle());

        // The server children are read after a pause and resume, from the adapter fetched again.
        controller.pause().resume();
        adapter = drawer.getExpandableListAdapter();
        // Children (1,0) and (3,0) are the first children under Live and under Logs.
        assertEquals(NmsServerStandIn.SERVER_NAME, ((NavDrawerChild) adapter.getChild(1, 0)).getTitle());
        assertEquals(NmsServerStandIn.SERVER_NAME, ((NavDrawerChild) adapter.getChild(3, 0)).getTitle());
    }

    @Test
    public void startWithoutDeviceRunsTheWizard() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigurationActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("runWizard", false));
    }
}
