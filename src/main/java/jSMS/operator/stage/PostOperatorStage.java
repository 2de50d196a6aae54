/*
 * Sends a POST to path with a URL-encoded form body built by the subclass's createFormData, and
 * returns the response body as text with each line ending in "\n". As in the GET stage, one
 * HttpPost is reused across runs. abort, possibly on another thread, cancels it and puts a new one
 * in place under the same lock that process uses to pick it up.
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
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class PostOperatorStage extends AbstractOperatorStage {
	private boolean aborting;
	private HttpPost post;

	private String path, referer;

	public PostOperatorStage(String path) {
		this(path, null);
	}

	public PostOperatorStage(String path, String referer) {
		this.path = path;
		this.referer = referer;
		createMethod();
	}

	public void abort() {
		synchronized (this) {
			aborting = true;
			post.abort();

			createMethod();
		}
	}

	/**
	 * Receives the previous step's page, so form values can be taken from it; returning null
	 * leaves the body unset.
	 */
	protected abstract NameValuePair[] createFormData(SMSContainer sms, String lastPage);

	public void createMethod() {
		try {
			post = new HttpPost(path);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public void loadProxyConfiguration() {
		JSMSProperties.getInstance().applyProxySettingsToMethod(post);
	}

	public String process(DefaultHttpClient httpClient, SMSContainer sms, String lastPage) throws HttpException, IOException, JSMSException {
		HttpPost localPost;
		try {
			// Inside the try, so an abort that found the stage idle cancels one run only.
			synchronized (this) {
				if (aborting)
					throw (new SendCancelledException());
				localPost = post;
			}

			NameValuePair[] pairs = createFormData(sms, lastPage);

			if (pairs != null) {
				// Pairs are encoded as name=value joined by "&", with reserved characters escaped.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(Arrays.asList(pairs));
				localPost.setEntity(entity);
			}

			// Restores the URI to path before each send.
			setAnotherPath(localPost, path);

			if (referer != null)
				localPost.setHeader("Referer", referer);

			HttpEntity entity;
			try {
				entity = httpClient.execute(localPost).getEntity();
			} catch (IOException e) {
				e.printStackTrace();
				// The original exception type is not kept; callers see a plain IOException with
				// its message.
				throw (new IOException(e.getMessage()));
			}

			// Decoded with the platform's default charset; line endings come back as "\n".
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

	public void setAnotherPath(HttpPost method, String originalPath) {
		try {
			URI uri = new URI(originalPath);
			method.setURI(uri);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	public void setHost(HttpHost host) {
		post.getParams().setParameter(ClientPNames.DEFAULT_HOST, host);
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}
}
