/*
 * Empty base type that PoliciesModel extends; it declares nothing.
 */
package com.garvira.vpn.proxy.mask.policy;

public class BaseModel {
}
