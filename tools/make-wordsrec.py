#!/usr/bin/env python3
"""Builds the bundled words database (res/raw/wordsrec) from src/main/db/wordsrec.sql.

Usage: python3 tools/make-wordsrec.py <out-file> [<sql-file>]

The result is a plain SQLite file at the user_version the SQL sets (66). The build is
deterministic: same SQL and SQLite library, same bytes. Nothing is fetched.
"""
import os
import sqlite3
import sys


def build(sql_path, out_path):
    with open(sql_path, encoding="utf-8") as f:
        sql = f.read()
    out_dir = os.path.dirname(os.path.abspath(out_path))
    os.makedirs(out_dir, exist_ok=True)
    tmp_path = out_path + ".tmp"
    if os.path.exists(tmp_path):
        os.remove(tmp_path)
    conn = sqlite3.connect(tmp_path, isolation_level=None)
    try:
        conn.execute("PRAGMA journal_mode = DELETE")
        conn.executescript(sql)
        version = conn.execute("PRAGMA user_version").fetchone()[0]
        if version <= 0:
            raise SystemExit("make-wordsrec: the SQL sets no user_version")
        problems = conn.execute("PRAGMA integrity_check").fetchone()[0]
        if problems != "ok":
            raise SystemExit("make-wordsrec: integrity check: " + problems)
        conn.execute("VACUUM")
    finally:
        conn.close()
    os.replace(tmp_path, out_path)
    return version


def main(argv):
    if len(argv) not in (2, 3):
        sys.stderr.write(__doc__)
        return 2
    here = os.path.dirname(os.path.abspath(__file__))
    sql_path = argv[2] if len(argv) == 3 else os.path.join(here, "..", "src", "main", "db", "wordsrec.sql")
    version = build(sql_path, argv[1])
    print("wordsrec: %s (user_version %d, %d bytes)" % (argv[1], version, os.path.getsize(argv[1])))
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv))
