/*
 * Retrofit endpoints for fetching cloud configuration and version-update data. Each endpoint takes
 * the country as a URL path segment.
 */
package com.garvira.vpn.proxy.mask.network.api

import com.garvira.vpn.proxy.mask.bean.UpdateVersionBean
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface ConfigApi {
    /**
     * 上报设备信息并获取云控配置
     *
     * @param bodyInfo 设备信息 JSON
     */
    @POST("/appconfig/config/{country}")
    fun getCloudConfig(@Body bodyInfo: String, @Path("country") country: String): Call<Any>

    /**
     * Sends no body, so only the country path decides which update data comes back.
     */
    @POST("/appconfig/version_update/{country}")
    fun getUpdateVersion(@Path("country") country: String): Call<UpdateVersionBean>
}
