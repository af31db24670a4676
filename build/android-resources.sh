#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): puts the AARs' classes on the class paths and
# compiles the app's and the AARs' resources with Debian's aapt into R classes and the resource
# table that Robolectric loads. Argument: the build directory (target).
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar
gen=$target/generated-sources/r
mkdir -p "$aars/x" "$aars/res" "$aars/test-classes" "$target/classes" "$target/test-classes/com/android/tools" "$gen"

packages=(app app.sleep app.sleep.chart app.stats.summary chart
          com.rennotec.android.applications.sleepmeter com.rennotec.android.applications.sleepmeter.free)
res_args=()
for aar in "$aars"/files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/x/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    # androidx.test:monitor is for the tests only.
    classes=$target/classes
    case $name in monitor-*) classes=$aars/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
      # aapt 1 rejects <id name="x"/> in value files; <item type="id" name="x"/> is the same.
      rm -rf "$aars/res/$name" && cp -r "$dir/res" "$aars/res/$name"
      find "$aars/res/$name" -path '*/values*' -name '*.xml' \
        -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  case $name in monitor-*) continue ;; esac
  [ -d "$aars/res/$name" ] && res_args+=(-S "$aars/res/$name")
  packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

manifest=$root/src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$root/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$aars/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$aars/resources.ap_
android_merged_manifest=$manifest
android_custom_package=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$manifest" | head -n 1)
PROPS
