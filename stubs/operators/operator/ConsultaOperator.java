/*
 * Stand-in portability plug-in, written on jSMS's plug-in API: it asks its site which operator
 * serves a number. It is not part of the program's jar: stubs/server compiles it and serves it as
 * its update site does.
 */
package operator;

import jSMS.core.SMSContainer;
import jSMS.operator.AbstractPortabilityFakeOperator;
import jSMS.operator.OperatorManager;
import jSMS.operator.stage.GetOperatorStage;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConsultaOperator extends AbstractPortabilityFakeOperator {
	public ConsultaOperator() {
		super("Consulta", "portabilidade.example", 80, false, DEFAULT_TIMEOUT, 160, 1, "17/12/2026");
	}

	protected int checkForStatus(SMSContainer sms, String page) {
		OperatorManager.getInstance().setContactOperator(sms.getDestination(), page);
		return SMSContainer.STATUS_OK;
	}

	protected void defineStages() {
		addStage(new GetOperatorStage("/consulta") {
			protected NameValuePair[] createFormData(SMSContainer sms, String lastPage) {
				return new NameValuePair[] { new BasicNameValuePair("numero",
						sms.getDestination().getDDD() + sms.getDestination().getPhoneNumber()) };
			}
		});
	}
}
