/*
 * Sends a TIMEOUT failure reply to a library client whose feed fetch has not answered in time.
 * MessengerService posts this runnable with a delay, and sendReply removes it from the main-thread
 * queue once a real reply goes out.
 */
package flipboard.remoteservice;

import android.os.Messenger;

class FetchTimeoutRunnable implements Runnable {
    final MessengerService.IncomingHandler handler;
    final MessengerService service;
    final Messenger messenger;
    final int timeoutSeconds;
    final String key;
    FetchTimeoutRunnable(MessengerService.IncomingHandler handler1, MessengerService service, Messenger messenger1, int timeoutSeconds, String key) {
        this.handler = handler1;
        this.service = service;
        this.messenger = messenger1;
        this.timeoutSeconds = timeoutSeconds;
        this.key = key;
    }

    @Override
    public void run() {
        // Clients that unregistered in the meantime get no reply. A fetch that replied in time
        // has removed this runnable.
        if (service.clients.contains(messenger)) {
            MessengerService.LOG.warn(
                    "Timeout of %d seconds has occured while fetching items for library, replying error",
            timeoutSeconds);
            // sendReply also drops this runnable's entry from the service's timeouts map.
            handler.sendReply(service, key, false, messenger, MessengerService.ErrorMessage.TIMEOUT.toString());
        }
    }
}
