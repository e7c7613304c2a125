/*
 * Reads and saves the locally stored user; UserDBDao implements it with SQLite.
 */
package com.norbeto.ttk.data.db;

import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.user.User;

public interface UserDao {
	public abstract User getUser();
	public abstract void addOrUpdate(User user)  throws TTKException;
}
