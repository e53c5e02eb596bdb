/*
 * Holds one token's claims, extra header fields, expiry, and the signature-valid and encrypt
 * flags. JWebToken builds it through the fluent Builder, both to describe a token to encode and to
 * report a decoded one. The Builder defaults to signature valid, no encryption and an empty
 * header; data and expiry stay null unless set. Maps are stored as given, not copied.
 */
package com.adobe.connect.jwt;

import com.google.common.collect.ImmutableMap;

import java.time.Instant;
import java.util.Map;

public class JwtData {
    private Map<String, Object> data;
    private Map<String, Object> header;
    private boolean signatureValid = true;
    private Instant expiry;
    private boolean encrypt = false;

    public Map<String, Object> data() { return this.data;}

    public Map<String, Object> header() { return this.header;}

    public boolean signatureValid() {
        return signatureValid;
    }

    public Instant expiry() {
        return expiry;
    }

    /**
     * Compares strictly before now, so a token expiring at this very instant is not yet expired; a
     * null expiry throws NullPointerException.
     */
    public boolean expired() {return expiry().isBefore(Instant.now());}
    public boolean encrypt() { return encrypt;}

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Map<String, Object> data;
        private Map<String, Object> header;
        private boolean encrypt = false;
        private boolean signatureValid = true;
        private Instant expiry;

        private Builder() {
        }

        public Builder data(Map<String, Object> data) {
            this.data = data;
            return this;
        }

        public Builder header(Map<String, Object> header) {
            this.header = header;
            return this;
        }

        public Builder signatureValid(boolean valid) {
            this.signatureValid = valid;
            return this;
        }

        public Builder expiry(Instant expiry) {
            this.expiry = expiry;
            return this;
        }

        public Builder encrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public JwtData build() {
            JwtData jwtData = new JwtData();
            jwtData.data = this.data;
            jwtData.signatureValid = this.signatureValid;
            jwtData.expiry = this.expiry;
            // A missing header becomes an empty immutable map, so encode can call isEmpty and
            // putAll on it.
            jwtData.header = this.header == null ? ImmutableMap.of() : this.header;
            jwtData.encrypt = this.encrypt;
            return jwtData;
        }
    }
}
