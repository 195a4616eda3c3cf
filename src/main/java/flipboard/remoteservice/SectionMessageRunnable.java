/*
 * Delivers a section fetch outcome to a library client on the main thread, where sendReply must
 * run; clients that unregistered in the meantime get nothing. END_UPDATE calls refreshTocItem and
 * replies success, while EXCEPTION and RELOGIN reply failure with the message name as error text.
 */
package flipboard.remoteservice;

import flipboard.service.Section;

class SectionMessageRunnable implements Runnable {
    final SectionUpdateListener listener;
    final Section.Message message;
    final Section section;
    SectionMessageRunnable(SectionUpdateListener listener1, Section.Message message, Section section) {
        this.listener = listener1;
        this.message = message;
        this.section = section;
    }
    @Override
    public void run() {
        SectionUpdateListener l = listener;
        if (l.service.clients.contains(l.messenger)) {
            if (message == Section.Message.END_UPDATE) {
                section.refreshTocItem();
                l.handler.sendReply(l.service, l.key, true, l.messenger, null);
            }
            else if (message == Section.Message.EXCEPTION || message == Section.Message.RELOGIN) {
                l.handler.sendReply(l.service, l.key, false, l.messenger, message.toString());
            }
        }
    }
}
