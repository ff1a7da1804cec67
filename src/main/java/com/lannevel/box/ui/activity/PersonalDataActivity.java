/*
 * Settings screen that shows the user's avatar and nickname, with rows for changing either,
 * opening about, agreement and privacy pages, and logging out. Nickname editing goes through
 * UpdateNicknameActivity, and the new name comes back via onActivityResult. For an avatar change,
 * the image picked in a picker fragment is scaled down, turned upright from its EXIF orientation
 * and recompressed as JPEG into a directory on external storage. It is then uploaded as a
 * multipart form, and a successful reply updates UserManager, the shown image and this activity's
 * result. Logout, after confirmation, uploads game level data, posts a logout request, clears
 * UserManager and restarts LoginNewActivity in a fresh task.
 */
package com.lannevel.box.ui.activity;

import ad.bridge.UserManager;
import ad.bridge.ConfirmDialog;
import ad.bridge.ToastUtils;
import ad.bridge.ImageLoaderUtil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melneza.retrofithttp.CookieUtils;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.box.database.GameLevelDatabase;
import com.lannevel.box.ui.custom.CircleImageView;
import com.lannevel.box.ui.custom.SelectOrCameraPicFragment;
import com.ralmevo.center.R;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDataActivity extends AppBoxBaseActivity implements View.OnClickListener {
    /**
     * Computed once when the class loads. Compressed files take the source file's name, so two
     * picks with the same name overwrite each other here.
     */
    public static final String compressDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "compress";
    private RelativeLayout avatarLayout;
    private RelativeLayout nicknameLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout agreementLayout;
    private RelativeLayout privacyLayout;
    private CircleImageView avatarImage;
    private TextView nicknameText;
    private TextView logoutText;
    private SelectOrCameraPicFragment picPickerFragment;
    /**
     * Ties the nickname editor's result back to this activity in onActivityResult.
     */
    private final int nicknameRequestCode = 1;
    /**
     * Set only when the nickname editor returns a name, and used only to update the label.
     */
    private String newNickname;
    /**
     * Built in initViews; initListeners attaches its button handlers, so it must be created first.
     */
    private ConfirmDialog logoutDialog;
    private FrameLayout contentContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_personal_data );
        TextView title = findViewById( R.id.title );
        title.setText( "设置" );
        View back = findViewById( R.id.back );
        back.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        } );
        // initViews must come before initListeners, which uses its views and logoutDialog. Both
        // must come before initData, which fills avatarImage and nicknameText.
        initViews();
        initListeners();
        initData();
    }

    protected void initData() {
        getUserInfo();
    }

    /**
     * The avatar and nickname shown are whatever UserManager holds as soon as fetchUserInfo
     * returns.
     */
    public void getUserInfo() {
        UserManager.getInstance().fetchUserInfo();
        ImageLoaderUtil.loadImage( avatarImage, UserManager.getInstance().getAvatarUrl(), R.drawable.defaulthead );
        nicknameText.setText( UserManager.getInstance().getNickName() );
    }

    protected void initViews() {
        contentContainer = findViewById( R.id.fl_content_container );
        avatarLayout = findViewById( R.id.rl_avatar );
        nicknameLayout = findViewById( R.id.rl_nickname );
        aboutLayout = findViewById( R.id.rl_about );
        avatarImage = findViewById( R.id.iv_avatar );
        nicknameText = findViewById( R.id.tv_nickname );
        logoutText = findViewById( R.id.tv_loginout );
        agreementLayout = findViewById( R.id.rl_agreement );
        privacyLayout = findViewById( R.id.rl_privacy );
        logoutDialog = new ConfirmDialog.Builder().setTitle( "提示" ).setMessage( "确定退出登录吗？" ).create( this );
    }

    protected void initListeners() {
        aboutLayout.setOnClickListener( this );
        nicknameLayout.setOnClickListener( this );
        avatarLayout.setOnClickListener( this );
        logoutText.setOnClickListener( this );
        agreementLayout.setOnClickListener( this );
        privacyLayout.setOnClickListener( this );

        logoutDialog.setOnButtonClickListener( new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void onConfirm() {
                // Both buttons dismiss the dialog first; only confirm goes on to log out.
                logoutDialog.dismiss();
                logout();
            }

            @Override
            public void onCancel() {
                logoutDialog.dismiss();
            }
        } );
    }

    private void logout() {
        // 退出登录时上传游戏闯关数据到服务器
        GameLevelDatabase.INSTANCE.uploadGameLevel();
        // 向服务器发起退出登录请求
        requestServerLogout();
        // Runs right after the logout request is issued, without waiting for it or checking its
        // outcome, since both callbacks are empty.
        UserManager.getInstance().logout( true );
        Intent intent = new Intent( this, LoginNewActivity.class );
        // NEW_TASK with CLEAR_TASK wipes the existing back stack, leaving the login screen as the
        // only activity.
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        startActivity( intent );
        finish();
    }

    private void requestServerLogout() {
        // The body is an empty JSON object; the reply and any error are both ignored.
        JSONObject jsonObject = new JSONObject();
        MediaType JSON = MediaType.parse( "application/json;charset=utf-8" );
        RequestBody body = RequestBody.create( JSON, jsonObject.toString() );
        RetrofitHttpManager.post( "https://api.example/user/logout" ).requestBody( body ).execute( new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                onLogoutResponse( s );
            }

            public void onLogoutResponse(String data) {
            }

            @Override
            public void onError(ApiException e) {
            }
        } );
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.rl_avatar:
            showAvatarPicker();
            break;
        case R.id.rl_nickname: {
            Intent intent = new Intent( this, UpdateNicknameActivity.class );
            // The source flag and the current name are passed so the editor knows its mode and can
            // prefill the field.
            intent.putExtra( "extra_source", UpdateNicknameActivity.UPDATE_NICK_NAME );
            intent.putExtra( "original_name", UserManager.getInstance().getNickName() );
            startActivityForResult( intent, nicknameRequestCode );
            break;
        }
        case R.id.rl_about:
            Intent intent = new Intent( this, AppBoxAboutActivity.class );
            startActivity( intent );
            break;
        case R.id.tv_loginout:
            if (logoutDialog != null) {
                logoutDialog.show();
            }
            break;
        case R.id.rl_agreement:
            startActivity( new Intent( this, X5WebViewActivity.class ).putExtra( "url",
                    getResources().getString( R.string.app_service_agreement_url ) ) );
            break;
        case R.id.rl_privacy:
            startActivity( new Intent( this, X5WebViewActivity.class ).putExtra( "url",
                    getResources().getString( R.string.app_privacy_policy_url ) ) );
            break;
        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        // Only an OK result for the nickname request that carries data updates the label; a
        // cancelled edit leaves it unchanged. UserManager isn't updated here.
        if (resultCode == RESULT_OK && requestCode == nicknameRequestCode && data != null) {
            newNickname = data.getStringExtra( "nickname" );
            nicknameText.setText( newNickname );
        }
    }

    private void showAvatarPicker() {
        // On the first tap the fragment and its callback are created. On later taps the existing
        // instance is removed and then shown again, with the same callback.
        if (picPickerFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove( picPickerFragment ).commit();
        } else {
            picPickerFragment = new SelectOrCameraPicFragment();
            picPickerFragment.setCallback( new SelectOrCameraPicFragment.ImagePickCallback() {
                @Override
                public void onImageSelected(String path) {
                    // 上传选中的头像
                    try {
                        MultipartBody.Builder build = new MultipartBody.Builder();
                        build.setType( MultipartBody.FORM );
                        File file = new File( path );
                        // For a pick at /photos/a.jpg, the target is the compress directory plus
                        // /a.jpg.
                        String compress_path = compressDirPath + File.separator + file.getName();
                        // Quality 30 on the JPEG scale of 0 to 100.
                        compress_path = compressImage( path, compress_path, 30 );
                        File comp_file = new File( compress_path );
                        RequestBody requestBody = null;
                        // Falls back to the original file when no compressed file exists. That
                        // happens, for example, when writing failed and compressImage deleted its
                        // output.
                        if (comp_file.exists()) {
                            requestBody = RequestBody.create( MediaType.parse( "image/jpg" ), comp_file );
                        } else {
                            requestBody = RequestBody.create( MediaType.parse( "image/jpg" ), file );
                        }
                        // The form field is image_file and carries the original file name, even
                        // when the compressed bytes are sent.
                        build.addFormDataPart( "image_file", file.getName(), requestBody );
                        MultipartBody body = build.build();

                        RetrofitHttpManager.post( "https://api.example/user/modify" ).requestBody( body ).execute( new SimpleCallBack<String>() {

                            @Override
                            public void onError(ApiException e) {
                                ToastUtils.show( getApplicationContext(), "修改失败", Toast.LENGTH_SHORT );
                            }

                            @Override
                            public void onSuccess(String s) {
                                handleModifyResponse( s );
                            }

                            public void handleModifyResponse(String s) {
                                try {
                                    JSONObject jsonObject = new JSONObject( s );
                                    int code = jsonObject.getInt( "code" );
                                    String msg = jsonObject.getString( "msg" );

                                    // Only code 1 updates anything; other codes change nothing and
                                    // show the server's message. A missing "msg" field throws
                                    // before this check, so even a successful reply is dropped.
                                    if (code == 1) {
                                        JSONObject jo_data = jsonObject.getJSONObject( "data" );
                                        // Stores the yid value from the reply's data object as a
                                        // cookie before the avatar is updated.
                                        CookieUtils.addCookie( "yid", jo_data.getString( "yid" ) );
                                        String image_url = jo_data.getString( "avatar_image" );
                                        // 修改成功
                                        UserManager.getInstance().setAvatarUrl( image_url );
                                        // show avatar
                                        ImageLoaderUtil.loadImage( avatarImage, image_url );
                                        // notify listeners
                                        UserManager.getInstance().notifyListeners( true, true, true );
                                        // return the new avatar to the caller
                                        Intent intent = new Intent();
                                        intent.putExtra( "avatar_image", image_url );
                                        // Any caller that started this screen for a result gets
                                        // the new avatar URL when it finishes.
                                        PersonalDataActivity.this.setResult( RESULT_OK, intent );
                                        ToastUtils.show( getApplicationContext(), "修改成功", Toast.LENGTH_SHORT );
                                    } else {
                                        ToastUtils.show( getApplicationContext(), msg, Toast.LENGTH_SHORT );
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtils.show( getApplicationContext(), "修改失败", Toast.LENGTH_SHORT );
                                }
                            }
                        } );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void showError(Exception e, String msg) {
                    // Picker errors are shown to the user as a short toast with the picker's
                    // message.
                    ToastUtils.show( PersonalDataActivity.this, msg, Toast.LENGTH_SHORT );
                }
            } );
        }
        picPickerFragment.show( getSupportFragmentManager(), "selectOrCameraPicFragment" );
    }

    /*
     * 压缩图片
     */
    public static String compressImage(String filePath, String targetPath, int quality) {
        // Scales the image down on decode, then undoes the EXIF rotation. Any failure while
        // writing deletes the partly written file and the target path is still returned.
        Bitmap bm = getSmallBitmap( filePath );// 获取一定尺寸的图片
        int degree = readPictureDegree( filePath );// 获取相片拍摄角度
        if (degree != 0) {// 旋转照片角度
            bm = rotateBitmap( bm, degree );
        }
        File outputFile = new File( targetPath );
        try {
            // A missing parent directory is created. An existing file is deleted so the new JPEG
            // is written fresh. If decoding returned null, compress throws, the catch deletes the
            // file, and the returned path points at nothing.
            if (!outputFile.exists()) {
                outputFile.getParentFile().mkdirs();
            } else {
                outputFile.delete();
            }
            try (FileOutputStream out = new FileOutputStream( outputFile )) {
                bm.compress( Bitmap.CompressFormat.JPEG, quality, out );
            }
        } catch (Exception e) {
            outputFile.delete();
        }
        return outputFile.getPath();
    }

    /*
     * 获取一定尺寸的图片
     */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
        // sample size can be picked before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile( filePath, options );

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize( options, 480, 800 );

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile( filePath, options );
    }

    /*
     * 计算压缩比例值
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Images within 480×800 keep a sample size of 1. For a 3000×4000 photo, heightRatio is
        // round(4000/800) = 5 and widthRatio is round(3000/480) = 6, and the smaller value, 5, is
        // used. A 500×820 image rounds both ratios to 1, so it isn't scaled.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round( (float) height / (float) reqHeight );
            final int widthRatio = Math.round( (float) width / (float) reqWidth );
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /*
     * 旋转图片 使图片保持正确的方向
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        // A null bitmap, such as a failed decode, is passed through as null.
        if (bitmap == null)
            return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix mtx = new Matrix();
        mtx.postRotate( rotate );
        // Filtering smooths the rotated pixels; for 90 or 270 degrees the result swaps width and
        // height.
        return Bitmap.createBitmap( bitmap, 0, 0, w, h, mtx, true );
    }

    /*
     * 读取图片属性：旋转的角度
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface( path );
            // A missing tag reads as normal. Mirrored or transposed orientations fall to the
            // default case and give 0.
            int orientation = exifInterface.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL );
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getPageName() {
        return "";
    }
}
