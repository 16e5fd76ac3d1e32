#!/usr/bin/env bash
# Links src/main's manifest and res with every library's res (one -S each) against Debian's
# framework-res, writes target/resources.ap_ and R.txt, and generates the libraries' R classes.
# The app's own R.java is the first commit's (res/values/public.xml pins its ids), so aapt's
# copy of it is dropped.
set -euo pipefail
main=$1; aars=$2; out=$3
gen=$out/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
args=(); packages=()
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --extra-packages "$extra" \
  -F "$out/resources.ap_" --output-text-symbols "$out"
rm -f "$gen/com/ralrenor/R.java"
