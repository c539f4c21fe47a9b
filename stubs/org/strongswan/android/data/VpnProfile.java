// Stand-in for the strongSwan IKEv2 engine (not served): the connection profile.
package org.strongswan.android.data;

public class VpnProfile {
    /**
     * Only five settings kept; strongSwan's profile also holds name, port, MTU and certificates.
     */
    private String gateway, remoteId, username, password;
    private VpnType vpnType;

    public String getGateway() { return gateway; }
    public void setGateway(String gateway) { this.gateway = gateway; }
    public VpnType getVpnType() { return vpnType; }
    public void setVpnType(VpnType vpnType) { this.vpnType = vpnType; }
    public String getRemoteId() { return remoteId; }
    public void setRemoteId(String remoteId) { this.remoteId = remoteId; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
