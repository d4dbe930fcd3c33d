/*
 * Checks through Robolectric that GNative's photo calls start the camera or the image picker for a
 * result and turn the result that comes back into a JSON answer to Lua. Each call gets a JSON
 * argument that may hold storagePath, plus a number under which its answer is read back with
 * luaJson or lua. The camera's output file and the picker's chosen bytes are faked before
 * receiveResult hands the result to the activity, since Robolectric runs neither app.
 */
package com.velverix.plat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lorvator.hmyl.AppTestCase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class PhotoTest extends AppTestCase {

	/** The system's media store: the framework has it scan a camera's file:// output, which stays. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		/**
		 * The remaining operations do nothing: query and getType give null, insert gives null and
		 * delete and update report zero rows.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Rebuilt on each call from the activity's files folder, so the argument, the expected Uri and
	 * the assertions all use the same path, <filesDir>/photo.jpg.
	 */
	private String storagePath() {
		return new File(activity.getFilesDir(), "photo.jpg").getPath();
	}

	@Test
	public void cameraPhotoReachesLua() throws Exception {
		// Registered before openCamera, so media-store calls made during this test reach
		// MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		GNative.openCamera("{\"storagePath\":\"" + storagePath() + "\"}", 51);
		// Takes the activity GNative started for a result; the same intent is later passed to
		// receiveResult so the result goes back under its request code.
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(Uri.fromFile(new File(storagePath())), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// Stands in for the camera by writing three bytes where EXTRA_OUTPUT points before the
		// result arrives.
		FileOutputStream photo = new FileOutputStream(storagePath());
		photo.write(new byte[]{1, 2, 3});
		photo.close();
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		JSONObject answer = luaJson(51);
		assertEquals(PlatModel.Result_Success, answer.getInt("result"));
		// The answer's path is storagePath itself.
		assertEquals(storagePath(), answer.getString("path"));
	}

	@Test
	public void pickedImageIsCopiedToStoragePath() throws Exception {
		GNative.pickImg("{\"storagePath\":\"" + storagePath() + "\"}", 52);
		IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals("image/*", picker.intent.getType());

		// Any content Uri works here; the shadow resolver serves it only because of the next line.
		Uri chosen = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity.getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(new byte[]{9, 8, 7}));
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(chosen));
		assertEquals(PlatModel.Result_Success, luaJson(52).getInt("result"));
		// Three bytes in, three bytes at storagePath: the picked image was copied in full.
		assertEquals(3, Files.readAllBytes(new File(storagePath()).toPath()).length);
	}

	@Test
	public void cancelAnswersOnceAndOtherResultsAreIgnored() throws Exception {
		GNative.pickImg("{\"storagePath\":\"" + storagePath() + "\"}", 53);
		IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		// 4321 is not the picker's request code, so this result must leave Lua without an answer
		// for 53.
		sdk_photo.onActivityResult(4321, Activity.RESULT_OK, null);
		assertNull(lua(53));
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		assertEquals(PlatModel.Result_Cancel, luaJson(53).getInt("result"));

		// With no storagePath in "{}", openCamera answers Result_Fail at once, before any activity
		// result.
		GNative.openCamera("{}", 54);
		assertEquals(PlatModel.Result_Fail, luaJson(54).getInt("result"));
	}
}
