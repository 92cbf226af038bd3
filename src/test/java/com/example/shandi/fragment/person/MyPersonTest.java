/*
 * One test drives the profile screen. It loads the nickname, intro and head image from the stub
 * server and saves the nickname when focus leaves the field. It picks a picture through the
 * get-content and crop intents and uploads it. It saves the intro when back is pressed. The head
 * image is a real JPEG served from the stub server's file map, and the cropped file is compared
 * byte for byte with what the server stored.
 */
package com.example.shandi.fragment.person;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.shandi.AppRunner;
import com.example.shandi.Members;
import com.example.shandi.R;
import com.example.shandi.Screens;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class MyPersonTest {

	/** Profile loads; nickname saved on leaving the field, intro on back; head picked, cropped, uploaded. */
	@Test
	public void editsProfileAndUploadsHead() throws Exception {
		StubServer.Member me = Members.loggedIn("13800000025", 0);
		me.name = "小张";
		me.intro = "周末送货";
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A blank 200 by 100 JPEG whose 2:1 shape is checked once it is shown.
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		StubServer.state().files.put("/upload/old.jpg", jpeg.toByteArray());
		me.head = "http://api.example/upload/old.jpg";
		new File("/sdcard").mkdirs(); // the device's storage, which the screen names literally
		MyPerson activity = Robolectric.buildActivity(MyPerson.class).setup().get();
		EditText nick = (EditText) activity.findViewById(R.id.nike);
		EditText intro = (EditText) activity.findViewById(R.id.mypersonjiesho);
		Screens.waitFor(() -> nick.getText().toString().equals("小张"));
		assertEquals("周末送货", intro.getText().toString());
		ImageView head = (ImageView) activity.findViewById(R.id.ivLoginHead);
		Screens.waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) head.getDrawable()).getBitmap();
		// A width twice the height shows the served picture was decoded, not some other drawable.
		assertEquals(2, shown.getWidth() / shown.getHeight());

		nick.requestFocus();
		nick.setText("小王");
		// Moving focus out of the nickname field is what triggers its save.
		intro.requestFocus();
		Screens.waitFor(() -> "修改昵称成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("小王", me.name);

		head.performClick();
		// The head click opens a popup window, found through the shadow application's latest
		// popup.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.btn_pick_photo).performClick();
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// Returning a content Uri from the picker makes the screen start a crop request on that
		// same Uri.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals("content://media/external/images/media/7", crop.intent.getData().toString());
		// the crop app writes the square picture where it was asked to and returns it
		File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB), "jpg", out);
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
		Screens.waitFor(() -> ShadowToast.showedToast("头像上传成功！"));
		// The head now shows the 320-wide bitmap returned in the result's data extra.
		assertEquals(320, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
		String path = me.head.substring(me.head.indexOf("/upload/"));
		// The uploaded bytes equal the output file's bytes, so the file was sent as written.
		assertArrayEquals(Files.readAllBytes(out.toPath()), StubServer.state().files.get(path));
		// Deleting the file keeps it from lingering in the shared /sdcard directory for later
		// tests.
		out.delete();

		intro.setText("工作日也送");
		activity.findViewById(R.id.back).performClick();
		// Back finishes the screen at once, and the intro save toast arrives afterwards.
		assertTrue(activity.isFinishing());
		Screens.waitFor(() -> ShadowToast.showedToast("修改个人介绍成功！"));
		assertEquals("工作日也送", me.intro);
	}
}
