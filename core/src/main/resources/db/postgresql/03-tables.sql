-- Tables of the server (PostgreSQL). Loaded by install.sql into the schema named by DB_OWNER.
-- Columns: the fields of the model classes (com.lanvadex.breeze.model, Info.Fields: ids and longs
-- BIGINT, booleans INTEGER 0/1, one-character enums CHAR(1), dates and "disabled" TIMESTAMP (UTC),
-- strings CITEXT, with a check of the length where the column has one) plus the columns the
-- DAL's own SQL reads and writes. Strings compare case-insensitively, as under SQL Server's
-- default collation, which the code's SQL relies on (logins, names, url paths, unique indexes).
-- Names are unquoted (the transpiler upper-cases them, PostgreSQL folds them to lower case),
-- except "LIMIT" and "COUNT", which the transpiler quotes.

-- model AccessKey
CREATE TABLE pps_access_keys (
    acl_id                           BIGINT,
    access_key                       CITEXT CHECK (LENGTH(access_key) <= 64),
    parent_acl_id                    BIGINT,
    action                           CITEXT CHECK (LENGTH(action) <= 60),
    date_expired                     TIMESTAMP,
    PRIMARY KEY (acl_id, access_key)
);

-- model AccountFeature
CREATE TABLE pps_account_features (
    account_id                       BIGINT,
    feature_id                       BIGINT,
    date_begin                       TIMESTAMP,
    date_end                         TIMESTAMP,
    PRIMARY KEY (account_id, feature_id)
);

-- account change log (AccountDAL)
CREATE TABLE pps_account_history (
    history_id                       BIGINT,
    account_id                       BIGINT,
    change_list                      CITEXT,
    date_modified                    TIMESTAMP,
    principal_id                     BIGINT,
    PRIMARY KEY (history_id)
);

-- model AccountPermission
CREATE TABLE pps_account_permissions (
    account_id                       BIGINT,
    permission_id                    BIGINT,
    name                             CITEXT CHECK (LENGTH(name) <= 60),
    permissions_granted              BIGINT,
    permissions_denied               BIGINT,
    PRIMARY KEY (account_id, permission_id)
);

-- model AccountSharedSecret
CREATE TABLE pps_account_shared_secrets (
    account_id                       BIGINT,
    shared_secret                    CITEXT CHECK (LENGTH(shared_secret) <= 256),
    PRIMARY KEY (account_id)
);

-- model AccountTOS
CREATE TABLE pps_account_tos (
    account_id                       BIGINT,
    principal_id                     BIGINT,
    version_acceptance               CITEXT CHECK (LENGTH(version_acceptance) <= 60),
    date_accepted                    TIMESTAMP,
    duedate_acceptance               TIMESTAMP,
    date_created                     TIMESTAMP,
    PRIMARY KEY (account_id)
);

-- model Account
CREATE TABLE pps_accounts (
    account_id                       BIGINT,
    name                             CITEXT CHECK (LENGTH(name) <= 60) NOT NULL,
    type                             BIGINT,
    domain_name                      CITEXT CHECK (LENGTH(domain_name) <= 250) NOT NULL,
    date_created                     TIMESTAMP,
    date_modified                    TIMESTAMP,
    disabled                         TIMESTAMP,
    date_expired                     TIMESTAMP,
    status                           CHAR(1),
    zone_id                          BIGINT,
    schema_version                   BIGINT,
    serial_key                       CITEXT CHECK (LENGTH(serial_key) <= 23),
    payment_type                     BIGINT,
    tos_status                       CHAR(1),
    sales_contact_id                 BIGINT,
    PRIMARY KEY (account_id)
);

-- model AclEntry
CREATE TABLE pps_acl_entries (
    acl_id                           BIGINT,
    principal_id                     BIGINT,
    permission_id                    BIGINT,
    PRIMARY KEY (acl_id, principal_id)
);

-- model AclField
CREATE TABLE pps_acl_fields (
    acl_id                           BIGINT,
    field_id                         BIGINT,
    value                            CITEXT,
    PRIMARY KEY (acl_id, field_id)
);

-- model AclMultiField
CREATE TABLE pps_acl_multi_fields (
    df_id                            BIGINT,
    acl_id                           BIGINT,
    field_id                         BIGINT,
    value                            CITEXT,
    description                      CITEXT,
    disabled                         TIMESTAMP,
    PRIMARY KEY (df_id)
);

-- model Preferences
CREATE TABLE pps_acl_preferences (
    acl_id                           BIGINT,
    lang                             BIGINT,
    time_zone_id                     BIGINT,
    PRIMARY KEY (acl_id)
);

-- model AclQuotaHistory
CREATE TABLE pps_acl_quota_history (
    history_id                       BIGINT,
    acl_id                           BIGINT,
    quota_id                         BIGINT,
    date_begin                       TIMESTAMP,
    date_end                         TIMESTAMP,
    "LIMIT"                          BIGINT,
    soft_limit                       BIGINT,
    PRIMARY KEY (history_id)
);

-- model AclQuota
CREATE TABLE pps_acl_quotas (
    acl_id                           BIGINT,
    quota_id                         BIGINT,
    date_begin                       TIMESTAMP,
    date_end                         TIMESTAMP,
    used                             BIGINT,
    "LIMIT"                          BIGINT,
    soft_limit                       BIGINT,
    threshold_pct                    BIGINT,
    threshold_absolute               BIGINT,
    login_notif                      INTEGER DEFAULT 0,
    email_notif                      INTEGER DEFAULT 0,
    monthly_emails                   INTEGER DEFAULT 0,
    PRIMARY KEY (acl_id, quota_id)
);

-- every ancestor of an acl, at any depth (CoreDAL)
CREATE TABLE pps_acl_rollup (
    acl_id                           BIGINT,
    parent_acl_id                    BIGINT,
    depth                            INTEGER
);

-- model AclTag
CREATE TABLE pps_acl_tags (
    acl_id                           BIGINT,
    tag_id                           BIGINT,
    PRIMARY KEY (acl_id, tag_id)
);

-- model AclTeleProvider
CREATE TABLE pps_acl_tele_providers (
    acl_id                           BIGINT,
    provider_id                      BIGINT,
    provider_status                  CHAR(1),
    recording_source                 CITEXT CHECK (LENGTH(recording_source) <= 60),
    PRIMARY KEY (acl_id, provider_id)
);

-- model Acl
CREATE TABLE pps_acls (
    acl_id                           BIGINT,
    parent_acl_id                    BIGINT,
    owner_principal_id               BIGINT,
    PRIMARY KEY (acl_id)
);

-- model ActionPrincipalStatus
CREATE TABLE pps_action_principal_status (
    action_id                        BIGINT,
    principal_id                     BIGINT,
    status                           CHAR(1),
    email_subject                    CITEXT,
    date_created                     TIMESTAMP,
    PRIMARY KEY (action_id, principal_id)
);

-- model Action
CREATE TABLE pps_actions (
    action_id                        BIGINT,
    target_acl_id                    BIGINT,
    action_type_id                   BIGINT,
    template_id                      BIGINT,
    zone_id                          BIGINT,
    status                           CHAR(1),
    schedule                         CITEXT,
    body                             CITEXT,
    date_scheduled                   TIMESTAMP,
    date_completed                   TIMESTAMP,
    date_modified                    TIMESTAMP,
    PRIMARY KEY (action_id)
);

-- annotations of an asset by a principal
CREATE TABLE pps_asset_annotations (
    asset_id                         BIGINT,
    principal_id                     BIGINT
);

-- model AssetEntry
CREATE TABLE pps_asset_entries (
    asset_id                         BIGINT,
    filename                         CITEXT CHECK (LENGTH(filename) <= 512),
    mimetype                         CITEXT CHECK (LENGTH(mimetype) <= 128),
    filename_swf                     CITEXT CHECK (LENGTH(filename_swf) <= 512),
    mimetype_swf                     CITEXT CHECK (LENGTH(mimetype_swf) <= 128),
    filename_html5                   CITEXT CHECK (LENGTH(filename_html5) <= 512),
    mimetype_html5                   CITEXT CHECK (LENGTH(mimetype_html5) <= 128),
    width                            BIGINT,
    height                           BIGINT,
    parameters                       CITEXT,
    PRIMARY KEY (asset_id, filename)
);

