package aat.pl.nms.Common;

/**
 * Largest picture a view asks for; UNKNOWN sets no limit (fullscreen).
 */
public enum ImageSize {
    UNKNOWN,
    QCIF,
    QVGA,
    VGA
}
