/*
 * Gson bean carrying a single exposed retention count under the JSON key Retention; UsageReport
 * nests it as Details.
 */
package com.garvira.vpn.proxy.mask.bean.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import common.framework.base.bean.BaseBean;

public class RetentionInfo extends BaseBean {

    @Expose
    @SerializedName("Retention")
    public int retention;
}
