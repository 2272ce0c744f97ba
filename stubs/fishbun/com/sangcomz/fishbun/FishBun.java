// Stand-in for the FishBun album picker, which no registry here serves: only the members that
// SettingsActivity calls. startAlbum() opens AlbumActivity, which hands on to the system's picker.
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.Intent;

import com.sangcomz.fishbun.adapter.image.impl.GlideAdapter;
import com.sangcomz.fishbun.ui.album.AlbumActivity;

public class FishBun {
  /** The request code of the album's result, as the caller's onActivityResult expects it. */
  public static final int ALBUM_REQUEST_CODE = 27;
  /** The result extra that carries the picked Uris as an ArrayList. */
  public static final String INTENT_PATH = "intent_path";

  private final Activity activity;

  private FishBun(Activity activity) {
    this.activity = activity;
  }

  public static FishBun with(Activity activity) {
    return new FishBun(activity);
  }

  /** The stand-in shows no thumbnails of its own, so the adapter is not used. */
  public FishBun setImageAdapter(GlideAdapter imageAdapter) {
    return this;
  }

  /** The stand-in has no action bar of its own, so the colours are not used. */
  public FishBun setActionBarColor(int actionBarColor, int statusBarColor) {
    return this;
  }

  public void startAlbum() {
    activity.startActivityForResult(new Intent(activity, AlbumActivity.class), ALBUM_REQUEST_CODE);
  }
}
