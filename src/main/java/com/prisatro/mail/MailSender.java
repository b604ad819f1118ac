package com.prisatro.mail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prisatro.localstorage.LocalStorage;
import com.prisatro.util.Log;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Sends a LogMail through the mail apps of the device, chosen by the user.
 */
public class MailSender {
	private static final String TAG = "MailSender";
	private static MailSender s_instance = null;
	private Context m_context = null;

	public static synchronized MailSender getInstance() {
		if (s_instance == null)
			s_instance = new MailSender();
		return s_instance;
	}

	private MailSender() {
	}

	public void init(Context context) {
		m_context = context;
	}

	/**
	 * Opens a chooser of mail apps filled with the mail. The attachment is first copied into the
	 * cache directory (external while mounted, so the mail app can read it) under its attach name.
	 * Returns true once the chooser starts, not when the mail is sent.
	 */
	public boolean send(LogMail mail) {
		if (m_context == null) {
			Log.e(TAG, "send: no context, maybe not initialized?");
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, mail.getRecipientsArray());
		intent.putExtra(Intent.EXTRA_SUBJECT, mail.getSubject());
		intent.putExtra(Intent.EXTRA_TEXT, mail.getContent());
		try {
			if (mail.getAbsoluteFilePath() != null) {
				File file = new File(mail.getAbsoluteFilePath());
				String name = mail.getAttachFileName() != null ? mail.getAttachFileName() : file.getName();
				File attachment = new File(LocalStorage.getCacheDir(m_context), name);
				if (!attachment.equals(file))
					Files.copy(file.toPath(), attachment.toPath(), StandardCopyOption.REPLACE_EXISTING);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
			}
			Intent chooser = Intent.createChooser(intent, mail.getSubject());
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			m_context.startActivity(chooser);
		} catch (Exception e) {
			Log.e(TAG, "send failed: ", e);
			return false;
		}
		return true;
	}
}
