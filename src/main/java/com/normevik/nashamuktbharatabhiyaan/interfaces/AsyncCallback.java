/*
 * Request tasks call processStart first, then processFinish or showNetworkError.
 */
package com.normevik.nashamuktbharatabhiyaan.interfaces;

public interface AsyncCallback {
    void showNetworkError();
    void processFinish(Object result);
    void processStart();
}
