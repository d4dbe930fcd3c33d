/*
 * Checks the order in which GNative finds the app's channel: the channel of the APK's
 * signing-block pair with ID 0x71777777, then the DEFAULT_CHANNEL metadata, then "android-musk".
 * findExtInfo gives the pair's other keys as JSON, or "{}". installApk builds a one-entry ZIP,
 * splices a signing block in front of its central directory and points sourceDir at the result,
 * which is the file the channel reader opens.
 */
package com.velverix.plat.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.lorvator.hmyl.AppTestCase;
import com.velverix.plat.GNative;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ChannelTest extends AppTestCase {

	/** Installs as the app's APK a ZIP whose signing block holds one ID-value pair. */
	private void installApk(int id, String value) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("classes.dex"));
		out.write(1);
		out.closeEntry();
		out.close();
		byte[] bytes = zip.toByteArray();
		// The ZIP has no comment, so its 22-byte end record is the file's tail; offset 16 in it
		// holds where the central directory starts.
		int eocd = bytes.length - 22;
		int cd = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(eocd + 16);

		byte[] data = value.getBytes(StandardCharsets.UTF_8);
		// The leading size counts everything after itself: 8-byte pair length, 4-byte ID, the
		// value, then the 8-byte trailing size and 16-byte magic. For the 27-byte value in the
		// first test that is 63, in a 71-byte block.
		long size = 12 + data.length + 24;
		ByteBuffer block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
		// Layout: size, pair length (ID plus value), ID, value, size again, magic; the reader
		// finds the magic right before the central directory.
		block.putLong(size).putLong(4 + data.length).putInt(id).put(data).putLong(size)
				.put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
		ByteBuffer apk = ByteBuffer.allocate(bytes.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
		apk.put(bytes, 0, cd).put(block.array()).put(bytes, cd, bytes.length - cd);
		// The central directory moved by the block's length, so the end record's offset field is
		// rewritten to match.
		apk.putInt(eocd + block.capacity() + 16, cd + block.capacity());
		writeApk(apk.array());
	}

	private void writeApk(byte[] bytes) throws Exception {
		File file = new File(activity.getFilesDir(), "base.apk");
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		activity.getApplicationInfo().sourceDir = file.getPath();
	}

	private void assertChannel(String channel, String extInfo) {
		assertEquals(channel, GNative.findChannel());
		assertEquals(channel, GNative.getChannel());
		assertEquals(extInfo, GNative.findExtInfo());
	}

	@Test
	public void channelComesFromTheApkThenMetaDataThenDefault() throws Exception {
		// With no signing block and no metadata, the default channel and an empty object come
		// back.
		assertChannel("android-musk", "{}");
		Bundle metaData = new Bundle();
		metaData.putString("DEFAULT_CHANNEL", "meta");
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData = metaData;
		assertChannel("meta", "{}");
		installApk(0x71777777, "{\"channel\":\"c1\",\"from\":\"x\"}");
		// The channel key is left out of the extra info.
		assertChannel("c1", "{\"from\":\"x\"}");
	}

	@Test
	public void apkWithoutChannelBlockGivesTheDefault() throws Exception {
		// A file with no ZIP end record yields no channel info, and the lookup falls back without
		// failing.
		writeApk("not a zip".getBytes(StandardCharsets.US_ASCII));
		assertChannel("android-musk", "{}");
		// A well-formed block under another ID is skipped, so the default still wins.
		installApk(0x7109871a, "{\"channel\":\"c1\"}");
		assertChannel("android-musk", "{}");
	}
}
