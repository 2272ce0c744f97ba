// Stand-in for FishBun's album screen: it hands on to the system's image picker (several images
// allowed) and returns the picked Uris to its caller as the "intent_path" extra.
package com.sangcomz.fishbun.ui.album;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.sangcomz.fishbun.FishBun;

import java.util.ArrayList;

public class AlbumActivity extends Activity {
  private static final int PICK_REQUEST_CODE = 1;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState == null) {
      Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
      pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
      startActivityForResult(pick, PICK_REQUEST_CODE);
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode != RESULT_OK || data == null) {
      setResult(RESULT_CANCELED);
    } else {
      ArrayList<Uri> picked = new ArrayList<Uri>();
      ClipData clip = data.getClipData();
      if (clip != null) {
        for (int i = 0; i < clip.getItemCount(); i++) {
          picked.add(clip.getItemAt(i).getUri());
        }
      } else if (data.getData() != null) {
        picked.add(data.getData());
      }
      setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(FishBun.INTENT_PATH, picked));
    }
    finish();
  }
}
