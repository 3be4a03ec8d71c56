/*
 * Finds the device registration record and keeps three copies of it in step: one in memory on the
 * application object, a serialized one in private storage and one under the external files
 * directory. Lookup tries memory first, then the private file, then the external file, and accepts
 * a stored record only if its did is non-blank after trimming. Whichever file copy wins is written
 * to the other place and cached in memory. The external file is read through a stream that
 * resolves only classes from the bean package and a fixed set of JDK types.
 */
package com.poly.hncatv.app.utils;

import com.poly.hncatv.app.HncatvApplication;
import com.poly.hncatv.app.beans.DeviceRegResponseInfo;
import com.poly.hncatv.app.steels.SteelObjectUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DeviceRegResponseInfoUtils {

    private DeviceRegResponseInfoUtils(){};

    /**
     * Package name of the bean class with its trailing dot; for example, a class a.b.C gives
     * "a.b.". Any class under that package passes the filter.
     */
    private static final String BEANS_PACKAGE_PREFIX =
            DeviceRegResponseInfo.class.getName().substring(0, DeviceRegResponseInfo.class.getName().lastIndexOf('.') + 1);

    /**
     * The stream also names serializable superclass descriptors, so Number (for Integer and the
     * rest) and Enum (for enum constants) must be listed alongside the concrete types.
     */
    private static final Set<String> ALLOWED_CLASSES = new HashSet<>(Arrays.asList(
            "java.lang.String", "java.lang.Number", "java.lang.Boolean", "java.lang.Byte",
            "java.lang.Character", "java.lang.Short", "java.lang.Integer", "java.lang.Long",
            "java.lang.Float", "java.lang.Double", "java.lang.Enum",
            "java.util.ArrayList", "java.util.LinkedList", "java.util.HashMap", "java.util.Date"));

    /**
     * Checks a class name in the form that ObjectStreamClass reports it. One '[' is stripped per
     * array dimension. For object arrays such as "[Ljava.lang.String;", the L and ; are then
     * removed to give "java.lang.String", which is checked like a plain name.
     */
    private static boolean isAllowedClass(String name) {
        String n = name;
        while (n.startsWith("["))
            n = n.substring(1);
        // A single letter left after stripping is a primitive element type, as in "[[B" → "B", and
        // is accepted.
        if (n.length() == 1)
            return true;
        if (name.startsWith("[") && n.startsWith("L") && n.endsWith(";"))
            n = n.substring(1, n.length() - 1);
        return n.startsWith(BEANS_PACKAGE_PREFIX) || ALLOWED_CLASSES.contains(n);
    }

    private static Object openExternalObject(File file) throws IOException, ClassNotFoundException {
        // resolveClass runs for every class descriptor before that class is loaded, so an unlisted
        // class aborts the read with InvalidClassException and no object of that class is created.
        final ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!isAllowedClass(desc.getName()))
                    throw new InvalidClassException(desc.getName(), "Unexpected serialized class");
                return super.resolveClass(desc);
            }
        };
        try {
            return in.readObject();
        } finally {
            // Closing in finally releases the file even when the filter or readObject throws.
            in.close();
        }
    }

    private static DeviceRegResponseInfo getDeviceRegResponseInfo() {
        DeviceRegResponseInfo info = null;
        // A cached record short-circuits everything, so the files are read only while no record is
        // cached.
        if(HncatvApplication.getApplication().getDeviceRegResponseInfo()!=null)
            return HncatvApplication.getApplication().getDeviceRegResponseInfo();
        DeviceRegResponseInfo infoInternal = null;
        DeviceRegResponseInfo infoExternal = null;
        try {
            // If the file is missing, openObject returns null and getDid() throws
            // NullPointerException. The catch absorbs that and leaves infoInternal null, and a
            // blank did is treated the same as no record.
            DeviceRegResponseInfo object = (DeviceRegResponseInfo) SteelObjectUtil.openObject(HncatvApplication.getApplication(), DeviceRegResponseInfo.class.getSimpleName());
            if(object.getDid().trim().length()>0)
                infoInternal = object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            final File directory = new File(HncatvApplication.getApplication().getExternalFilesDir(null)+"/Hncatv");
            // The external copy uses the simple name in lower case, while the private copy keeps
            // its case.
            final String filename = DeviceRegResponseInfo.class.getSimpleName().toLowerCase();
            final File file = new File(directory,filename);
            if(file.exists()){
                DeviceRegResponseInfo obj = (DeviceRegResponseInfo) openExternalObject(file);
                if(obj.getDid().trim().length()>0)
                    infoExternal = obj;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The private copy takes precedence. The external copy is rewritten only when it is absent
        // or its trimmed did differs, so matching copies cause no write.
        if(infoInternal!=null){
            info = infoInternal;
            if(infoExternal == null || !infoExternal.getDid().trim().equals(infoInternal.getDid().trim())) {
                final File externalFilesDir = new File(HncatvApplication.getApplication().getExternalFilesDir(null) + "/Hncatv");
                System.out.println(externalFilesDir.mkdirs());
                // mkdirs returns false when the directory already exists, so existence is checked
                // separately before saving.
                if(externalFilesDir.exists()) {
                    SteelObjectUtil.saveObject(new File(externalFilesDir, DeviceRegResponseInfo.class.getSimpleName().toLowerCase()).getPath(), info);
                }
            }
            HncatvApplication.getApplication().setDeviceRegResponseInfo(info);
        } else {
            // Only the external copy was valid, so it is restored into private storage and cached.
            // If neither copy is valid, nothing is cached and null is returned, so the next call
            // searches again.
            if(infoExternal!=null){
                info = infoExternal;
                SteelObjectUtil.saveObject(HncatvApplication.getApplication(), info, DeviceRegResponseInfo.class.getSimpleName());
                HncatvApplication.getApplication().setDeviceRegResponseInfo(info);
            }
        }
        return info;
    }

    /**
     * Registered means a record with a non-blank did was found in memory or in either file.
     */
    public static boolean isDeviceRegistered(){
        return getDeviceRegResponseInfo() != null;
    }

    /**
     * Returns null when no record exists, because the NullPointerException is caught.
     */
    public static String getDid() {
        try {
            return getDeviceRegResponseInfo().getDid().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Also returns null when the record has no request info or no uuid.
     */
    public static String getUuid() {
        try {
            return getDeviceRegResponseInfo().getRequestInfo().getUuid().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
