package flipboard.activities;

class ContributorsRemovalCallback implements c.i.a.c.a_2 {

    final MagazineContributorsFragment owner;

    ContributorsRemovalCallback(MagazineContributorsFragment owner) {
        this.owner = owner;
    }

    /**
     * The pending removal is cleared first, then the adapter is rebound to the section and the
     * list is redrawn.
     */
    @Override
    public void a(c.i.a.v animator) {
        this.owner.pendingRemoval = null;
        this.owner.contributorsAdapter.setSection(this.owner.section);
        this.owner.contributorsAdapter.notifyDataSetChanged();
    }
}
