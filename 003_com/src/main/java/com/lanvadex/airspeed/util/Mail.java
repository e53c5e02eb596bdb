package com.lanvadex.airspeed.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.lanvadex.airspeed.main.ConfigProperty;

/**
 * Sends mail through SMTP (javax.mail) and checks e-mail addresses.
 *
 * A mail is given as the text of a filled e-mail template: header lines ("Content-Type:",
 * "From:", "To:", "Cc:", "Bcc:", "Reply-To:", "Subject:", ...), an empty line, then the body. The
 * SMTP settings come from ConfigProperty (SMTP_HOST, SMTP_USER, SMTP_PASSWORD, SMTP_CONN_TIMEOUT,
 * SMTP_IO_TIMEOUT, SMTP_START_TLS_ENABLED); SMTP_HOST may list several hosts separated by ',' or
 * ';', each optionally as host:port, which are tried in order.
 */
public class Mail {
	private static final Logger logger = LogManager.getLogger(Mail.class);

	private static final int DEFAULT_SMTP_PORT = 25;

	/**
	 * True for a single plain address "local@domain" (no display name, no list).
	 */
	public static boolean validateEmail(String email) {
		if (email == null) {
			return false;
		}
		String value = email.trim();
		int at = value.indexOf('@');
		if (at <= 0 || at == value.length() - 1) {
			return false;
		}
		try {
			InternetAddress address = new InternetAddress(value, true);
			address.validate();
			return address.getPersonal() == null && value.equals(address.getAddress());
		} catch (AddressException e) {
			return false;
		}
	}

	/**
	 * The address used as sender of mails nobody should answer (DO_NOT_REPLY_EMAIL), falling back
	 * to SMTP_FROM_EMAIL.
	 */
	public static String getNoreplyEmailAddress() {
		if (ConfigProperty.doNotReplyEmail != null && !ConfigProperty.doNotReplyEmail.trim().isEmpty()) {
			return ConfigProperty.doNotReplyEmail.trim();
		}
		return ConfigProperty.smtpFromEmail;
	}

	/**
	 * Sends a mail through the configured SMTP hosts.
	 *
	 * @param mailText header lines, an empty line and the body
	 * @param encoding charset of the body and of non-ASCII header text
	 * @param bccSystem also send a blind copy to BCC_EMAIL
	 * @param throwErrors true to throw on failure, false to log it and return false
	 * @param envelopeFrom SMTP envelope sender (bounce address); null for SMTP_FROM_EMAIL
	 * @return true when the mail was handed to an SMTP host
	 */
	public static boolean sendMail(String mailText, String encoding, boolean bccSystem, boolean throwErrors,
			String envelopeFrom) throws Exception {
		return send(ConfigProperty.smtpHosts, ConfigProperty.smtpUsername, ConfigProperty.smtpPassword, mailText, encoding,
				bccSystem, throwErrors, envelopeFrom);
	}

	/**
	 * Sends a mail through the given SMTP host and account instead of the configured ones, for
	 * example to test new SMTP settings before they are saved. Parameters as in sendMail.
	 */
	public static boolean sendMailWithSMTPHost(String smtpHost, String smtpUser, String smtpPassword, String mailText,
			String encoding, boolean bccSystem, boolean throwErrors) throws Exception {
		return send(smtpHost, smtpUser, smtpPassword, mailText, encoding, bccSystem, throwErrors, null);
	}

	private static boolean send(String smtpHosts, String smtpUser, String smtpPassword, String mailText, String encoding,
			boolean bccSystem, boolean throwErrors, String envelopeFrom) throws Exception {
		try {
			if (smtpHosts == null || smtpHosts.trim().isEmpty()) {
				throw new MessagingException("no SMTP host configured");
			}
			String charset = (encoding == null || encoding.trim().isEmpty()) ? "UTF-8" : encoding.trim();
			Exception lastError = null;
			for (String host : smtpHosts.split("[,;]")) {
				host = host.trim();
				if (host.isEmpty()) {
					continue;
				}
				try {
					sendThroughHost(host, smtpUser, smtpPassword, mailText, charset, bccSystem, envelopeFrom);
					return true;
				} catch (MessagingException e) {
					logger.warn("Mail.send(), sending through " + host + " failed: " + e);
					lastError = e;
				}
			}
			if (lastError != null) {
				throw lastError;
			}
			throw new MessagingException("no SMTP host configured");
		} catch (Exception e) {
			if (throwErrors) {
				throw e;
			}
			logger.error("Mail.send(), mail not sent", e);
			return false;
		}
	}

