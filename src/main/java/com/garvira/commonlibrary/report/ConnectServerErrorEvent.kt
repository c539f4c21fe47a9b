/*
 * Report event named "connect_server_error", with no behavior of its own beyond ReportEvent.
 */
package com.garvira.commonlibrary.report

class ConnectServerErrorEvent : ReportEvent("connect_server_error")
