/*
 * Keeps the user's message list in one field with a getter and setter. The list is null until set.
 */
package com.poly.hncatv.app.activities;

import android.app.Activity;

import com.poly.hncatv.app.beans.UserMsgResponseListItem;

import java.util.ArrayList;

public class BaseMessagesActivity extends Activity {
	private ArrayList<UserMsgResponseListItem> messageList;

	public void setMessageList(ArrayList<UserMsgResponseListItem> messageList) {
		this.messageList = messageList;
	}

	public ArrayList<UserMsgResponseListItem> getMessageList() {
		return messageList;
	}

}
