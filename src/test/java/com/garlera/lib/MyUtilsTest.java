/*
 * Checks the MyUtils helpers on views and bitmaps: text fitting, background scale type, back
 * button layout, the font cache, pixel reordering, stored sound volumes and unsigned conversion.
 * The expected numbers follow from the sizes each test sets up, as the comments below work out.
 */
package com.garlera.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import junit.framework.AssertionFailedError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The helpers for the game's screens. */
@RunWith(RobolectricTestRunner.class)
public class MyUtilsTest {
  private final Context m_ctx = RuntimeEnvironment.getApplication();

  @Test
  public void textGetsTheLargestSizeThatFits() {
    TextView tv = new TextView(m_ctx);
    tv.setText("Dig deeper");
    tv.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.MATCH_PARENT));
    // Width 200 with a MATCH_PARENT height. The returned size must be the largest whole size at
    // which the text is at most 200 pixels wide, checked by measuring at size and at size + 1.
    int size = MyUtils.AutoSetTextSizeByLayoutParams(tv);
    assertEquals(size, tv.getTextSize(), 0);
    TextPaint paint = new TextPaint(tv.getPaint());
    paint.setTextSize(size + 1);
    assertTrue(paint.measureText("Dig deeper") > 200);
    paint.setTextSize(size);
    assertTrue(paint.measureText("Dig deeper") <= 200);
    // GetTextSize with these extra bounds must come out below the fitted size.
    assertTrue(MyUtils.GetTextSize(tv, "Dig deeper", 200, 20) < size);
    // With bounds of 1 and 1 the result is 6, not zero or less, so the size has a lower limit
    // here.
    assertEquals(6, MyUtils.AutoSetTextSize(tv, "Dig deeper", 1, 1));
    tv.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    tv.layout(0, 0, 200, 50);
    // With a MATCH_PARENT width, the width is taken from the laid-out view (200 by 50), which
    // gives the same size as before.
    assertEquals(size, MyUtils.AutoSetTextSizeByLayoutParams(tv));
  }

  @Test
  public void backgroundIsCroppedWhenRelativelyWider() {
    View container = new View(m_ctx);
    // The container is 400 by 200, a ratio of 2. The 300 by 100 image (ratio 3) is relatively
    // wider and is cropped. The 100 by 100 image (ratio 1) is narrower and fits inside.
    container.layout(0, 0, 400, 200);
    ImageView bg = new ImageView(m_ctx);
    bg.setImageDrawable(drawable(300, 100));
    MyUtils.SetBg(container, bg);
    assertEquals(ImageView.ScaleType.CENTER_CROP, bg.getScaleType());
    bg.setImageDrawable(drawable(100, 100));
    MyUtils.SetBg(container, bg);
    assertEquals(ImageView.ScaleType.FIT_CENTER, bg.getScaleType());
  }

  @Test
  public void backButtonIsScaledToTheWindowHeight() {
    View back = new View(m_ctx);
    back.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
    StateListDrawable states = new StateListDrawable();
    states.addState(new int[0], drawable(100, 150));
    back.setBackground(states);
    // For window height 1600 and a 100 by 150 drawable, the back button becomes 136 by 204. That
    // keeps the drawable's 2:3 ratio, with margins of 40 right and 50 bottom.
    MyUtils.SetBackButton(back, 1600, 10);
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) back.getLayoutParams();
    assertArrayEquals(new int[] {40, 50, 204, 136},
        new int[] {lp.rightMargin, lp.bottomMargin, lp.height, lp.width});
  }

  @Test
  public void customFontIsLoadedOnce() {
    assertNotNull(MyUtils.GetCustomFont(m_ctx));
    // The same instance comes back on every call, so the font is created once and cached.
    assertSame(MyUtils.GetCustomFont(m_ctx), MyUtils.GetCustomFont(m_ctx));
  }

  @Test
  public void pixelsAreRotatedOrFlippedWithRedAndBlueSwapped() {
    // 3x2 pixels whose red channel holds their index: swapped, the index lands in blue.
    int[] in = new int[6];
    for (int k = 0; k < 6; ++k) {
      in[k] = 0xff000000 | (k << 16);
    }
    int[] wh = new int[2];
    // Rotation 0 keeps the order and the size {3, 2}. Red and blue are swapped in every case,
    // which is why argb puts the index in blue.
    assertArrayEquals(argb(0, 1, 2, 3, 4, 5), MyUtils.ChangePixelsOrder(in, 3, 2, 0, false, wh));
    assertArrayEquals(new int[] {3, 2}, wh);
    // 90 turns the 3 by 2 image clockwise into 2 by 3. The first output row is 3 0, the
    // bottom-left pixel followed by the top-left one, and wh becomes {2, 3}.
    assertArrayEquals(argb(3, 0, 4, 1, 5, 2), MyUtils.ChangePixelsOrder(in, 3, 2, 90, false, wh));
    assertArrayEquals(new int[] {2, 3}, wh);
    assertArrayEquals(argb(5, 4, 3, 2, 1, 0), MyUtils.ChangePixelsOrder(in, 3, 2, 180, false, wh));
    // 270 turns the other way, so the first output row is 2 5, the right column read top to
    // bottom.
    assertArrayEquals(argb(2, 5, 1, 4, 0, 3), MyUtils.ChangePixelsOrder(in, 3, 2, 270, false, wh));
    // needSwap flips the rows top to bottom; it does not change which channels swap.
    assertArrayEquals(argb(3, 4, 5, 0, 1, 2), MyUtils.ChangePixelsOrder(in, 3, 2, 0, true, wh));
    Bitmap bm = Bitmap.createBitmap(in, 3, 2, Bitmap.Config.ARGB_8888);
    // The Bitmap overload must match the array overload at 90.
    assertArrayEquals(argb(3, 0, 4, 1, 5, 2), MyUtils.ChangePixelsOrder(bm, 90, false, wh));
    // 45 is rejected with an AssertionFailedError.
    assertThrows(AssertionFailedError.class, () -> MyUtils.ChangePixelsOrder(in, 3, 2, 45, false, wh));
  }

  @Test
  public void soundVolumesDefaultToHalf() {
    float[] volumes = new float[2];
    MyUtils.GetSoundVolumes(m_ctx, volumes);
    // With nothing stored, both volumes read 0.5. After SetSoundVolumes, the stored pair is read
    // back through the context.
    assertArrayEquals(new float[] {0.5f, 0.5f}, volumes, 0);
    MyUtils.SetSoundVolumes(m_ctx, 0.25f, 1f);
    MyUtils.GetSoundVolumes(m_ctx, volumes);
    assertArrayEquals(new float[] {0.25f, 1f}, volumes, 0);
  }

  @Test
  public void unsignedIntOfMinusOne() {
    // -1 read as an unsigned 32-bit value is 2^32 - 1.
    assertEquals(4294967295L, MyUtils.GetUnsignedInt(-1));
  }

  private BitmapDrawable drawable(int w, int h) {
    return new BitmapDrawable(m_ctx.getResources(), Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
  }

  /**
   * Builds opaque pixels with each given index in the blue byte, the place where the swapped
   * input's red index ends up.
   */
  private static int[] argb(int... blues) {
    int[] out = new int[blues.length];
    for (int k = 0; k < blues.length; ++k) {
      out[k] = 0xff000000 | blues[k];
    }
    return out;
  }
}
