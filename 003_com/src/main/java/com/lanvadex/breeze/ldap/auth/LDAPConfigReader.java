package com.lanvadex.breeze.ldap.auth;

import com.adobe.connect.dal.CoreDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.breeze.model.Config;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The LDAP (directory service) authentication settings, read from the "main" config section:
 * "authentication-enabled" and the "directory-service-*" settings the console saves.
 */
public class LDAPConfigReader
{
	private static final String SETTINGS_SECTION = "main";
	private static final String AUTHENTICATION_ENABLED = "authentication-enabled";
	private static final String DIRECTORY_SERVICE_PREFIX = "directory-service-";
	private static final String DIRECTORY_SERVICE_URL = "directory-service-url";
	private static final String USER_LOGIN_MAPPING = "directory-service-mapping-user-login";

	private final Map<String, String> m_settings;

	private LDAPConfigReader(Map<String, String> settings)
	{
		m_settings = settings;
	}

	/**
	 * Reads the settings. When authentication is enabled they must name the directory (one or
	 * more space separated ldap:// or ldaps:// URLs) and the attribute users log in with;
	 * otherwise this throws, so that authentication is not switched on against an unusable
	 * directory.
	 */
	public static LDAPConfigReader getConfigSettings(Context ctx) throws Exception
	{
		Map<String, String> settings = new HashMap<String, String>();
		try
		{
			for (Iterator<Row> i = CoreDAL.listConfigsBySection(ctx, SETTINGS_SECTION).iterator(); i.hasNext();)
			{
				Row config = i.next();
				String name = config.getString(Config.NAME);
				// Only authentication-enabled and the directory-service-* names are kept; other
				// settings of the section are ignored.
				if (AUTHENTICATION_ENABLED.equals(name) || name.startsWith(DIRECTORY_SERVICE_PREFIX))
				{
					settings.put(name, config.getString(Config.VALUE));
				}
			}
		}
		catch (StatusException.NoData e)
		{
			// no settings saved: authentication is off
		}

		LDAPConfigReader reader = new LDAPConfigReader(settings);
		// The directory settings are checked only when authentication is enabled, so incomplete
		// ones can be saved while it is off.
		if (reader.isLDAPAuthEnabled())
		{
			String url = settings.get(DIRECTORY_SERVICE_URL);
			if (StringUtils.isBlank(url))
			{
				throw new StatusException.Invalid.Missing(DIRECTORY_SERVICE_URL, 0);
			}
			for (String oneUrl : url.trim().split("\\s+"))
			{
				String scheme;
				try
				{
					// A string that is not a valid URI is given no scheme and is rejected like one
					// with the wrong scheme.
					scheme = new URI(oneUrl).getScheme();
				}
				catch (Exception e)
				{
					scheme = null;
				}
				if (!"ldap".equalsIgnoreCase(scheme) && !"ldaps".equalsIgnoreCase(scheme))
				{
					throw new StatusException.Invalid.Format(DIRECTORY_SERVICE_URL, 0);
				}
			}
			if (StringUtils.isBlank(settings.get(USER_LOGIN_MAPPING)))
			{
				throw new StatusException.Invalid.Missing(USER_LOGIN_MAPPING, 0);
			}
		}
		return reader;
	}

	public boolean isLDAPAuthEnabled()
	{
		String value = m_settings.get(AUTHENTICATION_ENABLED);
		// Only "true" in any case, whitespace ignored, enables authentication; "1", "yes" or a
		// missing setting leave it off.
		return value != null && "true".equalsIgnoreCase(value.trim());
	}
}
