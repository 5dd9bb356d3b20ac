/*
 * A plain enum with no fields or methods; the declared order fixes each constant's ordinal.
 */
package com.belvetec.ang.dto

/** The kinds of server configuration that a profile holds. */
enum class EConfigType {
    VMESS,
    VLESS,
    TROJAN,
    SHADOWSOCKS,
    SOCKS,
    CUSTOM
}
