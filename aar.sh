#!/bin/bash
# Run by pom.xml: puts the AARs' classes on the class path and links the resources with aapt2.
set -e
t=target; rm -rf $t/flat; mkdir -p $t/flat $t/classes $t/test-classes $t/generated-sources/r
libs=(); packages=
for aar in $t/aar/*.aar; do
    name=$(basename $aar .aar); dir=$t/aar/$name; rm -rf $dir; unzip -qo $aar -d $dir
    classes=$t/classes; [[ $name == monitor-* ]] && classes=$t/test-classes
    [ -f $dir/classes.jar ] && unzip -qo $dir/classes.jar -d $classes -x 'META-INF/*'
    if [ -d $dir/res ]; then aapt2 compile --dir $dir/res -o $t/flat/$name.zip; libs+=(-R $t/flat/$name.zip); fi
    [ -s $dir/R.txt ] && packages+=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml):
done
aapt2 compile --dir src/main/res -o $t/flat/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
    --java $t/generated-sources/r --non-final-ids --auto-add-overlay --extra-packages ${packages%:} \
    "${libs[@]}" -R $t/flat/app.zip -o $t/app.apk
