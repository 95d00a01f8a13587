/*
 * Runs a one-to-one text chat with the user given by the "userId" extra. onCreate registers as a
 * message listener and posts that id to the chat-detail URL. onSuccess stores the other user's
 * chat account in peer and loads the conversation; until then peer is null and sending is refused.
 * refresh rebuilds messages from the SDK conversation after each send and each incoming message
 * from peer, and ChatAdapter draws that list. onDestroy removes the listener added in onCreate.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.rrzclient.R;
import com.app.rrzclient.adapter.VoicePlayer;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.net.ErrorMessages;
import com.app.rrzclient.net.RequestManager;
import com.app.rrzclient.utils.CommonUtils;
import com.app.rrzclient.utils.UserManager;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天。"userId" 是对方的用户 id，先从 user_huanxin_detail 取得对方的聊天账号，再显示会话、发送文字。
 */
public class Activity_Chat extends BaseActivity implements RequestManager.RequestListener, EMChatManager.MessageListener {

	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_chat_send };

	/** 正在播放的语音消息 id，VoicePlayer 读写 */
	public String playMsgId;

	private TextView tv_titlebar_title;
	private EditText et_chat_input;
	private ChatAdapter adapter;
	/**
	 * A snapshot of the conversation that ChatAdapter reads; only refresh refills it, and always
	 * on the UI thread.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	/** 对方的聊天账号 */
	private String peer;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
		setContentView(R.layout.activity_chat);
		tv_titlebar_title = (TextView) findView(R.id.tv_titlebar_title);
		et_chat_input = (EditText) findView(R.id.et_chat_input);
		adapter = new ChatAdapter();
		((ListView) findView(R.id.lv_chat)).setAdapter(adapter);
		EMChatManager.getInstance().addMessageListener(this);

		JSONObject json = new JSONObject();
		try {
			json.put("user_id", getIntent().getStringExtra("userId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postJson(ApiUrls.huanxinDetailUrl, json, this, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_titlebar_left:
				finish();
				break;
			case R.id.tv_chat_send:
				String text = et_chat_input.getText().toString();
				// Blank text, or a chat account not yet loaded, drops the tap without sending
				// anything.
				if (peer == null || TextUtils.isEmpty(text)) {
					return;
				}
				// The sender is the logged-in user's chat account. After sending, the list is read
				// back through refresh, so the screen shows whatever the conversation now holds.
				EMMessage message = new EMMessage(EMMessage.Direct.SEND, UserManager.getCurrentUser().getIm_usr(),
						peer, new TextMessageBody(text));
				EMChatManager.getInstance().sendMessage(message);
				et_chat_input.setText("");
				refresh();
				break;
		}
	}

	private void refresh() {
		// The list is cleared and refilled rather than appended to, so it mirrors the whole
		// conversation after every change.
		messages.clear();
		messages.addAll(EMChatManager.getInstance().getConversation(peer).getAllMessages());
		adapter.notifyDataSetChanged();
	}

	/**
	 * 收到消息(可能不在主线程)，是对方发来的就刷新会话
	 */
	@Override
	public void onMessage(final EMMessage message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Messages from other chat partners are ignored here, and while peer is still null
				// nothing matches.
				if (message.getFrom().equals(peer)) {
					refresh();
				}
			}
		});
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(Object value, ResponseInfo rInfo, String url, int actionId) {
		if ("200".equals(rInfo.getStatus())) {
			UserBean user = CommonUtils.parseObject(value, UserBean.class);
			peer = user.getIm_usr();
			tv_titlebar_title.setText(user.getNick());
			refresh();
		} else {
			BaseToast.showText(this, rInfo.getMsg()).show();
		}
	}

	@Override
	public void onError(VolleyError error, String url, int actionId) {
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}

	@Override
	protected void onDestroy() {
		// Removing the listener stops onMessage calls into a destroyed activity.
		EMChatManager.getInstance().removeMessageListener(this);
		super.onDestroy();
	}

	/**
	 * 会话列表：文字消息显示文字，语音消息点击后由 VoicePlayer 播放；收到的靠左，发出的靠右
	 */
	private class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every branch below sets visibility and background for both
			// views instead of relying on the inflated defaults.
			if (convertView == null) {
				convertView = LayoutInflater.from(Activity_Chat.this).inflate(R.layout.activity_chat_item, parent, false);
			}
			EMMessage message = messages.get(position);
			// Received messages align left with the receive bubble; sent messages align right with
			// the send bubble.
			boolean received = message.direct == EMMessage.Direct.RECEIVE;
			((LinearLayout) convertView).setGravity(received ? Gravity.LEFT : Gravity.RIGHT);
			int bubble = received ? R.drawable.screensa_bubble_receive : R.drawable.screensa_bubble_send;

			TextView tv_chat_text = (TextView) convertView.findViewById(R.id.tv_chat_text);
			View ll_chat_voice = convertView.findViewById(R.id.ll_chat_voice);
			if (message.getBody() instanceof VoiceMessageBody) {
				tv_chat_text.setVisibility(View.GONE);
				ll_chat_voice.setVisibility(View.VISIBLE);
				ll_chat_voice.setBackgroundResource(bubble);
				ImageView iv_chat_voice = (ImageView) convertView.findViewById(R.id.iv_chat_voice);
				ImageView iv_chat_unread = (ImageView) convertView.findViewById(R.id.iv_chat_unread);
				// 正在播放的那条保留 VoicePlayer 设的动画
				if (!message.getMsgId().equals(playMsgId)) {
					iv_chat_voice.setImageResource(received ? R.drawable.chatfrom_voice_playing : R.drawable.chatto_voice_playing);
				}
				// The unread dot shows only on received voice messages not yet listened to.
				// INVISIBLE keeps its space, so the row layout does not shift.
				iv_chat_unread.setVisibility(received && !message.isListened() ? View.VISIBLE : View.INVISIBLE);
				// A fresh VoicePlayer is attached on every bind, so a recycled row never keeps the
				// listener of the message it showed before.
				ll_chat_voice.setOnClickListener(new VoicePlayer(message, iv_chat_voice, iv_chat_unread,
						this, Activity_Chat.this, peer));
			} else {
				ll_chat_voice.setVisibility(View.GONE);
				tv_chat_text.setVisibility(View.VISIBLE);
				tv_chat_text.setBackgroundResource(bubble);
				// Any body other than voice is read as a TextMessageBody.
				tv_chat_text.setText(((TextMessageBody) message.getBody()).getMessage());
			}
			return convertView;
		}
	}
}
