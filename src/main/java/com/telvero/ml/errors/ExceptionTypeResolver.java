/*
 * Maps a throwable to a short lowercase key for its kind of exception, such as "sockettimeout" or
 * "ioexception", which callers turn into a user message. The checks run from top to bottom and the
 * first matching instanceof decides the key. A null context, or a throwable that matches none of
 * the listed types, returns an empty string.
 */
package com.telvero.ml.errors;

import android.content.Context;
import android.net.ParseException;

import com.telvero.ml.application.MlearningApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.SSLException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class ExceptionTypeResolver {


    public static String classifyException(Throwable throwable, Context context) {
        // Stays "" when the context is null or no check matches.
        String exceptionType="";
        MlearningApplication appInstance = null;
        if (context != null) {
            appInstance = (MlearningApplication) context.getApplicationContext();

                if(throwable instanceof UnsupportedEncodingException){
                    exceptionType = "unsupported";
                }  else if(throwable instanceof SSLException){
                    exceptionType = "ssl_retry";
                } else if(throwable instanceof ClientProtocolException){
                    exceptionType = "clientprotocol";
                } else  if(throwable instanceof SocketTimeoutException){
                    exceptionType = "sockettimeout";
                } else  if(throwable instanceof ConnectTimeoutException){
                    exceptionType = "connecttimeout";
                } else  if(throwable instanceof IOException){
                    exceptionType = "ioexception";
                } else  if(throwable instanceof ParseException){
                    exceptionType = "parseexception";
                } else  if(throwable instanceof InterruptedException){
                    exceptionType = "interrupted";
                } else  if(throwable instanceof ExecutionException){
                    exceptionType = "aborted";
                } else if(throwable instanceof NoSuchMethodException){
                    exceptionType = "nosuchmethod";
                } else if(throwable instanceof IllegalAccessException){
                    exceptionType = "illegalaccess";
                } else if(throwable instanceof IllegalArgumentException){
                    exceptionType = "illegalargument";
                } else if(throwable instanceof InvocationTargetException){
                    exceptionType = "invocationtarget";
                }
                // Prints the chosen key to standard output, even when it is empty.
                System.out.println("Exception type "+exceptionType);

        }
        return exceptionType;
    }

}
