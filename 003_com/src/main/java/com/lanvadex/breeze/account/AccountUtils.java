/*
 * Static helpers that classify account status strings and decide whether SKU 2023 and licensed
 * features apply to an account. Status checks compare against Account constants. Feature checks
 * ask either AccountDAL or FeatureManager whether the feature is disabled, chosen by flags on the
 * Context. Each result negates that answer, so a feature counts as available unless it is
 * disabled.
 */
package com.lanvadex.breeze.account;

import com.adobe.connect.dal.AccountDAL;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.FeatureManager;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.Account;
import com.lanvadex.breeze.model.AccountFeature;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AccountUtils {
    private static final Logger logger = LogManager.getLogger(AccountUtils.class);

    /**
     * The constant is the receiver of equals, so a null status returns FALSE instead of throwing.
     */
    public static Boolean isTrialAccount(String status) {
        if (Account.STATUS_TRIAL.equals(status)) {
            return Boolean.TRUE;
        }

        return Boolean.FALSE;
    }

    /**
     * True for any of the seven listed statuses; null or any other value gives FALSE.
     */
    public static Boolean isActiveAccount(String status) {
        if (Account.STATUS_ACTIVE.equals(status) || Account.STATUS_FREE.equals(status) ||
                Account.STATUS_PARTNER.equals(status) || Account.STATUS_MARKETING.equals(status)
                || Account.STATUS_TEST_QE.equals(status)
                || Account.STATUS_INTERNAL.equals(status)
                || Account.STATUS_TEMP_EXTENSION.equals(status)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public static boolean isSku23(Context ctx, Id accountId) throws Exception {
        boolean isSku23Account = ctx.isSku23(accountId);
        return isSku23Account;
    }

    /**
     * Unlike the static overload, this needs an instance and calls the no-argument ctx.isSku23().
     */
    public boolean isSku23(Context ctx) throws Exception {
        boolean isSku23Account = ctx.isSku23();
        return isSku23Account;
    }

    // SKU lookup - search for feature disabled. SKU is assumed to be sku23 unless the feature is disabled.
    public static boolean isSku23DB(Context ctx, Id accountId) throws Exception {
        // For example, an account with no disabled SKU 2023 entry counts as SKU 2023.
        boolean isSku23Account = !AccountDAL.verifyFeatureIsDisabled(ctx, accountId,
                AccountFeature.ENUM_FEATURE.getEnumValue(AccountFeature.FEATURE_SKU_2023));

        // Logged only when ConfigProperty.logIsSku23Checks is set, and the log call reads
        // accountId's database id.
        if (ConfigProperty.logIsSku23Checks) {
            logger.info("Performed isSku23DB() check: account-id={}, isSku23={}", accountId.getDatabaseId(),
                    isSku23Account);
        }
        return isSku23Account;
    }

    /* Convenience method to check whether 'named base plans' feature is available or not on this account */
    public static boolean isBasePlanAvailable(Context ctx, Id accountId) throws Exception {
        boolean namedBasePlansAvailable = false;
        // When the context ignores the disabled-features map, only the DAL lookup of disabled keys
        // is used; otherwise FeatureManager decides.
        if (ctx.getIgnoreDisabledFeaturesMap()) {
            /*
             * Instead of fetching all the keys for the given feature, only the disabled keys are checked.
             */
            namedBasePlansAvailable = !AccountDAL.verifyFeatureIsDisabled(ctx, accountId,
                    AccountFeature.ENUM_FEATURE.getEnumValue(AccountFeature.FEATURE_NAMED_BASE_PLANS));
        }
        else {
            namedBasePlansAvailable = !FeatureManager.isDisabled(accountId,
                    AccountFeature.FEATURE_NAMED_BASE_PLANS);
        }
        return namedBasePlansAvailable;
    }

    public static boolean isConcurrentLearner(Context ctx, Id accountId) throws Exception {
        boolean concurrentLearner = false;
        if (ctx.getIgnoreDisabledFeaturesMap()) {
            /*
             * Instead of fetching all the keys for the given feature, only the disabled keys are checked.
             */
            concurrentLearner = !AccountDAL.verifyFeatureIsDisabled(ctx, accountId, AccountFeature.ENUM_FEATURE
                    .getEnumValue(AccountFeature.FEATURE_CONCURRENT_LEARNERS));
        }
        else {

            concurrentLearner = !FeatureManager.isDisabled(accountId,
                    AccountFeature.FEATURE_CONCURRENT_LEARNERS);
        }
        return concurrentLearner;
    }

    public static boolean isSharedLicenseAvailable(Context ctx, Id accountId) throws Exception {
        boolean sharedLicense = false;
        // Unlike the two checks above, a context for which isBama() is true also takes the DAL
        // path.
        if (ctx.isBama() || ctx.getIgnoreDisabledFeaturesMap()) {
            sharedLicense = !AccountDAL.verifyFeatureIsDisabled(ctx, accountId,
                    AccountFeature.ENUM_FEATURE.getEnumValue(AccountFeature.FEATURE_SEMINARS));
        }
        else {

            sharedLicense = !FeatureManager.isDisabled(accountId, AccountFeature.FEATURE_SEMINARS);
        }
        return sharedLicense;
    }

    public static boolean hasActiveSharedLicenses(Context ctx, Id accountId) throws Exception {
        // Any positive active seminar license count gives true, and zero gives false.
        long licenseCount = AccountDAL.getActiveSeminarLicenseCount(ctx, accountId);
        boolean activeSharedLicense = licenseCount > 0 ? true : false;
        return activeSharedLicense;
    }
    
}
