package com.garvira.vpn.proxy.mask.analytics.event

import com.garvira.commonlibrary.event.Event

/**
 * 连接结果统计 con_result_all    成功与失败都上报，is_successful 区分
 */
class ConResultAllEvent : Event("con_result_all")
