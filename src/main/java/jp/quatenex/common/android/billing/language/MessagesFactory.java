/*
 * Maps a LocaleFlag to a Messages implementation. Each language's instance is created on its first
 * request and then reused. A null flag, or any flag other than ja, ko, zh_CN, zh_TW and th, gets
 * English.
 */
package jp.quatenex.common.android.billing.language;

import jp.quatenex.common.android.billing.commons.LocaleFlag;

public final class MessagesFactory {

	/**
	 * The null check and assignment in the helpers below are not locked. Concurrent first calls
	 * may each build an instance, and the last write stays; volatile makes the stored reference
	 * visible to other threads.
	 */
	private static volatile Messages messagesEn;
	private static volatile Messages messagesJa;
	private static volatile Messages messagesKo;
	private static volatile Messages messagesZhCn;
	private static volatile Messages messagesZhTw;
	private static volatile Messages messagesTh;

	/**
	 * Private so the class is used only through its static getMessages.
	 */
	private MessagesFactory(){

	}
	
	public static Messages getMessages(LocaleFlag flag){
		Messages messages = null;
		// Checked before the switch because switching on a null enum throws NullPointerException.
		if(flag == null){
			messages = messagesEn();
		} else {
			switch(flag){
			case ja:
				messages = messagesJa();
				break;
			case ko:
				messages = messagesKo();
				break;
			case zh_CN:
				messages = messagesZhCn();
				break;
			case zh_TW:
				messages = messagesZhTw();
				break;
			case th:
				messages = messagesTh();
				break;
			// Catches every flag not listed above, so each call returns a non-null English
			// instance at the least.
			default:
				messages = messagesEn();
				break;
			}
		}
		return messages;
	}
	
	private static Messages messagesEn(){
		if(messagesEn == null){
			messagesEn = new MessagesEn();
		}
		return messagesEn;
	}
	
	private static Messages messagesJa(){
		if(messagesJa == null){
			messagesJa = new MessagesJa();
		}
		return messagesJa;
	}
	
	private static Messages messagesKo(){
		if(messagesKo == null){
			messagesKo = new MessagesKo();
		}
		return messagesKo;
	}
	
	private static Messages messagesZhCn(){
		if(messagesZhCn == null){
			messagesZhCn = new MessagesZhCn();
		}
		return messagesZhCn;
	}
	
	private static Messages messagesZhTw(){
		if(messagesZhTw == null){
			messagesZhTw = new MessagesZhTw();
		}
		return messagesZhTw;
	}
	
	
	private static Messages messagesTh(){
		if(messagesTh == null){
			messagesTh = new MessagesTh();
		}
		return messagesTh;
	}
}
