/*
 * Stores and checks per-consumer storage-provider requests, and lists the providers open to an
 * account or consumer. A request row carries a key with an expiry time. Lookup by id, token
 * persistence and key validation all require the key to match and CLOUD_STOR_KEY_EXPIRES to be
 * later than the current UTC time, and invalidateKey clears the key so those checks then fail.
 * When CloudStorManager reports the feature off, the listing methods return an empty Rows without
 * querying and isProviderSupported returns false.
 */
package com.adobe.connect.dal;

import com.adobe.connect.cloudstor.CloudStorManager;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.db.DB;
import com.lanvadex.airspeed.db.DBRows;
import com.lanvadex.breeze.model.CloudStorRequest;

import java.util.Collections;

public class CloudStorDAL {

	public static Row getCloudStorRequest(Context ctx, CloudStorRequest request) throws Exception {
		// When the consumer id is absent or null, setConsumerId fills it in on the caller's
		// request object before the lookup binds it.
		if (!request.contains(CloudStorRequest.CLOUD_STOR_CONSUMER_ID) || request.isNull(CloudStorRequest.CLOUD_STOR_CONSUMER_ID)) {
			request.setConsumerId();
		}

		Statement ps = ctx.prepareStatement("SELECT * FROM PPS_CLOUD_STOR_REQUEST "
				+ "WHERE CLOUD_STOR_CONSUMER_ID = ? AND CLOUD_STOR_PROVIDER = ? ");
		ps.setString(1, request.getString(CloudStorRequest.CLOUD_STOR_CONSUMER_ID));
		ps.setString(2, request.getString(CloudStorRequest.CLOUD_STOR_PROVIDER));
		return ps.getRows().getRow();
	}

	/**
	 * A row comes back only when id, provider and key all match and the key has not yet expired.
	 */
	public static Row getAndValidateCloudStorRequest(Context ctx, long cloudStorRequestId, String key, String provider)
			throws Exception {
		Statement ps = ctx.prepareStatement("SELECT * FROM PPS_CLOUD_STOR_REQUEST "
				+ "WHERE CLOUD_STOR_REQUEST_ID = ? AND CLOUD_STOR_PROVIDER = ? "
				+ "AND CLOUD_STOR_KEY = ? AND CLOUD_STOR_KEY_EXPIRES > GETUTCDATE()");
		int index = 1;
		ps.setLong(index++, cloudStorRequestId);
		ps.setString(index++, provider);
		ps.setString(index++, key);
		return ps.getRows().getRow();
	}

	public static Id updateRequest(Context ctx, CloudStorRequest cloudStorRequest) throws Exception {
		Id cloudStorRequestId = null;
		// After ctx.update, the id is read from the request if it holds one. Otherwise the record
		// is fetched back through ctx.fetch to read its CLOUD_STOR_REQUEST_ID.
		ctx.update(cloudStorRequest);
		if (cloudStorRequest.contains(CloudStorRequest.CLOUD_STOR_REQUEST_ID))
			cloudStorRequestId = cloudStorRequest.getId(CloudStorRequest.CLOUD_STOR_REQUEST_ID);
		else {
			Row cloudStorRequestInfo = ctx.fetch(cloudStorRequest);
			cloudStorRequestId = cloudStorRequestInfo.getId(CloudStorRequest.CLOUD_STOR_REQUEST_ID);
		}
		return cloudStorRequestId;
	}

	public static void persistToken(Context ctx, CloudStorRequest cloudStorRequest) throws Exception {
		// The token is written only while the key still matches and is unexpired. With an expired
		// or cleared key no row changes, and this method does not check the affected count.
		Statement ps = ctx.prepareStatement("UPDATE PPS_CLOUD_STOR_REQUEST SET "
				+ "CLOUD_STOR_ACCESS_TOKEN = ? WHERE CLOUD_STOR_REQUEST_ID = ? "
				+ "AND CLOUD_STOR_KEY = ? AND CLOUD_STOR_KEY_EXPIRES > GETUTCDATE()");
		int index = 1;
		ps.setString(index++, cloudStorRequest.getString(CloudStorRequest.CLOUD_STOR_ACCESS_TOKEN));
		ps.setId(index++, cloudStorRequest.getId(CloudStorRequest.CLOUD_STOR_REQUEST_ID));
		ps.setString(index++, cloudStorRequest.getString(CloudStorRequest.CLOUD_STOR_KEY));
		ps.executeUpdate();
	}

