/*
 * Drives the settings screen and the first-start wizard under Robolectric by clicking real views
 * and dialogs. It then checks both the screen and the static state that the screen shares with the
 * rest of the app: Root.Devices, Root.Settings, MainActivity.MyViewList and MainActivity.firstRun.
 * Robolectric only records the intents that MainActivity starts, so each test builds
 * ConfigurationActivity itself from the recorded intent and moves both activities through their
 * lifecycles in the order Android would. Steps act on the newest dialog through LatestDialog, so
 * each click must come after the dialog it targets is shown. Connecting and disconnecting finish
 * later, so their results are awaited with WaitFor.
 */
package aat.pl.nms;

import aat.pl.nms.ConfigurationActivity.ConfigurationActivity;
import aat.pl.nms.Device.DeviceIPState;
import aat.pl.nms.Device.NmsDevice;
import aat.pl.nms.Settings.AppConfig;
import aat.pl.nms.Settings.DevicesConfig;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import standin.host.Launcher;
import standin.nms.NmsServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen (servers, application settings) and the first-start wizard. */
public class SettingsTest extends AppTestBase {

    /**
     * Controller of the MainActivity behind the current test's settings or wizard. OpenSettings
     * and StartWizard set it, and tests pause, stop and destroy it before a fresh start.
     */
    private ActivityController<MainActivity> main;
    /**
     * Controller of the wizard built by StartWizard. CompleteWizard waits for it to finish and
     * then stops and destroys it.
     */
    private ActivityController<ConfigurationActivity> wizard;

    @Test
    public void addedServerIsSavedAndConnectsAndTheSameUrlIsRefused() {
        // Settings is reached through a start with no device, so Root.Devices begins empty here.
        ConfigurationActivity settings = OpenSettings().get();
        ((ViewPager) settings.findViewById(R.id.pager)).setCurrentItem(1, false);
        // Page 1 of the pager holds the server list and its add button, which opens the add popup.
        settings.findViewById(R.id.buttonAddNewServer).performClick();
        Dialog add = LatestDialog();
        // Without a port nothing is added, and the popup stays for correction.
        add.findViewById(R.id.btn_add_popup).performClick();
        assertTrue(add.isShowing());
        assertEquals(0, Root.Devices.size());
        Fill(add, Launcher.PASSWORD);
        assertFalse(add.isShowing());

        assertEquals(1, Root.Devices.size());
        NmsDevice device = Root.Devices.get(0);
        // A newly added server is switched on.
        assertTrue(device.isEnabled());
        DevicesConfig saved = DevicesConfig.Load();
        assertEquals(1, saved.Devices.size());
        assertEquals("127.0.0.1:" + port, saved.Devices.get(0).getURL());
        assertEquals(Launcher.USER, saved.Devices.get(0).getUserName());

        // Adding opens a connect dialog titled with that URL. It shows Connecting... and closes by
        // itself once the device is connected.
        Dialog connect = LatestDialog();
        TextView connectState = connect.findViewById(R.id.textViewContent);
        assertEquals("127.0.0.1:" + port, ((TextView) connect.findViewById(R.id.textViewTitle)).getText().toString());
        assertTrue(WaitFor(() -> "Connecting...".equals(connectState.getText().toString())));
        assertTrue(WaitFor(() -> !connect.isShowing()));
        assertTrue(device.IsConnected());

        // The row shows the server's name; its switch disconnects it, and on again it connects
        // through the connect dialog.
        ListView list = settings.findViewById(R.id.listViewServerList);
        // The single row is awaited until it carries NmsServerStandIn.SERVER_NAME.
        assertTrue(WaitFor(() -> list.getChildCount() == 1 && FindByText(list.getChildAt(0), NmsServerStandIn.SERVER_NAME) != null));
        list.getChildAt(0).findViewById(R.id.switchServerEnabled).performClick();
        // Switching off ends the connection and clears isEnabled, and the row's state label then
        // reads Disconnected.
        assertTrue(WaitFor(() -> device.getState() == DeviceIPState.Disconnected));
        assertFalse(device.isEnabled());
        assertTrue(WaitFor(() -> "Disconnected".equals(((TextView) list.getChildAt(0).findViewById(R.id.textViewServerState)).getText().toString())));
        list.getChildAt(0).findViewById(R.id.switchServerEnabled).performClick();
        // Switching on again opens a new connect dialog, not the one shown before, and that dialog
        // closes once the device is connected.
        Dialog reconnect = LatestDialog();
        assertTrue(reconnect != connect && reconnect.isShowing());
        assertTrue(WaitFor(() -> device.IsConnected() && !reconnect.isShowing()));

        // The same address and port are added a second time. A message naming the URL opens over
        // the add popup, the popup stays open for correction, and no second device is made.
        settings.findViewById(R.id.buttonAddNewServer).performClick();
        Dialog again = LatestDialog();
        Fill(again, Launcher.PASSWORD);
        assertEquals("Server is already added\n127.0.0.1:" + port,
                ((TextView) LatestDialog().findViewById(R.id.textViewContent)).getText().toString());
        assertTrue(again.isShowing());
        assertEquals(1, Root.Devices.size());
    }

