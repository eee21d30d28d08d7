/*
 * Subclasses supply parse. onResponse runs it only when no transport or status error came in, then
 * routes the outcome to one of the caller's two callbacks.
 */
package com.cymevo.m.cthttp.listener;

import com.cymevo.m.cthttp.response.BaseResponse;

/**
 * Turns a finished response into a result of type T and hands it to the caller's Listener.
 */
public abstract class BaseListener<T> {

    public interface Listener<T> {
        void onSuccess(T response, BaseResponse baseResponse);

        void onError(int statusCode, Exception error, BaseResponse baseResponse);
    }

    private final Listener<T> listener;

    public BaseListener(Listener<T> listener) {
        this.listener = listener;
    }

    protected abstract T parse(String body) throws Exception;

    /**
     * Called on the main thread. Only HTTP 200 with a body that parses reaches onSuccess;
     * everything else goes to onError with the status code and the cause.
     */
    public void onResponse(BaseResponse response, Exception error) {
        T result = null;
        if (error == null) {
            try {
                result = parse(response.body);
            } catch (Exception e) {
                // A parse failure fills the empty error, so onError receives the status code
                // together with the parse exception.
                error = e;
            }
        }
        // A parse that returns null also goes to onError.
        if (result != null) {
            listener.onSuccess(result, response);
        } else {
            listener.onError(response.statusCode, error, response);
        }
    }
}
