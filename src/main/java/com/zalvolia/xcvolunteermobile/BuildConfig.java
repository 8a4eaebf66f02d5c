package com.zalvolia.xcvolunteermobile;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
