package aat.pl.nms.Commands;

/**
 * Which stream of a camera is used; NotUsedStream marks none.
 */
public enum CameraStreamMode {
  MainStream, //Strumien główny
  SecondaryStream, //Strumien dodatkowy
  DivisionStream, //Strumien z podziału
  NotUsedStream, //Nie używane
}
