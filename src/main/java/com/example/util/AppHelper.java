/*
 * Static Android helpers used across the app: runtime permission requests, the write-settings
 * screen, deletion of old or whole file trees, wiping of caches, cookies and preferences, the
 * system auto-rotate flag, and one instance method that decrypts a file. The permission methods
 * share the static mPermissions list. Each call rebuilds it from only the permissions not yet
 * granted and hands it to MPermissions with the caller's request code. clearAppData builds on
 * CacheCleaner and PrefsHelper, and it must read the preference values it keeps before it clears
 * them. The auto-rotate setters depend on the write-settings grant that requestWriteSettings sends
 * the user to give.
 */
package com.example.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.AppConstants;
import com.zhy.m.permission.MPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 公共的功能代码
 * <p>
 * 1.普通的Activity代码即，方法体中无限制，通过传递的context执行
 */
public class AppHelper {

    /**
     * Request code used when opening the write-settings page; compare against it in
     * onActivityResult to know the user has come back from that page.
     */
    public static final int REQUEST_SETTINGS = 1;
    /**
     * Replaced by every request*Permissions call, so after a call it holds only that call's
     * missing permissions.
     */
    private static List<String> mPermissions;

    /**
     * 申请媒体权限
     */

    public static void requestMediaPermissions(Activity activity, int requestCode) {
        // Only permissions not yet granted are collected; if all three are already granted, an
        // empty array is still passed on.
        mPermissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            mPermissions.add(Manifest.permission.CAMERA);
        }

