/*
 * Runs an inner step that the subclass picks from the previous page. It repeats that step while
 * runAgain accepts the latest page and fewer than numberOfMaximumTries runs have been made,
 * pausing 100 ms between runs. Each run gets the page the one before returned. A limit of 3 with
 * runAgain always true gives three runs, and a limit of zero still gives one.
 */
package jSMS.operator.stage;

import jSMS.JSMS;
import jSMS.core.SMSContainer;
import jSMS.exception.JSMSException;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class StageRepeaterOperatorStage extends AbstractOperatorStage {
	private AbstractOperatorStage stage;
	/**
	 * Kept until process applies it to the inner stage, which does not exist before then.
	 */
	private HttpHost host;
	private int numberOfMaximumTries;

	protected StageRepeaterOperatorStage(int numberOfMaximumTries) {
		this.numberOfMaximumTries = numberOfMaximumTries;
	}

	public void abort() {
		synchronized(this) {
			stage.abort();
		}
	}

	public void createMethod() {
		stage.createMethod();
	}

	/**
	 * Empty because process loads the inner stage's proxy settings itself.
	 */
	public void loadProxyConfiguration() {
	}

	protected abstract AbstractOperatorStage prepareToRun(String lastPage) throws JSMSException;
	
	@Override
	public String process(DefaultHttpClient httpClient, SMSContainer sms, String lastPage) throws HttpException, IOException, JSMSException {
		int tries;
		
		synchronized(this) {
			stage = prepareToRun(lastPage);
			
			stage.loadProxyConfiguration();
			stage.setHost(host);
	
			tries = 0;
		}			
		
		do {
			if (tries != 0) try { Thread.sleep(100); } catch(InterruptedException e) { }
			
			JSMS.logln("\t\tRunning try " + (tries+1) + " of " + numberOfMaximumTries);
		
			lastPage = stage.execute(httpClient, sms, lastPage);
		 
			tries ++;			
		} while(runAgain(lastPage) && (tries < numberOfMaximumTries));
		
		return lastPage;
	}

	protected abstract boolean runAgain(String page);

	public void setHost(HttpHost host) {
		this.host = host;
	}
}
