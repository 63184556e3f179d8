/*
 * Signs the user in against the server and hands over to FacilitiesActivity. onCreate first asks
 * SharedPrefManager whether a session is stored and, if so, leaves before any layout is set.
 * Otherwise the button calls userLogin, which queues a Volley POST on the shared VolleySingleton
 * queue. The response listener parses the JSON on the main thread, stores a User built from it and
 * opens the facilities screen; parse errors and network failures both end up as text in
 * txtMessage.
 */
package ke.co.sublime.matrix.sims.toolkit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import ke.co.sublime.matrix.sims.toolkit.R;
import ke.co.sublime.matrix.sims.toolkit.lib.SharedPrefManager;
import ke.co.sublime.matrix.sims.toolkit.lib.URLs;
import ke.co.sublime.matrix.sims.toolkit.lib.VolleySingleton;
import ke.co.sublime.matrix.sims.toolkit.models.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. Posts the email and password to URL_LOGIN and stores the returned user with its
 * token; a refused login shows the server's message. A stored session skips straight to the
 * facilities screen.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText email, password;
    private TextView txtMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView so a stored session never shows the login form; the return
        // keeps the rest of onCreate from running on an activity that is finishing.
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            openFacilities();
            return;
        }
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        txtMessage = findViewById(R.id.txtMessage);
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userLogin();
            }
        });
    }

    private void userLogin() {
        // Read once and captured as finals, so getParams sends the values from the moment of the
        // press even if the fields change before the request goes out.
        final String strEmail = email.getText().toString();
        final String strPassword = password.getText().toString();
        // Clears the last outcome so the text shown afterwards belongs to this attempt.
        txtMessage.setText("");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_LOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A body that is not JSON, or lacks error, user or any user field,
                            // throws JSONException and is shown in txtMessage; no user is stored
                            // in that case.
                            JSONObject obj = new JSONObject(response);
                            // A refused login comes back with error true and the reason in message.
                            if (obj.getBoolean("error")) {
                                txtMessage.setText(obj.getString("message"));
                                return;
                            }
                            JSONObject userJson = obj.getJSONObject("user");
                            // The key names and types must match the server's user object: id and
                            // companyId are read as integers and the rest as strings.
                            User user = new User(
                                    userJson.getInt("id"),
                                    userJson.getString("username"),
                                    userJson.getString("email"),
                                    userJson.getString("company"),
                                    userJson.getInt("companyId"),
                                    userJson.getString("token")
                            );
                            // Stored before moving on, so a later launch passes the isLoggedIn
                            // check in onCreate.
                            SharedPrefManager.getInstance(LoginActivity.this).userLogin(user);
                            openFacilities();
                        } catch (JSONException e) {
                            txtMessage.setText("Error: " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reached on Volley failures such as no connection, a timeout or a status
                        // outside 200-299; the error's toString is shown as is.
                        txtMessage.setText("Login failed: " + error);
                    }
                }
        ){
            // Only asks for a JSON answer; no token is attached, since the user has none until
            // this request succeeds.
            @Override
            public Map getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                return headers;
            }

            // For a POST StringRequest, Volley sends these pairs as the form-encoded body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", strEmail);
                params.put("password", strPassword);
                return params;
            }
        };

        // Volley delivers the listeners on the main thread, which is why they may set txtMessage
        // and start activities directly.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void openFacilities() {
        startActivity(new Intent(this, FacilitiesActivity.class));
        // finish() takes the login screen off the back stack, so back from the facilities list
        // does not return here.
        finish();
    }
}
