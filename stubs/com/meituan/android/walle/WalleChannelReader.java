package com.meituan.android.walle;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for Walle's channel reader: finds the channel block (ID 0x71777777) in the APK
 * Signing Block that stands just before the ZIP central directory of the installed APK.
 */
public class WalleChannelReader {
	private static final int CHANNEL_BLOCK_ID = 0x71777777;
	private static final int EOCD_SIGNATURE = 0x06054b50;
	private static final int EOCD_SIZE = 22;
	private static final String SIGNING_BLOCK_MAGIC = "APK Sig Block 42";

	/**
	 * @return the channel info, or null when there is no APK, no signing block or no channel block
	 */
	public static ChannelInfo getChannelInfo(Context context) {
		String apk = context.getApplicationInfo().sourceDir;
		if (apk == null) {
			return null;
		}
		try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
			String json = readChannelBlock(file);
			if (json == null) {
				return null;
			}
			JSONObject obj = new JSONObject(json);
			String channel = obj.optString("channel", null);
			obj.remove("channel");
			Map<String, String> extra = new HashMap<String, String>();
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				extra.put(key, obj.optString(key));
			}
			return new ChannelInfo(channel, extra);
		} catch (IOException | JSONException e) {
			return null;
		}
	}

	private static String readChannelBlock(RandomAccessFile file) throws IOException {
		long cdOffset = findCentralDirectoryOffset(file);
		if (cdOffset < 32) {
			return null;
		}
		// The block ends with its size (8 bytes) and the 16-byte magic.
		ByteBuffer footer = read(file, cdOffset - 24, 24);
		long blockSize = footer.getLong();
		byte[] magic = new byte[16];
		footer.get(magic);
		if (!SIGNING_BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))
				|| blockSize < 24 || blockSize > cdOffset - 8) {
			return null;
		}
		// ID-value pairs lie between the leading size field and the footer.
		ByteBuffer pairs = read(file, cdOffset - blockSize, (int) blockSize - 24);
		while (pairs.remaining() >= 12) {
			long length = pairs.getLong();
			if (length < 4 || length > pairs.remaining()) {
				return null;
			}
			int id = pairs.getInt();
			byte[] value = new byte[(int) length - 4];
			pairs.get(value);
			if (id == CHANNEL_BLOCK_ID) {
				return new String(value, StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private static long findCentralDirectoryOffset(RandomAccessFile file) throws IOException {
		// The end-of-central-directory record sits at the end, behind a comment of up to 64 KiB.
		int tail = (int) Math.min(file.length(), EOCD_SIZE + 0xffff);
		ByteBuffer end = read(file, file.length() - tail, tail);
		for (int pos = tail - EOCD_SIZE; pos >= 0; pos--) {
			if (end.getInt(pos) == EOCD_SIGNATURE) {
				return end.getInt(pos + 16) & 0xffffffffL;
			}
		}
		return -1;
	}

	private static ByteBuffer read(RandomAccessFile file, long pos, int size) throws IOException {
		byte[] bytes = new byte[size];
		file.seek(pos);
		file.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}
}