-- model AssetHost
CREATE TABLE pps_asset_hosts (
    asset_id                         BIGINT,
    host_id                          BIGINT,
    status                           CHAR(1),
    PRIMARY KEY (asset_id, host_id)
);

-- model AssetInteraction
CREATE TABLE pps_asset_interactions (
    interaction_id                   BIGINT,
    source_interaction_id            BIGINT,
    asset_id                         BIGINT,
    name                             CITEXT CHECK (LENGTH(name) <= 64) NOT NULL,
    interaction_type                 BIGINT,
    display_seq                      BIGINT,
    description                      CITEXT CHECK (LENGTH(description) <= 2048),
    is_required                      INTEGER DEFAULT 0,
    input_data_type                  BIGINT,
    default_value                    CITEXT CHECK (LENGTH(default_value) <= 100),
    PRIMARY KEY (interaction_id)
);

-- model AssetResponse
CREATE TABLE pps_asset_responses (
    interaction_id                   BIGINT,
    response                         CITEXT CHECK (LENGTH(response) <= 64),
    description                      CITEXT CHECK (LENGTH(description) <= 2048) NOT NULL,
    display_seq                      BIGINT,
    native_quiz_correct_answer       BIGINT,
    PRIMARY KEY (interaction_id, display_seq)
);

-- model AssetStorageHistory
CREATE TABLE pps_asset_storage_history (
    storage_volume_id                BIGINT,
    file_path                        CITEXT CHECK (LENGTH(file_path) <= 1024) NOT NULL,
    operation                        CITEXT CHECK (LENGTH(operation) <= 32) NOT NULL
);

-- model AssetStorageStatus
CREATE TABLE pps_asset_storage_status (
    storage_volume_id                BIGINT,
    asset_id                         BIGINT,
    physical_path                    CITEXT CHECK (LENGTH(physical_path) <= 254) NOT NULL,
    file_name                        CITEXT CHECK (LENGTH(file_name) <= 32) NOT NULL,
    bytes                            BIGINT,
    date_last_accessed               TIMESTAMP,
    date_stored                      TIMESTAMP,
    date_created                     TIMESTAMP,
    disabled                         TIMESTAMP,
    asset_digest                     CITEXT CHECK (LENGTH(asset_digest) <= 32),
    PRIMARY KEY (storage_volume_id, asset_id)
);

-- model AssetUserQuestionResponse
CREATE TABLE pps_asset_user_question_responses (
    question_id                      BIGINT,
    description                      CITEXT CHECK (LENGTH(description) <= 2048),
    transcript_id                    BIGINT,
    date_created                     TIMESTAMP,
    response_id                      BIGINT
);

-- model AssetUserQuestions
CREATE TABLE pps_asset_user_questions (
    question_id                      BIGINT,
    sco_id                           BIGINT,
    description                      CITEXT CHECK (LENGTH(description) <= 2048),
    transcript_id                    BIGINT,
    date_created                     TIMESTAMP,
    PRIMARY KEY (question_id)
);

-- model Asset
CREATE TABLE pps_assets (
    asset_id                         BIGINT,
    physical_path                    CITEXT CHECK (LENGTH(physical_path) <= 512),
    byte_count                       BIGINT,
    byte_count_compressed            BIGINT,
    file_count                       BIGINT,
    date_created                     TIMESTAMP,
    date_end                         TIMESTAMP,
    asset_info_bitset                BIGINT,
    PRIMARY KEY (asset_id)
);

-- model AWSServerInfo
CREATE TABLE pps_aws_instances (
    seminar_session_id               BIGINT,
    PRIMARY KEY (seminar_session_id)
);

-- model CampaignMap
CREATE TABLE pps_campaigns_map (
    mapping_id                       BIGINT,
    account_id                       BIGINT,
    PRIMARY KEY (mapping_id)
);

-- model CCAPPProvider
CREATE TABLE pps_ccapp_provider (
    ccapp_provider_id                BIGINT,
    provider_meeting_id              CITEXT CHECK (LENGTH(provider_meeting_id) <= 150) NOT NULL,
    token                            CITEXT CHECK (LENGTH(token) <= 50),
    sco_id                           BIGINT,
    account_id                       BIGINT,
    principal_id                     BIGINT,
    date_modified                    TIMESTAMP,
    disabled                         TIMESTAMP,
    PRIMARY KEY (ccapp_provider_id)
);

-- model AssetChannelTicket
CREATE TABLE pps_channel_tickets (
    asset_id                         BIGINT,
    sco_id                           BIGINT,
    channel_ticket                   CITEXT CHECK (LENGTH(channel_ticket) <= 128),
    ncc_cluster_url                  CITEXT CHECK (LENGTH(ncc_cluster_url) <= 1024),
    recording_sco_ids                CITEXT CHECK (LENGTH(recording_sco_ids) <= 1024),
    date_created                     TIMESTAMP,
    date_closed                      TIMESTAMP,
    PRIMARY KEY (asset_id)
);

-- model CloudStorProviderDetails
CREATE TABLE pps_cloud_stor_provider_details (
    account_id                       BIGINT,
    cloud_stor_provider_id           BIGINT,
    PRIMARY KEY (account_id, cloud_stor_provider_id)
);

-- model CloudStorProvider
CREATE TABLE pps_cloud_stor_providers (
    cloud_stor_provider_id           BIGINT,
    cloud_stor_provider_name         CITEXT CHECK (LENGTH(cloud_stor_provider_name) <= 254) NOT NULL,
    cloud_stor_provider_url          CITEXT CHECK (LENGTH(cloud_stor_provider_url) <= 1024),
    disabled                         TIMESTAMP,
    PRIMARY KEY (cloud_stor_provider_id)
);

-- model CloudStorRequest
CREATE TABLE pps_cloud_stor_request (
    cloud_stor_request_id            BIGINT,
    cloud_stor_consumer_id           CITEXT CHECK (LENGTH(cloud_stor_consumer_id) <= 254),
    cloud_stor_provider              CITEXT CHECK (LENGTH(cloud_stor_provider) <= 254),
    cloud_stor_key                   CITEXT CHECK (LENGTH(cloud_stor_key) <= 254),
    cloud_stor_key_expires           TIMESTAMP,
    cloud_stor_access_token          CITEXT CHECK (LENGTH(cloud_stor_access_token) <= 4000),
    transcript_id                    BIGINT,
    user_id                          BIGINT,
    PRIMARY KEY (cloud_stor_request_id)
);

-- model Config
CREATE TABLE pps_config (
    section                          CITEXT CHECK (LENGTH(section) <= 60),
    name                             CITEXT CHECK (LENGTH(name) <= 60),
    value                            CITEXT,
    init_vector                      CITEXT CHECK (LENGTH(init_vector) <= 128),
    PRIMARY KEY (section, name)
);

-- model CorruptIndexHost
CREATE TABLE pps_corrupt_index_hosts (
    asset_id                         BIGINT,
    account_id                       BIGINT,
    PRIMARY KEY (asset_id)
);

-- model CQTemplate
CREATE TABLE pps_cq_templates (
    template_id                      BIGINT,
    account_id                       BIGINT,
    principal_id                     BIGINT,
    name                             CITEXT CHECK (LENGTH(name) <= 256),
    display_name                     CITEXT CHECK (LENGTH(display_name) <= 256),
    path                             CITEXT CHECK (LENGTH(path) <= 256),
    template_type                    CHAR(1),
    access                           CHAR(1),
    is_shared                        INTEGER DEFAULT 0,
    date_created                     TIMESTAMP,
    date_modified                    TIMESTAMP,
    disabled                         TIMESTAMP,
    is_responsive_template           CITEXT CHECK (LENGTH(is_responsive_template) <= 10) DEFAULT '0' NOT NULL,
    PRIMARY KEY (template_id)
);

-- credit changes approved by a principal
CREATE TABLE pps_credit_history (
    approve_principal_id             BIGINT
);

-- model CurrentTranscriptInteraction
CREATE TABLE pps_current_transcript_details (
    transcript_id                    BIGINT,
    interaction_id                   BIGINT,
    response                         CITEXT,
    score                            BIGINT,
    date_created                     TIMESTAMP,
    date_modified                    TIMESTAMP,
    score_raw                        BIGINT,
    score_max                        BIGINT,
    score_min                        BIGINT,
    recordcreated                    TIMESTAMP DEFAULT (now() AT TIME ZONE 'utc'),
    PRIMARY KEY (transcript_id, interaction_id)
);

