/*
 * Runs a foreground VPN service that stops itself when connectivity is lost. onCreate publishes
 * the running instance in a static field, posts the foreground notification and registers a
 * connectivity receiver. Every connectivity broadcast after the first schedules a one-shot timer
 * check. That check calls shutdownInstance when no active network is available or the reachability
 * probe fails. stopVpn is the shared teardown path for onDestroy, onRevoke and shutdownInstance,
 * and it pushes a status value to the shared VpnStateManager.
 */
package com.valdetor.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.valdetor.lib.utils.SystemUtils;
import com.valdetor.lib.vpn.config.ConnectionManager;
import com.valdetor.lib.vpn.events.VpnStateManager;

import org.greenrobot.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class BackupVpnService extends VpnService {

    /**
     * Set in onCreate and cleared only by shutdownInstance; the timer task reads it from its own
     * thread, which is how it can stop the service.
     */
    private static BackupVpnService instance = null;

    /**
     * Clearing the reference after stopping makes repeated calls no-ops, and a call made before
     * any service exists does nothing.
     */
    public static void shutdownInstance() {
        if(instance != null) {
            instance.stopVpn();
            instance = null;
        }
    }


    private ConnectionManager connectionManager;

    private BackupVpnService.NetworkStateReceiver networkReceiver = null;
    private Timer timer = null;

    /**
     * Stays false until the receiver's first delivery. A CONNECTIVITY_ACTION receiver gets the
     * current sticky broadcast as soon as it is registered, so that first delivery is not treated
     * as a change.
     */
    private boolean networkInitialized = false;
    public VpnStateManager vpnState =  VpnStateManager.Companion.getInstance();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startForegroundChannel();
        networkInitialized = false;
        networkReceiver = new BackupVpnService.NetworkStateReceiver();
        // The instance is set before registering, so any check scheduled from this receiver can
        // reach the service through shutdownInstance.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        this.stopVpn();
    }

    @Override
    public void onRevoke() {
        this.stopVpn();
        super.onRevoke();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start command stops the current connection instead of starting one, and
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        if (connectionManager != null) connectionManager.stop();
        return START_NOT_STICKY;
    }

    private void startForegroundChannel(){
        // Notification channels exist only from Android O, so below that no foreground
        // notification is posted here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String ContentTitle="";
            String ContentText="";
            String channelId = "Channel1";
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW));
            NotificationCompat.Builder builder = new NotificationCompat.Builder(BackupVpnService.this,channelId);
            builder.setSmallIcon(R.drawable.ic_vpn_icon_notification);
            builder.setContentTitle(ContentTitle);
            builder.setContentText(ContentText);
            Notification notification = builder.build();
            // stopForeground(true) in stopVpn removes this notification again.
            startForeground(1, notification);
        }
    }

    public void stopVpn() {
        if(networkReceiver!=null){
            // unregisterReceiver throws if the receiver is not registered. The finally block nulls
            // the field either way, so a second stopVpn skips this block.
            try {
                unregisterReceiver(networkReceiver);
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                networkReceiver = null;
            }
        }
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
        if (connectionManager != null) connectionManager.stop();
        // The value 9 is reported to the shared state manager on every teardown, whether or not a
        // connection was running.
        vpnState.updateStatus(9L);
        stopSelf();
        stopForeground(true);
        // Reset so that a receiver registered later again ignores its first broadcast.
        networkInitialized = false;
    }


    public class NetworkStateReceiver extends BroadcastReceiver {
        public NetworkStateReceiver() {
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first broadcast only marks the receiver as initialized
            if(!networkInitialized){
                networkInitialized = true;
            }else{
                scheduleNetworkCheck();
            }
        }
    }

    /**
     * Keeps at most one check pending: while timer is non-null, further broadcasts do nothing, so
     * a burst of changes collapses into one check. The delay is 3*60*1000 = 180000 ms, or 6000 ms
     * below Lollipop.
     */
    private Timer scheduleNetworkCheck() {

        if(timer==null){
            timer = new Timer();
            int time = 3*60*1000;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) time = 6*1000;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The socket probe runs only when an active network exists. Either failure
                    // calls shutdownInstance, whose stopVpn cancels and nulls timer.
                    if (!SystemUtils.isNetworkAvailable(instance)){
                        shutdownInstance();
                    }else if(!SystemUtils.isInternetReachable(BackupVpnService.this.getApplicationContext()) ){
                        shutdownInstance();
                    }

                    // On the success path this frees the Timer thread and lets the next broadcast
                    // schedule a new check; after a shutdown timer is already null.
                    if(timer!=null){
                        timer.cancel();
                        timer = null;
                    }

                }
            }, time);
        }
        return timer;
    }
}
