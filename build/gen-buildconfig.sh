#!/bin/bash
# Writes com.jallalio.unleashed.BuildConfig for the chosen flavour (unleashed or entagged).
set -e
flavor=$1; out=$2
case "$flavor" in
  unleashed) app_id=com.jallalio.unleashed ;;
  entagged) app_id=com.jallalio.entagged ;;
  *) echo "unknown flavour: $flavor (unleashed or entagged)" >&2; exit 1 ;;
esac
mkdir -p "$out/com/jallalio/unleashed"
cat > "$out/com/jallalio/unleashed/BuildConfig.java" <<JAVA
package com.jallalio.unleashed;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$app_id";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "$flavor";
}
JAVA