-- model CurrentTranscript
CREATE TABLE pps_current_transcripts (
    transcript_id                    BIGINT,
    ticket                           CITEXT CHECK (LENGTH(ticket) <= 64),
    status                           CHAR(1) DEFAULT 'N',
    session_id                       BIGINT,
    principal_id                     BIGINT,
    sco_id                           BIGINT,
    asset_id                         BIGINT,
    permission_id                    BIGINT,
    data_field_id                    BIGINT,
    audit_id                         BIGINT,
    score                            BIGINT,
    max_score                        BIGINT,
    time_aicc                        BIGINT,
    bytes_up                         BIGINT DEFAULT 0,
    bytes_down                       BIGINT DEFAULT 0,
    date_closed                      TIMESTAMP,
    date_created                     TIMESTAMP,
    recordcreated                    TIMESTAMP DEFAULT (now() AT TIME ZONE 'utc'),
    PRIMARY KEY (transcript_id)
);

-- model DorrivanAccount
CREATE TABLE pps_dorrivan_accounts (
    account_id                       BIGINT,
    account_status                   CITEXT CHECK (LENGTH(account_status) <= 60),
    is_in_use                        INTEGER DEFAULT 0,
    vendor_provided                  BIGINT,
    tracking_server                  CITEXT CHECK (LENGTH(tracking_server) <= 254),
    visitor_namespace                CITEXT CHECK (LENGTH(visitor_namespace) <= 254),
    vendor_provided_report_suite_id  CITEXT CHECK (LENGTH(vendor_provided_report_suite_id) <= 254),
    custom_report_suite_id           CITEXT CHECK (LENGTH(custom_report_suite_id) <= 254),
    PRIMARY KEY (account_id)
);

-- model EmailAliasGroup
CREATE TABLE pps_email_alias_groups (
    group_id                         BIGINT,
    account_id                       BIGINT,
    group_type                       CITEXT CHECK (LENGTH(group_type) <= 60),
    group_description                CITEXT CHECK (LENGTH(group_description) <= 254),
    disabled                         TIMESTAMP,
    PRIMARY KEY (group_id)
);

-- e-mail aliases of an alias group (ScoDAL)
CREATE TABLE pps_email_aliases (
    email_alias_id                   BIGINT,
    group_id                         BIGINT,
    name                             CITEXT CHECK (LENGTH(name) <= 254),
    email                            CITEXT CHECK (LENGTH(email) <= 254),
    disabled                         TIMESTAMP
);

-- model EmailDetail
CREATE TABLE pps_email_details (
    action_id                        BIGINT,
    email_alias_id                   BIGINT,
    PRIMARY KEY (action_id)
);

-- model EncoderError
CREATE TABLE pps_encoder_errors (
    error_id                         BIGINT,
    error_name                       CITEXT CHECK (LENGTH(error_name) <= 254),
    retry_number                     BIGINT,
    retry_wait_minutes               BIGINT,
    PRIMARY KEY (error_id)
);

-- model EncoderJobErrorRecord
CREATE TABLE pps_encoder_job_error_records (
    record_id                        BIGINT,
    job_id                           BIGINT,
    error_id                         BIGINT,
    encoder_service_job_id           CITEXT CHECK (LENGTH(encoder_service_job_id) <= 254),
    date_created                     TIMESTAMP,
    PRIMARY KEY (record_id)
);

-- model Host
CREATE TABLE pps_enum_data_hosts (
    host_id                          BIGINT,
    type                             BIGINT,
    name                             CITEXT CHECK (LENGTH(name) <= 60) NOT NULL,
    external_name                    CITEXT CHECK (LENGTH(external_name) <= 60),
    rtmp_sequence                    CITEXT CHECK (LENGTH(rtmp_sequence) <= 512),
    license                          CITEXT CHECK (LENGTH(license) <= 60),
    ticket                           CITEXT CHECK (LENGTH(ticket) <= 30),
    status                           CHAR(1),
    zone_id                          BIGINT,
    pool_id                          BIGINT,
    connections                      BIGINT,
    load_factor                      BIGINT,
    date_expired                     TIMESTAMP,
    config_update_required           INTEGER DEFAULT 0,
    designated_function              BIGINT,
    PRIMARY KEY (host_id)
);

-- the quota kinds (AclQuota ENUM_TYPE); type 0 = shown even when expired
CREATE TABLE pps_enum_quotas (
    quota_id                         BIGINT,
    name                             CITEXT CHECK (LENGTH(name) <= 60),
    type                             INTEGER,
    PRIMARY KEY (quota_id)
);

-- model EnumTimeZone
CREATE TABLE pps_enum_time_zones (
    time_zone_id                     BIGINT,
    java_id                          CITEXT CHECK (LENGTH(java_id) <= 254),
    name                             CITEXT CHECK (LENGTH(name) <= 254),
    lang_id                          BIGINT,
    is_active                        INTEGER,
    PRIMARY KEY (time_zone_id, lang_id)
);

-- zones (ZoneDAL; the start needs one)
CREATE TABLE pps_enum_zones (
    zone_id                          BIGINT,
    zone_value                       CITEXT CHECK (LENGTH(zone_value) <= 60),
    zone_description                 CITEXT CHECK (LENGTH(zone_description) <= 254),
    PRIMARY KEY (zone_id)
);

-- model EventDetail
CREATE TABLE pps_event_details (
    event_id                         BIGINT,
    event_status                     BIGINT,
    event_category                   BIGINT,
    event_version                    BIGINT,
    registration_type                BIGINT,
    registration_limit               BIGINT,
    is_registration_limit_enabled    INTEGER DEFAULT 0,
    threshold_reg_limit_pct          BIGINT,
    password_bypass                  INTEGER DEFAULT 0,
    is_social_enabled                INTEGER DEFAULT 0,
    cq_event_template                CITEXT CHECK (LENGTH(cq_event_template) <= 254),
    remote_cq_template               INTEGER DEFAULT 0,
    speaker_name                     CITEXT CHECK (LENGTH(speaker_name) <= 254),
    speaker_brief_overview           CITEXT CHECK (LENGTH(speaker_brief_overview) <= 750),
    speaker_detailed_overview        CITEXT CHECK (LENGTH(speaker_detailed_overview) <= 4000),
    speaker_image                    CITEXT CHECK (LENGTH(speaker_image) <= 1024),
    speaker_image_alt_text           CITEXT CHECK (LENGTH(speaker_image_alt_text) <= 254),
    event_listing                    CITEXT CHECK (LENGTH(event_listing) <= 1024),
    event_listing_alt_text           CITEXT CHECK (LENGTH(event_listing_alt_text) <= 254),
    event_banner_small               CITEXT CHECK (LENGTH(event_banner_small) <= 1024),
    event_banner_small_alt_text      CITEXT CHECK (LENGTH(event_banner_small_alt_text) <= 254),
    event_banner_large               CITEXT CHECK (LENGTH(event_banner_large) <= 1024),
    event_banner_large_alt_text      CITEXT CHECK (LENGTH(event_banner_large_alt_text) <= 254),
    show_in_catalog                  INTEGER DEFAULT 1,
    PRIMARY KEY (event_id)
);

-- names of the transcript status characters, for reports
CREATE TABLE pps_ext_enum_status (
    status                           CHAR(1),
    name                             CITEXT CHECK (LENGTH(name) <= 60),
    PRIMARY KEY (status)
);

-- names of the sco icon values, for reports
CREATE TABLE pps_ext_enum_type (
    type                             BIGINT,
    name                             CITEXT CHECK (LENGTH(name) <= 60),
    PRIMARY KEY (type)
);

-- names of the principal type values, for reports
CREATE TABLE pps_ext_enum_utype (
    type                             BIGINT,
    name                             CITEXT CHECK (LENGTH(name) <= 60),
    PRIMARY KEY (type)
);

-- model FieldName
CREATE TABLE pps_field_names (
    field_id                         BIGINT,
    xml_name                         CITEXT CHECK (LENGTH(xml_name) <= 60) NOT NULL,
    version                          BIGINT,
    PRIMARY KEY (field_id)
);

