#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to TARGET/aars and makes R.java and TARGET/resources.ap_
# from the app's manifest, res and assets with Debian's aapt, the AARs' res beside them.
# Usage: bash android-resources.sh TARGET
set -euo pipefail
target=$1
mkdir -p "$target/generated-sources/r" "$target/classes" "$target/test-classes"
res=()
packages=()
for scope in main test; do
	classes="$target/classes"
	[ "$scope" = test ] && classes="$target/test-classes"
	for aar in "$target/aars/$scope"/*.aar; do
		[ -e "$aar" ] || continue
		dir="${aar%.aar}"
		rm -rf "$dir"
		unzip -qo "$aar" -d "$dir"
		if [ -f "$dir/classes.jar" ]; then
			unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
		fi
		if [ "$scope" = main ]; then
			[ -d "$dir/res" ] && res+=(-S "$dir/res")
			packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
		fi
	done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
	-J "$target/generated-sources/r" \
	-M src/main/AndroidManifest.xml \
	-S src/main/res "${res[@]}" \
	-A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages "$extra" \
	-F "$target/resources.ap_"
