/*
 * Opens an MMKV store in multi-process mode under a decoded identifier on each call.
 */
package app.pridevex.vpncore.toofanXv2ray.activities

import com.tencent.mmkv.MMKV
import unnamed.StringDecoder

private val mmkvProvider: () -> MMKV = {
    MMKV.mmkvWithID(StringDecoder.decode("", ""), MMKV.MULTI_PROCESS_MODE)
}
