// Stand-in for the strongSwan IKEv2 engine (not served): only the error states.
package org.strongswan.android.logic;

public class VpnStateService {
    /**
     * strongSwan's ErrorState has more values, such as NO_ERROR and UNREACHABLE; this stub keeps
     * only these three.
     */
    public enum ErrorState { AUTH_FAILED, LOOKUP_FAILED, GENERIC_ERROR }
}
