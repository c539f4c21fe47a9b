/*
 * Firebase messaging service that only logs: each incoming message, each new registration token,
 * and the instance ID when the service is created. It calls the superclass first in every case,
 * and messages get no other handling here.
 */
package com.garvira.vpn.proxy.mask.service

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.garvira.commonlibrary.util.Logger

class MessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        Logger.errorTagged("onMessageReceived",message.toString())
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Logger.error("onNewToken === $token")
    }

    override fun onCreate() {
        super.onCreate()
        val instance = FirebaseInstanceId.getInstance()
        Logger.error("onCreate === ${instance.id}")
    }
}
