// Stand-in for the EaseMob chat SDK's chat manager (com.easemob.chat.EMChatManager): in-memory conversations per peer.
// Sent messages are stored in the peer's conversation; incoming messages arrive only through receiveMessage.
package com.easemob.chat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	/** Told about every message that receiveMessage delivers. */
	public interface MessageListener {
		void onMessage(EMMessage message);
	}

	private static EMChatManager instance = new EMChatManager();
	private Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private List<MessageListener> listeners = new ArrayList<MessageListener>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public synchronized EMConversation getConversation(String userName) {
		EMConversation conversation = conversations.get(userName);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(userName, conversation);
		}
		return conversation;
	}

	public void sendMessage(EMMessage message) {
		message.direct = EMMessage.Direct.SEND;
		getConversation(message.getTo()).addMessage(message);
		message.status = EMMessage.Status.SUCCESS;
	}

	/** An incoming message: stored in the sender's conversation; a voice message whose file is not here yet has failed to download. */
	public void receiveMessage(EMMessage message) {
		message.direct = EMMessage.Direct.RECEIVE;
		message.status = downloaded(message) ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
		getConversation(message.getFrom()).addMessage(message);
		List<MessageListener> copy;
		synchronized (this) {
			copy = new ArrayList<MessageListener>(listeners);
		}
		for (MessageListener listener : copy) {
			listener.onMessage(message);
		}
	}

	public synchronized void addMessageListener(MessageListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeMessageListener(MessageListener listener) {
		listeners.remove(listener);
	}

	public void ackMessageRead(String from, String msgId) {
		EMMessage message = getConversation(from).getMessage(msgId);
		if (message != null) {
			message.isAcked = true;
		}
	}

	public void setMessageListened(EMMessage message) {
		message.setListened(true);
	}

	/** Fetches a received message's attachment again: it has arrived once its file is here. */
	public void asyncFetchMessage(EMMessage message) {
		message.status = downloaded(message) ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
	}

	private boolean downloaded(EMMessage message) {
		if (message.getBody() instanceof VoiceMessageBody) {
			String localUrl = ((VoiceMessageBody) message.getBody()).getLocalUrl();
			return localUrl != null && new File(localUrl).isFile();
		}
		return true;
	}
}
