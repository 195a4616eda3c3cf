package app.ui.view

/** An ad view shown as a page; like any page it is told when it is attached. */
interface AdItemView : Attachable
