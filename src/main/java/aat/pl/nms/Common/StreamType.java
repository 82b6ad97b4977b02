package aat.pl.nms.Common;

/**
 * Content of a DataPackage.
 */
public enum StreamType {
    Video
}
