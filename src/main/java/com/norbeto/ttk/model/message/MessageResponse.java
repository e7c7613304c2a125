/*
 * Builds a Message from each response record, passing the five fields in order; a record with any
 * other field count returns null.
 */
package com.norbeto.ttk.model.message;

import com.norbeto.ttk.data.download.DataResponse;
import com.norbeto.ttk.model.TTKException;

public class MessageResponse extends DataResponse<Message> {
	
	public MessageResponse() {
		super("#");
	}

	@Override
	protected Message convert(String[] splits) throws TTKException {
		if (splits.length != 5) return null;
		return new Message(splits[0], splits[1], splits[2], splits[3], splits[4]);
	}

}
