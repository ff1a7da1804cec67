/*
 * Runs a no-title dialog that offers camera, gallery or cancel. Each choice starts an outside
 * activity, and the dialog is hidden rather than dismissed so the fragment stays added and
 * receives onActivityResult. Both the camera and the gallery path end with a file under the cache
 * "pick" folder. That file goes to AppBoxCropActivity, and the crop's returned "path" is handed to
 * the callback. waitingForResult is set in startOutside and cleared in finish, and onStart reads
 * it so the dialog stays hidden between steps. Every ending (cancel, error, non-OK result or
 * finished crop) runs through finish.
 */
package com.lannevel.box.ui.custom;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannevel.box.ui.activity.AppBoxCropActivity;
import com.ralmevo.center.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ad.bridge.FileProviderConfig;

/**
 * Picks a picture from the camera or the gallery, lets the user crop it and hands the crop's path
 * to the callback. Stays added (dialog hidden) while the outside screens are open.
 */
public class SelectOrCameraPicFragment extends DialogFragment implements View.OnClickListener {
    /**
     * These codes tell onRequestPermissionsResult and onActivityResult which step is answering;
     * they only need to differ from one another.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 101;
    private static final int REQUEST_CAMERA = 102;
    private static final int REQUEST_GALLERY = 103;
    private static final int REQUEST_CROP = 104;

    public interface ImagePickCallback {
        void onImageSelected(String path);

        void showError(Exception e, String msg);
    }

    /**
     * Optional: every use checks for null, so with no callback the flow still runs to its end and
     * just finishes silently.
     */
    private ImagePickCallback callback;
    /**
     * The file the current pick lives in: the camera writes into it, or the gallery image is
     * copied into it. The REQUEST_CAMERA result reads it back.
     */
    private File pickFile;
    /**
     * True from a successful startOutside until finish.
     */
    private boolean waitingForResult = false;

    public SelectOrCameraPicFragment() {
    }

    public void setCallback(ImagePickCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with theme 0 keeps the default dialog theme without a title bar.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_pic, container, false);
        view.findViewById(R.id.pic_camera).setOnClickListener(this);
        view.findViewById(R.id.pic_gallery).setOnClickListener(this);
        view.findViewById(R.id.pic_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // DialogFragment shows its dialog again on every start; keep it hidden while waiting.
        if (waitingForResult) {
            setDialogShown(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pic_camera) {
            // With the permission already granted the camera starts at once; otherwise the flow
            // continues in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                // The fragment's own requestPermissions is used so the answer comes back to this
                // fragment's onRequestPermissionsResult, not only to the host activity.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
        } else if (id == R.id.pic_gallery) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startOutside(intent, REQUEST_GALLERY);
        } else {
            dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        // An empty grantResults, as in an interrupted request, is treated the same as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            reportError(new SecurityException("CAMERA permission denied"), "没有相机权限");
        }
    }

    private void takePhoto() {
        // A new file is made per capture, so an earlier pick in the cache is not overwritten.
        pickFile = newPickFile();
        Context context = getContext();
        // The camera app writes through a content URI from the FileProvider under
        // FileProviderConfig.authority; the flags grant it read and write access to that URI.
        Uri uri = FileProvider.getUriForFile(context, FileProviderConfig.authority, pickFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startOutside(intent, REQUEST_CAMERA);
    }

    private void startOutside(Intent intent, int requestCode) {
        try {
            // The flag is set and the dialog hidden only after the launch succeeds. If no app
            // handles the intent, reportError runs and ends the flow instead.
            startActivityForResult(intent, requestCode);
            waitingForResult = true;
            setDialogShown(false);
        } catch (ActivityNotFoundException e) {
            reportError(e, "没有可用的应用");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result ends the whole flow without calling the callback: backing out of the
        // camera, the gallery or the crop.
        if (resultCode != Activity.RESULT_OK) {
            finish();
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // The camera result carries no data; the photo is already in pickFile, written through
            // EXTRA_OUTPUT.
            startCrop(pickFile);
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            try {
                startCrop(copyToPickFile(data.getData()));
            } catch (IOException e) {
                reportError(e, "读取图片失败");
            }
        } else if (requestCode == REQUEST_CROP && data != null) {
            if (callback != null) {
                callback.onImageSelected(data.getStringExtra("path"));
            }
            finish();
        } else {
            // Covers a gallery result without a URI, a crop result without data, and any other
            // request code.
            finish();
        }
    }

    private void startCrop(File file) {
        // The crop goes through startOutside too, so the dialog stays hidden and waitingForResult
        // stays true until the crop answers.
        startOutside(new Intent(getContext(), AppBoxCropActivity.class).putExtra("path", file.getPath()), REQUEST_CROP);
    }

    private File copyToPickFile(Uri uri) throws IOException {
        File file = newPickFile();
        // openInputStream may return null, which is checked below; a FileNotFoundException from it
        // propagates to the caller's IOException handler.
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // The copy runs in 8 KB chunks until read returns -1 at end of stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    private File newPickFile() {
        File dir = new File(getContext().getCacheDir(), "pick");
        // The mkdirs result is ignored; it also returns false when the folder already exists.
        dir.mkdirs();
        return new File(dir, "pick_" + System.currentTimeMillis() + ".jpg");
    }

    private void reportError(Exception e, String msg) {
        if (callback != null) {
            callback.showError(e, msg);
        }
        // An error always ends the flow, after the callback has been told.
        finish();
    }

    private void finish() {
        waitingForResult = false;
        // dismissAllowingStateLoss lets the dismiss go through even if the host's state has
        // already been saved, where dismiss would throw.
        dismissAllowingStateLoss();
    }

    private void setDialogShown(boolean shown) {
        // getDialog is null when no dialog exists, and then nothing is shown or hidden.
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (shown) {
                dialog.show();
            } else {
                // hide, unlike dismiss, keeps both the dialog and the fragment, so the result can
                // still arrive.
                dialog.hide();
            }
        }
    }
}