    @Test
    public void removeButtonTakesTheChosenServerOffAndOutOfTheViews() {
        // StartConnected leaves one connected device at index 0 of Root.Devices.
        main = StartConnected();
        NmsDevice connected = Root.Devices.get(0);
        // Two more devices with only an address are put straight into Root.Devices. They are never
        // connected and serve only as rows to choose and remove.
        NmsDevice second = new NmsDevice(), third = new NmsDevice();
        second.setAddress("127.0.0.2");
        third.setAddress("127.0.0.3");
        Root.Devices.add(second);
        Root.Devices.add(third);
        // CAM_REC of the connected server is put in the first cell of the first view, so the
        // removal can be seen clearing it.
        MainActivity.MyViewList.get(0).stream.set(0, Stream(NmsServerStandIn.CAM_REC));
        ConfigurationActivity settings = OpenSettingsFrom(main).get();
        ListView list = settings.findViewById(R.id.listViewServerList);

        // The third chosen, then the second removed from its long-press menu: the choice goes.
        list.performItemClick(null, 2, 2);
        // The long press goes to position 1, the second device, and then Remove and Yes confirm
        // it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        LatestDialog().findViewById(R.id.ButtonContextRemove).performClick();
        LatestDialog().findViewById(R.id.buttonRemoveConfirmYes).performClick();
        // After that removal the third device sits at position 1 and is no longer chosen, so the
        // remove button takes nothing out.
        settings.findViewById(R.id.buttonRemoveServer).performClick();
        assertEquals(Arrays.asList(connected, third), Root.Devices);

        // The connected server chosen and removed: it is disconnected and leaves the views.
        list.performItemClick(null, 0, 0);
        // Removing the connected device disables it, ends its connection and empties the view cell
        // that showed its stream.
        settings.findViewById(R.id.buttonRemoveServer).performClick();
        assertEquals(Collections.singletonList(third), Root.Devices);
        assertFalse(connected.isEnabled());
        assertTrue(WaitFor(() -> connected.getState() == DeviceIPState.Disconnected));
        assertNull(MainActivity.MyViewList.get(0).stream.get(0));
    }

    @Test
    public void wrongPasswordOpensTheEditPopupWhereItIsCorrected() {
        ConfigurationActivity settings = OpenSettings().get();
        ((ViewPager) settings.findViewById(R.id.pager)).setCurrentItem(1, false);
        settings.findViewById(R.id.buttonAddNewServer).performClick();
        // A wrong password still adds the device, and the connect dialog then reports
        // Authorization failed.
        Fill(LatestDialog(), "wrong");
        Dialog connect = LatestDialog();
        TextView connectState = connect.findViewById(R.id.textViewContent);
        assertTrue(WaitFor(() -> "Authorization failed".equals(connectState.getText().toString())));

        // A new dialog then replaces the connect dialog: the edit popup, titled Edit and filled
        // with the port that was entered.
        assertTrue(WaitFor(() -> LatestDialog() != connect && !connect.isShowing()));
        Dialog edit = LatestDialog();
        assertEquals("Edit", ((TextView) edit.findViewById(R.id.textViewAddServerTitle)).getText().toString());
        assertEquals(Integer.toString(port), ((EditText) edit.findViewById(R.id.EditTextPort)).getText().toString());
        ((EditText) edit.findViewById(R.id.editTextPassword)).setText(Launcher.PASSWORD);
        // Only the password was retyped before OK; the other fields stay as the edit popup filled
        // them.
        edit.findViewById(R.id.btn_add_popup).performClick();
        assertFalse(edit.isShowing());

        // The same entry, edited rather than added again, now connects, and Root.Devices still
        // holds a single device.
        NmsDevice device = Root.Devices.get(0);
        Dialog reconnect = LatestDialog();
        assertTrue(WaitFor(() -> device.IsConnected() && !reconnect.isShowing()));
        assertEquals(1, Root.Devices.size());
    }

