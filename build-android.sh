#!/usr/bin/env bash
# Run by Maven from target/ with the project's root as $1: puts the AARs' classes on the class
# paths, makes R and the resource apk with Debian's aapt, and writes what the tests run with.
set -e
root=$1
rm -rf aar && mkdir -p aar classes test-classes/com/android/tools generated-sources/r
unpack() { # $1: AAR folder, $2: where its classes go
  for f in "$1"/*.aar; do
    d=aar/$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; fi # 11: only META-INF
    done
  done
}
unpack aars classes
res=() packages=()
for d in aar/*; do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
unpack test-aars test-classes
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$root/src/main/res" "${res[@]}" \
  --extra-packages "$extra" -J generated-sources/r -F resources.ap_
here=$(pwd)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$root/src/main/AndroidManifest.xml" "$here/resources.ap_" \
  > test-classes/com/android/tools/test_config.properties
# The Graph stand-in's names, and its TLS certificate, trusted by the tests' JVM.
echo "127.0.0.1 localhost graph.localhost graph-video.localhost m.localhost" > hosts
if [ ! -f truststore.p12 ]; then
  keytool -genkeypair -alias graph -keyalg RSA -dname CN=localhost -validity 3650 \
    -ext SAN=dns:graph.localhost,dns:graph-video.localhost,dns:localhost \
    -keystore keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias graph -keystore keystore.p12 -storepass changeit -file graph.cer
  keytool -importcert -noprompt -alias graph -file graph.cer -keystore truststore.p12 -storetype PKCS12 -storepass changeit
fi
