/*
 * Plain holder for four policy settings read directly as public fields; toString labels two of
 * them CNLangEnable and CNIPEnable rather than their field names.
 */
package com.garvira.vpn.proxy.mask.policy;

public class PoliciesModel extends BaseModel {
    public boolean cnLangEnable;
    public boolean cnIpEnable;
    public int autoProtocol;
    public boolean proxySelf;

    @Override
    public String toString() {
        return "PoliciesModel{" +
                "CNLangEnable=" + cnLangEnable +
                ", CNIPEnable=" + cnIpEnable +
                ", autoProtocol=" + autoProtocol +
                ", proxySelf=" + proxySelf +
                '}';
    }
}