    @Test
    public void applicationSettingsFollowTheirRulesAndAreKeptForTheNextStart() {
        ActivityController<ConfigurationActivity> controller = OpenSettings();
        ConfigurationActivity settings = controller.get();
        Switch live = settings.findViewById(R.id.SwitchLiveStreaming);
        Switch decoder = settings.findViewById(R.id.SwitchHWVideoDecoder);
        Switch onDivisions = settings.findViewById(R.id.SwitchLiveStreamOnDivision);
        Switch decoderOnDivisions = settings.findViewById(R.id.SwitchHWVideoDecoderOnDiv);
        Switch keyFrames = settings.findViewById(R.id.SwitchVideoFullFrameOnDiv);
        Switch buffer = settings.findViewById(R.id.SwitchVideoDecoderBuffer);
        // The rules checked below: decoderOnDivisions needs both onDivisions and decoder,
        // keyFrames needs onDivisions, buffer needs decoder, and turning live off disables all
        // five.
        AssertEnabled(true, onDivisions, decoder, buffer);
        AssertEnabled(false, decoderOnDivisions, keyFrames);
        // Turning onDivisions on enables its two dependants.
        onDivisions.performClick();
        AssertEnabled(true, decoderOnDivisions, keyFrames);
        // Turning decoder off disables buffer and decoderOnDivisions, while keyFrames, which
        // depends only on onDivisions, stays enabled.
        decoder.performClick();
        AssertEnabled(false, buffer, decoderOnDivisions);
        AssertEnabled(true, keyFrames);
        live.performClick();
        AssertEnabled(false, onDivisions, decoder, buffer, decoderOnDivisions, keyFrames);

        // The defaults action is found by its title in the activity's options menu and run through
        // that menu.
        Menu menu = shadowOf(settings).getOptionsMenu();
        MenuItem defaults = null;
        for (int i = 0; i < menu.size(); i++)
            if ("Default settings".contentEquals(menu.getItem(i).getTitle()))
                defaults = menu.getItem(i);
        assertNotNull(defaults);
        menu.performIdentifierAction(defaults.getItemId(), 0);
        // Defaults turn live and decoder on and onDivisions off, with the same enabled states as
        // at the start.
        assertTrue(live.isChecked() && decoder.isChecked() && !onDivisions.isChecked());
        AssertEnabled(true, onDivisions, decoder, buffer);
        AssertEnabled(false, decoderOnDivisions, keyFrames);

        // The values reach Root.Settings when the page goes.
        decoder.performClick();
        ((Switch) settings.findViewById(R.id.SwitchOsdFPS)).performClick();
        EditText count = settings.findViewById(R.id.editTextAppConfigLogsCount);
        // 29 is the count shown after defaults.
        assertEquals("29", count.getText().toString());
        count.setText("10");
        ViewPager pager = settings.findViewById(R.id.pager);
        // Leaving for page 2 stores the page. The stored count is one more than the typed count:
        // typing 10 gives 11.
        pager.setCurrentItem(2, false);
        assertFalse(Root.Settings.EnableMediaCodec);
        assertTrue(Root.Settings.OsdFPS);
        assertEquals(11, Root.Settings.CurrentLogCount);
        pager.setCurrentItem(0, false);
        count = settings.findViewById(R.id.editTextAppConfigLogsCount);
        // Back on page 0 the field shows the typed 10, not the stored 11.
        assertEquals("10", count.getText().toString());
        count.setText("3");
        pager.setCurrentItem(2, false);
        // Typing 3 stores 5, not 4, so small counts are raised.
        assertEquals(5, Root.Settings.CurrentLogCount);

        // Both activities are closed and Root.Settings and firstRun are reset, as in a new
        // process, so the values checked below can only come from what was saved.
        controller.pause().stop().destroy();
        main.pause().stop().destroy();
        Root.Settings = new AppConfig();
        MainActivity.firstRun = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(Root.Settings.EnableMediaCodec);
        assertTrue(Root.Settings.OsdFPS);
        assertEquals(5, Root.Settings.CurrentLogCount);
    }

    @Test
    public void wizardAddsTheFirstServerAndLiveAsksOnceForTheDecoder() {
        StartWizard();
        // Closing the wizard's add popup leaves wizard mode and finishes the wizard.
        LatestDialog().findViewById(R.id.btn_close_popup).performClick();
        assertFalse(ConfigurationActivity.isWizardMode());
        assertTrue(wizard.get().isFinishing());

        // The next start, still without a device: a connection ends the wizard.
        main.stop().destroy();
        // The earlier main, already paused by StartWizard, needed only stop and destroy. This
        // start again finds no device.
        StartWizard();
        Dialog question = CompleteWizard();
        // No keeps the hardware decoder off.
        question.findViewById(R.id.btn_no).performClick();
        assertFalse(Root.Settings.EnableMediaCodec);
        // A pause and resume shows no new dialog, so the question is asked once.
        main.pause().resume();
        assertSame(question, LatestDialog());

        // The server removed (long press, Remove, Yes), the next start runs the wizard again.
        ActivityController<ConfigurationActivity> settings = OpenSettingsFrom(main);
        ListView list = settings.get().findViewById(R.id.listViewServerList);
        NmsDevice removed = Root.Devices.get(0);
        // A long press on row 0, then Remove and Yes.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        LatestDialog().findViewById(R.id.ButtonContextRemove).performClick();
        LatestDialog().findViewById(R.id.buttonRemoveConfirmYes).performClick();
        assertEquals(0, Root.Devices.size());
        assertTrue(WaitFor(() -> removed.getState() == DeviceIPState.Disconnected));
        // Both activities are closed. With no device left, the next start asks for the wizard
        // again.
        settings.pause().stop().destroy();
        main.pause().stop().destroy();
        StartWizard();
        // Yes turns the decoder on and shows a message that ends with where the setting can be
        // changed.
        CompleteWizard().findViewById(R.id.btn_yes).performClick();
        assertTrue(Root.Settings.EnableMediaCodec);
        assertTrue(((TextView) LatestDialog().findViewById(R.id.textViewContent)).getText().toString()
                .endsWith("Settings>Application>Hardware video decoder"));
    }

