/*
 * Stand-in operator plug-in, written on jSMS's plug-in API: an operator without login. It is not
 * part of the program's jar: stubs/server compiles it and serves it as its update site does.
 */
package operator;

import jSMS.core.SMSContainer;
import jSMS.exception.JSMSException;
import jSMS.exception.MessagesLimitExceededException;
import jSMS.exception.UnsupportedDestinationNumberException;
import jSMS.operator.AbstractOperator;
import jSMS.operator.OperatorPrefixPair;
import jSMS.operator.stage.PostOperatorStage;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LivreOperator extends AbstractOperator {
	public LivreOperator() {
		super("Livre", "sms.livre.example", 150, 1, "17/12/2026");
		// Celulares de qualquer DDD que começam com 8 ou 9.
		supportedNumbersData.add(new OperatorPrefixPair(11, 99, 8, 9));
	}

	protected int checkForStatus(SMSContainer sms, String page) {
		return page.contains("mensagem enviada") ? SMSContainer.STATUS_OK : SMSContainer.STATUS_UNKNOW;
	}

	protected void defineStages() {
		addStage(new PostOperatorStage("/enviar") {
			protected NameValuePair[] createFormData(SMSContainer sms, String lastPage) {
				return new NameValuePair[] { new BasicNameValuePair("de", sms.getOrigin().getName()),
						new BasicNameValuePair("para", sms.getDestination().getDDD() + sms.getDestination().getPhoneNumber()),
						new BasicNameValuePair("mensagem", sms.getParsedMessage()) };
			}

			public String postProcessResult(String page) throws JSMSException {
				if (page.contains("limite excedido"))
					throw new MessagesLimitExceededException();
				if (page.contains("numero nao atendido"))
					throw new UnsupportedDestinationNumberException();
				return page;
			}
		});
	}

	protected String getLogoName() {
		return "livre";
	}
}
