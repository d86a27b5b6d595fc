/*
 * Holds the boot key, lock flag and verified-boot state read from the RootOfTrust SEQUENCE that
 * AuthorizationList finds under tag [704].
 */
package com.calderex.phoneposapi.personalisationapi.utils.keyattestation;

/**
 * RootOfTrust of an Android key attestation record:
 * SEQUENCE { verifiedBootKey OCTET STRING, deviceLocked BOOLEAN, verifiedBootState ENUMERATED, ... }.
 */
public class RootOfTrust {

    public enum VerifiedBootState {
        VERIFIED, SELF_SIGNED, UNVERIFIED, FAILED
    }

    public final byte[] verifiedBootKey;
    public final boolean deviceLocked;
    public final VerifiedBootState verifiedBootState;

    RootOfTrust(byte[] verifiedBootKey, boolean deviceLocked, VerifiedBootState verifiedBootState) {
        this.verifiedBootKey = verifiedBootKey;
        this.deviceLocked = deviceLocked;
        this.verifiedBootState = verifiedBootState;
    }

    static RootOfTrust parse(DerReader.Element sequence) {
        java.util.List<DerReader.Element> items = sequence.children();
        VerifiedBootState[] states = VerifiedBootState.values();
        // Item 0 gives the boot key bytes. The BOOLEAN counts as true when its first content byte
        // is non-zero. The ENUMERATED value picks the state by ordinal: 2 gives UNVERIFIED, and
        // any value outside 0..3 becomes FAILED.
        int state = items.get(2).intValue();
        return new RootOfTrust(items.get(0).content,
                items.get(1).content.length > 0 && items.get(1).content[0] != 0,
                state >= 0 && state < states.length ? states[state] : VerifiedBootState.FAILED);
    }
}
