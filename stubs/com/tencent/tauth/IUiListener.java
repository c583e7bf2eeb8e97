// Stand-in for the QQ Connect SDK (com.tencent.tauth), which no registry serves: the callback of a
// QQ request (completed, failed or cancelled).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
