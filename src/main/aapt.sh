# Unpacks the copied AARs, puts their classes where javac and the tests find them,
# and links all resources with Debian's aapt into target/app.ap_ and R classes, one R per library
# package (--extra-packages) so that the libraries' own R references resolve. No --non-constant-id:
# the code switches on R.id values, so R fields must be constants.
# The stand-ins in stubs/ are linked under generated-sources so that ../shared/compile-gate sees them.
set -e
T=target
mkdir -p $T/classes $T/generated-sources $T/test-classes/com/android/tools
ln -sfn ../../stubs $T/generated-sources/stubs
S=""; P=""
for f in $T/aar/*.aar; do
  d=${f%.aar}
  if [ ! -f "$d/.done" ] || [ "$f" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "../$(basename "$f")")
    touch "$d/.done"
  fi
  m=$T/classes/.aar/$(basename "$d")
  if [ ! -f "$m" ] || [ "$d/.done" -nt "$m" ]; then
    (cd $T/classes && jar xf "../../$d/classes.jar")
    mkdir -p $T/classes/.aar; touch "$m"
  fi
  if [ -d "$d/res" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
rm -rf $T/r.new; mkdir -p $T/r.new
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  $A -I /usr/share/android-framework-res/framework-res.apk -J $T/r.new -F $T/app.ap_ \
  --extra-packages "${P#:}"
rm -rf $T/generated-sources/r; mv $T/r.new $T/generated-sources/r
(cd $T/test-aar && jar xf monitor-1.8.0.aar classes.jar && cd ../test-classes && jar xf ../test-aar/classes.jar)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=photo.selfie.beauty.candy.camera
EOT
