/*
 * Creates the meeting and shared-content tokens and exchanges one for the other, using a single
 * JWebToken built from the configured shared secret. initialize must run before any token call,
 * because jwtToken stays null until then and isEnabled reports false. A shared-content token
 * carries a meeting id and a comma-separated URL list. createMeetingTokenForSharedContent trades
 * it for a fresh meeting token once a session exists and the user may view at least one listed
 * URL. Both token kinds are built unencrypted with the default header, so they are HMAC-signed but
 * their claims are only base64url-encoded.
 */
package com.adobe.connect.jwt;

import com.google.common.collect.ImmutableMap;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.lanvadex.airspeed.ActionRequest;
import com.lanvadex.airspeed.ActionResponse;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.util.SecureHashUtil;
import com.lanvadex.breeze.sco.DataManager;
import com.lanvadex.breeze.sco.ScoManager;

import java.security.GeneralSecurityException;
import java.time.Instant;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Issues and validates the JWT tokens exchanged with the content caching proxy.
 */
public class ContentCacheProxy {
    private static final Logger logger = LogManager.getLogger(ContentCacheProxy.class);
    /**
     * Shared by all calls and set once by initialize, so the secret is read only at the first
     * initialization.
     */
    private static JWebToken jwtToken = null;

    public static void initialize() throws GeneralSecurityException {
        // Repeated calls do nothing once the helper exists. Gson is told to read whole JSON
        // numbers as Long, so the exp claim parses back as an integer in JWebToken.decode.
        if(jwtToken==null) {
            jwtToken = new JWebToken(new GsonBuilder()
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    .create(), ConfigProperty.contentCacheProxySharedSecret);
        }
    }
    public static String createMeetingToken(String scoId) {
        long mTokenExpiry = ConfigProperty.contentCacheProxyMTokenExpiry;
        // The "r" claim holds a random string, so two tokens for the same meeting issued in the
        // same second still differ.
        Map<String, Object> tokenDataMap = ImmutableMap.<String, Object>builder()
                .put("mid", scoId)
                .put("r", SecureHashUtil.getRandomString(30))
                .build();
        // The expiry is now plus the configured number of seconds; encode stores it as the exp
        // claim in epoch seconds.
        String token = jwtToken.encode(JwtData.builder()
                .data(tokenDataMap)
                .expiry(Instant.now().plusSeconds(mTokenExpiry))
                .build());
        return token;
    }

    public static String createSharedContentToken(String scoId, String urlPath) {
        long cTokenExpiry = ConfigProperty.contentCacheProxyCTokenExpiry;
        // The URL path is stored as given; createMeetingTokenForSharedContent later splits it on
        // commas and checks each part.
        Map<String, Object> tokenDataMap = ImmutableMap.<String, Object>builder()
                .put("mid", scoId)
                .put("url", urlPath)
                .build();
        String token = jwtToken.encode(JwtData.builder()
                .data(tokenDataMap)
                .expiry(Instant.now().plusSeconds(cTokenExpiry))
                .build());
        return token;
    }

    public static String createMeetingTokenForSharedContent(Context ctx, ActionRequest req, ActionResponse resp) throws Exception {
        if (!req.contains("c_token")) {
            throw new StatusException.Invalid.Missing("c_token", 0);
        }
        if (ctx.getSession() == null) {
            throw new StatusException.Invalid.Missing("session", 0);
        }
        String c_token = req.getString("c_token");
        // A token that fails to parse gives an empty Optional, and the method returns null. decode
        // reports a bad structure or signature through a token whose signature flag is false and
        // whose expiry is past, so those cases also end at null rather than an exception.
        Optional<JwtData> optional = decodeToken(c_token);
        if (optional.isPresent()) {
            JwtData jwtData = optional.get();
            if (jwtData.signatureValid() && !jwtData.expired()) {
                String mScoId = (String)jwtData.data().get("mid");
                String urlPath = (String) jwtData.data().get("url");
                if (mScoId==null) {
                    throw new StatusException.Invalid.Missing("mid", 0);
                }
                if (urlPath == null) {
                    throw new StatusException.Invalid.Missing("url", 0);
                }
                // access is granted if the user may view any of the listed urls
                boolean found = Arrays.stream(urlPath.split(",")).filter(url -> {
                    try {
                        // Each URL is looked up and checked in turn, and any exception, a denied
                        // permission included, is logged and counted as no match. findAny on this
                        // sequential stream stops at the first URL that passes; for "a,b" with a
                        // denied, b is then tried.
                        Row scoRow = ScoManager.getScoByURL(ctx, url);
                        DataManager.checkScoViewPermissions(ctx, req, scoRow);
                        return true;
                    } catch (Exception e) {
                        logger.error("permission check error " + url, e);
                        return false;
                    }
                }).findAny().isPresent();
                if (!found) {
                    throw new StatusException.NoAccess.Denied();
                }
                // The new meeting token carries only the meeting id from the shared-content token,
                // not the URLs.
                String m_token = createMeetingToken(mScoId);
                return m_token;
            }
        }
        return null;
    }

    public static Optional<JwtData> decodeToken(String token) {
        // Catching Throwable means malformed input, a decryption failure and a call before
        // initialize all give an empty Optional instead of propagating.
        try {
           return Optional.of(jwtToken.decode(token));
        } catch (Throwable e) {
            logger.error("error parsing cache proxy token", e);
            return Optional.empty();
        }
    }

    public static boolean isEnabled() {
        // Requires both the configuration flag and a completed initialize.
        return ConfigProperty.enableContentCachingUsingProxy && jwtToken != null;
    }
}
