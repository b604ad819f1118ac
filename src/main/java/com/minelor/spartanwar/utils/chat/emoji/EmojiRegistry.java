/*
 * Holds a lazily created singleton map of the emoji names in EmojiResources.names. It wraps a text
 * in [e]...[/e] when the text exactly equals one of those names.
 */
package com.minelor.spartanwar.utils.chat.emoji;

import android.content.Context;

import java.util.HashMap;

public class EmojiRegistry{			
	private HashMap emojis = new HashMap();
	
	private HashMap cache = new HashMap();
	
	private static EmojiRegistry instance;
	
	private EmojiRegistry(Context context){
		loadEmojis(context);
	}
	
	/**
	 * The context is used only by the first call, which builds the instance; later calls ignore
	 * it.
	 */
	public static EmojiRegistry getInstance(Context context){
		if(instance == null){
			instance = new EmojiRegistry(context);
		}
		
		return instance;
	}
	
	public String wrapEmoji(String content){
		String formatString ="";
		if(content ==null || content.length()<=0){
			return formatString;
		}
		
		StringBuilder buf = new StringBuilder();
		// Only a whole-text match is wrapped: if smile is a name, "smile" becomes "[e]smile[/e]",
		// while "hi smile" is returned unchanged.
		if(emojis.containsValue(content)){
			buf.append("[e]"+content+"[/e]");
		}else{		
			buf.append(content);
		}
		return buf.toString();
	}
			 
	public void loadEmojis(Context context){
		if(emojis==null || emojis.size()==0){
			emojis = new HashMap();
			for(int i=0;i<EmojiResources.names.length;i++){
				emojis.put(EmojiResources.names[i], EmojiResources.names[i]);
			}
		}   
	}
		
}
