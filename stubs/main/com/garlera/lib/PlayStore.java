// Stand-in for Google Play billing (a billing service, not rebuilt). Prices are those a caller set,
// null for any other sku. A purchase answers unpaid unless a test's own call marked that sku paid.
package com.garlera.lib;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PlayStore {
  private static final Map<String, String> s_prices = new HashMap<String, String>();
  private static final Set<String> s_paid = new HashSet<String>();

  public static void setPrice(String sku, String price) {
    s_prices.put(sku, price);
  }
  public static String getPrice(String sku) {
    return s_prices.get(sku);
  }
  public static void markPaid(String sku) {
    s_paid.add(sku);
  }
  /** Returns true when the sku is paid. */
  public static boolean purchase(String sku) {
    // Answers at once, whereas Google Play billing shows the user a purchase screen.
    return s_paid.contains(sku);
  }
}
