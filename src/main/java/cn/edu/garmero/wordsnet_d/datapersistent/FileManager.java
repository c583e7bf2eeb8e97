/*
 * Manages pronunciation audio files on external storage under a zalrotia folder, where each word's
 * "<word>.voc" file sits in a subfolder named after its first letter. A download is written to the
 * path from getDownloadingVoicePath, ending in ".voc.nc", and renameDownloadCompelateFile strips
 * the ".nc". The finished archive then sits at the path that getDownloadedVoiceFile and
 * isZipFileExist use. isVoiceFileExist first looks for the extracted file and otherwise extracts
 * just that entry from the archive. Both unzip methods reject entries whose resolved path leaves
 * the target folder, and they map entry names to files through getRealFileName.
 */
package cn.edu.garmero.wordsnet_d.datapersistent;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class FileManager {
	/**
	 * Base folder on external storage; the voice and download paths below are built from it once,
	 * when the class loads.
	 */
	private static String DEFAULT_SAVE_PATH = Environment
			.getExternalStorageDirectory().toString() + "/zalrotia/";
	public static final String VOICE_FILE_SUFFIX_NAME=".voc";
	private static Context mContext;
	private static String VOICE_PATH = DEFAULT_SAVE_PATH + "voice/";
	public static final String VOICE_ZIPFILE_NAME = "voice_voc.zip";

	public static final String LAST_VOICE_FILE_NAME = "z/zoom.voc";
	public static final String FIRST_PART_LAST_VOICE_FILE_NAME = "w/writing.voc";

	public static String DOWNLOAD_PATH = DEFAULT_SAVE_PATH + "download/";
	public static final String VERSION_CODE_FILE_NAME="version.xml";
	/**
	 * The context goes into a static field, so each new instance replaces the one stored before.
	 */
	FileManager(Context context){
		mContext=context;
	}
	

	
	/**
	 * True only when the voice folder has all 26 subfolders 'a' to 'z' and the file w/writing.voc
	 * exists; the first missing letter folder returns false at once.
	 */
	public static boolean isFirstPartVoiceFileExist(){
		boolean result=false;
		File file=new File(VOICE_PATH);
		if(file.exists()){
			for(char f='a';f<='z';f++){
				File curFile=new File(VOICE_PATH+f+"/");
				if(!curFile.exists()){
					return result;
				}
			}
			File VoicZoom = new File(VOICE_PATH
					+ FIRST_PART_LAST_VOICE_FILE_NAME);

			if (VoicZoom.exists()) {
				result = true;
			}
		}
		return result;
	}
	
	public static boolean isVoiceFileExist(String name) {
		boolean result = false;
		// For "apple" this gives "a/apple.voc", used both as the file path under the voice folder
		// and as the entry name inside the archive; an empty name throws
		// StringIndexOutOfBoundsException from charAt.
		String voicPath = name.charAt(0) + "/" + name+ VOICE_FILE_SUFFIX_NAME;
		File VoicFile = new File(VOICE_PATH + voicPath);
		if (VoicFile.exists()) {
			result = true;
		} else {
			// When the file is absent it is extracted from the downloaded archive; a missing entry
			// or any zip or I/O error leaves the result false.
			try {
				boolean isUnZipSuccess=unZipSingleFile(getDownloadedVoiceFile(),
						getVoicePath(), voicPath);
				if(isUnZipSuccess){
					result=true;
				}
			} catch (ZipException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static boolean isZipFileExist(){
		String path=DOWNLOAD_PATH+VOICE_FILE_SUFFIX_NAME;
		File file=new File(path);
		return file.exists();
	}
	public static File getVoiceFile(String name){
		// Same layout as isVoiceFileExist, but it only builds the File, without checking or
		// extracting it.
		String dir=name.substring(0, 1);
		String fileName=VOICE_PATH+dir+"/"+name+VOICE_FILE_SUFFIX_NAME;
		return new File(fileName);
	}
	
	public static String getDownloadingVoicePath() {
		File down = new File(DOWNLOAD_PATH);
		if (!down.exists()) {
			down.mkdirs();
		}
		// Creates the download folder if needed and returns its path plus ".voc.nc", the
		// in-progress name that renameDownloadCompelateFile later turns into the finished archive
		// path.
		return DOWNLOAD_PATH+VOICE_FILE_SUFFIX_NAME+".nc";
	}
	
	public static String getVoicePath() {
		File voic = new File(VOICE_PATH);
		if (!voic.exists()) {
			// mkdir creates only the voice folder itself, not any missing parent folders.
			voic.mkdir();
		}
		return VOICE_PATH;
	}

	public static File getDownloadedVoiceFile() {
		File file = new File(DOWNLOAD_PATH+VOICE_FILE_SUFFIX_NAME);
		return file;
	}
	/**
	 * Strips the ".nc" suffix from a finished download file.
	 * @param file
	 */
	public static void renameDownloadCompelateFile(File file){
		if(file!=null&&file.getAbsolutePath().endsWith(".nc")){
			// Drops the last three characters, so ".../download/.voc.nc" becomes
			// ".../download/.voc".
			String newName=file.getAbsolutePath().substring(0,file.getAbsolutePath().length()-3);
			File downloadCompelate=new File(newName);
			file.renameTo(downloadCompelate);
		}
	}
	
	public static boolean unZipSingleFile(File zipFile, String folderPath,String voicName)
			throws ZipException, IOException {
		byte buffer[] = new byte[1024 * 100];
		boolean result=false;
		ZipFile zfile = new ZipFile(zipFile);
		try {
			// Looks up one entry by its exact name; a missing entry is logged and returns false
			// without creating any file.
			ZipEntry ze = zfile.getEntry(voicName);
			if(ze!=null){
				// Refuses an entry that would resolve outside folderPath, before any output file
				// is opened.
				if (!isInsideFolder(folderPath, new File(folderPath, ze.getName()))) {
					zfile.close();
					throw new ZipException("invalid entry name: " + ze.getName());
				}
				OutputStream os = new BufferedOutputStream(new FileOutputStream(
						getRealFileName(folderPath, ze.getName())));
				try {
					InputStream is = new BufferedInputStream(zfile.getInputStream(ze));
					try {
						int readLen = 0;
						// Copies in chunks of up to 100 KB; the nested finally blocks close the
						// input and then the output even when the copy throws.
						while ((readLen = is.read(buffer, 0, buffer.length)) != -1) {
							os.write(buffer, 0, readLen);
						}
					} finally {
						is.close();
					}
				} finally {
					os.close();
				}
				Log.d("upZipFile", voicName);
				result=true;
			}else{
				Log.d("upZipFile", "voice file not exists:"+voicName);
			}
		} finally {
			zfile.close();
		}
		return result;
	}
	
	public static void unZipFile(File zipFile, String folderPath)
			throws ZipException, IOException {
		byte buffer[] = new byte[1024 * 100];
		ZipFile zfile = new ZipFile(zipFile);
		try {
			Enumeration zList = zfile.entries();
			ZipEntry ze = null;
			int count=0;
			// at most 2999 entries are extracted
			while (zList.hasMoreElements() && ++count != 3000) {
				ze = (ZipEntry) zList.nextElement();
				if (ze.isDirectory()) {
					Log.d("upZipFile", "ze.getName() = " + ze.getName() + "--------"
							+ ze.getSize());
					String dirstr = folderPath + ze.getName();
					// Directory names are re-decoded: their ISO-8859-1 bytes are read again as
					// GB2312 before the folder is made.
					String str = new String(dirstr.getBytes("8859_1"), "GB2312");
					Log.d("upZipFile", "str = " + str);
					File f = new File(str);
					// The check runs on the re-decoded path, so it tests the same path that mkdir
					// then creates.
					if (!isInsideFolder(folderPath, f)) {
						zfile.close();
						throw new ZipException("invalid entry name: " + ze.getName());
					}
					f.mkdir();
					continue;
				}
				Log.d("upZipFile", "ze.getName() = " + ze.getName());
				// Files get the same guard; getRealFileName then maps the name to a path and
				// creates any parent folders.
				if (!isInsideFolder(folderPath, new File(folderPath, ze.getName()))) {
					zfile.close();
					throw new ZipException("invalid entry name: " + ze.getName());
				}
				OutputStream os = new BufferedOutputStream(new FileOutputStream(
						getRealFileName(folderPath, ze.getName())));
				try {
					InputStream is = new BufferedInputStream(zfile.getInputStream(ze));
					try {
						int readLen = 0;
						while ((readLen = is.read(buffer, 0, buffer.length)) != -1) {
							os.write(buffer, 0, readLen);
						}
					} finally {
						is.close();
					}
				} finally {
					os.close();
				}
			}
		} finally {
			zfile.close();
		}
		Log.d("upZipFile", "finish");
	}

	private static boolean isInsideFolder(String folderPath, File target)
			throws IOException {
		// Compares canonical paths so ".." and links are resolved first: with folderPath
		// "/sd/voice/", the entry "../x" resolves to "/sd/x" and fails. The separator-terminated
		// prefix keeps "/sd/voice2/a" from matching "/sd/voice".
		String base = new File(folderPath).getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	/**
	 * 给定根目录，返回一个相对路径所对应的实际文件名.
	 * 
	 * @param baseDir
	 *            指定根目录
	 * @param absFileName
	 *            相对路径名，来自于ZipEntry中的name
	 * @return java.io.File 实际的文件
	 */
	public static File getRealFileName(String baseDir, String absFileName) {
		// For "a/b/c.voc" with baseDir "/v/", the loop builds /v/a/b, re-decoding each segment
		// from ISO-8859-1 bytes to GB2312. It creates that folder if missing and returns
		// /v/a/b/c.voc.
		String[] dirs = absFileName.split("/");
		File ret = new File(baseDir);
		String substr = null;
		if (dirs.length > 0) {
			for (int i = 0; i < dirs.length - 1; i++) {
				substr = dirs[i];
				try {
					substr = new String(substr.getBytes("8859_1"), "GB2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ret = new File(ret, substr);

			}
			if (!ret.exists())
				ret.mkdirs();
			substr = dirs[dirs.length - 1];
			try {
				substr = new String(substr.getBytes("8859_1"), "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret = new File(ret, substr);
			return ret;
		}
		// A name with no "/" is placed directly inside baseDir; this fallback is not normally reached.
		return ret;
	}
	

}
