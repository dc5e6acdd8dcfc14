package com.aldarex.gene.web.servlet.mvc;

import com.aldarex.gene.processor.GENEBusinessLogicCaller;

/**
 * The refFlow of an action: the business logic and operation to run, and the transitions from
 * its result or exception to the output view.
 */
public class GENEFlowInvoker extends GENEBusinessLogicCaller {
}
