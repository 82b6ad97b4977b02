/*
 * Enumerates log categories with numeric codes. fromValue finds a constant by linear search and
 * returns null when no code matches, and getValue supplies the number Jackson writes for a
 * constant instead of its name.
 */
package aat.pl.nms.Commands.Logs;

import com.fasterxml.jackson.annotation.JsonValue;

public enum LogCategory {
    ApplicationLogs(100),
    DeviceLogs(200),
    ExceptionLogs(300),
    StartScreen(400),
    StopScreen(500);


    private int val;
    LogCategory(int val) {
        this.val = val;
    }

    static LogCategory fromValue(int val) {
        for (LogCategory category : LogCategory.values()) {
            if (category.val == val) {
                return category;
            }
        }
        return null;
    }

    @JsonValue
    public int getValue() {
        return val;
    }
}
