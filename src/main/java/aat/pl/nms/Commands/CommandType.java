/*
 * Kind of a Command; Null is the default before Question or Answer is set.
 */
package aat.pl.nms.Commands;

public enum CommandType{
  Null,
  Question,
  Answer
}
