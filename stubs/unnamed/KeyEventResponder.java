/*
 * Stand-in for the Flutter embedding's key-event responder (a host that no registry here serves):
 * told whether the Dart side handled a key event.
 */
package unnamed;

public interface KeyEventResponder {
    void onKeyEventHandled(boolean handled);
}
