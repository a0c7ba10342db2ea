/*
 * Plain mutable holder for a call record: a name, a number and an int type, with getters and
 * setters. There is no parceling or equality logic, so two records are equal only when they are
 * the same object.
 */
package com.pelvivel.xtlibrary.twproject.bt.bean;

public class TWRecorder {
    protected String recorderName;//联系人名称
    protected String recorderNumber;//电话号码
    /**
     * Left at 0 by the no-argument and two-argument constructors; only the three-argument
     * constructor or setRecorderType sets it.
     */
    protected int recorderType;//来电类型

    public TWRecorder() {
    }

    public TWRecorder(String recorderName, String recorderNumber) {
        this.recorderName = recorderName;
        this.recorderNumber = recorderNumber;
    }

    public TWRecorder(String recorderName, String recorderNumber, int recorderType) {
        this.recorderName = recorderName;
        this.recorderNumber = recorderNumber;
        this.recorderType = recorderType;
    }

    public String getRecorderName() {
        return recorderName;
    }

    public void setRecorderName(String recorderName) {
        this.recorderName = recorderName;
    }

    public String getRecorderNumber() {
        return recorderNumber;
    }

    public void setRecorderNumber(String recorderNumber) {
        this.recorderNumber = recorderNumber;
    }

    public int getRecorderType() {
        return recorderType;
    }

    public void setRecorderType(int recorderType) {
        this.recorderType = recorderType;
    }
}
