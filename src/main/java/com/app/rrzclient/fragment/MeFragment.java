/*
 * Shows the "me" tab: a header with the user's avatar, nickname and level text above a menu list
 * built from three parallel arrays. findViews builds the list and adds the header. onResume and
 * onTabChange refresh the auth-status subtitle and the 我的发单 red dot, which comes from the appoint
 * count that HomeFragment stores in BaseApplication, and then set a new adapter. Row clicks open
 * the matching screen, most of them only after a login check, and clicking the header opens the
 * login or profile screen depending on the user type.
 */
package com.app.rrzclient.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.rrzclient.MainActivity;
import com.app.rrzclient.R;
import com.app.rrzclient.adapter.MineListAdapter;
import com.app.rrzclient.activity.Activity_About;
import com.app.rrzclient.activity.Activity_Attestation;
import com.app.rrzclient.activity.Activity_Attestation_Company;
import com.app.rrzclient.activity.Activity_Attestation_Lawyer;
import com.app.rrzclient.activity.Activity_Attestation_Personal;
import com.app.rrzclient.activity.Activity_Favourite;
import com.app.rrzclient.activity.Activity_Login;
import com.app.rrzclient.activity.Activity_Me_PublishOrder;
import com.app.rrzclient.activity.Activity_Me_PublishOrder_Finished;
import com.app.rrzclient.activity.Activity_Me_ReceiveOrder;
import com.app.rrzclient.activity.Activity_Setting;
import com.app.rrzclient.activity.MeInfoActivity;
import com.app.rrzclient.base.BaseApplication;
import com.app.rrzclient.base.BaseFragment;
import com.app.rrzclient.bean.MeListInfo;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.pay.activity.Activity_Pay;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.ImageLoaderUtil;
import com.app.rrzclient.utils.UserManager;

import java.util.ArrayList;
import java.util.List;

public class MeFragment extends BaseFragment {
	public int[] ids = new int[] { R.id.me_listview, R.id.tv_titlebar_title };
	private ListView listView = null;
	private List<MeListInfo> mList = null;
	private MineListAdapter meAdapter;
	private ImageView headImg = null;
	private TextView nickName;
	private TextView level;
	private UserBean user;

	/**
	 * Title, imgId and Content are parallel arrays of eleven entries, and initData reads all three
	 * at the same index, so an entry added to one must be added to the others. Entries with an
	 * empty title and a 0 image id carry no text or icon.
	 */
	private final String[] Title = new String[] { "", "实名认证", "追付宝", "", "我的收藏","我的发单", "我的接单", "已完成订单", "", "关于人人追","设置"};
	private final int[] imgId = new int[] {0,R.drawable.mine_icon_attestation,R.drawable.mine_icon_pay,0,R.drawable.mine_icon_favorite,R.drawable.mine_icon_myorder, R.drawable.mine_icon_running, R.drawable.mine_icon_myorder2, 0, R.drawable.mine_icon_about, R.drawable.mine_icon_settings};
	// 内容的内容
	private final String[] Content = new String[] { "", "", "余额、提现、充值、绑卡", "", "我收藏的订单","进行中", "进行中", "", "", "",""};
	@Override
	public View onCreateView(LayoutInflater inflater, SharedPreferences sp,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.me, null);

