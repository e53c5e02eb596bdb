package com.adobe.connect.outlook;

import adobe.sqlserver.externals.com.fasterxml.jackson.databind.ObjectMapper;

import com.adobe.connect.dal.PrincipalDAL;
import com.adobe.connect.jwt.JWebToken;
import com.adobe.connect.jwt.JwtData;
import com.google.common.collect.ImmutableMap;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.AclField;
import com.lanvadex.breeze.model.FieldName;
import com.lanvadex.breeze.model.Principal;

import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Issues CPS JWTs to Outlook add-in callers. A Microsoft token is checked against the tenant's
 * published signing keys, and its email is matched to a principal through the AF_MS_LOGIN acl
 * field of the current account.
 */
public class OutlookAuthHandler {
    private static final Logger  logger = LogManager.getLogger(OutlookAuthHandler.class);
    private static final String MS_LOGIN_KEYS_URL = "https://login.microsoftonline.com/{tenantId}/discovery/keys?appid={appId}";
    /**
     * Built lazily by whichever entry point runs first, then shared by all later calls.
     */
    private static JWebToken jwtToken;

    private static void initialize() throws Exception {
        //Numbers in token data are read as long where possible, otherwise as double
        jwtToken = new JWebToken(new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create(), ConfigProperty.jwtInAuthSecret);
    }

    /**
     * Associate the MS login email from the token with the current user
     * @param ctx
     * @param msIdToken             Microsoft Authenticate token
     * @param login                  Login, must not be null
     * @return                                  The cps jwt token with configured expiry window in seconds by default
     * @throws Exception                        in case of validation issues and jwt data setup
     */
    public static String getTokenForOutlook(Context ctx, String msIdToken, String login) throws Exception {
        //Ms Login exists, associate the email with jwt
        if (msIdToken != null && login != null) {
            if (jwtToken == null) {
                initialize();
            }
            // Ordering here matters. The removal below throws NoLogin when the token yields no
            // email, so a null or empty email never reaches the update. It also clears the email
            // from every other principal in the account first.
            Id accountId = ctx.getAccount();

            //Get email from token and verify it
            String email = getEmailFromToken(ctx, msIdToken);
            //If the email is already associated with principals, remove it
            removeTokenForOutlook(ctx, msIdToken);
            //Store the email in the current user's acl fields
            AclField aclField = new AclField(ctx.getUser(), FieldName.AF_MS_LOGIN);
            // Because of that removal, only the current user carries this email afterwards, and
            // the single-principal lookup in the other overload can succeed.
            aclField.set(AclField.VALUE, email);
            ctx.update(aclField);
            //Create token with same data
            Map<String, Object> tokenDataMap = ImmutableMap.<String, Object>builder()
                    .put("pid", ctx.getUser().getDatabaseId())
                    .put("aid", accountId.getDatabaseId())
                    .put("typ", "CPS")
                    .build();
            // Expiry is relative to now. With outlookTokenExpiry = 3600 the token is valid for one
            // hour. pid is the current user and aid is the account.
            return jwtToken.encode(JwtData.builder().data(tokenDataMap).expiry(Instant.now().plusSeconds(ConfigProperty.outlookTokenExpiry)).build());
        }
        // Reached when either argument is null.
        logger.info("Outlook Handler Exception: Ms id token is empty or login is empty");
        throw new StatusException.NoAccess.NoLogin();
    }

    /**
     * Returns the equivalent principal's CPS jwt token for the corresponding associated email for the msIdToken
     * @param ctx                       Context
     * @param msIdToken                 MsIdToken
     * @return                          The cps jwt token with configured expiry window in seconds by default
     * @throws Exception                in case of issues
     */
    public static String getTokenForOutlook(Context ctx, String msIdToken) throws Exception {
        if (msIdToken == null) {
            throw new StatusException.NoAccess.NoLogin();
        }
        if (jwtToken == null) {
            initialize();
        }
        Id accountId = ctx.getAccount();
        String email = getEmailFromToken(ctx, msIdToken);
        // Validation returns null, rather than throwing, for an expired token, a token without
        // exp, or a wrong audience or tenant.
        if (email == null || email.isEmpty()) {
            logger.info("Outlook Handler Exception: email is empty");
            throw new StatusException.NoAccess.NoLogin();
        }
        Id principalId;
        try {
            Rows rows = PrincipalDAL.getPrincipalIdByMSLoginAndAccountId(ctx, accountId, email);
            // The email is ambiguous when several principals share it. It is cleared from all of
            // them so every later request fails until a user links it again through the login
            // overload.
            if (rows.toList().size() > 1) {
                //Remove tokens corresponding to this msIdToken to avoid future requests
                removeTokenForOutlook(ctx, msIdToken);
                throw new StatusException.NoAccess.NoLogin();
            }
            principalId = rows.getRow().getId(Principal.ID);
        } catch (Exception e) {
            // This also catches the NoLogin thrown above. Every lookup failure, including an empty
            // result, reaches the caller as NoLogin.
            logger.info("Outlook Handler Exception: " + e.getMessage());
            throw new StatusException.NoAccess.NoLogin();
        }
        //Create token with same data
        Map<String, Object> tokenDataMap = ImmutableMap.<String, Object>builder()
                .put("pid", principalId.getDatabaseId())
                .put("aid", ctx.getAccount().getDatabaseId())
                .put("typ", "CPS")
                .build();

        return jwtToken.encode(JwtData.builder().data(tokenDataMap).expiry(Instant.now().plusSeconds(ConfigProperty.outlookTokenExpiry)).build());
    }

