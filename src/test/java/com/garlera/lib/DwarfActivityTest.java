/*
 * Drives DwarfActivity through App.start(). It checks two things: the lines the game receives,
 * read with App.nativeLog(), and the state left in PlayStore and PlayGames. Each test sets the
 * sign-in state it depends on before checking a signed-in or signed-out path.
 */
package com.garlera.lib;

import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start, and the store and Play Games jobs, called as the native game calls them. */
@RunWith(RobolectricTestRunner.class)
public class DwarfActivityTest {
  @Test
  public void launch() throws Exception {
    ActivityController<DwarfActivity> app = App.start();
    // An ad is already available right after start, before any idle.
    assertTrue(app.get().haveAd());
    View decor = app.get().getWindow().getDecorView();
    // The flags are cleared and the looper is run for 500 ms. The activity must then have put
    // immersive sticky mode back on its own.
    decor.setSystemUiVisibility(0);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertEquals(SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
        decor.getSystemUiVisibility() & SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    app.pause();
    // Idling while paused must leave the game's log empty. Only after resume does idling log the
    // more-games result.
    App.idle();
    assertEquals(Collections.emptyList(), App.nativeLog());
    app.resume();
    App.idle();
    assertEquals(Arrays.asList("onMoreFromTivolaLoaded true"), App.nativeLog());
  }

  @Test
  public void pricesReachTheGameInResourceOrder() throws Exception {
    // Only the first and third skus get a price, so the middle one must come back as null rather
    // than be dropped. The game asks by resource names sku_dwarf_1 to 3, which map to these store
    // ids.
    PlayStore.setPrice("dwarf.gems.small", "$0.99");
    PlayStore.setPrice("dwarf.megapack", "$4.99");
    App.start().get().getPrices();
    assertEquals(Arrays.asList(
        "broadcastPrices [sku_dwarf_1, sku_dwarf_2, sku_dwarf_3] [$0.99, null, $4.99]"),
        App.nativeLog());
  }

  @Test
  public void paidPurchaseIsRecordedUnderItsResourceName() throws Exception {
    DwarfActivity activity = App.start().get();
    // The store id dwarf.gems.large is marked paid while the game buys by its resource name
    // sku_dwarf_2. isPurchased also takes the resource name.
    PlayStore.markPaid("dwarf.gems.large");
    activity.purchase("sku_dwarf_2");
    assertTrue(activity.isPurchased("sku_dwarf_2"));
    assertEquals(Arrays.asList("broadcastPurchase 1"), App.nativeLog());
  }

  @Test
  public void unpaidOrUnknownPurchaseFails() throws Exception {
    DwarfActivity activity = App.start().get();
    activity.purchase("sku_dwarf_1");
    // sku_dwarf_9 is unknown and still ends as -1, not an exception.
    activity.purchase("sku_dwarf_9");
    assertFalse(activity.isPurchased("sku_dwarf_1"));
    assertEquals(Arrays.asList("broadcastPurchase -1", "broadcastPurchase -1"), App.nativeLog());
  }

  @Test
  public void playGamesScreensNeedSignIn() throws Exception {
    DwarfActivity activity = App.start().get();
    activity.signOutGooglePlay();
    assertEquals(2, activity.isUserSignedInGooglePlay());
    activity.showLeaderboard();
    // Signed out, the leaderboard screen starts nothing and shows the not_signed_in alert instead.
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertEquals(activity.getString(R.string.not_signed_in),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    activity.signInGooglePlay();
    assertEquals(0, activity.isUserSignedInGooglePlay());
    activity.showAchievements();
    // Signed in, each screen starts the intent PlayGames returns for it.
    assertEquals(PlayGames.ACTION_ACHIEVEMENTS, shadowOf(activity).getNextStartedActivity().getAction());
    activity.showLeaderboard();
    assertEquals(PlayGames.ACTION_LEADERBOARDS, shadowOf(activity).getNextStartedActivity().getAction());
  }

  @Test
  public void scoresAndAchievementsNeedSignIn() throws Exception {
    DwarfActivity activity = App.start().get();
    activity.signOutGooglePlay();
    // Values are sent while signed out, and neither the score nor the steps may be stored. The
    // score is checked by inequality rather than null.
    activity.reportDepthAndAnimalsCaught(-5, -5);
    activity.reportAchievements(new int[] {-5}, new int[] {10});
    assertFalse(Long.valueOf(-5).equals(PlayGames.getScore("leaderboard_depth")));
    assertNull(PlayGames.getSteps("ach_headache"));
    activity.signInGooglePlay();
    activity.reportDepthAndAnimalsCaught(120, 7);
    // Index 1 maps to ach_vegetarian, which ends at 3 of 10 steps; resetAchievements then clears
    // all stored steps.
    activity.reportAchievements(new int[] {1, 3}, new int[] {1, 10});
    assertEquals(Long.valueOf(120), PlayGames.getScore("leaderboard_depth"));
    assertEquals(Long.valueOf(7), PlayGames.getScore("leaderboard_animals_caught"));
    assertArrayEquals(new int[] {3, 10}, PlayGames.getSteps("ach_vegetarian"));
    activity.resetAchievements();
    assertNull(PlayGames.getSteps("ach_vegetarian"));
  }
}
