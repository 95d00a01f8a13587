/*
 * Shows the signed-in user's profile as a list with a tappable avatar header, and lets the user
 * replace the avatar. On each resume that is not mid-upload, it posts a user-detail request
 * (action 0) and fills the list rows and avatar from the reply. Tapping the header opens a photo
 * picker; the chosen bitmap is previewed, uploaded through OssImageUploader, and the upload
 * callbacks hand the result to mHandler. On success the new face URI is saved and sent in a
 * user-update request (action 1). The isUploadImg flag ties these steps together so the detail
 * refresh does not run while the picker or upload is in progress.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.rrzclient.R;
import com.app.rrzclient.adapter.MineListAdapter;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.MeListInfo;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.callback.HttpCallback;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.OssImageUploader;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.PhotoPicker;
import com.app.rrzclient.utils.ImageLoaderUtil;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeInfoActivity extends BaseActivity implements HttpCallback, RequestManager.RequestListener {

    public int[] ids = {R.id.tv_titlebar_left, R.id.me_listview};

    private ListView listView = null;
    private List<MeListInfo> mList = null;
    private MineListAdapter meAdapter;
    private ImageView headImg = null;
    private UserBean user;
    /**
     * Created at construction so onActivityResult can read a result even before the header has
     * been tapped; the header click replaces it with a fresh picker.
     */
    private PhotoPicker imageChooseUtil = new PhotoPicker(this, 1);
 
    /**
     * True from the header tap until an upload callback arrives; onResume skips the detail refresh
     * while it is set, so returning from the picker does not refetch the profile mid-upload.
     */
    private boolean isUploadImg = false;
    private final String[] Title = {"昵　　称", "我的关注", "", "手机号码", "电子邮箱", "", "修改密码"};
    /**
     * Only the first seven entries are read, because initData loops over Title.length.
     */
    private final String[] Content = {"", "", "", "", "", "", "", "", "", ""};

    @Override
    public void onCreate(SharedPreferences sp, FragmentManager fragmentManager, Bundle savedInstanceState) {
        setContentView(R.layout.me_info);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the photo picker also triggers onResume, and the flag is what keeps
        // that return from sending a detail request.
        if (!isUploadImg) {
            updateUserInfo();
        }
    }

    private void init() {
    	((TextView)findView(R.id.tv_titlebar_title)).setText("个人信息");
        initData();

        listView = (ListView) findView(R.id.me_listview);
        // Passing false makes the avatar header unselectable, and it occupies list position 0, so
        // adapter row i appears at position i + 1 in onItemClick.
        listView.addHeaderView(getHeadView(), null, false);
        meAdapter = new MineListAdapter(this, mList);
        listView.setAdapter(meAdapter);
    }
    
    /**
     * 设置头部界面
     */
    private View getHeadView() {
        View HeadView = LayoutInflater.from(this).inflate(R.layout.me_item_headlayout, null);
        HeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUploadImg = true;
                imageChooseUtil = new PhotoPicker(MeInfoActivity.this, 1);
                imageChooseUtil.show();
            }
        });
        headImg = (ImageView) findView(HeadView, R.id.me_item_head);

        // user must already be set by initData before this runs, which init guarantees by calling
        // initData first.
        ImageLoaderUtil.imageLoader.displayImage(user.getFace_uri(), headImg, ImageLoaderUtil.displayOptions);
        return HeadView;
    }

    public void setIsUploadImg(boolean isUploadImg) {
        this.isUploadImg = isUploadImg;
    }

    /**
     * 初始化ListView中的Title和Content的值
     */
    public void initData() {
    	user=UserManager.getCurrentUser();
        mList = new ArrayList<>();
        // Builds one row per title; the rows with an empty title act as spacers and have no click
        // action.
        for (int i = 0; i < Title.length; i++) {
            MeListInfo meListInfo = new MeListInfo();
            meListInfo.setTitle(Title[i]);
            meListInfo.setContent(Content[i]);
            meListInfo.setImgId(-1);
            mList.add(meListInfo);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_titlebar_left:
                super.onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are shifted by one for the header: position 1 is the nickname row (index 0), 2
        // is follows, 4 is phone (index 3), 5 is email (index 4), and 7 is password (index 6);
        // positions 3 and 6 are spacers and fall to default.
        switch (position) {
            case 1:
    			// The nickname editor opens only for users whose type is "2"; other users' taps do
    			// nothing.
    			if(TextUtils.equals("2", UserManager.getCurrentUser().getType())){
                    startActivity(Activity_ModifyNick.class);
    			}
            	break;
            case 2:
				Intent it = new Intent(this, Activity_Personal_Made.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", user);
				it.putExtras(bundle);
				startActivity(it);
				break;
            case 4:
                startActivity(Activity_ChangePhone.class);
                break;
            case 5:
                startActivity(Activity_ChangeEmail.class);
                break;
            case 7:
                startActivity(Activity_ModifyPwd.class);
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// imageChooseUtil is also set at creation, so a result reaching a recreated activity is read.
    	Bitmap bitmap = imageChooseUtil.getResultBitmap(requestCode, resultCode, data);
    	if (bitmap != null) {
    		headImg.setImageBitmap(bitmap);
    		LoadingDialog.show(this, getString(R.string.msg_info_upload_face));
    		new OssImageUploader(this, this).uploadBitmap(bitmap);
    	}
    }
    
    /**
     * Handler built with the no-argument constructor, so it is bound to the thread that creates
     * the activity; upload results are routed through it so the dialog, user fields and request
     * run there.
     */
    private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 200:
				LoadingDialog.dismiss();
				String urls[] = (String[]) msg.obj;
				// The face URI is stored only when exactly one URL comes back; updateUserHead is
				// still sent with whatever face_uri user holds.
				if(urls != null && urls.length == 1){
		            user.setFace_uri(urls[0]);
					UserManager.saveFaceUri(urls[0]);
				}
				updateUserHead();
				break;
			case 400:
				LoadingDialog.dismiss();
				BaseToast.showText(MeInfoActivity.this, getString(R.string.msg_error_modify_head)).show();
				break;
			default:
				break;
			}
    	};
    };

	@Override
	public void onUploadSuccess(String[] urls) {
		// Clearing the flag lets the next onResume refresh the profile again.
		isUploadImg = false;
		mHandler.obtainMessage(200, urls).sendToTarget();
	}

	@Override
	public void onUploadFailure(String[] urls) {
		isUploadImg = false;
		mHandler.obtainMessage(400).sendToTarget();
	}
	
	private void updateUserHead(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("face_uri", user.getFace_uri());
			jsonObject.put("update_flg", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Uses action id 1 so onSuccess can tell this reply apart from the detail request.
		postJson(ApiUrls.userUpdateUrl, jsonObject, this, 1);
	}
	
	private void updateUserInfo(){
		LoadingDialog.show(this, "");
		JSONObject jsonObject = new JSONObject();
		postJson(ApiUrls.userDetailUrl, jsonObject, this, 0);
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url,
			int actionId) {
		LoadingDialog.dismiss();
		if(rInfo.getStatus().equals("200")) {
			switch (actionId) {
			case 0:
				user = CommonUtils.parseObject(object, UserBean.class);
				// The auth value is saved only when the reply carries a non-empty one.
				if (user != null && !TextUtils.isEmpty(user.getAuth())) {
					UserManager.saveAuth(user.getAuth());
				}
				// The nickname row reads from UserManager's current user, while phone and email
				// come from the freshly parsed reply.
				mList.get(0).setContent(UserManager.getCurrentUser().getNick());
				mList.get(3).setContent(user.getPhone());
				// An email that is null or empty is shown as the "未绑定" placeholder.
				if(null!=user.getEmail()&&!"".equals(user.getEmail())){
					mList.get(4).setContent(user.getEmail());
				}else{
					mList.get(4).setContent("未绑定");
				}
				meAdapter.notifyDataSetChanged();
				ImageLoaderUtil.imageLoader.displayImage(user.getFace_uri(), headImg, ImageLoaderUtil.displayOptions);
				break;
			case 1:
				ImageLoaderUtil.imageLoader.displayImage(user.getFace_uri(), headImg, ImageLoaderUtil.displayOptions);
				BaseToast.showText(MeInfoActivity.this, getString(R.string.msg_info_modify_hean_success)).show();
				break;
			default:
				break;
			}
			
		}else {
            BaseToast.showText(this, rInfo.getMsg()).show();
		}
	}

	@Override
	public void onError(VolleyError error, String url, int actionId) {
		// Only the detail request dismisses the dialog here; for the head update the handler
		// already dismissed it before sending.
		switch (actionId) {
		case 0:
			LoadingDialog.dismiss();
			break;
		default:
			break;
		}
		BaseToast.showText(this, ErrorMessages.getMessage(error, MeInfoActivity.this)).show();
	}
	
}
