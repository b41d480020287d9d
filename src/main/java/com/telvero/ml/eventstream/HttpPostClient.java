/*
 * Sends a URL-encoded form as an HTTP/1.1 POST and reads the whole reply body into a string. Each
 * call builds its own client and shuts its connection manager down in the finally block, so no
 * connection or state is shared between calls. Every failure is logged and turns into a null
 * result.
 */
package com.telvero.ml.eventstream;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpPostClient {


    private String tag = this.getClass().getSimpleName();
    /**
     * Rxml is the target URL. Returns the body text, or null when there is no entity or any step
     * throws.
     */
    public String postForm(String Rxml, List<NameValuePair> parameters) {
        String response=null;

        HttpClient client = null;

        try {

            HttpPost httppost = new HttpPost(Rxml);

            HttpParams httpParameters = new BasicHttpParams();
            httpParameters.setParameter(
                    CoreProtocolPNames.PROTOCOL_VERSION,
                    HttpVersion.HTTP_1_1);
            // Turning off expect-continue sends the form body with the headers instead of first
            // waiting for a 100 Continue reply.
            httpParameters.setBooleanParameter("http.protocol.expect-continue",
                    false);

            client = new DefaultHttpClient(httpParameters);


            httppost.setEntity(new UrlEncodedFormEntity(parameters));
            httppost.setHeader("Cache-Control",
                    "no-cache");

            // Caps only the time to open the connection, at 20000 ms, that is 20 seconds.
            HttpConnectionParams.setConnectionTimeout(
                    client.getParams(), 20000); // Timeout Limit


            HttpResponse resp = client
                    .execute(httppost);
            HttpEntity entity = resp.getEntity();

            if (entity != null) {
                InputStream instream = entity.getContent();


                // Bytes are decoded as ISO-8859-1, so each byte becomes one char and multi-byte
                // UTF-8 text comes out as several characters.
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        instream, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Line breaks are normalised: a body "a\r\nb" comes back as "a\nb\n", always
                    // ending in a newline.
                    sb.append(line + "\n");
                }
                instream.close();
                response= sb.toString();
            } else {

                Log.d(tag, "response : " + null);
            }
        } catch (UnsupportedEncodingException e) {
            Log.d(tag, "" + e);
        } catch (ClientProtocolException e) {
            Log.d(tag, "" + e);
        } catch (IOException e) {
            Log.d(tag, "" + e);
        } catch (Exception pe) {
            Log.d(tag, "" + pe);
        }

        finally {

            try {
                Log.d(tag, " final ###### ");

                if (client != null) {

                    try {
                        client.getConnectionManager().closeExpiredConnections();
                    }catch (Exception e){}


                     client.getConnectionManager().shutdown();


                }
            }catch (Exception ex){}


        }
        return response;
    }
}
