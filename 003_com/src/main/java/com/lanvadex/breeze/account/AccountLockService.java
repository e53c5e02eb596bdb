/*
 * Lazily created singleton that only answers isLocked through the base class, because lock and
 * unlock always throw UnsupportedOperationException.
 */
package com.lanvadex.breeze.account;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class AccountLockService extends AbstractAccountLockService {
	
	private static final Logger logger = LogManager.getLogger(AccountLockService.class);
	
	private static AccountLockService instance = null;
	
	private AccountLockService() {
		
	}
	
	/**
	 * Synchronized on the class so that concurrent first calls create just one instance.
	 */
	public static synchronized AccountLockService getInstance() {
		if (instance == null) {
			instance = new AccountLockService();
		}
		return instance;
	}

	@Override
	public void lock(Context ctx, Id accountId, String key) throws Exception {
		throw new UnsupportedOperationException("Account cannot be locked from Connect Central");
	}

	@Override
	public void unlock(Context ctx, Id accountId, String key) throws Exception {
		throw new UnsupportedOperationException("Account cannot be unlocked from Connect Central");
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

}