-- model Field
CREATE TABLE pps_fields (
    field_id                         BIGINT,
    account_id                       BIGINT,
    name                             CITEXT CHECK (LENGTH(name) <= 254) NOT NULL,
    object_type                      BIGINT,
    field_type                       BIGINT,
    display_seq                      BIGINT,
    is_primary                       INTEGER DEFAULT 0,
    is_required                      INTEGER DEFAULT 0,
    permission_id                    BIGINT,
    disabled                         TIMESTAMP,
    PRIMARY KEY (field_id, account_id)
);

-- every group a principal is in, at any depth, with the path of group ids (CoreDAL)
CREATE TABLE pps_group_member_rollup (
    group_id                         BIGINT,
    principal_id                     BIGINT,
    parents                          CITEXT CHECK (LENGTH(parents) <= 2048),
    depth                            INTEGER
);

-- model GroupMember
CREATE TABLE pps_group_members (
    group_id                         BIGINT,
    principal_id                     BIGINT,
    PRIMARY KEY (group_id, principal_id)
);

-- model Helpmap
CREATE TABLE pps_helpmap (
    helpmap_id                       BIGINT,
    helpmap_name                     CITEXT CHECK (LENGTH(helpmap_name) <= 254) NOT NULL,
    helpmap_url                      CITEXT CHECK (LENGTH(helpmap_url) <= 1024),
    helpmap_lang                     CITEXT CHECK (LENGTH(helpmap_lang) <= 16),
    comments                         CITEXT CHECK (LENGTH(comments) <= 1024),
    date_modified                    TIMESTAMP,
    disabled                         TIMESTAMP,
    PRIMARY KEY (helpmap_id)
);

-- hosted principal changes
CREATE TABLE pps_hosted_principal_history (
    principal_id                     BIGINT
);

-- model IdentityTicket
CREATE TABLE pps_identity_tickets (
    transcript_id                    BIGINT,
    token                            CITEXT CHECK (LENGTH(token) <= 64),
    status                           CHAR(1),
    date_created                     TIMESTAMP,
    PRIMARY KEY (transcript_id)
);

-- model IDPField
CREATE TABLE pps_idp_fields (
    idp_id                           BIGINT,
    field_id                         BIGINT,
    value                            CITEXT,
    PRIMARY KEY (idp_id, field_id)
);

-- model IDPSocialProviderDetails
CREATE TABLE pps_idp_social_provider_details (
    account_id                       BIGINT,
    idp_social_provider_id           BIGINT,
    PRIMARY KEY (account_id, idp_social_provider_id)
);

-- model IDPSocialProvider
CREATE TABLE pps_idp_social_providers (
    idp_social_provider_id           BIGINT,
    idp_social_provider_name         CITEXT CHECK (LENGTH(idp_social_provider_name) <= 254) NOT NULL,
    PRIMARY KEY (idp_social_provider_id)
);

-- model LayoutInteraction
CREATE TABLE pps_layout_interactions (
    sco_id                           BIGINT,
    layout_interaction_data          CITEXT CHECK (LENGTH(layout_interaction_data) <= 4000) NOT NULL,
    asset_id                         BIGINT,
    date_created                     TIMESTAMP,
    date_modified                    TIMESTAMP
);

-- model LearningPath
CREATE TABLE pps_learning_path (
    curriculum_id                    BIGINT,
    current_sco_id                   BIGINT,
    target_sco_id                    BIGINT,
    path_type                        BIGINT,
    PRIMARY KEY (curriculum_id, current_sco_id, target_sco_id)
);

-- meeting to host assignments (MeetingDAL)
CREATE TABLE pps_meeting_assignments (
    sco_id                           BIGINT,
    primary_host_id                  BIGINT,
    secondary_host_id                BIGINT,
    date_created                     TIMESTAMP,
    date_modified                    TIMESTAMP,
    PRIMARY KEY (sco_id)
);

-- model NamedWebinarLicenseAllocation
CREATE TABLE pps_named_webinar_license_allocation (
    principal_id                     BIGINT,
    license_id                       BIGINT,
    group_id                         BIGINT,
    disabled                         TIMESTAMP,
    PRIMARY KEY (principal_id)
);

-- model NamedVCRoom
CREATE TABLE pps_namedvc_rooms (
    room_id                          BIGINT,
    principal_id                     BIGINT,
    license_id                       BIGINT,
    PRIMARY KEY (room_id)
);

-- orders of a principal
CREATE TABLE pps_order_history (
    principal_id                     BIGINT
);

-- model PasswordHistory
CREATE TABLE pps_password_history (
    password_history_id              BIGINT,
    user_id                          BIGINT,
    password                         CITEXT CHECK (LENGTH(password) <= 256),
    password_salt                    CITEXT CHECK (LENGTH(password_salt) <= 256),
    date_created                     TIMESTAMP,
    PRIMARY KEY (password_history_id)
);

-- permission changes of a sco (ACLDAL.recordPermissionActivity: invited, enrolled, ...)
CREATE TABLE pps_permission_activities (
    sco_id                           BIGINT,
    asset_id                         BIGINT,
    principal_id                     BIGINT,
    activity_type                    CITEXT CHECK (LENGTH(activity_type) <= 60),
    date_created                     TIMESTAMP
);

-- model Permission
CREATE TABLE pps_permissions (
    permission_id                    BIGINT,
    permissions_granted              BIGINT,
    permissions_denied               BIGINT,
    PRIMARY KEY (permission_id)
);

-- pod engagement of an event (ReportingDAL)
CREATE TABLE pps_pod_engagement_resource (
    event_sco_id                     BIGINT
);

-- model PodInteractionDetail
CREATE TABLE pps_pod_interaction_detail (
    sco_id                           BIGINT,
    pod_interaction_detail_id        BIGINT,
    pod_interaction_detail_data      CITEXT CHECK (LENGTH(pod_interaction_detail_data) <= 4000) NOT NULL,
    asset_id                         BIGINT,
    date_created                     TIMESTAMP,
    date_modified                    TIMESTAMP,
    PRIMARY KEY (pod_interaction_detail_id, asset_id)
);

-- model PrincipalTOS
CREATE TABLE pps_principal_tos (
    principal_id                     BIGINT,
    version_acceptance               CITEXT CHECK (LENGTH(version_acceptance) <= 60),
    date_accepted                    TIMESTAMP,
    date_created                     TIMESTAMP,
    PRIMARY KEY (principal_id)
);

-- model Principal
CREATE TABLE pps_principals (
    principal_id                     BIGINT,
    account_id                       BIGINT,
    name                             CITEXT CHECK (LENGTH(name) <= 60) NOT NULL,
    type                             BIGINT,
    has_children                     INTEGER DEFAULT 0,
    is_primary                       INTEGER DEFAULT 0,
    is_hidden                        INTEGER DEFAULT 0,
    description                      CITEXT CHECK (LENGTH(description) <= 750),
    login                            CITEXT CHECK (LENGTH(login) <= 60),
    ext_login                        CITEXT CHECK (LENGTH(ext_login) <= 254),
    tos_status                       CHAR(1),
    disabled                         TIMESTAMP,
    recordcreated                    TIMESTAMP DEFAULT (now() AT TIME ZONE 'utc'),
    PRIMARY KEY (principal_id)
);
-- a login names one principal of its account: a second one is a duplicate (principal-update,
-- csv-import's existing users, sco-principal-update's event group names)
CREATE UNIQUE INDEX pps_principals_login ON pps_principals (account_id, login);

-- model ProductNotification
CREATE TABLE pps_product_notifications (
    notification_id                  BIGINT,
    account_id                       BIGINT,
    notification_type                BIGINT,
    notification_message             CITEXT CHECK (LENGTH(notification_message) <= 4000),
    notification_version             BIGINT,
    start_date                       TIMESTAMP,
    end_date                         TIMESTAMP,
    PRIMARY KEY (notification_id)
);

