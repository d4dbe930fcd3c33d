package com.yangeit.mp3recorder;

/**
 * Stand-in for the MP3 recorder library's listener, which hears the recording's volume, progress
 * and end.
 */
public interface IAudioRecordListener {
	void onRecordVolumeCallback(int percent);

	void onRecordProcess(int code, String msg);

	void onRecordFinish();
}
