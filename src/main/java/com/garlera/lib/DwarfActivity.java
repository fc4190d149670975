/*
 * Connects the native game's store and Play Games requests to PlayStore and PlayGames. onCreate
 * starts Flurry with the key from resources and then calls initSupersonic. Price and purchase
 * requests are answered back through reportPrices and broadcastPurchase. Every Play Games screen,
 * score and achievement call checks PlayGames.isSignedIn first, so a signed-out call either shows
 * an alert or does nothing.
 */
package com.garlera.lib;

import android.content.Intent;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's launcher activity: billing goes through PlayStore, and achievements and leaderboards
 * through PlayGames. The screens and scores need a signed-in user.
 */
public class DwarfActivity extends MyNativeActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    new FlurryAgent.Builder().build(this, getString(R.string.flurry_api_key));
    initSupersonic(null);
  }
  @Override
  public void getPricesImpl(List<String> skus) {
    // Prices line up with skus by index. A sku with no price adds null instead of being skipped,
    // which keeps both lists the same length; the game sees [$0.99, null, $4.99].
    List<String> prices = new ArrayList<String>(skus.size());
    for (String sku : skus) {
      prices.add(PlayStore.getPrice(sku));
    }
    reportPrices(skus, prices);
  }
  @Override
  public void purchaseImpl(String sku) {
    // The sku is recorded before 1 is broadcast, so the purchase is already stored when the game
    // hears of it. Unpaid and unknown skus both give -1.
    if (PlayStore.purchase(sku)) {
      recordPurchase(sku);
      broadcastPurchase(1);
    } else {
      broadcastPurchase(-1);
    }
  }
  @Override
  public int isUserSignedInGooglePlay() {
    // Only two codes come from here: 0 for signed in and 2 for signed out.
    return PlayGames.isSignedIn() ? 0 : 2;
  }
  @Override
  public void signInGooglePlay() {
    PlayGames.signIn();
  }
  @Override
  public void signOutGooglePlay() {
    PlayGames.signOut();
  }
  @Override
  public void resetAchievements() {
    PlayGames.resetAchievements();
  }
  @Override
  public void showAchievements() {
    showPlayGamesScreen(PlayGames.getAchievementsIntent());
  }
  @Override
  public void showLeaderboard() {
    showPlayGamesScreen(PlayGames.getLeaderboardsIntent());
  }
  private void showPlayGamesScreen(Intent screen) {
    if (PlayGames.isSignedIn()) {
      startActivity(screen);
    } else {
      showAlert(R.string.not_signed_in);
    }
  }
  @Override
  public void reportDepthAndAnimalsCaught(int depth, int caught) {
    if (PlayGames.isSignedIn()) {
      PlayGames.submitScore(getString(R.string.leaderboard_depth), depth);
      PlayGames.submitScore(getString(R.string.leaderboard_animals_caught), caught);
    }
  }
  @Override
  public void reportAchievements(int values[], int sizes[]) {
    if (PlayGames.isSignedIn()) {
      // values and sizes are read together by index i, which also picks the achievement key, so
      // sizes must be at least as long as values. For values {1, 3} and sizes {1, 10}, index 1
      // ends at 3 of 10 steps.
      for (int i = 0; i < values.length; ++i) {
        PlayGames.setSteps(getAchievementKey(i), values[i], sizes[i]);
      }
    }
  }
}
