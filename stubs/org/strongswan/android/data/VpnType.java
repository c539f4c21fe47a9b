// Stand-in for the strongSwan IKEv2 engine (not served): VPN types; only the one the code uses.
package org.strongswan.android.data;

public enum VpnType { IKEV2_EAP }
