// Stand-in for the host's native loader, which Robolectric lacks: NativeActivity.onCreate loads
// the game's library through the Android class loader and throws here. This shadow replaces
// that onCreate only, calling Activity.onCreate directly.
package com.garlera.lib;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
  @RealObject private NativeActivity m_realActivity;

  @Implementation
  protected void onCreate(Bundle savedInstanceState) {
    // NativeActivity's own onCreate also takes the window's surface and input queue; this skips
    // that as well.
    reflector(ActivityReflector.class, m_realActivity).onCreate(savedInstanceState);
  }

  @ForType(Activity.class)
  interface ActivityReflector {
    @Direct
    void onCreate(Bundle savedInstanceState);
  }
}
