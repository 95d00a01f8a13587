/*
 * A lazily created singleton that holds one Model. The Model reads and writes a single boolean in
 * the private chat_settings preferences file. The first getInstance call builds the Model from the
 * application object, so later calls get the same preferences.
 */
package com.app.rrzclient.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.rrzclient.base.BaseApplication;

/**
 * 聊天的设置：语音消息是否用扬声器播放(设置页修改，VoicePlayer 读取)。
 */
public class AppContext {
	private static AppContext instance;
	private Model model;

	public static synchronized AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
			// The model is built from the application object, not an activity, so the singleton
			// never keeps a screen alive.
			instance.model = new Model(BaseApplication.getInstance());
		}
		return instance;
	}

	public Model getModel() {
		return model;
	}

	public static class Model {
		private SharedPreferences sp;

		Model(Context context) {
			sp = context.getSharedPreferences("chat_settings", Context.MODE_PRIVATE);
		}

		public boolean getSettingMsgSpeaker() {
			// Defaults to true, so speaker playback stays on until the user turns it off.
			return sp.getBoolean("msg_speaker", true);
		}

		public void setSettingMsgSpeaker(boolean speaker) {
			// commit writes synchronously, so the new value is on disk by the time this returns.
			sp.edit().putBoolean("msg_speaker", speaker).commit();
		}
	}
}
