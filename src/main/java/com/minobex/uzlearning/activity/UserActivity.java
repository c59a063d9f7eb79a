/*
 * Shows the signed-in user's avatar, nickname and account id, and lets the user change the avatar,
 * open the nickname and password screens, or sign out. Changing the avatar runs as a chain of
 * activity results. The picker popup starts the camera (request 100) or the gallery (101), and
 * onActivityResult hands the chosen Uri to cropImage. cropImage starts a crop that writes to
 * cropUri (102), and the crop result is displayed and uploaded as a multipart file. The activity
 * subscribes to EventBus in loadData and unsubscribes in onDestroy; it posts IndexHolder(1) after
 * an avatar upload and refreshes the nickname when IndexHolder(2) arrives.
 */
package com.minobex.uzlearning.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.UZXApp;
import com.minobex.uzlearning.event.IndexHolder;
import com.minobex.uzlearning.api.ApiClient;
import com.minobex.uzlearning.base.BaseActivity;
import com.minobex.uzlearning.bean.ResultInfo;
import com.minobex.uzlearning.bean.User;
import com.minobex.uzlearning.util.CacheHelper;
import com.minobex.uzlearning.util.DensityUtil;
import com.minobex.uzlearning.util.ImageLoadUtil;
import com.minobex.uzlearning.util.ToastUtil;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserActivity extends BaseActivity implements View.OnClickListener{
    private ImageView portraitImage;//头像
    private RelativeLayout portraitLayout;
    private TextView nicknameText;//昵称
    private RelativeLayout nicknameLayout;
    private TextView accountText;//账号
    private RelativeLayout accountLayout;
    private RelativeLayout passwordLayout;
    private TextView signOutText;
    public TextView titleText;
    public ImageView closeButton;
    private LinearLayout parentLayout;

    //camera相关变量
    private File imageFile;
    /**
     * Set in openCamera and read back when request 100 returns, because the camera branch takes
     * the photo from this Uri, not from the result Intent.
     */
    private Uri cameraUri;//拍照后的原始图片uri
    /**
     * Set by cropImage to the file the crop writes; the 102 branch loads and uploads from it and
     * stops if it is null.
     */
    private Uri cropUri;//裁剪后图片的uri

    /**
     * 启动相机
     */
    private void openCamera(){
        // The millisecond timestamp gives each capture a new name inside the image folder, which
        // showPickerPopup creates before the camera button can be pressed.
        imageFile = new File(Environment.getExternalStorageDirectory().getPath() + "/image/", System.currentTimeMillis() + ".jpg");
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // Grants the camera app write access to the content Uri; setFlags replaces any flags
            // already set on the Intent.
            captureIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // From API 24 the photo's file is handed over as a content Uri, before it as a file
            // Uri; request 100 passes cameraUri to cropImage.
            cameraUri = FileProvider.getUriForFile(this, "com.minobex.uzlearning.fileProvider", imageFile);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        }else {
            cameraUri = Uri.fromFile(imageFile);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        }
        // Request code 100 routes the result to the camera branch of onActivityResult.
        startActivityForResult(captureIntent, 100);
    }

    /**
     * 相册
     */
    private void openGallery(){
        Intent galleryIntent = null;
        // Below API 19 the code uses ACTION_GET_CONTENT with an image type, and from API 19 on it
        // uses ACTION_PICK on the external image store. In both cases the 101 branch reads the
        // chosen image's Uri from data.getData().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
        } else {
            galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        startActivityForResult(galleryIntent, 101);
    }

    /**
     * 弹出图片来源选择框
     */
    private void showPickerPopup(){
        View view = LayoutInflater.from(UserActivity.this).inflate(R.layout.view_popup_window, null);
        TextView btnCamera = (TextView) view.findViewById(R.id.btn_camera);
        TextView btnPhoto = (TextView) view.findViewById(R.id.btn_photo);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);

        //popupWindow宽高
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置popupWindow无背景,不设置点击无动作
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        //设置popupWindow可点击外部使消失
        popupWindow.setOutsideTouchable(true);
        //显示popupWindow
        popupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
        //设置背景变暗
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the whole window to half opacity while the popup is shown. params is final so that
        // the dismiss listener can restore this same object to full opacity.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        //监听popupWindow消失事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        //创建图片存储文件夹
        ensureDirectory(Environment.getExternalStorageDirectory().getPath() + "/image/");
        //点击事件监听
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera starts before the popup is dismissed; dismissing then restores the
                // window alpha through the listener above.
                openCamera();
                popupWindow.dismiss();
            }
        });
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
                popupWindow.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_user);
        parentLayout = (LinearLayout) findViewById(R.id.ll_parent);

        titleText = (TextView) findViewById(R.id.tv_headtitle);
        TextView saveText = (TextView) findViewById(R.id.tv_save);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        TextView cancelText = (TextView) findViewById(R.id.tv_cancle);
        View paddingLayout = (View) findViewById(R.id.layout_padding);
        portraitImage = (ImageView) findViewById(R.id.iv_portrait);
        portraitLayout = (RelativeLayout) findViewById(R.id.rl_portrait);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        nicknameLayout = (RelativeLayout) findViewById(R.id.rl_nickname);
        accountText = (TextView) findViewById(R.id.tv_accountinfo);
        accountLayout = (RelativeLayout) findViewById(R.id.rl_accountinfo);
        TextView modifiedPasswordText = (TextView) findViewById(R.id.tv_modified_password);
        passwordLayout = (RelativeLayout) findViewById(R.id.rl_modified_password);
        signOutText = (TextView) findViewById(R.id.tv_sign_out);

        // accountLayout also gets this listener, but onClick has no case for its id, so a tap on
        // it reaches default and does nothing.
        signOutText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        portraitLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = null;
        switch (requestCode){
            case 100:
                if (resultCode == RESULT_OK){
                    // The camera branch ignores data and uses the Uri that openCamera fixed before
                    // the capture.
                    uri = cameraUri;
                    cropImage(uri);
                }
                break;
            case 101:
                if (resultCode == RESULT_OK){
                    // The gallery branch reads the picked image's Uri from the result Intent and
                    // passes it to cropImage.
                    uri = data.getData();
                    cropImage(uri);
                }
                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    // cropUri is null only when cropImage has not assigned it in this instance; in
                    // that case nothing is shown or uploaded.
                    if(cropUri == null){
                        return;
                    }
                    ImageLoadUtil.loadImage(portraitImage, cropUri);

                    //上传头像到服务器
                    //1.保存裁剪的图片文件
                    String filePath = cropUri.getPath();
                    final File cropFile = new File(filePath);

                    //2.创建RequestBody,RequestBody是请求体,里面封装需要上传的数据,这里是文件
                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), cropFile);

                    //3.将RequestBody转换成MultipartBody.Part类型
                    MultipartBody.Part part = MultipartBody.Part.createFormData("img", cropFile.getName(), requestFile);
                    Call<ResultInfo<User>> call = ApiClient.userApi.uploadAvatar(UZXApp.getCurrentUserId(), part, UZXApp.getUserToken());
                    call.enqueue(new Callback<ResultInfo<User>>() {
                        @Override
                        public void onFailure(Call<ResultInfo<User>> call, Throwable t) {
                            t.getMessage();
                            ToastUtil.showToast("上传失败");
                        }

                        @Override
                        public void onResponse(Call<ResultInfo<User>> call, Response<ResultInfo<User>> response) {
                            // Retrofit's body() is null for non-2xx responses, so those replies
                            // show no toast at all.
                            ResultInfo<User> resultInfo = response.body();
                            if(resultInfo != null){
                                // A status of 1 is the success case; any other status shows the
                                // failure toast and leaves the cached user unchanged.
                                if(resultInfo.getStatus() == 1){
                                    //保存user对象到本地
                                    // The reply has no password: the encrypted one is kept, as the login does.
                                    User user = resultInfo.getData();
                                    user.setPassword(UZXApp.getCurrentUser().getPassword());
                                    UZXApp.setUser(user);
                                    // The cache is written under "user_", the key SplashActivity
                                    // reads at start, so the new avatar is kept across restarts.
                                    CacheHelper.writeCache(UZXApp.getAppContext(), "user_", UZXApp.getCurrentUser(), 2592000);
                                    // Index 1 announces the avatar change to other subscribers;
                                    // this activity's own handler reacts only to index 2.
                                    EventBus.getDefault().post(new IndexHolder(1));
                                    // The local crop file is deleted only after a successful
                                    // upload; on failure or an error status it stays in the image
                                    // folder.
                                    if (cropFile.exists()) {
                                        cropFile.delete();
                                    }
                                    ToastUtil.showToast("修改头像成功！");
                                } else {
                                    ToastUtil.showToast("修改头像失败！");
                                }
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                finish();
                break;
            case R.id.rl_portrait:
                showPickerPopup();
                break;
            case R.id.rl_nickname:
                // The displayed nickname is passed on as the "nickName" extra; when no nickname
                // was ever set, this is whatever text the layout holds.
                String nickName = nicknameText.getText().toString().trim();
                Intent modifyNickName = new Intent(UserActivity.this, ModifyNickNameActivity.class);
                modifyNickName.putExtra("nickName",nickName);
                startActivity(modifyNickName);
                break;
            case R.id.rl_modified_password:
                Intent modifyPassword = new Intent(UserActivity.this, ResetPasswordActivity.class);
                startActivity(modifyPassword);
                break;
            case R.id.tv_sign_out:
                //移除缓存
                CacheHelper.removeCache(this, "user_", "");
                UZXApp.setUser(null);
                Intent intent = new Intent(this, LoginActivity.class);
                // CLEAR_TOP removes activities above an existing LoginActivity in the task if one
                // is there; finish closes this screen either way.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscription made in loadData so that the destroyed activity receives no
        // further events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateData(IndexHolder holder){
        User user = UZXApp.getCurrentUser();
        if(holder.getIndex() == 2){
            if(!TextUtils.isEmpty(user.getNickname())){
                nicknameText.setText(user.getNickname());
            }
        }
    }

    /**
     * 创建文件夹，没存在则创建
     */
    private static String ensureDirectory(String rootDir) {
        // A null or empty path returns "" without touching the file system; otherwise the path is
        // returned unchanged after any missing folders are created.
        if (TextUtils.isEmpty(rootDir)) {
            return "";
        }
        File file = new File(rootDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return rootDir;
    }

    @Override
    protected void loadData() {
        EventBus.getDefault().register(this);
        titleText.setText("个人信息");
        // The account line shows the user id; when the id is empty, the view keeps the layout's
        // text.
        String accountInfo = UZXApp.getCurrentUserId();
        // Assumes a logged-in user; getCurrentUser() returning null here would throw.
        String nickName = UZXApp.getCurrentUser().getNickname();
        ImageLoadUtil.loadImage(portraitImage, UZXApp.getCurrentUser().getAvatar());

        if(!TextUtils.isEmpty(nickName)){
            nicknameText.setText(nickName);
        }
        if(!TextUtils.isEmpty(accountInfo)){
            accountText.setText(accountInfo);
        }
    }


    /**
     * 裁剪图片
     * @param uri
     */
    private void cropImage(Uri uri){
        try {
            //创建存放裁剪后照片的File
            File cropFile = new File(Environment.getExternalStorageDirectory().getPath() + "/image/", "cut" + System.currentTimeMillis() + ".jpg");
            if (!cropFile.exists()){
                cropFile.createNewFile();
            }
            // Stored in the field so that the 102 branch of onActivityResult can find the cropped
            // output.
            cropUri = Uri.fromFile(cropFile);

            // This crop action is not part of the public SDK, so some devices may not handle it
            // and startActivityForResult can throw; the catch tells the user.
            Intent intent = new Intent("com.android.camera.action.CROP");

            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");//让程序进行裁剪
            // These extras ask for a square crop box and a square output of 200 dp per side,
            // converted to pixels by DensityUtil.dpToPx.
            intent.putExtra("aspectX", 1);//裁剪框比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", DensityUtil.dpToPx(this, 200f));
            intent.putExtra("outputY", DensityUtil.dpToPx(this, 200f));

            intent.putExtra("scale", true);//是否保持比例
            intent.putExtra("noFaceDetection", true);//取消人脸识别
            intent.putExtra("return-data", false);//不让程序返回数据 return-data的值决定程序是通过uri还是bitmap方式获取图片

            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            //当return-data的值为false的时候,设置输出的uri路径
            if (cropUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
            }
            // setFlags replaces any earlier flags, granting the cropper read access to the source
            // Uri and write access to the output.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivityForResult(intent, 102);
        } catch (Exception e) {
            String message = e.getMessage();
            ToastUtil.showToast("修改头像失败！");
        }
    }
}
