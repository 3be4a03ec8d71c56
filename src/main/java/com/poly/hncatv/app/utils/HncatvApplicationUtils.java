/*
 * Helpers shared across the app's screens: named SharedPreferences reads and writes, choice of
 * device identifier, request parameter assembly, location and space checks for the upgrade
 * package, guarded toasts and network failure messages, image cache handling and size formatting.
 * The upgrade-package methods search the primary external files directory, then every external
 * files directory, then a folder under internal files, and return the first match. Activity toasts
 * depend on a state string that each activity stores in preferences named after its class, which
 * isVisible reads. The user message request info is cached on the application object and backed by
 * a serialized private file through SteelObjectUtil.
 */
package com.poly.hncatv.app.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.AppUpgradeResponseInfo;
import com.poly.hncatv.app.beans.HncatvRequest;
import com.poly.hncatv.app.beans.UserMsgRequestInfo;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.steels.SteelDeviceInfo;
import com.poly.hncatv.app.steels.SteelObjectUtil;
import com.poly.hncatv.app.steels.SteelStringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.text.DecimalFormat;

public final class HncatvApplicationUtils {

    private HncatvApplicationUtils() {
    }

    /**
     * commit writes synchronously and returns whether the value reached storage. Each name is a
     * separate preference file.
     */
    public static boolean putStringPreference(Context context, String name, String key, String value) {
        final SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static boolean putLongPreference(Context context, String name, String key, long value) {
        final SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * Returns "" for an absent key. It returns null only if the read fails, for example with a
     * ClassCastException when the stored value is not a String.
     */
    public static String getStringPreference(Context context, String name, String key) {
        String value = null;
        try {
            final SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            value = settings.getString(key, ""); // 默认值为空字符串
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns 0 both for a missing key and on any failure, so callers cannot tell a stored 0 from
     * no value.
     */
    public static long getLongPreference(Context context, String name, String key) {
        long value = 0L;
        try {
            final SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            value = settings.getLong(key, 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Chooses which kind of identifier describes the device, in the same order as getDvalue:
     * device id, then serial number, otherwise uuid. TextUtils.isEmpty treats null and "" as empty
     * but not whitespace.
     */
    public static String getDkey(final Context context) {
        String dkey;
        if(!TextUtils.isEmpty(SteelDeviceInfo.getDeviceId(context)))
                dkey = context.getString(R.string.mainactivity_devicereg_pid);
            else if(!TextUtils.isEmpty(SteelDeviceInfo.getSerialNumber()))
                dkey = context.getString(R.string.mainactivity_devicereg_serial);
            else dkey = context.getString(R.string.mainactivity_devicereg_uuid);
        return dkey;
    }

    /**
     * Returns the value that matches getDkey's choice, or null when all three are empty. The uuid
     * comes from the stored registration record and is looked up even when a device id exists.
     */
    public static String getDvalue(final Context context) {
        String dvalue = null;
        final String pid = SteelDeviceInfo.getDeviceId(context);
        final String serialNo = SteelDeviceInfo.getSerialNumber();
        final String uuid = DeviceRegResponseInfoUtils.getUuid();
        if(!TextUtils.isEmpty(pid)){
            dvalue = pid;
        } else if(!TextUtils.isEmpty(serialNo)) {
            dvalue = serialNo;
        } else if(!TextUtils.isEmpty(uuid)) {
            dvalue = uuid;
        }
        return dvalue;
    }


    /**
     * Builds three parameters keyed by string resources: a fixed request version, the request info
     * wrapped in HncatvRequest and serialized to JSON with Gson, and the current user token.
     */
    public static RequestParams getRequestParams(final Context context, final Object requestinfo) {
        final RequestParams params = new RequestParams();
        params.put(context.getString(R.string.app_request_reqvsn), context.getString(R.string.mainactivity_reqvsn));
        params.put(context.getString(R.string.app_request_para), new Gson().toJson(new HncatvRequest(requestinfo)));
        params.put(context.getString(R.string.app_request_token), HncatvUserUtils.getToken());
        return params;
    }

    /**
     * Returns the first upgrade package whose MD5 matches the server's digest, or null if none
     * does. Each file checked with a wrong digest is deleted during the search.
     */
    public static File getValidAppupgradePackage(final Context context, final AppUpgradeResponseInfo upgrade) {
        File file = null;
        final String DIRECTORY = context.getString(R.string.app_dir_appupgrade);
        final String FILE_NAME = context.getString(R.string.app_file_appupgrade);
        // getMd5 must not return null, or the NullPointerException reaches the caller.
        final String md5Digest = upgrade.getMd5().trim();
        final File externalFilesDir = context.getExternalFilesDir(DIRECTORY);
        file = rtnValidFileBasedMD5(externalFilesDir, FILE_NAME, md5Digest);
        if(file == null){
            // Entries can be null for unavailable storage. rtnValidFileBasedMD5 returns null for
            // those.
            final File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, DIRECTORY);
            for (File dir : externalFilesDirs) {
                file = rtnValidFileBasedMD5(dir, FILE_NAME, md5Digest);
                if(file!=null)
                    return file;
            }
            file = rtnValidFileBasedMD5(new File(context.getFilesDir(),DIRECTORY), FILE_NAME, md5Digest);
        }
        return file;
    }

    /**
     * Deletes a file whose digest differs, so a stale or partial download is not reused. The
     * comparison is exact and case-sensitive. Returns null when the directory is null or has a
     * blank path, or when the file is absent.
     */
    public static File rtnValidFileBasedMD5(final File parentDir, final String FILE_NAME, final String md5Digest) {
        try {
            if (parentDir != null && !parentDir.getPath().trim().isEmpty()) {
                final File file = new File(parentDir, FILE_NAME);
                if (file.exists()) {
                    final String dig = SteelApplicationUtil.getMd5Digest(new FileInputStream(file));
                    if (dig.equals(md5Digest))
                        return file;
                    else
                        System.out.println("file.delete() = " + file.delete());
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds a directory with room for the package, using the same search order as
     * getValidAppupgradePackage. appsize is parsed as an int, so a non-numeric or out-of-range
     * size throws NumberFormatException to the caller.
     */
    public static File getAppupgradeUsableSpace(final Context context, final AppUpgradeResponseInfo upgrade){
        File file = null;
        final String DIRECTORY = context.getString(R.string.app_dir_appupgrade);
        final int appsize = Integer.valueOf(upgrade.getAppsize().trim());
        final File externalFilesDir = context.getExternalFilesDir(DIRECTORY);
        file = SteelApplicationUtil.hasUsableSpace(externalFilesDir, appsize);
        if (file == null) {
            final File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, DIRECTORY);
            for (File dir : externalFilesDirs) {
                file = SteelApplicationUtil.hasUsableSpace(dir, appsize);
                if(file!=null)
                    return file;
            }
            file = SteelApplicationUtil.hasUsableSpace(new File(context.getFilesDir(),DIRECTORY), appsize);
        }
        return file;
    }

    /**
     * Deletes the package file in every external files directory and in the internal one. Each
     * delete is attempted on its own, so a failure in one place does not stop the others.
     */
    public static void deleteAppupgradePackage(final Context context) {
        final String DIRECTORY = context.getString(R.string.app_dir_appupgrade);
        final String FILE_NAME = context.getString(R.string.app_file_appupgrade);
        final File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, DIRECTORY);
        for(File dir : externalFilesDirs){
            try {
                System.out.println(new File(dir, FILE_NAME).delete());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            new File(new File(context.getFilesDir(),DIRECTORY), FILE_NAME).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the activity's stored state is present and is not the stopped value; a missing key
     * reads as "" and gives false. Preferences are named by class name, so each activity class has
     * its own state.
     */
    public static boolean isVisible(Activity activity){
        try {
            final String state =
                    getStringPreference(activity, activity.getComponentName().getClassName(), activity.getString(R.string.app_activity_state_key));
            if(!TextUtils.isEmpty(state) && !state.equals(activity.getString(R.string.app_activity_state_stopped)))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shown only while the activity has not recorded the stopped state, so callbacks that arrive
     * after that are silent.
     */
    public static void showToastShort(Activity activity, CharSequence text){
        try {
            if(isVisible(activity))
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Fragment overloads use Fragment.isVisible instead of the preference state.
     */
    public static void showToastShort(Fragment fragment, CharSequence text) {
        try {
            if (fragment.isVisible()) {
                Toast.makeText(fragment.getActivity(), text, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToastLong(Activity activity, CharSequence text){
        try {
            if(isVisible(activity))
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToastLong(Fragment fragment, CharSequence text) {
        try {
            if (fragment.isVisible())
                Toast.makeText(fragment.getActivity(), text, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SocketException maps to the network-unavailable message, and InterruptedIOException, which
     * includes socket timeouts, maps to the timeout message. Anything else, including null, is
     * routed to the catch by a thrown Exception, which shows the caller's fallback string if it is
     * not empty. showToastShort catches its own exceptions, so a failed toast cannot trigger a
     * second fallback.
     */
    public static void onFailure(Throwable throwable, final Activity activity, String string){
        try {
            if (throwable instanceof SocketException) {
                showToastShort(activity, activity.getString(R.string.app_msg_network_disabled)); // 网络不可用
            } else if (throwable instanceof InterruptedIOException) {
                showToastShort(activity, activity.getString(R.string.app_msg_connect_timeout)); // 连接超时
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(!android.text.TextUtils.isEmpty(string))
                showToastShort(activity, string);
        }
    }

    /**
     * Uses the same mapping, but checks fragment visibility once up front. The inner try supplies
     * the fallback, and the outer one only absorbs failures such as a null fragment.
     */
    public static void onFailure(Throwable throwable, Fragment fragment, String string){
        try {
            if(fragment.isVisible()) {
                try {
                    if (throwable instanceof SocketException) {
                        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.app_msg_network_disabled), Toast.LENGTH_SHORT).show(); // 网络不可用
                    } else if (throwable instanceof InterruptedIOException) {
                        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.app_msg_connect_timeout), Toast.LENGTH_SHORT).show(); // 连接超时
                    } else {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(!android.text.TextUtils.isEmpty(string))
                        Toast.makeText(fragment.getActivity(), string, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the image for url from both the disk and memory caches so the next display reloads it.
     */
    public static void removeFromCache(final String url){
        try {
            DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
            MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查缓存中是否已经有该图片缓存
     */
    public static boolean existInCache(final String url){
        // When the disk copy is gone, any memory copy is evicted too, so a later display fetches
        // the image again instead of showing a copy that is absent from disk.
        final File file = DiskCacheUtils.findInCache( url, ImageLoader.getInstance().getDiskCache());
        if(file!=null)
            return true;
        else
            MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
        return false;
    }

    /**
     * Width in pixels that Display.getSize reports for the default display.
     */
    public static int getHorizontalDisplaySize(){
        Point point = new Point();
        SteelApplicationUtil.getWindowManager(HncatvApplication.getApplication()).getDefaultDisplay().getSize(point);
        return point.x;
    }

    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener){
        // SteelStringUtils.trim turns a null uri into "" and strips surrounding spaces.
        ImageLoader.getInstance().displayImage(SteelStringUtils.trim(uri), imageView, options, listener);
    }

    /**
     * Recursively sums the lengths of regular files under a directory. For example, files of 100
     * and 200 bytes plus an empty subdirectory give 300. A plain file or an unlistable directory
     * yields 0, because listFiles returns null.
     */
    public static long getFileSize(File f){
        long size = 0;
        if(f!=null){
            File flist[] = f.listFiles();
            if(flist != null)
                for(int i = 0; i < flist.length; i++)
                    if(flist[i].isDirectory())
                        size = size + getFileSize(flist[i]);
                    else
                        size = size + flist[i].length();
        }
        return size;
    }



    /**
     * 转换文件大小
     */
    public static String FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS == 0)
            fileSizeString = "0.00B";
        else if (fileS < 1024)
            fileSizeString = df.format((double) fileS) + "B";
        else if (fileS < 1048576)
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        else if (fileS < 1073741824)
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        else
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        return fileSizeString;
    }

    /**
     * Returns null when the private file is missing or unreadable, since openObject returns null.
     * A different stored type throws ClassCastException, which is caught here.
     */
    private static UserMsgRequestInfo openMsgRequestInfo(){
        UserMsgRequestInfo msgRequestInfo = null;
        try {
            msgRequestInfo = (UserMsgRequestInfo) SteelObjectUtil.openObject(HncatvApplication.getApplication(), UserMsgRequestInfo.class.getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgRequestInfo;
    }

    /**
     * Writes the in-memory instance. If none is cached, null is serialized, a later open returns
     * null, and getUserMsgRequestInfo then creates a new instance.
     */
    public static void saveMsgRequestInfo(){
        SteelObjectUtil.saveObject(HncatvApplication.getApplication(),
                HncatvApplication.getApplication().getUserMsgRequestInfo(), UserMsgRequestInfo.class.getSimpleName());
    }

    /**
     * Loads lazily from memory, then the private file, then a fresh instance, and caches the
     * result so later calls return the same object. A fresh instance is not saved until
     * saveMsgRequestInfo is called.
     */
    public static UserMsgRequestInfo getUserMsgRequestInfo(){
        UserMsgRequestInfo msgRequestInfo = HncatvApplication.getApplication().getUserMsgRequestInfo();
        if (msgRequestInfo == null) {
            msgRequestInfo = openMsgRequestInfo();
            if (msgRequestInfo == null) {
                msgRequestInfo = new UserMsgRequestInfo();
            }
            HncatvApplication.getApplication().setUserMsgRequestInfo(msgRequestInfo);
        }
        return msgRequestInfo;
    }

}
