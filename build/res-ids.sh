#!/usr/bin/env bash
# Writes <out>/values/public.xml and ids.xml: every R.<type>.<name> that the Java sources name gets the
# id the committed R.java gives it, so that aapt's resources match the R class that is compiled.
set -euo pipefail
out=$1
r=src/main/java/com/example/shandi/R.java
mkdir -p "$out/values"
grep -rhoE 'R\.[a-z]+\.[A-Za-z0-9_]+' src/main/java stubs/java src/test/java --include=*.java --exclude=R.java | sort -u |
awk -v rfile="$r" -v pub="$out/values/public.xml" -v ids="$out/values/ids.xml" '
BEGIN {
  while ((getline line < rfile) > 0) {
    if (match(line, /class [a-z]+ /)) { type = substr(line, RSTART + 6, RLENGTH - 7) }
    if (match(line, /int [A-Za-z0-9_]+ = -?[0-9]+/)) {
      split(substr(line, RSTART + 4, RLENGTH - 4), kv, " = ")
      val[type "." kv[1]] = kv[2]
    }
  }
  print "<resources>" > pub; print "<resources>" > ids
}
{
  split($0, p, "."); key = p[2] "." p[3]
  if (!(key in val)) { print "not in R.java: " $0 > "/dev/stderr"; next }
  printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", p[2], p[3], val[key] > pub
  if (p[2] == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", p[3] > ids
}
END { print "</resources>" > pub; print "</resources>" > ids }'
