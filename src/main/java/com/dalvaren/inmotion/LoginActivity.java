package com.dalvaren.inmotion;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.LoginResponse;
import com.dalvaren.inmotion.Api.Response.Response;
import com.dalvaren.inmotion.Api.Response.StoreResponse;
import com.dalvaren.inmotion.Utilities.Constants;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;

/**
 * The launcher. Sends the user to the licence agreement until it is accepted, then signs in (by
 * itself with the stored credentials while auto login is on), sets up the session and the stores,
 * and opens MainActivity.
 */
public class LoginActivity extends Activity {

    private static final String LOGIN_PREFERENCES = "LOGIN_PREFERENCES";
    private static final String AUTO_LOGIN_KEY = "loginCredentialsAutoLogin";

    private EditText companyEditText = null;
    private EditText usernameEditText = null;
    private EditText passwordEditText = null;
    private EditText urlEditText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EulaActivity comes back here once the agreement is accepted.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("endUserLicenseAgreement", false)) {
            startActivity(new Intent(this, EulaActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_login);

        companyEditText = (EditText) findViewById(R.id.login_edittext_company);
        usernameEditText = (EditText) findViewById(R.id.login_edittext_username);
        passwordEditText = (EditText) findViewById(R.id.login_edittext_password);
        urlEditText = (EditText) findViewById(R.id.login_edittext_url);

        findViewById(R.id.login_submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(v);
                login();
            }
        });

        SharedPreferences loginPreferences = getSharedPreferences(LOGIN_PREFERENCES, MODE_PRIVATE);

        // A new app version signs the user in by hand once.
        if (Utils.shouldLogout()) {
            loginPreferences.edit().putBoolean(AUTO_LOGIN_KEY, false).commit();
            Utils.completeAppVersionUpgrade();
        }

        companyEditText.setText(loginPreferences.getString("loginCredentialsCompany", ""));
        usernameEditText.setText(loginPreferences.getString("loginCredentialsUsername", ""));
        urlEditText.setText(loginPreferences.getString("loginCredentialsUrl", ""));

        if (loginPreferences.getBoolean(AUTO_LOGIN_KEY, false)) {
            passwordEditText.setText(loginPreferences.getString("loginCredentialsPassword", ""));
            login();
        }
    }

    private void login() {
        final String company = companyEditText.getText().toString();
        final String username = usernameEditText.getText().toString();
        final String password = passwordEditText.getText().toString();
        final String url = urlEditText.getText().toString();

        // The login request sends the push id.
        Constants.DEVICE_TOKEN = InMotionApplication.getDeviceId_2();

        Utils.showProgressDialog(this, getString(R.string.title_login));

        new MicrosAPIRequest().loginWithUsername(getApplicationContext(), username, password, company, url,
                new MicrosAPIRequest.ApiResponseHandler<LoginResponse>(new LoginResponse()) {

            @Override
            public void onSuccess(Object resultData) {
                LoginResponse response = (LoginResponse) resultData;

                if (response.getResponseCode() != 0) {
                    showError(describeError(response));
                    return;
                }

                LoginResponse.Login login = response.getLogin();

                MicrosAPIRequest.setAuthToken(login.getAuthToken());
                Constants.API_BASE_URL = url;

                // MicrosAPIRequest reads the server's API version back from this preference.
                getSharedPreferences("appUpdatePreference", MODE_PRIVATE).edit()
                        .putInt("app.cachedServerVersion", response.getServerVersionForAPI()).commit();
                Constants.CACHE_SERVER_VERSION_FOR_API = response.getServerVersionForAPI();
                MicrosAPIRequest.updateHeaders();

                Localization.initialize(login.getLanguage(), login.getIs24Hour(), login.getRes());
                MicrosAPIRequest.addLanguageVersionToHeaders(login.getLanguageVersion());
                // MainActivity takes its locale from this preference.
                PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit()
                        .putString("app_locale", login.getLanguage()).commit();

                // Remember the credentials for the next start; logout turns auto login off.
                getSharedPreferences(LOGIN_PREFERENCES, MODE_PRIVATE).edit()
                        .putString("loginCredentialsCompany", company)
                        .putString("loginCredentialsUsername", username)
                        .putString("loginCredentialsPassword", password)
                        .putString("loginCredentialsUrl", url)
                        .putBoolean(AUTO_LOGIN_KEY, true)
                        .commit();

                loadStores();
            }

            @Override
            public void onFailure(String errorDescription) {
                showError(errorDescription);
            }
        });
    }

    /**
     * MainActivity needs the store list and a current store from its start.
     */
    private void loadStores() {
        Stores.initializeStores(getApplicationContext(), this);

        new MicrosAPIRequest().getStores(getApplicationContext(), "",
                new MicrosAPIRequest.ApiResponseHandler<StoreResponse>(new StoreResponse()) {

            @Override
            public void onSuccess(Object resultData) {
                StoreResponse response = (StoreResponse) resultData;

                if (response.getResponseCode() != 0) {
                    showError(describeError(response));
                    return;
                }

                Stores.setAllStores(response.storeList);
                Stores.setCurrentStore(Stores.getDefaultStore());

                Utils.dismissProgressDialog();
                // No extras: MainActivity opens the main screen as after a sign-in.
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onFailure(String errorDescription) {
                showError(errorDescription);
            }
        });
    }

    /**
     * The user's localized strings come only with a successful sign-in, so a refused one is told
     * by the response's own description of its code, and a network failure (a negative code) by
     * the app's own string.
     */
    private String describeError(Response response) {
        return response.getResponseCode() < 0
                ? getString(R.string.sign_in_network_unavailable) : response.getResponseCodeDescription();
    }

    private void showError(String message) {
        Utils.dismissProgressDialog();
        Utils.showSimpleAlertDialog(this, null, message, getString(android.R.string.ok));
    }
}
