/*
 * Resolves and creates the app-specific external directories for files, downloads, cache, logs and
 * screenshots. Most are returned as absolute paths ending with a separator, so callers can append
 * names directly. It also scans the picture and voice caches held by MnemonicPicCache and
 * VoiceCache for files whose names end in long digit runs, reducing them to one name per prefix.
 * The single instance is created lazily and prepares the external files directory when it is
 * built.
 */
package cn.edu.garmero.wordsnet_d.cache;

import android.os.Environment;

import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CachePaths {

    private static CachePaths instance;

    private CachePaths() {
        File dir = ZMApplication.instance.getExternalFilesDir(null);
        FileUtils.prepareDir(dir);
    }

    public static CachePaths getInstance() {
        if (instance == null) {
            instance = new CachePaths();
        }
        return instance;
    }

    /**
     * Creates the directory and any missing parents, then appends the separator, so callers build
     * paths by plain concatenation, as in getFilesDirPath() + "voice".
     */
    private String toDirPath(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public String getFilesDirPath() {
        return toDirPath(ZMApplication.instance.getExternalFilesDir(null));
    }

    public File getApiCacheDir() {
        return FileUtils.createDir(getCacheDirPath() + "/api_cache");
    }

    public String getDownloadsDirPath() {
        return toDirPath(ZMApplication.instance.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
    }

    public String getCacheDirPath() {
        return toDirPath(ZMApplication.instance.getExternalCacheDir());
    }

    public File getLogDir() {
        return ZMApplication.instance.getExternalFilesDir("log");
    }

    public String getLogDirPath() {
        return toDirPath(getLogDir());
    }

    /**
     * A null directory gives null. Otherwise only names that start with a dot and end in at least
     * 13 digits are kept: ".apple1234567890123" matches, while "apple1234567890123" does not.
     */
    File[] listTimestampedFiles(File dir) {
        if (dir == null) {
            return null;
        }
        return dir.listFiles((file, s) -> {
            Pattern p = Pattern.compile("^\\..*\\d{13,}$");
            Matcher m = p.matcher(s);
            return m.matches();
        });
    }

    public List<String> listCachedWordNames() {
        File[] picFiles = listTimestampedFiles(MnemonicPicCache.getInstance().getPicDir());
        File[] voiceFiles = listTimestampedFiles(VoiceCache.getInstance().getVoiceDir());
        File[] voiceUkFiles = listTimestampedFiles(VoiceCache.getInstance().getVoiceUkDir());
        File[] mnemonicPicFiles = listTimestampedFiles( MnemonicPicCache.getInstance().getMnemonicPicDir());

        List<String> caches = new ArrayList<>();
        if (picFiles != null) {
            for (File file : picFiles) {
                caches.add(file.getName());
            }
        }
        if (voiceFiles != null) {
            for (File file : voiceFiles) {
                caches.add(file.getName());
            }
        }
        if (voiceUkFiles != null) {
            for (File file : voiceUkFiles) {
                caches.add(file.getName());
            }
        }
        if (mnemonicPicFiles != null) {
            for (File file : mnemonicPicFiles) {
                caches.add(file.getName());
            }
        }
        // Returns null rather than an empty list when none of the four directories holds a
        // matching file.
        if (caches.size() <= 0) {
            return null;
        }
        // Sorting first means the last name in sort order wins for each key below, because put
        // overwrites earlier entries.
        Collections.sort(caches);
        Map<String, String> preWords = new HashMap<>();
        for (int i = 0; i < caches.size(); ++i) {
            String fileName = caches.get(i);
            if (fileName.length() > 13) {
                // The key is the name without its last 13 characters, and the value is the name
                // without its leading dot. For example, ".cat0000000000001" and
                // ".cat0000000000002" share the key ".cat", leaving "cat0000000000002".
                preWords.put(
                        fileName.substring(0, fileName.length() - 13),
                        fileName.substring(1)
                );
            }
        }
        // The result follows HashMap iteration order, so its order is unspecified.
        List<String> ret = new ArrayList<>();
        for (Map.Entry<String, String> entry : preWords.entrySet()) {
            ret.add(entry.getValue());
        }
        return ret;
    }

    public String getScreenshotDirPath() {
        return toDirPath(ZMApplication.instance.getExternalFilesDir("screenshot"));
    }

    public boolean isLargeFile(File file) {
        // Only an existing file larger than 1024 bytes counts; a null or missing file gives false.
        return file != null &&
                file.exists() &&
                file.length() > 1024;
    }
}
