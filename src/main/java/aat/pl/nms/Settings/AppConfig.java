/*
 * Holds the user's settings for video playback, on-screen display and log display, and stores them
 * as AppConfig.json through Serializer. Initialize replaces Root.Settings with the loaded object,
 * and Save writes Root.Settings back. The field defaults apply on first run and to any property
 * missing from the file.
 */
package aat.pl.nms.Settings;

import aat.pl.nms.Root;

public class AppConfig {

	public boolean EnableLiveStreaming = true;

	public boolean EnableMediaCodec = true;

	public boolean EnableLiveStreamOnDivision = false;

	public boolean EnableMediaCodecOnDivision = false;

	public boolean VideoOnlyFullFrameOnDivision = true;

	public boolean VideoKeepAspectRatio = true;

	public boolean VideoDecoderBuffering = true;

	public boolean VideoImageSmooth = true;

	public boolean OsdName = true;

	public boolean OsdResolution = true;

	public boolean OsdFPS = false;

	public boolean OsdCodec = true;

	public boolean CurrentLogPriorityHi = true;

	public boolean CurrentLogPriorityMed = true;

	public boolean CurrentLogPriorityLo = true;

	public int CurrentLogCount = 30;

	public int LogsCount = 200;

	public boolean VideoHighQuality = false;

	/**
	 * When Root.Settings is null, nothing is written and false is returned.
	 */
	public static boolean Save() {
		if (Root.Settings != null)
			return Serializer.Save("AppConfig.json", Root.Settings);
		return false;
	}

	public static AppConfig Load() {
		return Serializer.Load("AppConfig.json", AppConfig.class);
	}

	/**
	 * If loading fails, Root.Settings is left as it was and false is returned.
	 */
	public static boolean Initialize() {
		AppConfig obj = Load();
		if (obj != null) {
			Root.Settings = obj;
			return true;
		}
		return false;
	}
}
