/*
 * Tests connecting an NmsDevice to NmsStreamStandIn-served data through NmsServerStandIn: a
 * successful connection with its server data and stream links, then a rejected password and an
 * unreachable port.
 */
package aat.pl.nms;

import aat.pl.nms.Device.DeviceIPState;
import aat.pl.nms.Device.NmsDevice;
import aat.pl.nms.Device.NmsStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import standin.host.Launcher;
import standin.nms.NmsServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Connecting a device to the NMS stand-in, and the two ways it fails. */
public class ConnectionTest extends AppTestBase {

    @Test
    public void deviceConnectsAndListsItsStreams() {
        StartConnected();
        NmsDevice device = Root.Devices.get(0);
        // Server time and version may still be null when StartConnected returns, hence the wait.
        assertTrue(WaitFor(() -> device.getServerTime() != null && device.getServerVersion() != null));
        assertEquals(DeviceIPState.Connected, device.getState());
        // A connected device's toString is the server name.
        assertEquals(NmsServerStandIn.SERVER_NAME, device.toString());
        assertEquals("3.2.1", device.getServerVersion().toString());

        NmsStream main = Stream(NmsServerStandIn.CAM_DUAL_MAIN);
        NmsStream division = Stream(NmsServerStandIn.CAM_DUAL_DIV);
        assertEquals(NmsServerStandIn.CAM_DUAL_MAIN_NAME, main.getName());
        // The dual camera's main and division streams are linked both ways.
        assertSame(division, main.getStreamPreview());
        assertSame(main, division.getStreamMain());
        assertTrue(main.isDualStream() && division.isPreviewStream());
        // Four streams, but the division stream is not counted as a main stream.
        assertEquals(3, device.getMainStreams().size());
        assertTrue(Stream(NmsServerStandIn.CAM_PTZ).isEnabledPtz());
        assertFalse(Stream(NmsServerStandIn.CAM_DUAL_MAIN).isEnabledPtz());
        assertTrue(Stream(NmsServerStandIn.CAM_REC).hasRecords());
        assertFalse(Stream(NmsServerStandIn.CAM_PTZ).hasRecords());
    }

    @Test
    public void wrongPasswordAndClosedPortFail() throws Exception {
        // Tools.ShowMessage shows nothing while MainActivity.AppContext is null, so an activity is
        // set up first.
        Robolectric.buildActivity(MainActivity.class).setup();
        NmsDevice device = new NmsDevice();
        device.setPort(port);
        device.setUserName(Launcher.USER);
        device.setPassword("wrong");
        // Connect returns false and leaves the state AuthenticationFailed.
        assertFalse(device.Connect());
        assertEquals(DeviceIPState.AuthenticationFailed, device.getState());
        // The toast is posted to the main looper, so it appears only after a wait.
        assertTrue(WaitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Authorization failed\n127.0.0.1:" + port, ShadowToast.getTextOfLatestToast());
        device.Disconnect();

        int closedPort;
        // A port is taken and released at once, so nothing listens on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        NmsDevice nowhere = new NmsDevice();
        nowhere.setPort(closedPort);
        assertFalse(nowhere.Connect());
        // A refused connection leaves the device Disconnected, not AuthenticationFailed.
        assertEquals(DeviceIPState.Disconnected, nowhere.getState());
        nowhere.Disconnect();
    }
}
