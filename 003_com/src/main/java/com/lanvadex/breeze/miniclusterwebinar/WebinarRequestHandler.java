/*
 * Keeps a webinar's reservation on an external config service in step with a per-SCO ACL field
 * that stores the reserved load. registerOrUpdate reads that field: a result of -1 leads to a POST
 * register, and any other value to a PATCH update; after the call it stores the new load.
 * checkAndDeleteAllocation sends a DELETE and then removes the field. Register and update sign the
 * timestamp header plus the JSON body with HMAC-SHA256 under a shared secret, while delete signs
 * its URL. An unexpected status becomes WebinarOperationFailed, and each request method logs any
 * exception before rethrowing it.
 */
package com.lanvadex.breeze.miniclusterwebinar;

import com.adobe.connect.webrtc.CASEventManager;
import com.google.common.hash.Hashing;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Sco;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WebinarRequestHandler
{
	private static final Logger logger = LogManager.getLogger(WebinarRequestHandler.class);

	private static final String COMMON_ENDPOINT = "/api/config/webinar";

	/**
	 * Built lazily by getGson and shared by every later call.
	 */
	private static Gson gson;

	public static void registerOrUpdate(Context ctx, Row sco, long load) throws Exception
	{
		long accountId = sco.getLong(Sco.ACCOUNT_ID);
		Id scoId = sco.getId(Sco.ID);
		// With no source id, a lambda Id stands in whose getDatabaseId returns -1, so -1 is sent
		// as the sourceId.
		Id sourceId = !sco.isNull(Sco.SOURCE_ID) ? sco.getId(Sco.SOURCE_ID) : () -> -1L;

		long reservedCapacity = getReservedMiniClusterCapacity(ctx, scoId);

		// -1 means the field could not be read, so a stored value of -1 would also be treated as
		// not yet registered.
		if (reservedCapacity == -1)
		{
			registerWebinar(
					new RegisterWebinarBody(accountId, scoId.getDatabaseId(), sourceId.getDatabaseId(),
										ConfigProperty.builderZone, sco.getDate(Sco.DATE_BEGIN), sco.getDate(Sco.DATE_END),
										load, load));
		}
		else
		{
			logger.info("updating registered capacity " + load);
			List<UpdateWebinarBody> patchOperations = new ArrayList<>();

			// Instant.toString gives UTC ISO-8601 and keeps any nonzero fraction of a second,
			// unlike the whole-second Gson format used when registering.
			patchOperations.add(
				new UpdateWebinarBody("REPLACE", "/startTime",
					sco.getDate(Sco.DATE_BEGIN).toInstant().toString(), "string"));

			patchOperations.add(
				new UpdateWebinarBody("REPLACE", "/endTime",
					sco.getDate(Sco.DATE_END).toInstant().toString(), "string"));

			patchOperations.add(
				new UpdateWebinarBody("REPLACE", "/plannedCapacity",
							String.valueOf(load), "string"));

			patchOperations.add(
				new UpdateWebinarBody("REPLACE", "/registeredCapacity",
							String.valueOf(load), "string"));

			// Every value, numeric ones included, is sent as a string with type "string".
			patchOperations.add(
					new UpdateWebinarBody("REPLACE", "/sourceId",
							String.valueOf(sourceId.getDatabaseId()), "string"));

			updateWebinar(accountId, scoId.getDatabaseId(), ConfigProperty.builderZone, patchOperations);
		}

		// Runs only if the remote call returned without throwing, so after a failure the stored
		// value still reflects the last successful call.
		setReservedMiniClusterCapacity(ctx, scoId, load);
	}

	public static void checkAndDeleteAllocation(Context ctx, Row sco) throws Exception
	{
		long accountId = sco.getLong(Sco.ACCOUNT_ID);
		Id scoId = sco.getId(Sco.ID);
		long reservedCapacity = getReservedMiniClusterCapacity(ctx, scoId);

		// The remote delete runs first, so if it throws the field stays and a later call can try
		// again.
		if (reservedCapacity > -1)
		{
			deleteWebinar(accountId, scoId.getDatabaseId(), ConfigProperty.builderZone);
			ctx.delete(new AclField(scoId, FieldName.AF_MINI_CLUSTER_RESERVED));
		}
	}


	public static void setReservedMiniClusterCapacity(Context ctx, Id scoId, long load) throws Exception
	{
		logger.info("setting mini cluster capacity " + scoId.getDatabaseId() +  " load " + load);
		AclField field = new AclField(scoId, FieldName.AF_MINI_CLUSTER_RESERVED);
		field.set(AclField.VALUE, load);
		ctx.update(field);
	}

	/**
	 * Any exception from the fetch, not only a missing field, is logged and mapped to -1, the
	 * value callers read as "not reserved".
	 */
	public static long getReservedMiniClusterCapacity(Context ctx, Id scoId) throws Exception
	{
		long res = -1;
		try
		{
			Row miniCLusterField = ctx.fetch(new AclField(scoId, FieldName.AF_MINI_CLUSTER_RESERVED));
			res = miniCLusterField.getLong(AclField.VALUE);
		}
		catch (Exception e)
		{
			logger.info("mini cluster is not reserved for " + scoId.getDatabaseId());
		}

		return res;
	}

	public static void registerWebinar(RegisterWebinarBody requestBody) throws Exception
	{
		try
		{
			StringBuilder endpointUrlBuilder = new StringBuilder(ConfigProperty.veryLargeSeminarConfigURL)
									.append(COMMON_ENDPOINT);
			HttpPost httpPost = new HttpPost(endpointUrlBuilder.toString());

			// The body is serialized once, and the same string is both sent and signed, so the
			// signature matches the bytes on the wire.
			String jsonString = getGson().toJson(requestBody);
			httpPost.setEntity(new StringEntity(jsonString, "UTF-8"));

			String iso8601BasicTimestamp = CASEventManager.getCustomISO8601Date();
			String dateHeaderName = "x-request-time";
			httpPost.setHeader("Content-type", "application/json");
			httpPost.setHeader(dateHeaderName, iso8601BasicTimestamp);

			// Signed text is the header name, a colon, the timestamp, a newline and the exact JSON
			// body.
			String canonicalString = dateHeaderName + ":" + iso8601BasicTimestamp + "\n" + jsonString;
			String hash = Base64.getEncoder().encodeToString(Hashing.hmacSha256(
										ConfigProperty.webRTCCASSharedSecret.getBytes("UTF-8"))
										.hashString(canonicalString, Charset.forName("UTF-8")).asBytes());
			httpPost.setHeader("Authorization", "HMAC-SHA256 Signature=" + hash);

			logger.info("Making register request to " + endpointUrlBuilder.toString() + " with body " + jsonString);
			// A new default client is created for each request; try-with-resources closes the
			// response.
			try (CloseableHttpResponse response = HttpClients.createDefault().execute(httpPost))
			{
				int statusCode = response.getStatusLine().getStatusCode();
				logger.info("Response code: " + statusCode);
				// Only 201 counts as success for a register.
				if (statusCode != 201)
				{
					String failureReason = response.getStatusLine().getReasonPhrase();
					logger.info("Failure reason: " + failureReason);
					// Thrown inside the outer try, so it is logged by the catch below and then
					// rethrown unchanged.
					throw new StatusException.Invalid.WebinarOperationFailed(Sco.NAME, 0, "Register", failureReason);
				}
			}
		}
		catch (Exception e)
		{
			logger.error("Exception in registerWebinar", e);
			throw e;
		}
	}

	public static void updateWebinar(long accountId, long scoId, long zoneId, List<UpdateWebinarBody> patchOperations)
																																						throws Exception
	{
		try
		{
			// Path is the common endpoint followed by zone, account and SCO ids, e.g. zone 3,
			// account 7, SCO 42 gives /api/config/webinar/3/7/42.
			StringBuilder endpointUrlBuilder = new StringBuilder(ConfigProperty.veryLargeSeminarConfigURL)
												.append(COMMON_ENDPOINT).append("/").append(zoneId).append("/")
												.append(accountId).append("/").append(scoId);
			HttpPatch httpPatch = new HttpPatch(endpointUrlBuilder.toString());

			// The operation list is serialized as a JSON array, one object per operation.
			String jsonString = getGson().toJson(patchOperations);
			httpPatch.setEntity(new StringEntity(jsonString, "UTF-8"));

			String iso8601BasicTimestamp = CASEventManager.getCustomISO8601Date();
			String dateHeaderName = "x-request-time";
			httpPatch.setHeader("Content-type", "application/json");
			httpPatch.setHeader(dateHeaderName, iso8601BasicTimestamp);

			String canonicalString = dateHeaderName + ":" + iso8601BasicTimestamp + "\n" + jsonString;
			String hash = Base64.getEncoder().encodeToString(Hashing.hmacSha256(ConfigProperty.webRTCCASSharedSecret.
							getBytes("UTF-8")).hashString(canonicalString, Charset.forName("UTF-8")).asBytes());
			httpPatch.setHeader("Authorization", "HMAC-SHA256 Signature=" + hash);

			logger.info("Making update request to " + endpointUrlBuilder.toString() + " with body " + jsonString);
			try (CloseableHttpResponse response = HttpClients.createDefault().execute(httpPatch))
			{

				int statusCode = response.getStatusLine().getStatusCode();
				logger.info("Response code: " + statusCode);
				// Only 200 counts as success for an update.
				if (statusCode != 200)
				{
					String failureReason = response.getStatusLine().getReasonPhrase();
					logger.info("Failure reason: " + failureReason);
					throw new StatusException.Invalid.WebinarOperationFailed(Sco.NAME, 0, "Update", failureReason);
				}
			}
		}
		catch (Exception e)
		{
			logger.error("Exception in updateWebinar", e);
			throw e;
		}
	}

	public static void deleteWebinar(long accountId, long scoId, long zoneId) throws Exception
	{
		try
		{

			// The epoch-second timestamp is added to the URL before signing, so it is covered by
			// the signature.
			StringBuilder endpointUrlBuilder = new StringBuilder(ConfigProperty.veryLargeSeminarConfigURL)
												.append(COMMON_ENDPOINT).append("/").append(zoneId).append("/")
												.append(accountId).append("/").append(scoId)
												.append("?ts=").append(Instant.now().getEpochSecond());

			// the signature covers the full URL including the timestamp
			String canonicalString = endpointUrlBuilder.toString();
			// There is no body here, so the HMAC is computed over the URL string itself.
			String hash = Base64.getEncoder().encodeToString(Hashing.hmacSha256(ConfigProperty.webRTCCASSharedSecret.
							getBytes("UTF-8")).hashString(canonicalString, Charset.forName("UTF-8")).asBytes());
			// Base64 output can contain '+', '/' and '=', which URLEncoder escapes; the sign
			// parameter is appended after hashing, so it is not part of the signed text.
			endpointUrlBuilder.append("&sign=").append(URLEncoder.encode(hash, "utf-8"));

			HttpDelete deleteRequest = new HttpDelete(endpointUrlBuilder.toString());

			logger.info("Making delete request to " + endpointUrlBuilder.toString());
			try (CloseableHttpResponse response = HttpClients.createDefault().execute(deleteRequest))
			{
				int statusCode = response.getStatusLine().getStatusCode();
				logger.info("Response code: " + statusCode);
				// 404 is accepted, so a webinar already gone on the remote side still lets
				// checkAndDeleteAllocation remove the local field.
				if (statusCode != 200 && statusCode != 404)
				{
					String failureReason = response.getStatusLine().getReasonPhrase();
					logger.info("Failure reason: " + failureReason);
					throw new StatusException.Invalid.WebinarOperationFailed(Sco.NAME, 0, "Delete", failureReason);
				}
			}

		}
		catch (Exception e)
		{
			logger.error("Exception in deleteWebinar", e);
			throw e;
		}
	}

	/**
	 * Dates are written in UTC with a literal Z and no milliseconds; e.g. an instant 90.5 seconds
	 * after midnight UTC gets the time part 00:01:30Z.
	 */
	private static Gson getGson()
	{
		if (gson == null)
		{
			gson = new GsonBuilder()
					.registerTypeHierarchyAdapter(Date.class, (JsonSerializer<Date>) (src, type, context) ->
						new JsonPrimitive(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
							.withZone(ZoneOffset.UTC).format(src.toInstant())))
					.create();
		}
		return gson;
	}
}
