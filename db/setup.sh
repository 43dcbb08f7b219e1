#!/usr/bin/env bash
# (Re)creates database "workflow" on the MariaDB server and loads the schema and the demo data.
# Server and login come from DB_HOST, DB_PORT, DB_USER and DB_PASSWORD (default 127.0.0.1:3306, root, empty).
set -eu
cd "$(dirname "$0")"
args=(-h "${DB_HOST:-127.0.0.1}" -P "${DB_PORT:-3306}" -u "${DB_USER:-root}")
[ -n "${DB_PASSWORD:-}" ] && args+=(-p"$DB_PASSWORD")
mysql "${args[@]}" -e "drop database if exists workflow; create database workflow character set utf8mb4"
mysql "${args[@]}" workflow < schema.sql
mysql "${args[@]}" workflow < data.sql
echo "database workflow ready"
