/*
 * Eagerly created singleton that holds shared state: the ints divv and flag, which read 0 until
 * set, and a CheckedData reference, which is null until set. getInstance and getOurInstance return
 * the same object.
 */
package com.example.shubhasish.protime;

public class FagTon {
    private static final FagTon ourInstance = new FagTon();

    public static FagTon getInstance() {
        return ourInstance;
    }

    private FagTon() {
    }

    private int divv,flag;

    public int getDivv() {
        return divv;
    }

    public void setDivv(int divv) {
        this.divv = divv;
    }

    public CheckedData getCheckedData() {
        return checkedData;
    }

    public void setCheckedData(CheckedData checkedData) {
        this.checkedData = checkedData;
    }

    private CheckedData checkedData;

    public static FagTon getOurInstance() {
        return ourInstance;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
