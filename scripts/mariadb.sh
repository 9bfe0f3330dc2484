#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when it is missing, starts it, and creates the database
# and user that the MySQL tests use (tagtest, tag/tag on localhost:3306).
set -e
if [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mysqladmin ping >/dev/null 2>&1; then
	service mariadb start
	for i in $(seq 1 30); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS tagtest;
CREATE USER IF NOT EXISTS 'tag'@'localhost' IDENTIFIED BY 'tag';
GRANT ALL ON tagtest.* TO 'tag'@'localhost';
SQL
