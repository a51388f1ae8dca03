// Stand-in for the platform's android.net.http.AndroidHttpClient (not served: only a "Stub!" jar
// exists, and android-all has none); written from its caller, com.dornezo.JSONParser. Only the one
// call the code makes, done for real.
package android.net.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public final class AndroidHttpClient {

	/**
	 * The entity's content, un-gzipped when its Content-Encoding says gzip; null without an
	 * entity.
	 */
	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		if (entity == null) {
			return null;
		}
		InputStream content = entity.getContent();
		Header encoding = entity.getContentEncoding();
		if (content != null && encoding != null && encoding.getValue().toLowerCase(Locale.ROOT).contains("gzip")) {
			return new GZIPInputStream(content);
		}
		return content;
	}
}
