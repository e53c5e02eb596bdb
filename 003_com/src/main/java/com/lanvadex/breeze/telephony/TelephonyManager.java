package com.lanvadex.breeze.telephony;

import com.adobe.connect.dal.MeetingDAL;
import com.adobe.connect.dal.ServiceHostDAL;
import com.lanvadex.airspeed.ActionDispatcher;
import com.lanvadex.airspeed.ActionHandler;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Filter;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.db.ModuleDBUpdator;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.AclTeleProvider;
import com.lanvadex.breeze.model.Field;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.ServiceHost;
import com.lanvadex.breeze.model.TeleProfileConfNumber;
import com.lanvadex.breeze.model.TeleProvider;
import com.lanvadex.breeze.model.TeleUserProfile;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;

/**
 * The telephony module of the server: telephony providers (PPS_TELE_PROVIDERS, each driven by an
 * adaptor of the separate telephony service), the providers an account enables
 * (PPS_ACL_TELE_PROVIDERS), the fields an adaptor asks for (PPS_TELE_PROVIDER_FIELDS, defined as
 * custom fields in PPS_FIELDS) and users' audio profiles with a provider (PPS_TELE_USER_PROFILES,
 * their field values in PPS_ACL_FIELDS under the profile id, their conference numbers in
 * PPS_TELE_PROFILE_CONF_NUMBERS).
 */
public class TelephonyManager extends ActionDispatcher implements ModuleDBUpdator
{
	private static final Logger logger = LogManager.getLogger(TelephonyManager.class);

	/**
	 * This is created while the class loads, before the static block below runs.
	 */
	private static final TelephonyManager m_defaultInstance = new TelephonyManager();

	private static final String MODULE_ID = "TELEPHONY";
	private static final String STATUS_ENABLED = TeleUserProfile.STATUS_ENABLED;
	private static final String OBJECT_TYPE = "object-type";
	private static final String[] TELEPHONY_OBJECT_TYPES = { Field.OBJECT_TYPE_PRINCIPAL, Field.OBJECT_TYPE_READ_ONLY,
			Field.OBJECT_TYPE_HIDDEN };
	private static final String ADD_PENDING_AUDIO_DOWNLOAD = "/AddPendingAudioDownload";
	/**
	 * This is 30 seconds, used separately as the connect timeout and as the read timeout.
	 */
	private static final int TELEPHONY_SERVICE_TIMEOUT = 30 * 1000;

	static
	{
		// The handlers are constructed only for what their constructors do. The instances are not
		// kept here.
		new TelephonyCustomFields();
		new TelephonyProfileUpdate();
		new TelephonyProfileList();
		new TelephonyProfileInfo();
		new GetTelephonyService();
	}

	/**
	 * The telephony module, which keeps tables of its own in the server's database.
	 */
	public static TelephonyManager getDefaultInstance()
	{
		return m_defaultInstance;
	}

	/**
	 * The fields the adaptor asks users for, by object type (principal, read-only, hidden, or the
	 * types named in object-type, comma separated):
	 * telephony-fields/telephony-adaptor[@adaptor-id]/object-type[@name]/field[@field-id].
	 */
	private static class TelephonyCustomFields extends ActionHandler
	{
		public String getName()
		{
			return "telephony-custom-fields";
		}

		public int getUpdate()
		{
			return 1;
		}

		public long getAccess()
		{
			return 1L;
		}

