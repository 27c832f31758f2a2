/**
 * Stand-in for Firebase Auth's FirebaseAuth: the accounts and the signed-in user, kept in memory
 * for the running application (every Robolectric test starts with none). Accounts sign up with
 * email and password or come from a Facebook or Google credential. Each operation completes its
 * task on the main thread, with a FirebaseAuthException carrying Firebase's error code when the
 * condition that code names holds.
 */
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {

    static final String PASSWORD_PROVIDER = "password";

    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static FirebaseAuth instance;

    private final Application application;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Account> accounts = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth(Application application) {
        this.application = application;
    }

    /**
     * The auth of the running application; a new application starts without accounts.
     */
    public static synchronized FirebaseAuth getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseAuth(application);
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * Makes an email account and signs it in. Fails with ERROR_INVALID_EMAIL,
     * ERROR_EMAIL_ALREADY_IN_USE or ERROR_WEAK_PASSWORD (fewer than 6 characters).
     */
    public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
        return later(new Operation<AuthResult>() {
            @Override
            public AuthResult run() throws FirebaseAuthException {
                checkEmail(email, null);
                if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
                    throw error("ERROR_WEAK_PASSWORD");
                }
                Account account = new Account(normalize(email));
                account.password = password;
                account.providers.put(PASSWORD_PROVIDER, account.email);
                accounts.add(account);
                return signIn(account);
            }
        });
    }

    /**
     * Fails with ERROR_USER_NOT_FOUND when no account has the email, and ERROR_WRONG_PASSWORD when
     * the password differs or the account has none.
     */
    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        return later(new Operation<AuthResult>() {
            @Override
            public AuthResult run() throws FirebaseAuthException {
                checkFormat(email);
                Account account = findByEmail(normalize(email));
                if (account == null) {
                    throw error("ERROR_USER_NOT_FOUND");
                }
                if (account.password == null || !account.password.equals(password)) {
                    throw error("ERROR_WRONG_PASSWORD");
                }
                return signIn(account);
            }
        });
    }

    /**
     * Signs in the account that has this provider identity, making one when there is none. Fails
     * with ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL when a new identity's email already
     * belongs to another account.
     */
    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        return later(new Operation<AuthResult>() {
            @Override
            public AuthResult run() throws FirebaseAuthException {
                checkCredential(credential);
                Account account = findByProvider(credential);
                if (account == null) {
                    String email = credential.email == null ? null : normalize(credential.email);
                    if (email != null && findByEmail(email) != null) {
                        throw error("ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL");
                    }
                    account = new Account(email);
                    account.providers.put(credential.providerId, credential.providerUid);
                    accounts.add(account);
                }
                return signIn(account);
            }
        });
    }

    /**
     * Nothing is mailed; fails with ERROR_USER_NOT_FOUND when no account has the email.
     */
    public Task<Void> sendPasswordResetEmail(final String email) {
        return later(new Operation<Void>() {
            @Override
            public Void run() throws FirebaseAuthException {
                checkFormat(email);
                if (findByEmail(normalize(email)) == null) {
                    throw error("ERROR_USER_NOT_FOUND");
                }
                return null;
            }
        });
    }

    private AuthResult signIn(Account account) {
        account.lastSignIn = SystemClock.elapsedRealtime();
        currentUser = new FirebaseUser(this, account);
        return new AuthResult(currentUser);
    }

    /**
     * Links a provider identity to account (see FirebaseUser.linkWithCredential).
     */
    AuthResult link(FirebaseUser user, AuthCredential credential) throws FirebaseAuthException {
        checkCredential(credential);
        Account account = user.account;
        if (account.providers.containsKey(credential.providerId)) {
            throw error("ERROR_PROVIDER_ALREADY_LINKED");
        }
        if (findByProvider(credential) != null) {
            throw error("ERROR_CREDENTIAL_ALREADY_IN_USE");
        }
        if (account.email == null && credential.email != null) {
            checkEmail(credential.email, account);
            account.email = normalize(credential.email);
        }
        account.providers.put(credential.providerId, credential.providerUid);
        return new AuthResult(user);
    }

    /**
     * Changes account's email (see FirebaseUser.updateEmail).
     */
    void updateEmail(Account account, String email) throws FirebaseAuthException {
        if (SystemClock.elapsedRealtime() - account.lastSignIn > FirebaseUser.RECENT_LOGIN_MILLIS) {
            throw error("ERROR_REQUIRES_RECENT_LOGIN");
        }
        checkEmail(email, account);
        account.email = normalize(email);
        if (account.providers.containsKey(PASSWORD_PROVIDER)) {
            account.providers.put(PASSWORD_PROVIDER, account.email);
        }
    }

    /**
     * Fails with ERROR_INVALID_EMAIL for a badly formed email and ERROR_EMAIL_ALREADY_IN_USE
     * when an account other than self has it.
     */
    private void checkEmail(String email, Account self) throws FirebaseAuthException {
        checkFormat(email);
        Account owner = findByEmail(normalize(email));
        if (owner != null && owner != self) {
            throw error("ERROR_EMAIL_ALREADY_IN_USE");
        }
    }

    private static void checkFormat(String email) throws FirebaseAuthException {
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+")) {
            throw error("ERROR_INVALID_EMAIL");
        }
    }

    private void checkCredential(AuthCredential credential) throws FirebaseAuthException {
        if (credential == null || credential.providerUid == null || credential.providerUid.isEmpty()) {
            throw error("ERROR_INVALID_CREDENTIAL");
        }
    }

    private static String normalize(String email) {
        return email == null ? null : email.trim().toLowerCase(Locale.US);
    }

    private Account findByEmail(String email) {
        for (Account account : accounts) {
            if (account.email != null && account.email.equals(email)) {
                return account;
            }
        }
        return null;
    }

    private Account findByProvider(AuthCredential credential) {
        for (Account account : accounts) {
            if (credential.providerUid.equals(account.providers.get(credential.providerId))) {
                return account;
            }
        }
        return null;
    }

    /**
     * The exception Firebase gives for an error code, with its message.
     */
    static FirebaseAuthException error(String code) {
        switch (code) {
            case "ERROR_INVALID_EMAIL":
                return new FirebaseAuthInvalidCredentialsException(code, "The email address is badly formatted.");
            case "ERROR_WRONG_PASSWORD":
                return new FirebaseAuthInvalidCredentialsException(code,
                        "The password is invalid or the user does not have a password.");
            case "ERROR_WEAK_PASSWORD":
                return new FirebaseAuthInvalidCredentialsException(code,
                        "The given password is invalid. [ Password should be at least 6 characters ]");
            case "ERROR_INVALID_CREDENTIAL":
                return new FirebaseAuthInvalidCredentialsException(code,
                        "The supplied auth credential is malformed or has expired.");
            case "ERROR_USER_NOT_FOUND":
                return new FirebaseAuthException(code, "There is no user record corresponding to this identifier. "
                        + "The user may have been deleted.");
            case "ERROR_EMAIL_ALREADY_IN_USE":
                return new FirebaseAuthException(code, "The email address is already in use by another account.");
            case "ERROR_CREDENTIAL_ALREADY_IN_USE":
                return new FirebaseAuthException(code,
                        "This credential is already associated with a different user account.");
            case "ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL":
                return new FirebaseAuthException(code, "An account already exists with the same email address but "
                        + "different sign-in credentials. Sign in using a provider associated with this email address.");
            case "ERROR_PROVIDER_ALREADY_LINKED":
                return new FirebaseAuthException(code, "User has already been linked to the given provider.");
            case "ERROR_REQUIRES_RECENT_LOGIN":
                return new FirebaseAuthException(code, "This operation is sensitive and requires recent "
                        + "authentication. Log in again before retrying this request.");
            default:
                return new FirebaseAuthException(code, "An internal error has occurred. [ " + code + " ]");
        }
    }

    interface Operation<T> {
        T run() throws FirebaseAuthException;
    }

    /**
     * Runs operation on the main thread, as Firebase answers there, and completes the task with
     * its result or its exception.
     */
    <T> Task<T> later(final Operation<T> operation) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    synchronized (FirebaseAuth.this) {
                        result = operation.run();
                    }
                } catch (FirebaseAuthException e) {
                    source.setException(e);
                    return;
                }
                source.setResult(result);
            }
        });
        return source.getTask();
    }

    /**
     * One account: its uid, email, password and linked providers (provider id -> the person's id
     * there), and when it last signed in (SystemClock.elapsedRealtime()).
     */
    static final class Account {
        final String uid;
        String email;
        String password;
        final Map<String, String> providers = new LinkedHashMap<>();
        long lastSignIn;

        Account(String email) {
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 28; i++) {
                uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
            }
            this.uid = uid.toString();
            this.email = email;
        }
    }
}
