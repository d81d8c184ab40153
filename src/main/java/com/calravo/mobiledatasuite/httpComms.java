/*
 * Posts form-encoded name/value pairs to a URL and stores the response body as text in HTTPResult.
 * It retries after protocol or I/O errors and stops at the first success. Every attempt builds its
 * own client, and the finally block shuts that client down whatever the outcome. Callers should
 * read HTTPResult only after a true return.
 */
package com.calravo.mobiledatasuite;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class httpComms {
    /**
     * Set only on a successful attempt, so after a failed call it keeps its earlier value, or null
     * if no call has succeeded.
     */
    public String HTTPResult;

    /**
     * Although it shares the class name, this is an ordinary method with a boolean return type, so
     * callers must invoke it explicitly after constructing the object.
     */
    public boolean httpComms(String serverUrl, List<NameValuePair> nameValuePairs) {
        boolean succeeded;
        boolean all_is_well = false;
        int tryCounter = 0;

        // The counter runs from 0 through 10 inclusive, so the loop makes at most 11 attempts.
        while ((!all_is_well) && (tryCounter <= 10)) {
            // You can still do a HTTPPost, but the location where the data
            // goes are in the "nameValuePairs" parameter of the UrlEncodedFromEntity.
            // It's after-all still a Name-Value Pair. For that reason just set the
            // contentType to "application/x-www-form-urlencoded".
            try {

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(serverUrl);
                post.addHeader("Content-type", "application/x-www-form-urlencoded");

                // An UnsupportedEncodingException from building this entity ends the method at
                // once with false and no retry.
                UrlEncodedFormEntity entityURLEndoded = new UrlEncodedFormEntity(nameValuePairs);
                post.setEntity(entityURLEndoded);

                try {
                    HttpResponse response = client.execute(post);
                    InputStream inputstream = response.getEntity().getContent();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputstream);

                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuilder stringBuilder = new StringBuilder();

                    String bufferedStrChunk;

                    // readLine drops line terminators, so a body of "a\nb" is stored as "ab".
                    while((bufferedStrChunk = bufferedReader.readLine()) != null){
                        stringBuilder.append(bufferedStrChunk);
                    }

                    bufferedReader.close();

                    HTTPResult = stringBuilder.toString();

                    Log.d("HttpComms","Completed");

                    succeeded = true;
                    // Setting this flag to true ends the retry loop after the current attempt.
                    all_is_well = succeeded;

                }catch (ClientProtocolException e){
                    Log.e( "HttpComms" + "_Error","First Exception coz of HttpResponese :" + e);
                    e.printStackTrace();
                    succeeded = false;
                    all_is_well = succeeded;
                } catch (IOException e) {
                    Log.e( "HttpComms" + "_Error","First Exception coz of HttpResponese :" + e);
                    e.printStackTrace();
                    succeeded = false;
                    all_is_well = succeeded;
                } finally {
                    // This runs after every attempt, whether it succeeded or failed, so the next
                    // retry starts with a fresh client.
                    client.getConnectionManager().shutdown();
                }

            } catch (UnsupportedEncodingException e) {
                Log.v("HttpComms" + "_Error","First Exception coz of HttpResponese :" + e);
                e.printStackTrace();
                all_is_well = false;
                return false;
            }
            tryCounter++;
        }

        // Gives false only after every attempt has failed.
        return all_is_well;
    }
}
