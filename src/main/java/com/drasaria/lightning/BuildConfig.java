package com.drasaria.lightning;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
