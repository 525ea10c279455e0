/*
 * Runs HTTP requests through Apache HttpClient on Android, using one lazily built
 * connection-pooled client that every call shares. The static SETTING_ fields are read only while
 * that client is being built, so a change reaches later requests only after closeThreadSafeClient
 * has dropped the client. The builder methods produce HttpGet or HttpPost objects. The task and
 * thread factories hand these to executeRequest, which wraps the outcome in a RequestResult, and
 * then drive a Callback: prepare, then response, then success or error. The download variants copy
 * a 200 response body into a temp file in the given directory, report progress in percent and pass
 * the file to returnFile. Every runner closes the response after its callbacks, so the
 * HttpResponse given to response() must be read inside that call.
 */
package de.sylarex.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;

/**
 * Has only static members, so the client, its cookie store and all settings are shared by every
 * caller in the process.
 */
public class ApacheHttpUtil {

    /**
     * Passed as the tag to every LogUtil.e call in this class, together with a message and the
     * caught exception.
     */
    static String logTag = ApacheHttpUtil.class.getName();

    // lock for thread safe methods
    private static final Object lock = new Object();

    /**
     * The prefix and the suffix go to File.createTempFile, which puts a generated unique part
     * between them, so concurrent downloads into one directory get distinct files.
     */
    public static final String TEMP_DOWNLOAD_FILENAME_PREFIX = "download";
    public static final String TEMP_DOWNLOAD_FILENAME_SUFFIX = ".tmp";

    public static final String SERVER_RESPONSE_NULL = "SERVER RESPONSE NULL !!!";
    /**
     * Goes together with SC_USER_CANCELED to error() whenever a task or download thread is
     * cancelled. The download task also stores it as its errorMessage.
     */
    public static final String USER_CANCELLED = "USER CANCELLED !!!";

    // status codes
    public static final int SC_OK = 200; // everything's fine
    /**
     * Codes from 1000 upward lie outside the HTTP status range, so error() callers can tell these
     * local outcomes apart from server codes. This one is set when execution throws anything
     * except a socket timeout, when a non-null response has no readable status line, and when a
     * thread runner catches an exception.
     */
    public static final int SC_UNKNOWN = 1000;
    /**
     * Set only by RequestResult when it is built around a null response.
     */
    public static final int SC_RESPONSE_NULL = 1001;
    /**
     * Set by executeRequest when client.execute throws SocketTimeoutException.
     */
    public static final int SC_SOCKET_TIMEOUT = 1002;
    /**
     * Used for both cancellation paths: AsyncTask.cancel() on the tasks and an interrupt of a
     * download thread.
     */
    public static final int SC_USER_CANCELED = 1003;

    // callback interface for async http calls
    public interface Callback {
        /**
         * The AsyncTask variants call this on the UI thread from onPreExecute. The Thread variants
         * call it on the worker thread before the request is sent.
         */
        void prepare();

        /**
         * Called only when the request produced a readable status line, so 4xx and 5xx responses
         * arrive here too. In every runner the response is closed after the run ends, so its
         * entity must be consumed within this call.
         */
        void response(int statusCode,
                      HttpResponse response);

        /**
         * statusCode is either an HTTP status taken from the server or one of the local SC_ codes
         * above.
         */
        void error(int statusCode,
                   String errorMessage);

        /**
         * In the AsyncTask variants this comes from onPostExecute on the UI thread. In the Thread
         * variants it comes right after response() on the worker thread.
         */
        void success();
    }

    // callback interface for async file download
    public interface CallbackFileDownload extends Callback {
        /**
         * Receives 0 before the copy starts, then bytesRead divided by a hundredth of the content
         * length after each chunk, and 100 once the file is complete. It is not called per chunk
         * when the length is unknown or under 100 bytes.
         */
        void progress(int percentageFinished);

        /**
         * Receives the temp file in downloadDir only for a 200 response that was not cancelled.
         * After that the file is left on disk for the caller to move or delete.
         */
        void returnFile(File savedFile);
    }

    /**
     * ### SETTINGS ###
     */

    // user agent
    public static String SETTING_USER_AGENT_STRING = "Android_Apache";

    // basic authentication
    public static String SETTING_AUTHENTICATION_USERNAME = "";

    /**
     * The username and password are read only while the pooled client is built with
     * SETTINGS_USE_BASIC_AUTHENTICATION set. They are then registered for AuthScope.ANY, so any
     * host and realm that asks for credentials receives them.
     */
    public static String SETTING_AUTHENTICATION_PASSWORD = "";

    // default values (http properties are set to default)
    public static final int DEFAULT_RETRY_COUNT = 3;
    /**
     * Used twice: as the socket SO_TIMEOUT for new sockets and as the per-request socket timeout.
     */
    public static final int DEFAULT_READ_TIMEOUT = 10000; // in ms
    /**
     * Used both as the TCP connect timeout and as the time a request may wait for a free
     * connection from the pool.
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 20000; // in ms
    public static final int DEFAULT_MAX_TOTAL_CONNECTION = 100;
    /**
     * A route is a target host and port. This cap therefore limits parallel requests to one
     * server, while DEFAULT_MAX_TOTAL_CONNECTION limits the whole pool.
     */
    public static final int DEFAULT_MAX_CONNECTIONS_PER_ROUTE = 50;
    public static final boolean DEFAULT_ALLOW_RETRY = true;
    /**
     * When false, redirects are turned off both in the request config and on the client builder,
     * so a 3xx response reaches the callback unchanged.
     */
    public static final boolean DEFAULT_ALLOW_REDIRECT = false;
    public static final boolean DEFAULT_TCP_NO_DELAY = true;
    public static final boolean DEFAULT_EXCEPT_100_CONTINUE = false;
    public static final boolean DEFAULT_ALLOW_GZIP_ENCODING = true;
    public static final boolean DEFAULT_USE_BASIC_AUTHENTICATION = false;
    public static final boolean DEFAULT_SET_USER_AGENT = true;
    public static final boolean DEFAULT_TRUST_ANY_SSL_HOST = false;
    public static final String DEFAULT_CHARSET = "UTF-8";

