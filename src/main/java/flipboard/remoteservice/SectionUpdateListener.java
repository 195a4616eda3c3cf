/*
 * One-shot observer that requestSection attaches to a section before fetching it. On END_UPDATE,
 * EXCEPTION or RELOGIN it detaches itself and passes the message to a SectionMessageRunnable on
 * the main thread. Any other message is ignored, so intermediate updates never reach the client.
 */
package flipboard.remoteservice;

import android.os.Messenger;

import app.ui.Observer;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;

class SectionUpdateListener implements Observer<Section, Section.Message, Object> {
    final MessengerService.IncomingHandler handler;
    final MessengerService service;
    final Messenger messenger;
    final String key;
    SectionUpdateListener(MessengerService.IncomingHandler handler, MessengerService service, Messenger messenger, String key) {
        this.handler = handler;
        this.service = service;
        this.messenger = messenger;
        this.key = key;
    }

    @Override
    public void onUpdate(final Section section, Section.Message message, Object buddy) {
        if (message == Section.Message.END_UPDATE || message == Section.Message.EXCEPTION || message == Section.Message.RELOGIN) {
            // Detaching here means a later update of the same section cannot produce a second
            // reply for this request.
            section.removeObserver(this);
            FlipboardManager.getInstance().postToMainThread(new SectionMessageRunnable(this, message, section));
        }
    }
}
