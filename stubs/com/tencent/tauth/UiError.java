// Stand-in for the QQ Connect SDK (com.tencent.tauth), which no registry serves: the error handed
// to IUiListener.onError.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
