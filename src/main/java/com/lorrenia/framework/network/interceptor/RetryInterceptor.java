/*
 * Retries an OkHttp call within a single interceptor pass. Per-request overrides are read from
 * request headers, then chain.proceed is called in a loop. After each attempt the exception,
 * status code, protocol and elapsed-time header decide whether to try again. Between attempts the
 * open response is closed, the RetryListener is notified and the thread sleeps for a growing
 * backoff. When more than one attempt was made, the returned response gets an OpAutoRetry header
 * holding the attempt count.
 */
package com.lorrenia.framework.network.interceptor;

import android.text.TextUtils;

import com.lorrenia.framework.network.RetrofitFactory;
import com.lorrenia.framework.utils.Logger2;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Add Retry function for okhttp
 */
public class RetryInterceptor implements Interceptor {
	// 重试次数
	private int maxRetries = 3;
	// 回滚时间
	private int backoffMillis = 2000;
	// 增加返回值，如果存在该值，说明后台出错返回了，不需要重试，且返回给客户端即可
	private String elapsedHeader = "x-time-elapsed";
	private RetryListener listener;
	private boolean retryOnFailure = false;

	public RetryInterceptor() {
		super();
		this.maxRetries = 3;
	}

	public RetryInterceptor(int maxRetries, boolean retryOnFailure) {
		super();
		this.maxRetries = maxRetries;
		this.retryOnFailure = retryOnFailure;
	}

	/**
	 * 设置 Retry 监听
	 * 
	 * @param lis
	 */
	public void setRetryListener(RetryListener lis) {
		listener = lis;
	}

	public void setBackoffMillis(int backoffMillis) {
		this.backoffMillis = backoffMillis;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		HttpUrl originUrl = (request != null) ? request.url() : null;
		Response originResponse = null;

		int localMaxRetries = maxRetries;
		int localBackoffMillis = backoffMillis;

		boolean needFullRetry = false;

		if (request != null) {
			Boolean autoRetry;
			try {
				// Boolean.valueOf gives true only for "true" in any letter case, and a missing
				// header gives false, so header-driven retry is off unless a request asks for it.
				autoRetry = Boolean.valueOf(request.header("OpAutoRetry"));
			} catch (Exception e) {
				autoRetry = false;
			}

			try {
				// A missing or non-numeric header makes Integer.valueOf throw, which keeps the
				// instance value; the backoff header below works the same way.
				localMaxRetries = Integer.valueOf(request.header("OpAutoRetry_maxRetries"));
			} catch (Exception e) {

			}
			try {
				localBackoffMillis = Integer.valueOf(request.header("OpAutoRetry_backoffMult"));
			} catch (Exception e) {

			}
			needFullRetry = autoRetry;
		}

		int retryNum = 0;

		do {
			boolean needRetry = false;
			// The response checks below only switch retry off. A 4xx over a protocol other than
			// QUIC, or a 5xx from outside the base URL without the elapsed header, leaves it as
			// set here.
			if (originUrl == null) {
				// no more retry
				needRetry = false;
			} else if (retryOnFailure || needFullRetry) {
				// always retry
				needRetry = true;
			} else {
				needRetry = false;
			}

			try {
				originResponse = chain.proceed(request);

				if (originResponse != null) {
					if (originResponse.protocol() == Protocol.QUIC && originResponse.code() >= 400) {
						// ERR_QUIC_PROTOCOL_ERROR retry happen, but no full
						// retry need
						needRetry = true;
						originResponse.close();
						// The finally block still runs before this second response is returned.
						// With needRetry set, it counts the attempt, calls the listener and sleeps
						// the backoff first.
						return chain.proceed(request);
					} else if ((originResponse.code() >= 500 && originUrl != null
							&& originUrl.toString().startsWith(RetrofitFactory.getBaseUrl()))
							|| !TextUtils.isEmpty(originResponse.header(elapsedHeader))) {
						// response is error , but not need
						// retry
						needRetry = false;
					} else if (originResponse.code() >= 200 && originResponse.code() < 400) {
						// success, no retry
						needRetry = false;
					}
				}
			} catch (Exception e) {
				e.getClass().getName();
				// On the last allowed attempt the exception always propagates; earlier ones are
				// swallowed only when retry is enabled.
				if (retryNum == localMaxRetries) {
					throw e;
				} else if (needRetry) {
					// retry
				} else {
					throw e;
				}
			} finally {
				retryNum++;
				// Ensure we don't retry too much
				if (retryNum > localMaxRetries) {
					Logger2.d("LoggingInterceptor", "Exit retry!" + request);
					needRetry = false;
				}

				if (needRetry) {
					// OkHttp makes no new request while the answer being retried is open
					if (originResponse != null) {
						originResponse.close();
					}
					if (listener != null)
						listener.onRetry();

					try {
						// The wait grows linearly. With 2000 ms and maxRetries 3, the waits are
						// 2000, 4000 and 6000 ms across at most four attempts.
						int backMillis = localBackoffMillis * retryNum;
						Logger2.d("LoggingInterceptor", "Wait " + backMillis + " ms to retry connection ...");
						Thread.sleep(backMillis);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						InterruptedIOException ioe = new InterruptedIOException("Retry wait interrupted");
						ioe.initCause(e);
						throw ioe;
					}
				}
			}

			if (!needRetry) {
				break;
			}
		} while (true);

		// retryNum now equals the number of attempts, so a header value of 2 means one retry
		// happened.
		if (originResponse != null && retryNum > 1) {
			Response.Builder builder = originResponse.newBuilder();
			builder.header("OpAutoRetry", retryNum + "");

			return builder.build();
		} else {
			return originResponse;
		}
	}

	public interface RetryListener {
		void onRetry();
	}
}
