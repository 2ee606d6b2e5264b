/*
 * ConnectionService.poll throws it for a feature name not in the schema.
 */
package net.quaritor.xtsocket.error.exceptions

import net.quaritor.xtsocket.error.XTSStatus

class SchemaException(message: String) : BuildException(message, XTSStatus.SCHEMA_ERROR)
