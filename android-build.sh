#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that pom.xml copied into target/aars, makes
# them readable by Debian's aapt v1, puts their classes into target/classes, generates R with
# aapt into target/generated-sources/r, packs target/resources.ap_ and points Robolectric at it.
set -euo pipefail
T=target
A=$T/aar
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$A" "$T/generated-sources/r"
mkdir -p "$A" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

for f in "$T"/aars/*.aar; do
    unzip -qo "$f" -d "$A/$(basename "$f" .aar)"
done

# aapt2-era constructs that aapt v1 cannot read.
find "$A" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" (name="android:[A-Za-z_]+")/<attr \1/g' {} +
find "$A"/material-*/res -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +

# view-pager-transforms is built against the support library's ViewPager.
VPT=$(echo "$A"/view-pager-transforms-*)
echo 'rule android.support.v4.view.ViewPager** androidx.viewpager.widget.ViewPager@1' > "$T/jarjar-rules.txt"
java -jar "$T/tools/jarjar.jar" process "$T/jarjar-rules.txt" "$VPT/classes.jar" "$VPT/classes-androidx.jar"
mv "$VPT/classes-androidx.jar" "$VPT/classes.jar"

for d in "$A"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
    done
done
for f in "$T"/test-aars/*.aar; do
    if [ ! -f "$T/aars/$(basename "$f")" ]; then
        unzip -qo "$f" classes.jar -d "$T/test-aar"
        unzip -qo "$T/test-aar/classes.jar" -d "$T/test-classes"
    fi
done

# Dependants before their dependencies, so the app's and the higher libraries' values win.
LIBS="material constraintlayout easypermissions glide viewpager2 appcompat appcompat-resources fragment
      recyclerview coordinatorlayout cardview transition core lifecycle-runtime lifecycle-viewmodel savedstate"
RES=(-S src/main/res)
for l in $LIBS; do
    RES+=(-S "$(echo "$A/$l"-[0-9]*)/res")
done
PKGS=androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.constraintlayout.widget
PKGS=$PKGS:androidx.coordinatorlayout:androidx.core:pub.devrel.easypermissions:androidx.fragment:com.bumptech.glide
PKGS=$PKGS:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:com.google.android.material
PKGS=$PKGS:androidx.recyclerview:androidx.savedstate:androidx.transition:androidx.viewpager2
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${RES[@]}" \
    --extra-packages "$PKGS" -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.onedream.wallpaper3d.background.live
EOF
