package Enums;

/**
 * Main PTZ mode of a PTZPackage; the app only drives the camera directly.
 */
public enum PTZfunctionMain {
    cameraDirectControl
}
