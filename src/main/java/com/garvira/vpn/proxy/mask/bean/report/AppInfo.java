/*
 * Gson bean describing the reporting app under PascalCase JSON keys; each field carries @Expose,
 * so a Gson set to require that annotation still includes them.
 */
package com.garvira.vpn.proxy.mask.bean.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import common.framework.base.bean.BaseBean;

public class AppInfo extends BaseBean {

    @Expose
    @SerializedName("PackageName")
    public String packageName;
    @Expose
    @SerializedName("VersionCode")
    public int versionCode;
    @Expose
    @SerializedName("VersionName")
    public String versionName;
    @Expose
    @SerializedName("Source")
    public String source;
}
