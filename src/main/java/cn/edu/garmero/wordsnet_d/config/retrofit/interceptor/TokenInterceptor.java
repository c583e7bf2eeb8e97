/*
 * Adds the stored user token as parameter "t" to requests bound for the app's own servers,
 * provided the token is not blank. GET requests get it as a query parameter. POST requests with a
 * body that is not multipart get it appended to the body text. Other methods, multipart bodies and
 * requests that already carry "t" pass through unchanged.
 */
package cn.edu.garmero.wordsnet_d.config.retrofit.interceptor;

import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.util.StringUtils;

import java.io.IOException;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class TokenInterceptor implements Interceptor {

    /**
     * Serializes a request body to UTF-8 text through an Okio buffer. A null body or a write
     * failure yields the empty string.
     */
    private String bodyToString(final RequestBody body) {
        try (Buffer buffer = new Buffer()) {
            if (body != null)
                body.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return "";
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        String urlParam1 = "t";
        String token = UserPreferences.getToken();
        // Requests to the app's own servers carry the user token as parameter "t": the studyhub and
        // lexiconapp domains themselves or their subdomains, and the API base address
        if( (original.url().host().matches("(.+\\.)?studyhub\\.[a-z]+")
                || original.url().host().matches("(.+\\.)?lexiconapp\\.[a-z]+")
                || original.url().toString().startsWith(System.getProperty("wordsnet.api.base", "http://203.0.113.18/service/")))
                    && !StringUtils.isBlank(token)) {
            Request request = original;
            if( request.method().equals("GET") ){
                Set<String> params = request.url().queryParameterNames();
                // Skipped when "t" is already present, so a value the caller supplied is kept and
                // the parameter is not doubled.
                if( !params.contains(urlParam1) ) {
                    request = request.newBuilder()
                            .url(
                                    request.url().newBuilder().addQueryParameter(urlParam1, token)
                                            .build()
                            )
                            .build();
                }
            } else if(request.method().equals("POST")) {
                RequestBody requestBody = request.body();
                if (!(requestBody instanceof MultipartBody)) {
                    // A null body keeps a null media type and produces empty params, so the new
                    // body is just "t=" followed by the token.
                    MediaType oldMediaType = requestBody == null ? null : requestBody.contentType();
                    String params = bodyToString(requestBody);
                    // Looks for a t field at the start or after an ampersand, so a field such as
                    // "at=1" does not count. For example, "word=apple" becomes "word=apple&t="
                    // plus the token.
                    boolean contains = params.startsWith("t=") || params.contains("&t=");
                    if (!contains) {
                        params = params
                                + (params.length() > 0 ? "&" : "")
                                + urlParam1 + "=" + token;
                        // The request is rebuilt as a POST carrying the original content type and
                        // the new text body in place of the old body object.
                        RequestBody newBodyObj = RequestBody.create(oldMediaType, params);
                        request = request.newBuilder()
                                .post(newBodyObj)
                                .build();
                    }
                }
            }

            original = request;
        }


        Response response = chain.proceed(original);
        return response;
    }
}
