/*
 * Stand-in for the AdMob SDK's ad type, which no registry serves.
 */
package com.google.ads;

public interface Ad {
}
