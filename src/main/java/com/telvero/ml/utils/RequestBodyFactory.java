/*
 * Singleton that builds OkHttp bodies for multipart requests: text parts with the multipart form
 * media type, and file parts. The nested holder class is initialized on the first getInstance
 * call, so the instance is created once and only when first needed.
 */
package com.telvero.ml.utils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestBodyFactory {
    public static RequestBodyFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }
    private RequestBodyFactory() {

    }

    public RequestBody createTextBody(String body) {
        return RequestBody.create(MultipartBody.FORM, body);
    }

    public MultipartBody.Part createFilePart(String partName, String filename, String url, String mediaType) {
        File file = null;
        // A null url leaves fileBody empty, and that empty body is passed on to createFormData.
        if (url != null) {
            file = new File(url);
        }
        // Starts as an empty body with no media type and is replaced only when a file path was
        // given.
        RequestBody fileBody = RequestBody.create(null, new byte[0]);
        if (file != null) {
               // The File is not checked for existence here; mediaType is parsed into the part's
               // content type.
               fileBody = RequestBody.create(MediaType.parse(mediaType), file);
        }
        return MultipartBody.Part.createFormData(partName, filename, fileBody);
    }

    private static class SingletonHolder {
        private static final RequestBodyFactory INSTANCE = new RequestBodyFactory();
    }
}
