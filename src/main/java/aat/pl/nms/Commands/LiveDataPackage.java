package aat.pl.nms.Commands;

/**
 * Przesyłana paka
 */
public class LiveDataPackage extends DataPackage {

}
