// Stand-in for the EaseMob chat SDK's message (com.easemob.chat.EMMessage): one chat message between two IM accounts.
package com.easemob.chat;

/**
 * Message parties, body and state; msgIds rise strictly, each at least the current epoch
 * millisecond.
 */
public class EMMessage {
	public enum Direct { SEND, RECEIVE }

	public enum ChatType { Chat, GroupChat }

	public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

	private static long lastId = 0;

	public Direct direct;
	public Status status = Status.CREATE;
	public boolean isAcked = false;
	private boolean listened = false;
	private ChatType chatType = ChatType.Chat;
	private String msgId;
	private String from;
	private String to;
	private MessageBody body;

	public EMMessage(Direct direct, String from, String to, MessageBody body) {
		this.direct = direct;
		this.from = from;
		this.to = to;
		this.body = body;
		long msgTime = System.currentTimeMillis();
		synchronized (EMMessage.class) {
			lastId = Math.max(lastId + 1, msgTime);
			this.msgId = String.valueOf(lastId);
		}
	}

	public MessageBody getBody() {
		return body;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public boolean isListened() {
		return listened;
	}

	void setListened(boolean listened) {
		this.listened = listened;
	}
}
