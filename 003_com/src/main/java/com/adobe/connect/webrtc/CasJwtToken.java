/*
 * Builds signed JWTs for CAS only when enableJwtInAuth is set, using the configured secret; create
 * re-reads that configuration on every call and yields an empty Optional while the setting is off.
 */
package com.adobe.connect.webrtc;

import com.adobe.connect.jwt.JWebToken;
import com.adobe.connect.jwt.JwtData;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.lanvadex.airspeed.main.ConfigProperty;

import java.security.GeneralSecurityException;
import java.time.Instant;
import java.util.Map;
import java.util.Optional;

public class CasJwtToken {

    /**
     * Empty until initializeCasJwt runs; create rebuilds it each time.
     */
    private static Optional<JWebToken> jwtTokenParser ;

    private static final String BEARER = "Bearer ";

    public static void initializeCasJwt() throws GeneralSecurityException {

        if(ConfigProperty.enableJwtInAuth) {
            jwtTokenParser = Optional.of(
                    new JWebToken(new GsonBuilder()
                            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                            .create(),
                            ConfigProperty.jwtInAuthSecret));
        } else {
            jwtTokenParser = Optional.empty();
        }
    }

    /** A token for CAS with these claims until expiry, signed with the JWT secret; none while JWT inbound auth is disabled. */
    public static Optional<String> create(Map<String, Object> claims, Instant expiry) throws GeneralSecurityException {
        // Rebuilt here so that the current enable flag and secret are used for every token.
        initializeCasJwt();
        return jwtTokenParser.map(jwt -> jwt.encode(JwtData.builder().data(claims).expiry(expiry).build()));
    }
}
