-- Functions the DAL calls with "{call NAME(?,...)}" (the transpiler upper-cases the name, which
-- PostgreSQL folds to lower case; the JDBC driver runs a call as "SELECT * FROM name(...)").
-- Each one returns what its caller's own SQL path returns (the inline query the DAL runs when
-- DB_USE_STORED_PROCEDURES is off), with the request filter the caller passes as SQL text
-- (Filter.toSql: " AND col op 'value' ... ORDER BY ...") appended to the outer query.
-- Parameter types follow the caller's binding: ids arrive as strings (setId binds a string), so
-- they are VARCHAR and cast here; setLong is BIGINT, setDate TIMESTAMP, setBoolean BOOLEAN.
-- A string column returned from the tables is CITEXT, as there (RETURN QUERY takes the query's
-- types as they are), so that the caller's filter compares it case-insensitively.
-- PostgresUtilityQueries.initSchemaObjects lists the functions of this schema at start.

-- FN_CONCAT(a, b): PostgresUtilityQueries.convert rewrites it to CONCAT before the transpiler;
-- the function serves SQL that reaches the database untranspiled.
CREATE FUNCTION fn_concat(a TEXT, b TEXT) RETURNS TEXT
    LANGUAGE sql IMMUTABLE AS $$ SELECT CONCAT(a, b) $$;

