-- Creates the server's database from nothing: role, database, schema, tables, functions and the
-- rows a first start needs. Run as a PostgreSQL superuser with psql from this folder:
--   psql -h HOST -p PORT -U postgres -v ON_ERROR_STOP=1 -f install.sql
-- Optional psql variables (-v name=value):
--   db_name      database (DB_URL's DatabaseName)                     default connect
--   db_user      login role (DB_URL's User)                            default connectuser
--   db_password  its password (DB_URL's Password)                     default connectuser
--   db_owner     schema for every object (DB_OWNER in config.ini)     default connectuser
--   host_name    this server's host name (HOST_NAME in config.ini)     default localhost
--   zone_id      its zone (BUILDER_ZONE in config.ini)                 default 1
\if :{?db_name} \else \set db_name connect \endif
\if :{?db_user} \else \set db_user connectuser \endif
\if :{?db_password} \else \set db_password connectuser \endif
\if :{?db_owner} \else \set db_owner connectuser \endif
\if :{?host_name} \else \set host_name localhost \endif
\if :{?zone_id} \else \set zone_id 1 \endif

\ir 01-setup.sql
\connect :"db_name"
\ir 02-schema.sql
SET ROLE :"db_user";
SET search_path TO :"db_owner", public;
\ir 03-tables.sql
\ir 04-functions.sql
\ir 05-seed.sql
RESET ROLE;
