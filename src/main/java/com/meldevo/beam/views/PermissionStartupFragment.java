/*
 * Drives one permission round per instance. onResume finds the missing permissions and either asks
 * the system or goes straight to the retry. The answer comes back in onRequestPermissionsResult,
 * which checks the start-up set again against the activity before choosing between the retry and
 * the dialog. requested is a plain field, so a newly created instance starts at false and asks
 * again.
 */
package com.meldevo.beam.views;

import com.meldevo.beam.app.BeamApp;
import aa.com.summit.beam.home.SplashScreenController;
import aa.com.summit.beam.utils.ModalKey;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.meldevo.utils.Log;
import com.meldevo.utils.permissions.V4BPermissionUtils;

import java.util.ArrayList;

import oblafen.OblafenImsSDK;

/**
 * Splash screen step shown when the service could not start for want of permissions. It asks for
 * the runtime permissions the app declares; once the start-up permissions are granted the screen
 * closes and the service start-up is retried, otherwise the permission-required dialog lists the
 * ones denied.
 */
public class PermissionStartupFragment extends Fragment {

    /**
     * Tags this fragment's request so results for other requests are ignored.
     */
    private static final int REQUEST_STARTUP_PERMISSIONS = 1;

    private boolean requested;

    public static PermissionStartupFragment newInstance(Bundle args) {
        PermissionStartupFragment fragment = new PermissionStartupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.log("PermissionStartupFragment", " onResume: requested=", requested);
        // The system request is made once per instance; the result decides what follows.
        if (!requested) {
            requested = true;
            String[] missing = getMissingPermissions();
            // With nothing missing, for example when every declared dangerous permission is
            // already granted, no prompt is shown and the retry starts at once.
            if (missing.length > 0) {
                requestPermissions(missing, REQUEST_STARTUP_PERMISSIONS);
            } else {
                onPermissionsGranted();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_STARTUP_PERMISSIONS) {
            return;
        }
        ArrayList denied = new ArrayList();
        // Bounded by both arrays; an interrupted request can return empty arrays, which gives an
        // empty denied list.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        Log.log("PermissionStartupFragment", " onRequestPermissionsResult: denied=", denied);
        // Only the permissions the start-up needs decide; others may stay denied.
        if (V4BPermissionUtils.hasAllStartupPermissions(getActivity())) {
            onPermissionsGranted();
        } else {
            // The dialog is given only the permissions denied in this answer.
            SplashScreenController.getInstance().showFragment(ModalKey.DIALOG.name(),
                    DialogFragment.permissionArgs((String[]) denied.toArray(new String[denied.size()])), true);
        }
    }

    private void onPermissionsGranted() {
        // The screen is closed before the retry. When the app, its service connector or the SDK is
        // null, the screen still closes but no retry happens.
        SplashScreenController.getInstance().dismissScreen(ModalKey.PERMISSION_STARTUP.name(), true);
        BeamApp app = BeamApp.getInstance();
        OblafenImsSDK sdk = app != null && app.getServiceConnector() != null ? app.getServiceConnector().getImsSdk() : null;
        Log.log("PermissionStartupFragment", " onPermissionsGranted: retry startup, sdk=", sdk);
        if (sdk != null) {
            sdk.retryStartup();
        }
    }

    /**
     * The dangerous permissions the app declares that are not granted yet.
     */
    private String[] getMissingPermissions() {
        ArrayList missing = new ArrayList();
        Context context = getActivity();
        try {
            PackageManager pm = context.getPackageManager();
            // GET_PERMISSIONS is needed for requestedPermissions to be filled from the manifest.
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    // A permission counts only when it is both not granted and dangerous; normal
                    // permissions are granted at install and cannot be asked for at run time.
                    if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                            && isDangerous(pm, permission)) {
                        missing.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only printed, and an empty array is returned, so onResume treats it
            // as nothing missing and goes on to the retry.
            e.printStackTrace();
        }
        return (String[]) missing.toArray(new String[missing.size()]);
    }

    private static boolean isDangerous(PackageManager pm, String permission) {
        try {
            PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
            // The mask strips extra flag bits, so a dangerous level that also carries flags still
            // matches PROTECTION_DANGEROUS.
            return (permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            // A permission the system does not know is counted as not dangerous and is never asked
            // for.
            return false;
        }
    }
}
