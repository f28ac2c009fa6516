#!/usr/bin/env bash
# Installs MariaDB when it is missing, starts it on localhost, and creates the database and user that
# storage.mysql in the default config.yml names (xrewards / xrewards / xrewards). Run it as root.
set -euo pipefail
if ! command -v mariadbd >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
mysqladmin ping --silent 2>/dev/null || service mariadb start
for _ in $(seq 60); do mysqladmin ping --silent 2>/dev/null && break; sleep 1; done
mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS xrewards;
CREATE USER IF NOT EXISTS 'xrewards'@'localhost' IDENTIFIED BY 'xrewards';
GRANT ALL PRIVILEGES ON xrewards.* TO 'xrewards'@'localhost';
SQL
