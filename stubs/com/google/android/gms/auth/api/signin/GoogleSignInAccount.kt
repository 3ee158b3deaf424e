// Stand-in for Google sign-in's GoogleSignInAccount: the signed-in account's email and id token.
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount(val email: String?, val idToken: String?)
