// Stand-in for the strongSwan IKEv2 engine (not served): the result of CharonVpnService.start.
package org.strongswan.android.logic;

public interface Ikev2Callback {
    void onFailed(VpnStateService.ErrorState state);

    void onSuccess();
}
