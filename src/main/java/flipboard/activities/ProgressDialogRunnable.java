/*
 * Runs on the main thread. It builds progress dialog parameters from the transformer's activity,
 * copies in the message and delay flag, and then shows the dialog.
 */
package flipboard.activities;

class ProgressDialogRunnable implements Runnable {
    final ProgressConsumer consumer;

    ProgressDialogRunnable(ProgressConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void run() {
        // Reaches through the consumer and transformer to the original params, but builds a new
        // params object from their activity.
        FlipboardActivity.ProgressDialogParams params = consumer.transformer.params.activity.createProgressParams();
        params.setMessage(consumer.transformer.params.message);
        params.setDelayed(consumer.transformer.params.delayed);
        params.show();
    }
}
