package Enums;

/**
 * Camera function carried by a PTZPackage; numbered functions take their number as Param[0].
 */
public enum PTZcameraFunction {
    stop,
    joystickTurboMode,
    focusMinus,
    focusPlus,
    focusAuto,
    presetMove,
    presetSet,
    autoscanMove,
    tourMove,
    patternMove
}
