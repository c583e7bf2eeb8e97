// Stand-in for rxlifecycle-android 2.2.2 (com.trello.rxlifecycle2.android), which is not on the
// class path here: the lifecycle events of an activity.
package com.trello.rxlifecycle2.android;

public enum ActivityEvent {
    CREATE,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY
}
