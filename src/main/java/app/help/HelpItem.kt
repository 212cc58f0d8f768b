/*
 * Describes one help row: string resources, icon kind and an optional click action.
 */
package app.help

class HelpItem(
	val titleRes: Int = 0,
	val subtitleRes: Int = 0,
	val iconKind: Int = 1,
	val onClick: (() -> Unit)? = null
)
