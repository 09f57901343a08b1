/*
 * Edits the "trial view" list of photo-audio items held by the shared PhotoAudioContentBean. It
 * copies that bean's preview list, or its main list if there is none, into lookAtBeans and shows
 * it in a drag-sortable list below a header. Image picks come back through
 * mOnHanlderResultCallback, which reads chooseType and clickPosition, set by the tapped control,
 * to replace an item's image, insert at the top, insert after a row or append. New items appear at
 * once and get their photo path from uploadImage, or are removed if the upload fails. Tapping a
 * row opens RecordingAudioActivity, whose result replaces that item; saving writes lookAtBeans
 * back to the shared bean.
 */
package com.prilato.xiangxue.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.prilato.xiangxue.R;
import com.prilato.xiangxue.bean.PhotoAudioBean;
import com.prilato.xiangxue.bean.PhotoAudioContentBean;
import com.prilato.xiangxue.ui.adapter.CreatePhototAudioAdapter;
import com.prilato.xiangxue.util.AudioHandleUtils;
import com.prilato.xiangxue.util.ChooseImageUtil;
import com.prilato.xiangxue.util.LogUtils;
import com.prilato.xiangxue.util.TopBarColorSetUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mobeta.android.dslv.DragSortListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPhotoAudioPreviewContentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Working list shown by the adapter. It holds the same bean objects as the shared bean, but
	 * added, removed and moved items reach photoAudioContentBean only when the user saves.
	 */
	private List<PhotoAudioBean>  lookAtBeans=new ArrayList<>();

	/**
	 * Item whose image is being replaced. It is set on an image tap and cleared at the start of
	 * every uploadImage call.
	 */
	private PhotoAudioBean changeBean=null;
	/**
	 * Selects how the next pick result is applied: 1 replaces, 2 inserts at the top, 3 inserts
	 * after clickPosition, and any other value appends. It is reset to -1 after each handled
	 * result.
	 */
	private int chooseType=-1;
    /**
     * Row whose bottom insert button was tapped; picked images go in starting at clickPosition+1.
     */
    private int clickPosition=-1;
	private static final int EDIT_AUDIO_CODE=1300;

	private DragSortListView listView;
	private CreatePhototAudioAdapter adapter;
	private PhotoAudioContentBean photoAudioContentBean;
	@Override
	public int getLayoutRes() {
		return R.layout.activity_create_photo_text;
	}

	@Override
	public Activity getActivity() {
		return SetPhotoAudioPreviewContentActivity.this;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		TextView titleTv=(TextView)findViewById(R.id.titleTv);
		TextView nextTv=(TextView)findViewById(R.id.nextTv);
		titleTv.setText("试看内容");
		nextTv.setText("保存");
		listView= (DragSortListView) findViewById(R.id.listView);
        // The header takes list position 0, so item clicks must subtract one to get an index into
        // lookAtBeans.
        listView.addHeaderView(getHead());

		nextTv.setOnClickListener(this);
		findViewById(R.id.backIv).setOnClickListener(this);
		initData();
	}

	/**
	 * If the shared bean is null, no adapter is created, which is why later code checks adapter
	 * for null.
	 */
	private void initData() {
		photoAudioContentBean = PhotoAudioContentBean.getInstance();
		if(photoAudioContentBean!=null){
			if(photoAudioContentBean.getLookAtBeanList()!=null){
				lookAtBeans.addAll(photoAudioContentBean.getLookAtBeanList());
			}else{
				if(photoAudioContentBean.getListBean()!=null){
					lookAtBeans.addAll(photoAudioContentBean.getListBean());
				}
			}


           adapter=new CreatePhototAudioAdapter(SetPhotoAudioPreviewContentActivity.this, lookAtBeans, new CreatePhototAudioAdapter.CallBack() {
                @Override
                public void callback(View view) {
					// The tapped control's tag is read as the row index in lookAtBeans.
					int position= (int) view.getTag();
                    switch (view.getId()) {
                        case R.id.deleteIv:
                                adapter.remove(position);
                            break;
                        case R.id.myImageView:
							if(position<lookAtBeans.size() && position>=0){
								changeBean=lookAtBeans.get(position);
							}
							chooseType=1;
							// Replacing allows only one image, and the callback acts only when
							// exactly one comes back.
							ChooseImageUtil.chooseImage(1,mOnHanlderResultCallback);
							break;
						case R.id.playAudioIv:
							//播放音频
							if(position<lookAtBeans.size() && position>=0){
								PhotoAudioBean photoAudioBean=lookAtBeans.get(position);
								ImageView playAudioIv= (ImageView) view;
								AudioHandleUtils.getInstance().playRecord(SetPhotoAudioPreviewContentActivity.this,
										photoAudioBean.getAudioPath(),playAudioIv, R.drawable.audio_icon_anim, R.drawable.audio_3);
							}
							break;
						case R.id.bottom_insertBtn://选择图片并插入
							chooseType=3;
							clickPosition=position;
							// For example, with [A,B,C] and two images picked from row 1, the
							// callback produces [A,B,n1,n2,C].
							ChooseImageUtil.chooseImage(9,mOnHanlderResultCallback);
							break;
                    }
                }
            });

			listView.setAdapter(adapter);
		}
	}


	private View getHead(){
		View view=View.inflate(this,R.layout.set_look_at_hint_layout,null);
		view.findViewById(R.id.top_insertBtn).setOnClickListener(this);
		return view;
	}

	@Override
	public void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the header view
				if(lookAtBeans!=null && (position-1)<lookAtBeans.size() && (position-1)>=0){
					Intent intent=new Intent(SetPhotoAudioPreviewContentActivity.this,RecordingAudioActivity.class);
                    // The index and the list size are sent, and the result's "position" extra says
                    // which row to overwrite.
                    intent.putExtra("position",position-1);
					intent.putExtra("size",lookAtBeans.size());
					intent.putExtra("bean",(Serializable) lookAtBeans.get(position-1));
					startActivityForResult(intent,EDIT_AUDIO_CODE);
				}
			}
		});
		listView.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				if (adapter != null) {
					// Drop indices are passed straight to the adapter, which does the reordering.
					adapter.moveItem(from, to);
				}
			}
		});
	}
	@Override
	public void chanageBar() {

	}

	@Override
	protected void initStatusBar() {
		TopBarColorSetUtils topBarColorSetUtils=new TopBarColorSetUtils();
		topBarColorSetUtils.createStatusView(this,getResources().getColor(R.color.stausBarColor));
	}

	@Override
	protected void onLoginResult(boolean loginResult) {

	}
	@Override
	public void onClick(View v) {
        Intent intent;
		switch (v.getId()){
			case R.id.backIv:
				finish();
				break;
			case R.id.nextTv:
				// The intent carries no extras; the result is the shared bean's updated preview
				// list.
				intent=new Intent();
				if(photoAudioContentBean!=null){
					photoAudioContentBean.setLookAtBeanList(lookAtBeans);
				}
				setResult(RESULT_OK,intent);
				LogUtils.e(TAG,"photoTextContentBean="+photoAudioContentBean.toString());
				finish();
				break;
            case R.id.addBtn:
				// chooseType is left unchanged here, so with its default of -1 the picks are
				// appended.
				ChooseImageUtil.chooseImage(9, mOnHanlderResultCallback); //添加图片
                break;
			case R.id.top_insertBtn://顶部插入
				chooseType=2;
				ChooseImageUtil.chooseImage(9,mOnHanlderResultCallback); //添加图片
				break;
		}
	}

	private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback=new GalleryFinal.OnHanlderResultCallback(){

		@Override
		public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
			LogUtils.e(TAG,"reqeustCode="+reqeustCode+"  resultList="+resultList);
			if(resultList!=null){
				List<PhotoAudioBean> addList=null;
				// New beans are built, and their uploads started, before the switch, so they start
				// without a photo path and are filled in later.
				if(chooseType!=1){
					addList=getAddList(resultList);
				}

				switch (chooseType){
					case 1:
						chooseType=-1;
						//更换图片
						if(resultList.size()==1 && changeBean!=null){
							Uri filePathUri=Uri.parse(resultList.get(0).getPhotoPath());
							// This returns early because the list order is unchanged; the upload
							// callback refreshes the row when the URL arrives.
							uploadImage(filePathUri,null,changeBean);
							return;
						}
						break;
					case 2://插入到头部
						if(addList!=null)
						lookAtBeans.addAll(0,addList);
						break;
					case 3://插入
						if(clickPosition!=-1){
							if(addList!=null)
							lookAtBeans.addAll(clickPosition+1,addList);
						}
						break;

					default:
						if(addList!=null)
						lookAtBeans.addAll(addList);

				}
				chooseType=-1;
				if(adapter!=null){
				   adapter.setData(lookAtBeans);
				}
			}
		}

		@Override
		public void onHanlderFailure(int reqeustCode, String errorMsg) {

		}
	};

	/**
	 * Creates one empty bean for each picked photo and uploads each photo with that bean as its
	 * target. The list is returned before any upload finishes.
	 */
	private List<PhotoAudioBean> getAddList(List<PhotoInfo> resultList) {
		List<PhotoAudioBean> list=new ArrayList<>();
		for(int i=0;i<resultList.size();i++){
             PhotoAudioBean bean=new PhotoAudioBean();
			list.add(bean);
			Uri filePathUri=Uri.parse(resultList.get(i).getPhotoPath());
			uploadImage(filePathUri,bean,null);
		}
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.e(TAG,"requestCOde="+requestCode+"  resultCode="+resultCode+"  data="+data);
		if(resultCode==RESULT_OK) {
			switch (requestCode){
				case EDIT_AUDIO_CODE:
					if(data!=null){
						int position=data.getIntExtra("position",-1);
						PhotoAudioBean bean= (PhotoAudioBean) data.getSerializableExtra("bean");
						// An out-of-range position is ignored, but the adapter is still notified.
						if(lookAtBeans.size()>position && position>=0){
							lookAtBeans.remove(position);
							lookAtBeans.add(position,bean);
						}
						if(adapter!=null){
							adapter.notifyDataSetChanged();
						}
					}
					break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Exactly one of bean and changeBean is expected to be non-null: changeBean means replacing an
	 * existing item's image, and bean means a new item. Clearing the field first keeps a later
	 * pick from reusing an old target, while the parameter keeps this upload's target.
	 */
	private void uploadImage(Uri filePathUri, final PhotoAudioBean bean, final PhotoAudioBean changeBean) {
      this.changeBean=null;
		ChooseImageUtil.uploadFile(filePathUri, SetPhotoAudioPreviewContentActivity.this, false, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(responseInfo!=null && responseInfo.statusCode ==200){
					try {
						// A null result becomes the text "null", which fails to parse and leads to
						// the removal path below.
						JSONObject rootJson=new JSONObject(""+responseInfo.result);
						if(rootJson.has("file_url")){
							String photoUrlStr=rootJson.getString("file_url");
							if(changeBean!=null){
								changeBean.setPhotoPath(photoUrlStr);
								if(adapter!=null){
									adapter.notifyDataSetChanged();
								}
								return;
							}else{
								bean.setPhotoPath(photoUrlStr);
								if(adapter!=null){
									adapter.setData(lookAtBeans);
								}
								return;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// This is reached when the response has no file_url or cannot be parsed. For a
					// new item, that placeholder is removed from the list.
					if(lookAtBeans!=null){
						Toast.makeText(SetPhotoAudioPreviewContentActivity.this, "有图片未上传成功,请重试！",Toast.LENGTH_SHORT).show();
						lookAtBeans.remove(bean);
						if(adapter!=null){
							adapter.setData(lookAtBeans);
						}
					}
				}

				// Logged for non-200 responses and for rejected 200 responses; successful uploads
				// returned earlier.
				LogUtils.e(TAG,"responseInfo.result="+responseInfo.result+"  "+responseInfo.statusCode);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e(TAG,"error="+error+"  msg="+msg);
				// On a network failure the new item is dropped, as on a bad response, so no entry
				// without an image is left behind.
				if(lookAtBeans!=null){
					Toast.makeText(SetPhotoAudioPreviewContentActivity.this, "有图片未上传成功,请重试！",Toast.LENGTH_SHORT).show();
					lookAtBeans.remove(bean);
					if(adapter!=null){
						adapter.setData(lookAtBeans);
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
