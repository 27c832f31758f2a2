/**
 * Stand-in for Firebase Auth's FirebaseUser: the signed-in account of the stand-in FirebaseAuth,
 * with its linked providers. Changing the email needs a sign-in within the last 5 minutes, as in
 * Firebase.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser {

    static final long RECENT_LOGIN_MILLIS = 5 * 60 * 1000;

    private final FirebaseAuth auth;
    final FirebaseAuth.Account account;

    FirebaseUser(FirebaseAuth auth, FirebaseAuth.Account account) {
        this.auth = auth;
        this.account = account;
    }

    public String getUid() {
        return account.uid;
    }

    /**
     * "firebase" first, then each linked provider ("password", "facebook.com", "google.com").
     */
    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> providers = new ArrayList<>();
        providers.add(new Provider("firebase"));
        synchronized (auth) {
            for (String providerId : account.providers.keySet()) {
                providers.add(new Provider(providerId));
            }
        }
        return providers;
    }

    /**
     * Fails with ERROR_PROVIDER_ALREADY_LINKED when this user has the provider already, and
     * ERROR_CREDENTIAL_ALREADY_IN_USE when the identity belongs to another account.
     */
    public Task<AuthResult> linkWithCredential(final AuthCredential credential) {
        return auth.later(new FirebaseAuth.Operation<AuthResult>() {
            @Override
            public AuthResult run() throws FirebaseAuthException {
                return auth.link(FirebaseUser.this, credential);
            }
        });
    }

    /**
     * Fails with ERROR_REQUIRES_RECENT_LOGIN, ERROR_INVALID_EMAIL or ERROR_EMAIL_ALREADY_IN_USE.
     */
    public Task<Void> updateEmail(final String email) {
        return auth.later(new FirebaseAuth.Operation<Void>() {
            @Override
            public Void run() throws FirebaseAuthException {
                auth.updateEmail(account, email);
                return null;
            }
        });
    }

    private static final class Provider implements UserInfo {
        private final String providerId;

        Provider(String providerId) {
            this.providerId = providerId;
        }

        @Override
        public String getProviderId() {
            return providerId;
        }
    }
}