-- ScoDAL.isPathChildren: the asset of the current version of an enabled child of p_parent (or,
-- for a link, of the child's source sco) whose physical path is p_path; no row when none.
CREATE FUNCTION scodal_ispathchildren(p_check_for_link BOOLEAN, p_parent VARCHAR, p_path VARCHAR)
    RETURNS TABLE (asset_id BIGINT)
    LANGUAGE sql STABLE AS $$
    SELECT a.asset_id
      FROM pps_scos s
      JOIN pps_scos ss ON ss.sco_id = CASE WHEN p_check_for_link THEN s.source_sco_id ELSE s.sco_id END
      JOIN pps_sco_assets sa ON sa.sco_id = ss.sco_id AND sa.version = ss.version
      JOIN pps_assets a ON a.asset_id = sa.asset_id
     WHERE s.disabled IS NULL AND s.folder_id = CAST(p_parent AS BIGINT) AND a.physical_path = p_path
     LIMIT 1
$$;

-- ScoDAL.getSeminars: the enabled seminar rooms (type 3) below p_sco in the account whose
-- nearest acl entry for one of the user's groups grants p_bit.
CREATE FUNCTION scodal_getseminars(p_account VARCHAR, p_sco VARCHAR, p_user VARCHAR, p_bit BIGINT, p_filter VARCHAR)
    RETURNS TABLE (sco_id BIGINT, folder_id BIGINT, name CITEXT, type BIGINT, icon BIGINT, lang BIGINT,
                   url_path CITEXT, description CITEXT, date_begin TIMESTAMP, date_end TIMESTAMP,
                   date_created TIMESTAMP, date_modified TIMESTAMP, source_sco_id BIGINT, display_seq BIGINT,
                   source_sco_type BIGINT, seminar_name CITEXT, source_sco_icon BIGINT,
                   content_source_sco_icon BIGINT, duration INTEGER)
    LANGUAGE plpgsql STABLE AS $$
BEGIN
    RETURN QUERY EXECUTE
        'SELECT * FROM (SELECT s.sco_id, s.folder_id, s.name, s.type, s.icon, s.lang, s.url_path, s.description,'
        || ' s.date_begin, s.date_end, s.date_created, s.date_modified, s.source_sco_id, s.display_seq,'
        || ' s2.type AS source_sco_type, s2.name AS seminar_name, s2.icon AS source_sco_icon,'
        || ' (SELECT icon FROM pps_scos WHERE sco_id = s2.source_sco_id) AS content_source_sco_icon,'
        || ' CAST(EXTRACT(EPOCH FROM (s.date_end - s.date_begin)) / 60 AS INTEGER) AS duration'
        || ' FROM pps_scos s JOIN ('
        || '   SELECT b.sco_id, SUM(f.permissions_granted & $4) AS granted, SUM(f.permissions_denied & $4) AS denied,'
        || '          ROW_NUMBER() OVER (PARTITION BY b.sco_id ORDER BY a.depth, g.depth) AS rownum'
        || '     FROM pps_acl_rollup a JOIN pps_scos b ON a.acl_id = b.sco_id'
        || '     JOIN pps_acl_entries e ON a.parent_acl_id = e.acl_id'
        || '     JOIN pps_permissions f ON e.permission_id = f.permission_id'
        || '     JOIN pps_group_member_rollup g ON e.principal_id = g.group_id'
        || '    WHERE b.account_id = $1 AND a.parent_acl_id = $2 AND b.disabled IS NULL AND b.type = 3'
        || '      AND g.principal_id = $3 AND (f.permissions_granted & $4 <> 0 OR f.permissions_denied & $4 <> 0)'
        || '    GROUP BY b.sco_id, a.depth, g.depth) main ON main.sco_id = s.sco_id'
        || ' LEFT JOIN pps_scos s2 ON s2.sco_id = s.source_sco_id'
        || ' WHERE main.rownum = 1 AND main.granted > 0) t WHERE 1 = 1 ' || COALESCE(p_filter, '')
    USING CAST(p_account AS BIGINT), CAST(p_sco AS BIGINT), CAST(p_user AS BIGINT), p_bit;
END
$$;

-- MeetingDAL.closeReopenedTickets (RoomAssetManager.scrubMeetingTickets, after the open
-- transcripts of the room were closed): closes the room's transcripts of the asset that were
-- reopened (status 'Q', user-resumed) and reports error number 0 and an empty message.
CREATE FUNCTION closereopenedtickets(p_sco VARCHAR, p_asset VARCHAR, p_use_current BOOLEAN,
                                     OUT error_number INTEGER, OUT error_message VARCHAR)
    LANGUAGE plpgsql AS $$
BEGIN
    IF p_use_current THEN
        UPDATE pps_current_transcripts
           SET status = 'C', date_closed = COALESCE(date_closed, now() AT TIME ZONE 'utc')
         WHERE sco_id = CAST(p_sco AS BIGINT) AND status = 'Q'
           AND (p_asset IS NULL OR asset_id = CAST(p_asset AS BIGINT));
    ELSE
        UPDATE pps_transcripts
           SET status = 'C', date_closed = COALESCE(date_closed, now() AT TIME ZONE 'utc')
         WHERE sco_id = CAST(p_sco AS BIGINT) AND status = 'Q'
           AND (p_asset IS NULL OR asset_id = CAST(p_asset AS BIGINT));
    END IF;
    error_number := 0;
    error_message := '';
END
$$;

-- The access level of a room or recording is the acl entry of the public-access principal
-- (-10) on it: view-hidden (10) anyone with the URL may enter, none: account members and
-- accepted guests, denied (1): account members only; for recordings view (2) public, denied (1)
-- account members only, none private.
CREATE FUNCTION pps_public_access_level(p_acl BIGINT, p_recording BOOLEAN) RETURNS VARCHAR
    LANGUAGE sql STABLE AS $$
    SELECT CASE
        WHEN p_recording THEN
            CASE (SELECT MIN(permission_id) FROM pps_acl_entries WHERE acl_id = p_acl AND principal_id = -10)
                WHEN 2 THEN 'public' WHEN 1 THEN 'account-members-only' ELSE 'private' END
        ELSE
            CASE (SELECT MIN(permission_id) FROM pps_acl_entries WHERE acl_id = p_acl AND principal_id = -10)
                WHEN 10 THEN 'anyone' WHEN 1 THEN 'account-members-only' ELSE 'accepted-guests' END
        END
$$;

CREATE FUNCTION pps_set_public_access_level(p_acl BIGINT, p_level VARCHAR, p_recording BOOLEAN) RETURNS VOID
    LANGUAGE plpgsql AS $$
DECLARE
    perm BIGINT := CASE
        WHEN p_level = 'anyone' THEN 10
        WHEN p_level = 'public' THEN 2
        WHEN p_level IN ('account-members-only', 'registered-users') THEN 1
        ELSE NULL END;
BEGIN
    DELETE FROM pps_acl_entries WHERE acl_id = p_acl AND principal_id = -10;
    IF perm IS NOT NULL THEN
        INSERT INTO pps_acl_entries (acl_id, principal_id, permission_id) VALUES (p_acl, -10, perm);
    END IF;
END
$$;

-- ScoDAL.bulkModifyMeetingsAccessLevel: every enabled meeting room (type 3) of the account at
-- p_source gets p_target ('anyone', 'account-members-only', 'accepted-guests',
-- 'account-members-and-accepted-guests', 'registered-users'); returns how many changed.
CREATE FUNCTION bulkmodifymeetingsaccesslevel(p_account VARCHAR, p_source VARCHAR, p_target VARCHAR,
                                              OUT meeting_count INTEGER, OUT error_number INTEGER,
                                              OUT error_message VARCHAR)
    LANGUAGE plpgsql AS $$
DECLARE
    room BIGINT;
    src VARCHAR := CASE WHEN p_source = 'registered-users' THEN 'account-members-only'
                        WHEN p_source = 'account-members-and-accepted-guests' THEN 'accepted-guests'
                        ELSE p_source END;
BEGIN
    meeting_count := 0;
    FOR room IN SELECT sco_id FROM pps_scos
                 WHERE account_id = CAST(p_account AS BIGINT) AND type = 3 AND disabled IS NULL
    LOOP
        IF pps_public_access_level(room, FALSE) = src THEN
            PERFORM pps_set_public_access_level(room, p_target, FALSE);
            meeting_count := meeting_count + 1;
        END IF;
    END LOOP;
    error_number := 0;
    error_message := '';
END
$$;

-- ScoDAL.bulkModifyRecordingsAccessLevel: every enabled recording (icon archive, 8) of the
-- account at p_source ('public', 'account-members-only', 'private') gets p_target; a given
-- password (already encrypted, with its init vector) becomes the recording's meeting passcode
-- (acl fields 223 and 406). Returns how many changed.
CREATE FUNCTION bulkmodifyrecordingsaccesslevel(p_account VARCHAR, p_source VARCHAR, p_target VARCHAR,
                                                p_password VARCHAR, p_init_vector VARCHAR,
                                                OUT recording_count INTEGER, OUT error_number INTEGER,
                                                OUT error_message VARCHAR)
    LANGUAGE plpgsql AS $$
DECLARE
    rec BIGINT;
BEGIN
    recording_count := 0;
    FOR rec IN SELECT sco_id FROM pps_scos
                WHERE account_id = CAST(p_account AS BIGINT) AND icon = 8 AND disabled IS NULL
    LOOP
        IF pps_public_access_level(rec, TRUE) = p_source THEN
            PERFORM pps_set_public_access_level(rec, p_target, TRUE);
            IF p_password IS NOT NULL THEN
                DELETE FROM pps_acl_fields WHERE acl_id = rec AND field_id IN (223, 406);
                INSERT INTO pps_acl_fields (acl_id, field_id, value) VALUES (rec, 223, p_password);
                IF p_init_vector IS NOT NULL THEN
                    INSERT INTO pps_acl_fields (acl_id, field_id, value) VALUES (rec, 406, p_init_vector);
                END IF;
            END IF;
            recording_count := recording_count + 1;
        END IF;
    END LOOP;
    error_number := 0;
    error_message := '';
END
$$;

-- EventDAL.getAssetInteractionsForSco: the interactions of the sco's current output asset,
-- with the principal's latest response to each (NULL without a principal).
CREATE FUNCTION eventdal_getassetinteractionsforsco(p_principal VARCHAR, p_sco VARCHAR, p_filter VARCHAR)
    RETURNS TABLE (interaction_id BIGINT, name CITEXT, interaction_type BIGINT, display_seq BIGINT,
                   description CITEXT, is_required INTEGER, input_data_type BIGINT, default_value CITEXT,
                   response CITEXT)
    LANGUAGE plpgsql STABLE AS $$
BEGIN
    RETURN QUERY EXECUTE
        'SELECT * FROM (SELECT ai.interaction_id, ai.name, ai.interaction_type, ai.display_seq, ai.description,'
        || ' ai.is_required, ai.input_data_type, ai.default_value,'
        || ' CASE WHEN $1 IS NULL THEN NULL ELSE (SELECT tdres.response FROM pps_transcripts trres'
        || '   JOIN pps_transcript_details tdres ON trres.transcript_id = tdres.transcript_id'
        || '  WHERE ((ai.source_interaction_id IS NOT NULL AND ai.source_interaction_id = tdres.interaction_id)'
        || '      OR (ai.source_interaction_id IS NULL AND ai.interaction_id = tdres.interaction_id))'
        || '    AND trres.principal_id = $1 AND trres.asset_id = sa.asset_id'
        || '  ORDER BY tdres.date_created DESC LIMIT 1) END AS response'
        || ' FROM pps_sco_assets sa JOIN pps_assets a ON sa.asset_id = a.asset_id'
        || ' JOIN pps_scos s ON sa.sco_id = s.sco_id AND sa.version = s.version'
        || ' JOIN pps_asset_interactions ai ON a.asset_id = ai.asset_id'
        || ' WHERE sa.sco_id = $2 AND sa.asset_type = 0) t WHERE 1 = 1 ' || COALESCE(p_filter, '')
    USING CAST(p_principal AS BIGINT), CAST(p_sco AS BIGINT);
END
$$;

-- EventDAL.getDurationQuery(sco, false, true): per attendee of the event, first entry, last
-- exit and seconds spent in the event's content during the event.
CREATE FUNCTION eventdal_getdurationquery(p_sco VARCHAR)
    RETURNS TABLE (principal_id BIGINT, first_in TIMESTAMP, last_out TIMESTAMP, duration BIGINT)
    LANGUAGE sql STABLE AS $$
    SELECT x.principal_id, MIN(x.date_created), MAX(COALESCE(x.date_closed, x.date_end)),
           SUM(CAST(EXTRACT(EPOCH FROM (COALESCE(x.date_closed, x.date_end) - x.date_created)) AS BIGINT))
      FROM (SELECT DISTINCT content_tr.principal_id,
                   CASE WHEN content_tr.date_created < s.date_begin THEN s.date_begin ELSE content_tr.date_created END AS date_created,
                   content_tr.date_closed, s.date_end
              FROM pps_scos s
              JOIN pps_transcripts event_tr ON s.sco_id = event_tr.sco_id
              JOIN pps_principals p ON event_tr.principal_id = p.principal_id
              JOIN pps_transcripts content_tr ON s.source_sco_id = content_tr.sco_id
             WHERE s.sco_id = CAST(p_sco AS BIGINT)
               AND event_tr.status IN ('P', 'F', 'C', 'I') AND content_tr.status IN ('P', 'F', 'C', 'I')
               AND content_tr.principal_id IS NOT NULL AND event_tr.principal_id IS NOT NULL
               AND ((event_tr.date_closed IS NOT NULL AND event_tr.date_created <= s.date_end AND event_tr.date_closed >= s.date_begin)
                    OR (event_tr.date_closed IS NULL AND event_tr.date_created <= s.date_end))
               AND event_tr.ticket LIKE '%l-%'
               AND content_tr.session_id = event_tr.session_id) x
     GROUP BY x.principal_id
$$;

-- The attendees of an event (EventDAL.getDurationQuery(sco, true, false)), for the two
-- attended reports below.
CREATE FUNCTION pps_event_attendees(p_sco BIGINT)
    RETURNS TABLE (principal_id BIGINT, login CITEXT, principal_name CITEXT)
    LANGUAGE sql STABLE AS $$
    SELECT x.principal_id, x.login, x.name
      FROM (SELECT DISTINCT content_tr.principal_id, p.login, p.name
              FROM pps_scos s
              JOIN pps_transcripts event_tr ON s.sco_id = event_tr.sco_id
              JOIN pps_principals p ON event_tr.principal_id = p.principal_id
              JOIN pps_transcripts content_tr ON s.source_sco_id = content_tr.sco_id
             WHERE s.sco_id = p_sco
               AND event_tr.status IN ('P', 'F', 'C', 'I') AND content_tr.status IN ('P', 'F', 'C', 'I')
               AND content_tr.principal_id IS NOT NULL AND event_tr.principal_id IS NOT NULL
               AND ((event_tr.date_closed IS NOT NULL AND event_tr.date_created <= s.date_end AND event_tr.date_closed >= s.date_begin)
                    OR (event_tr.date_closed IS NULL AND event_tr.date_created <= s.date_end))
               AND event_tr.ticket LIKE 'l-%'
               AND content_tr.session_id = event_tr.session_id) x
     GROUP BY x.principal_id, x.login, x.name
$$;

-- ReportingDAL.getReportEventAttendedCount
CREATE FUNCTION reportingdal_getreporteventattendedcount(p_sco VARCHAR, p_filter VARCHAR)
    RETURNS TABLE (num_attended BIGINT)
    LANGUAGE plpgsql STABLE AS $$
BEGIN
    RETURN QUERY EXECUTE
        'SELECT COUNT(DISTINCT principal_id) AS num_attended FROM pps_event_attendees($1) v WHERE 1 = 1 '
        || COALESCE(p_filter, '')
    USING CAST(p_sco AS BIGINT);
END
$$;

-- ReportingDAL.getReportEventAttended
CREATE FUNCTION reportingdal_getreporteventattended(p_sco VARCHAR, p_filter VARCHAR)
    RETURNS TABLE (principal_id BIGINT, login CITEXT, principal_name CITEXT)
    LANGUAGE plpgsql STABLE AS $$
BEGIN
    RETURN QUERY EXECUTE 'SELECT * FROM pps_event_attendees($1) v WHERE 1 = 1 ' || COALESCE(p_filter, '')
    USING CAST(p_sco AS BIGINT);
END
$$;

-- ReportingDAL.getFileDownloadReport: files downloaded in the event (or its source sco) by
-- transcripts that overlap the event.
CREATE FUNCTION reportingdal_getfiledownloadreport(p_sco VARCHAR, p_filter VARCHAR)
    RETURNS TABLE (principal_id BIGINT, content_name CITEXT, date_created TIMESTAMP)
    LANGUAGE plpgsql STABLE AS $$
BEGIN
    RETURN QUERY EXECUTE
        'SELECT * FROM (SELECT DISTINCT t.principal_id, ud.content_name, ud.date_created'
        || ' FROM pps_scos s JOIN pps_user_download_content ud ON (ud.sco_id = s.sco_id OR ud.sco_id = s.source_sco_id)'
        || ' JOIN pps_transcripts t ON t.transcript_id = ud.transcript_id'
        || ' WHERE s.sco_id = $1 AND ((t.date_closed IS NOT NULL AND t.date_created <= s.date_end AND t.date_closed >= s.date_begin)'
        || '   OR (t.date_closed IS NULL AND t.date_created <= s.date_end))) t WHERE 1 = 1 ' || COALESCE(p_filter, '')
    USING CAST(p_sco AS BIGINT);
END
$$;

-- ReportingDAL.getReportRecordingViews: views of the account's recordings (content or link
-- scos with the archive icon), optionally of one principal / sco / period.
CREATE FUNCTION reportingdal_getreportrecordingviews(p_type_content BIGINT, p_type_link BIGINT, p_icon BIGINT,
                                                     p_principal VARCHAR, p_sco VARCHAR, p_date_begin TIMESTAMP,
                                                     p_date_end TIMESTAMP, p_account VARCHAR, p_filter VARCHAR)
    RETURNS TABLE (transcript_id BIGINT, sco_id BIGINT, principal_id BIGINT, login CITEXT, sco_name CITEXT,
                   date_created TIMESTAMP, date_end TIMESTAMP, participant_name CITEXT, time_viewed BIGINT)
    LANGUAGE plpgsql STABLE AS $$