    /**
     * Remove the Ms Login email from all principals of the current account that carry it
     * @param ctx                               Context
     * @param msIdToken                         Microsoft Authenticate token
     * @throws Exception                        in case of validation or update issues
     */
    public static void removeTokenForOutlook(Context ctx, String msIdToken) throws Exception {
        if (msIdToken == null) {
            throw new StatusException.NoAccess.NoLogin();
        }
        Id accountId = ctx.getAccount();
        String email = getEmailFromToken(ctx, msIdToken);
        if (email == null || email.isEmpty()) {
            logger.info("Outlook Handler Exception: Email found empty");
            throw new StatusException.NoAccess.NoLogin();
        }
        //get all rows, remove the ms login token in acl fields of all those principals who have the login in this token
        try {
            // Same query as the lookup. An empty result changes nothing.
            Rows rows = PrincipalDAL.getPrincipalIdByMSLoginAndAccountId(ctx, accountId, email);
            for (Row row : rows.toList()) {
                AclField aclField = new AclField(row.getId(Principal.ID), FieldName.AF_MS_LOGIN);
                // The field value is set to null instead of the row being deleted.
                aclField.setNull(AclField.VALUE);
                ctx.update(aclField);
            }
        } catch (Exception e) {
            logger.info("Outlook Handler Exception: " + e.getMessage());
            throw new StatusException.NoAccess.NoLogin();
        }
    }


    /**
     * Get the verified email back from a Microsoft token
     * @param ctx                               Context
     * @param accessToken            Access Token from Microsoft
     * @return                                  Email embedded in token
     * @throws Exception                        in case of validation failure or wrong token
     */
    public static String getEmailFromToken(Context ctx, String accessToken) throws Exception {
        // Config values are the defaults. The account's on-prem client and tenant replace them
        // only when its enable flag row is true. Any failure becomes NoLogin, but a token that
        // fails the claim checks yields null.
        try {
            String clientId = ConfigProperty.outlookClientId;
            String tenantId = ConfigProperty.outlookTenantId;
            Id accountId = ctx.getAccount();
            try {
                Rows rows = PrincipalDAL.getOnPremOutlookAddinInfo(ctx, accountId);
                boolean enableOnPrem = false;
                String onPremClientId = clientId;
                String onPremTenantId = tenantId;
                // Row order does not matter, because the collected values are applied only after
                // the loop.
                for (Iterator<Row> iter = rows.iterator(); iter.hasNext(); ) {
                    Row row = iter.next();
                    if (FieldName.AF_ENABLE_OUTLOOK_ON_PREM.equals(row.getString(AclField.FIELD_ID))) {
                        enableOnPrem = row.getBoolean(AclField.VALUE);
                    } else if (FieldName.AF_OUTLOOK_ON_PREM_CLIENT_ID.equals(row.getString(AclField.FIELD_ID))) {
                        onPremClientId = row.getString(AclField.VALUE);
                    } else if (FieldName.AF_OUTLOOK_ON_PREM_TENANT_ID.equals(row.getString(AclField.FIELD_ID))) {
                        onPremTenantId = row.getString(AclField.VALUE);
                    }
                }
                if (enableOnPrem) {
                    clientId = onPremClientId;
                    tenantId = onPremTenantId;
                }

            } catch (Exception e) {
                // If reading the on-prem settings fails, validation continues with the configured
                // values instead of failing.
                logger.info("Outlook Handler Exception: Exception while fetching on prem details " + e.getMessage());
                clientId = ConfigProperty.outlookClientId;
                tenantId = ConfigProperty.outlookTenantId;
            }
            // An empty tenant uses the "common" endpoint, which also skips the tid check during
            // validation.
            if (tenantId == null || tenantId.length() == 0) {
                tenantId = "common";
            }
            // A null client id, from config or an enabled on-prem row, throws here and becomes
            // NoLogin.
            clientId = clientId.trim();
            tenantId = tenantId.trim();

            return validateTokenAndGetEmail(accessToken,clientId,tenantId);
        } catch (Exception e) {
            logger.info("Outlook Handler Exception: " + e.getMessage());
            throw new StatusException.NoAccess.NoLogin();
        }
    }

