/*
 * A bound service that hands callers a Messenger so they can pass it a URI string. A message whose
 * what is 1 must carry the string under "uri" in its data Bundle; the handler passes it to
 * acceptURI on the session from SessionFactory. Messages with any other what code go to the base
 * Handler. A message without the key is logged and dropped.
 */
package com.cydefen.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

public class TokenReceiverService extends Service
{
  private static final String TAG = "tango.sdk.TokenReceiverService";
  private static final int MSG_ACCEPT_TOKEN = 1;
  /**
   * The no-argument Handler constructor ties the handler to the looper of the thread that
   * constructs the service, so messages are handled on that thread.
   */
  final Messenger m_messenger = new Messenger(new IncomingHandler());
  
  public TokenReceiverService()
  {
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    Log.v(TAG, "onBind(" + intent + ")");
    return m_messenger.getBinder();
  }

  class IncomingHandler extends Handler
  {
    @Override
    public void handleMessage(Message message)
    {
      Log.v(TAG, "handleMessage: " + message);
      switch (message.what)
      {
      default:
        super.handleMessage(message);
        return;
      case TokenReceiverService.MSG_ACCEPT_TOKEN:
        Log.v(TAG, "MSG_ACCEPT_TOKEN");
        String uri = message.getData().getString("uri");
        // getData returns an empty Bundle when none was attached, so a missing Bundle ends here
        // instead of throwing.
        if (uri == null)
        {
          Log.e(TAG, "MSG_ACCEPT_TOKEN: no 'uri' key in the message");
          return;
        }
        
        SessionFactory.getSession().acceptURI(uri);
        return;
      }
    }
  }
}
