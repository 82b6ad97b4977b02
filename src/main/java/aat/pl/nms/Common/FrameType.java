package aat.pl.nms.Common;

/**
 * Kind of a DataPackage: v* video frames by codec and I/P/B type, a* audio samples.
 */
public enum FrameType {
    vMJPEG,
    vH264_I,
    vH264_P,
    vH264_B,
    vMPEG4_I,
    vMPEG4_P,
    vMPEG4_B,
    vMPEG2_I,
    vMPEG2_P,
    vMPEG2_B,
    vH263_I,
    vH263_P,
    vH265_I,
    vH265_P,
    vH265_B,
    aG711_ALaw,
    aG711_ULaw,
    aG726_ADPCM,
    aIMA_ADPCM,
    aPCM
}
