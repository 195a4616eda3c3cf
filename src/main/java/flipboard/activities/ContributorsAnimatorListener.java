package flipboard.activities;

class ContributorsAnimatorListener implements c.i.a.c.c_2 {

    final MagazineContributorsFragment owner;

    ContributorsAnimatorListener(MagazineContributorsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void a(c.i.a.v animator) {

    }

    @Override
    public void b(c.i.a.v animator) {

    }

    @Override
    public void c(c.i.a.v animator) {

    }

    @Override
    public void d(c.i.a.v animator) {

    }

    /**
     * Only this callback acts, committing the owner's pending contributor removal. The other
     * callbacks are empty.
     */
    @Override
    public void e(c.i.a.v animator) {
        this.owner.commitPendingRemoval();
    }

    @Override
    public void f(c.i.a.v animator) {

    }
}
