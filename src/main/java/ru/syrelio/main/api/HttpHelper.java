/*
 * Sends requests to the JSON API and turns each reply into a JSONObject. GET requests, to the
 * default endpoint or a custom URL, go through HttpURLConnection with the parameters in the query
 * string. POST requests go through the Apache client as a multipart form that can carry a photo
 * file. Both paths send the cookies held in the shared static cookie manager, and GET replies add
 * their Set-Cookie values to it, which keeps a session across calls. getResponse reads and parses
 * the body and turns read or parse failures into an object with error 1 and a message.
 */
package ru.syrelio.main.api;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.helpers.JSONFormatter;

public class HttpHelper {
    protected static final String TAG = "SERVER API";

    /**
     * Public and not final. The url field below is built from it once, when the class is
     * initialised, so changing HOST afterwards does not change url.
     */
    public static String HOST = "https://api.taxi-service.example/";

    public static String url = HOST + "api.php";
    private static final String USER_AGENT = "Mozilla/5.0";
    private static final String COOKIES_HEADER = "Set-Cookie";
    /**
     * Shared by every request in the process; holds the cookies that later GET and POST requests
     * send back.
     */
    public static final CookieManager msCookieManager = new CookieManager();

    /**
     * Returns the parsed reply, an error object from getResponse when no body could be read, or
     * null when an exception reaches this catch.
     */
    public static JSONObject doGet(String action, JSONObject params) {
        InputStream stream;
        JSONObject resp = null;
        try {
            stream = prepareGet(action, params, null);
            resp = getResponse(stream);

        } catch (Exception e) {
            Log.w("error", e.getMessage());
        }
        return resp;
    }

    /**
     * Works like doGet, but sends no method parameter and targets customUrl instead of the API
     * endpoint.
     */
    public static JSONObject doCustomGet(String customUrl, JSONObject params) {
        InputStream stream;
        JSONObject resp = null;
        try {
            stream = prepareGet(null, params, customUrl);
            resp = getResponse(stream);

        } catch (Exception e) {
            Log.w("error", e.getMessage());
        }
        return resp;
    }

    /**
     * Posts to the API endpoint. The file may be null, and then no photo part is sent.
     */
    public static JSONObject doPost(String action, JSONObject params, File file) {
        InputStream stream;
        JSONObject resp = null;
        try {
            stream = preparePost(action, params, file);
            resp = getResponse(stream);
        } catch (Exception e) {
            Log.w("error", e.getMessage());
        }
        return resp;
    }

    private static URL prepareRequest(String action, JSONObject params, String customUrl) {
        URL resp = null;
        try {
            // The query follows '?'. For example, action 'login' gives url + '?method=login&',
            // followed by whatever JSONFormatter.toQuery produces for params.
            String root = (customUrl == null ? url : customUrl) + "?" + prepareParams(action, params);
            resp = new URL(root);
        } catch (MalformedURLException e) {
            Log.w("error", e.getMessage());
        } catch (Exception e) {
            Log.w("error", e.getMessage());
        }
        // Null if the URL could not be built. prepareGet then fails on openConnection with an
        // exception that is not an IOException, so it reaches the caller's catch.
        return resp;
    }

    private static String prepareParams(String action, JSONObject params) {
        String res = "";
        // A null or empty action leaves out the method parameter, as custom GETs do.
        if (action != null && !action.isEmpty()) {
            res += "method=" + action + "&";
        }
        res += JSONFormatter.toQuery(params);
        return res;
    }

    private static InputStream prepareGet(String action, JSONObject params, String customUrl) {
        InputStream stream = null;
        try {
            URL newUrl = prepareRequest(action, params, customUrl);
            HttpURLConnection con = (HttpURLConnection) newUrl.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("User-Agent", USER_AGENT);
            con.setRequestProperty("Accept-Charset", "UTF-8");
            // Stored cookies are sent as one Cookie header, joined with '; '.
            if (msCookieManager.getCookieStore().getCookies().size() > 0) {
                con.setRequestProperty("Cookie",
                        TextUtils.join("; ", msCookieManager.getCookieStore().getCookies()));
            }
            // getInputStream throws an IOException for error statuses, which skips the cookie
            // handling below and leaves stream null.
            stream = con.getInputStream();
            Map<String, List<String>> headerFields = con.getHeaderFields();
            List<String> cookiesHeader = headerFields.get(COOKIES_HEADER);
            if (cookiesHeader != null) {
                for (String cookie : cookiesHeader) {
                    // Only the first cookie parsed from each header is stored; a null URI stores
                    // it without tying it to a host.
                    msCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                }
            }
        } catch (IOException e) {
            Log.w("error", e.getMessage());
        }
        // Null after an IOException; getResponse then fails on the null stream and returns its
        // error object.
        return stream;
    }

    /**
     * Always posts to url, never to a custom URL, and unlike prepareGet it does not store cookies
     * from the reply.
     */
    private static InputStream preparePost(String action, JSONObject params, File iphoto) {
        HttpClient httpClient;
        InputStream stream = null;
        try {
            HttpPost httpPost = new HttpPost(url);
            Charset chars = Charset.forName("UTF-8");
            List<NameValuePair> list = JSONFormatter.toList(params);
            MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
            multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            multipartEntity.setCharset(chars);
            // The action travels as a 'method' form field rather than in the query string.
            multipartEntity.addTextBody("method", action);
            for(Iterator<NameValuePair> itr = list.iterator(); itr.hasNext();) {
                NameValuePair value = itr.next();
                multipartEntity.addPart(value.getName(), new StringBody(value.getValue(), ContentType.create("text/plain", Consts.UTF_8)));
            }
            // The photo part is added only for a file that exists on disk.
            if (iphoto != null && iphoto.exists()) {
                FileBody photo = new FileBody(iphoto, ContentType.DEFAULT_BINARY, "photo");
                multipartEntity.addPart("photo", photo);
            }
            httpPost.setEntity(multipartEntity.build());
            if (msCookieManager.getCookieStore().getCookies().size() > 0) {
                httpPost.addHeader("Cookie", TextUtils.join("; ", msCookieManager.getCookieStore().getCookies()));
            }
            HttpParams httpParameters = new BasicHttpParams();
            HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
            HttpProtocolParams.setHttpElementCharset(httpParameters, "UTF-8");
            HttpProtocolParams.setUseExpectContinue(httpParameters, false);
            // Sets a process-wide system property, which affects other HTTP connections in the app
            // as well.
            System.setProperty("http.keepAlive", "false");
            httpClient = new DefaultHttpClient(httpParameters);
            httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
            HttpResponse response = httpClient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 leaves stream null, which getResponse turns into an error
            // object.
            if (statusCode == HttpStatus.SC_OK) {
                stream = response.getEntity().getContent();
            }
        } catch (Exception e) {
            // Exceptions here give a null stream instead of propagating to the caller.
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Lines are rejoined with newlines before parsing, so the whole body must be one JSON object;
     * a JSON array or plain text ends in an error branch.
     */
    private static JSONObject getResponse(InputStream in) throws JSONException {
        JSONObject resp = new JSONObject();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            resp = new JSONObject(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
            resp.put("error", 1);
            resp.put("message", e.getLocalizedMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            resp.put("error", 1);
            resp.put("message", e.getLocalizedMessage());
        } catch (Exception e) {
            e.printStackTrace();
            resp.put("error", 1);
            resp.put("message", e.getLocalizedMessage());
        } finally {
            // The stream is closed whichever branch ran.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resp;
    }
}
