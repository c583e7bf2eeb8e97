/*
 * Manages the on-disk picture caches under the app's external files directory. These are the "pic"
 * and "mnemonic_pic" directories, the per-word bucket subdirectories, lookups by file-name prefix,
 * and bulk deletion. A word's picture lives in mnemonic_pic/<bucket>/, where the bucket comes from
 * toBucketName, so getPicFile and getWordDir depend on that one rule. The directory getters create
 * their directory when it is missing.
 */
package cn.edu.garmero.wordsnet_d.cache;

import cn.edu.garmero.wordsnet_d.util.FileUtils;

import java.io.File;
import java.util.List;

import io.reactivex.Observable;

public class MnemonicPicCache {

    private static MnemonicPicCache instance;

    private MnemonicPicCache() {
    }

    public static MnemonicPicCache getInstance() {
        if (instance == null) {
            instance = new MnemonicPicCache();
        }
        return instance;
    }

    private File[] listPicFilesWithPrefix(String prefix) {
        File dir = getMnemonicPicDir();
        // Returns null, not an empty array, when nothing matches or the directory cannot be
        // listed, so callers test for null.
        File[] files = dir.listFiles((file, s) -> s.startsWith(prefix));
        if (files == null || files.length <= 0) {
            return null;
        }
        return files;
    }

    private File getWordDir(String word) {
        File picDir = getMnemonicPicDir();
        // For example, the word "apple" is stored under mnemonic_pic/le.
        File wordDir = new File(picDir.getAbsolutePath() + File.separator + toBucketName(word));
        if (!wordDir.exists()) {
            wordDir.mkdirs();
        }
        return wordDir;
    }

    private File[] listPicFilesInPicDir(String prefix) {
        File[] files = new File(getPicDirPath()).listFiles((file, s) -> s.startsWith(prefix));
        if (files == null || files.length <= 0) {
            return null;
        }
        return files;
    }

    public Observable<Boolean> checkCacheComplete() {

        // Each directory is passed to FileUtils.deleteDir, and the zip emits true only when both
        // results are true; nothing runs until the Observable is subscribed.
        Observable<Boolean> picCheck = Observable.just(getPicDir())
                .map(FileUtils::deleteDir);
        Observable<Boolean> mnemonicPicCheck = Observable.just(getMnemonicPicDir())
                .map(FileUtils::deleteDir);
        return picCheck.zipWith(mnemonicPicCheck,
                (picDeleted, mnemonicPicDeleted) -> picDeleted && mnemonicPicDeleted);
    }

    public File getMnemonicPicDir() {
        String picDirPath = CachePaths.getInstance().getFilesDirPath() + "mnemonic_pic";
        File picDir = new File(picDirPath);
        if (!picDir.exists()) {
            // mkdir creates one level only; the parent already exists because getFilesDirPath
            // created it.
            picDir.mkdir();
        }
        return picDir;
    }

    /**
     * The directory that holds the mnemonic pictures: the same as getMnemonicPicDir.
     */
    public File getBaseMnemonicPicDir() {
        return getMnemonicPicDir();
    }

    public File getPicDir() {
        String picDirPath = CachePaths.getInstance().getFilesDirPath() + "pic";
        File picDir = new File(picDirPath);
        if (!picDir.exists()) {
            picDir.mkdir();
        }
        return picDir;
    }

    public String getPicDirPath() {
        return getPicDir().getAbsolutePath() + File.separator;
    }

    public File getPicFile(String word) {
        File wordDir = getWordDir(word);
        // Any file named as the word plus a dot in the bucket counts, and listFiles order is
        // unspecified, so with several matches any one may be returned. With no match, a path with
        // the ".gpj" extension is returned without creating the file.
        File[] files = wordDir.listFiles((file, s) -> s.startsWith(word + "."));
        if (files != null && files.length > 0) {
            return files[0];
        }
        return new File(wordDir.getAbsolutePath() + File.separator + word + ".gpj");
    }

    public String toBucketName(String word) {
        // Keeps the last two characters and pads a single character with "0": "apple" gives "le",
        // "ab" stays "ab", and "a" gives "0a". An empty word stays empty.
        if (word.length() > 2) {
            word = word.substring(word.length() - 2);
        }
        if (word.length() == 1) {
            word = "0" + word;
        }
        return word;
    }

    public boolean hasAnyPic() {
        return FileUtils.hasFiles(getPicDir()) ||
                FileUtils.hasFiles(getMnemonicPicDir());
    }

    public boolean hasMnemonicPics() {
        // Looks in mnemonic_pic for names starting with ".mnemonic_pic".
        return hasPicsFor(".mnemonic_pic");
    }

    public boolean hasPicsFor(String tag) {
        File[] picFiles = listPicFilesWithPrefix(tag);
        if (picFiles != null &&
                picFiles.length > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasPicsInPicDir(String tag) {
        File[] files = listPicFilesInPicDir(tag);
        return files != null &&
                files.length > 0;
    }

    public boolean isDone(String wordName) {
        // A word counts as done when a "<word>.done" marker file exists in the downloads
        // directory.
        File doneFile = new File(
                CachePaths.getInstance().getDownloadsDirPath() + wordName + ".done"
        );
        return doneFile.exists();
    }

    public void collectWordNames(List<String> wordNames) {
        // The list is cleared first, so afterwards it holds only the names found in this scan.
        wordNames.clear();
        File rootDir = MnemonicPicCache.getInstance().getMnemonicPicDir();
        File[] subDirs = rootDir.listFiles();
        for (File subDir : subDirs) {
            String[] picNames = subDir.list();
            if (picNames != null) {
                for (String name : picNames) {
                    // The word is the text before the first dot, so "apple.jpg" gives "apple". A
                    // name made only of dots splits into an empty array and is skipped.
                    String[] segments = name.split("\\.");
                    if (segments.length > 0) {
                        wordNames.add(segments[0]);
                    }
                }
            }
        }
    }
}
