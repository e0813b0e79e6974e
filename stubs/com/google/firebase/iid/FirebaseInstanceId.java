package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase messaging (a push service, not rebuilt): no Google server is reached.
 * The instance id of this install: made once and kept in the app's preferences; its token is made
 * here too, since no server issues one.
 */
public class FirebaseInstanceId {
    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().applicationContext);
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences("firebase_iid_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        String token = prefs.getString("token", null);
        if (id == null || token == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            token = id + ":" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("id", id).putString("token", token).apply();
        }
        final String instanceId = id;
        final String instanceToken = token;
        return new Task<InstanceIdResult>(new InstanceIdResult() {
            @Override
            public String getId() {
                return instanceId;
            }

            @Override
            public String getToken() {
                return instanceToken;
            }
        }, null);
    }
}
