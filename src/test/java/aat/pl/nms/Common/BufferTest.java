/*
 * Tests the generic frame ring (newest frame, growing its capacity) and the DecoderBuffer's
 * presentation times for frames queued with buffering on.
 */
package aat.pl.nms.Common;

import aat.pl.nms.Commands.DataPackage;
import aat.pl.nms.Root;
import aat.pl.nms.Settings.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The frame ring of a stream and the decoder's buffer that stamps video frames. */
@RunWith(RobolectricTestRunner.class)
public class BufferTest {

    @Test
    public void lastFrameIsTheNewestAndResizeKeepsWorking() {
        Buffer<String> buffer = new Buffer<>(3);
        // An empty ring has no last frame.
        assertNull(buffer.GetLastFrame());
        buffer.AddFrame("a");
        buffer.AddFrame("b");
        assertEquals("b", buffer.GetLastFrame());

        // Grows a ring that already holds frames, after which new frames are still the newest.
        assertTrue(buffer.Resize(5));
        buffer.AddFrame("c");
        assertEquals("c", buffer.GetLastFrame());
    }

    @Test
    public void bufferedVideoFramesGetRisingTimes() {
        Root.Settings = new AppConfig();
        // A fresh config with buffering turned on, set before the DecoderBuffer is built.
        Root.Settings.VideoDecoderBuffering = true;
        DecoderBuffer decoderBuffer = new DecoderBuffer(0);
        for (int i = 0; i < 2; i++) {
            DataPackage dp = new DataPackage();
            dp.FrameType = FrameType.vMJPEG;
            // MJPEG frames stamped 0 ms and 1000 ms apart.
            dp.TimeStamp = new Date(1000L * i);
            decoderBuffer.AddFrame(dp);
        }
        long first = decoderBuffer.NextFrame().PTS;
        long second = decoderBuffer.NextFrame().PTS;
        // The first PTS must be positive and the second strictly larger.
        assertTrue(first > 0 && second > first);
    }
}
