/*
 * Requests Android runtime permissions and delivers the outcome as RxJava Observables. requestEach
 * turns already granted permissions, and every permission below API 23, into immediate results,
 * and asks for the rest in one system request through a headless fragment added to the activity
 * under a fixed tag. The fragment holds one PublishSubject per outstanding permission; its
 * onRequestPermissionsResult emits and completes them. request folds those per-permission results
 * into a single all-granted boolean.
 */
package com.belnevex.pro.hudongba.utils.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * 运行时权限申请，结果以Observable返回
 */
public class PermissionRequest {

    private static final String TAG = "PermissionRequest";
    /**
     * Lets the fragment tell its own permission results apart from other requests.
     */
    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    /**
     * 申请一组权限，全部授予时为true
     */
    public Observable<Boolean> request(String... permissions) {
        // toList emits only after every per-permission Observable completes; for example CAMERA
        // granted and STORAGE refused gives false, and no permissions at all gives true.
        return requestEach(permissions).toList().map(results -> {
            for (PermissionResult result : results) {
                if (!result.granted) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * 申请一组权限，逐个返回结果
     */
    public Observable<PermissionResult> requestEach(String... permissions) {
        List<Observable<PermissionResult>> results = new ArrayList<>();
        List<String> pending = new ArrayList<>();
        PermissionFragment fragment = null;
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                // Below API 23 no check is made and every permission counts as granted.
                results.add(Observable.just(new PermissionResult(permission, true)));
            } else {
                if (fragment == null) {
                    // Looked up lazily, so no fragment is added when every permission is already
                    // granted.
                    fragment = getFragment();
                }
                PublishSubject<PermissionResult> subject = fragment.subjects.get(permission);
                // An existing subject means an earlier call is still waiting for this permission,
                // so it is shared and not asked for again; both callers receive the same answer.
                if (subject == null) {
                    subject = PublishSubject.create();
                    fragment.subjects.put(permission, subject);
                    pending.add(permission);
                }
                results.add(subject);
            }
        }
        if (!pending.isEmpty()) {
            // fragment is non-null here, because pending only grows in the branch that assigned
            // it.
            fragment.requestPermissions(pending.toArray(new String[0]), REQUEST_CODE);
        }
        // concat subscribes to the sources one after another, so results come out in argument
        // order, each waiting until its subject completes.
        return Observable.concat(Observable.from(results));
    }

    private PermissionFragment getFragment() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            // Committing and executing right away attaches the fragment before requestPermissions
            // is called on it later in requestEach.
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    /**
     * 接收权限申请结果的无界面Fragment
     */
    public static class PermissionFragment extends Fragment {

        /**
         * Keyed by permission name; an entry lives from the request until its result arrives.
         */
        final Map<String, PublishSubject<PermissionResult>> subjects = new HashMap<>();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            if (permissions.length == 0) {
                // An interrupted request answers with empty arrays: every pending permission counts as refused.
                permissions = subjects.keySet().toArray(new String[0]);
                grantResults = new int[permissions.length];
                Arrays.fill(grantResults, PackageManager.PERMISSION_DENIED);
            }
            for (int i = 0; i < permissions.length; i++) {
                // Removing the subject makes a later requestEach ask the system again instead of
                // reusing a completed subject; names not in the map are skipped.
                PublishSubject<PermissionResult> subject = subjects.remove(permissions[i]);
                if (subject != null) {
                    subject.onNext(new PermissionResult(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED));
                    // Completing lets toList in request emit its combined answer.
                    subject.onCompleted();
                }
            }
        }
    }
}
