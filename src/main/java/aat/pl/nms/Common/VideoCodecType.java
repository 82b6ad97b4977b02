package aat.pl.nms.Common;

/**
 * Video codec of a stream; None (ordinal zero) until the stream is described.
 */
public enum VideoCodecType {
    None,
    MJPEG,
    MPEG4,
    MPEG2,
    H264,
    HEVC
}
