/*
 * Exposes a native call that closes a file descriptor passed as an int.
 */
package com.valdetor.lib.openvpn;

public class NativeUtils {
	static {
		System.loadLibrary("");
	}
	public static native void jniclose(int fdint);
	
}
