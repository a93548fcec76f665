#!/usr/bin/env bash
# Installs (from Debian's packages) and starts on 127.0.0.1 the local services that the tests and
# the program need: Redis, MariaDB and PostgreSQL; creates the databases and the user named in
# src/main/resources/application.yml (user garvorio, password garvorio; MariaDB databases
# garvorio and garvorio_flow, PostgreSQL database garvorio).
set -euo pipefail

need=()
command -v redis-server >/dev/null || need+=(redis-server)
command -v mariadbd >/dev/null || need+=(mariadb-server)
command -v pg_lsclusters >/dev/null || need+=(postgresql)
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
fi

wait_for() {
    for _ in $(seq 1 60); do
        "$@" >/dev/null 2>&1 && return 0
        sleep 0.5
    done
    "$@"
}

if ! redis-cli -h 127.0.0.1 ping >/dev/null 2>&1; then
    redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --save '' --appendonly no
fi
wait_for redis-cli -h 127.0.0.1 ping

if ! mariadb -e 'select 1' >/dev/null 2>&1; then
    service mariadb start
fi
wait_for mariadb -e 'select 1'
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS garvorio CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS garvorio_flow CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'garvorio'@'127.0.0.1' IDENTIFIED BY 'garvorio';
CREATE USER IF NOT EXISTS 'garvorio'@'localhost' IDENTIFIED BY 'garvorio';
GRANT ALL ON garvorio.* TO 'garvorio'@'127.0.0.1', 'garvorio'@'localhost';
GRANT ALL ON garvorio_flow.* TO 'garvorio'@'127.0.0.1', 'garvorio'@'localhost';
SQL
sql="$(dirname "$0")/../src/main/resources/sql"
mariadb --default-character-set=utf8mb4 garvorio < "$sql/master.sql"
mariadb --default-character-set=utf8mb4 garvorio_flow < "$sql/flow.sql"

cluster=$(pg_lsclusters -h | head -1 | awk '{print $1, $2}')
if [ -z "$cluster" ]; then
    pg_createcluster 15 main
    cluster="15 main"
fi
pg_ctlcluster $cluster status >/dev/null 2>&1 || pg_ctlcluster $cluster start
pg() { runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 "$@"; }
wait_for pg -c 'select 1'
pg -tc "select 1 from pg_roles where rolname = 'garvorio'" | grep -q 1 \
    || pg -c "create role garvorio login password 'garvorio'"
pg -tc "select 1 from pg_database where datname = 'garvorio'" | grep -q 1 \
    || pg -c "create database garvorio owner garvorio"
echo "redis, mariadb, postgresql ready"
