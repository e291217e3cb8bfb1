/*
 * Lets code in this package refer to app.firebase's FirebaseAppInfo by the same name.
 */
package app.appinfo

typealias FirebaseAppInfo = app.firebase.FirebaseAppInfo
