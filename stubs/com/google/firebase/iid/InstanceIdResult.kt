// Stand-in for Firebase's InstanceIdResult: the install's id and its push token.
package com.google.firebase.iid

class InstanceIdResult(val id: String, val token: String)
