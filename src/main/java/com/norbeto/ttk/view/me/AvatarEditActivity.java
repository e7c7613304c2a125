/*
 * Lets the user pick a new avatar from the gallery or take one with the camera, crop it, preview
 * it with an overlay image, and upload it. Both sources end up in cropFile, a PNG in the avatar
 * directory under external storage: the camera writes its photo there, and the cropper then
 * overwrites that same file. onActivityResult routes each result: a gallery pick or a camera photo
 * goes to beginCrop, and a finished crop goes to handleCrop for the preview. The confirm button
 * rescans the directory for PNG files and starts UploadAvatarTask, which chains into
 * RefreshLoginTask on success. onDestroy removes the whole avatar directory.
 */
package com.norbeto.ttk.view.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.crop.AvatarUploadMgr;
import com.norbeto.ttk.model.crop.Crop;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.user.UserMgr;
import com.norbeto.ttk.model.utils.BitmapUtil;
import com.norbeto.ttk.model.utils.FileUtil;
import com.norbeto.ttk.model.utils.QRCodeUtil;
import com.norbeto.ttk.model.utils.RandomUtil;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.view.AsyncTaskWithProgressDialog;
import com.norbeto.ttk.view.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class AvatarEditActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code sent with the camera intent and matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1;
	private UserMgr userMgr;
	private ImageView nowAvatar;
	private RelativeLayout pickPic;
	private RelativeLayout takePic;
	private Button btnSure;
	private File mAvatarDir;
	/**
	 * Single target for both the camera output and the crop output, so a camera photo is cropped
	 * over itself.
	 */
	private File cropFile;	
	/**
	 * Built in onCreate from the user's phone followed by four random digits and ".png", so each
	 * screen opening writes a new file name.
	 */
	private String avatarFileName;
	/**
	 * Paths of the PNG files in the avatar directory; rebuilt on confirm and handed to the
	 * uploader as a whole.
	 */
	private List<String> avatars;
	private Uri outputUri;
	private String mCurrentPhotoPath;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avatar_edit_activity);
		
		pickPic = (RelativeLayout) findViewById(R.id.relayout_fromPics);
		takePic = (RelativeLayout) findViewById(R.id.relayout_takePics);
		btnSure = (Button) findViewById(R.id.btn_sure);
		pickPic.setOnClickListener(this);
		takePic.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		
		nowAvatar = (ImageView)findViewById(R.id.iv_nowAvatar);
		
		mAvatarDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator 
				+ "TTK-APP/avatar/");
		// Created up front so the camera app and the cropper have somewhere to write cropFile.
		if (!mAvatarDir.exists()) {
			mAvatarDir.mkdirs();
		}
		
		userMgr = TTKApp.getModel().getUserMgr();
		avatarFileName = userMgr.getPhone() + RandomUtil.getRandomNumbers(4) + ".png";
		cropFile = new File(mAvatarDir, avatarFileName);
		avatars = Utility.getFilePath(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator 
				+ "TTK-APP/avatar/", "png");
		
		// With no stored picture, shows the default drawable with the avatar overlay; otherwise
		// bitmapUtils from BaseActivity loads the stored picture value.
		if(TextUtils.isEmpty(userMgr.getUser().getPicture1())){
			nowAvatar.setImageBitmap(QRCodeUtil.addLogo(BitmapFactory.decodeResource(getResources(), R.drawable.avatar_default), BitmapFactory.decodeResource(getResources(), R.drawable.avatar), 1));
		}else{
			bitmapUtils.display(nowAvatar, userMgr.getUser().getPicture1());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relayout_fromPics:
			Crop.pickImage(this);
			break;
		case R.id.relayout_takePics:
			getImageFromCamera();
			break;
		case R.id.btn_sure:
			// Rescans so the list includes files cropped since onCreate; a null or empty result
			// shows a toast and no upload starts.
			avatars.clear();
			avatars = Utility.getFilePath(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator 
					+ "TTK-APP/avatar/", "png");
			if(avatars == null || avatars.size() == 0){
				Toast.makeText(this, "至少需要一张照片", Toast.LENGTH_LONG).show();
			}else{
				new UploadAvatarTask(this).execute((Void)null);
			}
			break;
		default:
			break;
		}
	}
	

	private void beginCrop(Uri source) {
		// Crop output is written back to cropFile whether the source was the gallery or the
		// camera.
		outputUri = Uri.fromFile(cropFile);
		new Crop(source).output(outputUri).setCropType(true).start(this);
	}
	
	private void getImageFromCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imgUri = Uri.fromFile(cropFile);
        // Remembered so that onActivityResult can hand the same captured file to the cropper.
        mCurrentPhotoPath = imgUri.getPath();
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        startActivityForResult(cameraIntent, REQUEST_CODE_CAPTURE_CAMEIA);
    }

	private void handleCrop(Uri result) {
		Bitmap bitmap;
		try {
			// Only the preview gets the overlay here; the file on disk is changed again later by
			// UploadAvatarTask. On IOException a toast is shown and the old preview stays.
			bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), result);
			bitmap = QRCodeUtil.addLogo(bitmap, BitmapFactory.decodeResource(this.getResources(), R.drawable.avatar), 1);
			nowAvatar.setImageBitmap(bitmap);
		} catch (IOException e) {
			Toast.makeText(this, "图像处理异常，请重试", 0).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Results other than RESULT_OK, such as a cancelled pick, are ignored.
		if (resultCode == RESULT_OK) {
            if (requestCode == 9162) {
                // Local image action, setup crop
            	if(result == null){
            		return;
            	}
                beginCrop(result.getData());
            } else if (requestCode == 6709) {
                // Display the cropped result
            	handleCrop(Crop.getOutput(result));
            }else if(requestCode == REQUEST_CODE_CAPTURE_CAMEIA){
               // Set only by getImageFromCamera, so a camera result without a prior capture
               // request is skipped.
               if (mCurrentPhotoPath != null) {
            	   beginCrop(Uri.fromFile(new File(mCurrentPhotoPath)));
               }
            }
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAvatarDir.exists()) {
			// Deletes the directory with every PNG in it, including cropFile.
			FileUtil.deleteFile(mAvatarDir);
		}
	}
	
	
	class UploadAvatarTask extends AsyncTaskWithProgressDialog<Void> {

		public UploadAvatarTask(Context context) {
			super(context);
		}

		@Override
		protected TTKException doInBackground(Void... params) {
			AvatarUploadMgr avatarUploadMgr = new AvatarUploadMgr(userMgr);
			Bitmap bit;
			try {
				// Reads cropFile with 300 by 300 passed to BitmapUtil, adds the overlay, saves it
				// over cropFile, then uploads every path in avatars. A TTKException is returned
				// rather than thrown; null means success and leads to onSuccess.
				bit = BitmapUtil.getBitmapFromUrl(cropFile.getPath(), 300, 300);
				BitmapUtil.compressImage(bit, Bitmap.CompressFormat.PNG, 50);
				bit = QRCodeUtil.addLogo(bit, BitmapFactory.decodeResource(AvatarEditActivity.this.getResources(), R.drawable.avatar), 1);
				Utility.saveBitmap(bit, Bitmap.CompressFormat.PNG, cropFile);
				
				avatarUploadMgr.uploadAvatar(avatars);
			} catch (TTKException e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onSuccess() {
			// Logs in again so the user data held by userMgr reflects the new picture.
			new RefreshLoginTask(AvatarEditActivity.this).execute((Void)null);
		}
	}
	
	class RefreshLoginTask extends AsyncTaskWithProgressDialog<Void> {

		public RefreshLoginTask(Context context) {
			super(context, null);
		}
		
		@Override
		protected TTKException doInBackground(Void... params) {
			User user = userMgr.getUser();
			try {
				// Uses the site code, phone and password already stored on the current user.
				userMgr.login(user.getSiteCode(), user.getPhone(), user.getPassword());
			} catch (TTKException e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onSuccess() {
			// Clears the image cache so later loads do not reuse the previous avatar.
			bitmapUtils.clearCache();
			Toast.makeText(AvatarEditActivity.this, "头像保存成功", Toast.LENGTH_SHORT).show();
			
		}
		
	}
	
	
}
