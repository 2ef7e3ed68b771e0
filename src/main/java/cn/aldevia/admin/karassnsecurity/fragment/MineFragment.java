/*
 * Shows the signed-in user's nickname and avatar, first from saved preferences and then refreshed
 * from the server, and lets the user replace the avatar. Tapping the avatar offers camera or
 * album: the camera path needs the camera permission and writes to a new file, then needs storage
 * permissions before cropping, while the album path crops the picked image directly. Both crop to
 * a 300x300 square returned as a bitmap, which handleCropResult compresses and uploadAvatar sends,
 * caching the returned address. imageUri is the state shared between takePhoto, onActivityResult
 * and the storage permission callback. The other rows open settings screens or log out.
 */
package cn.aldevia.admin.karassnsecurity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.aldevia.admin.karassnsecurity.Const.HttpConstant;
import cn.aldevia.admin.karassnsecurity.MyApp;
import cn.aldevia.admin.karassnsecurity.R;
import cn.aldevia.admin.karassnsecurity.activity.AlertPswActivity;
import cn.aldevia.admin.karassnsecurity.activity.AlertRingToneActivity;
import cn.aldevia.admin.karassnsecurity.activity.HomeActivity;
import cn.aldevia.admin.karassnsecurity.activity.PushManageActivity;
import cn.aldevia.admin.karassnsecurity.http.HttpManage;
import cn.aldevia.admin.karassnsecurity.http.RefreshTokenService;
import cn.aldevia.admin.karassnsecurity.manager.DeviceManage;
import cn.aldevia.admin.karassnsecurity.manager.HostManage;
import cn.aldevia.admin.karassnsecurity.manager.NotifyManage;
import cn.aldevia.admin.karassnsecurity.utils.AbsolutePathUtil;
import cn.aldevia.admin.karassnsecurity.utils.ImageLoaders;
import cn.aldevia.admin.karassnsecurity.utils.L;
import cn.aldevia.admin.karassnsecurity.utils.SDCardUtils;
import cn.aldevia.admin.karassnsecurity.utils.SharedPreferencesUtil;
import cn.aldevia.admin.karassnsecurity.utils.UIUtils;
import cn.aldevia.admin.karassnsecurity.widget.flycoDialog.dialog.listener.OnOperItemClickL;
import cn.aldevia.admin.karassnsecurity.widget.flycoDialog.dialog.widget.ActionSheetDialog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.apache.http.Header;

