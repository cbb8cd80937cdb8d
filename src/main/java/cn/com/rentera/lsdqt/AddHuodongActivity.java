/*
 * Form for submitting an activity with a title, content, the org id from the "id" extra, the
 * stored user id and any attached images. Images come from a gallery picker (request 989, uploaded
 * one after another) or from the camera (cropped, then uploaded alone). Each image is
 * base64-encoded on a worker thread into imgStr, then handler sends it as "SubmitAttach". Each
 * returned file_path is added to imgURLList, and on submit these paths are joined with commas into
 * attach_list for "SubmitOrgActivity". parseGroupLists uses the reply's arg1 to tell a single
 * image (1), a batch image (10) and the form submit apart.
 */
package cn.com.rentera.lsdqt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.rentera.lsdqt.logic.ImgFileListActivity;
import cn.com.rentera.lsdqt.net.Connection;
import cn.com.rentera.lsdqt.net.ConnectionToService;
import cn.com.rentera.lsdqt.other.FileUtils;
import cn.com.rentera.lsdqt.other.JSONHelper;
import cn.com.rentera.lsdqt.other.ParseMessage;
import cn.com.rentera.lsdqt.other.ReadImgToBinary2;
import cn.com.rentera.lsdqt.other.ShowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 添加活动
 * 
 */
