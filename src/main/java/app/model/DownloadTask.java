package app.model;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One resource pack to download and unzip. It travels to the DownloadService as an Intent extra
 * ("download_package"), so it is Parcelable; the UI handler stays on the sending side.
 * The archive is saved as saveDir + fileName and unzipped into unzipDir.
 */
public class DownloadTask implements Parcelable {

    private final String md5;
    private final String name;
    private final String description;
    private final long size;
    private final String url;
    private final String fileName;
    private final String saveDir;
    private final String unzipDir;
    private transient Handler handler;

    public DownloadTask(String md5, String name, String description, long size, String url,
                        String fileName, String saveDir, String unzipDir, Handler handler) {
        this.md5 = md5;
        this.name = name;
        this.description = description;
        this.size = size;
        this.url = url;
        this.fileName = fileName;
        this.saveDir = saveDir;
        this.unzipDir = unzipDir;
        this.handler = handler;
    }

    protected DownloadTask(Parcel in) {
        md5 = in.readString();
        name = in.readString();
        description = in.readString();
        size = in.readLong();
        url = in.readString();
        fileName = in.readString();
        saveDir = in.readString();
        unzipDir = in.readString();
    }

    public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {
        @Override
        public DownloadTask createFromParcel(Parcel in) {
            return new DownloadTask(in);
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(md5);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeLong(size);
        dest.writeString(url);
        dest.writeString(fileName);
        dest.writeString(saveDir);
        dest.writeString(unzipDir);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    /** The pack's display name, as shown in the download list. */
    public String getTitle() {
        return name;
    }

    /** The pack's description, shown under its name. */
    public String getSubtitle() {
        return description;
    }

    /** Archive size in bytes. */
    public long getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    /** The archive's file name, "." + pack name, e.g. ".voc_base_us". */
    public String getFileName() {
        return fileName;
    }

    /** The pack's id, the same value as its file name. */
    public String getId() {
        return fileName;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public String getUnzipDir() {
        return unzipDir;
    }

    /** Where the downloaded archive is written: saveDir + fileName. */
    public String getLocalPath() {
        return saveDir + fileName;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
