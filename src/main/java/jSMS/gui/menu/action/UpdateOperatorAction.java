/*
 * Checks a remote server for newer operator plugins and installs them. checkUpdate downloads a
 * serialized table that maps operator class names to version numbers, plus a "jSMS" entry holding
 * the minimum application version. It compares each remote version with the installed operator and
 * calls downloadOperatorData for each one that is missing or older. downloadOperatorData fetches a
 * second table of file name to bytes, removes the operator and writes the files into the operators
 * folder. Both downloads go through downloadHashtable, which only lets listed classes be
 * deserialized. Progress is split in fixed shares, so a full run adds up to 1.0.
 */
package jSMS.gui.menu.action;

import jSMS.JSMS;
import jSMS.JSMSProperties;
import jSMS.exception.JSMSException;
import jSMS.gui.action.AbstractUpdaterAction;
import jSMS.operator.AbstractOperator;
import jSMS.operator.OperatorManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.module.ModuleDescriptor.Version;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Action;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;

public class UpdateOperatorAction extends AbstractUpdaterAction{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Class names that resolveClass below will accept while deserializing; "[B" is the byte array
	 * type used for file contents. Any other class in the stream raises InvalidClassException,
	 * which surfaces as a read error.
	 */
	private static final Set<String> ALLOWED_CLASSES = new HashSet<String>(Arrays.asList(
			"java.util.Hashtable", "java.lang.String", "java.lang.Number",
			"java.lang.Integer", "java.lang.Long", "java.lang.Short", "java.lang.Byte",
			"java.lang.Float", "java.lang.Double", "java.lang.Boolean", "java.lang.Character",
			"[B"));
	
	public UpdateOperatorAction(){
		super("Atualizando operadoras","Update.operator.last_time", "operators'", "Verificação de operadoras");
		putValue(Action.NAME,"Operadoras");
		putValue(Action.SHORT_DESCRIPTION, "Atualiza a base de operadoras do jSMS");
		putValue(Action.MNEMONIC_KEY, new Integer('O'));
		putValue(Action.ACTION_COMMAND_KEY, "update_operators-jSMS");
	}

	
	protected void checkUpdate(){
		boolean changed=false;
		JSMS.logln("Preparing to check for operators' update...yes");
		try{			
			JSMS.log("Downloading operators' data...");
			// The version table gets 0.1 of the progress bar; 0.85 is shared among the operators
			// and 0.05 is added at the end, for a total of 1.0.
			Hashtable<?, ?> remoteOperatorsHashtable = downloadHashtable("/jSMS_operators.version","Site",0.1f);
			JSMS.logln("yes");
			
			JSMS.log("Checking compatibility between jSMS' versions...");
			// The entry is removed, not just read, so the operator loop and the per-operator share
			// below only count real operators.
			String requiredVersion = remoteOperatorsHashtable.remove("jSMS").toString();
			// Drops the first character of both version strings before parsing, then stops without
			// changing anything when the required version is newer than the running one.
			if(Version.parse(requiredVersion.substring(1)).compareTo(Version.parse(JSMS.VERSION.substring(1)))>0){
				JSMS.logln("no (version "+requiredVersion+" is required)");
				doneWithError("Versão >= "+requiredVersion+" requerida", "Acesse a seção Download na página oficial.");
				return;
			}else
				JSMS.logln("yes");
			
			// With 4 operators left, each gets 0.85/4 = 0.2125, which is used either as a single
			// increment or spread across that operator's download steps.
			float perOperator=0.85f/remoteOperatorsHashtable.size();
			for(Iterator<?> iterator = remoteOperatorsHashtable.keySet().iterator(); iterator.hasNext(); ){
				checkCancel();
				String key = iterator.next().toString();
				
				JSMS.log("\tChecking operator "+key+"...");
				setText("Analisando "+getBaseClassName(key)+"...");
				
				AbstractOperator operator = OperatorManager.getInstance().getOperatorByClassName(key);
				// An operator that is not installed locally has no version to compare, so it falls
				// through to the download.
				if(operator!=null){
					String value= remoteOperatorsHashtable.get(key).toString();
					int version = Integer.parseInt(value);
					if(operator.getVersionNumber()>=version){
						JSMS.logln("no");
						incProgress(perOperator);
						continue;
					}
				}
				
				JSMS.logln("yes");
				downloadOperatorData(key, perOperator);
				changed=true;
			}
			
			String message;
			if(changed){
				JSMS.logln("Checking for operators' update...yes");
				message = "As operadoras foram atualizadas";
				
				setText("Recarregando operadoras...");
				// Reloads only when at least one operator was replaced, so the manager picks up
				// the newly written files.
				OperatorManager.getInstance().reloadOperators();
			}else{
				JSMS.logln("Checking for operators' update...no");
				message = "Nenhuma atualização disponível";
			}
			
			incProgress(0.05f);
			done(message);
		}catch(JSMSException e){
			if(e.getMessage().indexOf("Connection timed out")!=-1){
				JSMS.logln("Checking for operators' update...connection timed out");
				doneWithError("Erro na conexão com o servidor (timeout)");
			}else{
				JSMS.logln("Checking for operators' update..."+e.getMessage());
				doneWithError(e.getMessage());
			}
			
			// An error can arrive after downloadOperatorData has already removed an operator, so
			// reloading restores whatever is still on disk.
			OperatorManager.getInstance().reloadOperators();
		}
	}



