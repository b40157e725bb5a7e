/*
 * A singly linked list of labelled ranges. Each node runs from its low to its high Endpoint,
 * compared by position. cutOut removes one range from every node and returns the new head.
 */
package com.renratro.android.obfuscated;

public class IntervalNode
{
    public Endpoint low;
    public Endpoint high;
    public Endpoint mid;
    public String label;
    public int priority;
    public IntervalNode next;

    // Cuts the range from start to end out of every node of the list; a null end means open-ended.
    public static IntervalNode cutOut(IntervalNode current, Endpoint start, Endpoint end) {
        if (current == null) {
            return null;
        }
        // Cuts the tail first, so the rest of the list is already done when this node is handled;
        // this uses one stack frame per node.
        current.next = IntervalNode.cutOut(current.next, start, end);

        int lowPosition = current.low.position;
        int highPosition = current.high.position;
        int startPosition = start.position;
        int endPosition;
        if (end == null) {
            endPosition = Integer.MAX_VALUE;
        } else {
            endPosition = end.position;
        }

        // Ranges that only touch are left alone: cutting from 5 leaves a node 0-5 unchanged. A cut
        // covering the whole node drops it, and one over its low end moves low to end. One over
        // its high end moves high to start.
        if (startPosition < highPosition && endPosition > lowPosition) {
            if (startPosition <= lowPosition) {
                if (endPosition >= highPosition) {
                    current = current.next;
                } else {
                    current.low = end;
                }
            } else if (endPosition >= highPosition) {
                current.high = start;
            } else {
                // A cut strictly inside splits the node: cutting 3-6 from 0-10 leaves 0-3 followed
                // by a copy 6-10 with the same mid, label and priority.
                IntervalNode newNode = new IntervalNode();
                newNode.low = end;
                newNode.high = current.high;
                newNode.mid = current.mid;
                newNode.label = current.label;
                newNode.priority = current.priority;
                newNode.next = current.next;
                current.high = start;
                current.next = newNode;
            }
        }
        return current;
    }
}
