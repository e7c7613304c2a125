package com.norbeto.ttk.model.user.register;

import com.norbeto.ttk.network.Response;

/**
 * The reply to asking for a code.
 */
@SuppressWarnings("serial")
public class GetVerifyCodeResponse extends Response {
}
