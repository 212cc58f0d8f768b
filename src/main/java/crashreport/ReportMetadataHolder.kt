/*
 * Declares a class built from a UserMetadata, which no property keeps.
 */
package crashreport

import metadata.UserMetadata

class ReportMetadataHolder(userMetadata: UserMetadata)