	private static void sendThroughHost(String hostAndPort, String smtpUser, String smtpPassword, String mailText,
			String charset, boolean bccSystem, String envelopeFrom) throws Exception {
		String host = hostAndPort;
		int port = DEFAULT_SMTP_PORT;
		int colon = hostAndPort.lastIndexOf(':');
		if (colon > 0 && hostAndPort.indexOf(']') < colon) {
			host = hostAndPort.substring(0, colon);
			port = Integer.parseInt(hostAndPort.substring(colon + 1).trim());
		}
		boolean auth = smtpUser != null && !smtpUser.trim().isEmpty();

		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", String.valueOf(port));
		props.put("mail.smtp.auth", String.valueOf(auth));
		props.put("mail.smtp.starttls.enable", String.valueOf(ConfigProperty.smtpStartTLSEnabled));
		if (ConfigProperty.smtpConnectionTimeout != null) {
			props.put("mail.smtp.connectiontimeout", ConfigProperty.smtpConnectionTimeout);
		}
		if (ConfigProperty.smtpIOTimeout != null) {
			props.put("mail.smtp.timeout", ConfigProperty.smtpIOTimeout);
			props.put("mail.smtp.writetimeout", ConfigProperty.smtpIOTimeout);
		}
		String bounce = envelopeFrom != null ? envelopeFrom : ConfigProperty.smtpFromEmail;
		if (bounce != null && !bounce.isEmpty()) {
			props.put("mail.smtp.from", bounce);
		}
		Session session = Session.getInstance(props);
		MimeMessage message = createMessage(session, mailText, charset, bccSystem);

		Transport transport = session.getTransport("smtp");
		try {
			if (auth) {
				transport.connect(host, port, smtpUser, smtpPassword);
			} else {
				transport.connect();
			}
			transport.sendMessage(message, message.getAllRecipients());
		} finally {
			transport.close();
		}
	}

	/**
	 * Builds the message from the header lines and the body of mailText.
	 */
	private static MimeMessage createMessage(Session session, String mailText, String charset, boolean bccSystem) throws Exception {
		String text = mailText == null ? "" : mailText.replace("\r\n", "\n");
		int split = text.indexOf("\n\n");
		String headerPart = split < 0 ? text : text.substring(0, split);
		String body = split < 0 ? "" : text.substring(split + 2);

		MimeMessage message = new MimeMessage(session);
		String subtype = "plain";
		for (String header : unfold(headerPart)) {
			int colon = header.indexOf(':');
			if (colon <= 0) {
				throw new MessagingException("malformed mail header: " + header);
			}
			String name = header.substring(0, colon).trim();
			String value = header.substring(colon + 1).trim();
			if (name.equalsIgnoreCase("Content-Type")) {
				if (value.toLowerCase().startsWith("text/html")) {
					subtype = "html";
				}
			} else if (name.equalsIgnoreCase("Subject")) {
				message.setSubject(value, charset);
			} else if (name.equalsIgnoreCase("From")) {
				message.setFrom(parseAddresses(value, charset)[0]);
			} else if (name.equalsIgnoreCase("To")) {
				message.addRecipients(Message.RecipientType.TO, parseAddresses(value, charset));
			} else if (name.equalsIgnoreCase("Cc")) {
				message.addRecipients(Message.RecipientType.CC, parseAddresses(value, charset));
			} else if (name.equalsIgnoreCase("Bcc")) {
				message.addRecipients(Message.RecipientType.BCC, parseAddresses(value, charset));
			} else if (name.equalsIgnoreCase("Reply-To")) {
				message.setReplyTo(parseAddresses(value, charset));
			} else if (!value.isEmpty()) {
				message.setHeader(name, MimeUtility.encodeText(value, charset, null));
			}
		}
		if (message.getFrom() == null && ConfigProperty.smtpFromEmail != null && !ConfigProperty.smtpFromEmail.isEmpty()) {
			message.setFrom(new InternetAddress(ConfigProperty.smtpFromEmail));
		}
		if (bccSystem && ConfigProperty.bcc_email != null && !ConfigProperty.bcc_email.trim().isEmpty()) {
			message.addRecipients(Message.RecipientType.BCC, parseAddresses(ConfigProperty.bcc_email, charset));
		}
		if (message.getAllRecipients() == null || message.getAllRecipients().length == 0) {
			throw new MessagingException("mail has no recipient");
		}
		message.setText(body, charset, subtype);
		message.setSentDate(new java.util.Date());
		return message;
	}

	private static List<String> unfold(String headerPart) {
		List<String> headers = new ArrayList<String>();
		for (String line : headerPart.split("\n")) {
			if (line.trim().isEmpty()) {
				continue;
			}
			if ((line.startsWith(" ") || line.startsWith("\t")) && !headers.isEmpty()) {
				int last = headers.size() - 1;
				headers.set(last, headers.get(last) + " " + line.trim());
			} else {
				headers.add(line);
			}
		}
		return headers;
	}

	/**
	 * Comma or semicolon separated addresses; display names may hold non-ASCII text.
	 */
	private static Address[] parseAddresses(String value, String charset) throws Exception {
		InternetAddress[] parsed = InternetAddress.parse(value.replace(';', ','), false);
		if (parsed.length == 0) {
			throw new AddressException("no address in: " + value);
		}
		for (InternetAddress address : parsed) {
			if (address.getPersonal() != null) {
				address.setPersonal(address.getPersonal(), charset);
			}
		}
		return parsed;
	}
}
