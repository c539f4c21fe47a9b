/*
 * Top-level Gson report that nests the device, app and retention beans under the keys Device, AS
 * and Details, each created eagerly so none of them serializes as null.
 */
package com.garvira.vpn.proxy.mask.bean.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import common.framework.base.bean.BaseBean;

public class UsageReport extends BaseBean {

    @Expose
    @SerializedName("Device")
    public DeviceInfo device = new DeviceInfo();

    @Expose
    @SerializedName("AS")
    public AppInfo appInfo = new AppInfo();

    @Expose
    @SerializedName("Details")
    public RetentionInfo details = new RetentionInfo();
}
