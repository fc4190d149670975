/*
 * Base native activity that connects the C++ game to Android services. Native code calls the
 * public methods, and many of them post their work to the UI thread. Java sends results back
 * through the native broadcast and on... methods. Rewarded video and interstitial ads go through
 * the Supersonic SDK, and a small state field gates when an interstitial may load and show.
 * Purchases translate resource names such as sku_dwarf_N into product ids and back, while
 * subclasses supply the billing through getPricesImpl and purchaseImpl. Two AsyncTasks fetch a
 * cross-promotion list and download promo files into the cache directory, and ad methods do
 * nothing until initSupersonic has run.
 */
package com.garlera.lib;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import junit.framework.Assert;

/**
 * Implements both ad listener interfaces itself, so SDK callbacks update this activity's fields
 * and forward events to native code.
 */
public abstract class MyNativeActivity extends NativeActivity implements RewardedVideoListener, InterstitialListener {
  /**
   * Resource names of the achievement ids, read by position in getAchievementKey; indexes 0 to 10
   * are valid and any other index throws.
   */
  private static final String[] s_keys = {
    "achievement_headache",
    "achievement_vegetarian",
    "achievement_gold_digger",
    "achievement_stuffed_animal",
    "achievement_animal_rescue_hero",
    "achievement_zoo_to_go",
    "achievement_king_of_animals",
    "achievement_mine_worker",
    "achievement_freefall",
    "achievement_animal_lover_club",
    "achievement_plenty_of_brawn",
  };

  /**
   * Preference key under which the generated ad user id is kept.
   */
  private static final String s_adUserId = "s_adUserId";
  /**
   * Request code for launching the social page; onActivityResult matches it to tell native code
   * the user came back.
   */
  private static int RC_FACEBOOK = 5555;

  /**
   * Preference key for the promo language last used, which getLinkToPromo compares against the
   * current one.
   */
  private static final String s_promo_language = "promo_language";
  /**
   * Prefix of cached promo file names; the download task and the language-change cleanup both
   * depend on it.
   */
  private static final String s_promoPrefix = "twp_promo_";
  private static final String s_dwarfSkuPrefix = "sku_dwarf_";
  
  /**
   * Interstitial lifecycle: NA until init reports back, INITED when a load may start, LOADING
   * while a load is in flight, READY when an ad can be shown, and SHOWING until it closes or
   * fails. Load failure, show failure and close all return to INITED, so loadInterstitial can try
   * again.
   */
  private static final int IN_ST_NA = 0;
  private static final int IN_ST_INITED = 1;
  private static final int IN_ST_INIT_FAILED = 2;
  private static final int IN_ST_LOADING = 3;
  private static final int IN_ST_READY = 4;
  private static final int IN_ST_SHOWING = 5;
  private int m_interstitialState = IN_ST_NA;

  @Override
  public void onInterstitialInitSuccess() {
    m_interstitialState = IN_ST_INITED;
  }
  @Override
  public void onInterstitialInitFailed(SupersonicError sce) {
    m_interstitialState = IN_ST_INIT_FAILED;
  }
  @Override
  public void onInterstitialReady() {
    m_interstitialState = IN_ST_READY;
  }
  @Override
  public void onInterstitialLoadFailed(SupersonicError supersonicError) {
    m_interstitialState = IN_ST_INITED;
  }
  @Override
  public void onInterstitialShowSuccess() {}
  @Override
  public void onInterstitialShowFailed(SupersonicError supersonicError) {
    m_interstitialState = IN_ST_INITED;
    // Native code learns of a failed show and of a close through the same call, so it can carry on
    // in either case.
    broadcastInterstitial();
  }
  @Override
  public void onInterstitialClick() {}
  @Override
  public void onInterstitialClose() {
    m_interstitialState = IN_ST_INITED;
    broadcastInterstitial();
  }
  @Override
  public void onInterstitialOpen() {}