BEGIN
    RETURN QUERY EXECUTE
        'SELECT * FROM (SELECT tr.transcript_id, tr.sco_id, sessions.user_id AS principal_id, principals.login,'
        || ' scos.sco_name, tr.date_created,'
        || ' CASE WHEN (SELECT value FROM pps_acl_fields WHERE acl_id = CASE scos.type WHEN 15 THEN scos.source_sco_id ELSE scos.sco_id2 END'
        || '            AND field_id = 1000 LIMIT 1) = ''true'''
        || '      THEN tr.date_created + COALESCE(tr.time_aicc, 0) * INTERVAL ''1 second'' ELSE tr.date_closed END AS date_end,'
        || ' COALESCE(principals.participant_name, sessions.name) AS participant_name,'
        || ' CASE WHEN tr.date_closed IS NOT NULL THEN CAST(EXTRACT(EPOCH FROM (tr.date_closed - tr.date_created)) * 1000 AS BIGINT) ELSE 0 END AS time_viewed'
        || ' FROM (SELECT sco_id AS sco_id2, name AS sco_name, source_sco_id, type, icon, account_id FROM pps_scos) scos,'
        || ' pps_transcripts tr, pps_user_sessions sessions'
        || ' LEFT JOIN (SELECT pr.principal_id, pr.login, pr.name AS participant_name, pr.type FROM pps_principals pr) principals'
        || '   ON sessions.user_id = principals.principal_id'
        || ' WHERE tr.session_id = sessions.session_id'
        || '   AND (principals.type IS NULL OR principals.type <> 24)'
        || '   AND tr.sco_id = scos.sco_id2 AND (scos.type = $1 OR scos.type = $2) AND scos.icon = $3'
        || '   AND tr.status IN (''I'', ''C'')'
        || '   AND ($4 IS NULL OR principals.principal_id = $4)'
        || '   AND ($5 IS NULL OR tr.sco_id = $5)'
        || '   AND ($6 IS NULL OR tr.date_closed IS NULL OR tr.date_closed > $6)'
        || '   AND ($7 IS NULL OR tr.date_created < $7)'
        || '   AND scos.account_id = $8) t WHERE 1 = 1 ' || COALESCE(p_filter, '')
    USING p_type_content, p_type_link, p_icon, CAST(p_principal AS BIGINT), CAST(p_sco AS BIGINT),
          p_date_begin, p_date_end, CAST(p_account AS BIGINT);
