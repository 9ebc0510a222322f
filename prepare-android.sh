#!/usr/bin/env bash
# Run by Maven: unpacks the Android libraries onto the class path, links the res and assets of the
# app, Capacitor and the libraries into one .apk with aapt, and points Robolectric at it.
set -euo pipefail
cd "$(dirname "$0")"
[ -d node_modules/@capacitor/android ] || npm ci --no-audit --no-fund
cap=node_modules/@capacitor/android/capacitor/src/main
m2=$1
rm -rf target/aar target/gen target/assets
mkdir -p target/{aar,classes,gen,assets,test-classes/com/android/tools}
res=(-S src/main/res -S $cap/res) packages=com.getcapacitor.android
while read -r coordinate into; do
  IFS=: read -r group artifact version type <<<"$coordinate"
  file=$m2/${group//.//}/$artifact/$version/$artifact-$version.$type
  [ -f "$file" ] || mvn -q -B dependency:get -Dtransitive=false -Dartifact="$coordinate" >/dev/null
  if [ "$type" = jar ]; then unzip -qo "$file" -x 'META-INF/*' -d "target/${into:-classes}"; continue; fi
  aar=target/aar/$artifact
  unzip -qo "$file" -d "$aar"
  unzip -qo "$aar/classes.jar" -x 'META-INF/*' -d "target/${into:-classes}"
  [ -d "$aar/res" ] || continue
  # framework-res.apk is API 29's: what needs a newer one is left out or rewritten.
  rm -rf "$aar"/res/*-v3[0-9]*
  find "$aar/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
  res+=(-S "$aar/res") packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")
done <<'EOF'
androidx.activity:activity:1.9.2:aar
androidx.annotation:annotation-jvm:1.8.1:jar
androidx.appcompat:appcompat:1.7.0:aar
androidx.appcompat:appcompat-resources:1.7.0:aar
androidx.arch.core:core-common:2.2.0:jar
androidx.arch.core:core-runtime:2.2.0:aar
androidx.collection:collection-jvm:1.4.2:jar
androidx.coordinatorlayout:coordinatorlayout:1.2.0:aar
androidx.core:core:1.15.0:aar
androidx.drawerlayout:drawerlayout:1.0.0:aar
androidx.fragment:fragment:1.8.4:aar
androidx.lifecycle:lifecycle-common:2.6.2:jar
androidx.lifecycle:lifecycle-runtime:2.6.2:aar
androidx.lifecycle:lifecycle-viewmodel:2.6.1:aar
androidx.lifecycle:lifecycle-viewmodel-savedstate:2.6.1:aar
androidx.savedstate:savedstate:1.2.1:aar
androidx.vectordrawable:vectordrawable:1.1.0:aar
androidx.vectordrawable:vectordrawable-animated:1.1.0:aar
androidx.webkit:webkit:1.12.1:aar
org.apache.cordova:framework:10.1.1:aar
org.jetbrains.kotlin:kotlin-stdlib:1.9.25:jar
androidx.test:monitor:1.8.0:aar test-classes
EOF
cp -r src/main/assets/. $cap/assets/. target/assets
# API 29 lacks android:dataExtractionRules; Robolectric reads the full manifest.
sed '/dataExtractionRules/d' src/main/AndroidManifest.xml > target/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --non-constant-id -M target/AndroidManifest.xml "${res[@]}" \
  -A target/assets -I /usr/share/android-framework-res/framework-res.apk -F target/app.apk \
  -J target/gen --extra-packages "$packages"
# The given R.java files stay.
rm -rf target/gen/ru
printf '%s\n' "android_resource_apk=$PWD/target/app.apk" \
  "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" "android_merged_assets=$PWD/target/assets" \
  > target/test-classes/com/android/tools/test_config.properties
