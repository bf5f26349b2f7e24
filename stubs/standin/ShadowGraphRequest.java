package standin;

import com.facebook.GraphRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Host piece, not Facebook code: a Robolectric shadow of the SDK's GraphRequest.createConnection.
 * Robolectric gives the JDK's HttpURLConnection, on which the SDK's chunked streaming mode makes
 * every GET fail; Android's own client ignores that mode, so this connection is opened without it.
 */
@Implements(GraphRequest.class)
public class ShadowGraphRequest {

    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        return connection;
    }
}