END
$$;

-- Milliseconds a principal spent in a sco's transcripts up to and including transcript p_tr
-- (the "time_taken" of the quiz reports).
CREATE FUNCTION pps_time_taken(p_sco BIGINT, p_principal BIGINT, p_tr BIGINT, p_created TIMESTAMP) RETURNS BIGINT
    LANGUAGE sql STABLE AS $$
    SELECT CAST(ROUND(SUM(session_time)) AS BIGINT)
      FROM (SELECT EXTRACT(EPOCH FROM (MAX(COALESCE(td.date_modified, t2.date_closed)) - t2.date_created)) * 1000 AS session_time
              FROM pps_transcripts t2
              LEFT JOIN pps_transcript_details td ON td.transcript_id = t2.transcript_id
             WHERE t2.sco_id = p_sco AND t2.principal_id IS NOT NULL AND t2.principal_id = p_principal
               AND COALESCE(td.date_created, t2.date_closed) >= t2.date_created
               AND (t2.transcript_id = p_tr OR (t2.status IN ('P', 'F', 'C', 'I', 'X') AND t2.date_created < p_created))
             GROUP BY t2.transcript_id, t2.date_created) t3
$$;

-- ReportingDAL.getReportQuizTakers: the latest attempt of each principal at the sco, with
-- attempts, time taken and certificate.
CREATE FUNCTION reportingdal_getreportquiztakers(p_sco VARCHAR, p_principal VARCHAR, p_transcript VARCHAR,
                                                 p_type BIGINT, p_filter VARCHAR)
    RETURNS TABLE (transcript_id BIGINT, sco_id BIGINT, name CITEXT, principal_id BIGINT, login CITEXT,
                   status CHAR(1), score BIGINT, max_score BIGINT, date_created TIMESTAMP, asset_id BIGINT,
                   permission_id BIGINT, attempts BIGINT, time_aicc NUMERIC, time_taken BIGINT, certificate BIGINT,
                   principal_name CITEXT, answered_survey BIGINT, version BIGINT, override TEXT)
    LANGUAGE plpgsql STABLE AS $$
