/*
 * Only the user is set at construction. The start time, end time and belonging site start null and
 * are filled through setters; nothing here requires or checks them.
 */
package com.norbeto.ttk.model.query;

import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.network.UserRequest;

/**
 * A query of the courier's bills between two times.
 */
public class QueryRequest extends UserRequest {
    private String starttime;
    private String endtime;
    private String belongsite;

    public QueryRequest(User user) {
        super(user);
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getBelongsite() {
        return belongsite;
    }

    public void setBelongsite(String belongsite) {
        this.belongsite = belongsite;
    }
}
