#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when it is missing, starts it on localhost:8889 with
# user root and password root (unless a server already answers there) and loads the schema.
# With --sample it also loads stubs/sample-data.sql.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=8889
DATA=${DB_DATA_DIR:-/var/tmp/in2033t07-mariadb}
client() { mariadb --protocol=TCP -h 127.0.0.1 -P "$PORT" -uroot -proot "$@"; }

if ! command -v mariadbd >/dev/null; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi

if ! client -e 'SELECT 1' >/dev/null 2>&1; then
    if [ ! -d "$DATA/mysql" ]; then
        mkdir -p "$DATA"
        mariadb-install-db --user=root --datadir="$DATA" >/dev/null 2>&1
        fresh=1
    fi
    mariadbd --user=root --datadir="$DATA" --port="$PORT" --bind-address=127.0.0.1 \
        --socket="$DATA/mysqld.sock" --pid-file="$DATA/mysqld.pid" >"$DATA.log" 2>&1 &
    for _ in $(seq 60); do
        mariadb-admin --socket="$DATA/mysqld.sock" -uroot ping >/dev/null 2>&1 && break
        sleep 1
    done
    if [ -n "${fresh:-}" ]; then
        mariadb --socket="$DATA/mysqld.sock" -uroot <<'SQL'
ALTER USER 'root'@'localhost' IDENTIFIED VIA mysql_native_password USING PASSWORD('root') OR unix_socket;
CREATE USER IF NOT EXISTS 'root'@'127.0.0.1' IDENTIFIED BY 'root';
GRANT ALL PRIVILEGES ON *.* TO 'root'@'127.0.0.1' WITH GRANT OPTION;
FLUSH PRIVILEGES;
SQL
    fi
fi

client < src/main/resources/schema.sql
if [ "${1:-}" = "--sample" ]; then
    client < stubs/sample-data.sql
fi
echo "database in2033t07 ready on localhost:$PORT"
