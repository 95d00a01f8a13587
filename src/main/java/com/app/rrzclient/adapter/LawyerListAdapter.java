/*
 * Fills a lawyer row from a LawyerInfo: name, firm, area text, an avatar loaded through
 * ImageLoaderUtil, and either a rating bar or a no-rating label.
 */
package com.app.rrzclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.bean.LawyerInfo;
import com.app.rrzclient.utils.ImageLoaderUtil;

import java.util.List;

public class LawyerListAdapter extends BaseListAdapter<LawyerInfo, ListView> {
	public LawyerListAdapter(Context context, List<LawyerInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.activity_lawyerlist_item, null);
		}
		LawyerInfo lawyerInfo = items.get(position);
		TextView tv_lawyerlist_name = ViewHolder.get(convertView, R.id.tv_lawyerlist_name);
		TextView tv_lawyerlist_evaluate = ViewHolder.get(convertView, R.id.tv_lawyerlist_evaluate);
		TextView tv_lawyerlist_actuator = ViewHolder.get(convertView, R.id.tv_lawyerlist_actuator);
		TextView tv_lawyerlist_area = ViewHolder.get(convertView, R.id.tv_lawyerlist_area);
		RatingBar rb_lawyer_evaluate = ViewHolder.get(convertView, R.id.rb_lawyer_evaluate);
		ImageView iv_lawyerlist = ViewHolder.get(convertView, R.id.iv_lawyerlist);
		tv_lawyerlist_name.setText(lawyerInfo.getUser_name());
		// Evaluation is a numeric string. A parsed 0 shows the label text and hides the bar; any
		// other value shows the bar with that rating. Both views get a visibility in each branch
		// because a recycled row may hold the other state.
		float rating = Float.parseFloat(lawyerInfo.getEvaluation());
		if (rating == 0) {
			tv_lawyerlist_evaluate.setVisibility(View.VISIBLE);
			rb_lawyer_evaluate.setVisibility(View.GONE);
			tv_lawyerlist_evaluate.setText("暂无评分");
		} else {
			tv_lawyerlist_evaluate.setVisibility(View.GONE);
			rb_lawyer_evaluate.setVisibility(View.VISIBLE);
			rb_lawyer_evaluate.setRating(rating);
		}
		tv_lawyerlist_actuator.setText(lawyerInfo.getLaw_firm());
		// When province and city are the same string, only city and district are joined. For
		// example, X, X, Y gives X-Y rather than X-X-Y.
		if (lawyerInfo.getProvince().equals(lawyerInfo.getCity()))
			tv_lawyerlist_area.setText(lawyerInfo.getCity() + "-" + lawyerInfo.getDistrict());
		else
			tv_lawyerlist_area.setText(lawyerInfo.getProvince() + "-" + lawyerInfo.getCity() + "-"
					+ lawyerInfo.getDistrict());
		ImageLoaderUtil.imageLoader.displayImage(lawyerInfo.getFace_uri(), iv_lawyerlist, ImageLoaderUtil.displayOptions);
		return convertView;
	}
}
