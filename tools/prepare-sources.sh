#!/usr/bin/env bash
# Copies src/main/java into $OUT, leaving out every source that README.md lists between the
# excluded-sources markers (the first `path` on each line, relative to src/main/java).
set -euo pipefail
: "${BASEDIR:?}" "${OUT:?}"
T=$(dirname "$OUT"); LIST="$T/excluded-sources.txt"
mkdir -p "$T"
if [ -n "${EXCLUDED_LIST:-}" ]; then grep -v '^#' "$EXCLUDED_LIST" | sed 's/[[:space:]].*//' > "$LIST"; else
sed -n '/<!-- excluded-sources:begin -->/,/<!-- excluded-sources:end -->/p' "$BASEDIR/README.md" \
  | sed -nE 's/^[-*] `([^`]+)`.*/\1/p' > "$LIST"; fi
rm -rf "$OUT"; mkdir -p "$OUT"
(cd "$BASEDIR/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort) \
  | grep -vxFf "$LIST" > "$T/included-sources.txt" || true
tar -C "$BASEDIR/src/main/java" -cf - -T "$T/included-sources.txt" | tar -C "$OUT" -xf -
echo "sources: $(find "$OUT" -type f | wc -l) compiled, $(wc -l < "$LIST") left out"
