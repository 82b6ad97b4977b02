/*
 * Wraps an array of NMSLog rows, empty at first; get indexes it directly.
 */
package aat.pl.nms.Commands.Logs;

public class NMSLogTable {
    public NMSLog get(int x) {
        // An index outside DT throws ArrayIndexOutOfBoundsException; on the initial empty array
        // every index does.
        return DT[x];
    }

    public NMSLog[] DT = new NMSLog[0];
}
