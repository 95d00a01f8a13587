// Stand-in for the EaseMob chat SDK's message body base type (com.easemob.chat): the content of one message.
package com.easemob.chat;

public abstract class MessageBody {
}
