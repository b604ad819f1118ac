/*
 * Holds one mail's recipients, subject, body text and the path and file name of an attachment,
 * with a setter for each. Recipients are kept as one string and split on commas only when read.
 */
package com.prisatro.mail;

public class LogMail {
	private String m_recipients;
	private String m_subject;
	private String m_content;
	private String m_absoluteFilePath;
	private String m_attachFileName;

	public LogMail(String recipients, String subject, String content,
			String absoluteFilePath, String attachFileName) {
		m_recipients = recipients;
		m_subject = subject;
		m_content = content;
		m_absoluteFilePath = absoluteFilePath;
		m_attachFileName = attachFileName;
	}

	public String getAbsoluteFilePath() {
		return m_absoluteFilePath;
	}

	public String getAttachFileName() {
		return m_attachFileName;
	}

	public String getContent() {
		return m_content;
	}

	/**
	 * Splits on each comma without trimming, so "a, b" gives "a" and " b". An empty string gives
	 * one empty element, and a null recipients string throws NullPointerException.
	 */
	public String[] getRecipientsArray() {
		return m_recipients.split(",");
	}

	public String getSubject() {
		return m_subject;
	}

	public void setAbsoluteFilePath(String absoluteFilePath) {
		m_absoluteFilePath = absoluteFilePath;
	}

	public void setAttachFileName(String attachFileName) {
		m_attachFileName = attachFileName;
	}

	public void setContent(String content) {
		m_content = content;
	}

	public void setRecipients(String recipients) {
		m_recipients = recipients;
	}

	public void setSubject(String subject) {
		m_subject = subject;
	}
}