BEGIN
    RETURN QUERY EXECUTE
        'SELECT * FROM (SELECT t.transcript_id, t.sco_id, scos.name, p.principal_id, p.login, t.status,'
        || ' t.score, t.max_score, t.date_created, t.asset_id, t.permission_id, x.attempts,'
        || ' (SELECT SUM(t3.time_aicc) FROM pps_transcripts t3 WHERE t3.principal_id IS NOT NULL AND t3.sco_id = t.sco_id'
        || '   AND t3.status <> ''D'' AND t3.principal_id = t.principal_id) AS time_aicc,'
        || ' pps_time_taken(t.sco_id, t.principal_id, t.transcript_id, t.date_created) AS time_taken,'
        || ' CASE WHEN t.status IN (''P'', ''C'') THEN t.transcript_id END AS certificate,'
        || ' p.name AS principal_name,'
        || ' (SELECT COUNT(DISTINCT td.transcript_id) FROM pps_transcript_details td WHERE td.transcript_id = t.transcript_id) AS answered_survey,'
        || ' (SELECT MAX(sa.version) FROM pps_sco_assets sa WHERE sa.asset_id = t.asset_id'
        || '    AND sa.sco_id = CASE scos.type WHEN 15 THEN scos.source_sco_id ELSE scos.sco_id END) AS version,'
        || ' CASE (SELECT COUNT(us.session_cookie) FROM pps_user_sessions us WHERE t.session_id = us.session_id'
        || '   AND us.session_cookie LIKE ''tsovr%'') WHEN 0 THEN ''false'' ELSE ''true'' END AS override'
        || ' FROM pps_scos scos, pps_principals p'
        || ' JOIN (SELECT MAX(tx.date_created) AS date_created, SUM(CASE tx.status WHEN ''N'' THEN 0 WHEN ''Q'' THEN 0 ELSE 1 END) AS attempts,'
        || '         tx.sco_id, tx.principal_id'
        || '    FROM pps_transcripts tx'
        || '   WHERE EXISTS (SELECT 1 FROM pps_transcripts ty WHERE ty.sco_id = $1 AND tx.principal_id = ty.principal_id'
        || '                   AND ty.status IN (''P'', ''F'', ''C'', ''I''))'
        || '     AND tx.status IN (''P'', ''F'', ''C'', ''I'', ''N'', ''Q'')'
        || '     AND tx.principal_id IS NOT NULL AND ($2 IS NULL OR tx.principal_id = $2) AND ($1 IS NULL OR tx.sco_id = $1)'
        || '   GROUP BY tx.principal_id, tx.sco_id) x ON p.principal_id = x.principal_id'
        || ' JOIN pps_transcripts t ON x.date_created = t.date_created'
        || ' WHERE t.status IN (''P'', ''F'', ''C'', ''I'', ''N'', ''Q'') AND x.principal_id = t.principal_id'
        || '   AND t.principal_id IS NOT NULL AND ($2 IS NULL OR t.principal_id = $2) AND ($1 IS NULL OR t.sco_id = $1)'
        || '   AND t.sco_id = scos.sco_id AND ($3 IS NULL OR t.transcript_id = $3) AND ($4 IS NULL OR scos.type = $4)'
        || ') t WHERE 1 = 1 ' || COALESCE(p_filter, '')
    USING CAST(p_sco AS BIGINT), CAST(p_principal AS BIGINT), CAST(p_transcript AS BIGINT), p_type;
END
$$;