        // The sized toArray gives a String[] in check order; for example, if only CAMERA is
        // missing, this is a one-element array.
        MPermissions.requestPermissions(activity, requestCode, mPermissions.toArray(new String[mPermissions.size()]));
    }

    /**
     * 申请存储卡权限
     */
    public static void requestStoragePermissions(Activity activity, int requestCode) {
        mPermissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        MPermissions.requestPermissions(activity, requestCode, mPermissions.toArray(new String[mPermissions.size()]));
    }

    /**
     * 申请存储卡/电话权限
     */

    public static void requestPhonePermissions(Activity activity, int requestCode) {
        // Checks write storage plus the call, phone-state and accounts permissions; read storage
        // is not part of this set.
        mPermissions = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            mPermissions.add(Manifest.permission.CALL_PHONE);
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            mPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            mPermissions.add(Manifest.permission.GET_ACCOUNTS);
        }
        MPermissions.requestPermissions(activity, requestCode, mPermissions.toArray(new String[mPermissions.size()]));
    }


    /**
     * 申请修改系统设置权限
     */

    public static void requestWriteSettings(Activity activity) {
        // Settings.System.canWrite exists from API 23; below that only the manifest permission
        // applies, so nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(activity)) {
                ToastUtils.showShort("请在该设置页面勾选，才可以使用路况提醒功能");
                // The package: URI makes the settings screen open on this app's own toggle rather
                // than on a list of apps.
                Uri selfPackageUri = Uri.parse("package:" + activity.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, selfPackageUri);
                activity.startActivityForResult(intent, REQUEST_SETTINGS);
            }
        }
    }

    /**
     * 清空缓存文件夹
     *
     * @param dir             指定文件
     * @param cutoffTimeMillis 过期时间（毫秒数）
     * @return 删除的文件数
     */
    public static int deleteOldFiles(File dir, long cutoffTimeMillis) {
        LogUtils.e("------clearCacheFolder-------");
        // Counts every file and directory removed, including those inside nested directories.
        int deletedFiles = 0;
        // A null or non-directory argument returns 0 without touching anything.
        if (dir != null && dir.isDirectory()) {
            try {
                // listFiles returns null when the directory can't be read; the loop then throws,
                // the catch below prints it, and the count gathered so far is returned.
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        String name = child.getName();

                        // Children are cleared first, so a directory whose contents all expired is
                        // empty by the time its own age is checked. File.delete fails on a
                        // non-empty directory, and such a directory is not counted.
                        deletedFiles += deleteOldFiles(child, cutoffTimeMillis);
                        LogUtils.e("------deletedFiles--name-----" + name);

                    }
                    // The comparison is strictly less-than. With cutoffTimeMillis set to now minus
                    // 7 days, a file modified exactly at the cutoff is kept. Directories reach
                    // this check too, after their recursion.
                    if (child.lastModified() < cutoffTimeMillis) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
                LogUtils.e("------deletedFiles-------" + deletedFiles);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    /**
     * 清除app缓存
     *
     * @param context
     */
    public static void clearAllCaches(Context context) {
        // Cache and file deletion is delegated to CacheCleaner; unlike clearAppData, this keeps
        // databases and preferences and clears cookies.
        CacheCleaner.cleanInternalCache(context);
        CacheCleaner.cleanExternalCache(context);
        CacheCleaner.cleanFiles(context);
        //清除cookie
        clearCookies(context);
    }

    /**
     * 删除WebView cookie
     */
    public static void clearCookies(Context context) {
        // createInstance runs before any CookieManager call so the sync manager exists on the
        // older platforms that need it.
        CookieSyncManager.createInstance(context);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        //两种删除方案兼容不同版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the removal is asynchronous and the callback ignores its result, so
            // cookies may still exist when this method returns.
            cm.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    onCookieRemoveDone(value);
                }
                public void onCookieRemoveDone(Boolean value) {

                }
            });
        } else {
            cm.removeAllCookie();
        }
        // The test is strictly greater than API 21. Newer devices run the asynchronous removal a
        // second time, while API 21 and below follow the first block with removeSessionCookie.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            cm.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    onCookieRemoveDone(value);
                }
                public void onCookieRemoveDone(Boolean value) {

                }
            });
        } else {
            cm.removeSessionCookie();
        }
    }


    /**
     * 清除app缓存，用户数据，配置信息、
     *
     * @param context
     */
    public static void clearAppData(Context context) {
        // Same file cleanup as clearAllCaches, followed by deleting the two WebView database files
        // by name; cookies are not touched here.
        CacheCleaner.cleanInternalCache(context);
        CacheCleaner.cleanExternalCache(context);
        CacheCleaner.cleanFiles(context);
        // 清除数据库
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");

        // Values that must survive the wipe are read first. A String default makes getValue read
        // them as strings, so these keys must hold strings.
        String username = (String) PrefsHelper.getValue(context, "USERNAMEMUST", "");

        String data = (String) PrefsHelper.getValue(context, "Data", "20170325");
        String loginname = (String) PrefsHelper.getValue(context, "USERNAME", "");
        String password = (String) PrefsHelper.getValue(context, "PASSWORD", "");

        // Removes every key in the preferences file. Only the four saved values are written back,
        // and every other preference returns to its default.
        PrefsHelper.clearPrefs(context);

        PrefsHelper.putValue(context, "USERNAMEMUST", username);

        PrefsHelper.putValue(context, "PASSWORD", password);
        PrefsHelper.putValue(context, "USERNAME", loginname);
        PrefsHelper.putValue(context, "Data", data);
    }

    /**
     * 设置开启 android 手机屏幕自动旋转
     */
    public static void enableAutoRotate(Context context) {
        //获取自动旋转状态
        try {
            //获得当前的屏幕旋转模式， 0=关闭自动旋转， 1=开启自动旋转
            int autoRotateSetting = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            // A setting of 0 means off, and the value is written only when it differs. If the
            // setting is absent, getInt throws, the catch prints it and nothing is written.
            if (autoRotateSetting == 0) {
                // This write needs the write-settings grant. Without it the platform throws
                // SecurityException, which reaches the caller because only
                // SettingNotFoundException is caught.
                Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置禁止 android 手机屏幕自动旋转
     */
    public static void disableAutoRotate(Context context) {
        //获取自动旋转状态
        try {
            //获得当前的屏幕旋转模式， 0=关闭自动旋转， 1=开启自动旋转
            int autoRotateSetting = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            // Mirror of enableAutoRotate: only a current value of 1 is changed to 0.
            if (autoRotateSetting == 1) {
                Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            }
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    private String cacheFilePath = AppConstants.BASE_DIR + "/acmeapp/file/Temporary.mp4";
    private String decryptKey = "YOUR_ENCRYPTION_KEY";

    /**
     * Instance method, unlike the rest of the class. It returns true only when FileEncryptor
     * reports success after writing the decrypted srcFile to destFile. Any exception is printed
     * and yields false.
     */
    public boolean decrypt(String srcFile, String destFile) {
        boolean res = false;
        try {
            //根据秘钥生成fileencryptor
            FileEncryptor encryptor = new FileEncryptor(decryptKey);
            //调用方法解密，第一个参数是源文件（加密的），第二个参数是解密好的文件
            encryptor.decrypt(srcFile, destFile);
            if (encryptor.isSuccess()) {
                //解密成功
                LogUtils.e("开始解密", System.currentTimeMillis());
                LogUtils.e("decrypt", "解密成功");

                res = true;
            } else {
                //解密失败 print info
                LogUtils.e("开始解密", System.currentTimeMillis());
                LogUtils.e("decrypt", "解密失败");


            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return res;

    }


    /**
     * delete dir
     *
     * @param fileOrDirectory dir
     */
    public static void deleteRecursively(File fileOrDirectory) {
        // A plain file skips this branch and is deleted directly at the end.
        if (fileOrDirectory.isDirectory()) {
            File[] childFiles = fileOrDirectory.listFiles();
            // An empty directory, or one whose listing fails, is deleted at once and the method
            // returns.
            if (childFiles == null || childFiles.length == 0) {
                fileOrDirectory.delete();
                return;
            }

            // Children go first because a directory can only be deleted once it is empty. Return
            // values of delete are ignored, so entries that fail to delete remain without notice.
            for (final File childFile : childFiles) {
                deleteRecursively(childFile);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * 申请录音、读取、写入权限
     * @param activity
     * @param requestCode
     */
    public static void requestAudioPermissions(Activity activity, int requestCode) {
        // Storage read and write plus RECORD_AUDIO, collected into the shared list like the other
        // request methods.
        mPermissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            mPermissions.add(Manifest.permission.RECORD_AUDIO);
        }
        MPermissions.requestPermissions(activity, requestCode, mPermissions.toArray(new String[mPermissions.size()]));
    }
}
