/*
 * Binds UserBean rows into item_user: avatar, nickname and phone. The phone goes through
 * nullToEmpty, so a missing phone shows only its label, while the nickname is set directly.
 */
package com.app.rrzclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 用户列表(未托管赏金已错过线索的提供人)：头像、昵称、电话。
 */
public class UserListAdapter extends BaseListAdapter<UserBean, ListView> {

	public UserListAdapter(Context context, List<UserBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_user, null);
		}
		UserBean userBean = items.get(position);
		ImageView iv_user_face = ViewHolder.get(convertView, R.id.iv_user_face);
		TextView tv_user_nick = ViewHolder.get(convertView, R.id.tv_user_nick);
		TextView tv_user_phone = ViewHolder.get(convertView, R.id.tv_user_phone);
		tv_user_nick.setText(userBean.getNick());
		tv_user_phone.setText("联系方式:" + CommonUtils.nullToEmpty(userBean.getPhone()));
		// The avatar is loaded from face_uri with the shared ImageLoader options.
		ImageLoaderUtil.imageLoader.displayImage(userBean.getFace_uri(), iv_user_face, ImageLoaderUtil.displayOptions);
		return convertView;
	}
}
