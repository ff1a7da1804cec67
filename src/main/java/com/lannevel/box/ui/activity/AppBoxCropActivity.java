/*
 * Loads the image at the path passed in the intent into a crop view and lets the user cancel or
 * confirm. Confirming crops on a background thread, saves the bitmap through ImageFileSaver and
 * returns the saved file's path to the caller under the same "path" extra. A failed save hides the
 * spinner and asks the user to retry.
 */
package com.lannevel.box.ui.activity;

import ad.bridge.ImageFileSaver;
import ad.bridge.LogUtil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.views.photo.crop.ImageCropView;
import com.ralmevo.center.R;

import java.io.File;

public class AppBoxCropActivity extends AppBoxBaseActivity {

    private ImageCropView cropView;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logTagged("AppBoxCropActivity", "执行");
        setContentView(R.layout.activity_crop);
        cropView = findViewById(R.id.image);
        progressBar = findViewById(R.id.loading);
        // The caller must supply the source image path as the "path" extra. A null path, or any
        // exception while loading, shows a toast and closes the screen.
        String path = getIntent().getStringExtra("path");
        try {
            if (path != null) {
                cropView.loadImage(path, progressBar);
            } else {
                Toast.makeText(this, "无法获取图片路径", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            Toast.makeText(this, "无法获取图片路径", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public String getPageName() {
        return null;
    }


    /**
     * Reports RESULT_CANCELED with no data, so the caller gets no path back.
     */
    public void onCancle(View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void onSure(View v) {
        // ignore the click while the crop view is still busy
        if (!cropView.isBusy()) {
            progressBar.setVisibility(View.VISIBLE);
            // Cropping and saving run off the UI thread. The progress bar shown above stays
            // visible until the activity finishes or the failure branch hides it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = cropView.getCroppedImage();
                    File file = ImageFileSaver.save(bitmap);
                    if (file != null) {
                        Intent intent = new Intent();
                        intent.putExtra("path", file.getPath());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        // Hiding the progress bar and showing a toast touch the UI, so the failure
                        // branch posts this work back to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(AppBoxCropActivity.this, "裁剪失败,请重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        }

    }

}