		public String getModuleId()
		{
			return MODULE_ID;
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			String adaptorId = req.getString(FieldName.AF_TELEPHONY_ADAPTOR);
			List<String> objectTypes = new ArrayList<String>();
			// Given object-type "principal, hidden", the result is ["principal", "hidden"] after
			// trimming. Without it, the three default types are used.
			for (String objectType : req.contains(OBJECT_TYPE) ? req.getString(OBJECT_TYPE).split(",") : TELEPHONY_OBJECT_TYPES)
			{
				objectTypes.add(objectType.trim());
			}

			Statement ps = ctx.prepareStatement("SELECT provider_id FROM pps_tele_providers WHERE adaptor_id = ? AND disabled IS NULL");
			ps.setString(1, adaptorId);
			// The adaptor must drive at least one provider that is not disabled. Otherwise the
			// request fails on the adaptor parameter.
			if (ps.getRows().rowCount() == 0)
			{
				throw new StatusException.Invalid.NoSuchItem(FieldName.AF_TELEPHONY_ADAPTOR, 0);
			}

			// DISTINCT matters because several providers may share the adaptor and list the same
			// field. The display_seq order is kept within each object type.
			ps = ctx.prepareStatement(
					"SELECT DISTINCT f.field_id, f.name, f.object_type, f.is_required, f.display_seq " +
					" FROM pps_tele_provider_fields tpf, pps_tele_providers tp, pps_fields f " +
					" WHERE tpf.provider_id = tp.provider_id AND f.field_id = tpf.field_id " +
					" AND tp.adaptor_id = ? AND tp.disabled IS NULL AND f.disabled IS NULL " +
					" ORDER BY f.display_seq");
			ps.setString(1, adaptorId);
			List<Row> fields = ps.getRows().toList();

			Element adaptor = new Element("telephony-adaptor");
			adaptor.setAttribute("adaptor-id", adaptorId);
			// Every requested type gets an element even when no field matches. Fields of types not
			// requested are left out.
			for (String objectType : objectTypes)
			{
				Element type = new Element(OBJECT_TYPE);
				type.setAttribute("name", objectType);
				for (Row field : fields)
				{
					if (objectType.equals(field.getString(Field.OBJECT_TYPE)))
					{
						Element fieldElement = new Element("field");
						fieldElement.setAttribute(AclField.FIELD_ID, field.getString(Field.ID));
						fieldElement.setAttribute(Field.NAME, field.getString(Field.NAME));
						// is-required is written as "true" or "false".
						fieldElement.setAttribute(Field.IS_REQUIRED, String.valueOf(field.getBoolean(Field.IS_REQUIRED)));
						type.addContent(fieldElement);
					}
				}
				adaptor.addContent(type);
			}
			Element telephonyFields = new Element("telephony-fields");
			telephonyFields.addContent(adaptor);
			resp.add(telephonyFields);
		}
	}

	/**
	 * Creates a user's profile with a provider (principal-id, by default the caller; provider-id;
	 * profile-name, by default the provider's name) or changes one (profile-id), and sets the
	 * values of the provider's fields given as field-id and value pairs.
	 */
	private static class TelephonyProfileUpdate extends ActionHandler
	{
		public String getName()
		{
			return "telephony-profile-update";
		}

		public int getUpdate()
		{
			return 0;
		}

		public long getAccess()
		{
			return 1L;
		}

