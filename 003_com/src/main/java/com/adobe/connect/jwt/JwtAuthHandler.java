/*
 * Logs a user in from a token sent either in the authorization header or in the "jqp" request
 * parameter. initializeJwt builds the shared parser only when configuration enables it, and until
 * then loginUserFromJwtIfPresent returns false. An accepted token must be validly signed,
 * unexpired, of type BAMA or CPS, and must carry a pid. It may also set the account through aid,
 * and a BAMA token on an API path turns off the access key check.
 */
package com.adobe.connect.jwt;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.airspeed.servlet.APIRequestType;
import com.lanvadex.breeze.principal.PrincipalManager;

import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JwtAuthHandler {
    private static final Logger logger = LogManager.getLogger(JwtAuthHandler.class);
    /**
     * Null unless initializeJwt ran with JWT auth enabled; shared by all requests.
     */
    private static JWebToken jwtTokenParser;
    private static final String BEARER = "Bearer ";

    public static void initializeJwt() throws GeneralSecurityException {
        // initialize JWT service for auth header
        if (ConfigProperty.enableJwtInAuth) {
            jwtTokenParser = new JWebToken(new GsonBuilder()
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    .create(), ConfigProperty.jwtInAuthSecret);
        }
    }

    public static boolean loginUserFromJwtIfPresent(Context ctx, HttpServletRequest req) throws Exception {
        String authHeader = req.getHeader("authorization");
        // The header takes priority over the parameter; the token is read from the eighth
        // character of the header on, which is the length of "Bearer ".
        String jwt = authHeader != null ? authHeader.substring(BEARER.length()) : req.getParameter("jqp"); // jqp parameter for jwt
        if (jwtTokenParser == null || jwt == null) {
            return false;
        }
        if (jwt != null) {
            logger.info("authorization header received");
            // decode can throw on malformed segments or a ciphertext that fails to decrypt, and
            // such exceptions leave this method to the caller.
            JwtData jwtData = jwtTokenParser.decode(jwt);
            if (jwtData.signatureValid() && !jwtData.expired()) {
                Map<String, Object> payloadData = jwtData.data();
                // token must be of a known type and name a principal
                if (((Objects.equals(payloadData.get("typ"), "BAMA")) || (Objects.equals(payloadData.get("typ"), "CPS")))
                        && payloadData.containsKey("pid") ) {
                    // nothing to do if already logged in as this principal
                    if(ctx.isLoggedIn(false) && ctx.getUser().getDatabaseId() == (Long)payloadData.get("pid")){
                        logger.info("Already logged in as " + payloadData.get("pid"));
                       return false;
                    }
                    logger.info("JWTLogin loginUser " + payloadData.get("pid"));
                    if (payloadData.containsKey("aid")) {
                        ctx.setAccount(() -> (Long)payloadData.get("aid"));
                    }
                    PrincipalManager.loginUser(ctx, () -> (Long)payloadData.get("pid"),false);
                    // The flag is set on every successful login, so a CPS token or a non-API path
                    // stores false.
                    ctx.setSkipAccessKeyCheck(Objects.equals(payloadData.get("typ"), "BAMA") && APIRequestType.isAPIPath(req.getRequestURI()));
                    return true;
                }
            }
        }
        return false;
    }


    public static boolean isRequestWithAuthHeader(HttpServletRequest req) {
        // Returns true for any authorization header, whatever its scheme, or any jqp parameter,
        // whether or not JWT auth is enabled.
        return req.getHeader("authorization") != null || (req.getParameter("jqp")!=null);
    }
}
