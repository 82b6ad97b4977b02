/*
 * Holds the display color and on/off flag for one log type, and passes category and name lookups
 * on to LogTypeAdditional.
 */
package aat.pl.nms.Commands.Logs;

public class FilterData {
    public String BackColor;
    public boolean Enabled;

    public FilterData(int color,boolean enabled){
        // The hex has no zero padding and puts alpha first, so 0xFFFF0000 becomes "#ffff0000".
        BackColor = "#"+Integer.toHexString(color);
        Enabled = enabled;
    }

    public static LogCategory Category(LogType type)
    {
        return LogTypeAdditional.Category(type);
    }
    public static String Name(LogType t){
        return LogTypeAdditional.Name(t);
    }


}
