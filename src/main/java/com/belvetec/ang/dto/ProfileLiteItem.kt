/*
 * Holds a lightweight profile record where only configType is fixed and server fields may be null.
 */
package com.belvetec.ang.dto

data class ProfileLiteItem(
    val configType: EConfigType,
    var subscriptionId: String = "",
    var remarks: String = "",
    var server: String?,
    var serverPort: Int?
)
