// Stand-in for the EaseMob chat SDK's voice message body (com.easemob.chat.VoiceMessageBody): the audio file on this device.
package com.easemob.chat;

public class VoiceMessageBody extends MessageBody {
	private String localUrl;

	public VoiceMessageBody(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getLocalUrl() {
		return localUrl;
	}
}
