-- The login role and the database (run as a superuser, connected to any database).
SELECT format('CREATE ROLE %I LOGIN PASSWORD %L', :'db_user', :'db_password')
    WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'db_user') \gexec
SELECT format('CREATE DATABASE %I OWNER %I ENCODING ''UTF8'' TEMPLATE template0', :'db_name', :'db_user')
    WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = :'db_name') \gexec

-- Each new connection runs "SET lc_messages TO 'en_US.UTF-8'" (PostgresDataSource's
-- initialization string, PostgresUtilityQueries.setConnectionState); a role that is not a
-- superuser may set that parameter only when granted (PostgreSQL 15). The server must also know
-- the locale en_US.UTF-8 (Debian: package locales, en_US.UTF-8 in /etc/locale.gen, locale-gen).
GRANT SET ON PARAMETER lc_messages TO :"db_user";
