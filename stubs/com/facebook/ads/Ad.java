// Stand-in for Facebook Audience Network's Ad: what a callback names as its source.
package com.facebook.ads;

public interface Ad {
}
