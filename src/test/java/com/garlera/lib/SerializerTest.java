/*
 * Checks the activity's save API as the game uses it. Writes go between serializeBegin and
 * serializeEnd and become readable only after serializeEnd. Reads take a default for missing keys.
 * Entries named like gems[i].field can be counted, searched and removed as an array.
 */
package com.garlera.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import junit.framework.AssertionFailedError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Saved values and arrays, called as the native game calls them. */
@RunWith(RobolectricTestRunner.class)
public class SerializerTest {
  @Test
  public void savedValuesAppearAfterSerializeEnd() throws Exception {
    DwarfActivity game = App.start().get();
    game.serializeBegin();
    game.serializeSet("level", 3);
    game.serializeSet("played", 1L << 40);
    game.serializeSet("name", "Ann");
    // The write is not readable before serializeEnd, so the default -1 comes back.
    assertEquals(-1, game.serializeGetInt("level", -1));
    game.serializeEnd();
    assertEquals(3, game.serializeGetInt("level", -1));
    assertEquals(1L << 40, game.serializeGetLong("played", 0));
    assertEquals("Ann", game.serializeGetString("name"));
    // A missing key gives the caller's default for numbers and null for strings.
    assertEquals(-2L, game.serializeGetLong("absent", -2));
    assertNull(game.serializeGetString("absent"));
  }

  @Test
  public void writesNeedOneOpenSession() throws Exception {
    DwarfActivity game = App.start().get();
    // Setting outside a session and beginning twice both fail with AssertionFailedError. The final
    // serializeEnd closes the session this test opened.
    assertThrows(AssertionFailedError.class, () -> game.serializeSet("level", 1));
    game.serializeBegin();
    assertThrows(AssertionFailedError.class, () -> game.serializeBegin());
    game.serializeEnd();
  }

  @Test
  public void arraysCountGapsAndShiftDownOnRemove() throws Exception {
    DwarfActivity game = App.start().get();
    game.serializeBegin();
    game.serializeSet("gems[0].name", "ruby");
    game.serializeSet("gems[1].name", "opal");
    // Index 2 is left out, yet the size is 4, the highest index plus one. jade, the entry after
    // that gap, is not found by serializeExistsInArray.
    game.serializeSet("gems[3].name", "jade");
    game.serializeSet("coins", 5);
    game.serializeEnd();
    assertEquals(4, game.serializeGetArraySize("gems"));
    assertTrue(game.serializeExistsInArray("gems", "name", "opal"));
    assertFalse(game.serializeExistsInArray("gems", "name", "jade"));
    game.serializeBegin();
    game.serializeSet("coins", 9);
    // Removing index 0 returns the new size 3. Later entries shift down one, so opal becomes index
    // 0, jade index 2, and index 3 is gone.
    assertEquals(3, game.serializeRemoveFromArray("gems", 0));
    game.serializeEnd();
    // coins, set in the same session as the removal, is kept.
    assertEquals(9, game.serializeGetInt("coins", 0));
    assertEquals("opal", game.serializeGetString("gems[0].name"));
    assertEquals("jade", game.serializeGetString("gems[2].name"));
    assertNull(game.serializeGetString("gems[3].name"));
    game.serializeBegin();
    // An index past the end removes nothing and returns the current size 3.
    assertEquals(3, game.serializeRemoveFromArray("gems", 7));
    game.serializeEnd();
    assertEquals(3, game.serializeGetArraySize("gems"));
    game.serializeBegin();
    game.serializeRemoveArray("gems");
    game.serializeEnd();
    assertEquals(0, game.serializeGetArraySize("gems"));
  }

  @Test
  public void serializeRemoveTakesTheKeyAsGiven() throws Exception {
    DwarfActivity game = App.start().get();
    game.serializeBegin();
    game.serializeSet("coins", 5);
    game.serializeEnd();
    game.serializeBegin();
    // serializeRemove uses its key exactly as given: coins removes nothing, and only
    // serialize_coins removes the value saved under coins.
    game.serializeRemove("coins");
    game.serializeEnd();
    assertEquals(5, game.serializeGetInt("coins", 0));
    game.serializeBegin();
    game.serializeRemove("serialize_coins");
    game.serializeEnd();
    assertEquals(0, game.serializeGetInt("coins", 0));
  }
}
