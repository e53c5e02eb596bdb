package com.lanvadex.airspeed.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.http.auth.AuthenticationException;

/**
 * Wraps an API request so that its body can be read twice: once as xmlPayload, to check the
 * HMAC signature sent in the Authorization header, and again by the handler through
 * getInputStream() or getReader().
 */
public class AuthenticationRequestWrapper extends HttpServletRequestWrapper {

	/**
	 * The request body as text, in the request's character encoding (UTF-8 when none is given).
	 */
	public final String xmlPayload;

	private final byte[] body;

	public AuthenticationRequestWrapper(HttpServletRequest request) throws AuthenticationException {
		super(request);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = request.getInputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			body = out.toByteArray();
			xmlPayload = new String(body, getCharset());
		} catch (IOException | RuntimeException e) {
			throw new AuthenticationException("Unable to read the request body", e);
		}
	}

	private Charset getCharset() {
		String encoding = getCharacterEncoding();
		try {
			return encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);
		} catch (RuntimeException e) {
			return StandardCharsets.UTF_8;
		}
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		final ByteArrayInputStream in = new ByteArrayInputStream(body);
		return new ServletInputStream() {
			@Override
			public int read() throws IOException {
				return in.read();
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return in.read(b, off, len);
			}

			@Override
			public boolean isFinished() {
				return in.available() == 0;
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setReadListener(ReadListener listener) {
				throw new UnsupportedOperationException("the body is already read");
			}
		};
	}

	@Override
	public BufferedReader getReader() throws IOException {
		return new BufferedReader(new InputStreamReader(getInputStream(), getCharset()));
	}
}
