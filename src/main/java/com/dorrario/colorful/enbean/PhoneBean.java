/*
 * Plain data holder for one phone entry with an index, a phone number and a call type, each stored
 * exactly as its setter receives it.
 */
package com.dorrario.colorful.enbean;

public class PhoneBean {

    private int index;
    private String phoneNumber;//手机号
    private int callType;

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

}
