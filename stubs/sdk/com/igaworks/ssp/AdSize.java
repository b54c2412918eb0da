// Stand-in for the ad SDK's banner sizes (com.igaworks.ssp.AdSize); not the real SDK.
// Only the sizes this library uses.
package com.igaworks.ssp;

public enum AdSize {
    BANNER_320x50,
    BANNER_300x250
}