-- ReportingDAL.getReportQuizResults: every enabled user (no group) in a group with an entry
-- on the curriculum (or the sco, its folder for a link) with the latest result of the user at
-- the sco, status 'N' when the user has none.
CREATE FUNCTION reportingdal_getreportquizresults(p_curriculum VARCHAR, p_sco VARCHAR, p_account VARCHAR,
                                                  p_email_field BIGINT, p_training_type BIGINT, p_principal VARCHAR,
                                                  p_transcript VARCHAR, p_type BIGINT, p_filter VARCHAR)
    RETURNS TABLE (transcript_id BIGINT, principal_id BIGINT, principal_name CITEXT, login CITEXT, sco_id BIGINT,
                   status CHAR(1), score BIGINT, max_score BIGINT, date_created TIMESTAMP, asset_id BIGINT,
                   permission_id BIGINT, attempts BIGINT, time_taken BIGINT, certificate BIGINT, version BIGINT,
                   override TEXT)
    LANGUAGE plpgsql STABLE AS $$
BEGIN
    RETURN QUERY EXECUTE
        'WITH principals_tree AS ('
        || ' SELECT p.principal_id AS prin_id FROM pps_principals p'
        || '   JOIN pps_acl_entries e ON e.principal_id = p.principal_id'
        || '    AND e.acl_id = (SELECT CASE s.type WHEN 15 THEN s.folder_id ELSE s.sco_id END FROM pps_scos s WHERE s.sco_id = COALESCE($1, $2))'
        || '  WHERE p.account_id = $3 AND p.disabled IS NULL AND p.principal_id NOT IN (-10, -12)),'
        || ' actual_results AS ('
        || ' SELECT t.transcript_id, t.sco_id, p.principal_id AS p_id, t.status AS display_status, t.score, t.max_score,'
        || '   t.date_created, t.asset_id, t.permission_id, x.attempts,'
        || '   pps_time_taken(t.sco_id, t.principal_id, t.transcript_id, t.date_created) AS time_taken,'
        || '   CASE WHEN t.status IN (''P'', ''C'') THEN t.transcript_id END AS certificate,'
        || '   (SELECT MAX(sa.version) FROM pps_sco_assets sa WHERE sa.asset_id = t.asset_id'
        || '      AND sa.sco_id = CASE scos.type WHEN 15 THEN scos.source_sco_id ELSE scos.sco_id END) AS version,'
        || '   CASE (SELECT COUNT(us.session_cookie) FROM pps_user_sessions us WHERE t.session_id = us.session_id'
        || '     AND us.session_cookie LIKE ''tsovr%'') WHEN 0 THEN ''false'' ELSE ''true'' END AS override'
        || '   FROM pps_scos scos, pps_principals p'
        || '   JOIN (SELECT MAX(tx.date_created) AS date_created,'
        || '           CASE (SELECT COUNT(s.sco_id) FROM pps_scos s, pps_scos ss WHERE s.type = 0 AND s.icon = 1'
        || '                   AND s.source_sco_id = ss.sco_id AND ss.type = 15 AND ss.icon = 8 AND tx.sco_id = s.sco_id)'
        || '             WHEN 0 THEN COUNT(tx.transcript_id) ELSE 1 END AS attempts, tx.principal_id'
        || '      FROM pps_transcripts tx WHERE tx.status IN (''P'', ''F'', ''C'', ''I'')'
        || '       AND tx.principal_id IS NOT NULL AND ($4 IS NULL OR tx.principal_id = $4) AND ($2 IS NULL OR tx.sco_id = $2)'
        || '     GROUP BY tx.principal_id, tx.sco_id) x ON p.principal_id = x.principal_id'
        || '   JOIN pps_transcripts t ON x.date_created = t.date_created'
        || '  WHERE t.status IN (''P'', ''F'', ''C'', ''I'') AND x.principal_id = t.principal_id'
        || '    AND t.principal_id IS NOT NULL AND ($4 IS NULL OR t.principal_id = $4) AND ($2 IS NULL OR t.sco_id = $2)'
        || '    AND t.sco_id = scos.sco_id AND ($5 IS NULL OR t.transcript_id = $5) AND ($6 IS NULL OR scos.type = $6))'
        || ' SELECT * FROM (SELECT DISTINCT ar.transcript_id, prin.principal_id, prin.name AS principal_name, prin.login,'
        || '   ar.sco_id, CAST(COALESCE(ar.display_status, ''N'') AS CHAR(1)) AS status, ar.score, ar.max_score, ar.date_created,'
        || '   ar.asset_id, ar.permission_id, ar.attempts, ar.time_taken, ar.certificate, ar.version, ar.override'
        || '   FROM principals_tree pt JOIN pps_group_member_rollup r ON pt.prin_id = r.group_id'
        || '   JOIN pps_principals prin ON r.principal_id = prin.principal_id'
        || '   LEFT JOIN actual_results ar ON ar.p_id = prin.principal_id'
        || '  WHERE prin.disabled IS NULL AND prin.has_children = 0) t_wrapper WHERE 1 = 1 ' || COALESCE(p_filter, '')
    USING CAST(p_curriculum AS BIGINT), CAST(p_sco AS BIGINT), CAST(p_account AS BIGINT),
          CAST(p_principal AS BIGINT), CAST(p_transcript AS BIGINT), p_type;
END
$$;

-- ReportingDAL.getReportMeetingSessionUsers: per attendee of the session asset, first entry,
-- last exit, time in the room (hh:mi:ss) and span of the session.
CREATE FUNCTION reportingdal_getreportmeetingsessionusers(p_asset VARCHAR, p_filter VARCHAR)
    RETURNS TABLE (principal_name CITEXT, principal_id BIGINT, date_created TIMESTAMP, date_end TIMESTAMP,
                   time_taken TEXT, total_session_time TEXT)
    LANGUAGE plpgsql STABLE AS $$
