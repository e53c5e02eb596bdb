package com.adobe.connect.dal;

import com.lanvadex.airspeed.Context;
import com.lanvadex.airspeed.Id;
import com.lanvadex.airspeed.Row;
import com.lanvadex.airspeed.Rows;
import com.lanvadex.airspeed.Statement;
import com.lanvadex.airspeed.StatusException;
import com.lanvadex.airspeed.main.ConfigProperty;
import com.lanvadex.breeze.model.FieldName;

/**
 * The telephony providers (PPS_TELE_PROVIDERS), their messages and the audio downloads of the
 * recordings made through them.
 */
public class TelephonyDAL {

    /**
     * The enabled provider of an adaptor with that name; NoData when there is none.
     */
    public static Row getProviderByAdaptorIdAndName(Context ctx, String adaptorId, String name) throws Exception {
        // When several enabled providers share adaptor and name, the lowest provider_id is taken.
        Statement ps = ctx.prepareStatement("SELECT TOP 1 provider_id, name, adaptor_id, provider_type, provider_status "
                + "FROM pps_tele_providers WHERE adaptor_id = ? AND name = ? AND disabled IS NULL ORDER BY provider_id");
        ps.setString(1, adaptorId);
        ps.setString(2, name);
        return ps.getRow();
    }

    /**
     * The messages of a provider, grouped by language.
     */
    public static Rows getProviderMessages(Context ctx, Long providerId) throws Exception {
        Statement ps = ctx.prepareStatement("SELECT provider_id, message_code, lang_id_code, message_text "
                + "FROM pps_tele_provider_messages WHERE provider_id = ? ORDER BY lang_id_code, message_code");
        // providerId must not be null: unboxing it throws NullPointerException.
        ps.setLong(1, providerId.longValue());
        return ps.getRows();
    }

    /**
     * The provider ("adaptor-id", "provider-id") of the telephony profile set on a room; NoData
     * when the room has no profile.
     */
    public static Row getTelephonyAdaptor(Context ctx, Id scoId) throws Exception {
        // A blank profile field counts as no profile and gives NoData before any query is made.
        String profileId = ACLDAL.getAclFieldValue(ctx, scoId, FieldName.AF_TELEPHONY_PROFILE);
        if (profileId == null || profileId.trim().isEmpty()) {
            throw new StatusException.NoData();
        }
        Statement ps = ctx.prepareStatement("SELECT p.provider_id, p.adaptor_id, p.name "
                + "FROM pps_tele_user_profiles up, pps_tele_providers p "
                + "WHERE up.profile_id = ? AND p.provider_id = up.provider_id");
        ps.setLong(1, profileId);
        return ps.getRow();
    }

    /**
     * True when the audio of a recording was asked for as often as MAX_AUDIO_DOWNLOAD_ATTEMPTS
     * allows without arriving, so the build should stop waiting for it.
     */
    public static boolean checkIndefiniteAudioDownload(Context ctx, Id scoId) throws Exception {
        // With maxAudioDownloadAttempts 5, attempts 5 or more gives true and 4 gives false.
        Statement ps = ctx.prepareStatement("SELECT attempts FROM pps_audio_downloads WHERE sco_id = ?");
        ps.setId(1, scoId);
        // No download row, or a null attempts count, never counts as stuck.
        try {
            Row row = ps.getRow();
            return !row.isNull("attempts") && row.getLong("attempts") >= ConfigProperty.maxAudioDownloadAttempts;
        } catch (StatusException.NoData e) {
            return false;
        }
    }
}
