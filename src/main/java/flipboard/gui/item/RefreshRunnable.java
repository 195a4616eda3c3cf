package flipboard.gui.item;

/**
 * Reloads the detail view's page; the reload itself is posted to the view's UI thread.
 */
class RefreshRunnable implements Runnable {
    final WebDetailView detailView;

    RefreshRunnable(WebDetailView detailView) {
        this.detailView = detailView;
    }

    @Override
    public void run() {
        detailView.post(new Runnable() {
            @Override
            public void run() {
                if (detailView.getWebView() != null) {
                    detailView.getWebView().reload();
                }
            }
        });
    }
}