    /** Starts MainActivity with no device (leaving the wizard it asks for) and opens Settings from the drawer. */
    private ActivityController<ConfigurationActivity> OpenSettings() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The wizard intent is only checked and its activity is never built, so Settings then
        // opens as a plain page.
        assertTrue(shadowOf(main.get()).getNextStartedActivity().getBooleanExtra("runWizard", false));
        return OpenSettingsFrom(main);
    }

    private static ActivityController<ConfigurationActivity> OpenSettingsFrom(ActivityController<MainActivity> main) {
        // Group 4 of the drawer is Settings.
        ExpandableListView drawer = main.get().findViewById(R.id.list_slidermenu);
        drawer.performItemClick(null, 4, 4);
        // getNextStartedActivity returns the intent recorded by Robolectric. That intent is then
        // built into the activity here, since Robolectric does not start it.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ConfigurationActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("runWizard", false));
        ActivityController<ConfigurationActivity> settings = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup();
        // Settings opened from the drawer must not run in wizard mode.
        assertFalse(ConfigurationActivity.isWizardMode());
        return settings;
    }

    /**
     * A start with no device: MainActivity starts the wizard, which opens on Servers with the add
     * dialog.
     */
    private void StartWizard() {
        // firstRun is set back to true so this start runs like the first one after a process
        // start.
        MainActivity.firstRun = true;
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ConfigurationActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("runWizard", false));
        // main is paused before the wizard is built, as when one activity comes up over another.
        main.pause();
        wizard = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup();
        assertTrue(ConfigurationActivity.isWizardMode());
        // The wizard opens on page 1, the servers page, with the add dialog already shown.
        assertEquals(1, ((ViewPager) wizard.get().findViewById(R.id.pager)).getCurrentItem());
        assertTrue(LatestDialog().isShowing());
        assertNotNull(LatestDialog().findViewById(R.id.EditTextAddress));
    }

    /**
     * Adds the stand-in in the wizard's dialog; the connection closes the wizard, and MainActivity
     * shows the device's Live grid and asks for the video decoder. Returns that question.
     */
    private Dialog CompleteWizard() {
        // With the right password, the connection finishes the wizard.
        Fill(LatestDialog(), Launcher.PASSWORD);
        assertTrue(WaitFor(() -> wizard.get().isFinishing()));
        // Wizard paused, main resumed, then wizard stopped and destroyed: the order Android uses
        // when a finishing activity returns to the one below it.
        wizard.pause();
        main.resume();
        wizard.stop().destroy();
        // MainActivity then shows LiveFragment for the new device. Its grid is awaited until it
        // has three items before the decoder question is read.
        assertTrue(WaitFor(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof LiveFragment));
        Fragment live = main.get().getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertSame(Root.Devices.get(0), ((LiveFragment) live).getCurrentDevice());
        GridView grid = main.get().findViewById(R.id.gridView1);
        assertTrue(WaitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));
        Dialog question = LatestDialog();
        assertTrue(question.isShowing());
        assertEquals("Select video decoder", ((TextView) question.findViewById(R.id.textViewTitle)).getText().toString());
        return question;
    }

    /** Fills the add or edit popup with the stand-in's address and presses OK. */
    private void Fill(Dialog popup, String password) {
        ((EditText) popup.findViewById(R.id.EditTextAddress)).setText("127.0.0.1");
        ((EditText) popup.findViewById(R.id.EditTextPort)).setText(Integer.toString(port));
        ((EditText) popup.findViewById(R.id.EditTextLogin)).setText(Launcher.USER);
        ((EditText) popup.findViewById(R.id.editTextPassword)).setText(password);
        // OK submits the popup; the caller checks whether the popup closed.
        popup.findViewById(R.id.btn_add_popup).performClick();
    }

    private static void AssertEnabled(boolean enabled, Switch... switches) {
        // The failure message names the switch by its text, so it says which switch broke the
        // rule.
        for (Switch s : switches)
            assertEquals(s.getText() + " enabled", enabled, s.isEnabled());
    }
}