-- model RecordingConversionJob
CREATE TABLE pps_recording_conversion_jobs (
    job_id                           BIGINT,
    sco_id                           BIGINT,
    source_sco_id                    BIGINT,
    account_id                       BIGINT,
    principal_id                     BIGINT,
    job_status                       CHAR(1),
    encoder_service_job_id           CITEXT CHECK (LENGTH(encoder_service_job_id) <= 254),
    encoder_service_job_status       CITEXT CHECK (LENGTH(encoder_service_job_status) <= 60),
    encoder_service_job_progress     BIGINT,
    encoder_service_job_params       CITEXT,
    encoder_service_error_code       BIGINT,
    encoder_service_error_message    CITEXT CHECK (LENGTH(encoder_service_error_message) <= 4000),
    rec_service_host_name            CITEXT CHECK (LENGTH(rec_service_host_name) <= 254),
    rec_service_ip_address           CITEXT CHECK (LENGTH(rec_service_ip_address) <= 64),
    retry_number                     BIGINT,
    date_retry                       TIMESTAMP,
    debit_minute                     BIGINT,
    credit_minute                    BIGINT DEFAULT 0,
    date_created                     TIMESTAMP,
    date_modified                    TIMESTAMP,
    disabled                         TIMESTAMP,
    PRIMARY KEY (job_id)
);

-- model RefreshToken
CREATE TABLE pps_refresh_tokens (
    token_id                         BIGINT,
    session_id                       BIGINT,
    user_id                          BIGINT,
    token_param_value                CITEXT CHECK (LENGTH(token_param_value) <= 100),
    token_param_name                 CITEXT CHECK (LENGTH(token_param_name) <= 100),
    token_url                        CITEXT CHECK (LENGTH(token_url) <= 100),
    status                           CHAR(1),
    date_created                     TIMESTAMP,
    date_expired                     TIMESTAMP,
    PRIMARY KEY (token_id)
);

-- model ReportDescriptor
CREATE TABLE pps_report_descriptors (
    report_id                        BIGINT,
    owner_id                         BIGINT,
    name                             CITEXT CHECK (LENGTH(name) <= 254) NOT NULL,
    description                      CITEXT CHECK (LENGTH(description) <= 750),
    report                           CITEXT,
    date_created                     TIMESTAMP,
    PRIMARY KEY (report_id)
);

-- model ReportExportTemplateColumns
CREATE TABLE pps_report_export_template_columns (
    template_id                      BIGINT,
    column_order                     BIGINT,
    header_id                        BIGINT,
    header_custom_name               CITEXT CHECK (LENGTH(header_custom_name) <= 254),
    column_default_value             CITEXT CHECK (LENGTH(column_default_value) <= 254),
    PRIMARY KEY (template_id, column_order)
);

-- model ReportExportTemplates
CREATE TABLE pps_report_export_templates (
    template_id                      BIGINT,
    account_id                       BIGINT,
    report_type                      BIGINT,
    disabled                         TIMESTAMP,
    PRIMARY KEY (template_id)
);

-- model ResumeData
CREATE TABLE pps_resume_data (
    transcript_id                    BIGINT,
    interaction_id                   BIGINT,
    response                         CITEXT,
    date_created                     TIMESTAMP,
    PRIMARY KEY (transcript_id, interaction_id)
);

-- model SAMLAssertions
CREATE TABLE pps_saml_assertions (
    account_id                       BIGINT,
    saml_nonce                       CITEXT CHECK (LENGTH(saml_nonce) <= 254),
    expiration_time                  TIMESTAMP,
    PRIMARY KEY (account_id, saml_nonce)
);

-- model SAMLIDPProvider
CREATE TABLE pps_saml_idp (
    account_id                       BIGINT,
    login_url                        CITEXT CHECK (LENGTH(login_url) <= 255) NOT NULL,
    entity_id                        CITEXT CHECK (LENGTH(entity_id) <= 255) NOT NULL,
    idp_certificate                  CITEXT CHECK (LENGTH(idp_certificate) <= 3000) NOT NULL,
    sp_certificate                   CITEXT CHECK (LENGTH(sp_certificate) <= 3000),
    sp_private_key                   CITEXT CHECK (LENGTH(sp_private_key) <= 3000),
    disabled                         TIMESTAMP,
    on_demand_user_provisioning      CITEXT CHECK (LENGTH(on_demand_user_provisioning) <= 6) NOT NULL,
    name_id_format                   CITEXT CHECK (LENGTH(name_id_format) <= 255),
    signed_request                   CITEXT CHECK (LENGTH(signed_request) <= 6) NOT NULL,
    sso_domain                       CITEXT CHECK (LENGTH(sso_domain) <= 255) NOT NULL,
    auto_redirect                    CITEXT CHECK (LENGTH(auto_redirect) <= 6) NOT NULL,
    saml_request                     CITEXT CHECK (LENGTH(saml_request) <= 6),
    saml_template_id                 BIGINT,
    PRIMARY KEY (account_id)
);

-- model SAMLIDPTemplates
CREATE TABLE pps_saml_idp_templates (
    template_id                      BIGINT,
    account_id                       BIGINT,
    saml_name                        CITEXT CHECK (LENGTH(saml_name) <= 254),
    template_url                     CITEXT CHECK (LENGTH(template_url) <= 1024),
    disabled                         TIMESTAMP,
    PRIMARY KEY (template_id)
);

-- model ScoActiveHost
CREATE TABLE pps_sco_active_hosts (
    sco_id                           BIGINT,
    host_id                          BIGINT,
    status                           CHAR(1),
    date_created                     TIMESTAMP,
    date_modified                    TIMESTAMP,
    PRIMARY KEY (sco_id, host_id)
);

-- model ScoActivityProgress
CREATE TABLE pps_sco_activity_progress (
    sco_id                           BIGINT,
    progress                         BIGINT,
    PRIMARY KEY (sco_id)
);

-- model ScoAsset
CREATE TABLE pps_sco_assets (
    sco_id                           BIGINT,
    asset_id                         BIGINT,
    asset_type                       BIGINT,
    version                          BIGINT,
    deleted                          BIGINT,
    base_license_type                BIGINT,
    elevated_license_id              BIGINT,
    elevated_license_date_start      TIMESTAMP
);

-- model ScoInteraction
CREATE TABLE pps_sco_interactions (
    sco_id                           BIGINT,
    interaction_id                   BIGINT,
    PRIMARY KEY (sco_id, interaction_id)
);

-- model ScoLeadCriteria
CREATE TABLE pps_sco_lead_criteria (
    sco_id                           BIGINT,
    criteria_rule                    CITEXT,
    PRIMARY KEY (sco_id)
);

-- one row per sco that can be locked (DBUtilityQueries.lockRowExclusive)
CREATE TABLE pps_sco_locks (
    sco_id                           BIGINT,
    PRIMARY KEY (sco_id)
);

-- model ScoReceipt
CREATE TABLE pps_sco_receipts (
    url_path                         CITEXT CHECK (LENGTH(url_path) <= 254) NOT NULL,
    action_id                        BIGINT,
    date_expired                     TIMESTAMP,
    sco_id                           BIGINT,
    user_id                          BIGINT
);

-- model ScoShortcut
CREATE TABLE pps_sco_shortcuts (
    acl_id                           BIGINT,
    type                             BIGINT,
    sco_id                           BIGINT,
    PRIMARY KEY (acl_id, type)
);

-- model Sco
CREATE TABLE pps_scos (
    sco_id                           BIGINT,
    account_id                       BIGINT,
    folder_id                        BIGINT,
    source_sco_id                    BIGINT,
    name                             CITEXT CHECK (LENGTH(name) <= 254),
    description                      CITEXT CHECK (LENGTH(description) <= 4000),
    type                             BIGINT,
    icon                             BIGINT,
    max_retries                      BIGINT,
    url_path                         CITEXT CHECK (LENGTH(url_path) <= 60),
    lang                             BIGINT,
    version                          BIGINT,
    display_seq                      BIGINT DEFAULT 0,
    date_begin                       TIMESTAMP,
    date_end                         TIMESTAMP,
    date_created                     TIMESTAMP,
    date_modified                    TIMESTAMP,
    disabled                         TIMESTAMP,
    PRIMARY KEY (sco_id)
);

