/*
 * Lists three direction kinds: Undirected, Input and Output.
 */
package aat.pl.nms.Common;

public enum DIOType {
    Undirected,
    Input,
    Output
}
