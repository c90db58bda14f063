/*
 * Maps an integer SDK type code to a new PlatformSdk implementation through a single switch. Codes
 * 0 to 35, plus 99 and 100, each select one class. Each call constructs a fresh instance, so
 * callers that need one shared module must keep the result themselves.
 */
package com.tormevex.sdk.platform;

public class ModuleFactory {
    /**
     * Any other code, such as 36 or a negative value, matches no case and leaves module null, so
     * callers must check the result before using it.
     */
    public static PlatformSdk create(int sdkType) {
        PlatformSdk module = null;
        switch (sdkType) {
            // Case order does not matter: 100 is listed first and 99 sits between 18 and 19, but
            // each code maps to exactly one class.
            case 100:
                module = new OriginSdk();
                break;
            case 0:
                module = new UcSdk();
                break;
            case 1:
                module = new Pp25Sdk();
                break;
            case 2:
                module = new TbtSdk();
                break;
            case 3:
                module = new AnzhiSdk();
                break;
            case 4:
                module = new HiapkSdk();
                break;
            case 5:
                module = new AigameSdk();
                break;
            case 6:
                module = new OnestoreSdk();
                break;
            case 7:
                module = new DownjoySdk();
                break;
            case 8:
                module = new BeecloudSdk();
                break;
            case 9:
                module = new DianxinSdk();
                break;
            case 10:
                module = new DuokuSdk();
                break;
            case 11:
                module = new MuzhiwanSdk();
                break;
            case 12:
                module = new TwSdk();
                break;
            case 13:
                module = new UniSdk();
                break;
            case 14:
                module = new DySdk();
                break;
            case 15:
                module = new EpaySdk();
                break;
            case 16:
                module = new KuaiyongSdk();
                break;
            case 17:
                module = new QqSdk();
                break;
            case 18:
                module = new WechatSdk();
                break;
            case 99:
                module = new QrWechatSdk();
                break;
            case 19:
                module = new WmSdk();
                break;
            case 20:
                module = new XiyouSdk();
                break;
            case 21:
                module = new MmSdk();
                break;
            case 22:
                module = new G3gSdk();
                break;
            case 23:
                module = new HuaweiSdk();
                break;
            case 24:
                module = new SuningSdk();
                break;
            case 25:
                module = new LushiSdk();
                break;
            case 26:
                module = new SaobaSdk();
                break;
            case 27:
                module = new VivoSdk();
                break;
            case 28:
                module = new YjorySdk();
                break;
            case 29:
                module = new MeizuSdk();
                break;
            case 30:
                module = new IflytekSdk();
                break;
            case 31:
                module = new XianleSdk();
                break;
            case 32:
                module = new YingyongmiaoSdk();
                break;
            case 33:
                module = new MomoSdk();
                break;
            case 34:
                module = new DonotSdk();
                break;
            case 35:
                // New types go after this case with a code not used above, since Java rejects
                // duplicate case labels.
                module = new InforcarSdk();
                break;
        }
        // Returns null for unmatched codes instead of throwing, so a bad code surfaces only when
        // the caller dereferences the result.
        return module;
    }

}
