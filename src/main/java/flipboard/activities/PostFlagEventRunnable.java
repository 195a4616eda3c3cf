package flipboard.activities;

class PostFlagEventRunnable implements Runnable {
    final FlipboardActivity activity;
    final String key;

    PostFlagEventRunnable(FlipboardActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void run() {
        // Builds a one-entry map of key to true and passes it to permissionResultsSubject, which
        // MapKeyPredicate filters by key.
        a.b.j.g.q<String, Boolean> finalAnswer = new a.b.j.g.b_2<String, Boolean>();
        finalAnswer.put(key, true);
        ((e.b.u) FlipboardActivity.permissionResultsSubject).a((Object) finalAnswer);
    }
}