		public String getModuleId()
		{
			return MODULE_ID;
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			Id profileId;
			Id providerId;
			TeleUserProfile profile;
			if (req.contains(TeleUserProfile.PROFILE_ID))
			{
				profileId = req.getId(TeleUserProfile.PROFILE_ID);
				// The permission is checked against the stored owner, not against any principal-id
				// in the request. The provider also comes from the stored row, so a profile's
				// provider cannot be changed here.
				Row current = ctx.fetch(new TeleUserProfile(profileId));
				checkProfilePermission(ctx, current.getId(TeleUserProfile.PRINCIPAL_ID), Context.Perm.MODIFY);
				providerId = current.getId(TeleUserProfile.PROVIDER_ID);
				// This object carries only the id and the columns the request gives.
				profile = new TeleUserProfile(profileId);
				if (req.contains(TeleUserProfile.PROFILE_NAME))
					profile.set(TeleUserProfile.PROFILE_NAME, req.getString(TeleUserProfile.PROFILE_NAME));
				if (req.contains(TeleUserProfile.PROFILE_STATUS))
					profile.set(TeleUserProfile.PROFILE_STATUS, req.getString(TeleUserProfile.PROFILE_STATUS));
			}
			else
			{
				Id principalId = req.contains(TeleUserProfile.PRINCIPAL_ID) ? req.getId(TeleUserProfile.PRINCIPAL_ID) : ctx.getUser();
				// The permission is checked before an id is taken or anything is written.
				checkProfilePermission(ctx, principalId, Context.Perm.MODIFY);
				providerId = req.getId(TeleUserProfile.PROVIDER_ID);
				// The new id is taken here because the field values below are stored under it.
				profileId = ctx.getNextId();
				profile = new TeleUserProfile(profileId);
				profile.set(TeleUserProfile.PRINCIPAL_ID, principalId);
				profile.set(TeleUserProfile.PROVIDER_ID, providerId);
				profile.set(TeleUserProfile.PROFILE_STATUS, req.contains(TeleUserProfile.PROFILE_STATUS)
						? req.getString(TeleUserProfile.PROFILE_STATUS) : STATUS_ENABLED);
			}

			// A missing provider and a disabled one both fail on provider-id. This also holds for
			// an existing profile whose provider was disabled later.
			Row provider;
			try
			{
				provider = ctx.fetch(new TeleProvider(providerId));
			}
			catch (StatusException.NoData e)
			{
				throw new StatusException.Invalid.NoSuchItem(TeleUserProfile.PROVIDER_ID, 0);
			}
			if (!provider.isNull(TeleProvider.DISABLED))
			{
				throw new StatusException.Invalid.NoSuchItem(TeleUserProfile.PROVIDER_ID, 0);
			}

			if (req.contains(TeleUserProfile.PROFILE_ID))
			{
				// When the request only sets field values, the profile row is not written.
				if (req.contains(TeleUserProfile.PROFILE_NAME) || req.contains(TeleUserProfile.PROFILE_STATUS))
					ctx.update(profile);
			}
			else
			{
				// The name defaults to the provider's name only when the profile is created.
				profile.set(TeleUserProfile.PROFILE_NAME, req.contains(TeleUserProfile.PROFILE_NAME)
						? req.getString(TeleUserProfile.PROFILE_NAME) : provider.getString(TeleProvider.NAME));
				ctx.insert(profile);
			}

			Set<Long> providerFields = new HashSet<Long>();
			Statement ps = ctx.prepareStatement("SELECT field_id FROM pps_tele_provider_fields WHERE provider_id = ?");
			ps.setId(1, providerId);
			for (Row field : ps.getRows().toList())
			{
				providerFields.add(field.getLong(AclField.FIELD_ID));
			}
			// Value rows without a field-id are skipped. Each field-id must belong to this
			// profile's provider.
			for (Row value : req.getRows().toList())
			{
				if (value.isNull(AclField.FIELD_ID))
					continue;
				String fieldId = value.getString(AclField.FIELD_ID).trim();
				// isNumeric rejects "", "-5" and "1.0"; "12" passes if 12 is one of the provider's
				// fields.
				if (!StringUtils.isNumeric(fieldId) || !providerFields.contains(Long.valueOf(fieldId)))
				{
					throw new StatusException.Invalid.TelephonyField(fieldId, 0, provider.getString(TeleProvider.ADAPTOR_ID));
				}
				AclField field = new AclField(profileId, fieldId);
				// A missing value is stored as null.
				field.set(AclField.VALUE, value.isNull(AclField.VALUE) ? null : value.getString(AclField.VALUE));
				ctx.update(field);
			}

			// The row is fetched again so the response shows what was stored.
			resp.add("telephony-profile", ctx.fetch(new TeleUserProfile(profileId)));
		}
	}

	/**
	 * The profiles of a user (principal-id, by default the caller), with their providers.
	 */
	private static class TelephonyProfileList extends ActionHandler
	{
		public String getName()
		{
			return "telephony-profile-list";
		}

		public int getUpdate()
		{
			return 1;
		}

		public long getAccess()
		{
			return 1L;
		}

		public String getModuleId()
		{
			return MODULE_ID;
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			Id principalId = req.contains(TeleUserProfile.PRINCIPAL_ID) ? req.getId(TeleUserProfile.PRINCIPAL_ID) : ctx.getUser();
			checkProfilePermission(ctx, principalId, Context.Perm.VIEW);
			// Wrapping the join as t gives the request's filter one flat row set, where
			// provider_name is an ordinary column.
			Statement ps = ctx.prepareStatement(
					"SELECT * FROM (SELECT p.profile_id, p.principal_id, p.provider_id, p.profile_name, p.profile_status, " +
					"  tp.name AS provider_name, tp.adaptor_id, tp.provider_type " +
					" FROM pps_tele_user_profiles p, pps_tele_providers tp " +
					" WHERE p.provider_id = tp.provider_id AND p.principal_id = ? " +
					" AND p.disabled IS NULL AND tp.disabled IS NULL) t WHERE 1 = 1", new Filter(req));
			ps.setId(1, principalId);
			resp.add("telephony-profiles", "profile", ps.getRows());
		}
	}

	/**
	 * A profile (profile-id) with its field values and conference numbers, and with its provider
	 * when list-provider-details is set.
	 */
	private static class TelephonyProfileInfo extends ActionHandler
	{
		public String getName()
		{
			return "telephony-profile-info";
		}

		public int getUpdate()
		{
			return 1;
		}

		public long getAccess()
		{
			return 1L;
		}

