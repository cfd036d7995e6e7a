/*
 * Checks, under Robolectric, a location's wallpaper screen and the crop screen it starts. Each
 * select button sends an ACTION_GET_CONTENT picker. The picked URI is passed on to
 * SmartfyWallpaperCropActivity together with a target path in the "file" extra, with one path for
 * the normal wallpaper and one for the quiet one. The crop screen writes a PNG to that path and
 * returns the path. Saving the wallpaper screen then stores the path on the location. Saving with
 * a wallpaper change chosen but no picture picked shows a toast and keeps the screen open.
 */
package com.rendavel.apps.smartfy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Spinner;

import com.rendavel.apps.smartfy.Fixtures;
import com.rendavel.apps.smartfy.R;
import com.rendavel.apps.smartfy.SmartfyLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SmartfyLocationWallpapersActivityTest {

	/** Picks a picture through the system's picker and returns the crop screen's intent. */
	private static IntentForResult pick(SmartfyLocationWallpapersActivity activity, int button, Uri picture) {
		activity.findViewById(button).performClick();
		IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		// The picked picture comes back as the result's data URI, and the screen must forward it
		// unchanged as the crop intent's data.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picture));
		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SmartfyWallpaperCropActivity.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(picture, crop.intent.getData());
		return crop;
	}

	@Test
	public void chooseWithoutAPictureIsRefused() {
		SmartfyLocation gym = Fixtures.location("Gym");
		SmartfyLocationWallpapersActivity activity = Fixtures.open(SmartfyLocationWallpapersActivity.class, gym.getID());

		((Spinner) activity.findViewById(R.id.wallpaperSpinner)).setSelection(1);
		// Spinner position 1 asks for a wallpaper change, so with no picture picked the save must
		// be refused and the screen must stay open.
		shadowOf(activity).clickMenuItem(R.id.action_save);

		// The toast text is matched exactly, so rewording the message breaks this test.
		assertEquals("You want to change wallpaper, but have not selected one.", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aPickedPictureIsCroppedRotatedSavedAsPngAndStored() throws Exception {
		SmartfyLocation gym = Fixtures.location("Gym");
		// The shadowed resolver is given a stream for this URI below, so opening the URI returns
		// the encoded image.
		Uri picture = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 80 by 60 RGB image, encoded as PNG with desktop ImageIO, gives the crop view
		// real bytes to decode.
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(Fixtures.context().getContentResolver()).registerInputStream(picture,
				new ByteArrayInputStream(png.toByteArray()));
		SmartfyLocationWallpapersActivity activity = Fixtures.open(SmartfyLocationWallpapersActivity.class, gym.getID());
		// The expected targets are files/wallpapers/<id>.png for the normal wallpaper and
		// files/wallpapers/<id>.quiet.png for the quiet one, so each location has one file of each
		// kind.
		String folder = activity.getFilesDir() + "/wallpapers/";
		((Spinner) activity.findViewById(R.id.wallpaperSpinner)).setSelection(1);

		String quietFile = pick(activity, R.id.quietWallpaperSelectButton, picture).intent.getStringExtra("file");
		assertEquals(folder + gym.getID() + ".quiet.png", quietFile);
		IntentForResult crop = pick(activity, R.id.wallpaperSelectButton, picture);
		String file = crop.intent.getStringExtra("file");
		assertEquals(folder + gym.getID() + ".png", file);

		// Built from the exact intent the wallpaper screen sent, so the picture URI and file path
		// reach the crop screen as they do in the real flow.
		SmartfyWallpaperCropActivity cropper = Robolectric.buildActivity(SmartfyWallpaperCropActivity.class, crop.intent)
				.setup().visible().get();
		// A non-null cropped image shows that the picture from the registered stream was loaded.
		assertNotNull(cropper.cropImageView.getCroppedImage());
		cropper.findViewById(R.id.rotateButton).performClick();
		// Rotation is read from the crop view's saved-state bundle, where one click of the rotate
		// button gives 90 degrees.
		assertEquals(90, ((Bundle) cropper.cropImageView.onSaveInstanceState()).getInt("DEGREES_ROTATED"));
		// Saving crops on an AsyncTask. Running its work inline and then idling the main looper
		// sets the result before the checks below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(cropper).clickMenuItem(R.id.action_save);
		shadowOf(Looper.getMainLooper()).idle();

		// The crop screen must return RESULT_OK with the same file path it was given.
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		assertEquals(file, shadowOf(cropper).getResultIntent().getStringExtra("file"));
		byte[] head = new byte[4];
		try (InputStream in = new FileInputStream(new File(file))) {
			assertEquals(4, in.read(head));
		}
		// A PNG file starts with byte 0x89 followed by the letters PNG. ISO-8859-1 maps each byte
		// to one char, so this comparison is exact.
		assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
		// The file must also decode as a bitmap, not just start with the signature.
		assertNotNull(BitmapFactory.decodeFile(file));

		// Passing the crop result back as the result of the crop request lets the wallpaper screen
		// take the path. Saving then stores it and closes the screen.
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		shadowOf(activity).clickMenuItem(R.id.action_save);
		assertEquals(file, new SmartfyLocation(activity, gym.getID()).getWallpaper());
		assertTrue(activity.isFinishing());
	}
}
