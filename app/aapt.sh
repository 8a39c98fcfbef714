#!/bin/bash
# Debian's aapt makes R (for the app and each AAR with resources) and the resource APK, then
# tells Robolectric where they are (com/android/tools/test_config.properties).
set -e
cd "$(dirname "$0")"
GEN=target/generated-sources/r
mkdir -p "$GEN" target/test-classes/com/android/tools
res=() packages=()
for aar in ../libs/target/aar/*/; do
    if [ -n "$(ls -A "$aar/res" 2>/dev/null)" ]; then
        res+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -J "$GEN" -M ../src/main/AndroidManifest.xml \
    -S ../src/main/res "${res[@]}" -A ../src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > target/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$(realpath ../src/main/AndroidManifest.xml)
android_resource_apk=$(realpath target/resources.ap_)
android_custom_package=com.hx.app
EOT
