/*
 * Abstract base that serves two roles, depending on the constructor used. The factory constructor
 * stores the given class in context and builds an unmodifiable map from primitive class to
 * factory, rejecting duplicates. The first factory's class becomes the default primitive class.
 * getPrimitive looks up the factory for a requested class and uses the factory's index to build
 * the matching cipher, MAC or KMS-backed AEAD from the key proto. The Context constructor instead
 * leaves primitiveFactories null. wrapMenuItem then fills that field lazily as a SimpleMap cache
 * of MenuItemWrapper objects, so the two roles use the same field with different contents.
 */
package app.popup;

import android.content.Context;
import android.view.MenuItem;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import aead.AesCtrKeyManager;
import aead.EnvelopeAead;
import aead.IndexedPrimitiveFactory;
import aead.KeyProtoFactory;
import collection.SimpleMap;
import core.KmsClients;
import core.MacPrimitive;
import daead.AesSivCipher;
import fips.FipsStatus;
import keymanager.PrimitiveFactory;
import keyproto.AesCmacKey;
import keyproto.AesCtrHmacAeadKey;
import keyproto.AesCtrKey;
import keyproto.AesEaxKey;
import keyproto.AesGcmKey;
import keyproto.AesGcmSivKey;
import keyproto.AesSivKey;
import keyproto.ChaCha20Poly1305Key;
import keyproto.HashType;
import keyproto.HmacKey;
import keyproto.KeyTemplate;
import keyproto.KmsAeadKey;
import keyproto.KmsEnvelopeAeadKey;
import keyproto.XChaCha20Poly1305Key;
import kms.AeadPrimitive;
import kms.KmsClient;
import mac.HmacKeyManager;
import menu.SupportMenuItem;
import primitive.AesCtrCipher;
import primitive.AesEaxCipher;
import primitive.AesGcmCipher;
import primitive.AesGcmSivCipher;
import primitive.ChaChaPolyCipher;
import primitive.CmacPrf;
import primitive.EncryptThenAuthenticate;
import primitive.HmacPrf;
import primitive.IndCpaCipher;
import primitive.PrfMac;

public abstract class PrimitiveKeyManager {
    /**
     * Holds a Context, a class or a c0_2 object, depending on the constructor; wrapMenuItem casts
     * it to Context.
     */
    public final Object context;
    /**
     * Either an unmodifiable Map from primitive class to factory, or a lazily created SimpleMap of
     * wrapped menu items; each method casts it to the type it expects.
     */
    public Object primitiveFactories;
    public Class primitiveClass;

    public PrimitiveKeyManager() {
        context = new com.google.common.collect.c0_2();
    }

    public PrimitiveKeyManager(Context context) {
        this.context = context;
    }

    public PrimitiveKeyManager(Class clazz, PrimitiveFactory... primitiveFactories) {
        this.context = clazz;

        HashMap<Class, PrimitiveFactory> factories = new HashMap<>();
        // A repeated primitive class throws IllegalArgumentException; for example, two factories
        // for the same class fail on the second one.
        for (PrimitiveFactory factory : primitiveFactories) {

            if (factories.containsKey(factory.primitiveClass)) {
                throw new IllegalArgumentException(
                        "KeyTypeManager constructed with duplicate factories for primitive "
                                + factory.primitiveClass.getCanonicalName());
            }
            factories.put(factory.primitiveClass, factory);
        }
        // The first factory listed becomes the default primitive class; with no factories,
        // Void.class marks that there is none.
        if (primitiveFactories.length > 0) {
            this.primitiveClass = primitiveFactories[0].primitiveClass;
        } else {
            this.primitiveClass = Void.class;
        }
        // Wrapped read-only so the set of supported primitives cannot change after construction.
        this.primitiveFactories = Collections.unmodifiableMap(factories);
    }

    public abstract String getTypeUrl();

    public abstract KeyProtoFactory getKeyFactory();

    public FipsStatus getFipsStatus() {
        return FipsStatus.ALGORITHM_NOT_FIPS;
    }

    public abstract com.google.crypto.tink.shaded.protobuf.b_2 parseKey(ByteString byteString) throws InvalidProtocolBufferException;

    public abstract void validateKey(com.google.crypto.tink.shaded.protobuf.b_2 key) throws GeneralSecurityException;

    public abstract KeyTemplate getKeyTemplate();

    // Wrappers are created once per item and cached.
    public final MenuItem wrapMenuItem(MenuItem item) {
        // Only SupportMenuItem instances are wrapped; any other item is returned as given.
        if (item instanceof SupportMenuItem) {
            SupportMenuItem supportMenuItem = (SupportMenuItem) item;
            // The cache is created on first use, since the Context constructor leaves this field
            // null.
            if (primitiveFactories == null) {
                primitiveFactories = new SimpleMap();
            }
            MenuItem menuItem = (MenuItem) ((SimpleMap) primitiveFactories).getOrDefault(supportMenuItem, null);
            if (menuItem == null) {
                // Casting context to Context relies on this manager having been built with the
                // Context constructor.
                menuItem = new MenuItemWrapper((Context) context, supportMenuItem);
                ((SimpleMap) primitiveFactories).put(supportMenuItem, menuItem);
            }
            item = menuItem;
        }
        return item;
    }