public class AddHuodongActivity extends Activity {
	private static final int PHOTO_CODE = 1;
	private static final int CAMERA_CODE = 2;
	private static final int CUT_CODE = 3;
	EditText et1;
	EditText et2;
	private String id = "";
	/**
	 * MediaStore entry created before the camera starts; the camera writes the photo into it.
	 */
	private Uri imagePath;
	/**
	 * File path of the camera photo, used both as the crop input and as the crop output.
	 */
	private String imagPathstr = "";
	/**
	 * Created on first use and shared by single and batch uploads, so both show progress in the
	 * same dialog.
	 */
	private ProgressDialog pd = null;
	/**
	 * Server paths of every image uploaded so far, across all batches; stays null until the first
	 * upload succeeds.
	 */
	private ArrayList<String> imgURLList = null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 99 means a batch image has been encoded; an empty imgStr skips that image and moves
			// on to the next.
			if (msg.what == 99) {
				if (imgStr != null && !"".equals(imgStr)) {
					ConnectionToService cons = new ConnectionToService(
							AddHuodongActivity.this, handler);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("base", imgStr);
					HashMap<String, Object> map1 = new HashMap<String, Object>();
					map1.put("parameters", map);
					// Tag 10 marks a batch upload, and parseGroupLists moves on to the next file
					// when a reply carries arg1 10.
					cons.setInfo("SubmitAttach", JSONHelper.toJSON(map1),
							10);
					cons.getMessageFromService(false, "", "");
				} else {
					uploadImageList();
				}
			} else if (msg.what == 66) {
				if (imgStr != null && !"".equals(imgStr)) {
					ConnectionToService cons = new ConnectionToService(
							AddHuodongActivity.this, handler);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("base", imgStr);
					HashMap<String, Object> map1 = new HashMap<String, Object>();
					map1.put("parameters", map);
					cons.setInfo("SubmitAttach", JSONHelper.toJSON(map1),
							1);
					cons.getMessageFromService(false, "", "");
				} else {
					pd.dismiss();
				}
			} else {
				if (pd != null && pd.isShowing() && msg != null) {
					// A single-image reply (arg1 1) or a failed connection closes the dialog; a
					// batch keeps it open until uploadImageList reaches the end.
					if (msg.arg1 == 1 || msg.what != Connection.INTSECUCESS) {
						pd.dismiss();
					}
				}
				// con is set only by the submit request, so this stops the submit's progress
				// dialog.
				if (con != null)
					con.stopProgressDialog();
				parseGroupList(msg);
			}
		};
	};
	ConnectionToService con;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addhuodong);
		((TextView) findViewById(R.id.partygridsecend_titleLayout)
				.findViewById(R.id.titlelayout_tittlename)).setText("活动上传");
		id = getIntent().getStringExtra("id");
		findViewById(R.id.partygridsecend_titleLayout)
				.findViewById(R.id.titlelayout_layout_back)
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.add_pic).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				KeyBoardCancle();
				showPicDialog();

			}
		});
		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		findViewById(R.id.tijiao).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final String ti = et1.getText().toString().trim();
				final String ny = et2.getText().toString().trim();
				if (!TextUtils.isEmpty(ti) && !TextUtils.isEmpty(ny)) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							AddHuodongActivity.this);
					dialog.setTitle("提示");
					dialog.setCancelable(false);
					dialog.setMessage("是否确定提交！");
					dialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialogInterface,
										int which) {
									String imageUrl = "";
									// Joins the paths and drops the trailing comma: ["a","b"]
									// becomes "a,b," and then "a,b"; with no images, attach_list
									// is "".
									if (imgURLList != null
											&& imgURLList.size() != 0) {
										for (String s : imgURLList) {
											imageUrl += s + ",";
										}
										imageUrl = imageUrl.substring(0,
												imageUrl.length() - 1);
									}

									con = new ConnectionToService(
											AddHuodongActivity.this, handler);
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("org_id", id);
									map.put("title", ti);
									map.put("content", ny);
									map.put("attach_list", imageUrl);
									map.put("user_id",
											getSharedPreferences(
													"saveLoginMsg",
													MODE_PRIVATE).getString(
													"userId", ""));
									HashMap<String, Object> map1 = new HashMap<String, Object>();
									map1.put("parameters", map);
									con.setInfo("SubmitOrgActivity",
											JSONHelper.toJSON(map1),
											2);
									// The reply has no arg1 of 1 or 10, so parseGroupLists shows
									// the success toast, sets result 1 and finishes.
									con.getMessageFromService(true, "", "提交中...");
								}
							});
					dialog.setNegativeButton("取消", null);
					dialog.show();
				} else {
					ShowDialog.ShowToast(AddHuodongActivity.this, "请填写完整信息");
				}

			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	protected void showPicDialog() {
		final AlertDialog ad = new AlertDialog.Builder(this).create();
		View view = getLayoutInflater().inflate(R.layout.select_pic, null);
		view.findViewById(R.id.photos).setOnClickListener(

		new View.OnClickListener() {

			public void onClick(View v) {
				ad.dismiss();
				Intent intent = new Intent();
				intent.setClass(AddHuodongActivity.this, ImgFileListActivity.class);
				// ImgFileListActivity is expected to return the chosen paths as the "files" string
				// list, which the 989 case reads.
				startActivityForResult(intent, 989);
			}
		});
		view.findViewById(R.id.camera).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						ad.dismiss();
						// 拍照
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						// 设置文件名称
						String displayname = format.format(new Date());
						Intent takephoto = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						ContentValues values = new ContentValues(1);
						// 设置文件名称
						values.put(MediaStore.Images.Media.DISPLAY_NAME,
								displayname);
						// 设置文件描述
						values.put(MediaStore.Images.Media.DESCRIPTION,
								"this is description");
						values.put(MediaStore.Images.Media.MIME_TYPE,
								"image/jpeg");
						imagePath = getContentResolver()
								.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										values);
						takephoto.putExtra(MediaStore.EXTRA_OUTPUT, imagePath);
						startActivityForResult(takephoto, CAMERA_CODE);
					}
				});
		ad.setView(view);
		ad.show();
	}

	private void parseGroupList(Message msg) {
		// Reply codes other than these three are ignored.
		switch (msg.what) {
		case Connection.INTEXCEPTION:
			ShowDialog.ShowToast(this, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTCONNECTTIMEOUT:
			ShowDialog.ShowToast(this, "网络异常\n请检查你的网络状况");
			break;
		case Connection.INTSECUCESS:
			parseGroupLists(msg);
			break;
		}
	}

	private void parseGroupLists(Message msgs) {
		String message = msgs.obj.toString();
		HashMap<String, Object> hasmap = ParseMessage.parseLogin(message);
		if (hasmap.get("state").toString().trim().equals("successful")) {
			// A single-image reply only records the path; there is no next file to upload.
			if (msgs.arg1 == 1) {
				String imgUrl = hasmap.get("file_path").toString().trim();
				if (imgURLList == null) {
					imgURLList = new ArrayList<String>();
				}
				imgURLList.add(imgUrl);
			} else if (msgs.arg1 == 10) {
				// imgStr is cleared before the next file is encoded, so a stale string is never
				// sent again.
				imgStr = "";
				String imgUrl = hasmap.get("file_path").toString().trim();
				if (imgURLList == null) {
					imgURLList = new ArrayList<String>();
				}
				imgURLList.add(imgUrl);
				uploadImageList();
			} else {
				Toast.makeText(AddHuodongActivity.this, "添加成功！", Toast.LENGTH_SHORT)
						.show();
				setResult(1);
				finish();
			}
		} else {
			if (msgs.arg1 == 1){
				Toast.makeText(AddHuodongActivity.this, "图片上传失败！", Toast.LENGTH_SHORT)
						.show();
			}else if(msgs.arg1 == 10){
				// A failed batch image is skipped without recording a path, and the batch carries
				// on with the next file.
				uploadImageList();
			} else {
				Toast.makeText(AddHuodongActivity.this, "添加失败，请重试！", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Paths chosen in the gallery; curUploadIndex points at the file being uploaded, and imgStr
	 * holds its base64 text once the worker thread has written it.
	 */
	ArrayList<String> fileList = null;
	int curUploadIndex = -1;
	String imgStr = "";
	public void uploadImageList() {
		// For 3 files the index goes 0, 1, 2 with messages "1 of 3" to "3 of 3"; on the next call
		// 2 < 2 is false, so the completion toast shows and the dialog closes.
		if (curUploadIndex < fileList.size() - 1) {
			curUploadIndex++;
			if (pd == null) {
				pd = new ProgressDialog(AddHuodongActivity.this);
				pd.setCancelable(false);
			}
			pd.setMessage("正在上传第" + (curUploadIndex + 1) + "张图片，共"
					+ fileList.size() + "张");
			if (!pd.isShowing()) {
				pd.dismiss();
				pd.show();
			}
			// Encoding runs off the main thread; the upload is started from the handler once
			// message 99 arrives on the main thread.
			new Thread(new Runnable() {

				public void run() {
					imgStr = ReadImgToBinary2
							.imgToBase64(fileList.get(curUploadIndex));
					handler.sendEmptyMessage(99);
				}
			}).start();

		} else {
			Toast.makeText(AddHuodongActivity.this, "上传完成！", Toast.LENGTH_SHORT)
					.show();
			pd.dismiss();
		}
	}

	/**
	 * Running total of selected images, shown on the add button; it is not reset between
	 * selections.
	 */
	int count = 0;

	public void uploadImage(final String path) {
		if (pd == null) {
			pd = new ProgressDialog(AddHuodongActivity.this);
			pd.setMessage("图片上传中,请稍后...");
			pd.setCancelable(false);
		}
		pd.show();
		new Thread(new Runnable() {

			public void run() {
				imgStr = ReadImgToBinary2
						.imgToBase64(path);
				handler.sendEmptyMessage(66);
			}
		}).start();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_CODE:

				if (imagePath != null) {
					System.out.println("imagePath:" + imagePath);
					String paths = FileUtils.getPath(this, imagePath);
					imagPathstr = paths;
					// If starting the crop throws, for example when no app handles the crop
					// action, the uncropped photo is uploaded directly.
					try {
						cutPic(imagPathstr);
					} catch (Exception e) {
						uploadImage(paths);
					}
				}
				break;
			// The crop wrote its result back over imagPathstr, so the cropped file is uploaded
			// from the same path.
			case CUT_CODE:
				count++;
				((TextView) findViewById(R.id.add_pic)).setText("继续添加(已选择"
						+ count + "张图片)");
				uploadImage(imagPathstr);
				break;
			case 989:
				fileList = new ArrayList<String>();
				Bundle bundle = data.getExtras();
				if (bundle != null && bundle.getStringArrayList("files") != null) {
					fileList = bundle.getStringArrayList("files");
					count += fileList.size();
					((TextView) findViewById(R.id.add_pic)).setText("继续添加(已选择"
							+ count + "张图片)");
					// 新选择的图片从第一张开始上传
					curUploadIndex = -1;
					uploadImageList();
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Input and output are the same file, so a finished crop replaces the original photo in place.
	 */
	private void cutPic(String path) throws Exception {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		intent.putExtra("outputFormat", "JPEG");
		startActivityForResult(intent, CUT_CODE);
	}

	/**
	 * Hides the soft keyboard before the picture dialog opens; it does nothing if the window has
	 * no decor view yet.
	 */
	public void KeyBoardCancle() {

		View view = getWindow().peekDecorView();// 取得decorView，用于获取窗口token
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);// 输入法管理器
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);// 隐藏软键盘
		}
	}

}