BEGIN
    RETURN QUERY EXECUTE
        'SELECT * FROM (SELECT principal_name, principal_id, date_created, date_end,'
        || ' to_char(time_taken_sum * INTERVAL ''1 millisecond'', ''HH24:MI:SS'') AS time_taken,'
        || ' to_char(date_end - date_created, ''HH24:MI:SS'') AS total_session_time'
        || ' FROM (SELECT x.principal_name, x.principal_id, MIN(x.date_created) AS date_created, MAX(x.date_closed) AS date_end,'
        || '   SUM(EXTRACT(EPOCH FROM (x.date_closed - x.date_created))) * 1000 AS time_taken_sum'
        || '   FROM (SELECT CASE WHEN p.name IS NOT NULL THEN p.name ELSE us.name END AS principal_name,'
        || '           tr.principal_id, tr.date_created, tr.date_closed'
        || '      FROM pps_transcripts tr JOIN pps_user_sessions us ON tr.session_id = us.session_id'
        || '      LEFT JOIN pps_principals p ON p.principal_id = tr.principal_id'
        || '     WHERE tr.asset_id = $1 AND tr.status IN (''P'', ''F'', ''C'', ''I'') AND (p.type IS NULL OR p.type <> 24)) x'
        || '  GROUP BY x.principal_id, x.principal_name) t) t WHERE 1 = 1 ' || COALESCE(p_filter, '')
    USING CAST(p_asset AS BIGINT);
END
$$;

-- ReportingDAL.getReportCurriculumStatus: completed / incomplete / enrolled users of a
-- curriculum and its last use (one row).
CREATE FUNCTION reportingdal_getreportcurriculumstatus(p_sco VARCHAR, p_account VARCHAR)
    RETURNS TABLE (num_completed BIGINT, num_incomplete BIGINT, num_enrollees BIGINT, date_last_taken TIMESTAMP)
    LANGUAGE sql STABLE AS $$
    WITH latest AS (
        SELECT t.principal_id, MAX(t.status) AS status, MAX(t.date_created) AS date_created
          FROM pps_transcripts t
          JOIN (SELECT principal_id, MAX(date_created) AS date_created FROM pps_transcripts
                 WHERE status IN ('C', 'P') AND sco_id = CAST(p_sco AS BIGINT) AND principal_id IS NOT NULL
                 GROUP BY principal_id) d ON d.principal_id = t.principal_id AND d.date_created = t.date_created
         WHERE t.sco_id = CAST(p_sco AS BIGINT) AND t.status IN ('C', 'P')
         GROUP BY t.principal_id
        UNION ALL
        SELECT t.principal_id, MAX(t.status), MAX(t.date_created)
          FROM pps_transcripts t
          JOIN (SELECT principal_id, MAX(date_created) AS date_created FROM pps_transcripts
                 WHERE status IN ('F', 'I') AND sco_id = CAST(p_sco AS BIGINT) AND principal_id IS NOT NULL
                   AND principal_id NOT IN (SELECT principal_id FROM pps_transcripts
                                             WHERE status IN ('C', 'P') AND sco_id = CAST(p_sco AS BIGINT)
                                               AND principal_id IS NOT NULL)
                 GROUP BY principal_id) d ON d.principal_id = t.principal_id AND d.date_created = t.date_created
         WHERE t.sco_id = CAST(p_sco AS BIGINT) AND t.status IN ('F', 'I')
         GROUP BY t.principal_id)
    SELECT SUM(CASE l.status WHEN 'C' THEN 1 ELSE 0 END), SUM(CASE l.status WHEN 'I' THEN 1 ELSE 0 END),
           COUNT(p1.principal_id), MAX(l.date_created)
      FROM latest l
      RIGHT JOIN (SELECT DISTINCT p.principal_id
                    FROM pps_acl_entries a
                    JOIN pps_group_member_rollup g ON a.principal_id = g.group_id
                    JOIN pps_principals p ON g.principal_id = p.principal_id
                   WHERE a.acl_id = CAST(p_sco AS BIGINT) AND p.type IN (0, 11, 13) AND p.disabled IS NULL
                     AND a.permission_id IN (2, 14) AND p.account_id = CAST(p_account AS BIGINT)) p1
        ON l.principal_id = p1.principal_id
$$;

-- ReportingDAL.getReportMyTraining: the principal's trainings: the latest passed/completed
-- transcript per sco (with certificate) and every other open transcript.
CREATE FUNCTION reportingdal_getreportmytraining(p_account VARCHAR, p_principal VARCHAR, p_filter VARCHAR)
    RETURNS TABLE (transcript_id BIGINT, name CITEXT, sco_id BIGINT, url_path CITEXT, principal_id BIGINT,
                   status CHAR(1), login CITEXT, score BIGINT, max_score BIGINT, date_taken TIMESTAMP,
                   certificate BIGINT, principal_name CITEXT, sco_tag CITEXT, sco_id_type BIGINT, icon BIGINT)
    LANGUAGE plpgsql STABLE AS $$