  @Override
  public void onRewardedVideoInitSuccess() {
    MyUtils.Log("onRewardedVideoInitSuccess");
  }
  @Override
  public void onRewardedVideoInitFail(SupersonicError se) {
    MyUtils.Log("onRewardedVideoInitFail");
    se.getErrorCode();
    se.getErrorMessage();
  }
  @Override
  public void onRewardedVideoShowFail(SupersonicError se) {
    MyUtils.Log("onRewardedVideoShowFail");
    // -1 reports a failed show, 0 a close and 1 a reward, tagged with the placement from the last
    // showAd.
    broadcastReward(-1, m_lastRv);
  }
  @Override
  public void onRewardedVideoAdOpened() {
    MyUtils.Log("onRewardedVideoAdOpened");
  }
  @Override
  public void onRewardedVideoAdClosed() {
    MyUtils.Log("onRewardedVideoAdClosed");
    broadcastReward(0, m_lastRv);
  }
  @Override
  public void onVideoAvailabilityChanged(boolean available) {
    MyUtils.Log("onVideoAvailabilityChanged:" + available);
  }
  @Override
  public void onVideoStart() {
    MyUtils.Log("onVideoStart");
  }
  @Override
  public void onVideoEnd() {
    MyUtils.Log("onVideoEnd");
  }
  @Override
  public void onRewardedVideoAdRewarded(Placement placement) {
    MyUtils.Log("onRewardedVideoAdRewarded");
    broadcastReward(1, m_lastRv);
  }
  /**
   * Returns a per-install id. The first call creates a random UUID and commits it, and later calls
   * read the stored value, so the ad SDK sees the same user across launches.
   */
  private String getDefaultUserId() {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    String ret = pref.getString(s_adUserId, null);
    if (ret == null) {
      ret = UUID.randomUUID().toString();
      SharedPreferences.Editor ed = pref.edit();
      ed.putString(s_adUserId, ret);
      ed.commit();
    }
    return ret;
  }
  /**
   * A null or empty id falls back to the stored UUID. Interstitials are only initialised when the
   * haveInterstitial resource is true; otherwise m_interstitialState stays NA and loadInterstitial
   * never acts.
   */
  protected void initSupersonic(String _defaultUserId) {
    String defaultUserId = _defaultUserId;
    if (TextUtils.isEmpty(defaultUserId)) {
      defaultUserId = getDefaultUserId();
    }
    m_supersonic = SupersonicFactory.getInstance();
    m_supersonic.setRewardedVideoListener(this);
    m_supersonic.setInterstitialListener(this);
    String appKey = getString(R.string.supersonic_app_key);
    m_supersonic.initRewardedVideo(this, appKey, defaultUserId);
    if (getResources().getBoolean(R.bool.haveInterstitial)) {
      m_supersonic.initInterstitial(this, appKey, defaultUserId);
    }
  }
  private MyLoadFilesTask m_loadFilesTask;
  /**
   * Stays null until the first successful promo fetch, then keeps the last good list even when
   * later fetches fail.
   */
  private ArrayList<MyDesc> m_moreGamesDescs; //can be null
  
  /**
   * One cross-promotion entry: the image name and the link it opens, both parsed from one line of
   * the promo list.
   */
  private static final class MyDesc implements Serializable {
    private static final long serialVersionUID = 0L;
    public final String m_bitmapName;
    public final String m_link;
    public MyDesc(String _bitmapName, String _link) {
      m_bitmapName = _bitmapName;
      m_link = _link;
    }
  }

