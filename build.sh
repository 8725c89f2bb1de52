#!/usr/bin/env bash
# Called by pom.xml. "main": unpacks the AARs, makes R and the resource APK with aapt, compiles the app
# (src/main/java and the Maps stand-in in stubs/maps). "test": compiles the tests and the stand-ins they run.
set -euo pipefail
cd "$(dirname "$0")"
root=$(pwd)
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
classpath=$(cat "$t/classpath.txt")

kotlinc() {
    # kotlinc can't read the Kotlin 2.2 metadata of test-parameter-injector; surefire still has it.
    local cp
    cp=$(echo "$1" | tr ':' '\n' | grep -v test-parameter-injector | paste -sd:)
    shift
    java -cp "$t/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 1.8 \
        -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:warn -nowarn \
        -Xplugin="$t/kotlinc/android-extensions.jar" \
        -P plugin:org.jetbrains.kotlin.android:package=kg.beeline.aya \
        -P "plugin:org.jetbrains.kotlin.android:variant=main;$root/src/main/res" \
        -cp "$cp" "$@"
}

if [ "$1" = main ]; then
    rm -rf "$t/aar" "$t/aar-classes" "$t/gen"
    mkdir -p "$t/aar" "$t/aar-classes" "$t/gen" "$t/classes"
    res=() packages=()
    for aar in $(echo "$classpath" | tr ':' '\n' | grep '\.aar$'); do
        dir=$t/aar/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/aar-classes"
        done
        if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
        -I "$framework" -J "$t/gen" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"
    javac -nowarn -d "$t/classes" $(find "$t/gen" -name '*.java')
    kotlinc "$classpath:$t/aar-classes:$t/classes" -d "$t/classes" src/main/java stubs/maps
else
    mkdir -p "$t/test-classes/com/android/tools"
    kotlinc "$classpath:$t/aar-classes:$t/classes" -d "$t/test-classes" src/test/java stubs/api stubs/host
    cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=kg.beeline.aya
EOF
fi
