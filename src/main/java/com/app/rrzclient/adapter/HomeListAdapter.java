/*
 * Binds HomeListViewInfo rows into item_home_list. debt_type picks the type name, its colour and
 * the ratio label. Each row shows the price, the ratio (hidden when empty), the area and the
 * create time as a date. typeName is static, so other code can name a type without an adapter.
 */
package com.app.rrzclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.bean.HomeListViewInfo;
import com.app.rrzclient.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 债权(订单)列表：类型、债权金额、佣金(赏金)比例、地区、发布时间。
 */
public class HomeListAdapter extends BaseListAdapter<HomeListViewInfo, ListView> {

	public HomeListAdapter(Context context, List<HomeListViewInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_home_list, null);
		}
		HomeListViewInfo info = items.get(position);
		TextView tv_home_item_type = ViewHolder.get(convertView, R.id.tv_home_item_type);
		TextView tv_home_item_price = ViewHolder.get(convertView, R.id.tv_home_item_price);
		TextView tv_home_item_commission = ViewHolder.get(convertView, R.id.tv_home_item_commission);
		TextView tv_home_item_area = ViewHolder.get(convertView, R.id.tv_home_item_area);
		TextView tv_home_item_time = ViewHolder.get(convertView, R.id.tv_home_item_time);

		String ratioLabel;
		tv_home_item_type.setText(typeName(info.getDebt_type()));
		// Type "2" gets the reward colour and the 赏金 label; "1" and every other value use the 佣金
		// label.
		if ("1".equals(info.getDebt_type())) {
			tv_home_item_type.setBackgroundResource(R.color.list_type_entrust);
			ratioLabel = "佣金比例:";
		} else if ("2".equals(info.getDebt_type())) {
			tv_home_item_type.setBackgroundResource(R.color.list_type_reward);
			ratioLabel = "赏金比例:";
		} else {
			tv_home_item_type.setBackgroundResource(R.color.list_type_transfer);
			ratioLabel = "佣金比例:";
		}
		tv_home_item_price.setText("债权金额:" + CommonUtils.nullToEmpty(info.getDebt_price()) + "元");
		// Both null and "" hide the ratio. VISIBLE is set again in the other branch because rows
		// are reused and may have been hidden before.
		if (TextUtils.isEmpty(info.getDebt_commission_ratio())) {
			tv_home_item_commission.setVisibility(View.GONE);
		} else {
			tv_home_item_commission.setVisibility(View.VISIBLE);
			tv_home_item_commission.setText(ratioLabel + info.getDebt_commission_ratio() + "%");
		}
		// 与律师列表相同：省与市相同(直辖市)时只写一次
		String province = CommonUtils.nullToEmpty(info.getDebt_province());
		String city = CommonUtils.nullToEmpty(info.getDebt_city());
		String district = CommonUtils.nullToEmpty(info.getDebt_destrict());
		// For example, "北京", "北京", "朝阳" gives "北京-朝阳". Two empty names also compare equal, which
		// gives "-" plus the district.
		if (province.equals(city)) {
			tv_home_item_area.setText(city + "-" + district);
		} else {
			tv_home_item_area.setText(province + "-" + city + "-" + district);
		}
		// debt_create_time 为毫秒时间戳，按日期显示
		String time = CommonUtils.nullToEmpty(info.getDebt_create_time());
		try {
			// An empty or non-numeric time makes parseLong throw, and the raw text is shown
			// unchanged.
			time = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(time)));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		tv_home_item_time.setText(time);
		return convertView;
	}

	/** 订单类型的名称：1 委托追债，2 强执悬赏，其余债权转让 */
	public static String typeName(String type) {
		return "1".equals(type) ? "委托追债" : "2".equals(type) ? "强执悬赏" : "债权转让";
	}
}