BEGIN
    RETURN QUERY EXECUTE
        'SELECT * FROM ('
        || ' SELECT MAX(t.transcript_id) AS transcript_id, MAX(scos.name) AS name, scos.sco_id, MAX(scos.url_path) AS url_path,'
        || '   p.principal_id, t.status, MAX(p.login) AS login, MAX(t.score) AS score, MAX(t.max_score) AS max_score,'
        || '   MAX(t.date_created) AS date_taken, MAX(t.transcript_id) AS certificate, MAX(p.name) AS principal_name,'
        || '   (SELECT value FROM pps_acl_fields WHERE acl_id = scos.sco_id AND field_id = 4) AS sco_tag,'
        || '   MAX(scos.type) AS sco_id_type, MAX(scos.icon) AS icon'
        || '   FROM pps_transcripts t JOIN pps_principals p ON t.principal_id = p.principal_id'
        || '   JOIN pps_scos scos ON t.sco_id = scos.sco_id'
        || '  WHERE t.status IN (''C'', ''P'') AND t.principal_id = $1 AND scos.account_id = $2'
        || '    AND t.date_created = (SELECT MAX(t2.date_created) FROM pps_transcripts t2'
        || '                           WHERE t2.sco_id = t.sco_id AND t2.principal_id = t.principal_id AND t2.status = t.status)'
        || '  GROUP BY scos.sco_id, p.principal_id, t.status'
        || ' UNION ALL'
        || ' SELECT t.transcript_id, scos.name, scos.sco_id, scos.url_path, p.principal_id, t.status, p.login, t.score,'
        || '   t.max_score, t.date_created, NULL, p.name,'
        || '   (SELECT value FROM pps_acl_fields WHERE acl_id = scos.sco_id AND field_id = 4), scos.type, scos.icon'
        || '   FROM pps_transcripts t JOIN pps_principals p ON t.principal_id = p.principal_id'
        || '   JOIN pps_scos scos ON t.sco_id = scos.sco_id'
        || '  WHERE t.status NOT IN (''D'', ''C'', ''P'') AND t.principal_id = $1 AND scos.account_id = $2'
        || ') t WHERE 1 = 1 ' || COALESCE(p_filter, '')
    USING CAST(p_principal AS BIGINT), CAST(p_account AS BIGINT);
END
$$;

-- ReportingDAL.getPeakConcurrentLearnersForGraph: per interval of p_granularity ('day',
-- 'week', 'month', 'hour', ...) from p_start to p_end, the most training licences held at once
-- and the refusals; at most p_max_recursion intervals.
CREATE FUNCTION reportingdal_getpeakconcurrentlearnersforgraph(p_start TIMESTAMP, p_end TIMESTAMP, p_account VARCHAR,
                                                               p_granularity VARCHAR, p_max_recursion VARCHAR)
    RETURNS TABLE (name TIMESTAMP, used BIGINT, denied BIGINT)
    LANGUAGE sql STABLE AS $$
    WITH RECURSIVE intervals (from_date, to_date, n) AS (
        SELECT p_start, p_start + CAST('1 ' || p_granularity AS INTERVAL), 1
        UNION ALL
        SELECT to_date, to_date + CAST('1 ' || p_granularity AS INTERVAL), n + 1
          FROM intervals
         WHERE to_date < p_end AND n < CAST(COALESCE(NULLIF(p_max_recursion, ''), '100') AS INTEGER)),
    wrap_intervals AS (
        SELECT DISTINCT CASE WHEN i.from_date < p_start THEN p_start ELSE i.from_date END AS from_date,
                        CASE WHEN i.to_date > p_end OR i.to_date IS NULL THEN p_end ELSE i.to_date END AS to_date
          FROM intervals i)
    SELECT i.from_date,
           MAX(CASE WHEN l.start_date BETWEEN i.from_date AND i.to_date THEN l.reserved_licenses ELSE 0 END),
           SUM(CASE WHEN l.start_date BETWEEN i.from_date AND i.to_date AND l.status = 'D' THEN 1 ELSE 0 END)
      FROM pps_training_license_activity l, wrap_intervals i
     WHERE l.account_id = CAST(p_account AS BIGINT)
     GROUP BY i.from_date, i.to_date
     ORDER BY i.from_date
$$;

-- ReportingDAL.getMarketoBulkReport (report-bulk-marketo): the registrations of the events of
-- the accounts linked to a marketing account (acl field 1151), with attendance.
CREATE FUNCTION createcomprehensivemarketoreport()
    RETURNS TABLE (account_id BIGINT, ref_account_id TEXT, event_id BIGINT, event_name VARCHAR,
                   date_begin TIMESTAMP, date_end TIMESTAMP, principal_id BIGINT, login VARCHAR,
                   email TEXT, permission_id BIGINT, attended TEXT)
    LANGUAGE sql STABLE AS $$
    SELECT s.account_id, ref.value, s.sco_id, s.name, s.date_begin, s.date_end, p.principal_id, p.login,
           (SELECT af.value FROM pps_acl_fields af WHERE af.acl_id = p.principal_id AND af.field_id = 1),
           e.permission_id,
           CASE WHEN EXISTS (SELECT 1 FROM pps_transcripts t WHERE t.sco_id IN (s.sco_id, s.source_sco_id)
                              AND t.principal_id = p.principal_id AND t.status IN ('P', 'F', 'C', 'I'))
                THEN 'true' ELSE 'false' END
      FROM pps_scos s
      JOIN pps_acl_fields ref ON ref.acl_id = s.account_id AND ref.field_id = 1151
      JOIN pps_acl_entries e ON e.acl_id = s.sco_id
      JOIN pps_principals p ON p.principal_id = e.principal_id AND p.has_children = 0
     WHERE s.type = 16 AND s.disabled IS NULL
     ORDER BY s.account_id, s.sco_id, p.principal_id
$$;

-- text = bigint: T-SQL compares a string with a number as the number (the implicit conversion of
-- data type precedence), e.g. ReportingDAL.getEventEmailCSVReport joins the template id an acl
-- field holds to pps_cq_templates.template_id.
CREATE FUNCTION pps_text_eq_bigint(a TEXT, b BIGINT) RETURNS BOOLEAN
    LANGUAGE sql IMMUTABLE AS $$ SELECT CAST(a AS BIGINT) = b $$;
CREATE OPERATOR = (LEFTARG = TEXT, RIGHTARG = BIGINT, FUNCTION = pps_text_eq_bigint);