    // apache client settings
    public static int SETTING_RETRY_COUNT = DEFAULT_RETRY_COUNT;
    /**
     * None of these values affects a client that already exists, because they are read only inside
     * getThreadSafePoolClient when httpClient is null. To apply a change, call
     * closeThreadSafeClient so that the next request builds a new client.
     */
    public static int SETTING_CONNECTION_TIMEOUT = DEFAULT_CONNECTION_TIMEOUT; // in ms
    public static int SETTING_READ_TIMEOUT = DEFAULT_READ_TIMEOUT; // in ms
    public static int SETTING_MAX_TOTAL_CONNECTION = DEFAULT_MAX_TOTAL_CONNECTION;
    public static int SETTING_MAX_CONNECTIONS_PER_ROUTE = DEFAULT_MAX_CONNECTIONS_PER_ROUTE;
    public static boolean SETTING_TCP_NO_DELAY = DEFAULT_TCP_NO_DELAY;
    public static boolean SETTING_ALLOW_RETRY = DEFAULT_ALLOW_RETRY;
    public static boolean SETTING_ALLOW_REDIRECT = DEFAULT_ALLOW_REDIRECT;
    public static boolean SETTING_EXCEPT_CONTINUE = DEFAULT_EXCEPT_100_CONTINUE;
    public static boolean SETTING_TRUST_ANY_SSL_HOST = DEFAULT_TRUST_ANY_SSL_HOST;
    public static boolean SETTINGS_ALLOW_GZIP_ENCODING = DEFAULT_ALLOW_GZIP_ENCODING;
    public static boolean SETTINGS_USE_BASIC_AUTHENTICATION = DEFAULT_USE_BASIC_AUTHENTICATION;
    public static boolean SETTINGS_SET_USER_AGENT = DEFAULT_SET_USER_AGENT;
    /**
     * Unlike the other settings, this one is also read on every call that builds a StringEntity
     * and in getUrlEncodedParamsString, so request bodies pick up a new value at once.
     */
    public static String SETTINGS_CHARSET = DEFAULT_CHARSET;

    /**
     * Null until the first getThreadSafePoolClient call and again after closeThreadSafeClient. It
     * is only assigned while lock is held.
     */
    private static CloseableHttpClient httpClient = null;

    /**
     * A new empty BasicCookieStore replaces this at every client build, so cookies do not survive
     * a close and rebuild. It is null before the first build, which is why the cookie helpers
     * check httpClient first.
     */
    private static CookieStore cookieStore;

    /**
     * Restores the numeric and boolean settings and the charset, but leaves
     * SETTING_USER_AGENT_STRING and the authentication username and password as they are. A client
     * that was already built keeps its old configuration.
     */
    public static void resetHttpSettingsToDefault() {
        SETTING_ALLOW_RETRY = DEFAULT_ALLOW_RETRY;
        SETTING_RETRY_COUNT = DEFAULT_RETRY_COUNT;
        SETTING_CONNECTION_TIMEOUT = DEFAULT_CONNECTION_TIMEOUT;
        SETTING_READ_TIMEOUT = DEFAULT_READ_TIMEOUT;
        SETTING_ALLOW_REDIRECT = DEFAULT_ALLOW_REDIRECT;
        SETTING_EXCEPT_CONTINUE = DEFAULT_EXCEPT_100_CONTINUE;
        SETTING_TCP_NO_DELAY = DEFAULT_TCP_NO_DELAY;
        SETTING_TRUST_ANY_SSL_HOST = DEFAULT_TRUST_ANY_SSL_HOST;
        SETTING_MAX_TOTAL_CONNECTION = DEFAULT_MAX_TOTAL_CONNECTION;
        SETTING_MAX_CONNECTIONS_PER_ROUTE = DEFAULT_MAX_CONNECTIONS_PER_ROUTE;
        SETTINGS_ALLOW_GZIP_ENCODING = DEFAULT_ALLOW_GZIP_ENCODING;
        SETTINGS_USE_BASIC_AUTHENTICATION = DEFAULT_USE_BASIC_AUTHENTICATION;
        SETTINGS_SET_USER_AGENT = DEFAULT_SET_USER_AGENT;
        SETTINGS_CHARSET = DEFAULT_CHARSET;
    }

    /**
     * Returns null until the client has been built once.
     */
    public static CookieStore getCookieStore() {
        return cookieStore;
    }

    /**
     * ### HELPER ###
     */

    public static URI createURI(final String url) {
        // Returns null when the string is not a valid URI. The exception goes to LogUtil.e and the
        // null is passed on to whichever request builder called this.
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (Exception e) {
            LogUtil.e(logTag, "AndLib createURI() Error:" + e.getMessage(), e);
        }
        return uri;
    }

    /**
     * Create URI with GET parameters
     */
    public static URI createURI(final String url, final UrlParams params) {
        URI uri = null;
        try {
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            if (params != null) {
                for (NameValuePair nameValuePair : params.getParamsList()) {
                    uriBuilder = uriBuilder.appendQueryParameter(
                            nameValuePair.getName(), nameValuePair.getValue());
                }
            }

            uri = new URI(uriBuilder.build().toString());
        } catch (Exception e) {
            LogUtil.e(logTag, "AndLib createURI() Error:" + e.getMessage(), e);
        }
        return uri;
    }

    /**
     * GET Request builder
     */
    public static HttpGet creatGetRequestWithUrlParams(String url, UrlParams params) {
        // Returns null only if building the HttpGet throws. createURI itself reports a bad URL by
        // returning null, not by throwing.
        HttpGet get = null;
        try {
            get = createHttpGetRequest(createURI(url, params));
        } catch (Exception e) {
            LogUtil.e(logTag, "AndLib creatGetRequestWithUrlParams() Error:" + e.getMessage(), e);
        }

        return get;
    }

    /**
     * POST Request builder
     */
    public static HttpPost creatPostRequest(String url) {
        // Builds a POST with no body. The URI comes from the single-argument createURI, so a
        // malformed url is logged and passed on as null.
        HttpPost post = null;
        try {
            post = buildPostRequest(createURI(url), null);
        } catch (Exception e) {
            LogUtil.e(logTag, "AndLib creatPostRequest() Error:" + e.getMessage(), e);
        }

        return post;
    }

    public static HttpPost creatPostRequestWithUrlParams(String url, UrlParams params) {
        // The parameters end up in the query string, not in the body. For a form body, set
        // UrlParams.getUrlEncodedFormEntity on the returned request instead.
        HttpPost post = null;
        try {
            post = buildPostRequest(createURI(url, params), null);
        } catch (Exception e) {
            LogUtil.e(logTag, "AndLib creatPostRequestWithUrlParams() Error:" + e.getMessage(), e);
        }

        return post;
    }

