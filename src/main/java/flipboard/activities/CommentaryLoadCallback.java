package flipboard.activities;

import flipboard.model.Commentary;

class CommentaryLoadCallback implements c.i.a.c.a_2 {

    final MagazineContributorsFragment owner;

    final Commentary commentary;

    CommentaryLoadCallback(final MagazineContributorsFragment owner, final Commentary commentary) {
        super();
        this.owner = owner;
        this.commentary = commentary;
    }

    @Override
    public void a(final c.i.a.v v) {
        // The commentary is stored before removal, and that stored field is the one removed and
        // kept for the undo snackbar. The callback argument is not used.
        this.owner.removedCommentary = this.commentary;
        this.owner.contributorsAdapter.removeContributor(this.owner.removedCommentary);
        this.owner.contributorsAdapter.notifyDataSetChanged();
        this.owner.showRemoveUndoSnackbar();
    }
}
