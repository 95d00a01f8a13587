// Stand-in for the EaseMob chat SDK's conversation (com.easemob.chat.EMConversation): the messages exchanged with one peer, kept in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private List<EMMessage> messages = new ArrayList<EMMessage>();

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	synchronized void addMessage(EMMessage message) {
		messages.add(message);
	}

	synchronized EMMessage getMessage(String msgId) {
		for (EMMessage message : messages) {
			if (message.getMsgId().equals(msgId)) {
				return message;
			}
		}
		return null;
	}
}