		public String getModuleId()
		{
			return MODULE_ID;
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			Id profileId = req.getId(TeleUserProfile.PROFILE_ID);
			Row profile = ctx.fetch(new TeleUserProfile(profileId));
			// View permission is checked against the profile's owner, and the details are given
			// for the caller's account.
			checkProfilePermission(ctx, profile.getId(TeleUserProfile.PRINCIPAL_ID), Context.Perm.VIEW);
			addProfileDetails(ctx, profileId, ctx.getAccount(), req, resp);
		}
	}

	/**
	 * A telephony service for a meeting room, which asks with the caller's ticket (RTMPHandler
	 * adds its app-instance): the least loaded active telephony service host.
	 */
	private static class GetTelephonyService extends ActionHandler
	{
		public String getName()
		{
			return "get-telephony-service";
		}

		public int getUpdate()
		{
			return 1;
		}

		public long getAccess()
		{
			return 5L;
		}

		public String getModuleId()
		{
			return MODULE_ID;
		}

		public void execute(Context ctx, ActionRequest req, ActionResponse resp) throws Exception
		{
			logger.info("Telephony service requested by meeting instance " + req.getString("app-instance"));
			resp.add("telephony", ServiceHostDAL.assignHost(ctx, ServiceHostDAL.getActiveTelephonyServiceHostsFromDB(ctx, null, null),
					ConfigProperty.useInternalNamesForTelephony));
		}
	}

	/**
	 * Adds the profile, its field values and conference numbers to resp, and with
	 * list-provider-details its provider (with the recording source the account set, if the
	 * account enables the provider). Adds nothing for a profile that no longer exists.
	 */
	public static void addProfileDetails(Context ctx, Id profileId, Id accountId, ActionRequest req, ActionResponse resp) throws Exception
	{
		Row profile;
		try
		{
			// A missing profile is logged and adds nothing, rather than failing the caller.
			profile = ctx.fetch(new TeleUserProfile(profileId));
		}
		catch (StatusException.NoData e)
		{
			logger.info("Telephony profile " + profileId.getDatabaseId() + " not found");
			return;
		}
		resp.add("telephony-profile", profile);

		Id providerId = profile.getId(TeleUserProfile.PROVIDER_ID);
		// The outer join keeps every field of the provider, with a null value where the profile
		// has none. The acl_id condition sits in ON rather than WHERE so those rows survive.
		Statement ps = ctx.prepareStatement(
				"SELECT tpf.field_id, tpf.name, f.value " +
				" FROM pps_tele_provider_fields tpf LEFT OUTER JOIN pps_acl_fields f " +
				"  ON f.field_id = tpf.field_id AND f.acl_id = ? " +
				" WHERE tpf.provider_id = ?");
		ps.setId(1, profileId);
		ps.setId(2, providerId);
		resp.add("telephony-profile-fields", "field", ps.getRows());
		resp.add("telephony-profile-numbers", "number", ctx.fetchRows(new TeleProfileConfNumber(profileId)));

		// list-provider-details is read only when present.
		if (req.contains("list-provider-details") && req.getBoolean("list-provider-details"))
		{
			Row provider = ctx.fetch(new TeleProvider(providerId));
			try
			{
				Row accountProvider = MeetingDAL.getProviderInfo(ctx, String.valueOf(profileId.getDatabaseId()), accountId);
				provider.set(AclTeleProvider.RECORDING_SOURCE, accountProvider.getString(AclTeleProvider.RECORDING_SOURCE));
			}
			catch (StatusException.NoData e)
			{
				// the account does not enable the provider
			}
			// The provider is added in both cases. The recording source is replaced only when the
			// account row is found.
			resp.add("telephony-provider", provider);
		}
	}

	/**
	 * The providers the account enables, with the recording source it chose for each.
	 */
	public static Rows listAllProviderRecordingSource(Context ctx, Filter filter, Id accountId) throws Exception
	{
		Statement ps = ctx.prepareStatement(
				"SELECT * FROM (SELECT tp.provider_id, tp.name, tp.adaptor_id, tp.provider_type, tp.default_recording_source, " +
				"  atp.recording_source, atp.provider_status " +
				" FROM pps_tele_providers tp, pps_acl_tele_providers atp " +
				" WHERE atp.provider_id = tp.provider_id AND atp.acl_id = ? AND tp.disabled IS NULL) t WHERE 1 = 1", filter);
		ps.setId(1, accountId);
		return ps.getRows();
	}

