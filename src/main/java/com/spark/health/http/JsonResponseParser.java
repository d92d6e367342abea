package com.spark.health.http;

import com.google.gson.Gson;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

import java.lang.reflect.Type;

/**
 * Turns a JSON response into the callback's result type with Gson, for models marked
 * {@code @HttpResponse(parser = JsonResponseParser.class)}.
 */
public class JsonResponseParser implements ResponseParser {

    @Override
    public void checkResponse(UriRequest request) throws Throwable {
        // The envelope's "code" is checked by each caller; HTTP errors already reach onError.
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        return new Gson().fromJson(result, resultType);
    }
}
