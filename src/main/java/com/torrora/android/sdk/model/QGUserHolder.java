package com.torrora.android.sdk.model;

/** result of a sign-in: stateCode 1 = success, other codes = failed or cancelled */
public class QGUserHolder {

    /**
     * Defaults to 0, which reads as not successful until it is set to 1.
     */
    private int stateCode;
    private String msg;

    public int getStateCode() { return stateCode; }
    public void setStateCode(int stateCode) { this.stateCode = stateCode; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
}
