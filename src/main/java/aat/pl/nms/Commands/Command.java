/*
 * One command: its type, named parameter and untyped value; type and parameter start as Null,
 * value as null.
 */
package aat.pl.nms.Commands;

public class Command {
  public CommandType CommandType = aat.pl.nms.Commands.CommandType.Null; //Rodzaj komendy: Pytanie/Odpowiedź
  public CommandParameters Parameter = CommandParameters.Null; //Nazwa komendy
  public Object ParameterValue = null;
}
