#!/usr/bin/env bash
# Android resources + AAR classes for a plain Maven build (no Gradle, no Android SDK).
# Run by exec-maven-plugin in generate-sources, from the project directory:
#   build/android-res.sh <build-dir>      (build-dir = ${project.build.directory}, default target)
# Inputs : <build-dir>/aars-main.order, <build-dir>/aars-test.order  (written by dependency:build-classpath,
#          ':'-separated .aar paths, dependents before their dependencies)
#          src/main/AndroidManifest.xml, src/main/res, src/main/java/<app package>/R.java (hand-written, fixed ids)
# Outputs: <build-dir>/classes/**            classes.jar + libs/*.jar of every compile-scope AAR (flattened)
#          <build-dir>/test-classes/**       same for test-scope AARs (androidx.test:monitor for Robolectric)
#          <build-dir>/aapt2/resources.ap_   linked resources (resources.arsc + binary xml), read by Robolectric
#          <build-dir>/aapt2/AndroidManifest.xml   manifest handed to Robolectric
#          <build-dir>/generated-sources/aapt2-r/**/R.java   R of every library package (non-final ids)
set -euo pipefail
T=${1:-target}
AAPT2=${AAPT2:-aapt2}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
FRAMEWORK_API=${FRAMEWORK_API:-29}   # Debian's android-framework-res 10.0.0 = API 29
MIN_SDK=${MIN_SDK:-24}
TARGET_SDK=${TARGET_SDK:-35}
COMPILE_SDK=${COMPILE_SDK:-35}       # android-all 15 = API 35 is the compile-time android.jar
MANIFEST=src/main/AndroidManifest.xml
RES=src/main/res
W=$T/aapt2
GEN=$T/generated-sources/aapt2-r
JOBS=$(nproc 2>/dev/null || echo 2)

command -v "$AAPT2" >/dev/null || { echo "aapt2 not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install -y android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install -y unzip" >&2; exit 1; }

# Make a library's res/ acceptable to Debian's aapt2 2.19 linked against the API-29 framework-res.apk:
#  - <macro> resources (newer aapt2, e.g. material 1.12) are expanded in place: a macro is a compile-time
#    text substitution, '@macro/x' -> its body, which is what the newer aapt2 does as well;
#  - android:X attributes that framework-res.apk lacks (API 30+): a styleable's <attr name="android:X"/>
#    becomes a private attr 'android_X' (so the R field Styleable_android_X still exists for the library's
#    code), and <item name="android:X"> / android:X="..." uses are dropped (what an API-29 device ignores anyway).
fix_library_res() {
  perl -MFile::Find -e '
    my ($res, $fwlist) = @ARGV; my (%m, %fw, @xml);
    open my $l, "<", $fwlist or die; while (<$l>) { chomp; $fw{$_} = 1 } close $l;
    find(sub { push @xml, $File::Find::name if /\.xml$/ }, $res);
    for my $f (grep { m{/values[^/]*/} } @xml) {
      open my $h, "<", $f or die; local $/; my $s = <$h>;
      $m{$1} = $2 while $s =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g;
    }
    my $fmt = "reference|string|integer|boolean|color|float|dimension|fraction";
    for my $f (@xml) {
      open my $h, "<", $f or die; local $/; my $s = <$h>; close $h; my $o = $s;
      $s =~ s/\s*<macro name="[^"]+">[^<]*<\/macro>//g;
      $s =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $m{$1} ? $m{$1} : die "undefined macro $1 in $f\n"}ge;
      $s =~ s{<attr name="android:(\w+)"\s*/>}{$fw{$1} ? $& : "<attr name=\"android_$1\" format=\"$fmt\"/>"}ge;
      $s =~ s{\s*<item name="android:(\w+)"[^>]*>[^<]*</item>}{$fw{$1} ? $& : ""}ge;
      $s =~ s{\s+android:(\w+)="[^"]*"}{$fw{$1} ? $& : ""}ge;
      if ($s ne $o) { open my $w, ">", $f or die; print $w $s; close $w }
    }' "$1" "$W/framework-attrs.txt"
}

