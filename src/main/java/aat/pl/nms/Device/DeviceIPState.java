/*
 * States of a device connection, including lost link and failed authentication.
 */
package aat.pl.nms.Device;

public enum DeviceIPState {
	Disconnected,
	Disconnecting,
	Connecting,
	Connected,
	ConnectionLost,
	Reconnect,

	AuthenticationFailed
}
