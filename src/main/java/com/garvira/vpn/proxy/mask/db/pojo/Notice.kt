/*
 * Plain holder of a notice's id, title, content and level.
 */
package com.garvira.vpn.proxy.mask.db.pojo

class Notice (val id: Int, val title: String, val content: String, val level: Int)