	public static boolean validateKey(Context ctx, CloudStorRequest cloudStorRequest) throws Exception {
		String selectCmd = "SELECT * FROM PPS_CLOUD_STOR_REQUEST "
				+ "WHERE CLOUD_STOR_REQUEST_ID = ? AND CLOUD_STOR_KEY = ? AND CLOUD_STOR_KEY_EXPIRES > GETUTCDATE()";
		// wrapWithExists turns the SELECT into an existence test. Its result column is read under
		// the lower-cased name of DBRows.ResultType.EXISTS.
		Statement ps = ctx.prepareStatement(DB.getUtilityQueries().wrapWithExists(selectCmd));
		int index = 1;
		ps.setString(index++, cloudStorRequest.getString(CloudStorRequest.CLOUD_STOR_REQUEST_ID));
		ps.setString(index++, cloudStorRequest.getString(CloudStorRequest.CLOUD_STOR_KEY));
		boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
		return result;
	}

	/**
	 * The row changes only if the given key still matches. Setting the key to NULL makes each
	 * later key comparison fail, since NULL never equals a bound value.
	 */
	public static void invalidateKey(Context ctx, long requestId, String key) throws Exception {
		Statement ps = ctx.prepareStatement("UPDATE PPS_CLOUD_STOR_REQUEST SET "
				+ "CLOUD_STOR_KEY = NULL WHERE CLOUD_STOR_REQUEST_ID = ? AND CLOUD_STOR_KEY = ? ");
		int index = 1;
		ps.setLong(index++, requestId);
		ps.setString(index++, key);
		ps.executeUpdate();
	}

	public static boolean isProviderSupported(Context ctx, String providerName) throws Exception {
		if (!CloudStorManager.isCloudStorFeatureEnabled())
			return false;
		 
		// A provider counts as supported only if a row with exactly that name exists and is not
		// disabled.
		String selectCmd = "SELECT * FROM PPS_CLOUD_STOR_PROVIDERS p "
				+ "WHERE CLOUD_STOR_PROVIDER_NAME = ? AND DISABLED IS NULL ";
		
		Statement ps = ctx.prepareStatement(DB.getUtilityQueries().wrapWithExists(selectCmd));
		ps.setString(1, providerName);
		boolean result = ps.getRow().getBoolean(DBRows.ResultType.EXISTS.toString().toLowerCase());
		return result;
	}

	public static Rows listSupportedProviders(Context ctx) throws Exception {

		if (!CloudStorManager.isCloudStorFeatureEnabled()) {
			return Rows.getRows(Collections.emptyList());
		}

		String sql = "SELECT * FROM PPS_CLOUD_STOR_PROVIDERS "
				+ "WHERE DISABLED IS NULL";
		Statement ps = ctx.prepareStatement(sql);
		Rows rows = ps.getRows();
		return rows;
	}

	public static Rows listAccountProviderInfo(Context ctx, Id accountId) throws Exception {

		if (!CloudStorManager.isCloudStorFeatureEnabled()) {
			return Rows.getRows(Collections.emptyList());
		}

		// a provider is enabled for the account unless a details row exists for it
		Statement ps = ctx.prepareStatement("SELECT p.CLOUD_STOR_PROVIDER_ID, p.CLOUD_STOR_PROVIDER_NAME, "
				+ "(CASE WHEN d.CLOUD_STOR_PROVIDER_ID IS NULL THEN 'true' ELSE 'false' END) as ENABLED "
				+ "FROM PPS_CLOUD_STOR_PROVIDERS p LEFT OUTER JOIN PPS_CLOUD_STOR_PROVIDER_DETAILS d "
				+ "ON d.ACCOUNT_ID = ? AND d.CLOUD_STOR_PROVIDER_ID = p.CLOUD_STOR_PROVIDER_ID "
				+ "WHERE p.DISABLED IS NULL ");

		// The account id sits in the ON clause, not in WHERE. So every enabled provider is listed,
		// and only its ENABLED flag depends on the account.
		ps.setId(1, accountId);

		return ps.getRows();
	}

