package com.wellefen.stretching.base;

import java.util.Locale;

public class Constants {
	/** The device's language code, the last part of the content server's paths. */
	public static final String LOCALE_LANGUAGE = Locale.getDefault().getLanguage();
	/** The content server's base address: the stand-in in stubs/ listens here. */
	public static final String SERVER_URL = "http://localhost:8080";
}
