/*
 * Click handler for one voice-message row. It plays the message's audio file, animates the row's
 * voice icon while playing, and marks received messages as read and listened. The static isPlaying
 * and current fields are shared by every instance, so a click on any row first stops whatever is
 * playing, and the chat activity's playMsgId records which message that is. play sets these fields
 * and starts the player and the animation. stopPlaying, reached on completion or by a later click,
 * resets the icon, releases the player and refreshes the adapter.
 */
package com.app.rrzclient.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.rrzclient.R;
import com.app.rrzclient.activity.Activity_Chat;
import com.app.rrzclient.chat.AppContext;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

import java.io.File;

public class VoicePlayer implements View.OnClickListener {
	/**
	 * Shared by all instances: set to true just before playback starts and back to false in
	 * stopPlaying.
	 */
	public static boolean isPlaying = false;
	public static VoicePlayer current = null;

	// animation for image of voice
	private AnimationDrawable animation = null;
	// audio player
	MediaPlayer player = null;
	EMMessage message;
	VoiceMessageBody body;
	ImageView readStatusView;
	ImageView voiceIcon;
	private EMMessage.ChatType chatType;

	private BaseAdapter adapter;

	Activity activity;

	public VoicePlayer(EMMessage message, ImageView voiceIcon, ImageView iv_read_status,
					   BaseAdapter adapter, Activity activity, String username) {
		this.message = message;
		this.body = (VoiceMessageBody) message.getBody();
		this.readStatusView = iv_read_status;
		this.adapter = adapter;
		this.voiceIcon = voiceIcon;

		this.activity = activity;
		chatType = message.getChatType();
	}

	  /**
	   * Requires startAnimation to have run first, because animation is used without a null check.
	   */
	  public void stopPlaying() {
	        animation.stop();
	        if (message.direct == EMMessage.Direct.RECEIVE) {
	            voiceIcon.setImageResource(R.drawable.chatfrom_voice_playing);
	        }
	        else {
	            voiceIcon.setImageResource(R.drawable.chatto_voice_playing);
	        }
	        // The completion listener releases and nulls the player before calling here, so this
	        // check keeps stop and release from running on a player that is already released.
	        if (player != null) {
	          player.stop();
	          player.release();
	        }
	    isPlaying = false;
			((Activity_Chat) activity).playMsgId = null;
	    adapter.notifyDataSetChanged();
	  }
	
	public void play(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return;
		}

		  ((Activity_Chat)activity).playMsgId = message.getMsgId();
	    AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        //播放
        player = new MediaPlayer();
        // With the speaker setting on, sound goes to the loudspeaker on the ring stream. Otherwise
        // the audio mode switches to in-call and playback uses the voice-call stream.
        if (AppContext.getInstance().getModel().getSettingMsgSpeaker()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            player.setAudioStreamType(AudioManager.STREAM_RING);
        }
        else {
            audioManager.setSpeakerphoneOn(false);
            // 关闭扬声器
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            // 把声音设定成Earpiece（听筒）出来，设定为正在通话中
            player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

        }
        try {
			player.setDataSource(filePath);
			player.prepare();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
				@Override
				public void onCompletion(MediaPlayer mp) {
					player.release();
					player = null;
					stopPlaying();
				}
				});
			isPlaying = true;
			current = VoicePlayer.this;
			player.start();
				startAnimation();
						
				if (message.direct == EMMessage.Direct.RECEIVE) {
					try {
                        // isAcked is set first, so a second play sends no second receipt. If
                        // sending throws, the flag goes back to false and the next play tries
                        // again. Group messages are marked acked locally but send no receipt.
                        if (!message.isAcked) {
                            message.isAcked = true;
                            //如果是群聊消息，则不发送已读回执
                            if (chatType != EMMessage.ChatType.GroupChat)
                                EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());

                        }
					} catch (Exception e) {
						message.isAcked = false;
					}
						
				
						// The listened mark is written only while the unread indicator is visible,
						// and the indicator is hidden at the same time.
						if (!message.isListened() && readStatusView != null && readStatusView.getVisibility() == View.VISIBLE) {

							readStatusView.setVisibility(View.INVISIBLE);
							// 标记为已听
							EMChatManager.getInstance()
									.setMessageListened(message);
						}
				} 
		} catch (Exception e) {
			// A file the player can't read: the player is released and no row stays marked playing.
			if (!isPlaying) {
				player.release();
				player = null;
				((Activity_Chat) activity).playMsgId = null;
			}
		}
	}
	


	private void startAnimation() {
		if (message.direct == EMMessage.Direct.RECEIVE) {
			voiceIcon.setImageResource(R.anim.voice_from_icon);
		} else {
			voiceIcon.setImageResource(R.anim.voice_to_icon);
		}

		animation = (AnimationDrawable) voiceIcon.getDrawable();
		animation.start();
	}

	@Override
	public void onClick(View v) {
		String downloadHint = activity.getResources().getString(R.string.Is_download_voice_click_later);
		if (isPlaying) {
			// A click on the row that is already playing only stops it, acting as a toggle. A
			// click on any other row stops the current playback and then plays this row.
			if(((Activity_Chat)activity).playMsgId != null && ((Activity_Chat)activity).playMsgId.equals(message.getMsgId())){
				current.stopPlaying();
				return;
			}
			current.stopPlaying();
		}

		// Sent messages play from their local file. Received ones play only when their status is
		// SUCCESS and the local path is an existing file.
		if (message.direct == EMMessage.Direct.SEND) {
			//从本地文件读取声音
			play(body.getLocalUrl());
		} else {
			if (message.status == EMMessage.Status.SUCCESS) {
				File file = new File(body.getLocalUrl());
				if (file.exists() && file.isFile())
					play(body.getLocalUrl());
				else
					System.err.println("file not exist");

			} else if (message.status == EMMessage.Status.INPROGRESS) {
				Toast.makeText(activity, downloadHint, Toast.LENGTH_SHORT).show();
			} else if (message.status == EMMessage.Status.FAIL) {
				// A failed download shows the same hint and fetches the message again on a
				// background thread. onPostExecute then refreshes the adapter on the main thread
				// so the row shows its new status.
				Toast.makeText(activity, downloadHint, Toast.LENGTH_SHORT).show();

				// 消息下载失败，重新获取
				new AsyncTask<Void, Void, Void>() { 
			          @Override
			          protected Void doInBackground(Void... params) {
			            return fetchMessageInBackground(params);
						}
			           @Override
			           protected void onPostExecute(Void result) {
			            notifyAdapterAfterFetch(result);
						}
			           protected Void fetchMessageInBackground(Void... params) { 
			        	   EMChatManager.getInstance().asyncFetchMessage(message);
				          return null;
						}
			           protected void notifyAdapterAfterFetch(Void result){
			        	   super.onPostExecute(result);
			        	   adapter.notifyDataSetChanged();
							} 
			        }.execute();
				}
			

		}
	}
}
