/*
 * Implements many unrelated callback interfaces in one class, with the int given to the
 * constructor choosing what each method does. The mode decides which DRM key notification or
 * decoder release happens, how codec names are ranked, and which extractor constructor is loaded
 * by reflection. It also decides which Tink key type is parsed from serialized proto data, and
 * which storage location is measured or which cache files are deleted. The mode is final, so each
 * instance keeps one behaviour for its lifetime. Decoder lookup is the one place with shared
 * state: a class-wide cache in CodecRegistry guarded by its class lock.
 */
package app.internal;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class ModeDispatcher implements playback.StateAction, player.ErrorCallback, common.ListenerEvent,
        common.IterationFinishedEvent, common.Callback, drm.SessionCallback, codec.CodecScore, codec.CodecSelector,
        extractor.ExtractorSupplier, extractor.ConfigurableFactory, source.ConstructorLoader,
        serialization.KeyParserFunction, serialization.ParserFunction, app.main.ExpiryProvider {
    // Selects which behaviour each callback of this shared implementation performs.
    public final int mode;

    /**
     * Mode values tested below are 6, 7 and 8 (release), 11 (rank), 14 (extractor loading), 1, 5,
     * 9, 13 and 18 (key parsing), and 24 to 27 (storage). Any other value reaches each method's
     * fallback branch.
     */
    public ModeDispatcher(int mode) {
        this.mode = mode;
    }

    @Override
    public extractor.ConfigurableFactory withSource(upstream.SourceInfo sessionInfo) {
        // Returns this same instance, so chained factory calls ignore the session info and keep
        // the current mode.
        return this;
    }

    @Override
    public void release(Object obj) {
        // Modes 6, 7 and 8 treat obj as a DRM session listener and send the loaded, removed or
        // restored key notification respectively. Every other mode casts obj to DecoderHolder and
        // releases its output, so passing the wrong object type throws ClassCastException.
        int currentMode = this.mode;
        if (currentMode != 6) {
            if (currentMode != 7) {
                if (currentMode != 8) {
                    ((decoder.DecoderHolder) obj).output.release();
                } else {
                    ((drm.SessionListener) obj).onKeysRestored();
                }
            } else {
                ((drm.SessionListener) obj).onKeysRemoved();
            }
        } else {
            ((drm.SessionListener) obj).onKeysLoaded();
        }
    }

    @Override
    public extractor.ConfigurableFactory withFlag(boolean flag) {
        // Ignores the flag and returns the same instance, as withSource does.
        return this;
    }

    /**
     * Failures are ignored in every mode.
     */
    @Override
    public void onFailure(playback.PlaybackError error) {
    }

    @Override
    public int rank(Object obj) {
        // Mode 11 ranks a codec 1 when its name starts with OMX.google or c2.android, and -1 for
        // the raw MTK audio decoder on API levels before 26; everything else gets 0. Every other
        // mode ranks only OMX.google names as 1. For example, c2.android.aac.decoder scores 1 in
        // mode 11 but 0 in mode 0.
        int currentMode = this.mode;
        boolean isGoogle = false;
        if (currentMode != 11) {
            codec.CodecInfo info = (codec.CodecInfo) obj;
            Pattern pattern = codec.CodecRegistry.pattern;
            if (info.name.startsWith("OMX.google")) {
                return 1;
            }
            return 0;
        }
        codec.CodecInfo codecInfo = (codec.CodecInfo) obj;
        Pattern codecPattern = codec.CodecRegistry.pattern;
        String name = codecInfo.name;
        if (name.startsWith("OMX.google")) {
            isGoogle = true;
        }
        if (isGoogle || name.startsWith("c2.android")) {
            return 1;
        }
        // Negated check: only that exact decoder name on an SDK below 26 falls through to -1. The
        // same name on API 26 or later scores 0.
        if (!(common.Platform.sdkInt < 26 && name.equals("OMX.MTK.AUDIO.DECODER.RAW"))) {
            return 0;
        }
        return -1;
    }

    @Override
    public void reset() {
    }

    @Override
    public void bindTo(Object obj, playback.EventFlags flags) {
        analytics.EventSink sink = (analytics.EventSink) obj;
    }

    /**
     * Returns the decoder list for a MIME type, querying CodecRegistry only when no cached list
     * exists for the key. The lookup, query and insert all run under the CodecRegistry class lock,
     * so no two lookups through this method run at the same time.
     */
    public List lookupDecoders(String mimeType) throws codec.CodecQueryException {
        List list;
        Pattern pattern = codec.CodecRegistry.pattern;
        synchronized (codec.CodecRegistry.class) {
            codec.CodecKey key = new codec.CodecKey(mimeType);
            HashMap cache = codec.CodecRegistry.cache;
            list = (List) cache.get(key);
            // Results are queried once per key and cached as an immutable list.
            if (list == null) {
                // API 21 and later query through a CodecListQuery built with (0, false, false);
                // older levels pass a ContainerSpec built with null.
                ArrayList found = codec.CodecRegistry.query(key,
                        common.Platform.sdkInt >= 21 ? new codec.CodecListQuery(0, false, false) : new access.ContainerSpec(null));
                // Workarounds change the mutable result before it is copied into the immutable
                // list, so the cached list already includes them.
                codec.CodecRegistry.applyWorkarounds(mimeType, found);
                list = com.google.common.collect.ImmutableList.copyOf(found);
                cache.put(key, list);
            }
        }
        return list;
    }

    @Override
    public extractor.StreamReader[] createExtractors(Uri uri, Map map) {
        // The URI and response map are ignored; every call returns a new one-element array holding
        // a fresh ContainerReader.
        return createDefaultExtractors();
    }

    public extractor.StreamReader[] createDefaultExtractors() {
        return new extractor.StreamReader[]{new container.ContainerReader()};
    }

    /**
     * Loads an extractor class by name through reflection. Mode 14 first calls the static
     * FlacLibrary.isAvailable method and returns null unless it yields Boolean.TRUE; otherwise it
     * returns the FlacExtractor constructor that takes one int. Every other mode returns the
     * no-argument MidiExtractor constructor. A class absent from the classpath surfaces as
     * ClassNotFoundException, so callers must handle both that exception and a null result.
     */
    public Constructor loadExtractorConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class asSubclass;
        if (this.mode != 14) {
            int[] defaultOrder = extractor.ExtractorDefaults.order;
            asSubclass = Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(extractor.StreamReader.class);
            return asSubclass.getConstructor();
        }
        int[] defaultOrder = extractor.ExtractorDefaults.order;
        // Boolean.TRUE.equals also treats a null return from isAvailable as unavailable.
        if (!Boolean.TRUE.equals(Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable").invoke((Object) null))) {
            return null;
        }
        asSubclass = Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(extractor.StreamReader.class);
        return asSubclass.getConstructor(new Class[]{Integer.TYPE});
    }

    @Override
    public void configure(Object obj) {
        // Every mode sets the same fixed AudioOption on the target, built from 2, a ChannelPair of
        // (1, 0) and 1003. obj must be a ParametersHolder.
        playback.ParametersHolder target = (playback.ParametersHolder) obj;
        int defaultValue = audio.AudioConfig.defaultValue;
        audio.ChannelPair pair = new audio.ChannelPair(1, 0);
        target.setOption(new audio.AudioOption(2, pair, 1003));
    }

    @Override
    public storage.StoredKey parseParameters(serialization.Serialized serialized) throws GeneralSecurityException {
        access.ContainerSpec secretAccess = access.ContainerSpec.INSTANCE;
        switch (this.mode) {
            case 1: {
                serialization.ProtoKeyData keyData = (serialization.ProtoKeyData) serialized;
                if (!keyData.typeUrl.equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesGcmParameters.parseParameters");
                }
                try {
                    proto.AesGcmKeyProto keyProto = proto.AesGcmKeyProto.parseFrom(keyData.value,
                            com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                    // This GeneralSecurityException is thrown inside the try but is not caught by
                    // it, because the handler converts only proto parse errors.
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    state.DownloadDialogState paramsBuilder = new state.DownloadDialogState((Object) null);
                    int size = keyProto.getKeyValue().size();
                    // AES-GCM accepts 16, 24 or 32-byte keys; a 20-byte key fails with "Invalid
                    // key size 20; ...". InvalidAlgorithmParameterException is a
                    // GeneralSecurityException subtype, so it propagates unchanged.
                    if (size != 16 && size != 24 && size != 32) {
                        throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", new Object[]{Integer.valueOf(size)}));
                    }
                    paramsBuilder.keySize = size;
                    // Besides the key size, this builder always receives 12 and 16 as its two
                    // other options.
                    paramsBuilder.sizeOption = 12;
                    paramsBuilder.extraOption = 16;
                    proto.PrefixType prefixType = keyData.prefixType;
                    int ordinal = prefixType.ordinal();
                    // Prefix type ordinals map 1 to TINK, 2 and 4 to CRUNCHY, and 3 to NO_PREFIX.
                    // Ordinal 0 or any value above 4 leaves null, which is rejected below using
                    // the enum's number. The SIV and both ChaCha branches repeat this same
                    // mapping.
                    aead.AesGcmVariant variant = ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? ordinal != 4 ? null : aead.AesGcmVariant.CRUNCHY : aead.AesGcmVariant.NO_PREFIX : aead.AesGcmVariant.CRUNCHY : aead.AesGcmVariant.TINK;
                    if (variant == null) {
                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                    }
                    paramsBuilder.variant = variant;
                    aead.AesGcmSettings settings = paramsBuilder.buildAesGcm();
                    app.player.EmptyStateHelper keyBuilder = new app.player.EmptyStateHelper((Object) null);
                    keyBuilder.parameters = settings;
                    keyBuilder.keyBytes = app.ui.PlayerHolder.copyOf(keyProto.getKeyValue().toByteArray(), secretAccess);
                    keyBuilder.extra = keyData.idRequirement;
                    return keyBuilder.buildAesGcm();
                } catch (com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException e) {
                    // Malformed proto bytes become a GeneralSecurityException whose message names
                    // the key type.
                    throw new GeneralSecurityException("Parsing AesGcmKey failed");
                }
            }
            case 5: {
                serialization.ProtoKeyData keyData = (serialization.ProtoKeyData) serialized;
                serialization.Serializer serializer = aead.GcmSivFormats.serializer;
                if (!keyData.typeUrl.equals("type.googleapis.com/google.crypto.tink.AesGcmSivKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesGcmSivParameters.parseParameters");
                }
                try {
                    proto.AesGcmSivKeyProto keyProto = proto.AesGcmSivKeyProto.parseFrom(keyData.value,
                            com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    params.ParamsBuilder paramsBuilder = new params.ParamsBuilder(27);
                    int size = keyProto.getKeyValue().size();
                    // AES-GCM-SIV allows only 16 or 32-byte keys; unlike the AES-GCM branch, 24
                    // bytes is rejected.
                    if (size != 16 && size != 32) {
                        throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte and 32-byte AES keys are supported", new Object[]{Integer.valueOf(size)}));
                    }
                    paramsBuilder.keySize = size;
                    proto.PrefixType prefixType = keyData.prefixType;
                    int ordinal = prefixType.ordinal();
                    aead.AesGcmSivVariant variant = ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? ordinal != 4 ? null : aead.AesGcmSivVariant.CRUNCHY : aead.AesGcmSivVariant.NO_PREFIX : aead.AesGcmSivVariant.CRUNCHY : aead.AesGcmSivVariant.TINK;
                    if (variant == null) {
                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                    }
                    paramsBuilder.variant = variant;
                    aead.AesGcmSivSettings settings = paramsBuilder.build();
                    app.player.EmptyStateHelper keyBuilder = new app.player.EmptyStateHelper((ui.ToastHelper) null);
                    keyBuilder.parameters = settings;
                    keyBuilder.keyBytes = app.ui.PlayerHolder.copyOf(keyProto.getKeyValue().toByteArray(), secretAccess);
                    keyBuilder.extra = keyData.idRequirement;
                    return keyBuilder.buildAesGcmSiv();
                } catch (com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException e) {
                    throw new GeneralSecurityException("Parsing AesGcmSivKey failed");
                }
            }
            case 9: {
                serialization.ProtoKeyData keyData = (serialization.ProtoKeyData) serialized;
                serialization.Serializer serializer = aead.ChaChaFormats.serializer;
                if (!keyData.typeUrl.equals("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key")) {
                    throw new IllegalArgumentException("Wrong type URL in call to ChaCha20Poly1305Parameters.parseParameters");
                }
                try {
                    proto.ChaChaKeyProto keyProto = proto.ChaChaKeyProto.parseFrom(keyData.value,
                            com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    proto.PrefixType prefixType = keyData.prefixType;
                    int ordinal = prefixType.ordinal();
                    aead.ChaChaVariant variant = ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? ordinal != 4 ? null : aead.ChaChaVariant.CRUNCHY : aead.ChaChaVariant.NO_PREFIX : aead.ChaChaVariant.CRUNCHY : aead.ChaChaVariant.TINK;
                    if (variant == null) {
                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                    }
                    // This branch does no key size check; the raw key bytes go straight to
                    // ChaChaKey.create together with the variant and ID requirement.
                    return aead.ChaChaKey.create(variant, app.ui.PlayerHolder.copyOf(keyProto.getKeyValue().toByteArray(), secretAccess), keyData.idRequirement);
                } catch (com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException e) {
                    throw new GeneralSecurityException("Parsing ChaCha20Poly1305Key failed");
                }
            }
            case 13: {
                serialization.ProtoKeyData keyData = (serialization.ProtoKeyData) serialized;
                serialization.Serializer serializer = aead.XChaChaFormats.serializer;
                if (!keyData.typeUrl.equals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key")) {
                    throw new IllegalArgumentException("Wrong type URL in call to XChaCha20Poly1305Parameters.parseParameters");
                }
                try {
                    proto.XChaChaKeyProto keyProto = proto.XChaChaKeyProto.parseFrom(keyData.value,
                            com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    proto.PrefixType prefixType = keyData.prefixType;
                    int ordinal = prefixType.ordinal();
                    aead.XChaChaVariant variant = ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? ordinal != 4 ? null : aead.XChaChaVariant.CRUNCHY : aead.XChaChaVariant.NO_PREFIX : aead.XChaChaVariant.CRUNCHY : aead.XChaChaVariant.TINK;
                    if (variant == null) {
                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefixType.getNumber());
                    }
                    // Same shape as the ChaCha20-Poly1305 branch; only the proto, type URL and key
                    // classes differ.
                    return aead.XChaChaKey.create(variant, app.ui.PlayerHolder.copyOf(keyProto.getKeyValue().toByteArray(), secretAccess), keyData.idRequirement);
                } catch (com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException e) {
                    throw new GeneralSecurityException("Parsing XChaCha20Poly1305Key failed");
                }
            }
            case 18: {
                serialization.ProtoKeyData keyData = (serialization.ProtoKeyData) serialized;
                serialization.Serializer serializer = mac.CmacFormats.serializer;
                if (!keyData.typeUrl.equals("type.googleapis.com/google.crypto.tink.AesCmacKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesCmacParameters.parseParameters");
                }
                try {
                    proto.AesCmacKeyProto keyProto = proto.AesCmacKeyProto.parseFrom(keyData.value,
                            com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    // CMAC parameters come from the key length, the proto's tag size, and a
                    // variant that CmacFormats.toVariant maps from the prefix type, rather than
                    // the inline ordinal mapping used above.
                    app.player.EmptyStateHelper paramsHelper = new app.player.EmptyStateHelper((helpers.CmacTag) null);
                    paramsHelper.setKeySize(keyProto.getKeyValue().size());
                    paramsHelper.setTagSize(keyProto.getParams().getTagSize());
                    paramsHelper.extra = mac.CmacFormats.toVariant(keyData.prefixType);
                    mac.CmacSettings settings = paramsHelper.buildCmacParameters();
                    app.player.EmptyStateHelper keyBuilder = new app.player.EmptyStateHelper((helpers.KeyTag) null);
                    keyBuilder.parameters = settings;
                    keyBuilder.keyBytes = app.ui.PlayerHolder.copyOf(keyProto.getKeyValue().toByteArray(), secretAccess);
                    keyBuilder.extra = keyData.idRequirement;
                    return keyBuilder.buildAesCmac();
                } catch (com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException | IllegalArgumentException e) {
                    // Any IllegalArgumentException raised while building the parameters or key
                    // also ends up here with this message. The type URL check sits before the try,
                    // so it still throws IllegalArgumentException directly.
                    throw new GeneralSecurityException("Parsing AesCmacKey failed");
                }
            }
            // Every mode not listed above, including 0, parses an HMAC key.
            default: {
                serialization.ProtoKeyData keyData = (serialization.ProtoKeyData) serialized;
                serialization.Serializer serializer = mac.HmacFormats.serializer;
                if (!keyData.typeUrl.equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to HmacProtoSerialization.parseKey");
                }
                try {
                    proto.HmacKeyProto keyProto = proto.HmacKeyProto.parseFrom(keyData.value,
                            com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite.getEmptyRegistry());
                    if (keyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    state.DownloadDialogState paramsBuilder = new state.DownloadDialogState((paths.PathBuilder) null);
                    // HMAC parameters take the key length, the proto's tag size, a hash type
                    // converted by HmacFormats.toHashType, and a variant from
                    // HmacFormats.toVariant.
                    paramsBuilder.keySize = keyProto.getKeyValue().size();
                    paramsBuilder.sizeOption = keyProto.getParams().getTagSize();
                    paramsBuilder.extraOption = mac.HmacFormats.toHashType(keyProto.getParams().getHash());
                    paramsBuilder.variant = mac.HmacFormats.toVariant(keyData.prefixType);
                    mac.HmacSettings settings = paramsBuilder.buildHmac();
                    app.player.EmptyStateHelper keyBuilder = new app.player.EmptyStateHelper((helpers.HmacTag) null);
                    keyBuilder.parameters = settings;
                    keyBuilder.keyBytes = app.ui.PlayerHolder.copyOf(keyProto.getKeyValue().toByteArray(), secretAccess);
                    keyBuilder.extra = keyData.idRequirement;
                    return keyBuilder.buildHmac();
                } catch (com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException | IllegalArgumentException e) {
                    // As in the CMAC branch, an IllegalArgumentException from building the
                    // parameters or key is reported with this message.
                    throw new GeneralSecurityException("Parsing HmacKey failed");
                }
            }
        }
    }

    @Override
    public long getExpiryMillis(Activity activity) {
        // Modes 24, 25 and 26 return what views.ViewUtils.sizeOf reports for fixed-name folders
        // under the public Music directory, the public DCIM directory, and the app's own external
        // files directory. Mode 27 returns the same measure for the cache directory, and any other
        // mode deletes matching cache files.
        int currentMode = this.mode;
        if (currentMode == 24) {
            return views.ViewUtils.sizeOf(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "MifiStatut_Audio"));
        }
        if (currentMode == 25) {
            return views.ViewUtils.sizeOf(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MifiStatut_Export"));
        }
        if (currentMode == 26) {
            // getExternalFilesDir(null) is the app-specific external directory, not a shared
            // public one.
            return views.ViewUtils.sizeOf(new File(activity.getExternalFilesDir((String) null), "MifiStatut_Favoris"));
        }
        if (currentMode != 27) {
            // Deletes the matching cache files and returns the number of bytes freed.
            long freed = 0;
            // Only files accepted by MediaFileFilter(6) are listed. listFiles returns null when
            // the directory cannot be read, which leaves the result at 0.
            File[] files = activity.getCacheDir().listFiles(new app.media.MediaFileFilter(6));
            if (files != null) {
                for (File file : files) {
                    // The length must be read before delete, since File.length reports 0 once the
                    // file no longer exists.
                    freed += file.length();
                    file.delete();
                }
            }
            return freed;
        }
        return views.ViewUtils.sizeOf(activity.getCacheDir());
    }
}
