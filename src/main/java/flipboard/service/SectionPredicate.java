package flipboard.service;

/**
 * Tests a section by passing three of its values and the loader to CachedFile.matches, returning
 * that result.
 */
class SectionPredicate implements e.b.d.h_2<g.S> {
    final CachedFile loader;

    SectionPredicate(CachedFile loader) {
        this.loader = loader;
    }

    @Override
    public boolean test(g.S section) {
        return CachedFile.matches(section.o(), section.b(), section.q(), loader);
    }
}
