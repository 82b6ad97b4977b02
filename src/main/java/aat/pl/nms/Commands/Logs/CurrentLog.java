/*
 * Holds one log entry as read from JSON. Plain public fields are bound by name, while priority,
 * type and category arrive as integer codes and go through annotated setters that turn each code
 * into an enum constant with that enum's fromValue lookup.
 */
package aat.pl.nms.Commands.Logs;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class CurrentLog {

    public int Id;
    public int DevId;
    public int BackgroundColor;
    public LogType Type;
    public String ChanelNb;
    public String Name;
    public String Address;
    public int ChannelId;
    public String SPriority;
    public String Recording;
    public String UserName;
    public String ChannelName;
    public String DeviceName;
    public String Confirmed;
    public String ConfirmedBy;
    public String ConfirmedDate;
    public String ConfirmedNote;
    public Date Date;


    /**
     * A code with no matching constant, such as 250, leaves the field null rather than raising an
     * error; type and category behave the same way.
     */
    @JsonProperty("Priority")
    public void setPriority(int priority) {
        Priority = Priority.fromValue(priority);
    }

    @JsonProperty("Type")
    public void setType(int type) {
        Type = LogType.fromValue(type);
    }

    @JsonProperty("Category")
    public void setCategory(int category) {
        Category = LogCategory.fromValue(category);
    }

    public Priority Priority;
    public LogCategory Category;
}