  /**
   * Posts the immersive-mode loop; it is created in onCreate.
   */
  private Handler m_handler;
  /**
   * Re-applies immersive mode every 500 ms for as long as the handler runs. The runnable reposts
   * itself until onDestroy removes it.
   */
  private Runnable m_immersiveModeLauncher = new Runnable() {
    @Override
    public void run() {
      MyUtils.GoImmersive(MyNativeActivity.this);
      m_handler.postDelayed(m_immersiveModeLauncher, 500);
    }
  };
  private Supersonic m_supersonic;
  /**
   * Placement passed to the most recent showAd, used to tag reward broadcasts; it is null until
   * the first show.
   */
  private String m_lastRv;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The handler must exist before the first run because the runnable reposts itself through it.
    // Calling run directly applies immersive mode at once.
    m_handler = new Handler();
    m_immersiveModeLauncher.run();
  }
  @Override
  protected void onDestroy() {
    // Removing the pending post ends the 500 ms loop, so it no longer touches this activity after
    // destruction.
    m_handler.removeCallbacks(m_immersiveModeLauncher);
    super.onDestroy();
  }
  //cpp exported
  public final void openStoreURL(String link) {
    // The store prefix from resources plus the link forms the URI. If no installed activity can
    // handle it, the call does nothing instead of throwing.
    Uri uri = Uri.parse(getString(R.string.MARKET) + link);
    Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
    if (getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0)
      startActivity(rateAppIntent);
  }
  public final void gotoRate() {
    // Opens this app's own store page by passing its package name as the link.
    openStoreURL(getPackageName());
  }
  //cpp exported
  public final int serializeGetArraySize(String arrName) {
    // Each serialize method forwards its arguments to Serializer unchanged.
    return Serializer.SerializeGetArraySize(this, arrName);
  }
  //cpp exported
  public final void serializeRemoveArray(String arrName) {
    Serializer.SerializeRemoveArray(arrName);
  }
  //cpp exported
  public final void serializeRemove(String fieldName) {
    Serializer.SerializeRemove(fieldName);
  }
  //cpp exported
  public final int serializeRemoveFromArray(String arrName, int index) {
    return Serializer.SerializeRemoveFromArray(arrName, index);
  }
  //cpp exported
  public final boolean serializeExistsInArray(String arrName, String fieldName, String value) {
    return Serializer.SerializeExistsInArray(this, arrName, fieldName, value);
  }
  //cpp exported
  public final long serializeGetLong(String fieldName, long defaultValue) {
    return Serializer.SerializeGetLong(this, fieldName, defaultValue);
  }
  //cpp exported
  public final int serializeGetInt(String fieldName, int defaultValue) {
    return Serializer.SerializeGetInt(this, fieldName, defaultValue);
  }
  //cpp exported
  public final String serializeGetString(String fieldName) {
    return Serializer.SerializeGetString(this, fieldName);
  }
  //cpp exported
  public final void serializeSet(String fieldName, int value) {
    Serializer.SerializeSet(fieldName, value);
  }
  //cpp exported
  public final void serializeSet(String fieldName, long value) {
    Serializer.SerializeSet(fieldName, value);
  }
  //cpp exported
  public final void serializeSet(String fieldName, String value) {
    Serializer.SerializeSet(fieldName, value);
  }
  //cpp exported
  public final void serializeBegin() {
    Serializer.Start(this);
  }
  //cpp exported
  public final void serializeEnd() {
    Serializer.Finish(this);
  }
  //cpp exported
  public final void reportFinish() {
  }
  //cpp exported
  public String getMegapakName() {
    // Base answer for subclasses that do not override it.
    return "";
  }
  //cpp exported
  public final void flurryLogEvent(String eventId, Map<String, String> parameters, boolean timed) {
    FlurryAgent.logEvent(eventId, parameters, timed);
  }
  //cpp exported
  public final void flurryEndTimedEvent(String eventId, Map<String, String> parameters)  {
    FlurryAgent.endTimedEvent(eventId, parameters);
  }
  //cpp exported
  public final float getDiagonalInches() {
    return MyUtils.GetDiagonalInches(this);
  }
  //cpp exported
  public final String getLanguageSuffix() {
    return getString(R.string.LANGUAGE_SHORT);
  }
  //cpp exported
  public final void openURL(String link) {
    // Any failure to start, such as no handler for the URI, is logged and swallowed, so native
    // code never receives an exception.
    try {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    } catch (Exception ex) {
      MyUtils.Log("Failed to go to " + link + ": " + ex.getMessage());
    }
  }
  //cpp exported
  public final void sendMail(String address, String subjectKey, String bodyKey) {
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    // The subject and the chooser title both come from the FEEDBACK_SUBJ resource.
    String feedbackStr = getString(R.string.FEEDBACK_SUBJ);
    emailIntent.setType("plain/text");
    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {address});
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, feedbackStr);  
    try {
      // A missing mail app is logged instead of thrown.
      startActivity(Intent.createChooser(emailIntent, feedbackStr));
    } catch (Exception ex) {
      MyUtils.Log("No mail app: " + ex.getMessage());
    }
  }
  /**
   * Scans prefix1, prefix2 and so on until a resource is missing, and returns the resource name
   * whose value equals sku. For example, with sku_dwarf_1 = "a" and sku_dwarf_2 = "b", sku "b"
   * gives "sku_dwarf_2", while "c" gives null once sku_dwarf_3 is not found. A gap in the
   * numbering ends the scan early.
   */
  private String getSkuId(String prefix, String sku) {
    for (int i = 0; ; ++i) {
      String s = prefix + (i + 1);
      int resId = getResources().getIdentifier(s, "string", getPackageName());
      if (resId == 0) {
        return null; 
      }
      String prodId = getString(resId);
      if (prodId.equals(sku)) {
        return s;
      }
    }
  }
  //ui thread
  private void getPricesF() {
    // Collects product ids from sku_dwarf_1 upward, stopping at the first missing resource, and
    // hands the list to the subclass's getPricesImpl. Prices come back through reportPrices.
    List<String> skus = new ArrayList<String>(); 
    Resources res = getResources();
    String packageName = getPackageName();
    for (int i = 0; ; ++i) {
      String skuId = s_dwarfSkuPrefix + (i + 1);
      int resId = res.getIdentifier(skuId, "string", packageName);
      if (resId == 0) {
        break; 
      }        
      String sku = getString(resId);
      skus.add(sku);
    }
    getPricesImpl(skus);
  }
  //cpp exported
  public final void getPrices() {
    // Posts the lookup to the UI thread, where getPricesF is meant to run, and returns at once;
    // prices arrive later through broadcastPrices.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getPricesF();
      }
    });
  }
  //ui thread
  private void purchaseF(String skuId) {
    // skuId is a resource name such as sku_dwarf_2. An unknown name reports -1 through
    // broadcastPurchase straight away; otherwise its product id goes to purchaseImpl.
    int resId = getResources().getIdentifier(skuId, "string", getPackageName());
    if (resId == 0) {
      broadcastPurchase(-1); 
    } else {
      String sku = getString(resId);
      purchaseImpl(sku);
    }
  }
  //cpp exported
  public final void purchase(final String skuId) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        purchaseF(skuId);
      }
    });
  }
  //cpp exported
  public final boolean isPurchased(String skuId) {
    // Reads the flag that recordPurchase writes, keyed by resource name rather than product id; it
    // is false until a purchase is recorded.
    return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(skuId, false);
  }
  //cpp exported
  public int isUserSignedInGooglePlay() {
    return 2; //not loged in
  }
  //cpp exported
  public void signInGooglePlay() {}
  //cpp exported
  public void signOutGooglePlay() {}
  //cpp exported
  public void resetAchievements() {}

  //cpp exported
  public abstract void showAchievements();

  //cpp exported
  public abstract void showLeaderboard();

  //cpp exported
  public abstract void reportDepthAndAnimalsCaught(int depth, int caught);

  //cpp exported
  public abstract void reportAchievements(int values[], int sizes[]);

  //cpp exported
  protected final String getAchievementKey(int index) {
    // Resolves the resource named at position index in s_keys to its achievement id string; the
    // assert fails if that resource is missing.
    int id = getResources().getIdentifier(s_keys[index], "string", getPackageName());
    Assert.assertTrue(id != 0);
    return getString(id);
  }
  protected void recordPurchase(String sku) {
    // The product id from billing is mapped back to its resource name, so the flag lands under the
    // key isPurchased reads. commit writes it synchronously before returning.
    String skuId = getSkuId(s_dwarfSkuPrefix, sku);
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    SharedPreferences.Editor ed = pref.edit();
    ed.putBoolean(skuId, true);  
    ed.commit();
  }
  protected void reportPrices(List<String> skus, List<String> prices) {
    // Ids are mapped in order, so skuIds[i] still pairs with prices[i]; an id with no matching
    // resource becomes a null entry.
    List<String> skuIds = new ArrayList<String>(skus.size());
    for (String sku : skus) {
      String skuId = getSkuId(s_dwarfSkuPrefix, sku);
      skuIds.add(skuId);
    }
    broadcastPrices(skuIds, prices);
  }
  /**
   * Downloads each URL in the given array into the cache directory, one after another, on a
   * background thread.
   */
  private final class MyLoadFilesTask extends AsyncTask<String[], Void, Boolean> {
    private String getFileName(String link) {
      int li = link.lastIndexOf('/');
      if (li == -1)
        return s_promoPrefix + link;
      return s_promoPrefix + link.substring(li + 1);
    }     
    @SuppressWarnings("resource")
    @Override
    protected Boolean doInBackground(String[]... params) {
      String savePath = getCacheDir().getPath();
      // A malformed URL, a failed connection or a file that cannot be opened skips only that entry
      // and moves on to the next.
      for (String urlLink: params[0]) {
        URL url;
        try {
          url = new URL(urlLink);
        } catch (MalformedURLException e) {
          continue;
        }
        HttpURLConnection cn;
        InputStream ins;
        try {
          cn = (HttpURLConnection)url.openConnection();
          cn.connect();
          ins = cn.getInputStream();
        } catch (IOException e1) {
          continue;
        }
        String fullSaveName = savePath + "/" + getFileName(urlLink).toLowerCase();
        FileOutputStream fos;
        try {
          fos = new FileOutputStream(fullSaveName);
        } catch (FileNotFoundException e1) {
          cn.disconnect();
          continue;
        }
        int len;
        // Copies in 32 KB chunks until read returns -1 at the end of the stream.
        byte[] buffer = new byte[32768];
        try {
          while ((len = ins.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
          }
        } catch (IOException e) {
          // On a read or write error, the partial file is closed and deleted so no truncated file
          // stays in the cache.
          try {
            fos.close();
          } catch (IOException e1) {
          }
          new File(fullSaveName).delete();
          cn.disconnect();
          continue;
        }
        cn.disconnect();
        try {
          fos.close();
        } catch (IOException e) {
          // A failed close may leave the file incomplete, so it is deleted as well.
          new File(fullSaveName).delete();
        }
      }

      // Returns true once the loop ends, whichever files succeeded.
      return true;
    }
    @Override
    protected void onPostExecute(Boolean result) {
      // Clearing the field lets loadFilesFunc start a fresh task. A cancelled AsyncTask never
      // reaches onPostExecute, so it cannot clear a newer task's reference.
      m_loadFilesTask = null;
      onFilesLoaded(result);
    }
  }
  private MyTask m_task; 
	/**
	 * Fetches the cross-promotion list and parses it into MyDesc entries; any exception makes it
	 * return null.
	 */
	private final class MyTask extends AsyncTask<String, Void, ArrayList<MyDesc> > {
		@Override
		protected ArrayList<MyDesc> doInBackground(String... params) {
			HttpURLConnection cn = null;
			try {
				URL url = new URL(params[0]);
				cn = (HttpURLConnection)url.openConnection();
				cn.connect();
				InputStream ins = cn.getInputStream();
				ArrayList<MyDesc> descs = new ArrayList<MyDesc>();
				BufferedReader br = new BufferedReader(new InputStreamReader(ins));
				String line;
				while ((line = br.readLine()) != null) {
    			String[] words = line.split("\\|");
    			if (words.length == 2) {
    	      String[] w2 = words[1].split("\\?");    			  
    			  descs.add(new MyDesc(w2[0], words[0]));
    			}	      
			  }
				return descs;
			} catch (Exception e) {
				MyUtils.Log("Exception occured when loading promo: " + e.getMessage());
			  return null;
			} finally {
			  // Disconnecting also closes the stream under the reader.
			  if (cn != null)
			    cn.disconnect();
			}
		}
		@Override
		protected void onPostExecute(ArrayList<MyDesc> descs) {
		  // On success the list is replaced and true is reported. A failure keeps any earlier list
		  // and reports false only when no list has ever loaded.
		  m_task = null;
			if (descs != null) {
			  m_moreGamesDescs = descs;
			  onMoreFromTivolaLoaded(true);
			} else if (m_moreGamesDescs == null) {
			  onMoreFromTivolaLoaded(false);
			}
		}
	}
  private String getLinkToPromo() {
    // When no language is stored or it differs from the current one, the new language is saved and
    // every cached twp_promo_ file is deleted, so promo files are downloaded again for the new
    // language.
    final String lng = getString(R.string.LNG_CROSS_PROMO); 
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    final String oldLng = pref.getString(s_promo_language, null); 
    if (oldLng == null || !oldLng.equals(lng)) {
      SharedPreferences.Editor ed = pref.edit();
      ed.putString(s_promo_language, lng);
      ed.commit();
      final File dir = getCacheDir();
      String[] files = dir.list();
      for (String file : files) {
        if (file.startsWith(s_promoPrefix)) {
          //delete
          new File(dir, file).delete();
        }
      }
    }      
    // The list URL ends with the promo app id, an underscore, the language and the platform suffix
    // from resources.
    return "http://appmanager.promo.example/crosspromotions/" +
        getString(R.string.promo_app_id) + "_" + lng + getString(R.string.promo_platform);
  }

  //cpp exported
  public final void reloadMoreGames() {
    // The check runs on the UI thread, where onPostExecute also clears m_task, so this path never
    // starts a second fetch while one is pending.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (m_task == null) {
          m_task = new MyTask();
          m_task.execute(getLinkToPromo());
        }      
      }
    });
  }
  //cpp exported
  public final List<MyDesc> getMoreGamesDescs() {
    // Returns the cached list, or returns null while starting a fetch. Callers learn of the result
    // through the native loaded callback and must then ask again.
    if (m_moreGamesDescs != null)
      return m_moreGamesDescs;
    reloadMoreGames();
    return null;
  }
  @SuppressWarnings("unchecked")
  private void loadFilesFunc(String[] names) {
    // cancel(false) lets a running transfer finish but suppresses its onPostExecute, so only the
    // newest batch reports back.
    if (m_loadFilesTask != null)
      m_loadFilesTask.cancel(false);
    m_loadFilesTask = new MyLoadFilesTask();
    m_loadFilesTask.execute(names);
  }
  //cpp exported
  public final void loadFiles(final String[] names) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        loadFilesFunc(names);
      }
    });
  }
  //cpp exported
  public final boolean haveAd() {
	  // Returns false until initSupersonic has created the SDK instance.
	  if (m_supersonic != null) {
	    return m_supersonic.isRewardedVideoAvailable();
	  }	    
	  return false;
  }
  //cpp exported
  public final void showAd(String placement) {
    if (m_supersonic != null) {
      // The placement is saved before showing so the later reward, close or failure callback can
      // tag its broadcast with it.
      m_lastRv = placement;
      m_supersonic.showRewardedVideo(placement);
    }
  }
  //cpp exported
  public final void loadInterstitial() {
    // A load starts only from INITED, so calls made while loading, ready or showing are ignored.
    if (m_supersonic != null && m_interstitialState == IN_ST_INITED) {
      m_interstitialState = IN_ST_LOADING;
      m_supersonic.loadInterstitial();
    }
  }
  //cpp exported
  public final boolean showInterstitial() {
    // Both the SDK and the local state must report ready. On true, the state moves to SHOWING
    // until a close or a show failure.
    if (m_supersonic != null && m_supersonic.isInterstitialReady() &&
        m_interstitialState == IN_ST_READY) {
      m_interstitialState = IN_ST_SHOWING;
      m_supersonic.showInterstitial();
      return true;
    }
    return false;
  }
  @Override
  protected void onResume() {
    super.onResume();
    // Every resume cancels any pending promo fetch and starts a new one. getLinkToPromo runs here
    // too, so a language change clears the promo cache on resume.
    if (m_task != null)
      m_task.cancel(false);
    m_task = new MyTask();
    m_task.execute(getLinkToPromo());
    if (m_supersonic != null) {
      m_supersonic.onResume(this);
    }
  }
  @Override
  protected void onPause() {
    // The pending fetch is cancelled and dropped so its result is not delivered while paused;
    // onResume starts a new one.
    if (m_task != null) {
       m_task.cancel(false);
       m_task = null;
    }
    super.onPause();
    if (m_supersonic != null) {
      m_supersonic.onPause(this);
    }
  }
  //cpp exported
  public final void shareImage(final int[] buf, final int w, final int h, final boolean needSwap,
                               final String sharingSubject, final String sharingTextFormat) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The _MARKET_LINK_ placeholder in the text is replaced with the store link for this
        // package before the image is shared.
        String sharingText = sharingTextFormat.replace(
                "_MARKET_LINK_",
                getString(R.string.MARKET_LINK) + getPackageName());
        MyImageSaver.ShareImage(MyNativeActivity.this, getString(R.string.share_image_prompt),
                                buf, w, h, needSwap, sharingSubject, sharingText);
      }
    });
  }
  void onDoneShareImage(boolean ok) {
    // A failed share shows a non-cancellable dialog that its OK button dismisses. In either case
    // native code then receives 2 for success or 0 for failure.
    if (!ok) {
      final AlertDialog.Builder b = new AlertDialog.Builder(this);
      b.setMessage(R.string.sharing_failed).setCancelable(false).setPositiveButton(
          android.R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int arg) {
          dialog.cancel();
        }
      });
      AlertDialog alert = b.create();
      alert.show();
    }
    broadcastShareImage(ok ? 2 : 0);
  }
  void onDoneSaveImageToGallery(boolean ok) {
  }
  void onDoneSaveImageToFile(boolean ok) {
  }
  /**
   * Can be called from any thread, because the dialog is built and shown on the UI thread.
   */
  protected final void showAlert(final int strId) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(MyNativeActivity.this);
        dlgAlert.setMessage(strId);
        dlgAlert.setPositiveButton(android.R.string.ok, null);
        dlgAlert.create().show();
      }
    });
  }
  private final void gotoFacebookFunc(String link1, String link2) {
    String link;
    PackageInfo pi = null;
    try {
      // A missing app throws NameNotFoundException, which leaves pi null and selects the web link.
      pi = getPackageManager().getPackageInfo("com.facebook.katana", 0);
    } catch (PackageManager.NameNotFoundException e) {}
    // Picks the link in three cases. Without the app it uses the web page for link2. For
    // versionCode 3002850 or higher it uses the app's facewebmodal link for link2. For older
    // versions it uses the page link for link1.
    if (pi == null) {
      link = "http://www.facebook.com/" + link2;
    } else if (pi.versionCode >= 3002850){
      link = "fb://facewebmodal/f?href=http://www.facebook.com/" + link2;
    } else {
      link = "fb://page/" + link1;
    }
    // Started for a result so that onActivityResult sees RC_FACEBOOK when the user returns.
    startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), RC_FACEBOOK);
  }
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the social-page request is reported to native code; other results go to the superclass
    // alone.
    if (requestCode == RC_FACEBOOK) {
      onReturnedToApp();
    }
  }
  //cpp exported
  public final void gotoFacebook(String link1, String link2) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        gotoFacebookFunc(link1, link2);
      }
    });
  }
  
  static {
    // Loaded in the static initializer so the native methods are bound before any instance calls
    // them. The three native callbacks declared below are each invoked on the UI thread, from
    // onPostExecute or onActivityResult.
    System.loadLibrary("dwarf_app");
  }

  // from cpp
  private native void onFilesLoaded(boolean ok);
  // from cpp
  private native void onMoreFromTivolaLoaded(boolean ok);
  // from cpp
  private native void onReturnedToApp();

  // from java
  public abstract void getPricesImpl(List<String> skus);
  // from java
  public abstract void purchaseImpl(String sku);
  // from java
  public native void broadcastReward(int r, String placement);
  // from java
  public native void broadcastInterstitial();
  // from java
  public native void broadcastPurchase(int r);
  // from java
  public native void broadcastPrices(List<String> skuIds, List<String> prices);
  // from java
  public native void broadcastShareImage(int r);
}
