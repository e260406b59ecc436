/*
 * Retrofit callback that turns a successful response body into raw caption lines for a Captions
 * view. success casts the body to a Response and passes it to readCaptions. readCaptions reads the
 * body line by line and hands the lines to captions only if at least one was read. failure does
 * nothing.
 */
package com.dalnoren.player.app;

import com.dalnoren.player.view.Captions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class CaptionsCallback implements Callback {

    final PanoramaActivity activity;
    final Captions captions;

    CaptionsCallback(PanoramaActivity activity, Captions captions) {
        this.activity = activity;
        this.captions = captions;
    }

    @Override
    public void failure(RetrofitError error) {
    }

    @Override
    public void success(Object body, Response response) {

        // The body is expected to be the raw Response, which is why the cast succeeds only when no
        // converter has turned it into another type.
        readCaptions((Response) body, response);
    }

    public void readCaptions(Response body, Response response) {

        // The capacity of 1000 only presizes the list and does not cap how many lines are kept.
        ArrayList<String> captionList = new ArrayList<>(1000);

        try {

            // The outer catch handles failure to open the body stream; in that case no lines are
            // read.
            InputStreamReader isr = new InputStreamReader(body.getBody().in());
            BufferedReader br = new BufferedReader(isr);

            // The inner catch stops reading at the first read error, but the lines read so far are
            // still kept.
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    captionList.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // An empty or unreadable body leaves the captions' existing content unchanged.
        if (captionList.size() > 0) {
            captions.setCaptionsRAW(captionList);
        }
    }
}
