/*
 * Three version fields; toString joins them, so 2, 5 and 130 print as 2.5.130.
 */
package aat.pl.nms.Common;

/**
 * Server version, shown as Major.Minor.Build.
 */
public class Version {
    public int Major;
    public int Minor;
    public int Build;

    @Override
    public String toString() {
        return String.format("%d.%d.%d", Major, Minor, Build);
    }
}
