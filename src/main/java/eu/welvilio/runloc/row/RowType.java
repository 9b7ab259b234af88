/*
 * Row kinds whose ordinals 0, 1 and 2 (declaration order) serve as the rows' view type numbers.
 */
package eu.welvilio.runloc.row;

public enum RowType {HIGHLIGHT, HEADER, ITEM}
