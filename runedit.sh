#!/bin/sh
# Development start: runs the launcher from this folder with the stand-in application.
# Extra JVM options may be given in JAVA_OPTS.
dir=$(cd "$(dirname "$0")" && pwd)
exec java $JAVA_OPTS -Deditrocket.dev=true -Deditrocket.class.loader=load.LaunchClassLoader -Deditrocket.load.class=app.StandInApplication \
	-cp "$dir/:$dir/target/classes:$dir/target/editrocket/lib/*" load.EditRocket "$@"
