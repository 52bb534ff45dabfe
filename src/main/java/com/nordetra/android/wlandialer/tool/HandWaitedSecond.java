/*
 * Single-method callback that receives an int seconds value named secend.
 */
package com.nordetra.android.wlandialer.tool;

public interface HandWaitedSecond {
    public void handSecond(int secend);
}
