/*
 * Calls the activity's link, mail, display, analytics and ad methods on a started DwarfActivity.
 * It checks the intents started, the lines the game receives and, for analytics, the static
 * FlurryAgent calls seen through a Mockito static mock. Robolectric shadows let each test add a
 * handler, an installed app or a screen size before the call.
 */
package com.garlera.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.flurry.android.FlurryAgent;
import com.supersonic.mediationsdk.logger.SupersonicError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The links, mail, screen, analytics and ad jobs, called as the native game calls them. */
@RunWith(RobolectricTestRunner.class)
public class NativeActivityJobsTest {
  @Test
  public void storePageOpensOnlyWhenSomethingHandlesIt() throws Exception {
    DwarfActivity game = App.start().get();
    // No activity resolves the market link yet, so gotoRate must start nothing.
    game.gotoRate();
    assertNull(shadowOf(game).getNextStartedActivity());
    Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.garlera.lib"));
    ResolveInfo store = new ResolveInfo();
    store.activityInfo = new ActivityInfo();
    store.activityInfo.packageName = "com.android.vending";
    store.activityInfo.name = "Store";
    // Registering a handler for exactly that market URI lets the second call start it.
    shadowOf(game.getPackageManager()).addResolveInfoForIntent(market, store);
    game.gotoRate();
    assertEquals(market.getData(), shadowOf(game).getNextStartedActivity().getData());
  }

  @Test
  public void openUrlViewsTheLinkOrLogsTheFailure() throws Exception {
    DwarfActivity game = App.start().get();
    game.openURL("https://garlera.example/dwarf");
    assertEquals("https://garlera.example/dwarf", shadowOf(game).getNextStartedActivity().getDataString());
    // With activity checking on, starting an unresolvable intent throws. openURL catches that and
    // logs the failure under tag TWP.
    shadowOf(game.getApplication()).checkActivities(true);
    game.openURL("https://garlera.example/dwarf");
    List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("TWP");
    assertTrue(log.get(log.size() - 1).msg.startsWith("Failed to go to https://garlera.example/dwarf"));
  }

  @Test
  public void sendMailOffersAFeedbackMail() throws Exception {
    DwarfActivity game = App.start().get();
    // The last two arguments are keys, not text: the subject arrives as Dwarf feedback, not as
    // subject_key.
    game.sendMail("support@garlera.example", "subject_key", "body_key");
    Intent chooser = shadowOf(game).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertArrayEquals(new String[] {"support@garlera.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    assertEquals("Dwarf feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
  }

  @Test
  public void facebookPageIsOpenedForAResult() throws Exception {
    DwarfActivity game = App.start().get();
    game.gotoFacebook("123", "dwarfgame");
    ShadowActivity.IntentForResult web = shadowOf(game).getNextStartedActivityForResult();
    assertEquals("http://www.facebook.com/dwarfgame", web.intent.getDataString());
    // Returning from the web page started for a result sends onReturnedToApp to the game.
    shadowOf(game).receiveResult(web.intent, Activity.RESULT_OK, null);
    assertEquals(Arrays.asList("onReturnedToApp"), App.nativeLog());
    PackageInfo facebook = new PackageInfo();
    facebook.packageName = "com.facebook.katana";
    facebook.versionCode = 3002849;
    shadowOf(game.getPackageManager()).installPackage(facebook);
    game.gotoFacebook("123", "dwarfgame");
    assertEquals("fb://page/123", shadowOf(game).getNextStartedActivity().getDataString());
    // From version 3002850 the app gets a facewebmodal link wrapping the web address instead.
    facebook.versionCode = 3002850;
    shadowOf(game.getPackageManager()).installPackage(facebook);
    game.gotoFacebook("123", "dwarfgame");
    assertEquals("fb://facewebmodal/f?href=http://www.facebook.com/dwarfgame",
        shadowOf(game).getNextStartedActivity().getDataString());
  }

  @Test
  public void screenSizeAndLanguage() throws Exception {
    DwarfActivity game = App.start().get();
    shadowOf(game.getWindowManager().getDefaultDisplay()).setXdpi(300);
    shadowOf(game.getWindowManager().getDefaultDisplay()).setYdpi(300);
    shadowOf(game.getWindowManager().getDefaultDisplay()).setWidth(900);
    shadowOf(game.getWindowManager().getDefaultDisplay()).setHeight(1200);
    // 900 by 1200 pixels at 300 dpi is 3 by 4 inches, so the diagonal is 5.
    assertEquals(5.0f, game.getDiagonalInches(), 0.001f);
    assertEquals("en", game.getLanguageSuffix());
  }

  @Test
  public void analyticsEventsReachFlurry() throws Exception {
    DwarfActivity game = App.start().get();
    Map<String, String> params = Collections.singletonMap("depth", "12");
    // try-with-resources closes the static mock, so FlurryAgent is real again after this block.
    try (MockedStatic<FlurryAgent> flurry = mockStatic(FlurryAgent.class)) {
      game.flurryLogEvent("dig", params, true);
      game.flurryEndTimedEvent("dig", params);
      flurry.verify(() -> FlurryAgent.logEvent("dig", params, true));
      flurry.verify(() -> FlurryAgent.endTimedEvent("dig", params));
    }
  }

  @Test
  public void rewardedVideoReportsRewardCloseAndFailedShow() throws Exception {
    DwarfActivity game = App.start().get();
    assertTrue(game.haveAd());
    game.showAd("rv1");
    // showAd logs 1 and then 0 for the placement, and a failed show adds -1. All three carry the
    // placement name rv1.
    game.onRewardedVideoShowFail(new SupersonicError(2, "no fill"));
    assertEquals(Arrays.asList("broadcastReward 1 rv1", "broadcastReward 0 rv1", "broadcastReward -1 rv1"), App.nativeLog());
  }

  @Test
  public void interstitialShowsOnlyWhenLoaded() throws Exception {
    DwarfActivity game = App.start().get();
    // Each loadInterstitial allows one show: false before loading, true once, then false again.
    assertFalse(game.showInterstitial());
    game.loadInterstitial();
    assertTrue(game.showInterstitial());
    assertFalse(game.showInterstitial());
    game.loadInterstitial();
    // A failed show still sends broadcastInterstitial, as the successful show did.
    game.onInterstitialShowFailed(new SupersonicError(4, "failed"));
    assertEquals(Arrays.asList("broadcastInterstitial", "broadcastInterstitial"), App.nativeLog());
    // After init fails, loading no longer makes an interstitial showable.
    game.onInterstitialInitFailed(new SupersonicError(1, "init failed"));
    game.loadInterstitial();
    assertFalse(game.showInterstitial());
  }
}
