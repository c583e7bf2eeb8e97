// Stand-in for the Easemob chat SDK's exception (com.easemob.exceptions.EaseMobException), which
// no registry serves: a chat call that failed.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
    public EaseMobException(String message) {
        super(message);
    }
}
