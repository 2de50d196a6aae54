/*
 * Fetches path with a GET and returns the response body as text, with each line ending in "\n".
 * Subclasses may override createFormData to add pairs as a query string. One HttpGet is kept and
 * reused across runs. abort, which may run on another thread, cancels it and swaps in a new one,
 * and process reads it under the same lock.
 */
package jSMS.operator.stage;

import jSMS.JSMSProperties;
import jSMS.core.SMSContainer;
import jSMS.exception.JSMSException;
import jSMS.exception.SendCancelledException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetOperatorStage extends AbstractOperatorStage {
	private boolean aborting;
	private HttpGet get;

	private String path, referer;

	public GetOperatorStage(String path) {
		this(path, null);
	}

	public GetOperatorStage(String path, String referer) {
		this.path = path;
		this.referer = referer;
		createMethod();
	}

	public void abort() {
		synchronized (this) {
			aborting = true;
			get.abort();

			createMethod();
		}
	}

	/**
	 * Null, the default here, sends path with no added query.
	 */
	protected NameValuePair[] createFormData(SMSContainer sms, String lastPage) {
		return null;
	}

	public void createMethod() {
		try {
			get = new HttpGet(path);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public void loadProxyConfiguration() {
		JSMSProperties.getInstance().applyProxySettingsToMethod(get);
	}

	public String process(DefaultHttpClient httpClient, SMSContainer sms, String lastPage) throws HttpException, IOException, JSMSException {
		HttpGet localGet;

		try {
			// Inside the try, so an abort that found the stage idle cancels one run only.
			synchronized (this) {
				if (aborting)
					throw (new SendCancelledException());
				localGet = get;
			}

			// Resets the URI to the bare path first, so a query added in an earlier run on the
			// same method does not pile up.
			setAnotherPath(localGet, path);

			if (referer != null)
				localGet.setHeader("Referer", referer);

			NameValuePair[] pairs = createFormData(sms, lastPage);

			if (pairs != null) {
				String originalUrl = localGet.getURI().toString();

				// Builds "&name=value" for each pair, then turns the leading "&" into "?" when the
				// URL has no query. "/send" with a=1 and b=2 becomes "/send?a=1&b=2", while
				// "/send?x=1" becomes "/send?x=1&a=1&b=2".
				StringBuffer sb = new StringBuffer();
				for (NameValuePair pair : pairs) {
					sb.append("&");
					sb.append(pair.getName());
					sb.append("=");
					sb.append(pair.getValue());
				}

				// Start the query string if the URL has none yet
				if (originalUrl.indexOf('?') == -1)
					sb.setCharAt(0, '?');

				sb.insert(0, originalUrl);

				try {
					localGet.setURI(new URI(sb.toString()));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}

			HttpEntity entity;
			try {
				entity = httpClient.execute(localGet).getEntity();
			} catch (IOException e) {
				e.printStackTrace();
				// Callers get a plain IOException carrying only the original's message, not its
				// type.
				throw (new IOException(e.getMessage()));
			}

			// Reads with the platform's default charset. readLine drops line endings, which the
			// loop puts back as "\n", also after the last line.
			InputStreamReader isr = new InputStreamReader(entity.getContent());
			BufferedReader in = new BufferedReader(isr);

			String line;
			StringBuffer sb = new StringBuffer();

			while ((line = in.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}

			entity.consumeContent();

			return sb.toString();
		} finally {
			aborting = false;
		}
	}

	public void setAnotherPath(HttpGet method, String originalPath) {
		try {
			URI uri = new URI(originalPath);
			method.setURI(uri);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	public void setHost(HttpHost host) {
		get.getParams().setParameter(ClientPNames.DEFAULT_HOST, host);
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}
}
