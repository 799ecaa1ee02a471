/*
 * Stand-in for the Flutter embedding's message reply (a host that no registry here serves):
 * receives the answer to one message; null when nobody handles the channel.
 */
package unnamed;

public interface ReplyHandler {
    void onReply(Object reply);
}
