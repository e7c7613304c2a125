/*
 * Fetches the pack area list from the server for the current user, keeps it in memory and writes
 * it to the pack area DAO, which is also handed out to callers.
 */
package com.norbeto.ttk.model.packarea;

import android.content.Context;

import com.norbeto.ttk.data.db.DbHelper;
import com.norbeto.ttk.data.db.PackAreaDao;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.user.UserMgr;
import com.norbeto.ttk.network.Server;
import com.norbeto.ttk.network.UserRequest;

import java.util.List;

public class PackAreaMgr {

	private Server server;
	private UserMgr userMgr;
	private DbHelper dbHelper;
    private List<ProvincePackAreas> proAreas;
    private PackAreaDao packAreaDao;

	public PackAreaMgr(Server server, UserMgr userMgr, DbHelper dbHelper) {
		this.server = server;
		this.userMgr = userMgr;
        this.dbHelper = dbHelper;
	}

    public void syncPackArea(Context context) throws TTKException {
        final UserRequest userRequest = new UserRequest(userMgr.getUser());
        final ProPackAreasResponse response = server.executePost(userRequest,
                "GetAreas_V1", ProPackAreasResponse.class);
        // If executePost or parseData throws, the DAO update below is skipped, so the stored areas
        // stay as they were.
        response.parseData(context);
        proAreas = response.getContents();
        dbHelper.getPackAreaDao().update(proAreas);
    }

	public PackAreaDao getPackAreaDao() {
		return dbHelper.getPackAreaDao();
	}
	
	
}
