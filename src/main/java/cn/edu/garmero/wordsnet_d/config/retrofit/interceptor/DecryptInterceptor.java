/*
 * OkHttp interceptor that replaces an encrypted JSON reply with its plain text. It checks the
 * first bytes of a successful response for "encrypt". On a match it parses the body as an
 * EncryptBean and decrypts its hex payload with AesCipher. It then rebuilds the response with the
 * same Content-Type, defaulting to application/json.
 */
package cn.edu.garmero.wordsnet_d.config.retrofit.interceptor;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;

import app.crypto.AesCipher;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DecryptInterceptor implements Interceptor {

    private final Gson gson = new Gson();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // peekBody copies at most 20 bytes without consuming the real body, so a response that
        // does not match still reaches the caller intact.
        boolean isEncrypt = response.peekBody(20).string().contains("encrypt");
        // Replace an encrypted response body with its decrypted text
        if (isEncrypt && response.isSuccessful()) {
            // body().string() consumes the original body, which is why the response is rebuilt
            // with a new body below.
            EncryptBean data = gson.fromJson(response.body().string(), EncryptBean.class);
            Response.Builder builder = response.newBuilder();
            String cType = response.header("Content-Type");
            if (TextUtils.isEmpty(cType)) {
                cType = "application/json";
            }
            String text = AesCipher.decryptHex(data.getEncrypt());
            if (text == null) {
                throw new IOException("encrypted response could not be decrypted");
            }
            builder.body(
                    ResponseBody.create(MediaType.parse(cType), text)
            );
            response = builder.build();
        }
        return response;
    }
}
