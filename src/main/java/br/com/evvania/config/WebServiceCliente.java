/*
 * Sends HTTP GET and JSON POST requests through the shared client from HttpClientSingleton and
 * packs the outcome into a ResponseSidiApi. Its response array holds the status code as text at
 * index 0 and the body at index 1. Both methods read the body with toString, remove a fixed
 * character sequence and close the stream. Failures are not thrown to the caller: get stores "404"
 * with a label for the exception, and post stores "0" with a message. The timeouts passed to the
 * constructor are kept in fields, while requests use the shared client's own settings.
 */
package br.com.evvania.config;

import android.content.Context;
import android.util.Log;

import br.com.evvania.models.response.ResponseSidiApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;

public class WebServiceCliente {


	public WebServiceCliente(int socketTO, int connTO) {
		//TimeOut propriedades
		this.mSocketTimeOut = socketTO;		
		this.mConnectionTimeOut = connTO;
	}
	
	

	public WebServiceCliente() {			
	}


	//TimeOut propriedades
	int mSocketTimeOut;		
	int mConnectionTimeOut;
	
	
	public final ResponseSidiApi get(String url,Context context) {
	
		// A malformed URL makes the HttpGet constructor throw IllegalArgumentException, which the
		// first catch turns into "404".
		HttpGet httpget = new HttpGet (url);
	
		ResponseSidiApi ret = new ResponseSidiApi();		
		try {
			
			HttpResponse response = HttpClientSingleton.getHttpClientInstace().execute(httpget);
							 
			HttpEntity entity = response.getEntity();
			
			// With no entity, nothing is written into the response array, so the caller gets
			// whatever a new ResponseSidiApi holds.
			if (entity != null){
				
				ret.getResponse()[0] = String.valueOf(response.getStatusLine().getStatusCode());
                InputStream instr = entity.getContent();
                // The body is stored as received, without HTML processing.
                String json = toString(instr).trim();
              
                //workaround
                json = json.replace("ï»¿", "");
                json = json.replace("ï»¿ï»¿", "");
                
                ret.getResponse()[1] = json;
                instr.close();
                
                Log.i("Info","\n\nResult from : " + url + "\n" + ret.getResponse()[0] + " : " + ret.getResponse()[1]);						
        	}
				
		}catch (IllegalArgumentException e) {	
			Log.e("Exception", "Falha ao acessar Web service, endereço invalido", e);
			
			// Every failure in get reports "404", so only index 1 tells the cases apart; a read
			// timeout, for example, gives "SocketTimeoutException".
			ret.getResponse()[0] = "404";
			ret.getResponse()[1] = "IllegalArgumentException";
            
        }catch (ConnectTimeoutException  te) {	
			Log.e("Exception", "Falha ao acessar Web service, TimeOutException", te);
			
			ret.getResponse()[0] = "404";
			ret.getResponse()[1] = "ConnectTimeOutException";
            
        }catch (SocketTimeoutException  ste) {	
			Log.e("Exception", "Falha ao acessar Web service, SocketTimeoutException", ste);
			
			ret.getResponse()[0] = "404";
			ret.getResponse()[1] = "SocketTimeoutException";
            
        }catch (Exception e) {	
			Log.e("Exception", "Falha ao acessar Web service", e);
			
			// Catches everything else, including an IOException while reading the body, and labels
			// it "EnderecoInvalido" whatever the actual cause.
			ret.getResponse()[0] = "404";
			ret.getResponse()[1] = "EnderecoInvalido";
                   
       }
		
		return ret;
	}
	
	
	 /**
     * Envia o json por POST
     * @param uri
     * @param json
     * @return - retorna HTTP CODE e o corpo da resposta
     */    
    public final ResponseSidiApi post(String uri, String json) {
		ResponseSidiApi ret = new ResponseSidiApi();
		
        try {
            // new URI throws URISyntaxException for a malformed address; it and every other
            // failure go to the single catch at the end.
            HttpPost httpPost = new HttpPost(new URI(uri));
            
            //define header, json
            httpPost.setHeader("Content-type", "application/json");
            
            //define encoding, json
            StringEntity s = new StringEntity(json, "UTF-8");
            
            httpPost.setEntity(s);
            						
            // Making HTTP Request
    		HttpResponse response = HttpClientSingleton.getHttpClientInstace().execute(httpPost);    		
    		
    		// reading response
            HttpEntity entity = response.getEntity();
            
            if (entity != null){
            	// As in get, the status is recorded only when the response carries an entity.
            	ret.getResponse()[0] = String.valueOf(response.getStatusLine().getStatusCode());
                
                InputStream instr = entity.getContent();
                String result = toString(instr);           
                
              //workaround
                result = result.replace("ï»¿", "");
                // Unlike get, the body is not trimmed.
                result = result.replace("ï»¿ï»¿", "");
                
                ret.getResponse()[1] = result;
                
                instr.close();
                Log.d("Info","Result from post JsonPost : " + ret.getResponse()[0] + " : " + ret.getResponse()[1]);            	
            }
        
        } catch (Exception e) {    
        	// The wrapped cause is used when present, so the text added to index 1 comes from the
        	// underlying error; a null message is appended as "null".
        	Throwable cause = e.getCause() != null ? e.getCause() : e;
        	// "0" marks a request that never produced an HTTP status, unlike get, which uses
        	// "404".
        	ret.getResponse()[0] = "0";
        	ret.getResponse()[1] = "Tente novamente! Não foi possível estabelecer conexão com o servidor informado nas configurações do aplicativo, o servidor está inacessível. \n " + cause.getMessage();
        }
        
        return ret;
    }    
    
    /**
     * Convert stream to string
     * @param is
     * @return
     * @throws IOException
     */
    private String toString(InputStream is) throws IOException {
        // Reads in 1024-byte chunks until read returns no more bytes. An IOException stops the
        // loop and is passed to the caller.
        byte[] bytes = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int lidos;
        try {
            while ((lidos = is.read(bytes)) > 0) {
                baos.write(bytes, 0, lidos);
            }
        } catch (IOException e) {          
            Log.i("Info","toString");            
            e.printStackTrace();
            throw e;
        }
        // ISO-8859-1 maps each byte to one char, so a 3-byte UTF-8 character in the body comes
        // back as 3 separate chars.
        return new String(baos.toByteArray(), "iso-8859-1");
    }  
   
}
