/*
 * Stand-in for the Flutter embedding's message handler (a host that no registry here serves):
 * receives each message sent on its channel and answers it through the reply.
 */
package unnamed;

public interface CallDispatcher {
    void dispatchCall(Object message, ReplyHandler reply);
}
