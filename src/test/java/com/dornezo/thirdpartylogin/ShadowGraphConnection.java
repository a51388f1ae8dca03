package com.dornezo.thirdpartylogin;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import com.facebook.FacebookSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix for the served Facebook SDK: it opens every Graph connection in chunked streaming mode,
 * which Android's HttpURLConnection ignores for a GET but the JVM's refuses ("cannot write to a
 * URLConnection if doOutput=false"). This opens it as Android would send it. Set for every
 * test in robolectric.properties, with instrumentedPackages=com.facebook.
 */
@Implements(className = "com.facebook.GraphRequest$Companion", isInAndroidSdk = false)
public class ShadowGraphConnection {

	@Implementation
	protected HttpURLConnection createConnection(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestProperty("User-Agent", "FBAndroidSDK." + FacebookSdk.getSdkVersion());
		connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
		return connection;
	}
}
