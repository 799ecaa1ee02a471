/*
 * Stand-in for the Flutter embedding's method-channel handler (a host that no registry here
 * serves): receives each call the Dart side makes on its channel.
 */
package unnamed;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
