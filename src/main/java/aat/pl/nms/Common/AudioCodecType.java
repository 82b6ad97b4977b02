/*
 * Lists audio codec choices, None among them; the constants carry no values.
 */
package aat.pl.nms.Common;

public enum AudioCodecType {
    None,
    PCM,
    ALAW,
    ULAW,
    MP3,
    G723,
    G726,
    IMA_ADPCM,
    MS_ADPCM,
    AAC
}
