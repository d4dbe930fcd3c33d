package com.velverix.plat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import com.lorvator.hmyl.AppTestCase;
import com.velverix.plat.utils.Utils;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

public class RecordTest extends AppTestCase {

	@Before
	public void newRecorder() {
		// Clears GNative's static recorder before each test, so none is left over from an earlier
		// test.
		ReflectionHelpers.setStaticField(GNative.class, "mRecorder", null);
	}

	/** Waits for the recording thread's answer to Lua. */
	private String finished() throws InterruptedException {
		// Up to 250 tries 20 ms apart, about five seconds, before failing.
		for (int i = 0; i < 250; i++) {
			String path = lua("onAudioRecordFinishCallback");
			if (path != null) {
				return path;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("Lua heard no end of the recording");
	}

	private File onlyFileIn(File dir) {
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		return files[0];
	}

	@Test
	public void recordingReachesLuaNamedByItsMd5() throws Exception {
		File dir = new File(activity.getFilesDir(), "voice");
		GNative.startRecordAudio("{\"storagePath\":\"voice\"}", -1);
		// Gives the temp file a 1500 ms duration through Robolectric's retriever shadow, so the
		// recording does not count as empty; it must happen before stop.
		ShadowMediaMetadataRetriever.addMetadata(onlyFileIn(dir).getPath(),
				MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
		// The MD5 is taken before stop, while the temp file still holds the recording under its
		// own name.
		String md5 = Utils.getFileMD5(onlyFileIn(dir));
		GNative.stopRecordAudio();
		String path = finished();
		assertEquals(dir.getPath() + "/" + md5 + ".mp3", path);
		assertTrue(new File(path).isFile());
	}

	@Test
	public void emptyRecordingIsDeletedAndSecondStartIgnored() throws Exception {
		File dir = new File(activity.getFilesDir(), "voice");
		GNative.startRecordAudio("{\"storagePath\":\"voice\"}", -1);
		File temp = onlyFileIn(dir);
		GNative.startRecordAudio("{\"storagePath\":\"voice\"}", -1);
		assertEquals(temp, onlyFileIn(dir));
		GNative.stopRecordAudio();
		assertEquals("", finished());
		assertFalse(temp.exists());
		// The bridge holds one call: the ignored second start sent nothing to Lua.
		assertEquals(1, Cocos2dxLuaJavaBridge.received.size());
	}
}
