/*
 * Creates and checks compact three-part tokens of the form header.payload.signature. Each segment
 * is base64url without padding, and the signature is HMAC-SHA256 under a shared secret. encode
 * adds the expiry as an exp claim and can encrypt the JSON payload with AES-128-GCM keyed from the
 * same secret, moving the IV and tag into the header; decode reverses this, checking header and
 * signature before it parses or decrypts the payload. Structural and signature failures return a
 * fixed error token, while bad base64, JSON or ciphertext throw. The splitting, unchecked-decoding
 * and public-key verification helpers at the end stand apart and are not called by encode or
 * decode.
 */
package com.adobe.connect.jwt;

import com.google.common.collect.ImmutableMap;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.google.crypto.tink.Aead;
import com.google.crypto.tink.subtle.AesGcmJce;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JWebToken {
    private static final Logger logger = LogManager.getLogger(JWebToken.class);
    private static final String ALG_KEY = "alg";
    private static final String HS_256 = "HS256";
    private static final String TYP_KEY = "typ";
    private static final String JWT = "JWT";
    private static final String VER_KEY = "ver";
    /**
     * Precomputed default header; decode skips parsing when a token's first segment equals its
     * encoded form exactly.
     */
    private static final String header = "{\"alg\":\"HS256\",\"typ\":\"JWT\"}";
    private static final String EXPIRY_KEY = "exp";
    private static final String encodedHeader = encodeBase64(header.getBytes(StandardCharsets.UTF_8));
    private static final String A_128_GCMKW = "A128GCMKW";
    private final Gson gson;
    private final HashFunction hashFunction;
    /**
     * Gson target type for reading header and payload JSON into a string-keyed map.
     */
    private static final Type mapType = new TypeToken<Map<String, Object>>() {
    }.getType();
    /**
     * Every AES-GCM call passes this same empty associated data; encrypt and decrypt must agree on
     * it for the tag to verify.
     */
    private final byte[] assocData;
    /**
     * Built once when the class loads, with an expiry ten seconds before that moment, so expired()
     * is true whenever it is returned.
     */
    private static final JwtData errorJwt = JwtData.builder().signatureValid(false).expiry(Instant.now().minusSeconds(10)).build();
    private final Aead encrypter;

    /**
     * Holds the three base64url pieces split out of one AES-GCM output.
     */
    private static class EncryptResult {
        public String cipherText;
        public String iv;
        public String authTag;
    }

    public JWebToken(Gson gson, String secretKey) throws GeneralSecurityException {
        this.gson = gson;
        // The HMAC key is the raw UTF-8 secret, while the AES key is the first 16 bytes of SHA-256
        // of the secret, giving AES-128. Encoder and decoder therefore only need to share the one
        // string.
        this.hashFunction = Hashing.hmacSha256(secretKey.getBytes(StandardCharsets.UTF_8));
        byte[] key = Hashing.sha256().hashString(secretKey, StandardCharsets.UTF_8).asBytes();
        byte[] truncKey = Arrays.copyOf(key, 16);
        // use empty associated data
        this.assocData = new byte[0];
        this.encrypter = new AesGcmJce(truncKey);
    }

    private static String encodeBase64(byte[] bytes) {
        // Uses the URL-safe alphabet without '=' padding, so 32 bytes become 43 characters.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private EncryptResult encrypt(Map<String, Object> data) throws Exception {
        String val = gson.toJson(data);
        // Tink's AesGcmJce returns a random 12-byte IV, then the ciphertext, then a 16-byte tag.
        // For example, 50 bytes of JSON yield 78 bytes, split below as IV 0-11, ciphertext 12-61
        // and tag 62-77.
        byte[] cipherText = encrypter.encrypt(val.getBytes(StandardCharsets.UTF_8), assocData);
        EncryptResult er = new EncryptResult();
        er.cipherText = encodeBase64(Arrays.copyOfRange(cipherText, 12, cipherText.length - 16));
        er.iv = encodeBase64(Arrays.copyOfRange(cipherText, 0, 12));
        er.authTag = encodeBase64(Arrays.copyOfRange(cipherText, cipherText.length - 16, cipherText.length));
        return er;
    }

    private static byte[] decodeBase64(String encodedString) {
        return Base64.getUrlDecoder().decode(encodedString);
    }

    /**
     * With encrypted false, the segment is decoded and parsed as JSON. With true, decrypt takes
     * the IV and tag from hdr and decrypts the segment before it is parsed.
     */
    private Map<String, Object> decodeBase64AndParse(String encodedString, Map<String, Object> hdr, boolean encrypted) throws Exception {
        byte[] payLoad = Base64.getUrlDecoder().decode(encodedString);
        if (!encrypted) { //no encryption, parse and return
            return gson.fromJson(new String(payLoad, StandardCharsets.UTF_8), mapType);
        }
        return gson.fromJson(decrypt(encodedString, hdr), mapType);
    }

    private String decrypt(String val, Map<String, Object> hdr) throws Exception {
        byte[] encData = decodeBase64(val);
        // Needs the iv and tag header entries written by encode; a missing entry makes toString
        // throw a NullPointerException.
        byte[] iv = decodeBase64(hdr.get("iv").toString());
        byte[] authTag = decodeBase64(hdr.get("tag").toString());
        //the cipher needs iv, data and tag in one byte array
        byte [] encDataWithIvTag = new byte[encData.length+iv.length+authTag.length];
        //put iv at first
        System.arraycopy(iv, 0, encDataWithIvTag, 0, iv.length);
        //encrypted data
        System.arraycopy(encData, 0, encDataWithIvTag, iv.length, encData.length);
        //auth tag at the end
        System.arraycopy(authTag, 0, encDataWithIvTag, iv.length+encData.length, authTag.length);
        // Throws if the tag does not match the IV, the ciphertext and the empty associated data.
        byte[] decBytes = encrypter.decrypt(encDataWithIvTag,  assocData);
        String decStr = new String(decBytes, StandardCharsets.UTF_8);
        return decStr;
    }

    private String getPayloadSignature(String encPayload) {
        // The HMAC runs over the exact encoded header.payload text, so changing any character of
        // either segment changes the signature.
        return encodeBase64(hashFunction.hashString(encPayload, StandardCharsets.UTF_8).asBytes());
    }

    private String encodeBase64(Map<String, Object> finalHdr) {
        return encodeBase64(gson.toJson(finalHdr).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Input maps are copied into immutable maps whose builders throw IllegalArgumentException on
     * duplicate keys. A data map already holding exp, a header holding alg or typ, or an encrypted
     * token's header holding iv or tag therefore makes encode throw. A failed encryption returns
     * null.
     */
    public String encode(JwtData tokenData) {
        // add expiry to jwt data
        Map<String, Object> data = ImmutableMap.<String, Object>builder()
                .putAll(tokenData.data())
                .put(EXPIRY_KEY, tokenData.expiry().getEpochSecond())
                .build();
        String encData;
        Map<String, String> extraHdrs = new HashMap<>();
        // An encrypted token carries the IV and tag as header entries and the ciphertext as its
        // payload segment; in both branches the result is signed below.
        if (tokenData.encrypt()) {
            try {
                EncryptResult er = encrypt(data);
                extraHdrs.put("iv", er.iv);
                extraHdrs.put("tag", er.authTag);
                encData = er.cipherText;
            } catch (Exception e) {
                logger.error("Exception when encrypting jwt", e);
                return null;
            }
        } else {
            encData = encodeBase64(data);
        }
        String header = encodedHeader;
        // The precomputed header is reused only for plain tokens with no extra header fields.
        // Otherwise a JSON header is built whose alg is A128GCMKW for encrypted payloads and HS256
        // for plain ones.
        if (!tokenData.header().isEmpty() || tokenData.encrypt()) {
            header = encodeBase64(ImmutableMap.<String, Object>builder()
                    .putAll(tokenData.header())
                    .putAll(extraHdrs)
                    .put(ALG_KEY, tokenData.encrypt() ? A_128_GCMKW : HS_256)
                    .put(TYP_KEY, JWT)
                    .build());
        }
        String payload = header + "." + encData;
        return payload + "." + getPayloadSignature(payload);
    }

    public JwtData decode(String token) throws Exception {
        // String.split drops trailing empty strings, so "a.b." yields two parts and is rejected
        // here, as is any token with an extra period.
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            logger.error("length of parts is " + parts.length);
            return errorJwt;
        }
        Map<String, Object> header = new HashMap<>();
        boolean encrypted = false;
        if (!encodedHeader.equals(parts[0])) { // default header, no need to parse anything.
            header = decodeBase64AndParse(parts[0], ImmutableMap.of(), false);
            Object type = header.get(TYP_KEY);
            Object alg = header.get(ALG_KEY);
            // A non-default header must still declare typ JWT and an alg of HS256 or A128GCMKW;
            // anything else returns errorJwt before the signature is checked.
            encrypted = A_128_GCMKW.equals(alg);
            if (!Objects.equals(JWT, type) || !(Objects.equals(HS_256, alg) || Objects.equals(A_128_GCMKW, alg))) {
                logger.error("encoded header mismatch. got " + parts[0]);
                // header has unexpected content
                return errorJwt;
            }
        }
        String calcSign = getPayloadSignature(parts[0] + "." + parts[1]);
        // MessageDigest.isEqual compares the whole arrays without stopping at the first differing
        // byte. This check runs before the payload is decoded or decrypted.
        if (!MessageDigest.isEqual(calcSign.getBytes(StandardCharsets.UTF_8), parts[2].getBytes(StandardCharsets.UTF_8))) {
            logger.error("Signature Mismatch. jwt " + parts[2]);
            return errorJwt;
        }
        // The alg test repeats the encrypted flag. It is false when the default header matched,
        // since header then stays an empty map.
        Map<String, Object> payloadNode = decodeBase64AndParse(parts[1], header, A_128_GCMKW.equals(header.get(ALG_KEY)));
        if (!payloadNode.containsKey(EXPIRY_KEY)) {
            logger.error("Expiry key missing in payload");
            return errorJwt;
        }
        // typ and alg are dropped, so the returned header holds only the remaining fields, such as
        // an encrypted token's iv and tag.
        header.remove(TYP_KEY);
        header.remove(ALG_KEY);

        // parseLong needs exp as a whole number. Under Gson's LONG_OR_DOUBLE policy it arrives as
        // a Long, whose text parseLong accepts, while a fractional value would make parseLong
        // throw NumberFormatException.
        String exp = payloadNode.get(EXPIRY_KEY).toString();
        payloadNode.remove(EXPIRY_KEY);
        return JwtData.builder()
                .expiry(Instant.ofEpochSecond(Long.parseLong(exp)))
                .signatureValid(true)
                .data(payloadNode)
                .encrypt(encrypted)
                .header(header)
                .build();
    }


    /**
     * Unlike String.split, keeps empty segments: "a.b." gives "a", "b" and "". Fewer or more than
     * two periods throw IllegalArgumentException.
     */
    public String[] splitToken(String token) {
        // Split the JWT token into three parts - header, payload, and signature
        char delimiter = '.';
        int firstPeriodIndex = token.indexOf(delimiter);

        if (firstPeriodIndex == -1) {
            throw new IllegalArgumentException("Invalid JWT token format.");
        }

        int secondPeriodIndex = token.indexOf(delimiter, firstPeriodIndex + 1);
        if (secondPeriodIndex == -1) {
            throw new IllegalArgumentException("Invalid JWT token format.");
        }
        // Check if there is a third period (which is not allowed)
        int thirdPeriodIndex = token.indexOf(delimiter, secondPeriodIndex + 1);
        if (thirdPeriodIndex != -1) {
            throw new IllegalArgumentException("Invalid JWT token format.");
        }

        String[] parts = new String[] {
                token.substring(0, firstPeriodIndex),
                token.substring(firstPeriodIndex + 1, secondPeriodIndex),
                token.substring(secondPeriodIndex + 1)
        };


        return parts;
    }


    // Decode the JWT token without checking the signature
    public String[] decodeWithoutCheck(String jwt) {
        String[] parts = splitToken(jwt);

        // Decode the header and payload using Base64Url
        String header = new String(Base64.getUrlDecoder().decode(parts[0]));
        // Bytes are turned into text with the platform default charset, and invalid base64url in
        // either segment throws IllegalArgumentException.
        String payload = new String(Base64.getUrlDecoder().decode(parts[1]));

        // The signature part is left unchanged since we are not checking it
        String signature = parts[2];

        return new String[] { header, payload, signature };
    }


    // Check the signature using the given public key and algorithm
    public boolean verifySignature(String algorithm,  PublicKey publicKey, byte[] headerBytes, byte[] payloadBytes, byte[] signatureBytes) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {

        // algorithm is a JCA signature name that must fit the key type. The bytes fed are header,
        // '.', payload, which reproduces the standard signing input only when the caller passes
        // the encoded segments as they appear in the token, not decoded JSON.
        Signature s = Signature.getInstance(algorithm);
        s.initVerify(publicKey);
        // Update the signature with the header and payload data
        s.update(headerBytes);
        s.update((byte) '.');
        s.update(payloadBytes);

        return s.verify(signatureBytes);
    }



}