-- a name is taken once in a folder (a disabled event keeps its name: ScoDAL.isDuplicateName), a url
-- path once in an account; sco-update answers a taken one invalid/duplicate with the column
-- (PostgresUtilityQueries.validate reads the column from the index name)
CREATE UNIQUE INDEX pps_scos_name ON pps_scos (folder_id, name) WHERE disabled IS NULL OR type = 16;
CREATE UNIQUE INDEX pps_scos_url_path ON pps_scos (account_id, url_path) WHERE disabled IS NULL;

-- ids: one range [start_value, end_value) per host (CoreDAL.getNextLong)
CREATE TABLE pps_sequences (
    host_id                          BIGINT,
    name                             CITEXT CHECK (LENGTH(name) <= 60),
    start_value                      BIGINT,
    end_value                        BIGINT,
    PRIMARY KEY (host_id)
);

-- model ServiceHost
CREATE TABLE pps_service_hosts (
    service_host_id                  BIGINT,
    type                             BIGINT,
    name                             CITEXT CHECK (LENGTH(name) <= 60) NOT NULL,
    external_name                    CITEXT CHECK (LENGTH(external_name) <= 60),
    status                           CHAR(1),
    connections                      BIGINT,
    requested_connections            BIGINT,
    load_factor                      BIGINT,
    date_expired                     TIMESTAMP,
    config_update_required           INTEGER DEFAULT 0,
    cpu_usage                        BIGINT,
    memory_usage                     BIGINT,
    PRIMARY KEY (service_host_id)
);

-- SIP devices of an account (AccountDAL)
CREATE TABLE pps_sip_devices (
    device_id                        BIGINT,
    account_id                       BIGINT,
    device_name                      CITEXT CHECK (LENGTH(device_name) <= 254),
    sip_address                      CITEXT CHECK (LENGTH(sip_address) <= 254),
    user_name                        CITEXT CHECK (LENGTH(user_name) <= 254),
    password                         CITEXT CHECK (LENGTH(password) <= 254),
    resolution                       CITEXT CHECK (LENGTH(resolution) <= 60),
    disabled                         TIMESTAMP
);

-- model SocialTracking
CREATE TABLE pps_social_tracking (
    id                               BIGINT,
    event_id                         BIGINT,
    participant_id                   BIGINT,
    idp_source                       CITEXT CHECK (LENGTH(idp_source) <= 254),
    PRIMARY KEY (id)
);

-- model StorageVolumes
CREATE TABLE pps_storage_volumes (
    storage_volume_id                BIGINT,
    name                             CITEXT CHECK (LENGTH(name) <= 128) NOT NULL,
    url                              CITEXT CHECK (LENGTH(url) <= 1024) NOT NULL,
    region                           CITEXT CHECK (LENGTH(region) <= 32),
    prefix                           CITEXT CHECK (LENGTH(prefix) <= 128),
    full_url                         CITEXT CHECK (LENGTH(full_url) <= 1280),
    vol_order                        BIGINT,
    vol_type                         CITEXT CHECK (LENGTH(vol_type) <= 32) NOT NULL,
    vol_status                       CITEXT CHECK (LENGTH(vol_status) <= 32) NOT NULL,
    total_bytes                      BIGINT,
    disabled                         TIMESTAMP,
    date_created                     TIMESTAMP,
    PRIMARY KEY (storage_volume_id)
);

-- model TagGroup
CREATE TABLE pps_tag_groups (
    group_id                         BIGINT,
    account_id                       BIGINT,
    group_type                       CITEXT CHECK (LENGTH(group_type) <= 60) NOT NULL,
    group_description                CITEXT CHECK (LENGTH(group_description) <= 254),
    disabled                         TIMESTAMP,
    PRIMARY KEY (group_id)
);

-- model Tag
CREATE TABLE pps_tags (
    tag_id                           BIGINT,
    group_id                         BIGINT,
    tag_name                         CITEXT CHECK (LENGTH(tag_name) <= 254) NOT NULL,
    tag_description                  CITEXT CHECK (LENGTH(tag_description) <= 750),
    disabled                         TIMESTAMP,
    PRIMARY KEY (tag_id)
);

-- model TeleProfileConfNumber
CREATE TABLE pps_tele_profile_conf_numbers (
    profile_id                       BIGINT,
    conference_number                CITEXT CHECK (LENGTH(conference_number) <= 254),
    PRIMARY KEY (profile_id)
);

-- model TeleProviderConfNumber
CREATE TABLE pps_tele_provider_conf_numbers (
    provider_id                      BIGINT,
    conference_number                CITEXT CHECK (LENGTH(conference_number) <= 254)
);

-- model TeleDialInInfo
CREATE TABLE pps_tele_provider_dial_in_info (
    provider_id                      BIGINT,
    sequence_number                  BIGINT,
    step_type                        BIGINT,
    field_id                         BIGINT,
    value                            CITEXT
);

-- model TeleProviderField
CREATE TABLE pps_tele_provider_fields (
    field_id                         BIGINT,
    provider_id                      BIGINT,
    name                             CITEXT CHECK (LENGTH(name) <= 254) NOT NULL,
    PRIMARY KEY (field_id)
);

-- model TeleProviderMessage
CREATE TABLE pps_tele_provider_messages (
    provider_id                      BIGINT,
    message_code                     CITEXT CHECK (LENGTH(message_code) <= 254) NOT NULL,
    lang_id_code                     CITEXT CHECK (LENGTH(lang_id_code) <= 16),
    message_text                     CITEXT
);

-- model TeleProviderSetting
CREATE TABLE pps_tele_provider_settings (
    provider_id                      BIGINT,
    name                             CITEXT CHECK (LENGTH(name) <= 254) NOT NULL,
    value                            CITEXT
);

-- model TeleProvider
CREATE TABLE pps_tele_providers (
    provider_id                      BIGINT,
    name                             CITEXT CHECK (LENGTH(name) <= 254) NOT NULL,
    adaptor_id                       CITEXT CHECK (LENGTH(adaptor_id) <= 254),
    provider_type                    CHAR(1),
    provider_status                  CHAR(1),
    default_recording_source         CITEXT CHECK (LENGTH(default_recording_source) <= 60),
    disabled                         TIMESTAMP,
    PRIMARY KEY (provider_id)
);

-- model TeleUserProfile
CREATE TABLE pps_tele_user_profiles (
    profile_id                       BIGINT,
    principal_id                     BIGINT,
    provider_id                      BIGINT,
    profile_name                     CITEXT CHECK (LENGTH(profile_name) <= 254) NOT NULL,
    profile_status                   CHAR(1),
    disabled                         TIMESTAMP,
    PRIMARY KEY (profile_id)
);

-- telephony tokens handed out per transcript (MeetingDAL)
CREATE TABLE pps_telephony_tokens (
    transcript_id                    BIGINT,
    sco_id                           BIGINT,
    token                            CITEXT CHECK (LENGTH(token) <= 254),
    date_created                     TIMESTAMP
);

-- model TrainingLicenseActivity
CREATE TABLE pps_training_license_activity (
    id                               BIGINT,
    account_id                       BIGINT,
    sco_id                           BIGINT,
    session_id                       BIGINT,
    transcript_id                    BIGINT,
    status                           CHAR(1),
    reserved_licenses                BIGINT,
    start_date                       TIMESTAMP,
    end_date                         TIMESTAMP,
    PRIMARY KEY (id)
);

-- concurrent users per acl and minute (MeetingDAL, reports)
CREATE TABLE pps_transcript_counts (
    acl_id                           BIGINT,
    date_created                     TIMESTAMP,
    transcript_count                 INTEGER,
    transcript_mobile_count          INTEGER,
    minutes                          INTEGER,
    icon                             BIGINT
);

-- model TranscriptInteraction
CREATE TABLE pps_transcript_details (
    transcript_id                    BIGINT,
    interaction_id                   BIGINT,
    response                         CITEXT,
    score                            BIGINT,
    date_created                     TIMESTAMP,
    date_modified                    TIMESTAMP,
    score_raw                        BIGINT,
    score_max                        BIGINT,
    score_min                        BIGINT,
    recordcreated                    TIMESTAMP DEFAULT (now() AT TIME ZONE 'utc'),
    PRIMARY KEY (transcript_id, interaction_id)
);