	public static Rows listCloudStorAuthInfo(Context ctx, String consumerId, String[] providerArray) throws Exception {
		if (!CloudStorManager.isCloudStorFeatureEnabled()) {
			return Rows.getRows(Collections.emptyList());
		}

		// Builds one placeholder per requested provider; for example, three providers give
		// "?,?,?". Their binds follow the consumer id in the same order as the array.
		StringBuilder paramBuilder = new StringBuilder();
		for (int i = 0; i < providerArray.length; i++) {
			if (i > 0)
				paramBuilder.append(",");
			paramBuilder.append("?");
		}

		// AUTHENTICATED is true when this consumer has a request row for the provider with a
		// non-null access token. The consumer condition is in the ON clause, so providers without
		// such a row still appear, marked false.
		Statement ps = ctx.prepareStatement("SELECT p.CLOUD_STOR_PROVIDER_ID, p.CLOUD_STOR_PROVIDER_NAME, "
				+ "p.CLOUD_STOR_PROVIDER_URL, " + "(CASE WHEN r.CLOUD_STOR_ACCESS_TOKEN IS NULL "
				+ "THEN 'false' ELSE 'true' END) AS AUTHENTICATED "
				+ "FROM PPS_CLOUD_STOR_PROVIDERS p LEFT OUTER JOIN PPS_CLOUD_STOR_REQUEST r "
				+ "ON p.CLOUD_STOR_PROVIDER_NAME = r.CLOUD_STOR_PROVIDER AND r.CLOUD_STOR_CONSUMER_ID = ? "
				+ "WHERE p.DISABLED IS NULL " + " AND p.CLOUD_STOR_PROVIDER_NAME IN (" + paramBuilder.toString() + ")");

		int index = 1;
		ps.setString(index++, consumerId);
		for (String provider : providerArray) {
			ps.setString(index++, provider);
		}
		return ps.getRows();
	}

	/**
	 * Unlike the array version, this lists every enabled provider except those with a details row
	 * for the account. That matches the way listAccountProviderInfo decides ENABLED.
	 */
	public static Rows listCloudStorAuthInfo(Context ctx, String consumerId, Id accountId) throws Exception {
		if (!CloudStorManager.isCloudStorFeatureEnabled()) {
			return Rows.getRows(Collections.emptyList());
		}

		Statement ps = ctx.prepareStatement("SELECT p.CLOUD_STOR_PROVIDER_ID, p.CLOUD_STOR_PROVIDER_NAME, "
				+ "p.CLOUD_STOR_PROVIDER_URL, " + "(CASE WHEN r.CLOUD_STOR_ACCESS_TOKEN IS NULL "
				+ "THEN 'false' ELSE 'true' END) AS AUTHENTICATED "
				+ "FROM PPS_CLOUD_STOR_PROVIDERS p LEFT OUTER JOIN PPS_CLOUD_STOR_REQUEST r "
				+ "ON p.CLOUD_STOR_PROVIDER_NAME = r.CLOUD_STOR_PROVIDER AND r.CLOUD_STOR_CONSUMER_ID = ? "
				+ "WHERE p.DISABLED IS NULL  "
				+ "AND NOT EXISTS ( SELECT * FROM PPS_CLOUD_STOR_PROVIDER_DETAILS d WHERE p.CLOUD_STOR_PROVIDER_ID = d.CLOUD_STOR_PROVIDER_ID "
				+ "AND d.ACCOUNT_ID = ? )");

		// Binds follow the text order: the consumer id in the join, then the account id in the NOT
		// EXISTS subquery.
		ps.setString(1, consumerId);
		ps.setId(2, accountId);

		return ps.getRows();
	}
}