		return view;
	}
	@Override
	public void onResume() {
		// Uses nickName, level, headImg, mList and listView, which findViews and getHeadView set;
		// until those run, these fields are null.
		super.onResume();
		// Name, avatar, level text, auth subtitle and the 我的发单 badge are read again on every resume.
		nickName.setText(UserManager.getCurrentUser().getNick());
		level.setText(getLevel());
		mList.get(1).setContent(CommonUtils.getAuthStatusText(UserManager.getCurrentUser().getAuth()));
		ImageLoaderUtil.imageLoader.displayImage(UserManager.getCurrentUser()
				.getFace_uri(), headImg, ImageLoaderUtil.displayOptions);
		// A positive appoint count sets the red dot on mList index 5 (我的发单); zero or less clears
		// it.
		int appoint_count = ((BaseApplication)getActivity().getApplication()).getAppoint_count();
		if(appoint_count>0){
			mList.get(5).setHasNew(true);
		} else {
			mList.get(5).setHasNew(false);
		}
		// A new adapter is set rather than notifying the old one, so the list redraws with the
		// changed entries.
		meAdapter = new MineListAdapter(getActivity(), mList);
		listView.setAdapter(meAdapter);
	}
	@Override
	public void findViews() {
		// initData must run before the adapter is built, since mList is created there.
		initData();
		listView = (ListView) findView(R.id.me_listview);
		// The header is added before setAdapter and cannot be selected. It shifts every row down
		// by one, so list position p shows mList index p-1.
		listView.addHeaderView(getHeadView(), null, false);
		meAdapter = new MineListAdapter(getActivity(), mList);

		listView.setAdapter(meAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions count the header as 0: 2 is 实名认证, 3 追付宝, 5 我的收藏, 6 我的发单, 7 我的接单, 8 已完成订单, 10
		// 关于人人追 and 11 设置. The header and the blank rows at 1, 4 and 9 match no case and do
		// nothing.
		switch (position) {
		case 2:
			if (UserManager.checkLogin(getActivity())) {// 已登录
				user = UserManager.getCurrentUser();
				// Auth status "3" or "4" goes straight to the form for the user's type; any other
				// status opens Activity_Attestation.
				if("3".equals(user.getAuth())){
					toAttestation();
				} else if("4".equals(user.getAuth())){
					toAttestation();
				} else {
					Intent intent = new Intent(getActivity(),
							Activity_Attestation.class) ;
					Bundle b = new Bundle();
					// from is 0 for type "3", 1 for type "2" and 2 for type "1"; for any other
					// type the bundle carries only the user.
					if("3".equals(UserManager.getCurrentUser().getType())){//公司
						b.putInt("from", 0);
					} else if("2".equals(UserManager.getCurrentUser().getType())){//个人
						b.putInt("from", 1);
					} else if("1".equals(UserManager.getCurrentUser().getType())){//律师
						b.putInt("from", 2);
					}
					b.putSerializable("user", user);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
			break;
		case 3:
			// 追付宝 requires isAuthenticated rather than only a login.
			if (UserManager.isAuthenticated(getActivity())) {
				startActivity(Activity_Pay.class);
			}
			break;
		case 5:
			if (UserManager.checkLogin(getActivity())) {// 已登录
				startActivity(Activity_Favourite.class); // 我收藏的订单
			}
			break;
		case 6:
			if (UserManager.checkLogin(getActivity())) {// 已登录
				startActivity(Activity_Me_PublishOrder.class); // 我发布的订单
			}
			break;
		case 7:
			if (UserManager.checkLogin(getActivity())) {// 已登录
				startActivity(Activity_Me_ReceiveOrder.class); // 我接受的订单
			}
			break;
		case 8:
			if (UserManager.checkLogin(getActivity())) {// 已登录
				startActivity(Activity_Me_PublishOrder_Finished.class);	// 已完成订单
			}
			break;
		case 10:
			// 关于人人追
			startActivity(Activity_About.class);
			break;
		case 11:	
			// 设置
				startActivity(Activity_Setting.class);
			break;
		}
	}

	/**
	 * Chooses the form by user type: "3" company, "2" personal, "1" lawyer; any other type opens
	 * nothing.
	 */
	private void toAttestation(){
		if("3".equals(UserManager.getCurrentUser().getType())){//公司
			Intent intent = new Intent(getActivity(),
					Activity_Attestation_Company.class);
			startActivity(intent);
		} else if("2".equals(UserManager.getCurrentUser().getType())){//个人
			Intent intent = new Intent(getActivity(),
					Activity_Attestation_Personal.class);
			startActivity(intent);
		} else if("1".equals(UserManager.getCurrentUser().getType())){//律师
			Intent intent = new Intent(getActivity(),
					Activity_Attestation_Lawyer.class);
			startActivity(intent);
		}
	}

	@Override
	public void initData() {
		mList = new ArrayList<MeListInfo>();
		// Example: index 2 gives the title 追付宝, the content 余额、提现、充值、绑卡 and the mine_icon_pay
		// image.
		for (int i = 0; i < Title.length; i++) {
			MeListInfo meListInfo = new MeListInfo();
			meListInfo.setTitle(Title[i]);
			meListInfo.setContent(Content[i]);
			meListInfo.setImgId(imgId[i]);
			mList.add(meListInfo);
		}
		// The 实名认证 row's empty content is replaced by the text for the user's auth status.
		mList.get(1).setContent(
				CommonUtils.getAuthStatusText(UserManager.getCurrentUser()
						.getAuth()));
		// 此处进行判断，显示一个小红点
		int appoint_count = ((BaseApplication)getActivity().getApplication()).getAppoint_count();
		if(appoint_count>0){
			mList.get(5).setHasNew(true);
		} else {
			mList.get(5).setHasNew(false);
		}
	}

	private View getHeadView() {
		// Inflated with no parent, then added as the list header by findViews; the view fields set
		// below are the ones onResume refreshes later.
		View HeadView = LayoutInflater.from(getActivity()).inflate(
				R.layout.me_head, null);
		HeadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 个人资料页
				//当用户type=4（游客）时  
				//点击就跳转到登录界面  
				if("4".equals(UserManager.getCurrentUser().getType())){
					startActivity(Activity_Login.class);
				}else{
					startActivity(MeInfoActivity.class);
				}
			}
		});

		// The child views are looked up inside HeadView, not in the fragment's root view.
		headImg = (ImageView) findView(HeadView, R.id.mine_head_img);
		nickName = (TextView) findView(HeadView, R.id.mine_head_user);
		level = (TextView) findView(HeadView, R.id.mine_head_level);
		nickName.setText(UserManager.getCurrentUser().getNick());

		level.setText(getLevel());
		ImageLoaderUtil.imageLoader.displayImage(UserManager.getCurrentUser()
				.getFace_uri(), headImg, ImageLoaderUtil.displayOptions);
		return HeadView;
	}
	
	/**
	 * Type "4" gives the login prompt; otherwise level "1", "2" or "3" maps to its label, and any
	 * other level gives an empty string.
	 */
	private String getLevel(){
		String sLevel="";
		if("4".equals(UserManager.getCurrentUser().getType())){
			sLevel="点击登录";
		}else{
			String strLevel=UserManager.getCurrentUser().getLevel();
			if("1".equals(strLevel)){
				sLevel="普通用户";
			}else if("2".equals(strLevel)){
				sLevel="认证用户";
			}else if("3".equals(strLevel)){
				sLevel="VIP用户";
			}
		}
		
		return sLevel;
	}

	/**
	 * Repeats onResume's red-dot and auth-subtitle refresh, but leaves the header's name, level
	 * and avatar as they were.
	 */
	@Override
	public void onTabChange() {
		// 此处进行判断，显示一个小红点
		int appoint_count = ((BaseApplication)getActivity().getApplication()).getAppoint_count();
		if(appoint_count>0){
			mList.get(5).setHasNew(true);
		} else {
			mList.get(5).setHasNew(false);
		}
		mList.get(1).setContent(
				CommonUtils.getAuthStatusText(UserManager.getCurrentUser()
						.getAuth()));
		meAdapter = new MineListAdapter(getActivity(), mList);
		listView.setAdapter(meAdapter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same rule as in HomeFragment: conflict is checked first, and the activity is cast to
		// MainActivity.
		if (MainActivity.conflict) {
			outState.putBoolean("isConflict", true);
		} else if (((MainActivity) getActivity()).isAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}
	}

}
