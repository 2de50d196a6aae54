/*
 * Stand-in operator plug-in, written on jSMS's plug-in API: an operator that requires a login and
 * an image code. It is not part of the program's jar: stubs/server compiles it and serves it as
 * its update site does.
 */
package operator;

import jSMS.core.SMSContainer;
import jSMS.exception.InvalidImageCodeException;
import jSMS.exception.InvalidLoginException;
import jSMS.exception.JSMSException;
import jSMS.exception.MessagesLimitExceededException;
import jSMS.exception.UnsupportedDestinationNumberException;
import jSMS.operator.AbstractOperator;
import jSMS.operator.OperatorLogin;
import jSMS.operator.OperatorPrefixPair;
import jSMS.operator.stage.AbstractRetrieveOperatorStage;
import jSMS.operator.stage.PostOperatorStage;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConectaOperator extends AbstractOperator {
	private String login;

	public ConectaOperator() {
		super("Conecta", "sms.conecta.example", 120, 1, "17/12/2026");
		// Celulares de qualquer DDD que começam com 7.
		supportedNumbersData.add(new OperatorPrefixPair(11, 99, 7, 7));
	}

	protected int checkForStatus(SMSContainer sms, String page) {
		return page.contains("mensagem enviada") ? SMSContainer.STATUS_OK : SMSContainer.STATUS_UNKNOW;
	}

	protected void defineStages() {
		// 1: login com o próximo login do perfil
		addStage(new PostOperatorStage("/login") {
			protected NameValuePair[] createFormData(SMSContainer sms, String lastPage) {
				OperatorLogin operatorLogin = getNextLogin(sms.getOrigin());
				login = operatorLogin.getLogin();
				return new NameValuePair[] { new BasicNameValuePair("usuario", operatorLogin.getLogin()),
						new BasicNameValuePair("senha", operatorLogin.getPassword()) };
			}

			public String postProcessResult(String page) throws JSMSException {
				if (page.contains("login invalido"))
					throw new InvalidLoginException(login, true);
				return page;
			}
		});
		// 2: a figura citada na página; o usuário digita o código
		addStage(new AbstractRetrieveOperatorStage("/imagem/") {
			protected String[] getImagesFromPage(String page) {
				int start = page.indexOf("/imagem/") + "/imagem/".length();
				return new String[] { page.substring(start, page.indexOf('"', start)) };
			}
		});
		// 3: o código volta com a mensagem
		addStage(new PostOperatorStage("/enviar") {
			protected NameValuePair[] createFormData(SMSContainer sms, String lastPage) {
				return new NameValuePair[] { new BasicNameValuePair("codigo", lastPage),
						new BasicNameValuePair("de", sms.getOrigin().getName()),
						new BasicNameValuePair("para", sms.getDestination().getDDD() + sms.getDestination().getPhoneNumber()),
						new BasicNameValuePair("mensagem", sms.getParsedMessage()) };
			}

			public String postProcessResult(String page) throws JSMSException {
				if (page.contains("codigo invalido"))
					throw new InvalidImageCodeException();
				if (page.contains("limite excedido"))
					throw new MessagesLimitExceededException();
				if (page.contains("numero nao atendido"))
					throw new UnsupportedDestinationNumberException();
				return page;
			}
		});
	}

	public String getLoginFormatString() {
		return "LOGIN e SENHA são os do site da Conecta.";
	}

	protected String getLogoName() {
		return "conecta";
	}

	public boolean requiresLogin() {
		return true;
	}
}
