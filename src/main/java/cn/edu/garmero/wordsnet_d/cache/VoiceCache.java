/*
 * Locates and maintains the cached pronunciation files: the "voice" and "voice_uk" directories,
 * the "voc_colloc" directory, and per-word .voc paths. checkVoiceUpdate inspects an existing
 * timestamped voice file. It either clears the voice caches at once or asks the server for the
 * voice version through checkVoiceVersion, which clears them when the server's version is higher.
 * Directory getters create their directory on demand under CachePaths' files directory, and
 * getVocPath also creates the subdirectories a word's file needs.
 */
package cn.edu.garmero.wordsnet_d.cache;

import androidx.annotation.NonNull;

import cn.edu.garmero.wordsnet_d.app.AppContainer;
import cn.edu.garmero.wordsnet_d.bean.word.WordBean;
import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.util.FileUtils;
import cn.edu.garmero.wordsnet_d.util.RxHelpers.CrashReportingObserver;

import io.rx_cache2.DynamicKey;

import java.io.File;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceCache {


    private static VoiceCache instance;

    private VoiceCache() {
    }

    private void checkVoiceVersion(long curVoiceVersion) {
        // Resource info of type 1 is fetched through the cache under DynamicKey(1), on the IO
        // scheduler.
        AppContainer.getInstance().cache
                .resourceInfo(AppContainer.getInstance().api.getResourceInfo(1), new DynamicKey(1))
                .subscribeOn(Schedulers.io())
                .subscribe(new CrashReportingObserver<String>() {
                    @Override
                    public void onResult(@NonNull String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getBoolean("success")) {
                                long newVoiceVersion = Long.parseLong(jsonObject.getString("voice_version"));
                                // The caches are cleared only when the server's version is
                                // strictly greater: local 100 against server 101 clears them,
                                // while equal values do nothing.
                                if (curVoiceVersion < newVoiceVersion) {
                                    checkVoiceCacheReady()
                                            .subscribe();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    private String getVoiceDirPath() {
        String voiceDirPath;
        // The stored pronunciation setting picks "voice" when US pronunciation is set and
        // "voice_uk" otherwise; the returned path ends with "/".
        if (UserPreferences.isUsPronounce()) {
            voiceDirPath = CachePaths.getInstance().getFilesDirPath() + "voice";
        } else {
            voiceDirPath = CachePaths.getInstance().getFilesDirPath() + "voice_uk";
        }
        ensureDir(voiceDirPath);
        return voiceDirPath + "/";
    }

    public static VoiceCache getInstance() {
        if (instance == null) {
            instance = new VoiceCache();
        }
        return instance;
    }

    private File[] listVoiceFiles(String word) {
        // The directory is chosen from the argument itself: arguments containing "us" search
        // "voice", and all others search "voice_uk". Returns null when nothing matches.
        File[] files = (word.contains("us") ? getVoiceDir() : getVoiceUkDir()).listFiles((file, s) -> s.startsWith(word));
        if (files == null || files.length <= 0) {
            return null;
        }
        return files;
    }

    public void checkVoiceUpdate() {
        File[] voiceNames = CachePaths.getInstance().listTimestampedFiles(VoiceCache.getInstance().getVoiceDir());
        File[] voiceUkNames = CachePaths.getInstance().listTimestampedFiles(VoiceCache.getInstance().getVoiceUkDir());
        File oldVoiceFile = null;
        // The "voice" directory is preferred, and "voice_uk" is used only when "voice" has no
        // timestamped file; with neither, nothing is checked.
        if (voiceNames != null && voiceNames.length > 0) {
            oldVoiceFile = voiceNames[0];
        } else if (voiceUkNames != null && voiceUkNames.length > 0) {
            oldVoiceFile = voiceUkNames[0];
        }
        if (oldVoiceFile == null) {
            return;
        }
        String oldVoiceFileName = oldVoiceFile.getName();
        int index = oldVoiceFileName.lastIndexOf("_");
        // A name with no "_", or one ending in "_", has nothing to parse, so the check stops here.
        if (index < 0 || index + 1 >= oldVoiceFileName.length()) {
            return;
        }
        String timeStr = oldVoiceFileName.substring(oldVoiceFileName.lastIndexOf("_") + 1);
        long timestamp = 0;
        try {
            timestamp = Long.parseLong(timeStr);
            // A timestamp below this fixed threshold clears the voice caches without asking the
            // server. If parsing fails, the exception is printed and timestamp stays 0, so the
            // server version is compared against 0.
            if (timestamp < 1584007215000L) {
                checkVoiceCacheReady()
                        .subscribe();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkVoiceVersion(timestamp);
    }

    public Observable<Boolean> checkVoiceCacheReady() {
        // Each of the three directories is passed to FileUtils.deleteDir on the IO scheduler, and
        // the zip emits true only when all three results are true. The callers in this class
        // subscribe without using the result.
        return Observable.zip(
                Observable.just(getVoiceUkDir())
                        .subscribeOn(Schedulers.io())
                        .map(FileUtils::deleteDir),
                Observable.just(getVoiceDir())
                        .subscribeOn(Schedulers.io())
                        .map(FileUtils::deleteDir),
                Observable.just(getVocCollocDir())
                        .subscribeOn(Schedulers.io())
                        .map(FileUtils::deleteDir),
                (ukDeleted, voiceDeleted, collocDeleted) -> ukDeleted && voiceDeleted && collocDeleted
        );
    }

    public File getVocFile(String vocFileName) {
        File vocDir = getVocCollocDir();
        // Collocation voice files sit directly in voc_colloc as "<name>.voc".
        return new File(vocDir.getAbsolutePath() + File.separator + getVocFileName(vocFileName));
    }

    public String getVocFileName(String word) {
        return word + ".voc";
    }

    public File getVocCollocDir() {
        String dirPath = CachePaths.getInstance().getFilesDirPath() + "voc_colloc";
        File dir = new File(dirPath);
        // Uses mkdirs, unlike the voice directory getters' mkdir, so missing parents are created
        // too.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public File getVocFileForWord(WordBean word) {
        return new File(getVocPath(word));
    }

    public String getVocPath(WordBean word) {
        // The directory is resolved on every call, so a change to the pronunciation setting
        // applies to the next lookup.
        final String VOICE_PATH = getVoiceDirPath();

        String resultPath = VOICE_PATH;
        // Lemma type 2 files are bucketed by the last two digits of the word id, so id 12345 gives
        // wordgroup/45/12345.voc. Each level gets its own ensureDir because mkdir makes only one
        // level.
        if (word.getLemmaType() == 2) {
            String wordid = word.getWordId() + "";
            String dirName = wordid.substring(wordid.length() - 2);
            ensureDir(resultPath + "wordgroup");
            ensureDir(resultPath + "wordgroup/" + dirName);
            resultPath += ("wordgroup/" + dirName + "/" + word.getWordId() + ".voc");
        } else {
            // Other words go under the lowercased first letter of the lemma, so "Apple" gives
            // a/Apple.voc.
            String dirName = word.getLemma().substring(0, 1).toLowerCase(Locale.getDefault());
            ensureDir(resultPath + dirName);
            resultPath += (dirName + "/" + word.getLemma() + ".voc");
        }
        return resultPath;
    }

    /**
     * The voice file path of the word in the directory of the chosen pronunciation: the same as
     * getVocPath.
     */
    public String getDefaultVocFilePath(WordBean word) {
        return getVocPath(word);
    }

    public File getVoiceUkDir() {
        String dirPath = CachePaths.getInstance().getFilesDirPath() + "voice_uk";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    public File getVoiceDir() {
        String dirPath = CachePaths.getInstance().getFilesDirPath() + "voice";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    public boolean hasAnyVoiceCache() {
        return FileUtils.hasFiles(getVoiceUkDir()) ||
                FileUtils.hasFiles(getVoiceDir()) ||
                FileUtils.hasFiles(getVocCollocDir());
    }

    public boolean hasVocFile(String word) {
        File vocFile = VoiceCache.getInstance().getVocFile(word);
        // Requires a non-empty file, whereas hasVocForWord requires more than 1024 bytes via
        // CachePaths.isLargeFile.
        return vocFile != null &&
                vocFile.exists() &&
                vocFile.length() > 0;
    }

    public boolean hasVoiceFiles(String word) {
        File[] files = listVoiceFiles(word);
        return files != null &&
                files.length > 0;
    }

    public boolean isDone(String wordName) {
        // The same marker check as MnemonicPicCache.isDone: a "<word>.done" file in the downloads
        // directory.
        File doneFile = new File(
                CachePaths.getInstance().getDownloadsDirPath() + wordName + ".done"
        );
        return doneFile.exists();
    }

    public boolean hasVocForWord(WordBean word) {
        return CachePaths.getInstance().isLargeFile(
                getVocFileForWord(word)
        );
    }
}