-- model Transcript
CREATE TABLE pps_transcripts (
    transcript_id                    BIGINT,
    ticket                           CITEXT CHECK (LENGTH(ticket) <= 64),
    status                           CHAR(1) DEFAULT 'N',
    session_id                       BIGINT,
    principal_id                     BIGINT,
    sco_id                           BIGINT,
    asset_id                         BIGINT,
    permission_id                    BIGINT,
    data_field_id                    BIGINT,
    audit_id                         BIGINT,
    score                            BIGINT,
    max_score                        BIGINT,
    time_aicc                        BIGINT,
    bytes_up                         BIGINT DEFAULT 0,
    bytes_down                       BIGINT DEFAULT 0,
    date_closed                      TIMESTAMP,
    date_created                     TIMESTAMP,
    recordcreated                    TIMESTAMP DEFAULT (now() AT TIME ZONE 'utc'),
    PRIMARY KEY (transcript_id)
);

-- model Tree
CREATE TABLE pps_trees (
    tree_id                          BIGINT,
    account_id                       BIGINT,
    name                             CITEXT CHECK (LENGTH(name) <= 254) NOT NULL,
    type                             BIGINT,
    physical_path                    CITEXT CHECK (LENGTH(physical_path) <= 512),
    PRIMARY KEY (tree_id)
);

-- trial accounts made per e-mail / id (AccountDAL)
CREATE TABLE pps_trial_account_history (
    email                            CITEXT CHECK (LENGTH(email) <= 254),
    adobe_id                         CITEXT CHECK (LENGTH(adobe_id) <= 254),
    product                          BIGINT,
    account_id                       BIGINT,
    date_created                     TIMESTAMP,
    disabled                         TIMESTAMP
);

-- model UserDownloadContent
CREATE TABLE pps_user_download_content (
    sco_id                           BIGINT,
    content_name                     CITEXT CHECK (LENGTH(content_name) <= 256),
    transcript_id                    BIGINT,
    date_created                     TIMESTAMP
);

-- model UserPreference
CREATE TABLE pps_user_preferences (
    user_preference_id               BIGINT GENERATED BY DEFAULT AS IDENTITY (START WITH 1000000000000),
    user_id                          BIGINT,
    preference_category              CITEXT CHECK (LENGTH(preference_category) <= 50),
    preference_value                 CITEXT CHECK (LENGTH(preference_value) <= 5000),
    date_modified                    TIMESTAMP,
    PRIMARY KEY (user_preference_id)
);

-- model UserProductNotification
CREATE TABLE pps_user_product_notifications (
    principal_id                     BIGINT,
    notification_id                  BIGINT,
    status                           CHAR(1),
    version                          BIGINT,
    date_notified                    TIMESTAMP,
    PRIMARY KEY (principal_id, notification_id)
);

-- model UserSessionMobileClient
CREATE TABLE pps_user_session_mobile_clients (
    session_id                       BIGINT,
    mobile_os                        CITEXT CHECK (LENGTH(mobile_os) <= 64),
    cpu_type                         CITEXT CHECK (LENGTH(cpu_type) <= 64),
    device_name                      CITEXT CHECK (LENGTH(device_name) <= 254),
    run_time                         CITEXT CHECK (LENGTH(run_time) <= 64),
    client_version                   CITEXT CHECK (LENGTH(client_version) <= 64),
    device_type                      CITEXT CHECK (LENGTH(device_type) <= 64),
    language                         CITEXT CHECK (LENGTH(language) <= 16),
    PRIMARY KEY (session_id)
);

-- model UserSession
CREATE TABLE pps_user_sessions (
    session_id                       BIGINT,
    user_id                          BIGINT,
    session_cookie                   CITEXT CHECK (LENGTH(session_cookie) <= 64),
    ip_address                       CITEXT CHECK (LENGTH(ip_address) <= 64),
    name                             CITEXT CHECK (LENGTH(name) <= 60),
    date_created                     TIMESTAMP,
    challenge                        CITEXT CHECK (LENGTH(challenge) <= 64),
    client_type                      BIGINT,
    disabled                         TIMESTAMP,
    PRIMARY KEY (session_id)
);

-- model User
CREATE TABLE pps_users (
    user_id                          BIGINT,
    password                         CITEXT CHECK (LENGTH(password) <= 64),
    password_key                     CITEXT CHECK (LENGTH(password_key) <= 30),
    password_expires                 TIMESTAMP,
    password_salt                    CITEXT CHECK (LENGTH(password_salt) <= 32),
    login_attempts                   BIGINT,
    login_attempt_timeout            TIMESTAMP,
    unlock_date                      TIMESTAMP,
    change_password_attempts         BIGINT DEFAULT 0,
    opt_out_key                      CITEXT CHECK (LENGTH(opt_out_key) <= 30),
    opt_out_key_expires              TIMESTAMP,
    opt_out_updated                  TIMESTAMP,
    date_key_expires                 TIMESTAMP,
    PRIMARY KEY (user_id)
);

-- model WebLink
CREATE TABLE pps_weblinks (
    sco_id                           BIGINT,
    weblink_url                      CITEXT CHECK (LENGTH(weblink_url) <= 1024),
    user_id                          BIGINT,
    date_modified                    TIMESTAMP
);

-- threshold and concurrent usage entries of the quotas (ACLDAL.addConcurrentEntry, addLearnerEntry,
-- removeThresholdEntries)
CREATE TABLE pps_quota_threshold_entries (
    acl_id                           BIGINT,
    quota_id                         BIGINT,
    sco_id                           BIGINT,
    used                             BIGINT,
    "LIMIT"                          BIGINT,
    threshold_pct                    BIGINT,
    previous_used                    BIGINT,
    date_created                     TIMESTAMP
);

-- how often the audio of a recording was asked for (TelephonyDAL.checkIndefiniteAudioDownload)
CREATE TABLE pps_audio_downloads (
    sco_id                           BIGINT,
    attempts                         BIGINT,
    PRIMARY KEY (sco_id)
);

-- ON CONFLICT DO NOTHING (PostgresUtilityQueries.getIfNotExistsTemplate, CoreDAL.addGroupMembership)
-- needs a unique index to find the existing row
CREATE UNIQUE INDEX pps_group_member_rollup_uk ON pps_group_member_rollup (group_id, principal_id, parents, depth);

