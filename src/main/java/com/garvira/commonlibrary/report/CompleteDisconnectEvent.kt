/*
 * Report event named "complete_disconnect", with no behavior of its own beyond ReportEvent.
 */
package com.garvira.commonlibrary.report

class CompleteDisconnectEvent : ReportEvent("complete_disconnect")
