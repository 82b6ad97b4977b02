/*
 * Refers to a stream by its device URL and path, so it can be saved as text and found again
 * through Root.FindStream.
 */
package aat.pl.nms.Settings;

import aat.pl.nms.Device.NmsStream;
import aat.pl.nms.Root;

class StreamView {
	public StreamView() {

	}

	public StreamView(NmsStream s) {
		Device = s.getDevice().getURL();
		Path = s.getPath();
	}

	public String Device;

	public String Path;

	public NmsStream GetStream() {
		return Root.FindStream(Device, Path);
	}
}
