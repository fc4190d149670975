/*
 * Static helpers for an Android app: sizing views from measured screen and view sizes, fitting
 * text to a box, caching one typeface, repacking bitmap pixels with rotation, and keeping two
 * sound volumes in the default shared preferences. Text fitting runs from the AutoSetTextSize
 * overloads through the GetTextSize overloads into a binary search that probes each size with
 * TryForTextSize on a copy of the view's paint. The view helpers read getWidth, getHeight and
 * drawables, so they give useful results only after layout. The only mutable state is the lazily
 * loaded typeface.
 */
package com.garlera.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import junit.framework.Assert;

public final class MyUtils
{
	private static final String s_tag = "TWP";	
	private static Typeface s_customFont;
	
	public static final long GetUnsignedInt(int val)
	{
		// Masking into a long keeps the 32 bits as an unsigned value, so -1 becomes 4294967295.
		return val & 0xffffffffL;
	}

	public static void GoImmersive(Activity activity)
	{
		// Immersive sticky mode needs KitKat, so on older systems this does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
			activity.getWindow().getDecorView().setSystemUiVisibility(flags);
		}
	}

	public static final void Log(String msg)
	{
		Log.d(s_tag, msg);
	}

	public static final float GetDiagonalInches(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Physical size comes from pixels divided by dots per inch on each axis: 1080x1920 at 480
		// dpi gives 2.25 by 4.0 inches, a diagonal of about 4.59.
		float widthInches = (dm.widthPixels / dm.xdpi);
		float heightInches = (dm.heightPixels / dm.ydpi);

		return (float)Math.sqrt(widthInches * widthInches + heightInches * heightInches);
	}

	public static final void SetBg(View container, ImageView bg)
	{
		int h = container.getHeight();
		int w = container.getWidth();
		float containerRatio = (float)w / h;
		// The image view must hold a BitmapDrawable, or this cast throws.
		BitmapDrawable bd = (BitmapDrawable)bg.getDrawable();
		float imageRatio = (float)bd.getIntrinsicWidth() / bd.getIntrinsicHeight();
		// An image relatively wider than the container is cropped to fill it, and a narrower one
		// is fitted whole: a 16:9 image in a 4:3 container gives CENTER_CROP.
		bg.setScaleType((imageRatio > containerRatio) ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
	}
	
	public static final void SetBackButton(View backBtn, int windowsHeight, int bottomMargin)
	{
		RelativeLayout.LayoutParams backBtnParams = (RelativeLayout.LayoutParams)backBtn.getLayoutParams();
		// The background must be a StateListDrawable whose current state is a BitmapDrawable; that
		// bitmap's aspect ratio sets the button width.
		StateListDrawable bbs = (StateListDrawable)backBtn.getBackground();
		BitmapDrawable bd = (BitmapDrawable)bbs.getCurrent();
		// Sizes scale from an 800 pixel reference height: a 1600 pixel window gives ratio 2, a
		// right margin of 40 and a height of 204.
		float heightRatio = windowsHeight / 800.0f;
		backBtnParams.rightMargin = Math.round(heightRatio * 20.0f);
		float f = heightRatio * 102.0f;
		backBtnParams.height = Math.round(f);
		f = (bd.getIntrinsicWidth() * f) / bd.getIntrinsicHeight();
		backBtnParams.width = Math.round(f);
		// The bottom margin matches the scaled right margin plus the caller's extra offset.
		backBtnParams.bottomMargin = backBtnParams.rightMargin + bottomMargin;
		backBtn.setLayoutParams(backBtnParams);
	}

	public static final void SetBackButton(View backBtn, int windowsHeight)
	{
		SetBackButton(backBtn, windowsHeight, 0);
	}
	
    private static final boolean TryForTextSize(int s, String str, TextPaint paint, int containerW, int containerH, boolean ignoreW)
    {
        paint.setTextSize(s);
        // The layout wraps the text at containerW, so its height is the height of the wrapped
        // lines.
        StaticLayout sl = new StaticLayout(str, paint, containerW, Layout.Alignment.ALIGN_CENTER, 1.0f, 0, true);
        int textH = sl.getHeight();
        // A containerH of -1 means no height limit. Unless ignoreW is set, measureText takes the
        // unwrapped width, so the text must also fit on a single line.
        return ((-1 == containerH || textH <= containerH) && (ignoreW || paint.measureText(str) <= containerW));
    }
     
    public static final int GetTextSize(String text, TextPaint paint, int containerW, int containerH, boolean ignoreW)
    {
        // The search treats 6 as fitting and 500 as too big, so the result is between 6 and 499,
        // and it is 6 even when nothing fits. If sizes up to 40 fit, the probes are 253, 129, 67,
        // 36, 51, 43, 39, 41 and 40, and 40 is returned.
        int lo = 6;
        int hi = 500;
        // This assumes that once a size fails, every larger size fails too.
        while (hi > lo + 1)
        {
            int med = (hi + lo) / 2;
            if (TryForTextSize(med, text, paint, containerW, containerH, ignoreW))
            {
                lo = med;
            }
            else
            {
                hi = med;
            }
        }
        return lo;
    } 
    
    public static final int GetTextSize(TextView tv, String text)
    {
        // The paint is copied so that setTextSize during probing leaves the view's own paint
        // unchanged.
        return GetTextSize(text, new TextPaint(tv.getPaint()), tv.getWidth(), tv.getHeight(), false);
    } 
    
    public static final int GetTextSize(TextView tv, int containerW)
    {
        return GetTextSize(tv.getText().toString(), new TextPaint(tv.getPaint()), containerW, tv.getHeight(), false);
    } 
    
    public static final int GetTextSize(TextView tv, String text, int containerW, int containerH)
    {
        return GetTextSize(text, new TextPaint(tv.getPaint()), containerW, containerH, false);
    } 
    
    public static final int GetTextSize(TextView tv, int containerW, int containerH)
    {
        return GetTextSize(tv.getText().toString(), new TextPaint(tv.getPaint()), containerW, containerH, false);
    } 
    
    public static final int GetTextSize(TextView tv, String text, int containerW)
    {
        return GetTextSize(text, new TextPaint(tv.getPaint()), containerW, tv.getHeight(), false);
    } 
    
    public static final int GetTextSize(TextView tv)
    {
        return GetTextSize(tv, tv.getText().toString());
    } 
    
    public static final int AutoSetTextSize(TextView tv, int containerW, int containerH)
    {
        int sz = GetTextSize(tv, containerW, containerH);
        // The size is applied in pixels, the same unit the probe paint used.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz);
        return sz;
    }
    
    public static final int AutoSetTextSize(TextView tv, String text, int containerW, int containerH)
    {
        int sz = GetTextSize(tv, text, containerW, containerH);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz);
        return sz;
    }
    
    public static final int AutoSetTextSize(TextView tv, String text)
    {
        int sz = GetTextSize(tv, text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz);
        return sz;
    }
    
    public static final int AutoSetTextSize(TextView tv, String text, int containerW)
    {
        int sz = GetTextSize(tv, text, containerW); 
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz);
        return sz;
    }
    
    public static final int AutoSetTextSize(TextView tv)
    {
        return AutoSetTextSize(tv, tv.getText().toString());
    }
    
    public static final int AutoSetTextSize(TextView tv, int containerW)
    {
        int sz = GetTextSize(tv, containerW); 
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz);
        return sz;
    }
    
    public static final int AutoSetTextSizeByLayoutParams(TextView tv)
    {
        // Layout params hold pixel sizes only when they are fixed. A MATCH_PARENT or WRAP_CONTENT
        // width is negative, so the view's laid-out width is used instead. A MATCH_PARENT height
        // is -1, which the fit test reads as no height limit.
        ViewGroup.LayoutParams lp = tv.getLayoutParams();
        return AutoSetTextSize(tv, lp.width < 0 ? tv.getWidth() : lp.width, lp.height); 
    }    
    
    public static final Typeface GetCustomFont(Context ctx)
    {
    	// The first call loads the font from the app assets. Later calls return that same
    	// instance, whatever context they pass.
    	if (null == s_customFont)
    	{
    		s_customFont = Typeface.createFromAsset(ctx.getAssets(), "global/fonts/metaot_medi.otf");	
    	}
    	return s_customFont;
    }  
	
	public static final int[] ChangePixelsOrder(Bitmap bm, int ori, boolean needFlipVert, int[] retWH)
	{
		int w = bm.getWidth();
		int h = bm.getHeight();
		int[] inPixels = new int[w * h];
		// Pixels are read row by row, with stride w, into one packed array.
		bm.getPixels(inPixels, 0, w, 0, 0, w, h);
		return ChangePixelsOrder(inPixels, w, h, ori, needFlipVert, retWH);
	}     
	
	public static final int[] ChangePixelsOrder(int[] inPixels, int iw, int ih, 
			int ori, boolean needFlipVert, int[] retWH)
	{
		retWH[0] = iw;
		retWH[1] = ih;

		// The defaults give y * iw + x, a straight copy. Each case sets a row step, a column step
		// and a start offset.
		int my = iw;   
		int mx = 1;    
		int m = 0;     

		switch (ori)
		{
		case 90:
			// 90 turns the image clockwise: in a 2 by 3 input, pixel (0,0) lands at index 2, the
			// top-right of the 3-wide output.
			retWH[0] = ih;
			retWH[1] = iw;
			mx = ih;
			my = -1;
			m = ih - 1;
			break;

		case 270:
			retWH[0] = ih;
			retWH[1] = iw;
			// 270 turns the image counterclockwise, sending (x, y) to row iw - 1 - x and column y.
			mx = -ih;
			my = 1;
			m = (iw - 1) * ih;
			break;

		case 180:
			mx = -1;
			my = -iw;
			m = iw * ih - 1;	
			break;

		default:
			// Only 0, 90, 180 and 270 are accepted. Any other value fails this assertion.
			Assert.assertTrue(ori == 0);
			break;	
		}

		int[] outPixels = new int[iw * ih];

		int k = 0;
		for (int y = 0; y < ih; ++y)
		{
			for (int x = 0; x < iw; ++x)
			{
				int color = inPixels[k++];

				// swap red and blue channels
				int a = ((color >> 24) & 0xff);
				int r = ((color >> 16) & 0xff);
				int g = ((color >> 8) & 0xff);
				int b = ((color >> 0) & 0xff);
				// Alpha and green stay in place, so 0xFF112233 becomes 0xFF332211.
				color = (a << 24) | (b << 16) | (g << 8) | r; 

				// When needFlipVert is set, the pixel goes to the mirrored row and the rotation
				// mapping is not used for placement.
				int targetK = needFlipVert ? 
						  (ih - y - 1) * iw + x :
						  y * my + x * mx + m;	

				outPixels[targetK] = color;
			}
		}

		return outPixels;
	}	
	
	public static final void GetSoundVolumes(Context context, float[] out)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// out must have room for two values: music goes in index 0 and effects in index 1. Each
		// defaults to 0.5 when nothing is stored.
		out[0] = sp.getFloat(s_musicVolumeKey, 0.5f);
		out[1] = sp.getFloat(s_sfxVolumeKey, 0.5f);	
	}
	
	public static final void SetSoundVolumes(Context context, float music, float sfx)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		ed.putFloat(s_musicVolumeKey, music);
		ed.putFloat(s_sfxVolumeKey, sfx);
		// commit writes synchronously, before this method returns.
		ed.commit();	
	}
	
	
	/**
	 * These are the keys both volume methods use, so renaming one loses volumes already saved
	 * under the old name.
	 */
	private static final String s_musicVolumeKey = "music_volume";
	private static final String s_sfxVolumeKey = "sfx_volume";

	public static final int s_alarmNotificationTag = 1978;
	public static final String s_paramLaunchByNotification = "MY_PARAM_LAUNCH_BY_NOTIFICATION";
	public static final String s_paramNotificationTitle = "MY_PARAM_NOTIFICATION_TITLE";
	public static final String s_paramNotificationStrings = "MY_PARAM_NOTIFICATION_STRINGS";
}
