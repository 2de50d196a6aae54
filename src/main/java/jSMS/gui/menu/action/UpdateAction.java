package jSMS.gui.menu.action;

import jSMS.JSMS;
import jSMS.JSMSProperties;
import jSMS.exception.JSMSException;
import jSMS.gui.action.AbstractUpdaterAction;

import java.io.IOException;
import java.lang.module.ModuleDescriptor.Version;
import java.util.Properties;

import javax.swing.Action;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;

public class UpdateAction extends AbstractUpdaterAction{

	private static final long serialVersionUID = 1L;

	public UpdateAction(){
		super("Atualizando jSMS","Update.last_time", "jSMS", "Verificação do jSMS");
		putValue(Action.NAME,"jSMS");
		putValue(Action.SHORT_DESCRIPTION, "Verifica se há uma nova versão do jSMS");
		putValue(Action.MNEMONIC_KEY, new Integer('J'));
		putValue(Action.ACTION_COMMAND_KEY, "update-jSMS");
	}

	//o site publica as versões mais novas, estável e instável, no formato de um arquivo de propriedades
	protected void checkUpdate(){
		JSMS.logln("Preparing to check for jSMS update...yes");
		try{
			JSMS.log("Downloading jSMS' versions...");
			HttpEntity entity = execute(new HttpGet("/jSMS.version")).getEntity();
			incProgress(0.3f);
			checkCancel();
			setText("Site: efetuando download...");

			Properties versions = new Properties();
			versions.load(entity.getContent());
			entity.consumeContent();
			incProgress(0.6f);
			checkCancel();

			String newestVersion = versions.getProperty("stable");
			String unstableVersion = versions.getProperty("unstable");
			if(JSMSProperties.getInstance().getPropertyAsBoolean("Update.check_unstable") && unstableVersion!=null
					&& (newestVersion==null || Version.parse(unstableVersion.substring(1)).compareTo(Version.parse(newestVersion.substring(1)))>0))
				newestVersion = unstableVersion;
			if(newestVersion==null)
				throw new IOException("invalid received data");
			JSMS.logln("yes");

			incProgress(0.1f);
			if(Version.parse(newestVersion.substring(1)).compareTo(Version.parse(JSMS.VERSION.substring(1)))>0){
				JSMS.logln("Checking for jSMS update...yes ("+newestVersion+")");
				done("Nova versão disponível: "+newestVersion, "Acesse a seção Download na página oficial.");
			}else{
				JSMS.logln("Checking for jSMS update...no");
				done("Nenhuma atualização disponível");
			}
		}catch(HttpException e){
			JSMS.logln("no ("+e.getMessage()+")");
			doneWithError("Site: erro de leitura");
		}catch(IOException e){
			JSMS.logln("no ("+e.getMessage()+")");
			doneWithError("Site: erro de leitura");
		}catch(JSMSException e){
			JSMS.logln("Checking for jSMS update..."+e.getMessage());
			doneWithError(e.getMessage());
		}
	}
}
