/*
 * Stand-in for the native library libencrypt behind com.common.util.CryptUtil: a Robolectric shadow
 * whose four calls encrypt and decrypt for real with HostCrypto, the cipher the server stand-in shares.
 */
package standin;

import com.common.util.CryptUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CryptUtil.class)
public class ShadowCryptUtil {
    @Implementation
    protected static void __staticInitializer__() {
        // the native library is not loaded: this shadow stands in for it
    }

    @Implementation
    protected String ifc_encrypt(String str) {
        return HostCrypto.encrypt(str, false);
    }

    @Implementation
    protected String ifc_decrypt(String str) {
        return HostCrypto.decrypt(str, false);
    }

    @Implementation
    protected String ifc_encrypt_ex(String str) {
        return HostCrypto.encrypt(str, true);
    }

    @Implementation
    protected String ifc_decrypt_ex(String str) {
        return HostCrypto.decrypt(str, true);
    }
}
