package com.clj.fastble.exception;

/**
 * Stand-in for the FastBle library's BleException (com.clj.fastble, served by no registry here); see BleManager.
 */
public class BleException {

    private final String mDescription;

    public BleException(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }
}