    public final Object getPrimitive(com.google.crypto.tink.shaded.protobuf.b_2 coerceToNonNull, Class clazz)
            throws GeneralSecurityException {

        PrimitiveFactory primitiveFactory =
                (PrimitiveFactory) ((Map) primitiveFactories).get(clazz);
        // An unregistered primitive class raises IllegalArgumentException rather than
        // GeneralSecurityException.
        if (primitiveFactory == null) {
            throw new IllegalArgumentException(
                    "Requested primitive class " + clazz.getCanonicalName() + " not supported.");
        }

        Object api;
        // The factory's index selects which primitive is built from the key.
        switch (((IndexedPrimitiveFactory) primitiveFactory).index) {
            case 0:
                // Index 0 composes two primitives: an IndCpaCipher from the nested CTR key and a
                // MAC from the nested HMAC key. EncryptThenAuthenticate combines them with the tag
                // size from the HMAC params.
                AesCtrHmacAeadKey aeadKey = (AesCtrHmacAeadKey) coerceToNonNull;
                AesCtrKeyManager cipherManager = new AesCtrKeyManager(1);

                IndCpaCipher cipher = (IndCpaCipher) cipherManager.getPrimitive(
                        aeadKey.getAesCtrKey(), IndCpaCipher.class
                );
                MacPrimitive mac = (MacPrimitive) new HmacKeyManager().getPrimitive(
                        aeadKey.getHmacKey(), MacPrimitive.class
                );
                api = new EncryptThenAuthenticate(cipher, mac, aeadKey.getHmacKey().getParams().getTagSize());
                break;
            case 1:
                AesEaxKey eaxKey = (AesEaxKey) coerceToNonNull;
                // EAX and CTR also take an IV size from their params; GCM, SIV and GCM-SIV are
                // built from the key bytes alone.
                api = new AesEaxCipher(eaxKey.getKeyValue().k(), eaxKey.getParams().getIvSize());
                break;
            case 2:
                AesCtrKey ctrKey = (AesCtrKey) coerceToNonNull;
                api = new AesCtrCipher(ctrKey.getKeyValue().k(), ctrKey.getParams().getIvSize());
                break;
            case 3:
                AesGcmKey gcmKey = (AesGcmKey) coerceToNonNull;
                api = new AesGcmCipher(gcmKey.getKeyValue().k());
                break;
            case 4:
                AesSivKey sivKey = (AesSivKey) coerceToNonNull;
                api = new AesSivCipher(sivKey.getKeyValue().k());
                break;
            case 5:
                ChaCha20Poly1305Key chaChaKey = (ChaCha20Poly1305Key) coerceToNonNull;
                // The same ChaChaPolyCipher class is built here with 0, and with 1 for
                // XChaCha20Poly1305Key at index 8.
                api = new ChaChaPolyCipher(chaChaKey.getKeyValue().k(), 0);
                break;
            case 6:
                KmsAeadKey kmsKey = (KmsAeadKey) coerceToNonNull;
                // The key URI is used twice: to pick the registered KMS client and to ask that
                // client for the AEAD.
                final String keyUri = kmsKey.getParams().getKeyUri();
                api = ((KmsClient) KmsClients.get(keyUri)).getAead(keyUri);
                break;
            case 7:
                KmsEnvelopeAeadKey envelopeKey = (KmsEnvelopeAeadKey) coerceToNonNull;
                String kekUri = envelopeKey.getParams().getKekUri();
                AeadPrimitive remoteAead = ((KmsClient) KmsClients.get(kekUri)).getAead(kekUri);
                // Pairs the remote AEAD for the KEK URI with the DEK template from the same
                // params.
                EnvelopeAead envelopeAead = new EnvelopeAead(envelopeKey.getParams().getDekTemplate(), remoteAead);
                api = envelopeAead;
                break;
            case 8:
                XChaCha20Poly1305Key xChaChaKey = (XChaCha20Poly1305Key) coerceToNonNull;
                api = new ChaChaPolyCipher(xChaChaKey.getKeyValue().k(), 1);
                break;
            case 9:
                AesGcmSivKey gcmSivKey = (AesGcmSivKey) coerceToNonNull;
                api = new AesGcmSivCipher(gcmSivKey.getKeyValue().k());
                break;
            case 10:
                AesCmacKey cmacKey = (AesCmacKey) coerceToNonNull;
                // The CMAC PRF is turned into a MAC producing the tag size given in the key
                // params.
                PrfMac cmacMac = new PrfMac(new CmacPrf(
                        cmacKey.getKeyValue().k()
                ), cmacKey.getParams().getTagSize());
                api = cmacMac;
                break;
            default:
                // Index 11 and every higher index land here and treat the key as an HmacKey.
                HmacKey hmacKey = (HmacKey) coerceToNonNull;
                HashType hash = hmacKey.getParams().getHash();
                byte[] keyBytes = hmacKey.getKeyValue().k();
                // One SecretKeySpec is shared with whichever HmacPrf is chosen below.
                SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "HMAC");
                int tagSize = hmacKey.getParams().getTagSize();
                // The algorithm is chosen by the hash enum's ordinal. For example, ordinal 3 gives
                // HMACSHA256, while ordinal 0 or anything above 5 throws "unknown hash".
                switch (hash.ordinal()) {
                    case 1:
                        api = new PrfMac(new HmacPrf("HMACSHA1", keySpec), tagSize);
                        break;
                    case 2:
                        api = new PrfMac(new HmacPrf("HMACSHA384", keySpec), tagSize);
                        break;
                    case 3:
                        api = new PrfMac(new HmacPrf("HMACSHA256", keySpec), tagSize);
                        break;
                    case 4:
                        api = new PrfMac(new HmacPrf("HMACSHA512", keySpec), tagSize);
                        break;
                    case 5:
                        api = new PrfMac(new HmacPrf("HMACSHA224", keySpec), tagSize);
                        break;
                    default:
                        throw new GeneralSecurityException("unknown hash");
                }
                break;
        }
        return api;
    }
}
