// Stand-in for the "forexpand" date picker popup under its obfuscated name c_2: a(target, defaultDate) = show.
package com.forexpand.datepicker;

import android.app.Activity;
import android.widget.TextView;

public class c_2 extends DatePickerPopup {

	public c_2(Activity activity) {
		super(activity);
	}

	public void a(TextView target, String defaultDate) {
		show(target, defaultDate);
	}
}
