/*
 * Declares an empty class whose only member is an empty companion object.
 */
package app.datastore

class DataStoreHolder {
    companion object
}
