package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Stand-in for the FastBle library's write callback (com.clj.fastble, served by no registry here); see BleManager.
 */
public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
