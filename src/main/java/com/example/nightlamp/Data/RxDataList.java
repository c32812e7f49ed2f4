package com.example.nightlamp.Data;

/**
 * One slot of received data.
 */
public class RxDataList {

    private String data;

    public void setData(String data) {
        this.data = data;
    }
}
