// Stand-in for MPermissions (com.zhy.m.permission.MPermissions): asks Android for the permissions not yet granted
// and calls the activity's method annotated @PermissionGrant(code) when all are granted (at once when none is
// missing), or @PermissionDenied(code) otherwise, by reflection.
package com.zhy.m.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class MPermissions {
    private MPermissions() {
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            invoke(activity, PermissionGrant.class, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // An empty grantResults, as from a cancelled request, counts as denied here; MPermissions
        // itself calls the grant method whenever it finds no denied result.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        invoke(activity, allGranted ? PermissionGrant.class : PermissionDenied.class, requestCode);
    }

    /** 调用 activity 中以该请求码标注的无参方法（含父类中声明的） */
    private static void invoke(Activity activity, Class<? extends Annotation> type, int requestCode) {
        // This stub finds the annotated methods by reflection; MPermissions itself calls a proxy
        // class generated by its annotation processor.
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Annotation mark = method.getAnnotation(type);
                int code = mark instanceof PermissionGrant ? ((PermissionGrant) mark).value()
                        : mark instanceof PermissionDenied ? ((PermissionDenied) mark).value() : -1;
                if (mark == null || code != requestCode) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(activity);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                }
            }
        }
    }
}
