/*
 * Lets the user edit the preview ("试看") content of an audio lesson as a list of text, voice and
 * image items of AudioBean, and save it back on exit. initData seeds lookAtBeans from the shared
 * AudiosContentBeans and binds it to a CreateAudiosContentAdapter, whose item callback removes,
 * plays or enlarges entries. Text is added through the keyboard send action, voice by holding
 * recordTv, and images through the chooser and onActivityResult. Voice and image items are
 * appended at once and later get a server file_url or are dropped, depending on the upload result.
 * Tapping save stores lookAtBeans into the shared bean and finishes with RESULT_OK.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.AudioBean;
import com.prilato.xiangxue.bean.AudiosContentBeans;
import com.prilato.xiangxue.db.FilePathUtil;
import com.prilato.xiangxue.ui.adapter.CreateAudiosContentAdapter;
import com.prilato.xiangxue.util.AudioHandleUtils;
import com.prilato.xiangxue.util.ChooseImageUtil;
import com.prilato.xiangxue.util.ImageUtil;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试看内容编辑界面
 */

public class SetAudiosPreviewContentActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Shared content holder read in initData and written on save; when it is null the adapter is
	 * never created, so every adapter use below checks for null.
	 */
	private AudiosContentBeans audiosContentBean;
	/**
	 * Working list of items, typed by this code as 1 for text, 2 for voice and 3 for image; every
	 * change is pushed to the adapter through setData.
	 */
	private List<AudioBean> lookAtBeans = new ArrayList<AudioBean>(); // 上一步填写存储的内容
	private CreateAudiosContentAdapter adapter;

	private ImageView coverIv;
	private TextView uploadCoverTv;

	private EditText input_titleEt;
	private ImageButton inputTypeBtn; // 切换语音输入键盘

	private TextView recordTv;
	private EditText textInputEt;

	/**
	 * Output Uri returned by the image chooser, used only when the result Intent carries no Uri,
	 * and cleared once used.
	 */
	private Uri value;

	private ListView listView;

	@Override
	public int getLayoutRes() {
		return R.layout.activity_create_audios_content;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void initView(Bundle savedInstanceState) {

		findViewById(R.id.backIv).setOnClickListener(this);
		findViewById(R.id.nextTv).setOnClickListener(this);
		TextView nextTv = (TextView) findViewById(R.id.nextTv);
		TextView titleTv = (TextView) findViewById(R.id.titleTv);
		nextTv.setText("保存");
		titleTv.setText("试看内容");

		timesTv = (TextView) findViewById(R.id.timesTv);
		recordLayout = (RelativeLayout) findViewById(R.id.recordLayout);
		record_micIv = (ImageView) findViewById(R.id.record_micIv);
		inputTypeBtn = (ImageButton) findViewById(R.id.inputTypeBtn);
		findViewById(R.id.inputImageBtn).setOnClickListener(this);

		recordTv = (TextView) findViewById(R.id.recordTv);
		textInputEt = (EditText) findViewById(R.id.textInputEt);

		listView = (ListView) findViewById(R.id.listView);

		inputTypeBtn.setOnClickListener(this);

		// The header is added before setAdapter in initData, so it sits above the item rows.
		listView.addHeaderView(getHead());

		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 获取音樂內容要保存的bean对象
		audiosContentBean = AudiosContentBeans.getInstance();

		// An existing preview list wins; only when none exists is the list seeded from the full
		// content list.
		if (audiosContentBean != null) {
			if (audiosContentBean.getLookAtBeanList() != null) {
				lookAtBeans.addAll(audiosContentBean.getLookAtBeanList());
			} else if (audiosContentBean.getListBean() != null) {
				lookAtBeans.addAll(audiosContentBean.getListBean());
			}

			adapter = new CreateAudiosContentAdapter(
					SetAudiosPreviewContentActivity.this, lookAtBeans,
					new CreateAudiosContentAdapter.CallBack() {

						@Override
						public void callback(View v) {
							int p;
							// The tag holds the item position; the play and enlarge branches check
							// it against the data size before use.
							p = (Integer) v.getTag();
							switch (v.getId()) {
							case R.id.closeIv:
								if (adapter != null)
									adapter.remove(p);
								break;
							case R.id.audioLayout:
								if (adapter != null
										&& adapter.getData() != null && p >= 0
										&& p < adapter.getData().size()) {
									AudioBean bean = adapter.getData().get(p);
									// 播放语音 执行动画
									ImageView audioIv = (ImageView) v
											.findViewById(R.id.audioIv);
									AudioHandleUtils.getInstance().playRecord(
											SetAudiosPreviewContentActivity.this,
											bean.getContent(), audioIv,
											R.drawable.audio_withe_icon_anim,
											R.drawable.audio_withe_3);
								}

								break;
							case R.id.bubble_image:
								if (adapter != null
										&& adapter.getData() != null && p >= 0
										&& p < adapter.getData().size()) {
									List<String> urlList = new ArrayList<String>();
									// Index of the tapped image among the images only, not among
									// all items.
									int position = 0;
									// Collects the contents of type 3 items in order; for example,
									// types [1,3,2,3] with p=3 give two URLs and position 1, so
									// the viewer opens on the second image.
									for (int i = 0; i < adapter.getData()
											.size(); i++) {
										AudioBean bean = adapter.getData().get(
												i);
										if (bean.getType() == 3) {
											urlList.add(bean.getContent());
											if (p == i) {
												position = urlList.size() - 1;
											}
										}
									}

									ImageUtil
											.showDialog(
													urlList,
													position,
													SetAudiosPreviewContentActivity.this);
								}
								break;
							}
						}
					});

			listView.setAdapter(adapter);
		}
	}

	/**
	 * 构建头部布局
	 */
	private View getHead() {
		View view = View.inflate(SetAudiosPreviewContentActivity.this,
				R.layout.set_look_at_hint_layout, null);
		view.findViewById(R.id.top_insertBtn).setVisibility(View.GONE);
		return view;
	}

	@Override
	public void initEvent() {

		textInputEt
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the send action adds an item; the entered text becomes a type 1
						// bean and the field is cleared.
						if (actionId == EditorInfo.IME_ACTION_SEND) {
							String searchStr = textInputEt.getText()
									.toString();

							textInputEt.setText("");

							AudioBean bean = new AudioBean();
							bean.setType(1);
							bean.setContent(searchStr);
							lookAtBeans.add(bean);

							if (adapter != null)
								adapter.setData(lookAtBeans);

							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(
											getCurrentFocus().getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
						}
						// Returning false leaves the action to default handling as well.
						return false;
					}
				});

		recordTv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Pressing starts recording, with timesTv passed to the recorder, and shows the
				// overlay with the animated mic.
				case MotionEvent.ACTION_DOWN:
					// 開始錄音
					AudioHandleUtils.getInstance().startRecord(
							SetAudiosPreviewContentActivity.this, timesTv);

					recordLayout.setVisibility(View.VISIBLE);
					record_micIv
							.setImageResource(R.drawable.mic_record_anim);
					AnimationDrawable animationDrawable = (AnimationDrawable) record_micIv
							.getDrawable();
					animationDrawable.start();

					break;
				// A cancelled gesture stops and releases the recorder without adding an item.
				case MotionEvent.ACTION_CANCEL:
					recordLayout.setVisibility(View.GONE);
					record_micIv.setImageResource(R.drawable.mic_white_4);
					AudioHandleUtils.getInstance()
							.stopRecord2(SetAudiosPreviewContentActivity.this);
					AudioHandleUtils.getInstance().release();
					break;
				case MotionEvent.ACTION_UP:
					// 錄音結束
					recordLayout.setVisibility(View.GONE);
					record_micIv.setImageResource(R.drawable.mic_white_4);

					AudioBean bean = new AudioBean();
					// The duration is read before stopRecord2 is called.
					bean.setDuration(AudioHandleUtils.getInstance()
							.getSecond());

					String recordPath = AudioHandleUtils.getInstance()
							.stopRecord2(SetAudiosPreviewContentActivity.this);
					// The bean is shown at once with the local path as content; uploadFile later
					// swaps in the server URL or removes the bean.
					lookAtBeans.add(bean);
					bean.setType(2);
					bean.setContent(recordPath);
					// 上傳語音文件
					uploadFile(Uri.parse(recordPath), bean);

					AudioHandleUtils.getInstance().release();

					if (adapter != null)
						adapter.setData(lookAtBeans);

					break;
				}

				// Consuming every event keeps this view receiving the later UP or CANCEL of the
				// same gesture.
				return true;
			}
		});
	}

	@Override
	public void chanageBar() {

	}

	/**
	 * 设置状态栏颜色
	 */
	@Override
	protected void initStatusBar() {
		TopBarColorSetUtils topBarColorSetUtils = new TopBarColorSetUtils();
		topBarColorSetUtils.createStatusView(this, getResources().getColor(
				R.color.stausBarColor));
	}

	@Override
	protected void onLoginResult(boolean loginSuccess) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIv:
			finish();
			break;
		// The list is stored by reference, so the shared bean holds the very list edited here; the
		// result Intent carries no extras.
		case R.id.nextTv:
			Intent data = new Intent();
			if (audiosContentBean != null) {
				// 保存数据
				audiosContentBean.setLookAtBeanList(lookAtBeans);
			}

			setResult(RESULT_OK, data);

			finish();
			break;
		case R.id.inputTypeBtn:// 点击切换键盘
			// isRecord starts true, matching the initial layout where the record button shows and
			// the text field is hidden.
			if (isRecord) { // 当前是录音界面--->切换键盘输入
				inputTypeBtn.setImageResource(R.drawable.switch_audio);
				recordTv.setVisibility(View.GONE);
				textInputEt.setVisibility(View.VISIBLE);
				isRecord = false;
			} else {
				// 当前键盘界面--->切换为录音输入
				inputTypeBtn.setImageResource(R.drawable.keyboard_icon);
				recordTv.setVisibility(View.VISIBLE);
				textInputEt.setVisibility(View.GONE);
				isRecord = true;
			}
			break;
		case R.id.inputImageBtn: // 添加图片
			// The returned Uri is kept so a camera shot can still be found when the result carries
			// no data.
			value = ChooseImageUtil.chooseImage("cover"
					+ System.currentTimeMillis() + ".png",
					SetAudiosPreviewContentActivity.this, CHOOSE_IMAGE_CODE);
			break;
		}

	}

	/**
	 * 上传录音文件
	 * 
	 * @param uri
	 *            音频文件在本地路径
	 * @param bean
	 *            对应的音频文件对象
	 */
	private void uploadFile(Uri uri, AudioBean bean) {
		// The final copy lets the callbacks find the bean in lookAtBeans by identity.
		final AudioBean content = bean;
		ChooseImageUtil.uploadFile(uri,
				SetAudiosPreviewContentActivity.this, true,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Only a 200 reply with a file_url changes the content; otherwise the bean
						// keeps its local path and stays in the list.
						if (responseInfo != null && responseInfo.statusCode == 200) {
							try {
								JSONObject root = new JSONObject("" + responseInfo.result);
								if (root.has("file_url")) {
									String file_url = root.getString("file_url");
									content.setContent(file_url);
								}

								if (adapter != null)
									adapter.setData(lookAtBeans);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						LogUtils.e(TAG, "responseInfo.result="
								+ responseInfo.result+"  " + responseInfo.statusCode);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e(TAG, "error=" + error + "  msg=" + msg);
						Toast.makeText(
								SetAudiosPreviewContentActivity.this,
								"有语音未上传成功,请重试！", Toast.LENGTH_SHORT).show();
						// On failure the voice item is removed from the list and the user is asked
						// to retry.
						lookAtBeans.remove(content);
						if (adapter != null)
							adapter.setData(lookAtBeans);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.e(TAG, "requestCOde=" + requestCode + "  resultCode="
				+ resultCode + "  data=" + data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Matches the request code passed to chooseImage for the add-image button.
			case CHOOSE_IMAGE_CODE:
				AudioBean bean = null;
				// Gallery picks return their Uri in data. For camera shots data is null or has no
				// Uri, and the output Uri saved in value is used instead.
				if (data != null && data.getData() != null) {
					// 执行图片上传操作
					bean = new AudioBean();
					File file = FilePathUtil.getFileByUri(data.getData(), this);

					uploadImage(Uri.fromFile(file), bean);
				} else if (value != null) { // 当前是拍摄的照片
					bean = new AudioBean();
					uploadImage(value, bean);
					value = null;
				}

				// The bean is appended after its upload is started, with type 3 and no content
				// until onSuccess sets the file_url.
				if (bean != null) {
					bean.setType(3);
					lookAtBeans.add(bean);

					if (adapter != null)
						adapter.setData(lookAtBeans);
				}

				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传图片
	 * 
	 * @param uri
	 *            对应图片所在的uri路径
	 * @param bean
	 *            对应的图片对象
	 */
	private void uploadImage(Uri uri, AudioBean bean) {
		final AudioBean content = bean;
		ChooseImageUtil.uploadFile(uri,
				SetAudiosPreviewContentActivity.this, false,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Success requires status 200, parseable JSON and a file_url key; the
						// return skips the failure path below.
						if (responseInfo != null && responseInfo.statusCode == 200) {
							try {
								JSONObject root = new JSONObject("" + responseInfo.result);
								if (root.has("file_url")) {
									String file_url = root.getString("file_url");
									content.setContent(file_url);
									if (adapter != null)
										adapter.setData(lookAtBeans);
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						LogUtils.e(TAG, "responseInfo.result="
								+ responseInfo.result+"  " + responseInfo.statusCode);
						// Any other outcome, including a JSONException, is handled as a failure,
						// so the image bean is removed rather than left without content.
						onFailure(null, "upload response without usable file_url");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e(TAG, "error=" + error + "  msg=" + msg);
						if (lookAtBeans != null) {
							Toast.makeText(
									SetAudiosPreviewContentActivity.this,
									"有图片未上传成功,请重试！", Toast.LENGTH_SHORT).show();
							lookAtBeans.remove(content);

							if (adapter != null)
								adapter.setData(lookAtBeans);
						}
					}
				});
	}

	/**
	 * Request code for the image chooser, checked in onActivityResult.
	 */
	private static final int CHOOSE_IMAGE_CODE = 905;// 选择图片

	private boolean isRecord = true;// 当前是否加载了录制语音界面
	private ImageView record_micIv;
	private RelativeLayout recordLayout;
	private TextView timesTv;

	@Override
	protected void onPause() {
		// Stops any voice playback when the screen leaves the foreground, passing the static frame
		// drawable.
		AudioHandleUtils.getInstance().stopPlay(R.drawable.audio_withe_3);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the shared audio helper when the screen is destroyed.
		AudioHandleUtils.getInstance().release();
		super.onDestroy();
	}
}
