/*
 * Turns chat text into a SpannableStringBuilder that draws an image from the asset emoji/name.png
 * over each [e]name[/e] marker. EmojiRegistry.wrapEmoji runs first and adds a marker when the
 * whole text is a registered name. The marker text stays in the result, underneath the image
 * spans.
 */
package com.minelor.spartanwar.utils.chat.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.chat.DpUtils;
import com.minelor.spartanwar.utils.system.AppLog;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiParser{
		
	public static SpannableStringBuilder toSpannable(String content,Context context){
		
		Pattern pattern = Pattern.compile("\\[e\\](.*?)\\[/e\\]");
		String newString = EmojiRegistry.getInstance(context).wrapEmoji(content);
		Matcher m = pattern.matcher(newString);
		SpannableStringBuilder ss = new SpannableStringBuilder(newString);
		
		while (m.find()) {
			String match = m.group();
			try
			{
				// Takes the text between the first ']' and the last '['. For "[e]smile[/e]" that
				// is indices 3 to 8, which gives "smile".
				String resName = match.substring(match.indexOf("]")+1,match.lastIndexOf("["));
				InputStream ims = GameActivity.instance.getAssets().open("emoji/"+resName+".png");				
				Bitmap bm = BitmapFactory.decodeStream(ims);				
				ims.close();
				Drawable drawable = new BitmapDrawable(bm);
				// Each image is drawn 23 dp square, whatever size the bitmap is.
				drawable.setBounds(0, 0, DpUtils.dpToPx(23.0F), DpUtils.dpToPx(23.0F));
				ss.setSpan(new ImageSpan(drawable), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			catch(Exception ex){
				AppLog.logException("ParseMsgUtil",ex);
				// A missing or undecodable asset ends the loop. Spans set before it are kept, and
				// later markers stay as plain text.
				break;
			}				
		}
		AppLog.logVerbose("ParseMsgUtil",content+"-----convetToHtml: "+ss.toString());
		
		return ss;
	}
	
	
}
