/*
 * Sends the two print requests: a bill fetch posted through the shared Server for the current
 * user, and an order push sent by GET through a TrackingServer built for the Waybill_OrderPush
 * name.
 */
package com.norbeto.ttk.model.print;

import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.track.TrackingServer;
import com.norbeto.ttk.model.user.UserMgr;
import com.norbeto.ttk.network.Server;

public class PrintMgr {
	
	private static final String TAG = "PrintMgr";
	private static final String OrderPush = "Waybill_OrderPush" ;
	
	private Server server;
	private UserMgr userMgr;

	public PrintMgr(Server server, UserMgr userMgr) {
		this.server = server;
		this.userMgr = userMgr;
	}
	
	public GetNewBillsResponse getNewBills() throws TTKException {
		GetNewBillsRequest request = new GetNewBillsRequest(userMgr.getUser());
		GetNewBillsResponse response = server.executePost(request, "GetNewBills", GetNewBillsResponse.class);
		return response;
	}
	
	public OrderPushResponse orderPush(Order order) throws TTKException {
		OrderPushRequest request = new OrderPushRequest(order);
		// A new TrackingServer is made on every push; the shared server field is not used for this
		// call.
		TrackingServer orderServer = new TrackingServer(OrderPush);
		OrderPushResponse response = orderServer.executeGet(request, OrderPushResponse.class);
		return response;
	}
	
}
