/*
 * Maps priority codes to constants. fromValue searches linearly and returns null for an unknown
 * code such as 100, and CurrentLog stores that null as-is.
 */
package aat.pl.nms.Commands.Logs;

public enum Priority {
    Null(10),
    Low(200),
    Medium(300),
    High(400);

    private int val;
    Priority(int val) {
        this.val = val;
    }

    static Priority fromValue(int val) {
        for (Priority p : Priority.values()) {
            if (p.val == val) {
                return p;
            }
        }
        return null;
    }

    public int getValue() {
        return val;
    }
}
