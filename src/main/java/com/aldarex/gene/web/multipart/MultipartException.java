package com.aldarex.gene.web.multipart;

import com.aldarex.gene.core.GENEException;

/**
 * Base class for multipart exceptions.
 * 
 *
 */
public class MultipartException extends GENEException
{

}
