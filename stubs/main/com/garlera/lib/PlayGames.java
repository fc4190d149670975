// Stand-in for Google Play Games (a sign-in service, not rebuilt). Sign-in is a flag, the screens
// are Intents that no activity here handles, and scores and achievement steps are kept in memory.
package com.garlera.lib;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class PlayGames {
  public static final String ACTION_ACHIEVEMENTS = "com.garlera.lib.PlayGames.ACHIEVEMENTS";
  public static final String ACTION_LEADERBOARDS = "com.garlera.lib.PlayGames.LEADERBOARDS";

  private static boolean s_signedIn;
  private static final Map<String, Long> s_scores = new HashMap<String, Long>();
  private static final Map<String, int[]> s_steps = new HashMap<String, int[]>();

  public static boolean isSignedIn() {
    return s_signedIn;
  }
  public static void signIn() {
    s_signedIn = true;
  }
  public static void signOut() {
    s_signedIn = false;
  }
  public static Intent getAchievementsIntent() {
    return new Intent(ACTION_ACHIEVEMENTS);
  }
  public static Intent getLeaderboardsIntent() {
    return new Intent(ACTION_LEADERBOARDS);
  }
  public static void submitScore(String leaderboardId, long score) {
    // Keeps the last score sent, even a lower one; a Google Play Games leaderboard keeps the
    // player's best.
    s_scores.put(leaderboardId, score);
  }
  public static Long getScore(String leaderboardId) {
    return s_scores.get(leaderboardId);
  }
  /** Achievement progress: steps done of total. */
  public static void setSteps(String achievementId, int steps, int total) {
    s_steps.put(achievementId, new int[] {steps, total});
  }
  public static int[] getSteps(String achievementId) {
    return s_steps.get(achievementId);
  }
  public static void resetAchievements() {
    s_steps.clear();
  }
}
