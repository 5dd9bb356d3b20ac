/*
 * On invoke, opens the multi-process MMKV store under a decoded ID; its single instance is what
 * the SharedPrefsSync lazy store uses.
 */
package unnamed;

import com.tencent.mmkv.MMKV;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MmkvLoader extends Lambda implements Function0 {

    public static final MmkvLoader instance = new MmkvLoader();

    public MmkvLoader() {
        super(0);
    }

    @Override
    public final MMKV invoke() {
        return MMKV.mmkvWithID(StringDecoder.decode("", ""), MMKV.MULTI_PROCESS_MODE);
    }

}
