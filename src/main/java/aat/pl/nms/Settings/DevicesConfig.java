/*
 * Stores the device list Root.Devices as DevicesConfig.json through Serializer, wrapped in an
 * object with a single Devices list.
 */
package aat.pl.nms.Settings;

import aat.pl.nms.Device.NmsDevice;
import aat.pl.nms.Root;

import java.util.List;

public class DevicesConfig {

	public List<NmsDevice> Devices;

	public static boolean Save() {
		DevicesConfig obj = new DevicesConfig();
		obj.Devices = Root.Devices;
		return Serializer.Save("DevicesConfig.json", obj);
	}

	public static DevicesConfig Load() {
		return Serializer.Load("DevicesConfig.json", DevicesConfig.class);
	}

	/**
	 * After loading, every device has its configuration initialized, and each enabled device
	 * begins connecting, so this call also starts network activity.
	 */
	public static boolean Initialize() {
		DevicesConfig obj = Load();
		if (obj != null) {
			Root.Devices = obj.Devices;
			for (NmsDevice e : Root.Devices) {
				e.InitializeConfiguration();
				if (e.isEnabled())
					e.ConnectAsync();
			}
			return true;
		}
		return false;
	}
}
