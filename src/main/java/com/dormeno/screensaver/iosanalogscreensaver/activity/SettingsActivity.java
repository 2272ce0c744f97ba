/*
 * Shows the screensaver settings screen, keeping its switches and temperature-unit radio group in
 * step with the Settings preferences and listing the pictures imported for the clock face.
 * onCreate finds the views, registers the activity as their listener and calls updateViews to load
 * the stored values. The add button opens the FishBun album picker, and onActivityResult passes
 * the chosen Uris to PicturesImportTask. That task compresses each picture into the app's external
 * pictures directory in the background, then rebuilds the list and turns the picture switch on.
 * Tapping a thumbnail deletes its file and rebuilds the list.
 */
package com.dormeno.screensaver.iosanalogscreensaver.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dormeno.screensaver.iosanalogscreensaver.R;
import com.dormeno.screensaver.iosanalogscreensaver.prefs.Settings;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.adapter.image.impl.GlideAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import id.zelory.compressor.Compressor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
  private static Logger LOG = LoggerFactory.getLogger(SettingsActivity.class);
  private Settings prefs;

  private SwitchCompat nightModeSwitch;
  private SwitchCompat secondSwitch;
  private SwitchCompat pictureSwitch;
  private SwitchCompat forecastSwitch;
  private RadioGroup unitGroup;

  private LinearLayout picContainer;

  /**
   * Copies picked images off the UI thread. init must be called before execute, because
   * onPreExecute already uses hostActivity, and the host must be a SettingsActivity, because
   * onImportFinished casts to it.
   */
  public static class PicturesImportTask extends AsyncTask<Void, Void, Void> {
    private Activity hostActivity;
    private List<Uri> pendingUris;
    private ProgressDialog progressDialog;

    /**
     * Each Uri is resolved to a file path through the content resolver, and a compressed JPEG of
     * at most 1280 by 1280 at quality 90 is written into the app's external pictures directory.
     * That is the directory updateViews and ClockFaceController.refreshPicture list. Any exception
     * for one Uri, such as a null cursor or a missing DATA column, is printed and that Uri is
     * skipped, so the rest are still imported.
     */
    protected Void copyPictures(Void[] params) {
      for (int i = 0; i < pendingUris.size(); i++) {
        Uri uri = pendingUris.get(i);
        File file;
        ContentResolver cr = hostActivity.getContentResolver();

        Cursor cur = null;
        try {
          cur = cr.query(uri, null, null, null, null);
          cur.moveToFirst();
          file = new File(cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA)));

          new Compressor(hostActivity.getApplicationContext())
              .setMaxWidth(1280)
              .setMaxHeight(1280)
              .setQuality(90)
              .setCompressFormat(Bitmap.CompressFormat.JPEG)
              .setDestinationDirectoryPath(hostActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath())
              .compressToFile(file);

        } catch (Exception ex) {
          ex.printStackTrace();
          continue;
        } finally {
          // The finally block runs even after the continue in the catch, so the cursor is closed
          // on both the success and the failure path.
          if (cur != null) {
            cur.close();
          }
        }
      }

      return null;
    }

    public void init(Activity host, ArrayList<Uri> pendingUris) {
      this.hostActivity = host;
      this.pendingUris = pendingUris;
    }

    /**
     * Runs on the UI thread once copying ends.
     */
    protected void onImportFinished(Void result) {
      super.onPostExecute(result);
      if (progressDialog != null) {
        progressDialog.dismiss();
      }

      // refresh view.
      ((SettingsActivity) hostActivity).updateViews();
      ((SettingsActivity) hostActivity).pictureSwitch.setChecked(true);
    }

    @Override protected Void doInBackground(Void... params) {
      return copyPictures(params);
    }

    @Override protected void onPostExecute(Void o) {
      onImportFinished(o);
    }

    @Override protected void onPreExecute() {
      super.onPreExecute();
      // The indeterminate dialog has an empty title and is shown on the UI thread before
      // doInBackground starts. It is dismissed in onImportFinished.
      progressDialog = ProgressDialog.show(hostActivity, "", hostActivity.getString(R.string.waiting), true);
    }
  }

  private void importPictures(ArrayList<Uri> uriList) {
    PicturesImportTask picturesImportTask = new PicturesImportTask();
    picturesImportTask.init(this, uriList);
    picturesImportTask.execute();
  }

  /**
   * Rebuilds the whole screen from prefs and from the files on disk. Setting a switch or the radio
   * group to a different state fires this activity's listeners, which write the same value back
   * into prefs.
   */
  private void updateViews() {
    nightModeSwitch.setChecked(prefs.isNightMode());
    secondSwitch.setChecked(prefs.isDisplaySecond());
    pictureSwitch.setChecked(prefs.isDisplayPicture());
    forecastSwitch.setChecked(prefs.isDisplayForecast());
    // Only "f" selects Fahrenheit. Any other stored value shows Celsius.
    unitGroup.check(prefs.getTempUnit().equals("f") ? R.id.rb_unit_f : R.id.rb_unit_c);

    // Old thumbnails are removed first, so repeated calls never duplicate entries.
    picContainer.removeAllViews();

    File[] picFiles = getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
    if (picFiles.length == 0) {
      // no picture.
      picContainer.setVisibility(View.GONE);
      return;
    }

    LayoutInflater inflater = getLayoutInflater();
    picContainer.setVisibility(View.VISIBLE);
    for (int i = 0; i < picFiles.length; i++) {
      View picItemView = inflater.inflate(R.layout.settings_pic_item, null);
      SimpleDraweeView iv = picItemView.findViewById(R.id.iv_pic);
      iv.setImageURI(Uri.fromFile(picFiles[i]));
      picContainer.addView(picItemView);
      // The tag carries the absolute path so that the shared click handler knows which file to
      // delete.
      picItemView.setTag(picFiles[i].getAbsolutePath());

      picItemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          String picPath = (String) v.getTag();
          File picture = new File(picPath);
          // The exists check means a file that is already gone is neither deleted again nor
          // triggers a rebuild.
          if (picture.exists()) {
            picture.delete();
            updateViews();
          }
        }
      });
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only request code 27 is handled. Any other code falls through to the default branch and does
    // nothing.
    switch (requestCode) {
      case 27:
        // A cancelled pick imports nothing. The selected Uris arrive
        // in the "intent_path" extra.
        if (resultCode == RESULT_OK) {
          ArrayList<Uri> selImages = data.getParcelableArrayListExtra("intent_path");
          LOG.info("Select: " + selImages.toString());

          importPictures(selImages);
        }
        break;
      default:
        break;
    }
  }

  @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    int id = buttonView.getId();
    if (id == R.id.sw_night_mode) {
      prefs.setNightMode(isChecked);
    } else if (id == R.id.sw_display_second) {
      prefs.setDisplaySecond(isChecked);
    } else if (id == R.id.sw_display_picture) {
      prefs.setDisplayPicture(isChecked);
    } else if (id == R.id.sw_display_forecast) {
      prefs.setDisplayForecast(isChecked);
    }
  }

  /**
   * Any checked id other than the Fahrenheit button stores "c".
   */
  @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
    if (checkedId == R.id.rb_unit_f) {
      prefs.setTempUnit("f");
    } else {
      prefs.setTempUnit("c");
    }
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    // Only the add-picture button is handled. The chosen images come back through
    // onActivityResult.
    if (id == R.id.btn_add_pic) {
      FishBun.with(this)
        .setImageAdapter(new GlideAdapter())
        .setActionBarColor(
          ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary),
          ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
        .startAlbum();
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);

    prefs = new Settings(getApplicationContext());
    nightModeSwitch = findViewById(R.id.sw_night_mode);
    secondSwitch = findViewById(R.id.sw_display_second);
    pictureSwitch = findViewById(R.id.sw_display_picture);
    picContainer = findViewById(R.id.layout_contain_pic);
    forecastSwitch = findViewById(R.id.sw_display_forecast);
    unitGroup = findViewById(R.id.rg_temp_unit);

    // The listeners are attached before updateViews runs, so loading the stored state may fire
    // them once.
    nightModeSwitch.setOnCheckedChangeListener(this);
    secondSwitch.setOnCheckedChangeListener(this);
    pictureSwitch.setOnCheckedChangeListener(this);
    forecastSwitch.setOnCheckedChangeListener(this);
    unitGroup.setOnCheckedChangeListener(this);

    findViewById(R.id.btn_add_pic).setOnClickListener(this);

    updateViews();
  }
}
