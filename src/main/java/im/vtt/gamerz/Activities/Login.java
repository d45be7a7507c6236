/*
 * Signs a player in through the back end and then Firebase. A tap on the button calls login, which
 * checks the mobile number, encodes both inputs and sends a Volley GET while a blocking progress
 * dialog is shown. On a success message, signIn uses the returned custom token with Firebase Auth.
 * It then stores the player's id, name and image in MyPrefs, writes the Users and Tokens nodes for
 * the uid and starts the next screen in a cleared task. Every failure path dismisses the dialog.
 */
package im.vtt.gamerz.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.iid.FirebaseInstanceId;

import im.vtt.gamerz.Notification.Token;
import im.vtt.gamerz.R;
import im.vtt.gamerz.Utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a player in with a name and a mobile number: the back end names the player, Firebase
 * signs in as that player's uid, and the player lands on NewProfileActivity (new) or the map.
 */
public class Login extends AppCompatActivity {

    private static final String TAG = Login.class.getSimpleName();

    private EditText nameInput, mobileInput;
    /**
     * Not cancelable, so it blocks the screen until a response, error or sign-in result dismisses
     * it.
     */
    private ProgressDialog progressDialog;

    private void login() {
        String mobile = mobileInput.getText().toString().trim();
        // Only the mobile number is required, and an empty name is still sent as an empty name
        // parameter.
        if (mobile.isEmpty()) {
            Toast.makeText(this, R.string.enter_mobile_number, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Both values are URL-encoded as UTF-8, which Java always supports, so the
            // UnsupportedEncodingException catch does not fire for this charset.
            String url = "https://api.example/php/login.php?mobile=" + URLEncoder.encode(mobile, "utf-8")
                    + "&name=" + URLEncoder.encode(nameInput.getText().toString().trim(), "utf-8");
            // The dialog appears only after the URL is built, so an early return for an empty
            // number never shows it.
            progressDialog.show();

            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String message = jsonObject.getString("Response_message");
                        // Any message other than "success" is shown to the user as is, in a toast.
                        if (message.equals("success")) {
                            signIn(jsonObject.getString("player_id"), jsonObject.getString("token"),
                                    jsonObject.getString("Name"), jsonObject.getString("Image"),
                                    jsonObject.getString("new_user").equals("true"));
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(Login.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A malformed response only dismisses the dialog and shows no message.
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(Login.this, R.string.try_again, Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                }
            });
            Utils.getRequestQueue(this).add(request);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void signIn(final String playerId, String token, final String name, final String image, final boolean newUser) {
        // Passing this activity ties the listener to its lifecycle, so it is removed when the
        // activity stops.
        FirebaseAuth.getInstance().signInWithCustomToken(token).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // Dismissed before the success check, so it closes on both outcomes.
                progressDialog.dismiss();
                if (!task.isSuccessful()) {
                    Log.w(TAG, "signInWithCustomToken failed", task.getException());
                    Toast.makeText(Login.this, R.string.try_again, Toast.LENGTH_SHORT).show();
                    return;
                }
                FirebaseUser user = task.getResult().getUser();
                // The profile update runs without waiting for its result.
                user.updateProfile(new UserProfileChangeRequest.Builder()
                        .setDisplayName(name).setPhotoUri(Uri.parse(image)).build());

                SharedPreferences.Editor editor = getSharedPreferences("MyPrefs", MODE_PRIVATE).edit();
                // PlayerID is the preference GameDetails compares against an event's players to
                // decide whether this player has joined.
                editor.putString("PlayerID", playerId);
                editor.putString("Name", name);
                editor.putString("ImageURL", image);
                // apply updates the in-memory values at once and writes to disk in the background.
                editor.apply();

                HashMap<String, Object> userMap = new HashMap<>();
                userMap.put("uid", user.getUid());
                userMap.put("name", name);
                userMap.put("image", image);
                userMap.put("status", "online");
                // setValue replaces the whole Users/<uid> node, while the screens' status updates
                // change only its status key.
                Utils.database.getReference("Users").child(user.getUid()).setValue(userMap);
                // Stores this device's messaging token under the uid.
                Utils.database.getReference("Tokens").child(user.getUid())
                        .setValue(new Token(FirebaseInstanceId.getInstance().getToken()));

                // NEW_TASK with CLEAR_TASK removes Login and everything below it, so Back from the
                // next screen does not return here.
                startActivity(new Intent(Login.this, newUser ? NewProfileActivity.class : MapsActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.login_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.sign_in);

        nameInput = findViewById(R.id.ed_name);
        mobileInput = findViewById(R.id.ed_mobile);
        Button loginButton = findViewById(R.id.btn_login);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.signing_in));
        progressDialog.setCancelable(false);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }
}
