/*
 * Reverses transactions already sent to other hosts, using handlers registered per host id and a
 * flow component factory looked up by factoryName. The caller supplies the ordered list of
 * HostAccessInfo records. doReversal picks a starting point and walks backwards from it, while
 * doGlobalReversal reverses every recorded access in list order.
 */
package com.aldarex.gene.flow.reversal;

import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.service.GENEService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GENEReversalController extends GENEService implements ReversalController {
    /**
     * Maps host id to handler; registering a second handler for the same host replaces the first.
     */
    private Map reversalHandlers;
    private String factoryName;

    public GENEReversalController() {
        super();
        reversalHandlers = new HashMap();
        this.factoryName = null;
    }

    public void addReversalHandler(ReversalHandler handler) {
        reversalHandlers.put(handler.getHostId(), handler);
    }

    public void doReversal(Context context, List accessList) {

        int i = 0;
        GENEFlowComponentFactory factory = (GENEFlowComponentFactory) GENEFlowComponentFactory
                .getComponentFactory(this.factoryName);

        // Scans from the newest access backwards and stops at the first one whose handler asks for
        // global reversal. On break, i is that index plus one, so it is at least 1.
        for (i = accessList.size(); i > 0; i--) {
            HostAccessInfo accessInfo = (HostAccessInfo) accessList.get(i - 1);

            ReversalHandler handler = (ReversalHandler) reversalHandlers
                    .get(accessInfo.getHostId());
            if (handler == null) {
                GENELog.log(GENEConstance.GENE_REVERSAL, GENELog.INFO, 0,
                        "No reversal handler defined for host: " + accessInfo.getHostId());
            } else {

                if (handler.isNeedGlobalReversal(context, accessInfo)) {
                    break;
                }
            }
        }
        // i reaches 0 only when no entry triggered, and then nothing is reversed.
        if (i == 0)

            return;

        GENELog.log(GENEConstance.GENE_REVERSAL, GENELog.INFO, 0, "Begin to do reversal...");
        // Example: accesses A, B, C with B triggering give i = 2. k runs 1 then 0, so B is
        // reversed only if its isNeedReversal says so, A is reversed without checks when it has a
        // handler, and C is left alone.
        for (int k = i - 1; k >= 0; k--) {
            HostAccessInfo accessInfo = (HostAccessInfo) accessList.get(k);
            GENELog.log(GENEConstance.GENE_REVERSAL, GENELog.INFO, 0,
                    "Reversal the trx of: " + accessInfo);

            ReversalHandler handler = (ReversalHandler) reversalHandlers
                    .get(accessInfo.getHostId());

            // handler is non-null here, because the scan only stops at an entry with a handler. Only
            // this entry is checked with isNeedReversal.
            if (k == i - 1) {

                if (handler.isNeedReversal(context, accessInfo)) {
                    handler.doReversal(context, factory);
                }
            } else if (handler != null)
                handler.doReversal(context, factory);
        }

    }

    public void doGlobalReversal(Context context, List accessList) {
        GENEFlowComponentFactory factory = (GENEFlowComponentFactory) GENEFlowComponentFactory
                .getComponentFactory(this.factoryName);

        GENELog.log(GENEConstance.GENE_REVERSAL, GENELog.INFO, 0, "Begin to do global reversal...");
        // There is no trigger search or isNeedReversal check here; entries without a handler are
        // skipped silently.
        for (int k = 0; k < accessList.size(); k++) {
            HostAccessInfo accessInfo = (HostAccessInfo) accessList.get(k);
            GENELog.log(GENEConstance.GENE_REVERSAL, GENELog.INFO, 0,
                    "Reversal the trx of: " + accessInfo);

            ReversalHandler handler = (ReversalHandler) reversalHandlers
                    .get(accessInfo.getHostId());

            if (handler != null)
                handler.doReversal(context, factory);

        }
    }

    public String getFactoryName() {
        return factoryName;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }
}
