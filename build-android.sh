#!/usr/bin/env bash
# Run by the Maven build (generate-sources): unpacks the AAR dependencies, makes R and the
# resource apk with aapt, builds libmt with gcc, and makes the stub server's certificate and
# hosts file. Usage: build-android.sh API_KEY
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
API_KEY=$1
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/aar-res" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/aar-res" "$T/generated-sources/r" "$T/native" "$T/test-classes/com/android/tools"

# AARs: classes.jar into target/classes, res/ and the manifest's package for aapt.
res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-res/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$dir" 2>/dev/null || true
    if [ -f "$dir/classes.jar" ]; then
        (cd "$T/classes" && unzip -q -o "$dir/classes.jar")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
        # aapt v1 does not know <id name="x"/>.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res_args+=(-S "$dir/res")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/app.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.mt.starpoll
PROPS

# libmt, for the machine the build runs on.
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -DAPI_KEY="\"$API_KEY\"" src/main/jni/mt.c -o "$T/native/libmt.so"

# The stub servers' hosts: main_url's host and the AWS endpoints of ap-northeast-2.
site=$(sed -n 's|.*name="main_url">https://\([^/<]*\)/.*|\1|p' src/main/res/values/strings.xml)
hosts="$site cognito-identity.ap-northeast-2.amazonaws.com sns.ap-northeast-2.amazonaws.com"
echo "127.0.0.1 localhost $hosts" > "$T/hosts"
if [ ! -f "$T/stub-server.p12" ]; then
    san=$(printf 'dns:%s,' $hosts)
    keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=$site" -ext "san=${san%,}" -storetype PKCS12 \
        -keystore "$T/stub-server.p12" -storepass changeit -keypass changeit
fi
