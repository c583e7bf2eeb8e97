// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry serves for androidx:
// the headless fragment that asks the system for permissions and hands each answer to the subject
// waiting for it.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.subjects.PublishSubject;

/**
 * Holds one pending subject per permission until the system answers; unlike the library's
 * fragment, it does not call setRetainInstance, so pending subjects are lost when the activity is
 * recreated.
 */
public class RxPermissionsFragment extends Fragment {
    static final int PERMISSIONS_REQUEST_CODE = 42;

    private final Map<String, PublishSubject<Boolean>> subjects = new HashMap<>();

    public RxPermissionsFragment() {
    }

    void requestPermissions(@NonNull String[] permissions) {
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE) return;
        for (int i = 0; i < permissions.length; i++) {
            PublishSubject<Boolean> subject = subjects.remove(permissions[i]);
            if (subject == null) continue;
            subject.onNext(grantResults[i] == PackageManager.PERMISSION_GRANTED);
            subject.onComplete();
        }
    }

    PublishSubject<Boolean> getSubjectByPermission(@NonNull String permission) {
        return subjects.get(permission);
    }

    void setSubjectForPermission(@NonNull String permission, @NonNull PublishSubject<Boolean> subject) {
        subjects.put(permission, subject);
    }
}
