/*
 * Value holder for a shared storage configuration: eleven final fields are set once in the
 * constructor, compared field by field in equals and listed in toString. The three list fields are
 * taken as ConfigList but stored and compared as plain List, and the constructor keeps the
 * references it is given.
 */
package unnamed;

import java.util.List;
import java.util.Objects;

public final class SharedStorageInfo {
    public final boolean shouldUseSharedStorage;
    public final List enabledBackings;
    public final StorageSecret secret;
    public final String dirPath;
    public final String gmsCoreDirPath;
    public final List includeStaticConfigPackages;
    public final List excludeStaticConfigPackages;
    public final boolean hasStorageInfoFromGms;
    public final boolean allowEmptySnapshotToken;
    public final boolean enableCommitV2Api;
    public final ClientFlags clientFlags;

    /**
     * The three list arguments must not be null, because equals calls their own equals directly
     * and a null list would throw NullPointerException there.
     */
    public SharedStorageInfo(
            boolean shouldUseSharedStorage,
            ConfigList enabledBackings,
            StorageSecret secret,
            String dirPath,
            String gmsCoreDirPath,
            ConfigList includeStaticConfigPackages,
            ConfigList excludeStaticConfigPackages,
            boolean hasStorageInfoFromGms,
            boolean allowEmptySnapshotToken,
            boolean enableCommitV2Api,
            ClientFlags clientFlags) {
        this.shouldUseSharedStorage = shouldUseSharedStorage;
        this.enabledBackings = enabledBackings;
        this.secret = secret;
        this.dirPath = dirPath;
        this.gmsCoreDirPath = gmsCoreDirPath;
        this.includeStaticConfigPackages = includeStaticConfigPackages;
        this.excludeStaticConfigPackages = excludeStaticConfigPackages;
        this.hasStorageInfoFromGms = hasStorageInfoFromGms;
        this.allowEmptySnapshotToken = allowEmptySnapshotToken;
        this.enableCommitV2Api = enableCommitV2Api;
        this.clientFlags = clientFlags;
    }

    @Override
    public final boolean equals(Object o) {
        // An identical reference skips all the field comparisons.
        if (this == o) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(o instanceof SharedStorageInfo)) {
            return false;
        }
        SharedStorageInfo other = (SharedStorageInfo) o;
        // The flags are compared with ==, the lists with their own equals, and secret, the paths
        // and clientFlags through Equality.areEqual.
        return shouldUseSharedStorage == other.shouldUseSharedStorage
                && enabledBackings.equals(other.enabledBackings)
                && Equality.areEqual(secret, other.secret)
                && Equality.areEqual(dirPath, other.dirPath)
                && Equality.areEqual(gmsCoreDirPath, other.gmsCoreDirPath)
                && includeStaticConfigPackages.equals(other.includeStaticConfigPackages)
                && excludeStaticConfigPackages.equals(other.excludeStaticConfigPackages)
                && hasStorageInfoFromGms == other.hasStorageInfoFromGms
                && allowEmptySnapshotToken == other.allowEmptySnapshotToken
                && enableCommitV2Api == other.enableCommitV2Api
                && Equality.areEqual(clientFlags, other.clientFlags);
    }

    /**
     * Every hashed field is also compared in equals, so equal objects hash alike; two instances
     * that differ only in clientFlags share a hash.
     */
    @Override
    public final int hashCode() {
        // clientFlags is not part of the hash
        return Objects.hash(shouldUseSharedStorage, enabledBackings, secret, dirPath, gmsCoreDirPath,
                includeStaticConfigPackages, excludeStaticConfigPackages, hasStorageInfoFromGms,
                allowEmptySnapshotToken, enableCommitV2Api);
    }

    /**
     * Prints every field, including secret and clientFlags, in declaration order, in the form
     * SharedStorageInfo(shouldUseSharedStorage=true, enabledBackings=..., ...).
     */
    @Override
    public final String toString() {
        return "SharedStorageInfo(shouldUseSharedStorage=" + shouldUseSharedStorage
                + ", enabledBackings=" + enabledBackings
                + ", secret=" + secret
                + ", dirPath=" + dirPath
                + ", gmsCoreDirPath=" + gmsCoreDirPath
                + ", includeStaticConfigPackages=" + includeStaticConfigPackages
                + ", excludeStaticConfigPackages=" + excludeStaticConfigPackages
                + ", hasStorageInfoFromGms=" + hasStorageInfoFromGms
                + ", allowEmptySnapshotToken=" + allowEmptySnapshotToken
                + ", enableCommitV2Api=" + enableCommitV2Api
                + ", clientFlags=" + clientFlags
                + ')';
    }
}
