/*
 * A small stand-in for the Facebook login SDK (com.facebook), written from the project's callers.
 * Facebook sign-in is a service that is not rebuilt here: the stand-in signs in one local identity
 * with a generated token. A "me" request answers, on the main looper, the asked fields ("fields"
 * parameter; id and name are known) of the signed-in identity, or null when the token is not that
 * identity's valid token.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = me();
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }

    private JSONObject me() {
        Profile profile = Profile.getCurrentProfile();
        if (accessToken == null || accessToken.isExpired() || accessToken != AccessToken.getCurrentAccessToken()
                || profile == null || !profile.getId().equals(accessToken.getUserId())) {
            return null;
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        for (String field : parameters.getString("fields", "id,name").split(",")) {
            field = field.trim();
            if (field.equals("id")) {
                fields.put("id", profile.getId());
            } else if (field.equals("name")) {
                fields.put("name", profile.getName());
            }
        }
        return new JSONObject(fields);
    }
}
