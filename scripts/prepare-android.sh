#!/usr/bin/env bash
# Called by Maven (generate-sources). Puts the classes of the AndroidX AARs that dependency:copy
# fetched into target/classes, and packages the app's resources, manifest and assets with Debian's
# aapt into target/app.ap_, which Robolectric loads. aapt also writes the R classes of the AndroidX
# libraries whose resources their code reads; the app's own R.java is the committed one.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/libres $t/generated-sources/r

if [ ! -f $t/classes/.aars-unpacked ] || [ pom.xml -nt $t/classes/.aars-unpacked ]; then
  for aar in $t/aars/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q -o "$jar" -x META-INF/MANIFEST.MF -d $t/classes || [ $? = 11 ]  # 11: nothing else
    done
  done
  touch $t/classes/.aars-unpacked
fi

# The libraries whose R classes are read at run time, and their packages.
libs="activity-1.9.3:androidx.activity foundation-android-1.7.6:androidx.compose.foundation
material3-android-1.3.1:androidx.compose.material3 ui-android-1.7.6:androidx.compose.ui
ui-graphics-android-1.7.6:androidx.compose.ui.graphics core-1.13.1:androidx.core
customview-poolingcontainer-1.0.0:androidx.customview.poolingcontainer
lifecycle-runtime-android-2.8.7:androidx.lifecycle.runtime
lifecycle-viewmodel-android-2.8.7:androidx.lifecycle.viewmodel savedstate-1.2.1:androidx.savedstate
startup-runtime-1.1.1:androidx.startup"
res_args=(); extra=()
for entry in $libs; do
  name=${entry%%:*}; pkg=${entry#*:}
  [ "$pkg" = androidx.core ] || extra+=("$pkg")
  src=$t/aar-x/$name/res
  [ -d "$src" ] || continue
  # aapt 10 reads neither `<id name="x"/>` nor the API-31 attribute android:lStar.
  rm -rf $t/libres/$name; cp -r "$src" $t/libres/$name
  find $t/libres/$name -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' -e '/android:lStar/d' {} +
  res_args+=(-S $t/libres/$name)
done

# androidx.core as the main R package, so that aapt writes no R.java for the app itself.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F $t/app.ap_ \
  -J $t/generated-sources/r --custom-package androidx.core \
  --extra-packages "$(IFS=:; echo "${extra[*]}")"
