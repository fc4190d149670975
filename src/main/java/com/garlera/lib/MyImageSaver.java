/*
 * Turns a raw pixel buffer from the native game into a shared PNG. The pixels are reordered by
 * MyUtils.ChangePixelsOrder at rotation 0, written to share_image.png in the external cache dir,
 * and offered through a chooser. Any exception along the way is logged and reported as
 * onDoneShareImage(false).
 */
package com.garlera.lib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shares a screenshot from the native game: the pixels become a PNG in the external cache dir,
 * which a chooser offers to other apps. The result returns through onDoneShareImage.
 */
public final class MyImageSaver
{
	public static final void ShareImage(MyNativeActivity activity, String prompt, int[] buf, int w, int h,
			boolean needSwap, String subject, String text)
	{
		try
		{
			// Receives the output width and height, and the bitmap is built from these rather than
			// from w and h.
			int[] wh = new int[2];
			int[] pixels = MyUtils.ChangePixelsOrder(buf, w, h, 0, needSwap, wh);
			Bitmap bm = Bitmap.createBitmap(pixels, wh[0], wh[1], Bitmap.Config.ARGB_8888);
			File file = new File(activity.getExternalCacheDir(), "share_image.png");
			FileOutputStream fos = new FileOutputStream(file);
			try
			{
				bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}
			finally
			{
				fos.close();
			}
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("image/png");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			send.putExtra(Intent.EXTRA_SUBJECT, subject);
			send.putExtra(Intent.EXTRA_TEXT, text);
			activity.startActivity(Intent.createChooser(send, prompt));
		}
		catch (Exception ex)
		{
			MyUtils.Log("Failed to share image: " + ex);
			activity.onDoneShareImage(false);
			return;
		}
		// True means only that the chooser was started, not that anything was sent.
		activity.onDoneShareImage(true);
	}
}
