/*
 * Holds the outcome of one validation run: a pass flag that starts true, the failing field names
 * and their messages, with both lists made on first access.
 */
package com.lanterex.common.validate;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证结果
 *
 */
public class ValidateResult {
	private List<String> fieldList;
	private boolean result = true;
	private List<String> messageList;
	
	public List<String> getFieldList() {
		if(fieldList == null) {
			fieldList = new ArrayList<String>();
		}
		return fieldList;
	}

	public boolean getResult() {
		return result;
	}

	public ValidateResult setResult(boolean result) {
		this.result = result;
		return this;
	}
	
	public ValidateResult addMsg(String msg) {
		this.getMessageList().add(msg);
		return this;
	}

	public List<String> getMessageList() {
		if(messageList == null) {
			messageList = new ArrayList<String>();
		}
		return messageList;
	}
	
	/**
	 * Returns an empty string when no message was ever added; otherwise messages "a" and "b" give
	 * "[a]\n[b]\n".
	 */
	public String getMessageLine() {
		StringBuilder builder = new StringBuilder();
		if(messageList != null) {
			for(String message : messageList) {
				builder.append("[").append(message).append("]\n");
			}
		}
		return builder.toString();
	}
	
}
