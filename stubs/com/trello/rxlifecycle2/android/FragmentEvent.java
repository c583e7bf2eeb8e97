// Stand-in for rxlifecycle-android 2.2.2 (com.trello.rxlifecycle2.android), which is not on the
// class path here: the lifecycle events of a fragment.
package com.trello.rxlifecycle2.android;

public enum FragmentEvent {
    ATTACH,
    CREATE,
    CREATE_VIEW,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY_VIEW,
    DESTROY,
    DETACH
}
