package unnamed;

import android.nfc.INfcTag;
import android.nfc.NfcAdapter;
import android.nfc.tech.TagTechnology;
import android.os.RemoteException;

/**
 * Sets how long the NFC controller waits on a tag before it gives up: the timeouts of NFC-A and
 * ISO-DEP tags (the technologies of the NDEF tags on the boxes), through the adapter's tag
 * service. A phone without NFC, or a platform that refuses, keeps its defaults.
 */
public final class NfcConfigurator {

    private NfcConfigurator() {
    }

    public static void configure(NfcAdapter adapter, int nfcATimeoutMs, int isoDepTimeoutMs) {
        if (adapter == null) {
            return;
        }
        try {
            INfcTag tagService = adapter.getTagService();
            if (tagService != null) {
                tagService.setTimeout(TagTechnology.NFC_A, nfcATimeoutMs);
                tagService.setTimeout(TagTechnology.ISO_DEP, isoDepTimeoutMs);
            }
        } catch (RemoteException | RuntimeException e) {
            e.printStackTrace();
        }
    }
}
