/*
 * Adapter for the "mine" menu list. Each MeListInfo row with a title gets an icon, title, content
 * text, a red new-marker and a right arrow, and each row with a blank title is drawn as an empty
 * spacer. The view type is chosen from the title, so a recycled view always matches its row's
 * layout. getView inflates only when no view is recycled and rebinds the titled rows every time.
 */
package com.app.rrzclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.bean.MeListInfo;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.UserManager;

import java.util.List;

public class MineListAdapter extends BaseListAdapter {
	private LayoutInflater inflater;
	private List<MeListInfo> menuItems;


	public MineListAdapter(Context context, List items) {
		super(context, items);
		inflater = LayoutInflater.from(context);
		// This is the same list the base class holds, kept with its element type so rows can be
		// read without casts.
		this.menuItems = items;
	}

	// Spacer rows and titled rows have different layouts, so the list recycles each kind apart.
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 is the spacer and type 0 the titled row. This must agree with the layout choice
		// in getView, or a recycled view could carry the wrong layout.
		return CommonUtils.isBlank(menuItems.get(position).getTitle()) ? 1 : 0;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MeListInfo item = menuItems.get(position);
		String title; 
		
		if (convertView == null) {
			title = item.getTitle();
			if(!CommonUtils.isBlank(title)) {
				convertView = inflater.inflate(R.layout.mine_listview_item, parent, false);
			} else {
				// 无标题的项作为分块间隔
				convertView = inflater.inflate(R.layout.me_listview_empty_item, parent, false);
			}
		}
		// Spacer rows have nothing to bind, so only titled rows are filled in.
		title = item.getTitle();
		if(!CommonUtils.isBlank(title)) {
			ImageView mine_listview_item_img = ViewHolder
					.get(convertView, R.id.mine_listview_item_img);
			TextView mine_listview_item_txtTitle = ViewHolder
					.get(convertView, R.id.mine_listview_item_txtTitle);
			TextView mine_listview_item_txtContent = ViewHolder
					.get(convertView, R.id.mine_listview_item_txtContent);
			ImageView small_red = ViewHolder.get(convertView, R.id.small_red);
			ImageView mine_listview_item_imgRightArrow = ViewHolder.get(convertView, R.id.mine_listview_item_imgRightArrow);
			// The arrow is set only for users whose type is not "2": hidden on the first row and
			// shown on the rest. For type "2" it keeps whatever visibility the layout or the
			// recycled view already had.
			if(!"2".equals(UserManager.getCurrentUser().getType())) {
				if(position == 0) {
					mine_listview_item_imgRightArrow.setVisibility(View.GONE);
				} else {
					mine_listview_item_imgRightArrow.setVisibility(View.VISIBLE);
				}
			}
			
			if(item.isHasNew()) {
				small_red.setVisibility(View.VISIBLE);
			} else {
				small_red.setVisibility(View.GONE);
			}
			
			mine_listview_item_txtContent.setText(item.getContent());
			mine_listview_item_txtTitle.setText(item.getTitle());
			// An image id of -1 means the row has no icon, and the icon view is hidden.
			if(item.getImgId() != -1) {
				mine_listview_item_img.setVisibility(View.VISIBLE);
				mine_listview_item_img.setImageResource(item.getImgId());
			}
			else
				mine_listview_item_img.setVisibility(View.GONE);
		}
		return convertView;
	}
}
