/*
 * Turns a response body into a value: it decodes all the bytes as UTF-8, logs the text, then
 * parses it with the Gson TypeAdapter.
 */
package com.garvira.commonlibrary.converter;

import com.google.gson.TypeAdapter;

import com.garvira.commonlibrary.util.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final TypeAdapter<T> adapter;

    JsonResponseBodyConverter( TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
                // bytes() buffers the whole body in memory; any charset in the response's content
                // type is ignored in favour of UTF-8.
                String result = new String(value.bytes(), StandardCharsets.UTF_8);
                Logger.log("request result ----> ",result);
                return adapter.fromJson(result);
    }
}
