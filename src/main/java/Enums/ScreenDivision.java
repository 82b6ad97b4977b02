package Enums;

/**
 * Cell layout of a view: 1x1, 2x2 or 3x3 cameras.
 */
public enum ScreenDivision {
    div1x1,
    div2x2,
    div3x3
}