-- The reporting warehouse (DB_WAREHOUSE_URL, the report-dw-query* actions, sco-sizes, the
-- dashboard's rooms): its reporting_dim_*, reporting_fact_* and reporting_view_* relations are
-- filled by an outside data source, not by this server. Here they are plain tables, in the same
-- database, with the columns the code's SQL reads. Their text values are the localization keys the
-- reports compare with: '{true}'/'{false}', '{host}', '{meeting}', '{live-admins}', ...
CREATE TABLE reporting_dim_active_accounts (
    account_id                       BIGINT,
    name                             CITEXT CHECK (LENGTH(name) <= 255),
    domain_name                      CITEXT CHECK (LENGTH(domain_name) <= 255),
    type                             BIGINT,
    is_paid                          CITEXT CHECK (LENGTH(is_paid) <= 16),
    is_active                        CITEXT CHECK (LENGTH(is_active) <= 16),
    is_sku23                         CITEXT CHECK (LENGTH(is_sku23) <= 16),
    is_named_organizer_pricing_model CITEXT CHECK (LENGTH(is_named_organizer_pricing_model) <= 16),
    is_concurrent_user_pricing_model CITEXT CHECK (LENGTH(is_concurrent_user_pricing_model) <= 16),
    contact_name                     CITEXT CHECK (LENGTH(contact_name) <= 255),
    contact_email                    CITEXT CHECK (LENGTH(contact_email) <= 255)
);

CREATE TABLE reporting_dim_users (
    user_id                          BIGINT,
    account_id                       BIGINT,
    login                            CITEXT CHECK (LENGTH(login) <= 255),
    first_name                       CITEXT CHECK (LENGTH(first_name) <= 255),
    last_name                        CITEXT CHECK (LENGTH(last_name) <= 255),
    email                            CITEXT CHECK (LENGTH(email) <= 255),
    user_description                 CITEXT CHECK (LENGTH(user_description) <= 255),
    user_type                        CITEXT CHECK (LENGTH(user_type) <= 60),
    most_recent_session              TIMESTAMP,
    session_status                   CITEXT CHECK (LENGTH(session_status) <= 60),
    manager_name                     CITEXT CHECK (LENGTH(manager_name) <= 255),
    disabled                         TIMESTAMP,
    custom_field_1                   CITEXT CHECK (LENGTH(custom_field_1) <= 255),
    custom_field_2                   CITEXT CHECK (LENGTH(custom_field_2) <= 255),
    custom_field_3                   CITEXT CHECK (LENGTH(custom_field_3) <= 255),
    custom_field_4                   CITEXT CHECK (LENGTH(custom_field_4) <= 255),
    custom_field_5                   CITEXT CHECK (LENGTH(custom_field_5) <= 255),
    custom_field_6                   CITEXT CHECK (LENGTH(custom_field_6) <= 255),
    custom_field_7                   CITEXT CHECK (LENGTH(custom_field_7) <= 255),
    custom_field_8                   CITEXT CHECK (LENGTH(custom_field_8) <= 255),
    custom_field_9                   CITEXT CHECK (LENGTH(custom_field_9) <= 255),
    custom_field_10                  CITEXT CHECK (LENGTH(custom_field_10) <= 255)
);

CREATE TABLE reporting_dim_groups (
    group_id                         BIGINT,
    account_id                       BIGINT,
    group_name                       CITEXT CHECK (LENGTH(group_name) <= 255),
    group_description                CITEXT CHECK (LENGTH(group_description) <= 255),
    group_type                       CITEXT CHECK (LENGTH(group_type) <= 60)
);

-- a user's groups, with each group's host-licence quota
CREATE TABLE reporting_dim_user_groups (
    user_id                          BIGINT,
    group_id                         BIGINT,
    account_id                       BIGINT,
    group_name                       CITEXT CHECK (LENGTH(group_name) <= 255),
    quota_limit                      BIGINT,
    quota_used                       BIGINT
);

-- one row a version of a sco
CREATE TABLE reporting_dim_sco_details (
    sco_id                           BIGINT,
    sco_version                      BIGINT,
    account_id                       BIGINT,
    owner_user_id                    BIGINT,
    sco_name                         CITEXT CHECK (LENGTH(sco_name) <= 255),
    sco_description                  CITEXT CHECK (LENGTH(sco_description) <= 4000),
    sco_type                         CITEXT CHECK (LENGTH(sco_type) <= 60),
    sco_int_type                     BIGINT,
    tree_type                        CITEXT CHECK (LENGTH(tree_type) <= 60),
    url                              CITEXT CHECK (LENGTH(url) <= 1024),
    language                         CITEXT CHECK (LENGTH(language) <= 60),
    parent_sco_id                    BIGINT,
    date_sco_created                 TIMESTAMP,
    date_sco_modified                TIMESTAMP,
    sco_start_date                   TIMESTAMP,
    sco_end_date                     TIMESTAMP,
    version_start_date               TIMESTAMP,
    version_end_date                 TIMESTAMP,
    sco_tag_id                       BIGINT,
    passing_score                    BIGINT,
    max_possible_score               BIGINT,
    linked_type                      CITEXT CHECK (LENGTH(linked_type) <= 60),
    linked_course_contents           CITEXT CHECK (LENGTH(linked_course_contents) <= 4000),
    storage_bytes_kb                 BIGINT
);

CREATE TABLE reporting_dim_deleted_sco_details (
    sco_id                           BIGINT,
    account_id                       BIGINT,
    sco_int_type                     BIGINT,
    version_start_date               TIMESTAMP,
    version_end_date                 TIMESTAMP
);

CREATE TABLE reporting_dim_sco_assets (
    sco_id                           BIGINT,
    asset_id                         BIGINT,
    account_id                       BIGINT,
    asset_type                       BIGINT,
    base_license_type                BIGINT,
    version_start_date               TIMESTAMP
);

CREATE TABLE reporting_fact_accounts (
    account_id                       BIGINT,
    total_user_storage_kb            BIGINT
);

CREATE TABLE reporting_fact_scos (
    dim_sco_details_sco_id           BIGINT,
    dim_sco_details_sco_version      BIGINT,
    ref_count_as_source              BIGINT,
    ref_count_all                    BIGINT,
    ref_count_direct                 BIGINT
);

CREATE TABLE reporting_view_disk_usage (
    dim_sco_details_sco_id           BIGINT,
    account_id                       BIGINT,
    date_created                     TIMESTAMP,
    overall_sco_storage_kb           BIGINT,
    total_system_storage_kb          BIGINT,
    total_system_meeting_storage_kb  BIGINT,
    total_system_training_storage_kb BIGINT
);

CREATE TABLE reporting_view_meeting_minutes (
    account_id                       BIGINT,
    date_created                     TIMESTAMP,
    date_closed                      TIMESTAMP,
    meeting_attendance_minutes       BIGINT
);

-- one row a participant of a meeting session
CREATE TABLE reporting_view_meeting_sessions (
    session_id                       BIGINT,
    account_id                       BIGINT,
    date_created                     TIMESTAMP
);

CREATE TABLE reporting_view_meeting_hosts (
    dim_users_user_id                BIGINT,
    session_id                       BIGINT,
    date_created                     TIMESTAMP
);

CREATE TABLE reporting_view_active_meeting_hosts (
    principal_id                     BIGINT,
    account_id                       BIGINT,
    date                             TIMESTAMP
);

CREATE TABLE reporting_view_active_seminar_hosts (
    principal_id                     BIGINT,
    account_id                       BIGINT,
    seminar_license                  BIGINT,
    date                             TIMESTAMP
);

CREATE TABLE reporting_view_transcript_status (
    sco_id                           BIGINT,
    principal_id                     BIGINT,
    entry_role                       CITEXT CHECK (LENGTH(entry_role) <= 60)
);

CREATE TABLE reporting_view_concurrent_cumulative_users (
    account_id                       BIGINT,
    meeting_type                     CITEXT CHECK (LENGTH(meeting_type) <= 60),
    transcript_count                 BIGINT,
    date_created                     TIMESTAMP
);

CREATE TABLE reporting_view_meeting_concurrent_user_quota (
    account_id                       BIGINT,
    "LIMIT"                          BIGINT,
    date_begin                       TIMESTAMP,
    date_end                         TIMESTAMP
);

CREATE TABLE reporting_view_meeting_concurrent_usage (
    account_id                       BIGINT,
    max_transcript_count             BIGINT,
    date                             TIMESTAMP
);

CREATE TABLE reporting_view_rejected_users_count (
    account_id                       BIGINT,
    reject_count                     BIGINT,
    date                             TIMESTAMP
);

CREATE TABLE reporting_view_peak_participants_assets (
    account_id                       BIGINT,
    participants_count               BIGINT,
    date                             TIMESTAMP
);

CREATE TABLE reporting_view_seminar_license_concurrent_user_quota (
    license_id                       BIGINT,
    account_id                       BIGINT,
    "LIMIT"                          BIGINT,
    date_begin                       TIMESTAMP,
    date_end                         TIMESTAMP
);

CREATE TABLE reporting_view_seminar_license_concurrent_usage (
    license_id                       BIGINT,
    max_transcript_count             BIGINT,
    time_slot                        TIMESTAMP
);

CREATE TABLE reporting_view_seminar_license_usage_frequency (
    license_id                       BIGINT,
    account_id                       BIGINT,
    session_count                    BIGINT,
    time_slot                        TIMESTAMP
);

CREATE TABLE reporting_view_trainings (
    account_id                       BIGINT,
    date_created                     TIMESTAMP
);

CREATE TABLE reporting_view_trainings_taken (
    account_id                       BIGINT,
    sco_id                           BIGINT,
    principal_id                     BIGINT,
    date_created                     TIMESTAMP
);

-- a learner's status on a training item (TrainingStatusReport; LearnerStatusReport the same columns)
CREATE TABLE reporting_view_training_status (
    account_id                       BIGINT,
    sco_id                           BIGINT,
    user_id                          BIGINT,
    current_status                   CITEXT CHECK (LENGTH(current_status) <= 60),
    certificate_id                   BIGINT,
    score                            BIGINT,
    max_score                        BIGINT,
    attempts                         BIGINT,
    date_created                     TIMESTAMP,
    date_modified                    TIMESTAMP,
    date_completed                   TIMESTAMP
);

CREATE TABLE reporting_view_learner_status (LIKE reporting_view_training_status);