	/**
	 * Downloads a serialized Hashtable from the given path and charges 20%, 60% and 20% of the
	 * total to connecting, reading and deserializing. For example, total 0.1 adds 0.02, 0.06 and
	 * 0.02. HTTP, I/O and class-resolution errors are logged and turned into a JSMSException with
	 * the textPrefix.
	 */
	private Hashtable<?, ?> downloadHashtable(String path, String textPrefix, float total) throws JSMSException{
		try{
			HttpGet method = null;
			try{
				method = new HttpGet(path);
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}
			HttpEntity entity = execute(method).getEntity();
			
			incProgress(total*0.2f);
			checkCancel();
			setText(textPrefix+": efetuando download...");
			
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			
			BufferedInputStream bis = new BufferedInputStream(entity.getContent());
			int read;
			while((read = bis.read()) != -1)
				buffer.write(read);
			
			entity.consumeContent();
			byte[] data = buffer.toByteArray();
			buffer=null;
			
			incProgress(total*0.6f);
			checkCancel();
			setText(textPrefix+": reconstruíndo dados...");
			if(data!=null){
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				ObjectInputStream in = new ObjectInputStream(bais){
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException{
						// The check runs on every class descriptor in the stream, including nested
						// values, before the class is loaded.
						if(!ALLOWED_CLASSES.contains(desc.getName()))
							throw new InvalidClassException(desc.getName(), "unexpected class in received data");
						return super.resolveClass(desc);
					}
				};
				Hashtable<?, ?> hashtable = (Hashtable<?, ?>) in.readObject();
				in.close();
				
				incProgress(total*0.2f);
				return hashtable;
			}else
				throw new IOException("invalid received data");
		}catch(HttpException e){
			JSMS.logln("no ("+e.getMessage()+")");
			throw new JSMSException(textPrefix+": erro de leitura");
		}catch(IOException e){
			JSMS.logln("no ("+e.getMessage()+")");
			throw new JSMSException(textPrefix+": erro de leitura");
		}catch(ClassNotFoundException e){
			JSMS.logln("no ("+e.getMessage()+")");
			e.printStackTrace();
			throw new JSMSException(textPrefix+": ERRO INTERNO");
		}
	}
	
	
	
	private void downloadOperatorData(String operatorClassName, float total) throws JSMSException{
		//Etapas na atualização de uma operadora:
		//1) Baixar bytes de todos os arquivos relacionados à operadora.
		//2) Remover a operadora do OperatorManager.
		//3) Escrever todos os arquivos baixados no disco.
		String operatorName = getBaseClassName(operatorClassName);
		
		//download de todos os arquivos da operadora
		JSMS.log("\t\tDownloading operator "+operatorClassName+" data...");
		// Of this operator's share, 30% goes to the download, 10% to the removal and 60% is split
		// across the files written.
		Hashtable<?, ?> operatorHashtable = downloadHashtable("/download/operators/"+operatorClassName, operatorName, total * 0.3f);
		JSMS.logln("yes");
		
		checkCancel();		
		setText("Removendo "+operatorName+"...");
		// Removal happens only after all bytes are in memory, so a failed download leaves the
		// installed operator untouched.
		OperatorManager.getInstance().removeOperatorByClassName(operatorClassName);
		incProgress(total*0.1f);
		
		checkCancel();
		setText(operatorName+": salvando no disco...");
		
		//salvando (sobrescrevendo) todos os arquivos no disco
		float perFile=total*0.6f/operatorHashtable.size();
		File operatorsDir = new File(JSMSProperties.getInstance().getPropertyAsFile("Operators.filepath"),"operator");
		for(Iterator<?> iterator = operatorHashtable.keySet().iterator(); iterator.hasNext(); ){
			checkCancel();
			
			String key = iterator.next().toString();//identifica o arquivo
			// Each value must be a byte array; the allowed class list is what lets it be
			// deserialized.
			byte[] operatorData = (byte[])operatorHashtable.get(key);//recebe os bytes do arquivo
			try{
				JSMS.log("\t\t\tSaving operator file "+key+"...");
				// A key such as "a/b/X.class" is written as operatorsDir/X.class.
				File outputFile = new File(operatorsDir,new File(key).getName());//apenas o nome: o arquivo fica na pasta das operadoras
				outputFile.createNewFile();
				
				FileOutputStream fos = new FileOutputStream(outputFile);
				BufferedOutputStream out = new BufferedOutputStream(fos);
				try{
					out.write(operatorData);
				}finally{
					out.close();
				}
				JSMS.logln("yes");
				
				incProgress(perFile);
			}catch(IOException e){
				e.printStackTrace();
				JSMS.logln("no ("+e.getMessage()+")");
				throw new JSMSException(operatorName+": erro salvando arquivos no disco");
			}
		}
	}
	
	
	
	private String getBaseClassName(String className){
		// "jSMS.operator.FooOperator" gives "Foo"; a name with no dot gives lastIndexOf -1, so
		// substring starts at 0 and the whole name is kept.
		return className.substring(className.lastIndexOf('.')+1).replaceAll("Operator", "");
	}

}
