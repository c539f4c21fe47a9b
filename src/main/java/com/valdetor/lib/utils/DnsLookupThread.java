/*
 * Resolves one host name on its own thread, so a caller can wait a bounded time with join and then
 * read whatever result exists.
 */
package com.valdetor.lib.utils;

import java.net.InetAddress;

public class DnsLookupThread extends Thread {

    private String host;
    /**
     * Volatile so that an address written by run is visible to the thread reading it. It stays
     * null if the lookup throws or has not finished.
     */
    private volatile InetAddress resolvedAddress;

    public DnsLookupThread(String host){
        this.host = host;
        resolvedAddress = null;
        setName("NetCheck");
    }

    public synchronized String getHostAddress(){
        if(resolvedAddress != null){
            return resolvedAddress.getHostAddress();
        }
        return null;
    }

    @Override
    public void run() {
        try {
            resolvedAddress =  InetAddress.getByName(host);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
