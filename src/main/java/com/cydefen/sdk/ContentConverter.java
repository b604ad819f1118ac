package com.cydefen.sdk;

import java.util.HashMap;

public interface ContentConverter
{
	/*
	 * Keys used to describe content in the maps handled by processConvert.
	 */
	public static String CONTENT_MIME_TYPE = "me.tango.sdk.content.mime";
	public static String CONTENT_URL = "me.tango.sdk.content.url";
    public static String CONTENT_THUMBNAIL_MIME_TYPE = "me.tango.sdk.content.thumbnail.mime";
    public static String CONTENT_THUMBNAIL_URL = "me.tango.sdk.content.thumbnail.url";

	/**
	 * Takes and returns maps whose entries are named by the CONTENT_* keys above.
	 */
	abstract public HashMap processConvert (HashMap params);
}
