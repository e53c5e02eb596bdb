/*
 * Base for account lock services: subclasses supply lock, unlock and a logger. isLocked treats an
 * account as locked when the ACL field AF_ACCOUNT_LOCKED_BY, read through getKey, holds a
 * non-empty key.
 */
package com.lanvadex.breeze.account;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.breeze.acl.AclManager;
import com.lanvadex.breeze.model.FieldName;

import org.apache.log4j.Logger;

public abstract class AbstractAccountLockService {
	
	public abstract void lock(Context ctx, Id accountId, String key) throws Exception;
	
	public abstract void unlock(Context ctx, Id accountId, String key) throws Exception;
	
	public boolean isLocked(Context ctx, Id accountId) {
		if (accountId == null) {
			getLogger().debug("isLocked : AccountID is null");
			return false;
		}
		
		String key = null;
		Long accountIdValue = null;
		// A null id, or any failure while reading the key, yields false; the id is read first so
		// the warning can show it.
		try {
			accountIdValue = accountId.getDatabaseId();
			key = getKey(ctx, accountId);
		} catch (Exception e) {
			getLogger().warn(String.format("Unable to fetch key using which account was locked. AccountID = %s, Exception = %s, Stacktrace ", accountIdValue, e.getMessage()), e);
		}
		return key != null && !key.isEmpty();
	}
	
	protected String getKey(Context ctx, Id accountId) throws Exception {
		return AclManager.getAclFieldValueByAclId(ctx, accountId, FieldName.AF_ACCOUNT_LOCKED_BY);
	}
	
	protected abstract Logger getLogger();

}
