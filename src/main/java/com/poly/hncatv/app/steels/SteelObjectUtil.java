/*
 * Persists objects with Java serialization, either in the app's private storage through a Context
 * or at a plain filesystem path, and reads them back. Each save and open pair works on one file
 * that holds one object. Failures are printed and swallowed, so a save gives no signal and an open
 * returns null. Streams are closed in finally blocks whether or not the write or read succeeded.
 */
package com.poly.hncatv.app.steels;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class SteelObjectUtil {

    private SteelObjectUtil() {}

    /**
     * Writes the object into a private file in the context's files directory, replacing earlier
     * content. The whole object graph must be serializable, or the resulting IOException is
     * printed and the file is left without a complete object.
     */
    public static void saveObject(Context context, Object objectToSave, String filename) {
        ObjectOutputStream objout = null;
        try {
            objout = new ObjectOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE));
            objout.writeObject(objectToSave);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (objout != null)
                try {
                    objout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Returns null when the file is missing, unreadable or names a class this process cannot load.
     * Callers cast the result themselves.
     */
    public static Object openObject(Context context, String filename) {
        Object object = null;
        ObjectInputStream objin = null;
        try {
            objin = new ObjectInputStream(context.openFileInput(filename));
            object = objin.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (objin != null)
                try {
                    objin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return object;
    }

    /**
     * Works like the Context overload but takes a path. It catches any Exception, not only
     * IOException, so runtime failures while writing are printed too.
     */
    public static void saveObject(String fileName, Object objectToSave){
        ObjectOutputStream objOutput = null;
        try {
            objOutput = new ObjectOutputStream(new FileOutputStream(fileName));
            objOutput.writeObject(objectToSave);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(objOutput!=null)
				try {
					objOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        }
    }

    /**
     * Reads with no restriction on which classes the stream may name, and returns null on any read
     * or class failure.
     */
    public static Object openObject(String fileName) {
        Object object = null;
        ObjectInputStream objInput = null;
        try {
            objInput = new ObjectInputStream(new FileInputStream(fileName));
            object = objInput.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if(objInput!=null)
                try {
                    objInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return object;
    }


    public static boolean isNull(Object object){
        return object == null;
    }

    public static boolean nonNull(Object object){
        return object != null;
    }
}
