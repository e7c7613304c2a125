/*
 * Keeps the list of announcement messages: it is loaded from the message DAO at construction,
 * replaced by a server fetch, and pruned of entries whose deadline has passed before it is stored
 * or returned.
 */
package com.norbeto.ttk.model.message;

import android.content.Context;

import com.norbeto.ttk.data.db.DbHelper;
import com.norbeto.ttk.data.db.MessageDao;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.user.UserMgr;
import com.norbeto.ttk.network.Server;
import com.norbeto.ttk.network.UserRequest;

import java.util.List;

public class MessageMgr {
	
	private final Server server;
	private final UserMgr userMgr;
	private MessageDao messageDao;
	private List<Message> messages;

	public MessageMgr(Server server, UserMgr userMgr, DbHelper dbHelper) {
		this.server = server;
		this.userMgr = userMgr;
		this.messageDao = dbHelper.getMessageDao();
		this.messages = messageDao.getMessages();
	}

	public List<Message> queryAnnounces(Context context) throws TTKException {
		final UserRequest req = new UserRequest(userMgr.getUser());
		final MessageResponse rep = server.executePost(req, "GetScrollMsg", MessageResponse.class);
		rep.parseData(context);
		List<Message> messages = rep.getContents();
		setMessages(messages);
		// Passes the pruned list, so expired entries from the server never reach the DAO; the
		// returned list is the same pruned object.
		messageDao.update(this.messages);
		return messages;
	}

	private void setMessages(List<Message> messages) throws TTKException {
		this.messages = messages;
		removeOld();
	}
	
	private void removeOld() {
		// Walks backward so that removing index i shifts only entries that were already checked.
		for (int i = messages.size() - 1; i >= 0; i--) {
			Message message = messages.get(i);
			if (message.getDeadline() < System.currentTimeMillis()) {
				messages.remove(i);
			}
		}
	}

	/**
	 * Prunes again because deadlines may have passed since the last fetch; callers get the live
	 * list, not a copy.
	 */
	public List<Message> getMessages() {
		removeOld();
		return messages;
	}

	public void update(Message message) throws TTKException {
		messageDao.update(message);
	}

}
