/*
 * Built in one step from the logged-in user, the wallet account and a time window. The user goes
 * to UserRequest, the phone and query password are copied out of the wallet account, and the two
 * times are stored as the given strings.
 */
package com.norbeto.ttk.model.alipay;

import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.network.UserRequest;

/**
 * A query of the wallet's trades between two times.
 */
public class QueryOptRequest extends UserRequest {
    private String mobile;
    private String qrypassword;
    private String starttime;
    private String endtime;

    public QueryOptRequest(User user, AliUser aliUser, String starttime, String endtime) {
        super(user);
        this.mobile = aliUser.getMobile();
        // The field holds code32's output with UTF-8, not the wallet account's own value;
        // setQrypassword stores its argument as is and skips code32.
        this.qrypassword = Utility.code32(aliUser.getQueryPassword(), "UTF-8");
        this.starttime = starttime;
        this.endtime = endtime;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getQrypassword() {
        return qrypassword;
    }

    public void setQrypassword(String qrypassword) {
        this.qrypassword = qrypassword;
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
}
