-- The schema named by DB_OWNER, owned by the login role: each connection sets
-- "search_path TO <DB_OWNER>,public", and PostgresUtilityQueries.initSchemaObjects reads the
-- functions of this schema.
SELECT format('CREATE SCHEMA %I AUTHORIZATION %I', :'db_owner', :'db_user')
    WHERE NOT EXISTS (SELECT 1 FROM pg_namespace WHERE nspname = :'db_owner') \gexec
-- citext (Debian's PostgreSQL package), the string type of the tables: text that compares
-- case-insensitively; in public, which each connection's search_path holds.
CREATE EXTENSION IF NOT EXISTS citext SCHEMA public;
