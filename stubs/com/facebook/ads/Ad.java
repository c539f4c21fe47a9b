// Stand-in for Facebook Audience Network (not served): common type of the ads passed to listeners.
package com.facebook.ads;

public interface Ad {}