public class MineFragment extends Fragment {
	@InjectView(R.id.ivAvatar) RoundedImageView  ivAvatar;
	@InjectView(R.id.tvNickName) TextView tvNickName;
	/**
	 * File URI of the photo being captured; set by takePhoto and read when the camera returns and
	 * when storage permission is granted, so it must be set before either.
	 */
	private Uri imageUri;
	private final static int cameraPermissionCode = 100;
	private final static int storagePermissionCode = 101; 
	/**
	 * Activity-result codes matched in onActivityResult's switch, so each must stay distinct; the
	 * hex ones are 4097, 4098 and 4099.
	 */
	private final static int pickImageRequest = 1;  //相册选取
	private final static int cropImageRequest  = 2;  //普通裁切
	private final static int cropPickRequest = 0x1001;  //相册选择裁切
	private final static int cameraRequest   = 0x1002;  //拍照选择裁切
	private final static int cropRequest     = 0x1003 ; //裁切result
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Injection must run before tvNickName and ivAvatar are used just below.
		View view = inflater.inflate(R.layout.fragment_mine,null);
		ButterKnife.inject(this,view);
		tvNickName.setText(SharedPreferencesUtil.getStringOrEmpty("login_username"));
		// The cached address is shown at once so the image appears before the server reply; an
		// empty or blank value leaves the layout's default image.
		String avater = SharedPreferencesUtil.getStringOrEmpty("avatar").trim();
		if(!TextUtils.isEmpty(avater)){
			ImageLoaders.displayRgbImage(avater,ivAvatar);
		}
		loadUserInfo();
		return view;
	}
	//获取用户个人信息
	private void loadUserInfo(){
		// Asks the server for the profile of this app id; on success only the avatar key is used,
		// and an empty value keeps the current image and cached address. Errors are only logged.
		HttpManage.getInstance().obtainUserInfo(MyApp.getInstance().getAppId(), new HttpManage.ResultCallback<Map<String, String>>() {
			@Override
			public void onSuccess(int code, Map<String, String> result) {
				updateAvatar(code,result);
			}
			@Override
			public void onError(Header[] headers, HttpManage.Error error) {
				L.logInfo("avatar","error=="+error.getCode());
			}
			public void updateAvatar(int code,Map<String, String> result){
				L.logInfo("avatar","error=="+code);
				String avatar = result.get("avatar");
				if(!TextUtils.isEmpty(avatar)){
					ImageLoaders.displayRgbImage(avatar, ivAvatar);
					// Caching the address lets the next onCreateView show it before the network
					// answers.
					SharedPreferencesUtil.putString("avatar",avatar);
				}
			}
		});
	}
	
	private void uploadAvatar(byte[] avatar) {
		// Sends the compressed image bytes; the server's reply carries the new image address under
		// the key url.
		HttpManage.getInstance().upLoadUserAvatar(avatar, new HttpManage.ResultCallback<Map<String, String>>() {
			@Override
			public void onSuccess(int code, Map<String, String> result) {
				updateAvatar(code,result);
			}
			@Override
			public void onError(Header[] headers, HttpManage.Error error) {
				L.logInfo("avatar","error=="+error.getCode());
				// Nothing is shown once the fragment has left its activity.
				if (getActivity() == null) {
					return;
				}
				// Only the network and service codes have a message; any other code passes an
				// empty string to the crouton.
				String msg = "";
				switch (error.getCode()){
					case HttpConstant.errorCode1001001:
						msg =  getString(R.string.net_err_hint);
						break;
					case HttpConstant.errorCode5031001:
						msg =  getString(R.string.service_err_hint);
						break;
				}
				((HomeActivity)getActivity()).showCrouton(msg);
			}
			public void updateAvatar(int code,Map<String, String> result){
				// An empty url leaves both the image and the cache unchanged and shows no success
				// message.
				String avatar = result.get("url");
				if(!TextUtils.isEmpty(avatar)){
					// The address is kept even when the fragment has left its activity.
					if (getActivity() != null) {
						((HomeActivity)getActivity()).showAltCrouton(UIUtils.getString(R.string.avater_alert_success));
					}
					SharedPreferencesUtil.putString("avatar",avatar);
					ImageLoaders.displayRgbImage(avatar, ivAvatar);
			}
		}});
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
	}
	@OnClick({R.id.ivAvatar,R.id.rlAlertRing,R.id.rlAlertPsw,R.id.alPushManage,R.id.btnLogout})
	public void onClick(View v){
		switch (v.getId()){
			case R.id.ivAvatar:
				final String takePhoto = UIUtils.getString(R.string.item_take_photo);
				final String photoAlbum = UIUtils.getString(R.string.item_album);
				String[] stringItems = new String[]{takePhoto, photoAlbum};
				// Two items in order, so position 0 is take photo and position 1 is album in the
				// switch below.
				final ActionSheetDialog dialog = new ActionSheetDialog(getActivity(), stringItems, null);
				dialog.isTitleShow(false).titleTextSize(14.5f).cancelText(UIUtils.getString(R.string.cancel_text)).itemTextColor(UIUtils.getColor(R.color.red)).show();
				dialog.setOnOperItemClickL(new OnOperItemClickL() {
					@Override
					public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
						switch (position){
							case 0 :
								// The camera path waits for the CAMERA permission;
								// onCameraPermissionGranted then calls takePhoto.
								PermissionGen.with(MineFragment.this).addRequestCode(cameraPermissionCode)
								.permissions(new String[] {Manifest.permission.CAMERA}).request();
								break;
							case 1 :
								// The album path asks for no permission here; the picked image's
								// URI returns under pickImageRequest and goes straight to
								// cropping.
								Intent intent = new Intent(Intent.ACTION_PICK, null);
								intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
								startActivityForResult(intent, pickImageRequest);
								break;
						}
						// Dismissed after any item, including positions the switch ignores.
						dialog.dismiss();
					}
				});
				break;
			case R.id.rlAlertPsw:
				getActivity().startActivity(new Intent(getActivity(), AlertPswActivity.class));
				break;
			case R.id.rlAlertRing:
				startActivity(new Intent(getActivity(), AlertRingToneActivity.class));
				break;
			case R.id.alPushManage:
				startActivity(new Intent(getActivity(), PushManageActivity.class));
				break;
			case R.id.btnLogout://退出出帐号时，将推送以及设备复制部至默认状态
				// The app-level logout runs first, then the device, host and notification managers
				// are reset, the saved password is blanked and the token refresh service is
				// stopped; the saved username is kept.
				MyApp.getInstance().logout(getActivity());
				DeviceManage.getInstance().clear();
				HostManage.getInstance().clearAll();
				NotifyManage.getInstance().clearInstance();
				SharedPreferencesUtil.putString("login_password","");
				getActivity().stopService(new Intent(getActivity(), RefreshTokenService.class));
				break;
		}
	}
	
	@PermissionSuccess(requestCode = cameraPermissionCode)
	public void onCameraPermissionGranted() {
		takePhoto();
	}
	
	@PermissionFail(requestCode = cameraPermissionCode)
	public void onCameraPermissionDenied() {
		UIUtils.showToast(UIUtils.getString(R.string.tips_camera_not_granted));
	}
	
	@PermissionSuccess(requestCode = storagePermissionCode)
	public void onStoragePermissionGranted() {
		startCrop(imageUri);
	}
	
	@PermissionFail(requestCode = storagePermissionCode)
	public void onStoragePermissionDenied() {
		UIUtils.showToast(UIUtils.getString(R.string.tips_extern_not_granted));
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Forwards results to PermissionGen, which calls the @PermissionSuccess or @PermissionFail
		// method whose requestCode matches; without this neither callback would run.
		PermissionGen.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
	}
	
	public File createImageFile() {
		// Names the file user_icon_ plus the current time in milliseconds, so each capture gets a
		// new file in the app-named pictures folder.
		File imageFile = new File(SDCardUtils.getPicturesDir(getString(R.string.app_name)), "user_icon_" + new Date().getTime() + ".jpg");
        Log.d("tag", "Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)--->\n" + imageFile.getAbsolutePath());
        return imageFile;
	}
	private void takePhoto() {
		// A fresh target file each time; its URI is kept in imageUri because the camera writes the
		// photo there and this request's result intent is not read.
		imageUri = Uri.fromFile(createImageFile());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, cameraRequest);
	}

	private void pickAndCropImage() {
		imageUri = Uri.fromFile(createImageFile());
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, cropPickRequest);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("TAG", "imgUri--->onactivityresult");
		// Cancelled or failed results match no case and do nothing.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
				case pickImageRequest:
					// The picked image's content URI is cropped directly; the crop answers under
					// cropImageRequest.
					if (null != data && null != data.getData()) {
						L.logInfo("data123", data.getData().toString());
						startCrop(data.getData());
					}
					break;
				
				case cropImageRequest:
					if (null != data) {
						// Crop results carry the bitmap in extras because startCrop asks for
						// return-data.
						handleCropResult(data);
					}
					break;
				
				case cropPickRequest://选择等待裁剪的图片
					if (null != data && null != imageUri) {
						Log.d("TAG", "imgUri--->" + imageUri.toString());
					}
					break;
				
				case cameraRequest:
					// Only imageUri is checked, not data, because the camera wrote to the file
					// named in EXTRA_OUTPUT; the logs and toasts only echo that location.
					if (null != imageUri) {
						Log.d("TAG", "REQUEST_CODE_CAMERA imgUri--->" + imageUri.toString());
						Log.d("TAG", "REQUEST_CODE_CAMERA imgUri--->" + imageUri.getPath());
						Log.d("TAG", "REQUEST_CODE_CAMERA imgUri--->" + Uri.fromFile(new File(AbsolutePathUtil.getRealPathFromUri(getActivity(), imageUri))).toString());
						Log.d("TAG", "REQUEST_CODE_CAMERA imgUri--->" + toMediaContentUri(Uri.fromFile(new File(AbsolutePathUtil.getRealPathFromUri(getActivity(), imageUri)))).toString());
						UIUtils.showToast("uri ==" + imageUri.toString());
						UIUtils.showToast("uri ==" + imageUri.getPath());
						
						// Cropping the file waits for both storage permissions;
						// onStoragePermissionGranted then calls startCrop with imageUri.
						PermissionGen.with(this).addRequestCode(storagePermissionCode).
								permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).
								request();
					} else {
						UIUtils.showToast("uri \u4e3a\u7a7a");
					}
					break;
				
				case cropRequest://裁切图片后返回的图片
					// Decodes the file at imageUri's path, shows it, then compresses and uploads
					// it the same way handleCropResult does.
					if (null != data && null != imageUri) {
						Log.d("TAG", "imgUri REQUEST_CODE_CROP_IMG--->" + imageUri.toString());
						Log.d("TAG", "imgUri REQUEST_CODE_CROP_IMG--->" + imageUri.getPath());
						UIUtils.showToast("imgUri==" + imageUri.toString());
						ImageLoaders.displayRgbImage(imageUri.toString(), ivAvatar);
						Bitmap photo = BitmapFactory.decodeFile(imageUri.getPath());
						//字节输出流
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						//压缩
						photo.compress(Bitmap.CompressFormat.PNG, 70, baos);
						L.logInfo("avatarC", "length==" + baos.toByteArray().length);
						uploadAvatar(baos.toByteArray());
					}else{
						UIUtils.showToast("data null");
					}
					break;
			}
		}
		
	}

	/**
	 * Takes the cropped bitmap from the data extra; with no extras or no such entry nothing is
	 * shown or uploaded.
	 */
	private void handleCropResult(Intent data) {
		Bundle extras = data.getExtras();
		if(null!= extras && null != extras.getParcelable("data")){
			Bitmap photo = extras.getParcelable("data");
			BitmapDrawable drawable = new BitmapDrawable(getResources(), photo);
			ivAvatar.setImageDrawable(drawable);
			//字节输出流
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			//压缩
			photo.compress(Bitmap.CompressFormat.PNG, 70, baos);
			// PNG is lossless, so Android ignores the quality value 70; the length logged here is
			// the byte count sent to uploadAvatar.
			L.logInfo("avatarC","length=="+baos.toByteArray().length);
			uploadAvatar(baos.toByteArray());
		}
	}
	
	/**
	 * 裁切等待处理的图片
	 *
	 * @param uri
	 */
	public void startCrop(Uri uri) {
		// Asks a system crop activity for a 1:1, 300x300 image returned as a bitmap under the data
		// extra, which handleCropResult reads when cropImageRequest comes back.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX",  1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY",  300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, cropImageRequest);
	}

	/**
	 * Unlike startCrop, asks the crop activity to write a JPEG into uri itself rather than return
	 * the bitmap, answering under cropRequest; a null uri starts nothing.
	 */
	private void startCropIntent(Uri uri) {
		if (null != uri) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, cropRequest);
		}
	}
	
	private Uri toMediaContentUri(Uri uri) {
		// Turns a file URI into a MediaStore content URI when the image is indexed; other schemes
		// come back unchanged.
		String scheme = uri.getScheme();
		if (scheme.equals("file")) {
			String path = uri.getEncodedPath();
			if (path != null) {
				path = Uri.decode(path);
				ContentResolver cr = getActivity().getContentResolver();
				StringBuffer buff = new StringBuffer();
				buff.append("(")
						.append(MediaStore.Images.ImageColumns.DATA)
						.append("=")
						.append("?")
						.append(")");
				// Selects rows whose DATA column equals the decoded path, passing the path as a
				// bound argument rather than inside the selection text.
				Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID},
						buff.toString(), new String[]{path}, null);
				int index = 0;
				// If several rows match, the id of the last one wins; no match leaves index at 0,
				// which keeps the file URI.
				for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
					int columnIndex = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
					index = cur.getInt(columnIndex);
				}
				cur.close();
				if (index != 0) {
					Uri uri_temp = Uri.parse("content://media/external/images/media/" + index);
					if (uri_temp != null) {
						uri = uri_temp;
					}
				}
			}
		}
		L.logInfo("TAG", "uri = " + uri);
		return uri;
	}
}
