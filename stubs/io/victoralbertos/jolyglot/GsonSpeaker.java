// Stand-in for Jolyglot (io.victoralbertos.jolyglot), which no registry serves: the Gson-backed
// serializer.
package io.victoralbertos.jolyglot;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonSpeaker implements JolyglotGenerics {
    private final Gson gson;

    public GsonSpeaker() {
        this(new Gson());
    }

    public GsonSpeaker(Gson gson) {
        this.gson = gson;
    }

    @Override
    public String toJson(Object src) {
        return gson.toJson(src);
    }

    @Override
    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
