package aat.pl.nms.Commands;

import Enums.PTZcameraFunction;
import Enums.PTZfunctionMain;

/**
 * Dane przekazywane do serwera w celu sterowania kamerą PTZ
 */
public class PTZPackage {

	/**
	 * Urządzenie do sterowania
	 */
	public String Path;

	/**
	 * Przemieszczenie X
	 */
	public int X;

	/**
	 * Przemieszczenie Y
	 */
	public int Y;

	/**
	 * Zoom
	 */
	public int Z;

	/**
	 * Aktualna funkcja
	 */
	public PTZfunctionMain FunctionMain;

	/**
	 * Parametr do aktualnej funkcji
	 */
	public PTZcameraFunction Function;

  public int[] Param;

  /**
   * Private no-argument constructor, so code outside must use the full one.
   */
  private PTZPackage() {

  }

  public PTZPackage(String path, int x, int y, int z, PTZfunctionMain functionMain, PTZcameraFunction function, int[] param) {

    Path = path;
    X = x;
    Y = y;
    Z = z;
    FunctionMain = functionMain;
    Function = function;
    // Param stays null for a null or empty array. Otherwise a copy is stored, and later changes to
    // the caller's array do not reach it.
    if (param != null && param.length > 0) {
      Param = param.clone();
    }
  }

}
