// Stand-in for the strongSwan IKEv2 engine (not served). No IKE negotiation happens and no
// packet is forwarded: start() posts to the main looper, then fails with LOOKUP_FAILED for a
// blank gateway or AUTH_FAILED for a blank username; otherwise it builds the tunnel through the
// given VpnService's Builder (session = gateway, address 10.10.0.2/32, route 0.0.0.0/0, each
// listed package disallowed, skipping any that can't be) and reports onSuccess().
// establish() returning null (no VPN permission, or under Robolectric) is NOT treated as a
// failure here; only an exception while building is (GENERIC_ERROR). stop() cancels a pending
// start and closes the tunnel it opened.
package org.strongswan.android.logic;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import org.strongswan.android.data.VpnProfile;

public class CharonVpnService {
    private final VpnService service;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ParcelFileDescriptor tunnel;

    public CharonVpnService(VpnService service) { this.service = service; }

    public void start(VpnProfile profile, boolean reconnect, List<String> disallowedApps, Ikev2Callback callback) {
        handler.post(() -> {
            if (TextUtils.isEmpty(profile.getGateway())) { callback.onFailed(VpnStateService.ErrorState.LOOKUP_FAILED); return; }
            if (TextUtils.isEmpty(profile.getUsername())) { callback.onFailed(VpnStateService.ErrorState.AUTH_FAILED); return; }
            close();
            try {
                // InetAddress overloads: the String ones parse through an Android-only JDK method
                // that the JVM under Robolectric lacks.
                VpnService.Builder builder = service.new Builder()
                        .setSession(profile.getGateway())
                        .addAddress(InetAddress.getByAddress(new byte[] {10, 10, 0, 2}), 32)
                        .addRoute(InetAddress.getByAddress(new byte[4]), 0);
                if (disallowedApps != null) {
                    for (String app : disallowedApps) {
                        // An app that can't be excluded (unknown, or no package service under
                        // Robolectric) is skipped.
                        try { builder.addDisallowedApplication(app); } catch (PackageManager.NameNotFoundException | RuntimeException ignored) {}
                    }
                }
                tunnel = builder.establish();
            } catch (IOException | RuntimeException e) {
                callback.onFailed(VpnStateService.ErrorState.GENERIC_ERROR);
                return;
            }
            callback.onSuccess();
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        close();
    }

    private void close() {
        if (tunnel == null) return;
        try { tunnel.close(); } catch (IOException ignored) {}
        tunnel = null;
    }
}