pkg_of() { grep -o 'package="[^"]*"' "$1" | head -1 | sed 's/package="\(.*\)"/\1/'; }
APP_PKG=$(pkg_of "$MANIFEST")
APP_R=src/main/java/${APP_PKG//.//}/R.java

now() { date +%s.%N; }
t0=$(now)
rm -rf "$W" "$GEN"
mkdir -p "$W/aars" "$W/compiled" "$GEN" "$T/classes" "$T/test-classes"

"$AAPT2" dump resources "$FRAMEWORK" | sed -n 's/^ *resource 0x[0-9a-f]* attr\/\([A-Za-z0-9_]*\).*/\1/p' > "$W/framework-attrs.txt"

# 1. unpack every AAR; flatten classes.jar + libs/*.jar into classes/ (compile scope) or test-classes/ (test scope);
#    what the previous run flattened is removed first, so a build without 'clean' keeps no stale library class
[ -f "$T/aar-classes.files" ] && (cd "$T" && xargs -d '\n' rm -f < aar-classes.files)
: > "$T/aar-classes.files"
tr ':' '\n' < "$T/aars-main.order" | sed '/^$/d' > "$W/main.list"
tr ':' '\n' < "$T/aars-test.order" | sed '/^$/d' > "$W/all.list"
i=0
: > "$W/libs-with-res.list"
: > "$W/kotlin-modules.list"
while read -r aar; do
  i=$((i+1))
  name=$(printf '%03d-%s' "$i" "$(basename "$aar" .aar)")
  d=$W/aars/$name
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' \
    'META-INF/com/android/build/gradle/aar-metadata.properties' 2>/dev/null || [ $? -eq 11 ]  # 11 = a pattern matched nothing
  mc=$(sed -n 's/^minCompileSdk=//p' "$d/META-INF/com/android/build/gradle/aar-metadata.properties" 2>/dev/null || true)
  [ -n "$mc" ] && [ "$mc" -gt "$COMPILE_SDK" ] && { echo "$(basename "$aar") needs compileSdk $mc > $COMPILE_SDK (android-all)" >&2; exit 1; }
  dest=$T/test-classes
  grep -qxF "$aar" "$W/main.list" && dest=$T/classes
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    # one flat directory: two jars shipping the same META-INF/<module>.kotlin_module would hide each other's
    # top-level Kotlin functions from kotlinc, so refuse that instead of compiling against half a library
    for km in $(unzip -Z1 "$j" | grep '\.kotlin_module$' || true); do
      grep -qxF "$km" "$W/kotlin-modules.list" && { echo "kotlin module name clash: $km ($j)" >&2; exit 1; }
      echo "$km" >> "$W/kotlin-modules.list"
    done
    unzip -q -o "$j" -d "$dest"
    unzip -Z1 "$j" | grep -v '/$' | sed "s|^|${dest#"$T"/}/|" >> "$T/aar-classes.files"
  done
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    # framework-res.apk is API 29: library resources for newer platforms (values-v31 dynamic colours, ...)
    # reference android:* resources it lacks, so drop resource dirs qualified -vNN with NN > FRAMEWORK_API
    for q in "$d"/res/*-v[0-9]*; do
      v=${q##*-v}; [[ $v =~ ^[0-9]+$ ]] && [ "$v" -gt "$FRAMEWORK_API" ] && rm -rf "$q"
    done
    fix_library_res "$d/res"
    echo "$name $(pkg_of "$d/AndroidManifest.xml")" >> "$W/libs-with-res.list"
  fi
done < "$W/all.list"

t1=$(now)
# 2. aapt2 compile: each library's res/ and the app's res/ into a .flata-style zip (in parallel)
cut -d' ' -f1 "$W/libs-with-res.list" | xargs -P "$JOBS" -I{} "$AAPT2" compile --dir "$W/aars/{}/res" -o "$W/compiled/{}.zip"
"$AAPT2" compile --dir "$RES" -o "$W/compiled/app.zip"

t2=$(now)
# 3. from the hand-written R.java: stable ids for aapt2 ('com.synezo.rycos:color/background_dark = 0x7f06001e';
#    R field names have '.' turned into '_', the real names come from the app's values XML) and the same
#    symbols in R.txt form, checked against what aapt2 really produced after the link
{ cat "$RES"/values*/*.xml 2>/dev/null | grep -o 'name="[^":]*\.[^":]*"' | sed 's/name="\(.*\)"/\1/' | sort -u | sed 's/^/N /'; perl -0pe 's/(int\[\] *\w+ *= *\{)([^}]*)\}/my ($h, $b) = ($1, $2); $b =~ s{\s+}{ }g; "$h$b}"/ge' "$APP_R"; } |
awk -v pkg="$APP_PKG" -v ids="$W/stable-ids.txt" -v sym="$W/R-handwritten.txt" '
  function hex(n) { return sprintf("0x%08x", n) }
  $1 == "N" { m = $2; gsub(/\./, "_", m); real[m] = $2; next }
  /public static (final )?class [a-z_]+/ { for (f = 1; f <= NF; f++) if ($f == "class") type = $(f+1); sub(/\{.*/, "", type); next }
  /public static (final )?int\[\] [A-Za-z0-9_]+ *= *\{/ {
    line = $0; sub(/.*int\[\] */, "", line); name = line; sub(/[ =].*/, "", name)
    sub(/^[^{]*\{/, "", line); sub(/\}.*/, "", line); n = split(line, el, /[ ,]+/); out = ""
    for (i = 1; i <= n; i++) if (el[i] != "") out = out (out == "" ? "" : ", ") (el[i] ~ /^0x/ ? el[i] : hex(el[i]))
    printf "int[] %s %s { %s }\n", type, name, out > sym; next
  }
  /public static (final )?int [A-Za-z0-9_]+ *= *(0x)?[0-9a-fA-F]+ *;/ {
    line = $0; sub(/.*static (final )?int /, "", line); split(line, kv, /[ =;]+/)
    v = kv[2]
    if (type == "styleable") { printf "int styleable %s %d\n", kv[1], v > sym; next }
    if (v !~ /^0x/) v = hex(v)
    printf "int %s %s %s\n", type, kv[1], v > sym
    printf "%s:%s/%s = %s\n", pkg, type, (kv[1] in real) ? real[kv[1]] : kv[1], v > ids
  }'

# 4. manifest for aapt2 and Robolectric: the app manifest with <uses-sdk> added when missing
if grep -q '<uses-sdk' "$MANIFEST"; then cp "$MANIFEST" "$W/AndroidManifest.xml"; else
  sed "0,/<application/s//<uses-sdk android:minSdkVersion=\"$MIN_SDK\" android:targetSdkVersion=\"$TARGET_SDK\" \/>\n    <application/" "$MANIFEST" > "$W/AndroidManifest.xml"
fi

# 5. aapt2 link: overlays lowest priority first = dependencies before dependents, the app last;
#    assets of the app and of the AARs go into the same apk (Robolectric serves them from it)
overlays=()
while read -r name pkg; do overlays=(-R "$W/compiled/$name.zip" "${overlays[@]}"); done < "$W/libs-with-res.list"
assets=()
[ -d src/main/assets ] && assets+=(-A src/main/assets)
for a in "$W"/aars/*/assets; do [ -d "$a" ] && assets+=(-A "$a"); done
extra=$(cut -d' ' -f2 "$W/libs-with-res.list" | grep -vxF "$APP_PKG" | sort -u | paste -sd: -)
extra="$extra:io.weldaria.sdk:io.weldaria.sdk_store"   # the SDK parts linked from the app's res/
"$AAPT2" link -o "$W/resources.ap_" -I "$FRAMEWORK" --manifest "$W/AndroidManifest.xml" \
  --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
  --auto-add-overlay --non-final-ids --warn-manifest-validation \
  --stable-ids "$W/stable-ids.txt" --output-text-symbols "$W/R.txt" \
  --java "$GEN" --extra-packages "$extra" "${assets[@]}" \
  "${overlays[@]}" -R "$W/compiled/app.zip"

t3=$(now)
# 6. the app package's R is the hand-written one: every pinned id must have been honoured, then drop aapt2's copy
missing=$(grep -vxFf "$W/R.txt" "$W/R-handwritten.txt" || true)
if [ -n "$missing" ]; then echo "hand-written R.java does not match the linked table (resource missing, renamed or re-numbered?):" >&2; echo "$missing" >&2; exit 1; fi
rm -f "$GEN/${APP_PKG//.//}/R.java"
awk -v a="$t0" -v b="$t1" -v c="$t2" -v d="$t3" 'BEGIN { printf "android-res: unpack+flatten %.1fs, aapt2 compile %.1fs, aapt2 link %.1fs\n", b-a, c-b, d-c }'
echo "android-res: $(wc -l < "$W/all.list") AARs, $(wc -l < "$W/libs-with-res.list") with resources, R for $(echo "$extra" | tr ':' '\n' | wc -l) library packages, $(wc -l < "$W/stable-ids.txt") pinned app ids; app R = $APP_R"
