/*
 * A tab item that only takes a label; its id is always 1.
 */
package flipboard.activities

class SimpleTabItem(label: String) : TabItem(1, label)
