package com.cydefen.sdk;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharingData
{
  private static final String TAG = "SharingData";
  /**
   * JSON key names used only by toJSONStringWithRecipients; changing one changes the format the
   * reader of the string sees.
   */
  private static final String keyCaption = "caption_text";
  private static final String keyDisplayTarget = "display_target";
  private static final String keyForwardable = "forwardable";
  private static final String keyGroupIds = "group_chat_ids";
  private static final String keyIntent = "intent";
  private static final String keyLinkText = "link_text";
  private static final String keyMain = "main";
  private static final String keyMime = "mime";
  private static final String keyNotificationText = "notification_text";
  private static final String keyParameters = "parameters";
  private static final String keyRecipients = "recipients";
  private static final String keyThumb = "thumbnail";
  private static final String keyUri = "url";
  private static final String keyAttachment = "attachment";
  /**
   * Defaults to "my_feed", so a fresh object still writes a display_target unless it is set to
   * null or empty.
   */
  private String displayTarget = "my_feed";
  private String caption = "";
  private String linkText = "";
  private String notificationText = "";
  private String intent = "";
  /**
   * Null means no attachment; the thumbnail fields are only read when this is non-null.
   */
  private Uri attachUri;
  private String attachMime = "";
  private Uri attachThumbnailUri;
  private String attachThumbnailMime = "";
  /**
   * Always written, even when empty, as a nested object.
   */
  private Map<String, String> userParameters = new HashMap <String, String>();
  /**
   * A set, so repeated ids collapse to one, and the order of the written array follows HashSet
   * iteration, not the order of adding.
   */
  private Set<String> groupIds = new HashSet<String>();
  private boolean forwardable = false;

  public SharingData()
  {
  }

  public SharingData(String displayTarget)
  {
    this.displayTarget = displayTarget;
  }

  // Turns a content:// URI into a file:// URI; returns null when no file path can be found
  private Uri contentUriToFileUri(Context context, Uri uri)
  {
    if ("content".equals(uri.getScheme()))
    {
      String path = getPathForContentUri(context, uri);
      if (path == null)
        return null;
      return Uri.parse("file://" + path);
    }
    return uri;
  }

  /**
   * Reads the "_data" column of the first row the query returns, or null when the resolver returns
   * no cursor or no rows. getColumnIndexOrThrow throws IllegalArgumentException if the provider
   * has no such column. The finally block closes the cursor on every exit, including the early
   * returns.
   */
  private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs)
  {
    String path = null;
    Cursor cursor = null;
    String[] projection = {"_data"};
    try
    {
      cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
      if (cursor == null)
        return null;
      if (!cursor.moveToFirst())
        return null;

      int columnIndex = cursor.getColumnIndexOrThrow("_data");
      path = cursor.getString(columnIndex);

      Log.d(TAG, "getDataColumn: returning path: " + path);
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    return path;
  }

  private static String getDocumentId(Uri uri)
  {
    List<String> pathSegments = uri.getPathSegments();
    return pathSegments.get(pathSegments.size() - 1);
  }
  
  /**
   * On KitKat and later, URIs from the external-storage, downloads and media document providers
   * are decoded from their document id. Every other URI goes to the else branch, which on KitKat
   * and later includes URIs from any other authority.
   */
  private static String getPathForContentUri(Context context, Uri uri)
  {
    String path = null;
    boolean isKitKat = Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT;
    boolean isDocument=false;
    if (isKitKat)
      isDocument = isExternalStorageDocument(uri) || isDownloadsDocument(uri) || isMediaDocument(uri);
    if (isKitKat && isDocument)
    {
      String docId = getDocumentId(uri);
      if (isExternalStorageDocument(uri))
      {
        // For example, "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg" and gives the
        // external storage directory + "/DCIM/a.jpg". Ids for any other volume leave path null.
        String[] parts = docId.split(":");
        if ("primary".equalsIgnoreCase(parts[0]))
          path = Environment.getExternalStorageDirectory() + "/" + parts[1];
      }
      else if (isDownloadsDocument(uri))
      {
        // Newer devices give ids that are not numbers ("msf:12"): no file path is found for them.
        try
        {
          Uri downloadsUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
          path = getDataColumn(context, downloadsUri, null, null);
        }
        catch (NumberFormatException e)
        {
          Log.e(TAG, "Download id is not a number: " + docId);
        }
      }
      else if (isMediaDocument(uri))
      {
        // For example, "image:42" selects the Images table and looks up the row with _id = "42".
        String[] parts = docId.split(":");
        String type = parts[0];
        Uri contentUri = null;
        if ("image".equals(type))
          contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        else if ("video".equals(type))
          contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        else if ("audio".equals(type))
          contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Other media types (documents) have no table to look in, so no file path is found.
        if (contentUri != null)
          path = getDataColumn(context, contentUri, "_id=?", new String[]{parts[1]});
      }
    }
    else
    {
      // Called only for content URIs by contentUriToFileUri, so the file branch below is reached
      // only by other callers.
      if ("content".equalsIgnoreCase(uri.getScheme()))
      {
        path = getDataColumn(context, uri, null, null);
        return path;
      }
      if ("file".equalsIgnoreCase(uri.getScheme()))
      {
        path = uri.getPath();
        return path;
      }
    }
    return path;
  }

  /**
   * The three checks below compare only the URI authority, so the scheme and path do not affect
   * the result.
   */
  private static boolean isDownloadsDocument(Uri uri)
  {
    return "com.android.providers.downloads.documents".equals(uri.getAuthority());
  }

  private static boolean isExternalStorageDocument(Uri uri)
  {
    return "com.android.externalstorage.documents".equals(uri.getAuthority());
  }

  private static boolean isMediaDocument(Uri uri)
  {
    return "com.android.providers.media.documents".equals(uri.getAuthority());
  }

  /**
   * Adding an id already present has no effect.
   */
  public void addGroupId(String groupId)
  {
    groupIds.add(groupId);
  }

  /**
   * A second call with the same key replaces the earlier value.
   */
  public void addUserParameter(String key, String value)
  {
    userParameters.put(key, value);
  }

  public void setCaption(String caption)
  {
    this.caption = caption;
  }

  public void setDisplayTarget(String displayTarget)
  {
    this.displayTarget = displayTarget;
  }

  public void setForwardable(boolean forwardable)
  {
    this.forwardable = forwardable;
  }

  public void setIntent(String intent)
  {
    this.intent = intent;
  }

  public void setLinkText(String linkText)
  {
    this.linkText = linkText;
  }

  /**
   * Clears any thumbnail set before, because it passes a null thumbnail URI.
   */
  public void setMedia(Uri uri, String mime)
  {
    setMedia(uri, mime, null, "");
  }

  /**
   * The thumbnail is written only if attachThumbnailUri is non-null; its MIME type alone is never
   * written.
   */
  public void setMedia(Uri attachUri, String attachMime, Uri attachThumbnailUri, String attachThumbnailMime)
  {
    this.attachUri = attachUri;
    this.attachMime = attachMime;
    this.attachThumbnailUri = attachThumbnailUri;
    this.attachThumbnailMime = attachThumbnailMime;
  }

  public void setNotificationText(String notificationText)
  {
    this.notificationText = notificationText;
  }

  /**
   * For a fresh object with no recipients, the result is
   * {"display_target":"my_feed","parameters":{}}. A null or empty string field is left out, not
   * written as "".
   */
  String toJSONStringWithRecipients(Context context, List<String> recipients)
  {
    JSONObject jsonObject = new JSONObject();
    try
    {
      if (!TextUtils.isEmpty(displayTarget))
        jsonObject.put(keyDisplayTarget, displayTarget);
      if (!TextUtils.isEmpty(caption))
        jsonObject.put(keyCaption, caption);
      if (!TextUtils.isEmpty(linkText))
        jsonObject.put(keyLinkText, linkText);
      if (!TextUtils.isEmpty(notificationText))
        jsonObject.put(keyNotificationText, notificationText);
      if (!TextUtils.isEmpty(intent))
        jsonObject.put(keyIntent, intent);
      // Written as the string "true", not a JSON boolean; when false the key is absent.
      if (forwardable)
        jsonObject.put(keyForwardable, "true");
      if (attachUri != null)
      {
        // Resolution happens here, at write time, so the provider must still serve the URI when
        // this runs.
        Uri fileUri = contentUriToFileUri(context, this.attachUri);
        // Returning here discards every field already put, so an unresolvable attachment yields
        // null, not JSON without it.
        if (fileUri == null)
        {
          Log.e(TAG, "Cannot obtain file path for URI " + this.attachUri);
          return null;
        }

        JSONObject mainObject = new JSONObject();
        // org.json's put removes the key when the value is null, so a null MIME type leaves "mime"
        // out of the object.
        mainObject.put(keyMime, this.attachMime);
        mainObject.put(keyUri, fileUri.toString());
        
        JSONObject jsonAttachment = new JSONObject();
        jsonAttachment.put(keyMain, mainObject);
        
        if(attachThumbnailUri!=null)
        {
          Uri thumbnailUri = contentUriToFileUri(context,attachThumbnailUri);
          // An unresolvable thumbnail also makes the whole result null, even when the main
          // attachment resolved.
          if(thumbnailUri==null)
          {
            Log.e(TAG, "Cannot obtain file path for URI " + attachThumbnailUri);
            return null;
          }
          
          JSONObject thumbnailObject = new JSONObject();
          thumbnailObject.put(keyMime, this.attachThumbnailMime);
          thumbnailObject.put(keyUri, thumbnailUri.toString());
          
          jsonAttachment.put(keyThumb, thumbnailObject);
        }
        
        jsonObject.put(keyAttachment, jsonAttachment);
      }
      jsonObject.put(keyParameters, new JSONObject(this.userParameters));
      // Null or empty recipient lists leave the key out.
      if ((recipients != null) && (!recipients.isEmpty()))
        jsonObject.put(keyRecipients, new JSONArray(recipients));
      if (!groupIds.isEmpty())
        jsonObject.put(keyGroupIds, new JSONArray(groupIds));
    }
    catch (JSONException e)
    {
      // The exception is only logged, and the JSON built up to that point is still returned below.
      Log.e(TAG, "Exception : " + e);
    }
    Log.d(TAG, "json object is :" + jsonObject.toString());
    return jsonObject.toString();
  }
}
