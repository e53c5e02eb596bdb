#!/usr/bin/env bash
# Makes this machine ready to run the server, doing only what is not done yet:
#  - PostgreSQL: installs the Debian package when missing (and the locale en_US.UTF-8 that each
#    connection asks for), makes a database cluster in $PGDATA and starts it on localhost:$PGPORT;
#  - the database: role, database, schema (DB_USER, DB_NAME, DB_OWNER of conf/config.ini),
#    tables, functions and first-start rows, by core/src/main/resources/db/postgresql/install.sql;
#  - the key files (KEYS_PATH) and this installation's settings, $SERVER_VAR/custom.ini.
# Both the start script and CI run it. Settings (environment):
#   SERVER_VAR  folder of this installation's data     default core/var
#   PGDATA      database cluster folder                default $SERVER_VAR/pgdata
#   PGPORT      its port on localhost                  default 55432
#   PGSOCK      folder of its socket (superuser only)  default /tmp/pgsock-$PGPORT
#   HTTP_PORT   the server's HTTP port (first use)     default 8080
#   FCS_PORT    the media server stand-in's port       default 1935
#   CONSOLE_PORT the console's port, on 127.0.0.1      default 8510
#   CLUSTER_PORT the port of the cluster API (first use) default 8507
set -euo pipefail

CORE="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
SERVER_VAR="${SERVER_VAR:-$CORE/var}"
PGDATA="${PGDATA:-$SERVER_VAR/pgdata}"
PGPORT="${PGPORT:-55432}"
PGSOCK="${PGSOCK:-/tmp/pgsock-$PGPORT}"
CONFIG="$CORE/home/conf/config.ini"
CUSTOM="$SERVER_VAR/custom.ini"

setting() { sed -n "s/^$1=//p" "$CONFIG" | tail -1; }
DB_NAME="$(setting DB_NAME)"
DB_USER="$(setting DB_USER)"
DB_OWNER="$(setting DB_OWNER)"

# PostgreSQL refuses to run as root: then its commands run as the user postgres.
as_pg() {
    if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}

pg_bin() {
    ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -1
}

install_postgres() {
    if [ -z "$(pg_bin)" ] || ! locale -a 2>/dev/null | grep -qix 'en_US.utf8'; then
        if [ "$(id -u)" != 0 ]; then
            echo "setup: PostgreSQL and the locale en_US.UTF-8 are needed; run this once as root" >&2
            exit 1
        fi
        export DEBIAN_FRONTEND=noninteractive
        apt-get update -q
        apt-get install -y -q postgresql locales
        sed -i 's/^# *\(en_US.UTF-8 UTF-8\)/\1/' /etc/locale.gen
        grep -q '^en_US.UTF-8 UTF-8' /etc/locale.gen || echo 'en_US.UTF-8 UTF-8' >> /etc/locale.gen
        locale-gen
    fi
}

start_postgres() {
    local bin; bin="$(pg_bin)"
    mkdir -p "$SERVER_VAR" "$PGDATA" "$PGSOCK"
    if [ "$(id -u)" = 0 ]; then
        chown postgres: "$PGDATA" "$PGSOCK"
    fi
    chmod 700 "$PGDATA" "$PGSOCK"
    if [ ! -f "$PGDATA/PG_VERSION" ]; then
        # the socket, in a folder only the cluster's owner can enter, needs no password; TCP does
        as_pg "$bin/initdb" -D "$PGDATA" -U postgres -E UTF8 --locale=C.UTF-8 \
            --auth-local=trust --auth-host=scram-sha-256 >/dev/null
    fi
    if ! as_pg "$bin/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
        as_pg "$bin/pg_ctl" -D "$PGDATA" -w -l "$PGDATA/server.log" \
            -o "-p $PGPORT -k $PGSOCK -c listen_addresses=localhost" start >/dev/null
    fi
}

psql_as() { # USER DATABASE psql-arguments...
    local user="$1" db="$2"; shift 2
    as_pg psql -X -q -v ON_ERROR_STOP=1 -h "$PGSOCK" -p "$PGPORT" -U "$user" -d "$db" "$@"
}

make_database() {
    local exists
    exists="$(psql_as postgres postgres -tA -c "SELECT 1 FROM pg_database WHERE datname = '$DB_NAME'")"
    [ "$exists" = 1 ] && return 0

    # role, database, DB_OWNER schema, tables, functions and first-start rows
    local password; password="$(od -An -N16 -tx1 /dev/urandom | tr -d ' \n')"
    echo "setup: loading db/postgresql/install.sql"
    if ! psql_as postgres postgres -v db_name="$DB_NAME" -v db_user="$DB_USER" \
            -v db_password="$password" -v db_owner="$DB_OWNER" -v host_name="$(setting HOST_NAME)" \
            -v zone_id="$(setting BUILDER_ZONE)" -f "$CORE/src/main/resources/db/postgresql/install.sql" </dev/null; then
        psql_as postgres postgres -c "DROP DATABASE IF EXISTS \"$DB_NAME\""
        echo "setup: install.sql failed; the database was removed" >&2
        exit 1
    fi
    # install.sql keeps a role that is there already: it takes the password written below
    psql_as postgres postgres -c "ALTER ROLE \"$DB_USER\" PASSWORD '$password'"
    write_setting DB_PASSWORD "$password"
}

write_setting() { # NAME VALUE: sets NAME in custom.ini
    touch "$CUSTOM"
    grep -v "^$1=" "$CUSTOM" > "$CUSTOM.new" || true
    echo "$1=$2" >> "$CUSTOM.new"
    mv "$CUSTOM.new" "$CUSTOM"
    chmod 600 "$CUSTOM"
}

make_settings() {
    if [ ! -f "$CUSTOM" ]; then
        # the database settings as an installer writes them, so that the console's database-update
        # can change them (ConfigProperty saves only the settings custom.ini has)
        write_setting DB_HOST "$(setting DB_HOST)"
        write_setting DB_PORT "$PGPORT"
        write_setting DB_NAME "$DB_NAME"
        write_setting DB_USER "$DB_USER"
        write_setting HTTP_PORT "${HTTP_PORT:-8080}"
        write_setting FCS_ORIGIN_PORT "${FCS_PORT:-1935}"
        write_setting CONSOLE_PORT "${CONSOLE_PORT:-8510}"
        write_setting CLUSTER_PORT "${CLUSTER_PORT:-8507}"
        write_setting CONNECT_HELPMAP_URL "http://localhost:${HTTP_PORT:-8080}/common/help/[LOC]/helpmap.txt"
        write_setting KEYS_PATH "$SERVER_VAR/keys/"
        write_setting CONTENT_PATH "$SERVER_VAR/content/"
        write_setting FCS_CONTENT_PATH "$SERVER_VAR/content/"
        # sensitive settings, which the server keeps encrypted in this file
        write_setting CQ_PWD ""
        write_setting STREAMING_FMS_ADMIN_PASSWORD ""
    fi
    # the setting keys; the two licence keys are public keys of pairs whose private half is
    # never kept, so that no licence verifies
    [ -f "$SERVER_VAR/keys/AESKey256" ] || java "$CORE/bin/MakeKeys.java" "$SERVER_VAR/keys"
}

install_postgres
start_postgres
make_settings
make_database
