/*
 * Mutable holder that JsonRequest.run fills on the worker thread before listeners read it.
 */
package com.cymevo.m.cthttp.response;

/**
 * What came back for a request: the HTTP status (0 when no answer arrived) and the body text.
 */
public class BaseResponse {
    public int statusCode;
    public String body;
}
