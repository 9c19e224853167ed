// Stand-in for Firebase Auth's FirebaseUser: the signed-in user an AuthResult carries (the app reads nothing from it).
package com.google.firebase.auth;

public class FirebaseUser {
}
