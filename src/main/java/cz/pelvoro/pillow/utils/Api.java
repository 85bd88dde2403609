/*
 * Builds the Retrofit client for the insurer's JSON API. The underlying OkHttp client uses TLS 1.2
 * with the platform's default trust store, long timeouts and a host check. An interceptor adds an
 * Accept-Language header from the saved app language. getService builds a new instance on every
 * call and keeps the last one in a static field, which cancelAll uses to cancel that client's
 * requests.
 */
package cz.pelvoro.pillow.utils;

import android.content.Context;

import cz.pelvoro.pillow.interfaces.ApiService;

import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("ConstantConditions")
public class Api {

    /**
     * Retrofit resolves each relative path in ApiService against this base URL, which needs its
     * trailing slash for that.
     */
    public final static String BASE_URL = "https://www.insurer.example/sirael/u3intf/json/v1/";

    /**
     * Holds only the most recently built instance, so cancelAll reaches only that client.
     */
    private static Api instance;

    private final OkHttpClient okHttpClient;
    private final ApiService service;

    public Api(final Context context) {

        TrustManagerFactory trustManagerFactory;
        try {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore initializes the factory with the system's default trusted CA
            // certificates.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // The first trust manager of the default factory serves as the X509TrustManager that
            // OkHttp needs alongside the socket factory.
            X509TrustManager x509TrustManager = (X509TrustManager) trustManagers[0];

            // The SSLContext is initialized with this trust manager only; the null arguments mean
            // no client keys and the default random source.
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, new TrustManager[]{x509TrustManager}, null);
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            // Connects time out after 30 seconds, while reads and writes may each take up to 480
            // seconds, that is 8 minutes.
            okHttpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(480, TimeUnit.SECONDS)
                    .writeTimeout(480, TimeUnit.SECONDS)
                    .sslSocketFactory(sslSocketFactory, x509TrustManager)
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            // only own hosts, and the certificate must still match the host
                            return hostname.toLowerCase().endsWith("insurer.example")
                                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        }
                    })
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        Request.Builder builder = request.newBuilder();

                        // The language is read from Prefs on every request, so a changed language
                        // applies to the next call without rebuilding the client.
                        String language = Prefs.getLanguageAndroid(context);
                        String languageString;
                        // The saved language comes first, followed by the other two. "cs" gives
                        // "cs,sk,en" and "sk" gives "sk,cs,en". Any other value, "en" included,
                        // falls back to "en,cs,sk".
                        switch (language) {
                            case "cs":
                                languageString = "cs,sk,en";
                                break;

                            case "sk":
                                languageString = "sk,cs,en";
                                break;

                            default:
                                languageString = "en,cs,sk";
                        }

                        builder.addHeader("Accept-Language", languageString);

                        request = builder.build();
                        return chain.proceed(request);
                    })
                    .build();

            service = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);

        } catch (Exception e) {
            // A failure anywhere in the setup, such as an unavailable TLS algorithm, is rethrown
            // unchecked, so the constructor either finishes a full client or throws.
            throw new RuntimeException(e);
        }
    }

    public static ApiService getService(Context context) {
        // Each call replaces the static instance, so every caller gets a new client with its own
        // connection pool and dispatcher.
        instance = new Api(context);
        return instance.service;
    }

    public static void cancelAll() {
        if (instance != null) {
            // Cancels both queued and running calls of the last client built.
            instance.okHttpClient.dispatcher().cancelAll();
        }
    }

}
