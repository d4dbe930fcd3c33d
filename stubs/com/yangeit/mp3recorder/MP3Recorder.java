package com.yangeit.mp3recorder;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the MP3 recorder library: the microphone and the MP3 encoder are not rebuilt, so
 * start() makes an empty temp file in the recording folder and stop() ends the recording.
 */
public class MP3Recorder {
	private final File mDir;
	private File mTempFile;
	private boolean mRecording;
	private IAudioRecordListener mListener;

	public MP3Recorder(String writablePath, String path) {
		mDir = new File(writablePath, path);
	}

	public void setAudioRecordListener(IAudioRecordListener listener) {
		mListener = listener;
	}

	public boolean isRecording() {
		return mRecording;
	}

	public void start() throws IOException {
		mDir.mkdirs();
		mTempFile = File.createTempFile("record", ".tmp", mDir);
		mRecording = true;
	}

	public void stop() {
		if (!mRecording) {
			return;
		}
		mRecording = false;
		if (mListener != null) {
			mListener.onRecordFinish();
		}
	}

	public String findRecordTempFile() {
		return mTempFile == null ? "" : mTempFile.getAbsolutePath();
	}

	public String findRecordDir() {
		return mDir.getAbsolutePath() + "/";
	}
}