    /**
     * Header and payload are parsed before the signature is checked. Only kid is used before
     * verification; payload claims are read only after it passes.
     */
    private static String validateTokenAndGetEmail(String token, String expectedAudience, String tenantId) throws Exception {
        if (jwtToken == null) {
            initialize();
        }
        String[] decodedParts = jwtToken.decodeWithoutCheck(token);
        // Fetch the JWKS
        String jwksUrl = MS_LOGIN_KEYS_URL;
        jwksUrl = jwksUrl.replace("{tenantId}", tenantId);
        // For example, tenant "common" and app id "abc" give .../common/discovery/keys?appid=abc.
        jwksUrl = jwksUrl.replace("{appId}", expectedAudience);
        URL url = new URL(jwksUrl);

        ObjectMapper mapper = new ObjectMapper();
        // The key set is fetched over the network on every validation.
        Map<String, Object> jwks = mapper.readValue(new InputStreamReader(url.openStream()), Map.class);

        // Extract Key ID from token header
        Map<String, Object> header = mapper.readValue(decodedParts[0], Map.class);
        Map<String, Object> payload = mapper.readValue(decodedParts[1], Map.class);

        // A header without kid throws here, and the caller turns that into NoLogin.
        String kid = header.get("kid").toString();

        // Find the key with matching Key ID
        Map<String, Object> jwk = ((List<Map<String, Object>>) jwks.get("keys")).stream()
                .filter(key -> kid.equals(key.get("kid")))
                .findFirst()
                .orElseThrow(() -> new RuntimeException("Key ID not found"));

        //Build the RSA public key from the url-safe base64 modulus and exponent
        String n = (String) jwk.get("n");
        // Signum 1 keeps the decoded big-endian bytes positive even when the top bit is set.
        String e = (String) jwk.get("e");
        RSAPublicKey publicKey;
        publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(
                        new BigInteger(1, Base64.getUrlDecoder().decode(n)),
                        new BigInteger(1, Base64.getUrlDecoder().decode(e))
                )
        );
        //Convert string to byte array and validate
        decodedParts = jwtToken.splitToken(token);
        // The still-encoded header and payload segments are passed, not their decoded JSON. The
        // third segment is the base64url-decoded signature.
        if (jwtToken.verifySignature (
                "SHA256withRSA",
                publicKey,
                    decodedParts[0].getBytes(StandardCharsets.UTF_8),
                    decodedParts[1].getBytes(StandardCharsets.UTF_8),
                Base64.getUrlDecoder().decode(decodedParts[2])
            )== false) {
            logger.info("Outlook Handler Exception: Unable to verify jwt token");
            throw new StatusException.NoAccess.NoLogin();
        }
        //Return the email from token
        String aud = payload.containsKey("aud") ? String.valueOf(payload.get("aud")) : null;
        // The tid claim is compared only when the tenant looks like a GUID. "common" and names
        // such as a domain skip the check.
        boolean tenantMatches = "common".equals(tenantId)
                || !tenantId.matches("[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}")
                || tenantId.equalsIgnoreCase(String.valueOf(payload.get("tid")));
        if(aud != null && (aud.equals(expectedAudience) || aud.endsWith("/" + expectedAudience)) && tenantMatches) {
            if (payload.containsKey("exp")) {
                long  expiryTime = Long.parseLong(payload.get("exp").toString());
                // exp is in epoch seconds. A token whose exp equals the current second is still
                // accepted.
                if (expiryTime < new Date().getTime()/1000){
                    logger.info("Outlook Handler Exception: token is expired");
                    return null;
                }
                // Falls back to preferred_username, then upn. The result is null if none is
                // present, and a non-string claim throws.
                String email = (String) payload.get("email");
                if (email == null) {
                    email = (String) payload.get("preferred_username");
                }
                if (email == null) {
                    email = (String) payload.get("upn");
                }
                return email;
            } else {
                logger.info("Outlook Handler Exception: token is does not contain expiry");
                return null;
            }
        }
        else {

            logger.info("Outlook Handler Exception: payload does not contain authorized audience");
            return null;
        }
    }
}
