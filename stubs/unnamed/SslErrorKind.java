/*
 * Stand-in for the webview_flutter plug-in's Dart-side SSL error kinds (a host that no registry
 * here serves), in the order of AppChannelHandler's mapping to android.net.http.SslError; UNKNOWN
 * has no native value.
 */
package unnamed;

public enum SslErrorKind {
    DATE_INVALID, EXPIRED, ID_MISMATCH, INVALID, NOT_YET_VALID, UNTRUSTED, UNKNOWN
}
