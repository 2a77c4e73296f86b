/*
 * Shows the sign-in layout and, on each tap of its login button, passes the user name and password
 * typed at that moment to a new Configuracion's validateUser. The screen holds no state of its
 * own, so whatever follows the check is left to that call.
 */
package com.example.finanzasaldia.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.example.finanzasaldia.R;

import dao.Configuracion;

/**
 * Sign-in screen: the service validates the user, and on success ServiceThings stores the user,
 * welcomes it and closes this screen.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final EditText usernameEditText = findViewById(R.id.username);
        final EditText passwordEditText = findViewById(R.id.password);
        Button loginButton = findViewById(R.id.login);
        // The fields are read only when the button is tapped, so edits made after onCreate are the
        // ones sent. An empty field is sent as an empty string, and LoginActivityTest expects it
        // refused.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Configuracion(LoginActivity.this).validateUser(usernameEditText.getText().toString(),
                        passwordEditText.getText().toString());
            }
        });
    }
}
