// Stand-in for the Supersonic ads SDK (an ad service, not served; not rebuilt): called members only.
package com.supersonic.mediationsdk.sdk;

public final class SupersonicFactory {
  /** A new SDK object on each call, so every activity starts uninitialised. */
  public static Supersonic getInstance() {
    return new Supersonic();
  }
}
