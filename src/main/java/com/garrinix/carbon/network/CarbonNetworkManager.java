/*
 * Builds a Retrofit client whose base URL is read from a properties file, then passes it to
 * subclasses through createServices. A concrete subclass supplies a Builder whose build() calls
 * the protected constructor. The constructor reads the builder's file and key (by default
 * url.properties and base_url) and checks that a value was found. It then wires RxJava call
 * adapters, the builder's Gson converter and an OkHttp client that does basic logging and uses the
 * platform trust store. createServices runs inside this constructor, so the subclass's own field
 * initializers and constructor body have not run yet when it is called.
 */
package com.garrinix.carbon.network;

import android.content.Context;

import com.garrinix.carbon.utils.Preconditions;
import com.garrinix.carbon.utils.PropertyUtils;
import com.google.gson.Gson;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class CarbonNetworkManager {

    protected CarbonNetworkManager(Builder builder) {
        String url = PropertyUtils.getValueForKey(builder.context, builder.fileName, builder.key);
        Preconditions.checkNotNull(url, "No value found for key %s in file %s", builder.key, builder.fileName);
        OkHttpClient okHttpClient = createOkHttpClient();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(builder.gson))
                .client(okHttpClient)
                .build();

        createServices(retrofit);
    }

    /**
     * Hook for subclasses to create their service interfaces from the built Retrofit; it is empty
     * here, so a subclass that does not override it gets no services.
     */
    protected void createServices(Retrofit retrofit) {
    }

    /**
     * Protected so that a subclass can supply a different client; the Retrofit built in the
     * constructor uses whatever this returns.
     */
    protected OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs the request line and the response code, size and duration, without headers or
        // bodies.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        builder.addInterceptor(httpLoggingInterceptor);

        X509TrustManager trustManager = getTrustManager();
        SSLSocketFactory socketFactory = getSslSocketFactory(trustManager);
        // When the trust manager lookup fails it returns null, and then OkHttp keeps its own TLS
        // defaults.
        if (socketFactory != null && trustManager != null) {
            builder.sslSocketFactory(socketFactory, trustManager);
        }
        return builder.build();
    }

    /**
     * Passing null for the key managers and the random source makes SSLContext use its defaults.
     * If the TLS context cannot be created or initialized, the platform default socket factory is
     * returned instead.
     */
    private SSLSocketFactory getSslSocketFactory(X509TrustManager trustManager) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            return sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }

        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    /**
     * A null KeyStore makes the factory use the system's trusted certificates. The first manager
     * is assumed to be the X509 one, and null is returned when the algorithm or key store cannot
     * be loaded.
     */
    private X509TrustManager getTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            TrustManager[] trustManagers = factory.getTrustManagers();
            return (X509TrustManager) trustManagers[0];
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Holds the context, the Gson instance and the properties location for the constructor. Each
     * setter assigns its argument before running the null check on it.
     */
    public abstract static class Builder<T extends CarbonNetworkManager> {
        private final static String DEFAULT_PROPERTIES_FILE_NAME = "url.properties";
        private final static String DEFAULT_PROPERTIES_KEY = "base_url";

        private Context context;
        private Gson gson;
        private String fileName;
        private String key;

        /**
         * The defaults are filled in here, so from, key and gson are optional calls.
         */
        public Builder(Context context) {
            fileName = DEFAULT_PROPERTIES_FILE_NAME;
            key = DEFAULT_PROPERTIES_KEY;
            gson = new Gson();

            Preconditions.checkNotNull(context);
            this.context = context;
        }

        public Builder from(String fileName) {
            this.fileName = fileName;
            Preconditions.checkNotNull(fileName);
            return this;
        }

        public Builder key(String key) {
            this.key = key;
            Preconditions.checkNotNull(key);
            return this;
        }

        public Builder gson(Gson gson) {
            this.gson = gson;
            Preconditions.checkNotNull(gson);
            return this;
        }

        /**
         * A subclass returns its manager here, built through the protected constructor with this
         * builder. That is how the file name, key and Gson reach the network setup.
         */
        public abstract T build();
    }
}
