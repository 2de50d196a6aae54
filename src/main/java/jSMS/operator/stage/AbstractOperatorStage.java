/*
 * Base type for one step of an operator's send sequence. execute always runs the subclass's
 * process and then passes its page through postProcessResult, which by default returns it
 * unchanged. The caller can then hand that result to the next execute as lastPage.
 */
package jSMS.operator.stage;

import jSMS.core.SMSContainer;
import jSMS.exception.JSMSException;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class AbstractOperatorStage {
	public abstract void abort();

	public abstract void createMethod();

	public final String execute(DefaultHttpClient httpClient, SMSContainer sms, String lastPage) throws HttpException, IOException, JSMSException {
		return postProcessResult(process(httpClient, sms, lastPage));
	}

	public abstract void loadProxyConfiguration();

	public String postProcessResult(String page) throws JSMSException {
		return page;
	}

	protected abstract String process(DefaultHttpClient httpClient, SMSContainer sms, String lastPage) throws HttpException, IOException, JSMSException;

	public abstract void setHost(HttpHost host);
}
