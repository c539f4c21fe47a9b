// Stand-in for the strongSwan IKEv2 engine (not served). No IKE negotiation happens: start()
// posts to the main looper, then fails with LOOKUP_FAILED for a blank gateway or AUTH_FAILED for
// a blank username; otherwise it builds the tunnel through the given VpnService's Builder
// (session = gateway, address 10.10.0.2/32, route 0.0.0.0/0, each listed package disallowed)
// and reports onSuccess(). establish() returning null (no VPN permission, or under Robolectric)
// is NOT treated as a failure here; only an exception from it is (GENERIC_ERROR). No packet is
// forwarded. stop() cancels a pending start and closes the tunnel it opened.
package org.strongswan.android.logic;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import java.io.IOException;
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
            VpnService.Builder builder = service.new Builder()
                    .setSession(profile.getGateway())
                    .addAddress("10.10.0.2", 32)
                    .addRoute("0.0.0.0", 0);
            if (disallowedApps != null) {
                for (String app : disallowedApps) {
                    try { builder.addDisallowedApplication(app); } catch (PackageManager.NameNotFoundException ignored) {}
                }
            }
            try {
                tunnel = builder.establish();
            } catch (RuntimeException e) {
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
