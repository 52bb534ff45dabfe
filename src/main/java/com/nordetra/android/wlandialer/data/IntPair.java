/*
 * Mutable pair of ints with getters and setters; both values start at 0.
 */
package com.nordetra.android.wlandialer.data;

public class IntPair {
    private int first, second;

    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
