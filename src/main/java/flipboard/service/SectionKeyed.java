package flipboard.service;

/**
 * A row of the user store that keeps a map of metadata ({@link LazyJsonMap}): the table it is in
 * and its id there.
 */
public interface SectionKeyed {
    String getSectionKey();

    long load();
}
