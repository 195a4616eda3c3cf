package flipboard.createMagazine

/**
 * The names under which [ButtonClickHandler] reaches the create screen's mode, fields and steps.
 */
internal fun CreateCustomMagazineActivity.unregisterReceivers() = mode

internal val CreateCustomMagazineActivity.titleView3 get() = titleView

internal val CreateCustomMagazineActivity.descriptionViewOf get() = descriptionView

internal val CreateCustomMagazineActivity.sourceIdsOf get() = sourceIds

internal fun CreateCustomMagazineActivity.callShowSelectSources() = showSelectSources()

internal fun CreateCustomMagazineActivity.createBagBoardOf(title: String, description: String, sources: List<String>) = createBagBoard(title, description, sources)

internal fun CreateCustomMagazineActivity.callResetContent() = resetContent()

internal fun CreateCustomMagazineActivity.callCreateMagazine() = createMagazine()
