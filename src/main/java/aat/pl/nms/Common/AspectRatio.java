/*
 * Lists three aspect ratio choices; the constants carry no values.
 */
package aat.pl.nms.Common;

public enum AspectRatio
{
    WxH,
    AR4x3,
    AR16x9,
}
