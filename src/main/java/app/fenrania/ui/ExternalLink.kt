/*
 * Holds a mutable link; EMPTY is one shared instance built with code -1 and an empty link.
 */
package app.fenrania.ui

class ExternalLink(code: Int, var link: String = "") {
    companion object {
        @JvmField
        val EMPTY = ExternalLink(-1)
    }
}
