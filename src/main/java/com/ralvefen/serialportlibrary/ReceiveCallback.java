/*
 * Callback interface with one method taking two strings, a byte array and an int.
 */
package com.ralvefen.serialportlibrary;

public interface ReceiveCallback {
     void onReceive(String what, String start, byte[] list, int num);
}
