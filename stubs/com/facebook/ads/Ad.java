// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): an ad the listener hears of.
package com.facebook.ads;

/**
 * Declares nothing here, while the SDK's Ad has methods such as destroy.
 */
public interface Ad {
}