	/**
	 * Sets the recording source of a provider the account enables.
	 */
	public static void updateProviderRecordingSource(Context ctx, Id accountId, Id providerId, String recordingSource) throws Exception
	{
		// The row is keyed by the account and the provider. It is fetched first so an unknown pair
		// fails on provider-id.
		AclTeleProvider provider = new AclTeleProvider(accountId);
		provider.set(AclTeleProvider.PROVIDER_ID, providerId);
		try
		{
			ctx.fetch(provider);
		}
		catch (StatusException.NoData e)
		{
			throw new StatusException.Invalid.NoSuchItem(AclTeleProvider.PROVIDER_ID, 0);
		}
		provider.set(AclTeleProvider.RECORDING_SOURCE, recordingSource);
		ctx.update(provider);
	}

	/**
	 * Asks the telephony service to download the audio files of an archive from the adaptor's
	 * bridge (the service hands them to the adaptor's addPendingAudioDownload). The service on
	 * telephonyHost is asked, or else the least loaded active one; it listens on
	 * TELEPHONY_SERVICE_HTTP_PORT.
	 */
	public static void addPendingAudioDownload(String telephonyHost, Context ctx, Id scoId, String[] downloadURLs, String[] headers,
			String adaptorId) throws Exception
	{
		String host = telephonyHost;
		if (StringUtils.isBlank(host))
		{
			// A blank host (null, empty or whitespace) falls back to the first active host from
			// the database. With none active, get(0) throws IndexOutOfBoundsException.
			Row serviceHost = ServiceHostDAL.getActiveTelephonyServiceHostsFromDB(ctx, null, null).toList().get(0);
			// The internal name is used when so configured or when the host has no external name.
			host = ConfigProperty.useInternalNamesForTelephony || serviceHost.isNull(ServiceHost.EXTERNAL_NAME)
					? serviceHost.getString(ServiceHost.NAME) : serviceHost.getString(ServiceHost.EXTERNAL_NAME);
		}

		// The body is form encoded, with one download-url and one download-header parameter per
		// array entry. Both arrays must be non-null, and an empty array sends none.
		StringBuilder body = new StringBuilder();
		appendParam(body, "adaptor-id", adaptorId);
		appendParam(body, "sco-id", String.valueOf(scoId.getDatabaseId()));
		appendParam(body, "shared-secret", ConfigProperty.telephonyServiceSharedSecret);
		for (String downloadURL : downloadURLs)
		{
			appendParam(body, "download-url", downloadURL);
		}
		for (String header : headers)
		{
			appendParam(body, "download-header", header);
		}

		// The request goes over plain http to the configured telephony service port.
		URL url = new URL("http://" + host + ":" + ConfigProperty.telephonyServicePort + ADD_PENDING_AUDIO_DOWNLOAD);
		// Only the URLs, the sco and the target are logged; the body also carries the shared
		// secret.
		logger.info("Adding pending audio download of " + Arrays.toString(downloadURLs) + " for sco " + scoId.getDatabaseId() + " on " + url);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(TELEPHONY_SERVICE_TIMEOUT);
		connection.setReadTimeout(TELEPHONY_SERVICE_TIMEOUT);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		connection.setDoOutput(true);
		// Closing the writer finishes the request body before the response code is read.
		try (Writer writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8"))
		{
			writer.write(body.toString());
		}
		int status = connection.getResponseCode();
		connection.disconnect();
		// Any status other than 200, including other 2xx codes, counts as refused.
		if (status != HttpURLConnection.HTTP_OK)
		{
			throw new Exception("Telephony service " + host + " did not take the audio download for sco " + scoId.getDatabaseId()
					+ ": HTTP " + status);
		}
	}

	private static void appendParam(StringBuilder body, String name, String value) throws Exception
	{
		if (body.length() > 0)
			body.append('&');
		// A null value is sent as empty. Form encoding turns "a b&c" into "a+b%26c".
		body.append(name).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
	}

	/**
	 * Users may read and change their own profiles; others' need the permission on the user.
	 */
	private static void checkProfilePermission(Context ctx, Id principalId, long permission) throws Exception
	{
		Id user = ctx.getUser();
		// Users are compared by database id. A call without a user always goes through the
		// permission check.
		if (user == null || user.getDatabaseId() != principalId.getDatabaseId())
		{
			ctx.checkPermissions(permission, principalId);
		}
	}
}
