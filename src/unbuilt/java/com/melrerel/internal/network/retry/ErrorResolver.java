/*
 * Turns a failed network request into either a retry delay or a typed exception. resolveFailure
 * first asks whether the throwable is a connection-level problem; if so, the injected RetryPolicy
 * supplies the wait, and a -1 from it ends retrying with a retries-exhausted exception. Every
 * other throwable is mapped through NetworkExceptionFactory to an invalid-request, authorization,
 * passed-through response or unexpected failure. The method therefore returns normally only for
 * retryable errors.
 */
package com.melrerel.internal.network.retry;

import com.melrerel.internal.network.exception.BadGatewayException;
import com.melrerel.internal.network.exception.NetworkAuthorizationException;
import com.melrerel.internal.network.exception.NetworkExceptionFactory;
import com.melrerel.internal.network.exception.NetworkResponseException;
import com.melrerel.internal.network.exception.NetworkTimeoutException;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.UnknownHostException;

public class ErrorResolver implements ErrorResolutionStrategy {
	final RetryPolicy retryPolicy;

	/**
	 * Constructor.
	 *
	 * @param retryPolicy   strategy to be used for achieving retry delay
	 */
	public ErrorResolver(RetryPolicy retryPolicy) {
		this.retryPolicy = retryPolicy;
	}

	@Override
	public int resolveFailure(long requestId, Throwable throwable, int retryCounter) throws NetworkResponseException {
		if (isRetryable(throwable)) {
			int delay = retryPolicy.getDelay(retryCounter);
			// The policy signals -1 once retryCounter is past its limit; the original throwable is
			// still handed to the factory along with the request id.
			if (delay == -1) {
				throw NetworkExceptionFactory.createRetriesExhausted(requestId, throwable);
			}
			return delay;
		} else if (throwable instanceof MalformedURLException
				|| throwable instanceof FileNotFoundException
				|| throwable instanceof ProtocolException) {

			// These three types are never retried and all map to the same invalid-request failure.
			throw NetworkExceptionFactory.createInvalidRequest(requestId, throwable);
		} else if (throwable instanceof NetworkAuthorizationException) {
			throw NetworkExceptionFactory.createAuthorizationFailure(requestId, throwable);
		} else if (throwable instanceof NetworkResponseException) {
			((NetworkResponseException) throwable).setRequestId(requestId);
			// Response exceptions are rethrown as the same object after being tagged with this
			// request's id.
			throw (NetworkResponseException) throwable;
		} else {
			throw NetworkExceptionFactory.createUnexpected(requestId, throwable);
		}
	}

	private boolean isRetryable(Throwable throwable) {
		return throwable instanceof UnknownHostException ||
				throwable instanceof ConnectException ||
				throwable instanceof NetworkTimeoutException ||
				throwable instanceof BadGatewayException
				;
	}

}
