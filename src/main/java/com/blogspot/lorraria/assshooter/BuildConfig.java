package com.blogspot.lorraria.assshooter;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
