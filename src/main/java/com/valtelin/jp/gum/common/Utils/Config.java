/*
 * A single compile-time flag that marks this build as a debug build.
 */
package com.valtelin.jp.gum.common.Utils;

public class Config {

    public static final boolean isDebug = true;
}
