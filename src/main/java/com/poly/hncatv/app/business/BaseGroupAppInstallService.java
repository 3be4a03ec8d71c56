/*
 * Storage helpers for group-app installs: finding an already downloaded package whose MD5 matches,
 * and choosing an external files directory with room for a new one. Both searches try the primary
 * app-specific external directory first, then each directory from
 * ContextCompat.getExternalFilesDirs, and return the first hit or null. The protected getters trim
 * item fields and fall back to an empty string.
 */
package com.poly.hncatv.app.business;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.poly.hncatv.app.R;
import com.poly.hncatv.app.beans.GroupAppResponseListItem;
import com.poly.hncatv.app.steels.SteelApplicationUtil;
import com.poly.hncatv.app.steels.SteelStringUtils;
import com.poly.hncatv.app.utils.HncatvApplicationUtils;

import java.io.File;

public class BaseGroupAppInstallService {

    /**
     * Returns null when no directory holds a file for this appid whose MD5 matches. The primary
     * directory is also the first entry of the getExternalFilesDirs array, so on a miss it is
     * checked a second time.
     */
    public File getValidAppInstallPackage(Context context, GroupAppResponseListItem info) {
        String type = context.getString(R.string.app_dir_groupapp);
        String appid = SteelStringUtils.trim(info.getAppid());
        String md5 = SteelStringUtils.trim(info.getMd5());
        File file = HncatvApplicationUtils.rtnValidFileBasedMD5(context.getExternalFilesDir(type), appid, md5);
        if (file == null) {
            File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, type);
            // Entries in this array can be null for storage that is not currently mounted, and
            // each one is passed to the helper as it is.
            for (File dir : externalFilesDirs) {
                file = HncatvApplicationUtils.rtnValidFileBasedMD5(dir, appid, md5);
                if (file != null) {
                    break;
                }
            }
            return file;
        } else {
            return file;
        }
    }

    public File getApppInstallUsableSpace(Context context, GroupAppResponseListItem info) {
        String type = context.getString(R.string.app_dir_groupapp);
        // Unlike the protected getters, this parse is not guarded, so a null or non-numeric
        // appsize throws to the caller.
        int appsize = Integer.valueOf(info.getAppsize().trim());
        File space = SteelApplicationUtil.hasUsableSpace(context.getExternalFilesDir(type), appsize);
        if (space == null) {
            File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, type);
            for (File dir : externalFilesDirs) {
                space = SteelApplicationUtil.hasUsableSpace(dir, appsize);
                if (space != null) {
                    break;
                }
            }
            return space;
        } else {
            return space;
        }
    }

    /**
     * A null appid makes trim throw, and the catch keeps the empty-string default. getAppurl and
     * getMd5 follow the same rule.
     */
    protected String getAppid(GroupAppResponseListItem info) {
        String appid = "";
        try {
            appid = info.getAppid().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appid;
    }

    protected String getAppurl(GroupAppResponseListItem info) {
        String appurl = "";
        try {
            appurl = info.getAppurl().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appurl;
    }

    protected String getMd5(GroupAppResponseListItem info) {
        String md5 = "";
        try {
            md5 = info.getMd5().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }
}
