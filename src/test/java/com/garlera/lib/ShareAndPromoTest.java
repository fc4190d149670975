/*
 * Checks screenshot sharing end to end, together with the more-games promo data. The PNG that
 * shareImage writes is read back from disk and decoded. The promo list and image files come from
 * PromoServer through background tasks, which run only when App.idle() is called.
 */
package com.garlera.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sharing a screenshot, the more-games list and promo file loading. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndPromoTest {
  /**
   * Base address of the images PromoServer serves. The more-games entries and the loadFiles
   * requests point here.
   */
  private static final String IMAGES = "http://appmanager.promo.example/crosspromotions/images/";

  @Test
  public void shareImageSharesAPngOfThePixels() throws Exception {
    DwarfActivity activity = App.start().get();
    int[] rgba = {0xff0000ff, 0xff00ff00, 0xffff0000, 0xffffffff};
    // _MARKET_LINK_ in the text is replaced by the app's Play Store address.
    activity.shareImage(rgba, 2, 2, false, "My dwarf", "Dig with me: _MARKET_LINK_");
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("My dwarf", send.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("Dig with me: https://play.google.com/store/apps/details?id=com.garlera.lib",
        send.getStringExtra(Intent.EXTRA_TEXT));
    Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
    byte[] file = Files.readAllBytes(Paths.get(png.getPath()));
    Bitmap shared = BitmapFactory.decodeByteArray(file, 0, file.length);
    assertEquals(2, shared.getWidth());
    assertEquals(2, shared.getHeight());
    // No rows move with needSwap false; the values change only because red and blue swap.
    // 0xff0000ff at top left reads back as 0xffff0000, and 0xffff0000 at bottom left as
    // 0xff0000ff.
    assertEquals(0xffff0000, shared.getPixel(0, 0));
    assertEquals(0xff0000ff, shared.getPixel(0, 1));
    assertEquals(Arrays.asList("broadcastShareImage 2"), App.nativeLog());
  }

  @Test
  public void shareImageOfAShortBufferFails() throws Exception {
    DwarfActivity activity = App.start().get();
    // Three ints cannot fill a 2 by 2 image, so saving fails. The sharing_failed alert is shown,
    // and the game gets broadcastShareImage 0 instead of 2.
    activity.shareImage(new int[3], 2, 2, false, "My dwarf", "");
    assertEquals(activity.getString(R.string.sharing_failed),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    assertEquals(Arrays.asList("broadcastShareImage 0"), App.nativeLog());
  }

  @Test
  public void resumeLoadsTheMoreGamesList() throws Exception {
    DwarfActivity activity = App.start().get();
    App.idle();
    // Resume queues the list load, and only this idle runs it and reports true.
    assertEquals(Arrays.asList("onMoreFromTivolaLoaded true"), App.nativeLog());
    List<?> descs = activity.getMoreGamesDescs();
    assertEquals(2, descs.size());
    String[] names = {"Miner", "Zoo"};
    for (int i = 0; i < 2; ++i) {
      // Each entry's link is the market address for the lowercased name, and its image is that
      // name's PNG under IMAGES. Both are read by reflection.
      assertEquals("market://details?id=com.garlera." + names[i].toLowerCase(), field(descs.get(i), "m_link"));
      assertEquals(IMAGES + names[i] + ".png", field(descs.get(i), "m_bitmapName"));
    }
  }

  @Test
  public void moreGamesFailWithoutTheServer() throws Exception {
    DwarfActivity activity = App.start().get();
    // The server is down only for the first idle, so that load reports false and the list stays
    // null. A second idle with the server back logs true as the second line.
    PromoServer.stop();
    App.idle();
    PromoServer.start();
    assertEquals(Arrays.asList("onMoreFromTivolaLoaded false"), App.nativeLog());
    assertNull(activity.getMoreGamesDescs());
    App.idle();
    assertEquals("onMoreFromTivolaLoaded true", App.nativeLog().get(1));
  }

  @Test
  public void newPromoLanguageDeletesCachedPromoFiles() throws Exception {
    DwarfActivity activity = App.start().get();
    App.idle();
    File promo = new File(activity.getCacheDir(), "twp_promo_zoo.png");
    File other = new File(activity.getCacheDir(), "other.png");
    assertTrue(promo.createNewFile() && other.createNewFile());
    activity.reloadMoreGames();
    App.idle();
    // Reloading with the same language keeps the cached twp_promo_ files. After promo_language
    // changes to de, reloading deletes them at once, before any idle, and leaves other files
    // alone.
    assertTrue(promo.exists());
    PreferenceManager.getDefaultSharedPreferences(activity).edit()
        .putString("promo_language", "de").commit();
    activity.reloadMoreGames();
    assertFalse(promo.exists());
    assertTrue(other.exists());
  }

  @Test
  public void loadFilesSavesEachServedImage() throws Exception {
    DwarfActivity activity = App.start().get();
    // The missing image is not saved. The others are stored as twp_promo_ plus the lowercased
    // name, byte for byte as served, and one missing file still reports onFilesLoaded true.
    activity.loadFiles(new String[] {IMAGES + "Miner.png", IMAGES + "Missing.png", IMAGES + "Zoo.png"});
    App.idle();
    for (String name : new String[] {"Miner.png", "Zoo.png"}) {
      assertArrayEquals(Files.readAllBytes(Paths.get("stubs/promo/crosspromotions/images", name)),
          Files.readAllBytes(new File(activity.getCacheDir(), "twp_promo_" + name.toLowerCase()).toPath()));
    }
    assertFalse(new File(activity.getCacheDir(), "twp_promo_missing.png").exists());
    assertTrue(App.nativeLog().contains("onFilesLoaded true"));
  }

  private static Object field(Object desc, String name) throws Exception {
    Field field = desc.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(desc);
  }
}
