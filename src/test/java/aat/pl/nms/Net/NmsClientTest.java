package aat.pl.nms.Net;

import aat.pl.nms.AppTestBase;
import aat.pl.nms.Commands.Command;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The client tells its listener of the connection and stops while the server is silent. */
public class NmsClientTest extends AppTestBase {

    @Test
    public void tellsOfTheConnectionAndStopsWhileWaitingForData() {
        AtomicInteger connected = new AtomicInteger();
        NmsClient client = new NmsClient("127.0.0.1", port, new NmsClient.IConnection() {
            @Override
            public void Connected() {
                connected.incrementAndGet();
            }

            @Override
            public void MessageReceived(Command cmd) {
            }

            @Override
            public void ConnectionLost() {
            }
        });
        client.Run();
        assertTrue(WaitFor(() -> connected.get() == 1 && client.IsReady()));

        // Not logged in, the server sends nothing, so the receive thread waits in a read.
        Thread receiving = client.thr;
        client.Stop();
        assertFalse(receiving.isAlive());
    }
}
