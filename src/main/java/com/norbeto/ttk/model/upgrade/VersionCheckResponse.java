/*
 * Holds the server's reply to an upgrade check. Jackson maps the JSON key package to package_. The
 * flag field itself is ignored, so it is filled only through setUpdateflag, which turns a numeric
 * string into an UpdataFlag.
 */
package com.norbeto.ttk.model.upgrade;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.norbeto.ttk.network.Response;

public class VersionCheckResponse extends Response {
    private String version;
    @JsonProperty("package")
    private String package_;
    private String url;
    @JsonIgnore
    private UpgradeMgr.UpdataFlag updateflag_;
    private String updatecontent;

    private String servertime;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPackage_() {
        return package_;
    }

    public void setPackage_(String package_) {
        this.package_ = package_;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public UpgradeMgr.UpdataFlag getUpdateflag() {
        return updateflag_;
    }

    /**
     * The number is used as the ordinal: 0 is No, 1 is Option, 2 is Force. Text that is not a
     * number throws NumberFormatException, and any other number throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setUpdateflag(String updateflag) {
        int updateflagInt = Integer.parseInt(updateflag);
        updateflag_ = UpgradeMgr.UpdataFlag.values()[updateflagInt];
    }

    public String getUpdatecontent() {
        return updatecontent;
    }

    public void setUpdatecontent(String updatecontent) {
        this.updatecontent = updatecontent;
    }

    public String getServertime() {
        return servertime;
    }

    public void setServertime(String servertime) {
        this.servertime = servertime;
    }

}