    /**
     * Returns a threadsafe client with a customized setup & thread manager
     */
    public static CloseableHttpClient getThreadSafePoolClient() {
        // Fast path that returns an existing client without taking the lock. Building happens only
        // in the locked block below.
        if (httpClient != null) {
            return httpClient;
        }

        synchronized (lock) {
            // another thread may have built it while this one waited
            if (httpClient != null) {
                return httpClient;
            }
            // Configure connection buffer size and charset
            ConnectionConfig.Builder connectionConfigBuilder = ConnectionConfig.custom();
            // Gives each pooled connection an 8 KB buffer. Charset.forName throws for an unknown
            // SETTINGS_CHARSET name; nothing here catches that, so executeRequest reports it as
            // SC_UNKNOWN.
            connectionConfigBuilder.setBufferSize(8 * 1024);
            connectionConfigBuilder.setCharset(Charset.forName(SETTINGS_CHARSET));

            // Set general connection timeout
            RequestConfig.Builder requestConfigBuilder = RequestConfig.custom();
            requestConfigBuilder.setConnectTimeout(SETTING_CONNECTION_TIMEOUT);
            // The same value limits both the TCP connect and the wait for a free pooled
            // connection. When all SETTING_MAX_TOTAL_CONNECTION connections are busy, a caller
            // blocks for up to this long.
            requestConfigBuilder.setConnectionRequestTimeout(SETTING_CONNECTION_TIMEOUT);
            requestConfigBuilder.setExpectContinueEnabled(SETTING_EXCEPT_CONTINUE);
            // Limits the wait for each read on an open connection, not the total time of the
            // request.
            requestConfigBuilder.setSocketTimeout(SETTING_READ_TIMEOUT);
            requestConfigBuilder.setRedirectsEnabled(SETTING_ALLOW_REDIRECT);

            // Set socket specific config
            SocketConfig.Builder socketConfigBuilder = SocketConfig.custom();
            // Repeats the read timeout at socket level, so a socket also has a timeout when a
            // request carries its own RequestConfig.
            socketConfigBuilder.setSoTimeout(SETTING_READ_TIMEOUT);
            socketConfigBuilder.setTcpNoDelay(SETTING_TCP_NO_DELAY);

            HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();

            // Set user agent
            if (SETTINGS_SET_USER_AGENT)
                httpClientBuilder.setUserAgent(SETTING_USER_AGENT_STRING);

            if (!SETTINGS_ALLOW_GZIP_ENCODING) {
                httpClientBuilder.disableContentCompression();
            }

            httpClientBuilder.setDefaultSocketConfig(socketConfigBuilder.build());

            // Disable redirects
            if (!SETTING_ALLOW_REDIRECT) {
                httpClientBuilder.disableRedirectHandling();
            }

            // Disable retries
            if (!SETTING_ALLOW_RETRY) {
                // With retries off, a zero-count handler is installed and automatic retries are
                // also disabled on the builder. A failed request then surfaces at once as an
                // exception in executeRequest.
                httpClientBuilder.setRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
                httpClientBuilder.disableAutomaticRetries();
            } else {
                // The false argument stops a retry of a request whose content was already sent, so
                // only failures before sending are retried, up to SETTING_RETRY_COUNT times.
                httpClientBuilder.setRetryHandler(new DefaultHttpRequestRetryHandler(SETTING_RETRY_COUNT, false));
            }

            // cookie store
            cookieStore = new BasicCookieStore();
            // Attached as the default store, so every request made through this client sends and
            // collects cookies from this one shared store.
            httpClientBuilder.setDefaultCookieStore(cookieStore);

            RegistryBuilder<ConnectionSocketFactory> schemeBuilder = RegistryBuilder.create();
            // The socket factory registry is keyed by URI scheme, and the pool below can open
            // connections only for schemes registered here.
            schemeBuilder.register("http", new PlainConnectionSocketFactory());

            // Trust any SSL host
            if (SETTING_TRUST_ANY_SSL_HOST) {
                try {
                    SSLContextBuilder sslContextBuilder = new SSLContextBuilder();
                    // Self-signed certificates are accepted in addition to those trusted by the
                    // default trust material. The ALLOW_ALL_HOSTNAME_VERIFIER used below also
                    // leaves the host name unchecked against the certificate. If building the
                    // context throws, no https factory is registered at all.
                    sslContextBuilder.loadTrustMaterial(null, new TrustSelfSignedStrategy());
                    SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContextBuilder.build(), SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
                    schemeBuilder.register("https", sslConnectionSocketFactory);
                    httpClientBuilder.setSSLSocketFactory(sslConnectionSocketFactory);
                } catch (Exception e) {
                    LogUtil.e(logTag, "AndLib getThreadSafePoolClient() SSL Error:" + e.getMessage(), e);
                }
            } else {
                // Uses the library's default SSL socket factory with its standard certificate and
                // host name checks.
                schemeBuilder.register("https", SSLConnectionSocketFactory.getSocketFactory());
            }

            // The pool takes its schemes from the registry built above. The builder's own socket
            // factory settings are then replaced by this connection manager.
            PoolingHttpClientConnectionManager clientConnectionManager = new PoolingHttpClientConnectionManager(schemeBuilder.build());
            clientConnectionManager.setDefaultConnectionConfig(connectionConfigBuilder.build());
            clientConnectionManager.setMaxTotal(SETTING_MAX_TOTAL_CONNECTION);
            clientConnectionManager.setDefaultMaxPerRoute(SETTING_MAX_CONNECTIONS_PER_ROUTE);
            httpClientBuilder.setConnectionManager(clientConnectionManager);
            // These defaults apply to every request that does not set its own RequestConfig.
            httpClientBuilder.setDefaultRequestConfig(requestConfigBuilder.build());

            //Authentication
            if (SETTINGS_USE_BASIC_AUTHENTICATION) {
                try {
                    CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                    // AuthScope.ANY matches every host, port and realm, so these credentials are
                    // answered to any authentication challenge.
                    credentialsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(SETTING_AUTHENTICATION_USERNAME, SETTING_AUTHENTICATION_PASSWORD));
                    httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
                } catch (Exception e) {
                    LogUtil.e(logTag, "AndLib getThreadSafePoolClient() Authentication Error:" + e.getMessage(), e);
                }

            }

            // Assigned last, so the fast path above sees either null or a fully configured client.
            httpClient = httpClientBuilder.build();
        }
        return httpClient;
    }

    /**
     * Returns false before the client exists. Otherwise it compares names exactly and
     * case-sensitively, ignoring domain and path, and returns true on the first match. Taking the
     * lock keeps the check from overlapping closeThreadSafeClient.
     */
    public static boolean existsCookie(final String cookieName) {
        synchronized (lock) {
            if (httpClient != null) {
                final List<Cookie> cookies = getCookieStore().getCookies();
                if (!cookies.isEmpty()) {
                    for (final Cookie cookie : cookies) {
                        if (cookie.getName().equals(cookieName)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Does nothing before the client has been built. Afterwards it empties the shared store, so no
     * earlier cookies are sent with the next request.
     */
    public static void clearCookies() {
        synchronized (lock) {
            if (httpClient != null) {
                getCookieStore().clear();
            }
        }
    }

    /**
     * After this call, the next getThreadSafePoolClient builds a new client from the current
     * SETTING_ values, with a new empty cookie store. Requests still running on the old client
     * lose their pooled connections.
     */
    public static void closeThreadSafeClient() {

        synchronized (lock) {
            if (httpClient != null) {

                if (httpClient.getConnectionManager() != null) {

                    // close expired connections
                    httpClient.getConnectionManager().closeExpiredConnections();

                    // shutdown connectionmanager
                    httpClient.getConnectionManager().shutdown();
                }

                // close client
                try {
                    httpClient.close();
                } catch (Exception e) {
                    LogUtil.e(logTag, "AndLib closeThreadSafeClient() Error:" + e.getMessage(), e);
                }
                // Clearing the field is what makes the next request rebuild. It happens even when
                // close() threw.
                httpClient = null;
            }
        }
    }

    /**
     * Closing a CloseableHttpResponse hands its connection back to the pool. A null response is
     * skipped and a failure on close is only passed to LogUtil.e, so this can be called from
     * finally blocks and on failed results.
     */
    public static final void releaseResponseContent(CloseableHttpResponse response) {
        if (response != null) {
            try {
                response.close();
            } catch (Exception e) {
                LogUtil.e(logTag, "AndLib releaseResponseContent() Error:" + e.getMessage(), e);
            }
        }
    }

    /**
     * Returns an async task with custom http request
     */
    public static AsyncTask<Void, Void, Void> getHttpTask(HttpUriRequest request,
                                                          Callback callback) {

        // The task is returned without being started. The caller runs it with execute(), which
        // AsyncTask allows only once per instance.
        return createRequestTask(request, callback);
    }

    /**
     * Returns a thread with custom http request
     */
    public static Thread getHttpThread(HttpUriRequest request, Callback callback) {
        // The request runs only after start() is called, and every callback then runs on that new
        // thread.
        return createRequestThread(request, callback);
    }

    /**
     * Returns an async GET task accepting a text/html document.
     */
    public static AsyncTask<Void, Void, Void> getTextTask(URI url, Callback callback) {
        // addHeader appends to any Accept headers already present on the request.
        HttpGet request = createHttpGetRequest(url);
        request.addHeader("Accept", "text/html");
        return createRequestTask(request, callback);
    }

    /**
     * Returns a GET thread accepting a text/html document.
     */
    public static Thread getTextThread(URI url, Callback callback) {
        HttpGet request = createHttpGetRequest(url);
        request.addHeader("Accept", "text/html");
        return createRequestThread(request, callback);
    }

    /**
     * Creates GET-Asynctask which fetches a JSON document from the url.
     */
    public static AsyncTask<Void, Void, Void> getJsonTask(URI url, Callback callback) {
        HttpGet request = createHttpGetRequest(url);
        request.addHeader("Accept", "application/json");
        return createRequestTask(request, callback);
    }

    /**
     * Creates GET-Thread which fetches a JSON document from the url.
     */
    public static Thread getJsonThread(URI url, Callback callback) {
        HttpGet request = createHttpGetRequest(url);
        request.addHeader("Accept", "application/json");
        return createRequestThread(request, callback);
    }

    /**
     * Creates a POST-Asynctask without a body
     */
    public static AsyncTask<Void, Void, Void> postTask(URI url, Callback callback) {
        // Sends a POST with no entity, so only the URI and its query reach the server.
        return createRequestTask(buildPostRequest(url, null), callback);
    }

    /**
     * Creates a POST-Thread without a body
     */
    public static Thread postThread(URI url, Callback callback) {
        return createRequestThread(buildPostRequest(url, null), callback);
    }

    public static AsyncTask<Void, Void, Void> postTextTask(URI url, String text, Callback callback) {
        // A null text, or a StringEntity that fails to build, leaves the request without a body.
        // The POST is still sent.
        StringEntity stringEntity = null;
        try {
            if (text != null) {
                // The text is encoded to bytes with SETTINGS_CHARSET as it stands at call time,
                // not as it stood when the client was built.
                stringEntity = new StringEntity(text, SETTINGS_CHARSET);
                stringEntity.setContentType("text/html");
            }
        } catch (Exception e) {
            LogUtil.e(logTag, "AndLib postTextTask() Error:" + e.getMessage(), e);
        }

        return createRequestTask(buildPostRequest(url, stringEntity), callback);
    }

    /**
     * Same body handling as postTextTask, but runs on a plain thread with the thread callback
     * order.
     */
    public static Thread postTextThread(URI url, String text, Callback callback) {
        StringEntity stringEntity = null;
        try {
            if (text != null) {
                stringEntity = new StringEntity(text, SETTINGS_CHARSET);
                stringEntity.setContentType("text/html");
            }
        } catch (Exception e) {
            LogUtil.e(logTag, "AndLib postTextThread() Error:" + e.getMessage(), e);
        }

        return createRequestThread(buildPostRequest(url, stringEntity), callback);
    }

    /**
     * Modifies the passed request by setting the JSON body, which replaces any entity it already
     * had. A null json keeps the existing entity, for example a form entity set by the caller.
     */
    public static AsyncTask<Void, Void, Void> postJsonTask(HttpPost httpRequest, String json, final Callback mCallback) {
        try {
            if (json != null) {
                StringEntity stringEntity = new StringEntity(json, SETTINGS_CHARSET);
                stringEntity.setContentType("application/json");
                httpRequest.setEntity(stringEntity);
            }
        } catch (Exception e) {
            LogUtil.e(logTag, "AndLib postJsonTask() Error:" + e.getMessage(), e);
        }

        return createRequestTask(httpRequest, mCallback);
    }

    /**
     * Builds an empty POST for the URI, then adds the JSON body through the overload above.
     */
    public static AsyncTask<Void, Void, Void> postJsonTask(URI url, String json, final Callback mCallback) {
        return postJsonTask(buildPostRequest(url, null), json, mCallback);
    }

    /**
     * Creates a POST-Thread for a Json document
     */
    public static Thread postJsonThread(URI url, String json, Callback callback) {
        // Same body handling as postJsonTask, but runs on a plain thread with the thread callback
        // order.
        StringEntity stringEntity = null;
        try {
            if (json != null) {
                stringEntity = new StringEntity(json, SETTINGS_CHARSET);
                stringEntity.setContentType("application/json");
            }
        } catch (Exception e) {
            LogUtil.e(logTag, "AndLib postJsonThread() Error:" + e.getMessage(), e);
        }

        return createRequestThread(buildPostRequest(url, stringEntity),
                callback);
    }

    /**
     * Creates a GET-Asynctask that downloads a file into the files directory of the given context
     */
    public static AsyncTask<Void, Integer, Void> getFileTask(String url, Context context, CallbackFileDownload callback) {
        // Saves into Context.getFilesDir(), the app's private files directory.
        return getFileTask(createURI(url), context.getFilesDir(), callback);
    }

    /**
     * Creates a GET-Asynctask for a file in the given file directory
     */
    public static AsyncTask<Void, Integer, Void> getFileTask(String url, File downloadDir, CallbackFileDownload callback) {
        return getFileTask(createURI(url), downloadDir, callback);
    }

    /**
     * Creates a GET-Asynctask for a file in the given file directory
     */
    public static AsyncTask<Void, Integer, Void> getFileTask(URI url, File downloadDir, CallbackFileDownload callback) {
        // The Accept header only states a preference; the task saves whatever body a 200 response
        // carries.
        HttpGet request = createHttpGetRequest(url);
        request.addHeader("Accept", "application/octet-stream");
        return createDownloadTask(request, downloadDir, callback);
    }

    /**
     * ### SYNCHRONOUS CALLS ###
     */

    public static CloseableHttpResponse getJSON(String url) {
        // Runs on the calling thread and blocks until the response arrives. On Android, network
        // access from the main thread is refused, so call this from a background thread. A
        // malformed url gives a null URI here.
        return getJSON(createURI(url));
    }

    public static CloseableHttpResponse getJSON(HttpUriRequest request) {
        // setHeader replaces any existing Accept header, unlike the addHeader calls in the task
        // builders.
        request.setHeader("Accept", "application/json");
        // Returns null when execution failed, because the failure RequestResult carries no
        // response. Any non-null response must be closed with releaseResponseContent, or its
        // pooled connection stays taken.
        return executeRequest(request).response;
    }

    public static CloseableHttpResponse getJSON(URI url) {
        return getJSON(createHttpGetRequest(url));
    }

    /**
     * ### INTERN ###
     */

    private static HttpPost buildPostRequest(URI url, HttpEntity entity) {
        // A null entity yields a POST without a body.
        HttpPost request = new HttpPost(url);
        if (entity != null) {
            request.setEntity(entity);
        }

        return request;
    }

    /*
     * Wraps input parameters in HttpGet object
     */
    public static HttpGet createHttpGetRequest(URI resourceURI) {
        HttpGet get = new HttpGet(resourceURI);
        return get;
    }

    /*
     * Request helper object
     */
    final static class RequestResult {
        /**
         * response stays null on every failure path; statusCode holds either the HTTP status or an
         * SC_ code.
         */
        CloseableHttpResponse response;
        boolean failed;
        String errorMessage;
        int statusCode;

        /**
         * Failure result with no response, so releasing its response later does nothing.
         */
        public RequestResult(int statusCode, String errorMessage) {
            this.failed = true;
            this.errorMessage = errorMessage;
            this.statusCode = statusCode;
        }

        /**
         * A 4xx or 5xx status still counts as success here. failed is set only when the status
         * line cannot be read.
         */
        public RequestResult(CloseableHttpResponse response) {
            this.failed = false;
            this.response = response;
            try {
                statusCode = response.getStatusLine().getStatusCode();
            } catch (Exception e) {
                failed = true;
                errorMessage = e.getMessage();

                LogUtil.e(logTag, "AndLib RequestAnswer() Error:" + errorMessage, e);

                // A null response makes getStatusLine throw inside the try, and that case is told
                // apart from other read errors by its SC_RESPONSE_NULL code.
                if (response == null) {
                    statusCode = SC_RESPONSE_NULL;
                } else {
                    statusCode = SC_UNKNOWN;
                }
            }
        }
    }

    /*
     * Method for interactions with the webserver
     */
    static RequestResult executeRequest(HttpUriRequest request) {
        // Always returns a non-null result: either RequestResult(response) from the try, or a
        // failure result once a catch has changed status. The runners rely on that when they read
        // lastResult.response in their finally blocks.
        CloseableHttpResponse response = null;
        Exception exception = null;
        // Here status only marks whether a catch ran. It stays SC_OK until an exception occurs and
        // is not the HTTP status of the response.
        int status = SC_OK;
        RequestResult result = null;

        try {
            // Execute the HTTP Request in a Threadsafe client with a connection pool and manager
            CloseableHttpClient client = getThreadSafePoolClient();
            // Blocks through connecting, sending and reading the status line, within the
            // configured timeouts. An error status from the server returns normally and does not
            // throw.
            response = client.execute(request);
            result = new RequestResult(response);
        } catch (SocketTimeoutException e) {
            status = SC_SOCKET_TIMEOUT;
            exception = e;
        } catch (Exception e) {
            status = SC_UNKNOWN;
            exception = e;
        }

        if (status != SC_OK) {
            result = (new RequestResult(status, exception.getMessage()));
            LogUtil.e(logTag, "AndLib doRequest() Error:" + exception.getMessage(), exception);
        }

        return result;
    }


    /*
     * Creates task to fetch a single request
     */
    public static AsyncTask<Void, Void, Void> createRequestTask(final HttpUriRequest request, final Callback callback) {
        // onPreExecute and onPostExecute run on the UI thread. response() is called from
        // doInBackground on the worker thread. Either onPostExecute reports success or error once,
        // or onCancelled reports the cancellation.
        return new AsyncTask<Void, Void, Void>() {

            // Written in doInBackground and read in onPostExecute or onCancelled.
            private RequestResult lastResult;

            @Override
            protected void onPreExecute() {

                // initialize callback
                if (callback != null) {
                    callback.prepare();
                }
                // Cleared before each run, so onCancelled can tell that no request has run yet.
                lastResult = null;
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {

                    lastResult = executeRequest(request);
                    // An exception thrown by response() is caught below and turns the result into
                    // a failure that keeps the HTTP status. For example, a parse error on a 200
                    // body ends in error(200, message) instead of success().
                    if (callback != null && !lastResult.failed) {
                        callback.response(lastResult.statusCode,
                                lastResult.response);
                    }

                } catch (Exception e) {
                    LogUtil.e(logTag, "AndLib createRequestTask() doInBackground() Error:" + e.getMessage(), e);
                    lastResult.failed = true;
                    lastResult.errorMessage = e.getMessage();
                } finally {
                    // The response is closed right after response() returns, so data still held in
                    // the entity is gone by the time onPostExecute runs.
                    releaseResponseContent(lastResult.response);
                }

                return null;
            }

            @Override
            protected void onCancelled() {
                // Called on the UI thread after cancel() once doInBackground has returned, and
                // only in place of onPostExecute. The callback therefore gets
                // error(SC_USER_CANCELED, USER_CANCELLED) and never success.
                if (callback != null) {
                    callback.error(SC_USER_CANCELED, USER_CANCELLED);
                }

                // no result yet if cancelled before the request ran
                if (lastResult != null) {
                    releaseResponseContent(lastResult.response);
                }
                try {
                    if (request != null) {
                        // Marks the request as aborted. Any failure while doing so is ignored
                        // because the task is already finishing.
                        request.abort();
                    }
                } catch (Exception e) {
                    // ignore
                }
            }

            @Override
            protected void onPostExecute(Void result) {
                if (callback != null) {
                    // lastResult was set by doInBackground, which ran before this on every path
                    // that reaches onPostExecute.
                    if (lastResult.failed) {
                        callback.error(lastResult.statusCode,
                                lastResult.errorMessage);
                    } else {
                        callback.success();
                    }
                }
            }
        };
    }


    /*
     * Creates task to fetch an array of requests
     */
    public static AsyncTask<HttpUriRequest, Void, Void> request(final Callback callback) {
        // The requests are passed as the varargs of execute() and run one after another on one
        // background thread, each getting its own response() call. Only the last request's outcome
        // reaches onPostExecute. For example, if the second of three requests fails and the third
        // succeeds, the callback receives success().
        return new AsyncTask<HttpUriRequest, Void, Void>() {

            private RequestResult lastResult;
            private HttpUriRequest request;

            @Override
            protected void onPreExecute() {

                // initialize callback
                if (callback != null) {
                    callback.prepare();
                }
                lastResult = null;
            }

            @Override
            protected Void doInBackground(HttpUriRequest... requests) {

                for (final HttpUriRequest nextRequest : requests) {

                    request = null;
                    // Both fields are cleared for each request, so onCancelled aborts and releases
                    // only the request that was running last.
                    lastResult = null;

                    try {
                        request = nextRequest;

                        lastResult = executeRequest(request);
                        if (callback != null && !lastResult.failed) {
                            callback.response(lastResult.statusCode,
                                    lastResult.response);
                        }

                    } catch (Exception e) {
                        LogUtil.e(logTag, "AndLib createMultipleRequestTask() doInBackground() Error:" + e.getMessage(), e);
                        lastResult.failed = true;
                        lastResult.errorMessage = e.getMessage();
                    } finally {
                        // Each response is closed before the next request starts, so at most one
                        // pooled connection is held at a time.
                        releaseResponseContent(lastResult.response);
                    }

                }

                return null;
            }

            @Override
            protected void onCancelled() {
                if (callback != null) {
                    callback.error(SC_USER_CANCELED, USER_CANCELLED);
                }

                // no result yet if cancelled before the requests ran
                if (lastResult != null) {
                    releaseResponseContent(lastResult.response);
                }
                try {
                    if (request != null) {
                        request.abort();
                    }
                } catch (Exception e) {
                    // ignore
                }
            }

            @Override
            protected void onPostExecute(Void result) {
                if (callback != null) {
                    // no requests leave no result, and nothing failed
                    if (lastResult != null && lastResult.failed) {
                        callback.error(lastResult.statusCode,
                                lastResult.errorMessage);
                    } else {
                        callback.success();
                    }
                }
            }
        };
    }

    /*
     * Creates task to download the content of a request into a temp file
     */
    public static AsyncTask<Void, Integer, Void> createDownloadTask(final HttpUriRequest request, final File downloadDir,
                                                                    final CallbackFileDownload callback) {
        // publishProgress values reach onProgressUpdate on the UI thread, while response() and
        // returnFile run on the worker thread. Cancellation stops the copy between chunks, and any
        // failure deletes the partial file.
        return new AsyncTask<Void, Integer, Void>() {

            // Created only for a 200 response. It is deleted in the finally block whenever
            // lastResult.failed is set, and again in onCancelled.
            private File tempFile = null;
            private RequestResult lastResult;

            @Override
            protected void onPreExecute() {

                // initialize callback
                if (callback != null) {
                    callback.prepare();
                }
                lastResult = null;
            }

            @Override
            protected Void doInBackground(Void... params) {
                BufferedInputStream in = null;
                BufferedOutputStream out = null;
                try {
                    lastResult = executeRequest(request);
                    if (!lastResult.failed) {

                        if (callback != null) {
                            // response() gets the response before its body is copied to the file,
                            // so reading the entity there leaves less data, or none, for the
                            // download.
                            callback.response(lastResult.statusCode,
                                    lastResult.response);
                        }

                        // initialize progress
                        publishProgress(0);

                        // Only an exact 200 has its body saved. Any other status, including other
                        // 2xx codes, creates no file and is turned into a failure further down.
                        if (lastResult.statusCode == SC_OK) {

                            in = new BufferedInputStream(lastResult.response.getEntity().getContent(), 8 * 1024);

                            // create temp file and output stream for writing
                            tempFile = File.createTempFile(TEMP_DOWNLOAD_FILENAME_PREFIX, TEMP_DOWNLOAD_FILENAME_SUFFIX, downloadDir);
                            out = new BufferedOutputStream(new FileOutputStream(tempFile), 8 * 1024);

                            // read from input stream
                            long entityLength = lastResult.response.getEntity().getContentLength();
                            long bytesRead = 0;
                            // The cast applies to entityLength before the division, which gives
                            // the number of bytes per percent. For example, 250000 bytes give 2500
                            // per percent, and 125000 bytes read give 50. An unknown length of -1
                            // gives 0, which turns progress off.
                            int progressIndicator = (int) entityLength / 100;
                            // below 100 bytes there is no step to divide by
                            boolean progressAvailable = progressIndicator > 0;
                            byte[] buffer = new byte[1024];
                            // isCancelled is checked before each 1 KB read, so cancel() stops the
                            // copy at the next chunk. A read that is already blocked waits until
                            // the socket timeout at most.
                            while (!isCancelled()) {
                                int countRead = in.read(buffer);
                                if (countRead < 0) {
                                    break;
                                }
                                out.write(buffer, 0, countRead);
                                bytesRead = bytesRead + countRead;
                                // publish progress
                                if (progressAvailable) {
                                    // bytesRead is cast to int before the division, as
                                    // entityLength was above.
                                    publishProgress((int) bytesRead / progressIndicator);
                                }
                            }
                            out.flush();
                            out.close();
                            in.close();

                        }

                        // Cancellation is checked first, so a cancelled 200 download is reported
                        // as SC_USER_CANCELED and its partial file is deleted in the finally
                        // block.
                        if (isCancelled()) {
                            lastResult.failed = true;
                            lastResult.statusCode = SC_USER_CANCELED;
                            lastResult.errorMessage = USER_CANCELLED;
                        } else if (lastResult.statusCode != SC_OK) {
                            // any other status saves no file, so the download fails with it
                            lastResult.failed = true;
                            // The HTTP status code is kept and the server's reason phrase becomes
                            // the error message.
                            lastResult.errorMessage = lastResult.response.getStatusLine().getReasonPhrase();
                        } else {
                            if (callback != null) {
                                // The final 100 and returnFile both happen on the worker thread
                                // before onPostExecute calls success().
                                publishProgress(100);
                                callback.returnFile(tempFile);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(logTag, "AndLib createDownloadTask() doInBackground() Error:" + e.getMessage(), e);
                    lastResult.failed = true;
                    lastResult.errorMessage = e.getMessage();
                } finally {
                    try {
                        // remove temp file in case of error
                        if (lastResult.failed && tempFile != null) {
                            // A successful download keeps its file, and from then on the caller
                            // owns it. On failure or cancellation, the partial file is removed
                            // here.
                            tempFile.delete();
                        }

                        // release connection
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (Exception e) {
                        LogUtil.e(logTag, "AndLib createDownloadTask() finally Error:" + e.getMessage(), e);
                    }

                    // Runs after the stream cleanup, so the connection goes back to the pool on
                    // every path.
                    releaseResponseContent(lastResult.response);
                }
                return null;
            }

            @Override
            protected void onCancelled() {
                if (callback != null) {
                    callback.error(SC_USER_CANCELED, USER_CANCELLED);
                }

                // remove temp file in case of error

                try {
                    if (tempFile != null) {
                        // doInBackground has already returned here, and its finally block may have
                        // deleted the file. A second delete() on a missing file just returns
                        // false.
                        tempFile.delete();
                    }
                } catch (Exception e) {
                    // ignore
                }

                // no result yet if cancelled before the request ran
                if (lastResult != null) {
                    releaseResponseContent(lastResult.response);
                }
            }

            @Override
            protected void onPostExecute(Void result) {
                if (callback != null) {
                    if (lastResult.failed) {
                        callback.error(lastResult.statusCode,
                                lastResult.errorMessage);
                    } else {
                        callback.success();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Each publishProgress call above passes a single value, so only values[0] is
                // read.
                if (values != null) {
                    if (callback != null) {
                        callback.progress(values[0]);
                    }
                }
            }

        };
    }

    /*
     * Creates a thread that fetches a request and invokes callback methods
     */
    public static Thread createRequestThread(final HttpUriRequest request, final Callback callback) {
        // Every callback runs on the new thread after start(). The order is prepare, response,
        // success on success, or prepare, error on failure. An exception thrown by response() or
        // success() ends in error(SC_UNKNOWN, message), so error can follow a response call. Plain
        // request threads have no cancellation check.
        return new Thread(new Runnable() {

            private RequestResult lastResult;

            @Override
            public final void run() {

                try {
                    // initialization
                    if (callback != null) {
                        callback.prepare();
                    }

                    lastResult = executeRequest(request);

                    if (callback != null) {
                        if (!lastResult.failed) {
                            callback.response(lastResult.statusCode,
                                    lastResult.response);
                            callback.success();
                        } else {
                            callback.error(lastResult.statusCode,
                                    lastResult.errorMessage);
                        }
                    }

                } catch (Exception e) {
                    LogUtil.e(logTag, "AndLib createResponseThread() run() Error:" + e.getMessage(), e);
                    if (callback != null) {
                        callback.error(SC_UNKNOWN, e.getMessage());
                    }
                } finally {
                    // release connection
                    releaseResponseContent(lastResult.response);
                }
            }
        });
    }

    /**
     * Works like createDownloadTask, but all callbacks run on this thread and cancellation means
     * interrupting it. progress(0), response() and returnFile are called directly instead of
     * through publishProgress.
     */
    public static Thread createDownloadThread(final HttpUriRequest request,
                                              final File downloadDir,
                                              final CallbackFileDownload callback) {
        return new Thread(new Runnable() {

            private RequestResult lastResult;

            @Override
            public final void run() {
                File tempFile = null;
                BufferedInputStream in = null;
                BufferedOutputStream out = null;
                try {
                    // initialization
                    if (callback != null) {
                        callback.prepare();
                    }

                    lastResult = executeRequest(request);

                    // On failure the callback gets only error(). No file is created, and the
                    // finally block releases nothing, since the response is null.
                    if (lastResult.failed) {
                        if (callback != null) {
                            callback.error(lastResult.statusCode,
                                    lastResult.errorMessage);
                        }
                    } else {
                        if (callback != null) {
                            callback.response(lastResult.statusCode,
                                    lastResult.response);
                        }

                        boolean cancelled = false;

                        if (callback != null) {
                            // Sent even for statuses other than 200, right after response() and
                            // before the status is checked.
                            callback.progress(0);
                        }

                        // As in the task variant, only an exact 200 is copied into a file.
                        if (lastResult.statusCode == SC_OK) {

                            in = new BufferedInputStream(
                                    lastResult.response
                                            .getEntity()
                                            .getContent(), 8 * 1024);

                            // create temp file and output stream for writing
                            tempFile = File.createTempFile(
                                    TEMP_DOWNLOAD_FILENAME_PREFIX, TEMP_DOWNLOAD_FILENAME_SUFFIX,
                                    downloadDir);
                            out = new BufferedOutputStream(
                                    new FileOutputStream(tempFile), 8 * 1024);

                            // read from input stream
                            long entityLength = lastResult.response
                                    .getEntity().getContentLength();
                            long bytesRead = 0;
                            // Same arithmetic as the task: the bytes in one percent of the content
                            // length, with 0, from unknown or tiny lengths, turning progress
                            // reports off.
                            int progressIndicator = (int) entityLength / 100;
                            // below 100 bytes there is no step to divide by
                            boolean progressAvailable = progressIndicator > 0;
                            byte[] buffer = new byte[1024];
                            // The assignment records whether the loop ended because of an
                            // interrupt. isInterrupted does not clear the flag. If the thread is
                            // interrupted after three chunks, for example, cancelled becomes true
                            // and the partial file is deleted in the finally block.
                            while (!(cancelled = Thread
                                    .currentThread().isInterrupted())) {
                                int countRead = in.read(buffer);
                                if (countRead < 0) {
                                    break;
                                }
                                out.write(buffer, 0, countRead);
                                bytesRead = bytesRead + countRead;
                                // publish progress
                                if (progressAvailable) {
                                    if (callback != null) {
                                        callback.progress((int) bytesRead
                                                / progressIndicator);
                                    }
                                }
                            }
                            out.flush();
                            out.close();
                            in.close();

                        }
                        // a cancelled download fails, so its temp file is removed
                        lastResult.failed = cancelled;

                        // kill request, to be sure
                        try {
                            // The request is aborted only on cancellation. A finished copy has
                            // nothing left to stop.
                            if (cancelled && request != null) {
                                request.abort();
                            }
                        } catch (Exception e) {
                            // ignore
                        }

                        if (callback != null) {
                            if (cancelled) {
                                // A cancelled download reports only this error and never reaches
                                // returnFile or success.
                                callback.error(SC_USER_CANCELED,
                                        USER_CANCELLED);
                            } else if (lastResult.statusCode != SC_OK) {
                                // any other status saves no file, so the download fails with it
                                callback.error(lastResult.statusCode,
                                        lastResult.response.getStatusLine().getReasonPhrase());
                            } else {
                                // The order on success is progress(100), returnFile, then success.
                                callback.progress(100);
                                callback.returnFile(tempFile);
                                callback.success();
                            }
                        }

                    }

                } catch (Exception e) {
                    LogUtil.e(logTag, "AndLib createDownloadThread() run() Error:" + e.getMessage(), e);
                    // Marking the result as failed makes the finally block delete any partial
                    // file.
                    lastResult.failed = true;

                    if (callback != null) {
                        callback.error(SC_UNKNOWN, e.getMessage());
                    }
                } finally {
                    try {
                        // remove temp file in case of error
                        if (lastResult.failed && tempFile != null) {
                            // lastResult.failed is set only by cancellation or by an exception, so
                            // a non-200 response reaches this point without a file to delete.
                            tempFile.delete();
                        }

                        // release connection
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (Exception e) {
                        LogUtil.e(logTag, "AndLib createDownloadThread() finally Error:" + e.getMessage(), e);
                    }

                    // Runs after both streams are closed, so the pooled connection is returned on
                    // every path.
                    releaseResponseContent(lastResult.response);
                }
            }
        });
    }

    /**
     * Keeps pairs in insertion order and allows duplicate names, which are all sent. getParamsList
     * returns the live list, so changes made through it affect later encodings.
     */
    public final static class UrlParams {
        private List<NameValuePair> pairs;

        public UrlParams() {
            this.pairs = new ArrayList<NameValuePair>();
        }

        public final List<NameValuePair> getParamsList() {
            return pairs;
        }

        public final void addParam(final String label, final String value) {
            // Label and value are stored as given. Encoding happens only when a URI, string or
            // form entity is built from the list.
            pairs.add(new BasicNameValuePair(label, value));
        }

        /**
         * Meant as a form body for an HttpPost via setEntity. Returns null when the entity cannot
         * be built, for example for an unsupported charset name.
         */
        public final UrlEncodedFormEntity getUrlEncodedFormEntity(final String charSet) {
            UrlEncodedFormEntity formEntity = null;
            try {
                formEntity = new UrlEncodedFormEntity(this.getParamsList(),
                                charSet);
            } catch (Exception e) {
                LogUtil.e(logTag, "AndLib UrlParams - getUrlEncodedFormEntity() Error:" + e.getMessage(), e);
            }

            return formEntity;
        }

        final public String getUrlEncodedParamsString(String charSet) {
            // Encodes the pairs joined by '&', so pairs a=1 and b=2 give "a=1&b=2". A null charSet
            // falls back to SETTINGS_CHARSET as it stands at call time.
            return URLEncodedUtils.format(getParamsList(), charSet != null ? charSet : ApacheHttpUtil.SETTINGS_CHARSET);
        }
    }

    /**
     * Listener informed about the start or end of a process, with a status code and message.
     */
    public interface RefreshListener {
        /**
         * @param start true if a process has been initiated, false if it has ended.
         */
        void refresh(boolean start, int statusCode, String statusMessage);
    }


}
