/*
 * Starts the app the way the launcher does and controls when its background work runs. start()
 * starts PromoServer, routes AsyncTask work into the paused executor held in s_tasks, and builds
 * the launch activity from the package manager up to resumed. idle() later runs that queued work
 * and then the main looper, so start() must come first.
 */
package com.garlera.lib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test helpers: the start as Android does it, background tasks, and the native game's log. */
final class App {
  private static PausedExecutorService s_tasks;

  /**
   * Starts the promo server replacement, then the activity that the manifest declares as the
   * launcher, up to resumed. Background tasks wait for idle().
   */
  @SuppressWarnings("unchecked")
  static ActivityController<DwarfActivity> start() throws Exception {
    PromoServer.start();
    s_tasks = new PausedExecutorService();
    // Installed before the activity is built, so tasks started during onCreate or onResume wait
    // here instead of running at once.
    ShadowPausedAsyncTask.overrideExecutor(s_tasks);
    Context ctx = RuntimeEnvironment.getApplication();
    Intent main = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
    Class<DwarfActivity> cls =
        (Class<DwarfActivity>) Class.forName(main.getComponent().getClassName());
    return Robolectric.buildActivity(cls, main).setup();
  }

  /** Runs the waiting background tasks, then what they posted to the main thread. */
  static void idle() {
    s_tasks.runAll();
    // Drained after the tasks, because what they post to the main thread only exists once they
    // have run.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** What the native game stand-in has logged so far. */
  static List<String> nativeLog() {
    List<String> lines = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("dwarf_app")) {
      lines.add(item.msg);
    }
    return lines;
  }
}
