package unnamed;

/**
 * Never instantiated, being abstract. Every field is static and assigned once, in the initializer
 * below.
 */
public abstract class AesCtrHmacAeadKeyManager {

    public static final u73 a;
    public static final z53 b;
    public static final hn2 c;
    public static final oj2 d;
    public static final int e;

    static {
        a = new u73(dn2.class, jf2.class, new ng2(27));
        // Reading the static field makes sure v93 is initialized before use.
        int fieldValue = v93.zza;
        rd2.h(v93.class);
        b = new z53(3, jf2.class, "type.googleapis.com/google.crypto.tink.AesCtrHmacAeadKey");
        c = new hn2();
        d = new oj2(7);
        e = 2;
    }
}
