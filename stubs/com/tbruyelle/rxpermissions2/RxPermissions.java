// Stand-in for RxPermissions 0.10.x (com.github.tbruyelle:rxpermissions, not served): only the
// members the app calls. Checks through ContextCompat and asks Android through the activity's
// ActivityResultRegistry; emits once, true only when every permission is granted.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;

/**
 * On subscription, emits true at once when ContextCompat reports every permission granted.
 * Otherwise it asks through the activity's ActivityResultRegistry under a new key and emits the
 * dialog's answer, unregistering when that answer arrives. A result that leaves out any asked
 * permission counts as refused.
 */
public class RxPermissions {

    private static final AtomicInteger sNextKey = new AtomicInteger();

    private final FragmentActivity mActivity;
    private final Fragment mFragment;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
        mFragment = null;
    }

    public RxPermissions(Fragment fragment) {
        mActivity = null;
        mFragment = fragment;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(emitter -> {
            FragmentActivity activity = mActivity != null ? mActivity : mFragment.requireActivity();
            boolean granted = true;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
            launcher[0] = activity.getActivityResultRegistry().register(
                    "rxpermissions#" + sNextKey.getAndIncrement(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    (Map<String, Boolean> result) -> {
                        launcher[0].unregister();
                        boolean all = result.size() == permissions.length;
                        for (Boolean value : result.values()) {
                            all &= Boolean.TRUE.equals(value);
                        }
                        if (!emitter.isDisposed()) {
                            emitter.onNext(all);
                            emitter.onComplete();
                        }
                    });
            ((ActivityResultLauncher<String[]>) launcher[0]).launch(permissions);
        });
    }
}
