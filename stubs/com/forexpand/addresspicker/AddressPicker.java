// Stand-in for the "forexpand" address picker: a region picker (province, then city, then district,
// one list dialog each; "不限" = any, code "0", ends the choice) that writes "省-市-区" into the
// given TextView, keeps the names and codes and calls onPick. Its region table is a small sample.
package com.forexpand.addresspicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

public class AddressPicker {

	private static final String ANY = "不限";

	/** {name, code} of the provinces; CITIES[i] / DISTRICTS[i][j] belong to province i / city j. */
	private static final String[][] PROVINCES = {
			{"北京市", "110000"}, {"上海市", "310000"}, {"广东省", "440000"}, {"浙江省", "330000"}};
	private static final String[][][] CITIES = {
			{{"北京市", "110100"}},
			{{"上海市", "310100"}},
			{{"广州市", "440100"}, {"深圳市", "440300"}},
			{{"杭州市", "330100"}, {"宁波市", "330200"}}};
	private static final String[][][][] DISTRICTS = {
			{{{"东城区", "110101"}, {"西城区", "110102"}, {"朝阳区", "110105"}, {"海淀区", "110108"}}},
			{{{"黄浦区", "310101"}, {"徐汇区", "310104"}, {"浦东新区", "310115"}}},
			{{{"越秀区", "440104"}, {"天河区", "440106"}}, {{"福田区", "440304"}, {"南山区", "440305"}}},
			{{{"上城区", "330102"}, {"西湖区", "330106"}}, {{"海曙区", "330203"}, {"鄞州区", "330212"}}}};

	private Activity activity;
	private AddressPickListener listener;
	private TextView target;
	private AlertDialog dialog;
	private String province = "", city = "", district = "";
	private String provinceCode = "", cityCode = "", districtCode = "";

	/** A new picker for each pick. */
	public static AddressPicker getInstance() {
		return new AddressPicker();
	}

	public void show(Activity activity, AddressPickListener listener, TextView target) {
		this.activity = activity;
		this.listener = listener;
		this.target = target;
		choose("选择省份", PROVINCES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, final int p) {
				if (p == 0) {
					finish(null, null, null);
					return;
				}
				choose("选择城市", CITIES[p - 1], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int c) {
						if (c == 0) {
							finish(PROVINCES[p - 1], null, null);
							return;
						}
						final String[] cityItem = CITIES[p - 1][c - 1];
						final String[][] districts = DISTRICTS[p - 1][c - 1];
						choose("选择区县", districts, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int t) {
								finish(PROVINCES[p - 1], cityItem, t == 0 ? null : districts[t - 1]);
							}
						});
					}
				});
			}
		});
	}

	/** Shows one level's list, "不限" first. */
	private void choose(String title, String[][] table, DialogInterface.OnClickListener onItem) {
		String[] names = new String[table.length + 1];
		names[0] = ANY;
		for (int i = 0; i < table.length; i++) {
			names[i + 1] = table[i][0];
		}
		dialog = new AlertDialog.Builder(activity).setTitle(title).setItems(names, onItem).show();
	}

	/** null for a level chosen as "不限". */
	private void finish(String[] p, String[] c, String[] d) {
		province = p == null ? ANY : p[0];
		provinceCode = p == null ? "0" : p[1];
		city = c == null ? ANY : c[0];
		cityCode = c == null ? "0" : c[1];
		district = d == null ? ANY : d[0];
		districtCode = d == null ? "0" : d[1];
		target.setText(province + "-" + city + "-" + district);
		listener.onPick();
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getDistrictCode() {
		return districtCode;
	}
}
