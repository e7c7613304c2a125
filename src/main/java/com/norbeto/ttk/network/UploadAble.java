/*
 * appendData adds this bill's record at the end of the given builder.
 */
package com.norbeto.ttk.network;

import com.norbeto.ttk.model.TTKException;

/**
 * A bill that writes itself as one fixed-width upload record (see UploadRequest).
 */
public interface UploadAble {
    void appendData(StringBuilder sb) throws TTKException;
}
