// Stand-in for the "forexpand" address picker's listener: onPick is called once a region is chosen.
package com.forexpand.addresspicker;

public interface AddressPickListener {
	void onPick();
}
