package cn.edu.garmero.wordsnet_d.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import cn.edu.garmero.wordsnet_d.app.ZMApplication;

/** Serializable objects kept as files under the app's cache directory. */
public class FileCacheUtil {

    private FileCacheUtil() {
    }

    private static File file(String fileName) {
        return new File(ZMApplication.instance.getCacheDir(), fileName);
    }

    /** The object stored under the name, or null when there is none or it can't be read. */
    public static Object readObject(String fileName) {
        File file = file(fileName);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            Logger.logError("read cache " + fileName + ": " + e);
            return null;
        }
    }

    /** Stores the object under the name; false when it can't be written. */
    public static boolean writeObject(String fileName, Serializable object) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(fileName)))) {
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            Logger.logError("write cache " + fileName + ": " + e);
            return false;
        }
    }
}
