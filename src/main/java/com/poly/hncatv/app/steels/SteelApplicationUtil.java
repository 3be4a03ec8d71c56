/*
 * Static, stateless helpers for the app version, MD5 digests, storage space, APK install, phone
 * and email checks, dp conversion and package lookup. Most methods that can fail catch the
 * exception, print it and return a fallback ("" for strings, null for the directory, false for
 * installed). Callers therefore test the result instead of catching. installApk,
 * convertDpsToPixels and getWindowManager do not catch.
 */
package com.poly.hncatv.app.steels;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;

import com.poly.base.data.PolyBase16;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.regex.Pattern;

public final class SteelApplicationUtil {

    /**
     * The number has eleven digits: a leading 1, a second digit from 3 to 9, then nine more. A
     * string starting with 12 fails.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL_ADDRESS = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private SteelApplicationUtil() {}

    /**
     * 应用程序版本名称，取不到时为空字符串
     */
    public static String getAppVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 字符串(UTF-8)的MD5值，全大写的十六进制，与服务器一致
     */
    public static String getMd5Digest(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null string throws inside the try, so the result is "" rather than an exception.
            return PolyBase16.encode(digest.digest(string.getBytes(Charset.forName("UTF-8"))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 流的MD5值，全大写的十六进制；读完后关闭流，出错时为空字符串
     */
    public static String getMd5Digest(InputStream inputStream) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The stream is read in 8 KB chunks, and only the bytes each read returned are hashed.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
            return PolyBase16.encode(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether hashing succeeded or failed.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 目录(不存在时创建)的可用空间不少于bytes时返回该目录，否则返回null
     */
    public static File hasUsableSpace(File dir, int bytes) {
        try {
            // An existing directory skips mkdirs. A missing one is created together with its
            // parents. Because bytes is an int, the largest space that can be asked for is
            // Integer.MAX_VALUE, about 2 GiB.
            if (dir != null && (dir.isDirectory() || dir.mkdirs()) && dir.getUsableSpace() >= bytes) {
                return dir;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * 安装Apk
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        String type = "application/vnd.android.package-archive";
        if (hasJellyBean()) {
            // From API 16, the normalizing variant lowercases the URI scheme and MIME type.
            intent.setDataAndTypeAndNormalize(uri, type);
        } else {
            intent.setDataAndType(uri, type);
        }
        // NEW_TASK lets a context that is not an Activity, such as the application context, start
        // the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 手机号码：1开头的11位数字
     */
    public static boolean isPhoneNumber(String string) {
        // Spaces around the number are trimmed before matching.
        return string != null && PHONE_NUMBER.matcher(string.trim()).matches();
    }

    public static boolean isEmailAddress(String string) {
        return string != null && EMAIL_ADDRESS.matcher(string.trim()).matches();
    }

    public static int convertDpsToPixels(Context context, int dps) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive results to the nearest pixel: 10 dp at density 1.5 is 15.5,
        // which becomes 15, and 3 dp gives 4.5 + 0.5, which becomes 5.
        return (int) (dps * scale + 0.5f);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // NameNotFoundException is the normal "not installed" answer, so it is not logged.
            // Other errors are logged and also give false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 数量为0(或负数)时为true
     */
    public static boolean isEmpty(int count) {
        return count <= 0;
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
