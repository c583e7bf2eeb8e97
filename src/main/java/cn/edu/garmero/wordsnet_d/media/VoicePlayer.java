/*
 * Plays a word's stored voice file through one MediaPlayer owned by a lazily created singleton.
 * play looks the file up through FileManager and reports whether it exists.
 */
package cn.edu.garmero.wordsnet_d.media;

import android.media.MediaPlayer;
import android.util.Log;

import cn.edu.garmero.wordsnet_d.datapersistent.FileManager;

import java.io.File;
import java.io.IOException;

public class VoicePlayer {
	
	private static VoicePlayer mInstance;
	private MediaPlayer mMediaPlayer;
	
	private VoicePlayer() {
		mMediaPlayer = new MediaPlayer();
	}
	
	public static VoicePlayer getInstance() {
		if(mInstance==null)
			mInstance = new VoicePlayer();
		return mInstance;
	}
	
	/**
	 * 
	 * @param lemma
	 * @return true if voice file exist, false otherwise
	 */
	public boolean play(String lemma) {
		if(FileManager.isVoiceFileExist(lemma)) {
			File voice = FileManager.getVoiceFile(lemma);
			playVoice(voice);
			// True only means the file was found, because playVoice prints and swallows its own
			// errors.
			return true;
		} else {
			Log.e("VoicePlayer", "voice file not found:"+lemma);
			return false;
		}
	}
	
	public void playVoice(File voice) {
		try {
			// reset puts the reused player back to idle, which setDataSource needs after any
			// earlier playback. prepare then loads synchronously before start.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(voice.getAbsolutePath());
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
