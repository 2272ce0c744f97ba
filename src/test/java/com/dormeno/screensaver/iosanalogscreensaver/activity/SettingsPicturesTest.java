/*
 * Covers the pictures on the settings screen: images chosen through the album and the system
 * picker are imported into the app's external Pictures folder, listed as thumbnails and switch the
 * picture option on, and tapping a thumbnail deletes its file. mediaStoreImage puts real images
 * behind MediaStore rows, pick plays both activity hops of the picker, and the tests then read the
 * folder, the thumbnail row and the switch.
 */
package com.dormeno.screensaver.iosanalogscreensaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.dormeno.screensaver.iosanalogscreensaver.R;
import com.dormeno.screensaver.iosanalogscreensaver.prefs.Settings;
import com.sangcomz.fishbun.ui.album.AlbumActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsPicturesTest {

  /** A MediaStore row, as the system's picker hands it on, with a real JPEG at its DATA path. */
  private static Uri mediaStoreImage(Context context, String name) throws Exception {
    ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
    // The inserted row's DATA column, read back by the query below, names the path where the image
    // file belongs.
    Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    try (Cursor row = context.getContentResolver().query(uri, null, null, null, null)) {
      row.moveToFirst();
      File file = new File(row.getString(row.getColumnIndex(MediaStore.Images.Media.DATA)));
      // The folder of that path may not exist yet, and the image cannot be written without it.
      file.getParentFile().mkdirs();
      // A 3000 by 2000 all-black RGB JPEG, so the import works on a full-size image that decodes.
      ImageIO.write(new BufferedImage(3000, 2000, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }
    return uri;
  }

  /** Taps add and answers the stand-in album's system pick with the given result. */
  private static void pick(SettingsActivity settings, int resultCode, Intent picked) {
    // The add button starts the album for a result with request code 27; its answer is handed back
    // below with that same intent.
    settings.findViewById(R.id.btn_add_pic).performClick();
    ShadowActivity.IntentForResult album = shadowOf(settings).getNextStartedActivityForResult();
    assertEquals(27, album.requestCode);
    // The album is built from the exact intent the settings screen sent, and it in turn asks the
    // system for a multi-select pick.
    AlbumActivity albumActivity = Robolectric.buildActivity(AlbumActivity.class, album.intent).setup().get();
    Intent systemPick = shadowOf(albumActivity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, systemPick.getAction());
    assertTrue(systemPick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    // Gives the picker's answer to the album, which then finishes and leaves its own result code
    // and data for its caller.
    shadowOf(albumActivity).receiveResult(systemPick, resultCode, picked);
    assertTrue(albumActivity.isFinishing());
    // Hands the album's result to the settings screen as the answer to the album request.
    shadowOf(settings).receiveResult(album.intent, shadowOf(albumActivity).getResultCode(), shadowOf(albumActivity).getResultIntent());
  }

  @Test public void pickedImagesAreCompressedIntoPicturesAndShown() throws Exception {
    SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
    File pictures = settings.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    Uri first = mediaStoreImage(settings, "beach.jpg");
    Uri second = mediaStoreImage(settings, "hill.jpg");

    // A cancelled pick imports nothing, even after posted main-looper work has run.
    pick(settings, Activity.RESULT_CANCELED, null);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, pictures.listFiles().length);

    Intent picked = new Intent();
    // A ClipData with two items carries both picked Uris, the way a multi-select pick returns
    // them.
    ClipData clip = ClipData.newRawUri("", first);
    clip.addItem(new ClipData.Item(second));
    picked.setClipData(clip);
    pick(settings, Activity.RESULT_OK, picked);

    LinearLayout thumbnails = settings.findViewById(R.id.layout_contain_pic);
    SwitchCompat pictureSwitch = settings.findViewById(R.id.sw_display_picture);
    // The import ends off the main thread, so this waits up to 20 seconds, idling the looper every
    // 10 ms so posted UI updates run, until the switch turns on.
    for (long end = System.nanoTime() + 20_000_000_000L; !pictureSwitch.isChecked() && System.nanoTime() < end; ) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }

    // Both images reached the folder, and each file still decodes as an image.
    File[] imported = pictures.listFiles();
    assertEquals(2, imported.length);
    for (File file : imported) {
      assertNotNull(ImageIO.read(file));
    }
    assertEquals(2, thumbnails.getChildCount());
    assertTrue(pictureSwitch.isChecked());
    assertTrue(new Settings(settings).isDisplayPicture());
  }

  @Test public void tappingAThumbnailDeletesItsPicture() throws Exception {
    // The first activity only supplies the folder; both files exist before the second activity is
    // created, so it lists them.
    File pictures = Robolectric.setupActivity(SettingsActivity.class).getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    assertTrue(new File(pictures, "a.jpg").createNewFile());
    assertTrue(new File(pictures, "b.jpg").createNewFile());
    SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
    LinearLayout thumbnails = settings.findViewById(R.id.layout_contain_pic);
    assertEquals(2, thumbnails.getChildCount());

    View tapped = thumbnails.getChildAt(0);
    tapped.performClick();
    // Each thumbnail's tag holds its file's path, and the tap deletes that file.
    assertFalse(new File((String) tapped.getTag()).exists());
    assertEquals(1, pictures.listFiles().length);
    assertEquals(1, thumbnails.getChildCount());
    // With one picture left the row stays visible; once the last is deleted it is GONE.
    assertEquals(View.VISIBLE, thumbnails.getVisibility());

    thumbnails.getChildAt(0).performClick();
    assertEquals(0, pictures.listFiles().length);
    assertEquals(View.GONE, thumbnails.getVisibility());
  }
}
