#!/usr/bin/env bash
# Fails when an id that aapt gave a resource differs from the committed R.java's (or R.java lacks it).
ids() {
	awk '/public static final class/ { t = $5 } /public static final int [A-Za-z_0-9]+ *=/ && t != "styleable" {
		sub(/;.*/, ""); split($0, a, "="); n = a[1]; sub(/ *$/, "", n); sub(/.* /, "", n); v = a[2]; gsub(/ /, "", v)
		print t "." n, v }' "$1" | while read -r k v; do echo "$k $((v))"; done | sort
}
bad=$(join -a 1 <(ids "$1") <(ids "$2") | awk 'NF != 3 || $2 != $3')
[ -z "$bad" ] || { echo "aapt's resource ids differ from R.java (type.name aapt R.java):"; echo "$bad"; exit 1; }
