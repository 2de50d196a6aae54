/*
 * Turns the previous step's page into a code typed by the user. The subclass lists image entries
 * found in that page, and each is fetched with one reused GET at path plus that entry. The images
 * are joined left to right, passed through preprocessImage and shown in a CodePane, whose reply
 * becomes this step's output. abort may run on another thread: it marks the stage as aborting,
 * cancels the running request and builds a fresh method, while the download loop checks the flag
 * under the same lock before each image.
 */
package jSMS.operator.stage;

import jSMS.JSMSProperties;
import jSMS.core.SMSContainer;
import jSMS.exception.InvalidImageException;
import jSMS.exception.JSMSException;
import jSMS.exception.PageParsingException;
import jSMS.exception.SendCancelledException;
import jSMS.gui.CodePane;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;

import javax.imageio.ImageIO;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class AbstractRetrieveOperatorStage extends AbstractOperatorStage {
	/**
	 * Set by abort and checked under the lock before each image; the loop's finally clears it
	 * after every attempt.
	 */
	private boolean aborting;
	private boolean caseSensitive;
	private HttpGet get;

	private String path,referer;
	
	public AbstractRetrieveOperatorStage(String path) {
		this(path, false);
	}
	
	public AbstractRetrieveOperatorStage(String path, boolean caseSensitive) {
		this(path, null, caseSensitive);
	}
	
	public AbstractRetrieveOperatorStage(String path, String referer) {
		this(path, referer, false);
	}
	
	public AbstractRetrieveOperatorStage(String path, String referer, boolean caseSensitive) {
		this.path = path;
		this.referer = referer;
		this.caseSensitive = caseSensitive;
		createMethod();
	}

	public void abort() {
		synchronized(this) {
			aborting = true;
			// Cancels a request in flight, then replaces the method with a new one for later runs.
			get.abort();
			createMethod();
		}
	}

	public void createMethod() {
		try {
			get = new HttpGet(path);
		} catch(IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	private BufferedImage downloadImage(DefaultHttpClient httpClient ,String lastStageReturn) throws ConnectException, JSMSException {		
		String[] images;
		
		try {
			images = getImagesFromPage(lastStageReturn);
		} catch(StringIndexOutOfBoundsException e) {
			System.err.println(lastStageReturn);
			
			throw(new PageParsingException("Error looking for image URL " + e.getMessage()));
		}
		
		// A null or empty list ends the step with InvalidImageException, after the page is printed
		// to standard error.
		if (images == null||images.length==0) {
			System.err.println(lastStageReturn);
			if(images != null && images.length==0){
			throw(new InvalidImageException("No images to download (length is zero)"));
			} else {
			throw(new InvalidImageException("No images to download"));
			}
			}
		
		BufferedImage finalImage = null;
		HttpGet localGet;
		
		for (int i = 0;i<images.length;i++) {
			try {
			synchronized(this) {
				if (aborting) throw(new SendCancelledException());
				localGet = get;
			}
			
			// Entries are appended to path, so they are relative to it: a path "/img/" and an
			// entry "a.png" give the URI "/img/a.png".
			localGet.setURI(new URI(path + images[i]));
			
			if (referer != null) localGet.setHeader("Referer",referer);
	        
			HttpEntity entity = httpClient.execute(localGet).getEntity();
			BufferedImage img;
		
			img = ImageIO.read(entity.getContent());
			entity.consumeContent();
			// ImageIO.read returns null when no installed reader understands the bytes; this is
			// reported like any other failure below.
			if(img==null){
				throw new JSMSException("server returned 'null'");
			}
			
			// Join the images side by side into a single one
			if (finalImage != null) {
				// Appends the new image to the right. For example, 60x20 joined with 30x25 gives
				// 90x25. The height is the taller one's and the color model the new image's.
				WritableRaster w = img.getRaster().createCompatibleWritableRaster(finalImage.getWidth()+img.getWidth(),Math.max(finalImage.getHeight(),img.getHeight()));
				w.setDataElements(0,0,finalImage.getData());
				// The new image's pixels start at the old width, so the images keep their
				// left-to-right order.
				w.setDataElements(finalImage.getWidth(),0,img.getData());
				finalImage = new BufferedImage(img.getColorModel(),w,false,null);
			}
			else finalImage = img;
			} catch(ConnectException e) {
				throw(e);
			} catch(SendCancelledException e) {
				throw(e);
			} catch(Exception e) {
				e.printStackTrace();
				throw(new InvalidImageException("Error retrieving image from server (" + e.getMessage() + ")"));
			} finally {
				aborting = false;
			}
		}
        
		return(finalImage);
	}

	protected String getCode(BufferedImage image) throws SendCancelledException {
		CodePane codePane;

		// The case-sensitive variant passes the pane a warning asking the user to keep upper and
		// lower case apart.
		if (caseSensitive)
			codePane = new CodePane(image, "ATENÇÃO: diferencie os caracteres minúsculos dos maiúsculos!");
		else
			codePane = new CodePane(image);

		String code = codePane.requestCode();

		// A null reply is treated as the user cancelling the send.
		if (code == null)
			throw (new SendCancelledException());

		return code;
	}

	protected abstract String[] getImagesFromPage(String page) throws JSMSException;
	
	public void loadProxyConfiguration() {
		JSMSProperties.getInstance().applyProxySettingsToMethod(get);
	}
	
	protected BufferedImage preprocessImage(BufferedImage image) {
		return image;
	}

	protected String process(DefaultHttpClient httpClient, SMSContainer sms, String lastPage) throws HttpException, IOException, JSMSException {
		BufferedImage img = downloadImage(httpClient, lastPage);
		img = preprocessImage(img);

		return getCode(img);
	}

	public void setHost(HttpHost host) {
		get.getParams().setParameter(ClientPNames.DEFAULT_HOST,host);
	}
	
	public void setReferer(String referer) {
		this.referer = referer;
	}
}
